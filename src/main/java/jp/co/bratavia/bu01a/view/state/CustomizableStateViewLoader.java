/*
 * A FrameLayout wrapper that reads attribute values in its constructor. Once its own inflation
 * finishes, it inflates an inner layout implementing ICustomizableStateView, applies the stored
 * values to it and adds it as a child. Every setter then forwards to the inner view; before
 * onFinishInflate, or if the inner layout came back null, the setters do nothing. When both the
 * image and the text are given for the unit or the message, the image wins.
 */
package jp.co.bratavia.bu01a.view.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;

/**
 * タイトル・単位・状態を設定できるビュー実現クラス
 * 
 * 指定のレイアウトをインフレートし、アトリビュートの設定を反映する。
 * 状態表示は単位・文字でテキスト・画像による２種類の状態を表現する。
 * 
 */
public class CustomizableStateViewLoader 
	extends FrameLayout
	implements ICustomizableStateView
{
	private int _color;
	private String _titleText;
	private String _unitText;
	private Drawable _unitImage;

	private Drawable _iconImage;
	private String  _messageText;
	
	/**
	 * Layout for the inner view; 0 means the default view_state_customizable layout is used.
	 */
	int _layoutResId;
	private ICustomizableStateView _stateView;
	
	public CustomizableStateViewLoader(Context context)
	{
		super(context);

		prepare(context, null);
	}
	
    public CustomizableStateViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);

		prepare(context, attrs);
    }

    public CustomizableStateViewLoader(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

		prepare(context, attrs);
    }
    
    public CustomizableStateViewLoader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

		prepare(context, attrs);
    }
    
	// TypedArray 使用手順
	private void prepare(Context context, AttributeSet attrs)
	{
		// Styleable indices: 0 color, 1 icon, 2 layout, 3 message, 4 title, 5 unit image, 6 unit
		// text. Color falls back to opaque white 0xFFFFFFFF, and no state attribute is read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizableStateView);
		_layoutResId = a.getResourceId(2, 0);
		_color = a.getColor(0, 0xFFFFFFFF);
		_titleText = a.getString(4);
		_unitText = a.getString(6);
		_unitImage = a.getDrawable(5);
		_messageText = a.getString(3);
		_iconImage = a.getDrawable(1);
		a.recycle();
	}
	
	/// inflate を終えて、初期化を完了する
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// インフレートを行う
		int layoutResId = _layoutResId;
		if ( layoutResId == 0 )
		{
			layoutResId = R.layout.view_state_customizable;
		}
        LayoutInflater inflater = LayoutInflater.from(getContext());
		// The inflated root must implement ICustomizableStateView or this cast throws; it is
		// inflated without a parent, so addView gives it default layout params.
		ICustomizableStateView stateView = (ICustomizableStateView)inflater.inflate(layoutResId, null);
		_stateView = stateView;
		if ( stateView == null )
		{
			return;
		}
		
		// アトリビュートに設定してあったものを改めて設定する
		stateView.setColor(_color);
		stateView.setTitle(_titleText);
		if ( _unitImage != null )
		{
			stateView.setUnitImage(_unitImage);
		}
		else if ( _unitText != null )
		{
			stateView.setUnitText(_unitText);	
		}
		if ( _iconImage != null )
		{
			stateView.setIcon(_iconImage);
		}
		else if ( _messageText != null )
		{
			stateView.setMessage(_messageText);
		}
		
		// Appended after any children declared inside the wrapper in XML.
		addView(stateView.getView());
	}
	
	/**
	 * Null until onFinishInflate has run.
	 */
	public ICustomizableStateView getStateView()
	{
		return _stateView;
	}

	// @implement
	public void setColor( int color )
	{
		if ( _stateView != null )
		{
			_stateView.setColor(color);
		}
	}
	
	// @implement
    public void setTitle( String titleText )
    {
		if ( _stateView != null )
		{
			_stateView.setTitle(titleText);
		}
    }
    
	// @implement
    public void setState( String stateText )
    {
		if ( _stateView != null )
		{
			_stateView.setState(stateText);
		}
    }
    
    // @implement
    public void setUnitText( String unitText )
    {
		if ( _stateView != null )
		{
			_stateView.setUnitText(unitText);
		}
    }
    
    // @implement
    public void setUnitImage( Drawable unitImage )
    {
		if ( _stateView != null )
		{
			_stateView.setUnitImage(unitImage);
		}
    }
    
    // @implement
    public void setMessage( String message )
    {
		if ( _stateView != null )
		{
			_stateView.setMessage(message);
		}
    }
    
    // @implement
    public void setIcon( Drawable icon )
    {
		if ( _stateView != null )
		{
			_stateView.setIcon(icon);
		}
    }
	
	/// @override
	public View getView()
	{
		return this;
	}
}
