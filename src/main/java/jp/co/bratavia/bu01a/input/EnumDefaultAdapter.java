/*
 * Adapts an array of names to rows of DefaultInputEnumCell and tells how tall the list should be
 * shown, counted in whole cells.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.co.bratavia.bu01a.R;

public class EnumDefaultAdapter extends BaseAdapter implements InputAdapter
{
    private Context _context;

    private String[] _nameArray;
    private int      _dispHeight;

    public EnumDefaultAdapter(String[] nameArray, int cellCount)
    {
        _nameArray = nameArray;

        // A negative count falls back to three cells, and the count is then capped at the number
        // of names. Five names with -1 give 3; two names with 3 give 2.
        if (cellCount < 0) {
            cellCount = 3;
        }

        final int count = nameArray.length;
        _dispHeight = (cellCount > count  ? count : cellCount);
    }

    public void setup(Context context)
    {
        _context = context;
    }

    public int getDispHeight()
    {
        // The height is the visible cell count times one cell's pixel height, so setup must have
        // given a Context first.
        return Math.round(_context.getResources().getDimensionPixelSize(R.dimen.defaultInputEnumCellHeight) * _dispHeight);
    }

    public int getCount()
    {
        return _nameArray.length;
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (null == convertView) {
            // Before setup there is no Context to inflate with, so no row is made.
            if (null == _context) {
                return null;
            }

            convertView = LayoutInflater.from(_context).inflate(R.layout.cell_enum_input_default, null);
        }

        ((DefaultInputEnumCell)convertView).setTitle(_nameArray[position]);
        return convertView;
    }
}
