/*
 * One labelled line of the info editor, holding a title, a value and an optional unit text view,
 * plus the key of the value it shows. The child views are looked up when the layout is inflated,
 * so a row must come from a layout resource, and setup then sets the fixed texts. The value text
 * is written separately each time the value changes.
 */
package jp.co.bratavia.bu01a.view.runeditor.info;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class InfoCellRow
    extends LinearLayout
{

    private TextView _titleView;
    private TextView _valueView;
    private TextView _unitView;
    private String _key;

    public InfoCellRow(Context context) {
        super(context);
    }

    public InfoCellRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoCellRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoCellRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The child lookups happen here, so none of the setters may run before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The row starts unclickable and only reacts once a click listener is set on it.
        setClickable(false);
        _titleView = (TextView)findViewById(R.id.title);
        _valueView = (TextView)findViewById(R.id.value);
        _unitView = (TextView)findViewById(R.id.unit);
    }

    public void setup(String key, String title, String unit) {
        _key = key;
        setTitle(title);
        setUnit(unit);
    }

    public String getKey() {
        return _key;
    }

    /**
     * Passes the pressed state on to the child text views so they can show it as well. The early
     * return stops repeated calls with an unchanged state.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (pressed == isPressed()) return;

        super.setPressed(pressed);
        _titleView.setPressed(pressed);
        _valueView.setPressed(pressed);
        if (_unitView != null) {
            _unitView.setPressed(pressed);
        }
    }

    public void setTitle(String text) {
        _titleView.setText(text);
    }

    public void setValue(String text) {
        _valueView.setText(text);
    }

    /**
     * Layouts without a unit view leave this null, and the text is then ignored.
     */
    public void setUnit(String text) {
        if (_unitView != null) {
            _unitView.setText(text);
        }
    }

}
