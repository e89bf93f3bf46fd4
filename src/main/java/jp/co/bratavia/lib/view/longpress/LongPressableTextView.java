/*
 * A TextView that turns presses into repeated long-press events for a listener the caller
 * supplies. A LongPressRecognizer does the timing. It is built from layout attributes in prepare,
 * or with default timings in onFinishInflate. It is then installed as this view's touch listener,
 * with this view as its callback. Each recognizer callback is passed on to the registered
 * OnLongPressListener, with this view in place of the recognizer.
 */
package jp.co.bratavia.lib.view.longpress;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.lib.widget.textview.TextView;

//**************************************************************************************************
// TextView を継承して長押しイベントを受け取れるようにしたクラス
//**************************************************************************************************
public class LongPressableTextView extends TextView implements ILongPressableView, LongPressRecognizer.OnLongPressListener
{
	
	// 長押し判定イベント取得用
	private LongPressRecognizer _recognizer;
	
	
	// 有効・無効判定と、長押しイベントを処理するリスナー
	private OnLongPressListener _listener;
	
	//----------------------------------------------------------------------------------------------
	
	
	public LongPressableTextView( Context context )
	{
		super( context );
	}
	
	
	public LongPressableTextView( Context context, AttributeSet attr )
	{
		super( context, attr );
	}
	
	
	public LongPressableTextView( Context context, AttributeSet attr, int defStyle )
	{
		super( context, attr, defStyle );
	}

	
	@Override
	protected void prepare( Context context, AttributeSet attr )
	{
		super.prepare( context, attr );
		
		// Without attributes, the recognizer is left for onFinishInflate to create with default
		// timings.
		if( attr == null ) return;

		_recognizer = new LongPressRecognizer( context, attr );
	}

	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		if( _recognizer == null ) _recognizer = new LongPressRecognizer();
		
		// View.isEnabled fulfils the recognizer's isEnabled check, so disabling this view stops
		// the repeats.
		_recognizer.setOnLongPressListener( this );
		setOnTouchListener( _recognizer );
		
		setClickable( true );
	}
	
	
	/**
	 * The timing accessors delegate to the recognizer, so they need it to exist first; prepare or
	 * onFinishInflate creates it.
	 */
	public int getFirstPressTime() {
		return _recognizer.getFirstMillis();
	}
	
	public void setFirstPressTime( int time ) {
		_recognizer.setFirstMillis( time );
	}
	
	public int getRepeatMillis() {
		return _recognizer.getRepeatMillis();
	}
	
	public void setRepeatMillis( int repeatMillis ) {
		_recognizer.setRepeatMillis( repeatMillis );
	}
	
	
	@Override
	public void setOnLongPressListener( OnLongPressListener listener ) {
		_listener = listener;
	}
	
	
	/**
	 * Reads the recognizer's live count, which is 0 when no press is active.
	 */
	@Override
	public int getLongPressRepeatCount() {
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
