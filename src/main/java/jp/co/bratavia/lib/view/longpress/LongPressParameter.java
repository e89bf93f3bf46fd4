/*
 * Holds the two timings a long-press recognizer uses: the delay before the first repeat and the
 * interval between later repeats, both in milliseconds. Both start at the defaults and can be read
 * from the LongPress layout attributes. The read path and the setters both guard the values, so
 * the first delay stays at zero or above and the interval stays above zero.
 */
package jp.co.bratavia.lib.view.longpress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

//**************************************************************************************************
// LongPressRecognizer で使用するためのパラメータ類
//**************************************************************************************************
public class LongPressParameter
{

	// デフォルトの最初のイベントが発行されるまでの経過時間(ミリ秒)
	public static final int LONG_PRESS_FIRST_MILLIS = 500;

	// デフォルトの繰り返しの経過時間(ミリ秒)
	public static final int LONG_PRESS_REPEAT_MILLIS = 100;
	
	
	// 最初のイベントが発行されるまでの経過時間(ミリ秒)
	private int _firstMillis = LONG_PRESS_FIRST_MILLIS;
	
	// 繰り返しの経過時間(ミリ秒)
	private int _repeatMillis = LONG_PRESS_REPEAT_MILLIS;
	
	
	//----------------------------------------------------------------------------------------------
	
	
	public LongPressParameter() {
	}
	
	
	public LongPressParameter( Context context, AttributeSet attr )
	{
		// With no attributes, the defaults of 500 and 100 ms stay in force.
		if( attr == null ) return;
		
		readAttributes( context, attr );
	}
	
	
	// AttributeSet に定義されたパラメータを読み込む
	public void readAttributes( Context context, AttributeSet attr )
	{
		// AttributeSet に定義された値を得る
		TypedArray typedArray = context.obtainStyledAttributes( attr, R.styleable.LongPress );
		{
			// 最初のイベント発行までの経過時間(ミリ秒)
			final int firstMillis = typedArray.getInteger( 0, LONG_PRESS_FIRST_MILLIS );
			// Index 0 of the LongPress styleable; a negative value is ignored and the previous
			// delay is kept.
			if( firstMillis >= 0 ) _firstMillis = firstMillis;
			
			// イベント繰り返し発行の経過時間(ミリ秒)
			final int repeatMillis = typedArray.getInteger( 1, LONG_PRESS_REPEAT_MILLIS );
			// Index 1; zero or a negative value is ignored, so repeats are never scheduled with no
			// gap between them.
			if( repeatMillis > 0 ) _repeatMillis = repeatMillis;
		}
		typedArray.recycle();
		
	}

	
	// 最初のイベントが発行されるまでの経過時間(ミリ秒)
	public int getFirstMillis() {
		return _firstMillis;
	}
	
	public void setFirstMillis( int firstMillis )
	{
		// A negative delay is dropped silently and the old value is kept.
		if( firstMillis < 0 ) return;
		
		_firstMillis = firstMillis;
	}
	
	
	// 繰り返しの経過時間(ミリ秒)
	public int getRepeatMillis() {
		return _repeatMillis;
	}
	
	public void setRepeatMillis( int repeatMillis )
	{
		// Zero or a negative interval is dropped silently.
		if( repeatMillis <= 0 ) return;
		
		_repeatMillis = repeatMillis;
	}
	
}
