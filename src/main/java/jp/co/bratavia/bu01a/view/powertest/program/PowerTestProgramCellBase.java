/*
 * Gives the power test table cells their shared click and touch behaviour. onFinishInflate
 * registers the cell as listener on the time view and the torque layout, and setup stores the list
 * view and the cell index. onClick maps the clicked view's id to a type number and reports it,
 * with the cell index, to the list view. Touch down and touch up on the rpm or torque area call
 * the setTouchRpm or setTouchTorque hook, which subclasses override to show a pressed state.
 */
package jp.co.bratavia.bu01a.view.powertest.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.program.ProgramCell;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.touchevent.ITouchEventView;
import jp.co.bratavia.lib.widget.touchevent.TouchEventLinearLayout;

/**
 * 出力結果表示テーブルセルベース
 */
public abstract class PowerTestProgramCellBase extends ProgramCell implements View.OnClickListener, ITouchEventView.OnTouchListener {

    private ProgramListView _listView;

    private int _cellIndex;

    private TouchEventLinearLayout _torqueLayout;

    public PowerTestProgramCellBase(Context context) {
        super(context);
    }

    public PowerTestProgramCellBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerTestProgramCellBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PowerTestProgramCellBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        getTimeTextView().setOnClickListener(this);

        _torqueLayout = findViewById(R.id.torque);
        _torqueLayout.setOnTouchListener(this);
        _torqueLayout.setOnClickListener(this);
    }

    @Override
    public void setup(ProgramListView lv,
                      PrimitiveTextConverter timeTextConverter, ProgramDataList data, int cellIndex, boolean isError) {

        super.setup(lv, timeTextConverter, data, cellIndex, isError);

        // Stored so that onClick can report clicks back to this list view.
        _listView = lv;

        _cellIndex = cellIndex;
    }

    @Override
    public int convertCellIndexToDataIndex(int cellIndex) {
        // Each cell covers two data entries, so cell 2 maps to entry 4.
        return cellIndex * 2;
    }

    protected TouchEventLinearLayout getTorqueLayout() {
        return _torqueLayout;
    }


    @Override
    public void setSelectable(boolean isOn) {

        getTimeTextView().setClickable(isOn);

        _torqueLayout.setClickable(isOn);
    }

    @Override
    public void onClick(View v) {

        // Type numbers are 1 for time, 2 for rpm and 3 for torque; any other id returns without
        // notifying the list.
        int viewType = 0;

        switch(v.getId()) {

            case R.id.time:
                viewType = 1;
                break;

            // The rpm layout registers this cell as its listener in the subclass, so its clicks
            // also arrive in this switch.
            case R.id.rpm:
                viewType = 2;
                break;

            case R.id.torque:
                viewType = 3;
                break;

            default:

                return;
        }

        _listView.onItemClick(_cellIndex, viewType);
    }

    @Override
    public boolean onTouchDown(View v) {
        return doOnTouch(v, true);
    }

    @Override
    public boolean onTouchUp(View v) {
        return doOnTouch(v, false);
    }

    /**
     * Returns true only for rpm and torque, after updating the pressed state; the time view and
     * unknown ids return false and change nothing.
     */
    private boolean doOnTouch(View v, boolean isDown) {
        switch (v.getId()) {
            case R.id.time:
                return false;
            case R.id.rpm:
                setTouchRpm(isDown);
                break;

            case R.id.torque:
                setTouchTorque(isDown);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Empty by default, so a subclass without rpm views ignores rpm touches.
     */
    protected void setTouchRpm(boolean isDown) {
    }

    protected void setTouchTorque(boolean isDown) {
    }
}
