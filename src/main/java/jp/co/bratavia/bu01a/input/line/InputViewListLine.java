/*
 * Shows a ListView filled by the InputAdapter from InputData, whose checked position is this
 * line's int value; a negative value means nothing is checked. Each item click reports its
 * position to the parent InputView under this line's index. resetValue checks the InputView's
 * initial position again, or clears all choices when that position is negative.
 */
package jp.co.bratavia.bu01a.input.line;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputAdapter;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;

/**
 * 選択リストとテキスト表示のビュー
 */
public class InputViewListLine
        extends InputViewLine
        implements AdapterView.OnItemClickListener
{

    private InputAdapter _adapter;
    private ListView _listView;

    public InputViewListLine(Context context) {
        super(context);
    }

    public InputViewListLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputViewListLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputViewListLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _listView = findViewById(R.id.list);
    }

    @Override
    public void setup(InputView inputView, InputData data) {
        super.setup(inputView, data);

        _adapter = data.getAdapter();
        // The adapter gets the context before its display height is read and before it is attached
        // to the list.
        _adapter.setup(getContext());

        // The list height is fixed to the adapter's display height; the cast requires the ListView
        // to sit in a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)_listView.getLayoutParams();
        param.height = _adapter.getDispHeight();
        _listView.setLayoutParams(param);

        _listView.setOnItemClickListener(this);
        _listView.setAdapter(_adapter);

        // A value of 2, for example, checks the third row and scrolls it into view; a negative
        // value leaves every row unchecked.
        int intValue = data.getIntValue();
        if (intValue >= 0) {
            _listView.setItemChecked(intValue, true);
            _listView.setSelection(intValue);
        }
    }

    @Override
    public void resetValue() {
        int initValue = getInputView().getInitIntValue(getIndex());
        if (initValue >= 0) {
            _listView.setItemChecked(initValue, true);
        } else {
            // clearChoices alone does not redraw the check marks, so a layout pass is requested;
            // setSelection below runs in both branches.
            _listView.clearChoices();
            _listView.requestLayout();
        }
        _listView.setSelection(initValue);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getInputView().onIntValueChange(getIndex(), position);
    }
}
