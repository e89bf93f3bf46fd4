/*
 * A FrameLayout whose background drawable is recoloured by a ColorFilterSetter according to its
 * enabled and pressed state. State changes go through the setter's setBackground, which applies a
 * filter only when the state has changed. A new background or a new setter goes through
 * forceSetBackground, which applies the stored state's filter again. With no setter, every hook
 * leaves the background alone.
 */
package jp.co.bratavia.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.widget.LocalWidgetTool;

//**************************************************************************************************
// ColorChangable な性質を持った FrameLayout
//**************************************************************************************************
public class ColorChangableFrameLayout extends FrameLayout {


	public ColorChangableFrameLayout( Context context ) {
		super( context );
	}


	public ColorChangableFrameLayout( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}


	public ColorChangableFrameLayout( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}


	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public ColorChangableFrameLayout( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
		super( context, attrs, defStyleAttr, defStyleRes );
	}


	//----------------------------------------------------------------------------------------------

	// 背景色を変更するためのヘルパー
	private ColorFilterSetter _bgColorSetter;


	//----------------------------------------------------------------------------------------------


	protected void prepare( Context context, AttributeSet attrs )
	{
		// Reads the background colour attributes through LocalWidgetTool; a null result leaves the
		// layout without state colouring.
		_bgColorSetter = LocalWidgetTool.createFromBackgroundAttribute( this, context, attrs );
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		if( _bgColorSetter != null ) _bgColorSetter.forceSetBackground();
	}


	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );

		// Compares enabled and pressed against the stored state, so a call that leaves the state
		// unchanged applies nothing.
		if( _bgColorSetter != null) _bgColorSetter.setBackground();
	}


	@Override
	public void setPressed( boolean pressed )
	{
		super.setPressed( pressed );

		if( _bgColorSetter != null ) _bgColorSetter.setBackground();
	}


	@Override
	public void setBackground( Drawable background )
	{
		super.setBackground( background );

		// A newly set drawable carries no filter, so the stored state's filter is applied whether
		// or not the state changed; the null check also covers calls made before any setter
		// exists.
		if( _bgColorSetter != null ) _bgColorSetter.forceSetBackground();
	}


	//----------------------------------------------------------------------------------------------

	public ColorFilterSetter getBackgroundColorSetter() {
		return _bgColorSetter;
	}


	public void setBackgroundColorSetter( ColorFilterSetter setter )
	{
		// Passing the current setter again does nothing; passing null strips the filter from the
		// current background.
		if( setter == _bgColorSetter ) return;

		_bgColorSetter = setter;
		if( _bgColorSetter != null ) {
			_bgColorSetter.forceSetBackground();
		} else {
			Drawable background = getBackground();
			if( background != null ) background.setColorFilter( null );
		}

	}


}
//**************************************************************************************************
