/*
 * An AppCompat image view whose background and image drawable are each recoloured by their own
 * ColorFilterSetter according to enabled and pressed state. The setters come from layout
 * attributes through LocalWidgetTool. Enable and press changes ask each setter to apply a filter
 * only on a state change, while a new drawable or a swapped setter applies or clears the filter at
 * once. Each setter keeps its own stored state, so the two layers update independently.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.widget.LocalWidgetTool;

//**************************************************************************************************
// 拡張 ImageView
//**************************************************************************************************
public class ImageView extends AppCompatImageView {


	/**
	 * Built from code, the view has no setters until one is assigned.
	 */
	public ImageView( Context context ) {
		super( context );
	}
	
	
	public ImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		prepare( context, attrs );
	}
	
	
	public ImageView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		
		prepare( context, attrs );
	}

	
	//----------------------------------------------------------------------------------------------

	private ColorFilterSetter _bgColorSetter;
	
	private ColorFilterSetter _fgColorSetter;

	
	//----------------------------------------------------------------------------------------------
	

	private void prepare( Context context, AttributeSet attrs )
	{
		_bgColorSetter = LocalWidgetTool.createFromBackgroundAttribute( this, context, attrs );
		_fgColorSetter = LocalWidgetTool.createFromForegroundAttribute( this, context, attrs );
	}
	
	
	/**
	 * Both calls take the setters' change-only path, which applies a filter only when the view's
	 * state differs from the one each setter last recorded.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if( _bgColorSetter != null ) _bgColorSetter.setBackground();
		
		if( _fgColorSetter != null ) _fgColorSetter.setDrawable( getDrawable() );
	}

	
	//----------------------------------------------------------------------------------------------

	public void setBackgroundColorSetter( ColorFilterSetter setter )
	{
		_bgColorSetter = _setColorSetter( setter, _bgColorSetter, getBackground() );
	}
	
	/**
	 * Returns the new setter so the caller stores it. The same setter does nothing, a new one
	 * applies its stored state's filter to the drawable, and null strips any filter from it.
	 */
	private ColorFilterSetter _setColorSetter( ColorFilterSetter setter, ColorFilterSetter oldSetter, Drawable drawable )
	{
		if( setter != oldSetter ) {
			if (setter != null) {
				setter.forceSetDrawable(drawable);
			} else {
				if (drawable != null) drawable.setColorFilter(null);
			}
		}
		return setter;
	}
	

	public void setForegroundColorSetter( ColorFilterSetter setter )
	{
		_fgColorSetter =_setColorSetter( setter, _fgColorSetter, getDrawable() );
	}
	

	@Override
	public void setBackground( Drawable background )
	{
		super.setBackground( background );
		
		// The drawable is read back from the view rather than taken from the argument; the setter
		// null check covers calls made before prepare has run.
		Drawable drawable = getBackground();
		if( drawable != null && _bgColorSetter != null ) {
			_bgColorSetter.forceSetDrawable( drawable );
		}
	}
	
	
	@Override
	public void setImageDrawable( Drawable drawable )
	{
		super.setImageDrawable( drawable );
		
		drawable = getDrawable();
		if( drawable != null && _fgColorSetter != null ) {
			_fgColorSetter.forceSetDrawable( drawable );
		}
	}
	

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled(enabled);
		
		colorStateSetCommon();
	}
	
	
	@Override
	public void setPressed( boolean pressed )
	{
		super.setPressed( pressed );
		
		colorStateSetCommon();
	}
	
	
	/**
	 * Foreground and background are checked separately, each against its own setter's stored
	 * state.
	 */
	private void colorStateSetCommon()
	{
		if( _fgColorSetter != null ) _fgColorSetter.setDrawable( getDrawable() );
		
		if( _bgColorSetter != null ) _bgColorSetter.setDrawable( getBackground() );
	}	

}
//**************************************************************************************************
