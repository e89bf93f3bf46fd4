/*
 * An AppCompat check box that applies a font chosen by the FontType layout attribute. After
 * inflation, it also tints its button with the colors_checkbox_button color list in MULTIPLY mode.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

//**************************************************************************************************
// 拡張 CheckBox
//**************************************************************************************************
public class CheckBox extends AppCompatCheckBox {


	/**
	 * Built from code, the box reads no attributes and keeps its default typeface.
	 */
	public CheckBox( Context context ) {
		super( context );
	}
	
	
	public CheckBox( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		prepare( context, attrs );
	}
	
	
	public CheckBox( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		
		prepare( context, attrs );
	}
	
	
	private void prepare( Context context, AttributeSet attrs )
	{
		// AttributeSet に定義されたパラメータを読み込む
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.FontType );
		{
			// フォントタイプ
			final int font = a.getInt( 0, 0 );
			
			// フォントの設定
			setFontType( font );
		}
		a.recycle();

	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The tint is set in onFinishInflate, so it applies only to boxes inflated from layouts.
		ColorStateList colors = ContextCompat.getColorStateList( getContext(), R.color.colors_checkbox_button );

		setSupportButtonTintList( colors );
		setSupportButtonTintMode( PorterDuff.Mode.MULTIPLY );
	}


	// フォントを設定する
	public void setFontType( int font )
	{
		// Skipped in the layout editor's preview, where the font lookup does not run.
		if( isInEditMode() ) return;
		
		// フォント
		Typeface typeface = TextView.getCreateTypeface( font, getContext().getApplicationContext() );
		// A null typeface leaves the current one in place.
		if( typeface != null ) setTypeface( typeface );
	}


}
//**************************************************************************************************
