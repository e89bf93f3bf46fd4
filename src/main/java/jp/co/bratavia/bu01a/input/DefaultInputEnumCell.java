/*
 * Shows one enum choice as a checkable row. The inflated layout supplies the title view, and the
 * checked state shows only in the background, which switches between the select color and
 * transparent. Lists can drive it through the Checkable methods, and toggle goes through
 * setChecked, so both paths share the same color logic.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class DefaultInputEnumCell extends FrameLayout implements Checkable
{
    private int _checkedColor;
    private boolean _isChecked;
    private TextView _titleTextView;

    public DefaultInputEnumCell(Context context) { super(context); }
    public DefaultInputEnumCell(Context context, AttributeSet attrs) { super(context, attrs); }
    public DefaultInputEnumCell(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public DefaultInputEnumCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate();

        // The title view is looked up once, after inflation, so setTitle only works after this has
        // run.
        _titleTextView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(String title)
    {
        _titleTextView.setText(title);
    }

    @Override
    public void setChecked (boolean checked)
    {
        // When the state is unchanged it returns early, so the background is not set again.
        if (_isChecked == checked) {
            return;
        }

        _isChecked = checked;
        // Zero means the color is not loaded yet; it is read from resources on the first real
        // change.
        if (_checkedColor == 0) {
            _checkedColor = ContextCompat.getColor(getContext(), R.color.select);
        }

        setBackgroundColor(_isChecked ? _checkedColor : Color.TRANSPARENT);
    }

    @Override
    public boolean isChecked ()
    {
        return _isChecked;
    }

    @Override
    public void toggle ()
    {
        setChecked(!_isChecked);
    }
}
