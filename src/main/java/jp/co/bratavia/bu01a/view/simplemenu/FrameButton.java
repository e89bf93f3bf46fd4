/*
 * A FrameLayout that acts as a menu button. The constructors taking an AttributeSet read a title
 * from the SimpleMenuButton styleable, and onFinishInflate shows it in the child with id title.
 * setEnabled and setPressed are passed on to that child so its look follows the button's state.
 * setTitle writes straight to the child, so it relies on onFinishInflate having set the field.
 */
package jp.co.bratavia.bu01a.view.simplemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/// SimpleMenu などのボタン機能
public class FrameButton extends FrameLayout implements IButton
{
	private String _title;
	private TextView _titleView;
	
	/**
	 * No attributes are read here, so _title stays null.
	 */
	public FrameButton(Context context)
	{
		super(context);
	}

	public FrameButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		preapare(context, attrs);
	}

	public FrameButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		preapare(context, attrs);
	}

	public FrameButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		
		preapare(context, attrs);
	}
	
	// TypedArray 使用手順
	private void preapare(Context context, AttributeSet attrs)
	{
		// Index 0 of the styleable is the title; an absent attribute yields null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleMenuButton);
		_title = a.getString(0);
		a.recycle();
	}
	
	/// inflate を終えて、初期化を完了する
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// ここではテキスト系のビューを初期化するのみ
		_titleView = (TextView)findViewById(R.id.title);
		_titleView.setText(_title);
	}
	
	/// @override
	//! 外部から変更された状態
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_titleView.setEnabled(enabled);
	}
	
	/// @override
	//! 外部から変更された状態。ここで表示に変化を出す
	@Override
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		_titleView.setPressed(pressed);
	}
	
	// @implement
	public void setTitle(String title)
	{
		_titleView.setText(title);
	}
	
	/// @override
	public View getView()
	{
		return this;
	}
}
