/*
 * A compound button of a description text, an image and a text that reports held presses. A
 * LongPressRecognizer handles its touches and calls back here, and each callback goes on to one
 * outer listener with this button as the source. Enabled and pressed states are copied to the
 * three children, and the image is then tinted with a color picked for the button's current state.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.StatedColors;
import jp.co.bratavia.lib.view.longpress.ILongPressableView;
import jp.co.bratavia.lib.view.longpress.LongPressRecognizer;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;
import jp.co.bratavia.lib.widget.ImageView;
import jp.co.bratavia.lib.widget.textview.TextView;

public class IncrementButton extends LinearLayout implements ILongPressableView, LongPressRecognizer.OnLongPressListener
{
    private TextView          _descriptionView;
    private ImageView         _imageView;
    private TextView          _textView;
    private LongPressRecognizer _recognizer;
    private StatedColors      _statedColors;
    private OnLongPressListener _listener;

    public IncrementButton (Context context) { super(context); }
    public IncrementButton (Context context, AttributeSet attrs) { super(context, attrs); }
    public IncrementButton (Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public IncrementButton (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate();

        // The recognizer becomes the touch listener and calls this view back, so long presses need
        // no other wiring.
        _recognizer = new LongPressRecognizer();
        _recognizer.setOnLongPressListener(this);
        setOnTouchListener(_recognizer);

        // Supplies the image tint for each view state.
        _statedColors = new StatedColors(getContext(), R.color.colors_half_alpha);

        _descriptionView = (TextView) findViewById(R.id.description);
        _imageView = (ImageView) findViewById(R.id.image);
        _textView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void setEnabled (boolean enabled)
    {
        // The parent state is set first, because the tint below is picked from this view's own
        // state.
        super.setEnabled(enabled);

        _descriptionView.setEnabled(enabled);
        _imageView.setEnabled(enabled);
        _textView.setEnabled(enabled);

        setStatedColor();
    }

    private void setStatedColor()
    {
        // Both the color and the blend mode come from StatedColors.
        _imageView.setColorFilter(_statedColors.getStatedColor(this),  _statedColors.getMode());
    }

    @Override
    public void setPressed (boolean pressed)
    {
        // Same order as setEnabled: own state first, then the children, then the tint.
        super.setPressed(pressed);

        _descriptionView.setPressed(pressed);
        _imageView.setPressed(pressed);
        _textView.setPressed(pressed);

        setStatedColor();
    }

    public void setText(String text)
    {
        _textView.setText(text);
    }

    public void setDescription(String text)
    {
        _descriptionView.setText(text);
    }

    public void setOnLongPressListener(OnLongPressListener longPressListener)
    {
        _listener = longPressListener;
    }

    public int getLongPressRepeatCount()
    {
        // Read from the recognizer created in onFinishInflate.
        return _recognizer.getRepeatCount();
    }

    public void onLongPress(LongPressRecognizer recognizer, int count)
    {
        // When no listener is set, long presses are dropped.
        if (_listener != null) {
            _listener.onLongPress(this, count);
        }
    }
}
