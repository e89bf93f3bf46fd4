/*
 * Shows an image button that steps through three modes, start, stop and retry. It swaps its
 * picture for each mode and reports every click together with the mode it had before the click.
 * The three drawables are captured in onFinishInflate, with the start picture taken from the
 * layout's own image. setMode and clicks therefore work only after inflation. Clicks advance start
 * → stop → retry → start, while setMode jumps to a mode without notifying the listener.
 */
package jp.co.bratavia.bu01a.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ImageView;

public class ChangeScaleButton extends ImageView
                               implements View.OnClickListener
{
    /**
     * Mode values double as indexes into _modeDrawables, so they must stay within 0 to MODE_SIZE −
     * 1.
     */
    public static final int MODE_START = 0;
    public static final int MODE_STOP = 1;
    public static final int MODE_RETRY = 2;

    private static final int MODE_SIZE = 3;

    private OnStartButtonClickListener _clickListener;
    private Drawable[] _modeDrawables;
    private int _mode;

    //----------------------------------------------------------------------------------------------
    public  ChangeScaleButton (Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------------------------------
    public ChangeScaleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public ChangeScaleButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        _modeDrawables = new Drawable[MODE_SIZE];
        // Captures the image set in the layout before any mode change replaces it.
        _modeDrawables[MODE_START] = getDrawable();
        _modeDrawables[MODE_STOP] = ContextCompat.getDrawable(
                getContext(), R.drawable.button_stop);
        _modeDrawables[MODE_RETRY] = ContextCompat.getDrawable(
                getContext(), R.drawable.button_retry);

        _mode = MODE_START;

        // The view is its own click listener. Another setOnClickListener call would replace it and
        // stop the mode cycling.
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
        // Out-of-range values and the current mode are ignored, so the array index stays in bounds
        // and no redraw happens. For example, setMode(3) leaves the mode unchanged.
        if (mode != before && mode >= 0 && mode < MODE_SIZE)
        {
            _mode = mode;
            setImageDrawable(_modeDrawables[mode]);
        }
    }

    @Override
    public void onClick(View view)
    {
        int before = _mode;
        // For example, a click in STOP (1) moves to RETRY (2), shows button_retry, and tells the
        // listener the previous mode was 1.
        switch (before)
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
        // Reached only if _mode holds a value outside 0–2. The mode is then forced to retry with
        // no redraw and no notification.
        default:
            _mode = MODE_RETRY;
            return;
        }
        // The image changes before the listener runs, so the listener already sees the new mode
        // through getMode.
        setImageDrawable(_modeDrawables[_mode]);
        if (_clickListener != null)
        {
            _clickListener.onStartButtonClick(this, before);
        }
    }

    //==============================================================================================
    public interface OnStartButtonClickListener
    {
        /**
         * modeBeforeChange tells which action the click requested: start, stop or retry.
         */
        void onStartButtonClick(ChangeScaleButton button, int modeBeforeChange);
    }
}
