/*
 * A plain View that turns presses into repeated long-press events for a listener the caller
 * supplies. A LongPressRecognizer holds the timing and the count. It is built with defaults in the
 * one-argument constructor, from layout attributes in prepare, or with defaults in onFinishInflate
 * if it is still missing. The recognizer is installed as this view's touch listener and calls back
 * onLongPress here, which passes the call on to the registered OnLongPressListener with this view
 * as the source.
 */
package jp.co.bratavia.lib.view.longpress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

//**************************************************************************************************
// View を継承して長押しイベントを受け取れるようにしたクラス
//**************************************************************************************************
public class LongPressableView extends View implements ILongPressableView, LongPressRecognizer.OnLongPressListener
{
	
	//----------------------------------------------------------------------------------------------
	
	// 長押し判定イベント取得用
	private LongPressRecognizer _recognizer;

	
	// 有効・無効判定と、長押しイベントを処理するリスナー
	private OnLongPressListener _listener;

	
	//----------------------------------------------------------------------------------------------
	
	
	public LongPressableView( Context context )
	{
		// This constructor skips prepare and builds a recognizer with default timings here.
		super( context );

		_recognizer = new LongPressRecognizer();
		_recognizer.setOnLongPressListener( this );
		setOnTouchListener( _recognizer );
	}
	
	
	public LongPressableView( Context context, AttributeSet attr )
	{
		super( context, attr );

		// Only builds the recognizer; attaching it as the touch listener waits for
		// onFinishInflate.
		prepare( context, attr );
	}
	
	
	public LongPressableView( Context context, AttributeSet attr, int defStyle )
	{
		super( context, attr, defStyle );

		prepare( context, attr );
	}

	
	/**
	 * The four-argument View constructor exists only from API 21, hence the target annotation.
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public LongPressableView( Context context, AttributeSet attr, int defStyleAttr, int defStyleRes )
	{
		super( context, attr, defStyleAttr, defStyleRes );

		prepare( context, attr );
	}

	
	//----------------------------------------------------------------------------------------------
	
	
	protected void prepare( Context context, AttributeSet attr )
	{
		// Without attributes, the recognizer stays null until onFinishInflate supplies one with
		// defaults.
		if( attr == null ) return;

		_recognizer = new LongPressRecognizer( context, attr );
	}
	
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		if( _recognizer == null ) _recognizer = new LongPressRecognizer();
		
		// Registering again does no harm, because the recognizer keeps only the last listener;
		// View.isEnabled answers the recognizer's enabled check, so a disabled view ends the
		// repeats.
		_recognizer.setOnLongPressListener( this );
		setOnTouchListener( _recognizer );
	}
	
	
	//----------------------------------------------------------------------------------------------
	
	
	public int getFirstPressMillis() {
		return _recognizer.getFirstMillis();
	}
	
	public void setFirstPressMillis( int firstMillis ) {
		_recognizer.setFirstMillis( firstMillis );
	}
	
	public int getRepeatMillis() {
		return _recognizer.getRepeatMillis();
	}
	
	public void setRepeatMillis( int repeatMillis ) {
		_recognizer.setRepeatMillis( repeatMillis );
	}
	
	
	//----------------------------------------------------------------------------------------------
	
	
	@Override
	public void setOnLongPressListener( OnLongPressListener listener ) {
		_listener = listener;
	}
	
	
	@Override
	public int getLongPressRepeatCount() {
		// Live count from the recognizer: 0 when idle, 1 on touch-down, then one more for each
		// repeat.
		return _recognizer.getRepeatCount();
	}
	
	
	//----------------------------------------------------------------------------------------------
	//  LongPressRecognizer.OnLongPressListener の実装
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onLongPress( LongPressRecognizer recognizer, int repeatCount )
	{
		// callback
		if( _listener != null ) _listener.onLongPress( this, repeatCount );
	}
	
}
//**************************************************************************************************
