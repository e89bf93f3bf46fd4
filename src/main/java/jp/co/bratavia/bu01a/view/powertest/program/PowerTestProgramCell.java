/*
 * Fills a table cell that shows threshold rpm values and three torque pairs for a program entry,
 * and shows groups of its text views as pressed while they are touched. onFinishInflate copies the
 * children of three rpm rows into a nine-slot array and the children of three torque rows into a
 * six-slot array, using each row's child order as the slot index. setup then writes strings from
 * the program data into fixed slots. Touch and click listeners come from the base class, which
 * calls back setTouchRpm and setTouchTorque. drawPreOrganelle adds one case in which drawing is
 * skipped.
 */
package jp.co.bratavia.bu01a.view.powertest.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.textview.TextView;
import jp.co.bratavia.lib.widget.touchevent.TouchEventLinearLayout;

/**
 * 出力結果表示テーブルセル
 */
public class PowerTestProgramCell extends PowerTestProgramCellBase {

    private View[] _rpmTextViewArray;
    private TextView[] _torqueTextViewArray;

    private TouchEventLinearLayout _rpmLayout;
    private TextView _rpm0pText, _rpm0Text, _rpm1Text, _rpm1aText;

    public PowerTestProgramCell(Context context) {
        super(context);
    }

    public PowerTestProgramCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerTestProgramCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PowerTestProgramCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _rpmLayout = findViewById(R.id.rpm);
        _rpmLayout.setOnTouchListener(this);
        _rpmLayout.setOnClickListener(this);

        // Rows are copied at offsets 0, 3 and 6, so the layout must give each rpm row at most
        // three children; more would overwrite the next row's slots, or run past index 8 in the
        // last row.
        _rpmTextViewArray = new View[9];
        findViews(_rpmTextViewArray, 0, _rpmLayout, R.id.rpmb0);
        findViews(_rpmTextViewArray, 3, _rpmLayout, R.id.rpmb1);
        findViews(_rpmTextViewArray, 6, _rpmLayout, R.id.rpmb2);

        // Slot indices map to row positions: 2 is the last view of the first row, 3 and 5 are the
        // first and last views of the second row, and 6 is the first view of the third row.
        _rpm0pText = (TextView)_rpmTextViewArray[2];
        _rpm0Text = (TextView)_rpmTextViewArray[3];
        _rpm1Text = (TextView)_rpmTextViewArray[5];
        _rpm1aText = (TextView)_rpmTextViewArray[6];

        final TouchEventLinearLayout torqueLayout = getTorqueLayout();

        // Two slots per torque row, at offsets 0, 2 and 4. The array's runtime type is TextView,
        // so storing a child of any other type through the View[] parameter throws
        // ArrayStoreException.
        _torqueTextViewArray = new TextView[6];
        findViews(_torqueTextViewArray, 0, torqueLayout, R.id.torque0);
        findViews(_torqueTextViewArray, 2, torqueLayout, R.id.torque1);
        findViews(_torqueTextViewArray, 4, torqueLayout, R.id.torque2);
    }

    /**
     * 内部で使用するViewの参照を取得する
     *
     * @param ar 格納先のView配列
     * @param start 取得開始のオフセット値
     * @param base 取得を開始する基準とするView
     * @param baseId 取得を開始する基準とするViewのID
     */
    private void findViews(View[] ar, int start, ViewGroup base, int baseId) {

        final ViewGroup group = base.findViewById(baseId);
        final int childCount = group.getChildCount();

        // Children are copied in layout order; a row with fewer children leaves its remaining
        // slots untouched.
        for (int index = 0; index < childCount; index ++) {
            ar[start + index] = group.getChildAt(index);
        }
    }

    @Override
    public void setup(ProgramListView lv,
                      PrimitiveTextConverter timeTextConverter, ProgramDataList data, int cellIndex, boolean isError) {
        super.setup(lv, timeTextConverter, data, cellIndex, isError);

        // Entry cellIndex * 2 is read, which matches convertCellIndexToDataIndex in the base,
        // since each cell covers two data entries; for example, cell 3 reads entry 6.
        PowerTestProgramData powerTestProgramData = data.getProgramDataAtIndex(cellIndex * 2)
                .getPowerTestProgramData();

        final int s = 0;

        _rpm0pText.setText(powerTestProgramData.getPreThresholdRpmString());
        _rpm0Text.setText(powerTestProgramData.getThresholdRpm0String());
        _rpm1Text.setText(powerTestProgramData.getThresholdRpm1String());
        _rpm1aText.setText(powerTestProgramData.getPostThresholdRpmString());

        // Even slots take the kP string and odd slots the Nm string for the same torque index; for
        // example, slot 3 holds the Nm value for index 1.
        setTorqueText(s, powerTestProgramData.getKPTorqueAddStringAtIndex(s));
        setTorqueText(s + 1, powerTestProgramData.getNmTorqueAddStringAtIndex(s));
        setTorqueText(s + 2, powerTestProgramData.getKPTorqueAddStringAtIndex(s + 1));
        setTorqueText(s + 3, powerTestProgramData.getNmTorqueAddStringAtIndex(s + 1));
        setTorqueText(s + 4, powerTestProgramData.getKPTorqueAddStringAtIndex(s + 2));
        setTorqueText(s + 5, powerTestProgramData.getNmTorqueAddStringAtIndex(s + 2));
    }

    @Override
    public void setSelectable(boolean isOn) {
        super.setSelectable(isOn);

        // This adds the rpm row to the time and torque views that the base class makes clickable.
        _rpmLayout.setClickable(isOn);
    }

    private void setTorqueText(int index, String text) {

        final TextView tv = _torqueTextViewArray[index];

        tv.setText(text);
    }

    @Override
    public void setTouchRpm(boolean isOn) {
        setTouchArray(_rpmTextViewArray, isOn);
    }

    @Override
    public void setTouchTorque(boolean isOn) {
        setTouchArray(_torqueTextViewArray, isOn);
    }

    private static void setTouchArray(View[] ar, boolean isOn) {
        // Every slot is set, so all nine rpm views or all six torque views switch pressed state
        // together.
        for (View v : ar) {
            v.setPressed(isOn);
        }
    }

    /**
     * オルガネラ描画の前処理
     *
     * @return trueの場合のみ続行
     */
    @Override
    protected boolean drawPreOrganelle(Canvas canvas, View activeView,
                                       int activeIndex, int activeChildIndex, boolean isActiveLast, float selectCenterX, float selectCenterY,
                                       int cellHeight) {

        // The base check runs first, and a false result from it stops the method before the local
        // index rule is tested.
        final boolean b = super.drawPreOrganelle(canvas, activeView, activeIndex, activeChildIndex, isActiveLast, selectCenterX, selectCenterY, cellHeight);

        if (!b) {
            return false;
        }

        //活性化しているviewが3段目にあり、
        //かつ、その中でローカルインデックスが2の場合は描画しない
        if (activeIndex == 2 &&
                convertOrganelleLocalIndex(activeIndex - 1, activeChildIndex) == 2
                ) {
            return false;
        }

        return true;
    }
}
