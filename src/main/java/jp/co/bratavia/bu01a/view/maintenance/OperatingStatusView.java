/*
 * Shows the stored ageing time as days:hh:mm:ss and the stored roll count, both read from the
 * default Preferences. The values are read only once, when inflation finishes, and written into
 * two TextLineView rows found by ID. Nothing in the shown code refreshes them after that.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.lang.StringTool;

/**
 * 利用状況の状態描画ビューを表すクラスです。
 *
 */
public class OperatingStatusView extends StateContentView {
    /**
     * {@code OperatingStatusView} オブジェクトを生成します。
     * @param context コンテキスト
     */
    public OperatingStatusView(Context context) {
        super(context);
    }

    public OperatingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperatingStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OperatingStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Preferences preferences = Preferences.getDefault();
        long time = preferences.getAgeingTime();
        // The milliseconds are split into days, hours, minutes and seconds by dividing and then
        // keeping the remainder at each step. For example, 90061000 ms gives 1 day, 1 hour, 1
        // minute and 1 second, shown as "1:01:01:01". Days are not zero-padded, and any remainder
        // below 1000 ms is dropped.
        final long MSEC_DAY = 24 * 60 * 60 * 1000;
        final long MSEC_HOUR = 60 * 60 * 1000;
        final long MSEC_MINUTE = 60 * 1000;
        final long MSEC_SECOND = 1000;
        int days = (int) (time / MSEC_DAY);
        time %= MSEC_DAY;
        int hours = (int) (time / MSEC_HOUR);
        time %= MSEC_HOUR;
        int minutes = (int) (time / MSEC_MINUTE);
        time %= MSEC_MINUTE;
        int seconds = (int) (time / MSEC_SECOND);
        TextLineView textLineView = (TextLineView) findViewById(R.id.time);
        String s = StringTool.format("%d:%02d:%02d:%02d", days, hours, minutes, seconds);
        textLineView.setValueText(s);
        textLineView = (TextLineView) findViewById(R.id.roll);
        // The roll count is placed into the maintenanceRollCount format string instead of being
        // shown as a bare number.
        s = getResources().getString(R.string.maintenanceRollCount,
                preferences.getRollCount());
        textLineView.setValueText(s);
    }
}
