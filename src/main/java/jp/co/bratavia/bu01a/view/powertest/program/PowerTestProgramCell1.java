/*
 * Fills the first table cell with one program entry's kP and Nm torque values, each formatted to
 * one decimal place, and marks both views as pressed together while the torque area is touched.
 * The two views are found in onFinishInflate, so setup and setTouchTorque rely on it having run.
 */
package jp.co.bratavia.bu01a.view.powertest.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 出力結果表示テーブルセル
 */
public class PowerTestProgramCell1 extends PowerTestProgramCellBase {

    private TextView _kpTextView, _nmTextView;

    public PowerTestProgramCell1(Context context) {
        super(context);
    }

    public PowerTestProgramCell1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerTestProgramCell1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PowerTestProgramCell1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _kpTextView = findViewById(R.id.kp);
        _nmTextView = findViewById(R.id.nm);
    }

    @Override
    public void setup(ProgramListView lv,
                      PrimitiveTextConverter timeTextConverter, ProgramDataList data, int cellIndex, boolean isError) {
        super.setup(lv, timeTextConverter, data, cellIndex, isError);

        // The entry is read at cellIndex itself rather than cellIndex * 2; this cell is the row-0
        // cell, where both give entry 0.
        final ProgramData programData = data.getProgramDataAtIndex(cellIndex);

        // %.1f rounds to one decimal place using the default locale, so 12.345 shows as 12.3, and
        // the decimal separator follows that locale.
        _kpTextView.setText(String.format("%.1f", programData.getKPTorque()));
        _nmTextView.setText(String.format("%.1f", programData.getNMTorque()));
    }

    @Override
    public void setTouchTorque(boolean isOn) {

        _kpTextView.setPressed(isOn);
        _nmTextView.setPressed(isOn);
    }
}
