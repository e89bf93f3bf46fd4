/*
 * Turns a touch on a view into a stream of repeated long-press callbacks. On ACTION_DOWN it calls
 * the listener at once with count 1, then posts itself on a Handler after the first delay. Each
 * run raises the count, calls the listener again and reposts itself after the repeat interval.
 * ACTION_UP or ACTION_CANCEL drops the pending run and resets the count to 0. With the default
 * timings, the calls come at 0, 500, 600 and 700 ms with counts 1, 2, 3 and 4.
 */
package jp.co.bratavia.lib.view.longpress;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//**************************************************************************************************
// 長押し判定同期取得
//**************************************************************************************************
public class LongPressRecognizer extends LongPressParameter implements View.OnTouchListener, Runnable
{

	
	//********************************************************************************************
	// OnLongPressListener
	//********************************************************************************************
	
	// 長押しを受け取るためのイベント受け取りリスナー
	public interface OnLongPressListener
	{
		
		// リスナーが有効かチェックする
		boolean isEnabled();
		
		/**
		 * Receives the running count, which is 1 for the call made on touch-down.
		 */
		void onLongPress( LongPressRecognizer recognizer, int repeatCount );
		
	}
	
	//********************************************************************************************
	
	private Handler _handler;
	
	
	// 有効・無効判定と、長押しイベントを処理するリスナー
	private OnLongPressListener _listener;
	
	
	// 繰り返しの回数
	private int _repeatCount;
	
	//----------------------------------------------------------------------------------------------
	
	
	public LongPressRecognizer() {
	}
	
	
	public LongPressRecognizer( Context context, AttributeSet attr ) {
		super( context, attr );
	}
	
	
	//----------------------------------------------------------------------------------------------
	
	
	public int getRepeatCount() {
		return _repeatCount;
	}
	
	
	public void setOnLongPressListener( OnLongPressListener listener )
	{
		_listener = listener;
	}
	
	
	//----------------------------------------------------------------------------------------------
	
	
	// タッチイベントを処理する
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		
		// The view's enabled state decides whether repeats start or stop; the pressed look is
		// updated either way.
		boolean enabled = v.isEnabled();
		
		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
		{
			if( enabled ) {
				// Created lazily on the first enabled press and bound to the looper of the thread
				// handling touches.
				if( _handler == null ) _handler = new Handler();
				
				_repeatCount = 1;
				
				// callback
				callLongPressListener();
				
				_handler.postDelayed( this, getFirstMillis() );
			}
				
			v.setPressed( true );
		} break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			if( enabled ) {
				// Drops the pending run() so repeats stop when the finger lifts or the gesture is cancelled.
				if( _handler != null ) _handler.removeCallbacksAndMessages( null );
				
				_repeatCount = 0;
			}
				
			v.setPressed( false );
		} break;
		
		}
		
		// Every event is consumed, including ACTION_DOWN, so the later UP or CANCEL also arrives
		// here and can stop the repeats.
		return true;
	}
	
	
	// 長押しイベント受け取りリスナーを処理する
	private void callLongPressListener()
	{
		if( _listener != null ) _listener.onLongPress( this, _repeatCount );
	}

	
	//----------------------------------------------------------------------------------------------
	//  Runnable インタフェースの実装
	//----------------------------------------------------------------------------------------------
	@Override
	public void run()
	{
		// A listener that reports itself disabled ends the chain and resets the count; with no
		// listener, the repeats keep running until the finger lifts.
		if( _listener != null && _listener.isEnabled() == false ) {
			_repeatCount = 0;
			return;
		}
		
		++_repeatCount;
		
		// callback
		callLongPressListener();
		
		int repeatMillis = getRepeatMillis();
		if( repeatMillis >= 0 ) _handler.postDelayed( this, repeatMillis );
	}
	
}
