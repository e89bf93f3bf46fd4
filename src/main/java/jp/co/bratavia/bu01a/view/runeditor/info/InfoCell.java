/*
 * A vertical list of InfoCellRow views, built from one InfoCellData so that each data row becomes
 * one inflated row view. The row views are kept in an array in data order, so callers can reach a
 * row by its index to set its value or make it clickable. setup must run before those index-based
 * calls, because until then the array is null and every lookup finds no row.
 */
package jp.co.bratavia.bu01a.view.runeditor.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;

public class InfoCell
extends LinearLayout
{
    private InfoCellData _data;
    private InfoCellRow[] _rowArray;

    public InfoCell(Context context) {
        super(context);
        prepare(context, null);
    }

    public InfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    public InfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }

    public InfoCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    private void prepare(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Removes any earlier rows first, so calling this again rebuilds the cell from scratch. The
     * root of the given layout must be an InfoCellRow, or the cast fails. Each row gets the fixed
     * run-editor width and wraps its content in height.
     */
    public void setup(InfoCellData data, int layoutResId) {
        removeAllViews();

        _data = data;

        int rowCount = _data.getRowCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.runEditorWidth), LayoutParams.WRAP_CONTENT);
        _rowArray = new InfoCellRow[rowCount];

        for(int r=0; r<rowCount; r++) {
            InfoCellRow row = (InfoCellRow)inflater.inflate(layoutResId, null);
            addView(row, layoutParams);
            // The row's child views were already bound in its onFinishInflate during inflate, so
            // setup can fill in the title and unit here.
            row.setup(_data.getValueKeyAtIndex(r), _data.getTitleAtIndex(r), _data.getUnitAtIndex(r));
            _rowArray[r] = row;
        }
    }

    /**
     * Out-of-range indexes do nothing. A non-null listener also gives the row its highlight
     * background, and a null listener removes both the background and the click handling.
     */
    public void setOnRowClickListener(int index, OnClickListener listener) {
        InfoCellRow row = getRowAtIndex(index);
        if (row == null) return;

        Drawable drawable = listener == null ? null : ContextCompat.getDrawable(getContext(), R.drawable.background_info_editor_row);
        row.setBackground(drawable);
        row.setOnClickListener(listener);
    }

    public InfoCellData getData() {
        return _data;
    }

    private int getRowCount() {
        return _rowArray != null ? _rowArray.length : 0;
    }

    /**
     * Returns null when setup has not run or the index is outside the array, because the access
     * exception is caught.
     */
    private InfoCellRow getRowAtIndex(int index) {
        InfoCellRow row = null;

        try {
            row = _rowArray[index];
        } catch (Exception e) {
        }

        return row;
    }

    public void setRowValueAtIndex(int index, String value) {
        InfoCellRow row = getRowAtIndex(index);

        if (row != null) {
            row.setValue(value);
        }
    }

}
