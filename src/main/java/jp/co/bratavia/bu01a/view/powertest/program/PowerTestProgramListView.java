/*
 * Configures the power test program list, where each cell holds two program entries and the first
 * row uses its own layout. It supplies the adapter with the cell count, cell type, type count and
 * layout id. It also shows the interval time as text and forwards taps on it to a given click
 * listener, and it consumes touches on that text while the list is not selectable.
 */
package jp.co.bratavia.bu01a.view.powertest.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.program.ProgramListAdapter;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.lib.widget.textview.TextView;

public class PowerTestProgramListView extends ProgramListView implements View.OnTouchListener {

    public static final int INTERVAL_RESOURCE_ID = R.id.intervalValue;

    private TextView _intervalValueView;

    public PowerTestProgramListView(Context context) {
        super(context);
    }

    public PowerTestProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerTestProgramListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PowerTestProgramListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context  = getContext();

        _intervalValueView =findViewById(R.id.intervalValue);
        _intervalValueView.setOnTouchListener(this);
        _intervalValueView.setTextColor(ContextCompat.getColorStateList(context, R.color.colors_half_alpha));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        _setOnItemClickListener(l);
    }

    public void setOnIntervalClickListener(View.OnClickListener listener) {
        _intervalValueView.setOnClickListener(listener);
    }

    public void setIntervalTime(float second) {

        // Seconds are turned into text by the shared minute-second converter.
        _intervalValueView.setText(CommonResources.getDefault().getMinuteSecondTimeTextConverter().convertFloat(second));
    }



    @Override
    public int getCellCount(ProgramListAdapter adapter, ProgramDataList programDataList) {
        //2件で1セル、端数は切り上げ
        final int ctlProg = programDataList.getCount();

        // Integer division rounds down, so adding 1 first rounds up: 5 entries give 3 cells, 4
        // entries give 2, and 0 entries give 0.
        return (ctlProg + 1)/2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the interval's click listener does not fire while
        // the list is not selectable; while it is selectable, this returns false and the click
        // goes through.
        return ! isSelectable();
    }


    @Override
    public int getCellResourceId(ProgramListAdapter adapter, int viewType) {
        // Type 0, used only for row 0, gets the single-entry layout; every other row gets the
        // two-entry layout.
        if (viewType == 0) {
            return R.layout.cell_power_test_prog_list1;
        }
        return R.layout.cell_power_test_prog_list;
    }

    @Override
    public int getCellType(ProgramListAdapter adapter, ProgramDataList programDataList, int rowIndex) {

        if (rowIndex == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCellTypeCount(ProgramListAdapter adapter) {
        // This must match the number of distinct values getCellType returns, here 0 and 1.
        return 2;
    }


    @Override
    public boolean isCellEnabled(ProgramListAdapter adapter, int position) {
        // No row is enabled at the adapter level; clicks reach the list through the cells' own
        // listeners instead.
        return false;
    }
}
