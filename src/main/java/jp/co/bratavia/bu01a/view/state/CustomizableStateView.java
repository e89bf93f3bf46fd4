/*
 * A LinearLayout that shows a title, a state, a unit and a message, finding its child views by id
 * once inflation finishes. Each setter checks its child for null, so a layout that leaves out any
 * of these ids still works and those calls do nothing. The unit and the message each have a text
 * form and an image form that exclude each other: setting one clears the other. The color applies
 * only to the text children, not to the images.
 */
package jp.co.bratavia.bu01a.view.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ImageView;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * タイトル・単位・状態を設定できるビュー
 */
public class CustomizableStateView 
	extends LinearLayout
	implements ICustomizableStateView
{
	private TextView _title;
	private TextView _state;
	private ImageView _unitImage;
	private TextView _unitText;

	private ImageView _iconImage;
	private TextView  _messageText;
	
    public CustomizableStateView(Context context) {
        super(context);
    }

    public CustomizableStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizableStateView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public CustomizableStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
	/// inflate を終えて、初期化を完了する
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// ここではテキスト系のビューを初期化するのみ
		_title = (TextView)findViewById(R.id.title);
		_state = (TextView)findViewById(R.id.state);
		_unitImage = (ImageView)findViewById(R.id.unitImage);
		_unitText = (TextView)findViewById(R.id.unitText);
		
		_iconImage = (ImageView)findViewById(R.id.iconImage);
		_messageText = (TextView)findViewById(R.id.messageText);
	}

	// @implement
	public void setColor( int color )
	{
		if ( _title != null )
		{
			_title.setTextColor(color);
		}
		
		if ( _state != null )
		{
			_state.setTextColor(color);
		}
		
		if ( _unitText != null )
		{
			_unitText.setTextColor(color);
		}
		
		if ( _messageText != null )
		{
			_messageText.setTextColor(color);
		}
	}
	
	// @implement
    public void setTitle( String titleText )
    {
    	if ( _title != null )
    	{
    		_title.setText(titleText);
    	}
    }
    
	// @implement
    public void setState( String stateText )
    {
    	if ( _state != null )
    	{
    		_state.setText(stateText);
    	}
    }
    
    // @implement
    public void setUnitText( String unitText )
    {
    	if ( _unitText != null )
    	{
    		_unitText.setText(unitText);
    	}
    	
    	if ( _unitImage != null )
    	{
    		// Clearing the image leaves only the text form of the unit; setUnitImage does the
    		// reverse by clearing the text.
    		_unitImage.setImageDrawable(null);
    	}
    }
    
    // @implement
    public void setUnitImage( Drawable unitImage )
    {
    	if ( _unitImage != null )
    	{
    		_unitImage.setImageDrawable(unitImage);
    	}
    	
    	if ( _unitText != null )
    	{
    		_unitText.setText(null);
    	}
    }
    
    // @implement
    public void setMessage( String message )
    {
    	if ( _messageText != null )
    	{
    		_messageText.setText(message);
    	}
    	
    	// Same exclusion as for the unit: a message text removes any icon, and setIcon clears the
    	// message text.
    	if ( _iconImage != null )
    	{
    		_iconImage.setImageDrawable(null);
    	}
    }
    
    // @implement
    public void setIcon( Drawable icon )
    {
    	if ( _iconImage != null )
    	{
    		_iconImage.setImageDrawable(icon);
    	}
    	
    	if ( _messageText != null )
    	{
    		_messageText.setText(null);
    	}
    }
	
	/// @override
	public View getView()
	{
		return this;
	}
}
