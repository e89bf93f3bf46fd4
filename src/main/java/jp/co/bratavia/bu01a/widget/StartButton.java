/*
 * Shows an image button that cycles through start, stop and retry, with one drawable per mode. On
 * each click it tells a listener which mode was left. The drawables are captured in
 * onFinishInflate, with the start picture taken from the layout. setMode switches modes silently,
 * and onClick advances the mode and notifies the listener. When the static TRACE_TIMING flag is
 * set, onClick also logs timing at entry and exit.
 */
package jp.co.bratavia.bu01a.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ImageView;

/**
 * 開始・停止・再チャレンジを切り替えるボタンです。
 */
public class StartButton  extends ImageView
                          implements View.OnClickListener
{
	public static final int MODE_START = 0;         // 開始用。
	public static final int MODE_STOP = 1;          // 停止用。
	public static final int MODE_RETRY = 2;         // 再チャレンジ用。
	
	/**
	 * Length of the drawable array; every mode value must be below it.
	 */
	private static final int MODE_SIZE = 3;
	
	private OnStartButtonClickListener _clickListener;
	private Drawable[] _modeDrawables;
	private int _mode;

    //----------------------------------------------------------------------------------------------
    public  StartButton (Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------------------------------
    public StartButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public StartButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate() 
    {
    	super.onFinishInflate();
    	_modeDrawables = new Drawable[MODE_SIZE];
    	// The image set in the layout becomes the start picture.
    	_modeDrawables[MODE_START] = getDrawable();
    	_modeDrawables[MODE_STOP] = 
    			ContextCompat.getDrawable(getContext(), R.drawable.button_stop);
    	_modeDrawables[MODE_RETRY] = ContextCompat.getDrawable(
    			getContext(), R.drawable.button_retry);

    	_mode = MODE_START;
    	// The view handles its own clicks; replacing this listener stops the cycling.
    	setOnClickListener(this);
    }

    //----------------------------------------------------------------------------------------------
    public void setOnStartButtonClickListener(OnStartButtonClickListener listener)
    {
    	_clickListener = listener;
    }
    
    //----------------------------------------------------------------------------------------------
    public int getMode()
    {
    	return _mode;
    }
    
    public void setMode(int mode)
    {
    	int before = _mode;
    	// The two checks together accept only a new mode from 0 to 2. For example, setMode(-1) or
    	// setMode(3) changes nothing.
    	if (mode != before && mode >= 0) 
    	{
    		if (mode < MODE_SIZE) 
    		{
    			_mode = mode;
    			setImageDrawable(_modeDrawables[mode]);
    		}
    	}    	
    }
    
    @Override
    public void onClick(View view)
    {
        if (TRACE_TIMING)
        {
            // Logs both wall-clock time and elapsedRealtime. elapsedRealtime counts from boot and
            // does not jump when the clock is changed, so entry and exit can be compared.
            Log.e(TIMING_TAG, String.format(
                    "StartButton onClick begin sys=%d elapsed=%d mode=%d hasListener=%b",
                    System.currentTimeMillis(), SystemClock.elapsedRealtime(),
                    _mode, _clickListener != null));
        }
    	int before = _mode;
    	switch(before) 
    	{
    	case MODE_START:
    		_mode = MODE_STOP;
    		break;
    	case MODE_STOP:
    		_mode = MODE_RETRY;
    		break;
    	case MODE_RETRY:
    		_mode = MODE_START;
    		break;
    	// Reached only if _mode is outside 0–2. The mode is forced to retry, with no redraw, no
    	// notification and no end log.
    	default:
    		_mode = MODE_RETRY;
    		return;
    	}
    	// The image changes before the listener runs, so the listener sees the new mode through
    	// getMode.
    	setImageDrawable(_modeDrawables[_mode]);
    	if (_clickListener != null)
    	{
    		_clickListener.onStartButtonClick(this, before);
    	}
        // Written after the listener returns, so the gap between the two elapsed values covers the
        // mode switch plus the listener's work. For example, begin elapsed=1000 and end
        // elapsed=1015 means 15 ms.
        if (TRACE_TIMING)
        {
            Log.e(TIMING_TAG, String.format(
                    "StartButton onClick end sys=%d elapsed=%d prevMode=%d currentMode=%d",
                    System.currentTimeMillis(), SystemClock.elapsedRealtime(), before, _mode));
        }
    }
    
    //==============================================================================================
    public interface OnStartButtonClickListener
    {
    	/**
    	 * modeBeforeChange is the mode the click left, which tells whether the user asked to
    	 * start, stop or retry.
    	 */
    	void onStartButtonClick(StartButton button, int modeBeforeChange);
    }

    /**
     * While this is false, onClick writes no timing log lines.
     */
    private static boolean TRACE_TIMING = false;
    private static final String TIMING_TAG = "TimingTrace"; // ログに残す固定キーワード
}
