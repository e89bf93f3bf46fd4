/*
 * Collects the row text views found by id once inflation finishes into one column, then fills,
 * clears or tints those rows by index.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class ResultGraphChartColumn extends LinearLayout
{
    private TextView[] _textViewArray;

    public ResultGraphChartColumn(Context context) {
        super(context);
    }

    public ResultGraphChartColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultGraphChartColumn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResultGraphChartColumn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        TextView text3 = (TextView)findViewById(R.id.text3);
        // Four slots exist only when the layout contains text3, so getRowCount reports 3 or 4;
        // every other method needs this array and so works only after inflation.
        _textViewArray = new TextView[(text3 == null) ? 3 : 4];
        setupText(0, R.id.text0);
        setupText(1, R.id.text1);
        setupText(2, R.id.text2);
        if (text3 != null) {
            _textViewArray[3] = text3;
        }
    }

    private void setupText(int index, int resId) {
        _textViewArray[index] = (TextView)findViewById(resId);
    }

    public int getRowCount() {
        return _textViewArray.length;
    }

    /**
     * Index 3 is cleared even on a three-row column, which is harmless because setText ignores
     * indices outside the array.
     */
    public void clearText() {
        setText(0, null);
        setText(1, null);
        setText(2, null);
        setText(3, null);
    }

    public void setText(int index, String str) {
        // Out-of-range indices are silently ignored instead of throwing.
        if ((index >= 0) && (index < _textViewArray.length)) {
            _textViewArray[index].setText(str);
        }
    }

    public void setTintColor(int tintColor) {
        for (int i = 0, l = _textViewArray.length; i < l; i++) {
            _textViewArray[i].setTextColor(tintColor);
        }
    }
}
