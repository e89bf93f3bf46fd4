/*
 * Shows battery health, charge status and charge percentage as three lines in one text view.
 * onFinishInflate builds two lookup maps from BatteryManager health and status codes to string
 * resource IDs and finds the text view. setBatteryState uses those maps to turn the codes into
 * text, so it must only be called after inflation has finished. A code that is not in a map falls
 * back to the matching "unknown" string.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.util.AttributeSet;

import java.util.HashMap;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 電池情報の状態描画ビューを表すクラスです。
 *
 */
public class BatteryInfoView extends StateContentView {
    /** バッテリー健全性の文字列の変換用 Map */
    private HashMap<Integer, Integer> _batteryHealthHashMap;
    /** バッテリーステータスの文字列の変換用 Map */
    private HashMap<Integer, Integer> _batteryStatusHashMap;
    /** 表示用テキストビュー */
    private TextView _textView;

    /**
     * {@code BatteryInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     */
    public BatteryInfoView(Context context) {
        super(context);
    }

    /**
     * {@code BatteryInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     */
    public BatteryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@code BatteryInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     * @param defStyle スタイル
     */
    public BatteryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BatteryInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setBatteryState reads this map and the status map below without a null check, so both
        // must exist before the first battery update.
        _batteryHealthHashMap = createStateStringConvertHashMap(new int[] {
                BatteryManager.BATTERY_HEALTH_COLD, R.string.batteryHealthCold,
                BatteryManager.BATTERY_HEALTH_DEAD, R.string.batteryHealthDead,
                BatteryManager.BATTERY_HEALTH_GOOD, R.string.batteryHealthGood,
                BatteryManager.BATTERY_HEALTH_OVERHEAT,
                R.string.batteryHealthOverHeat,
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                R.string.batteryHealthOverVoltage,
                BatteryManager.BATTERY_HEALTH_UNKNOWN,
                R.string.batteryHealthUnknown,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE,
                R.string.batteryHealthUnspecifiedFailure
        });

        _batteryStatusHashMap = createStateStringConvertHashMap(new int[] {
                BatteryManager.BATTERY_STATUS_CHARGING, R.string.batteryStatusCharging,
                BatteryManager.BATTERY_STATUS_DISCHARGING, R.string.batteryStatusDischarging,
                BatteryManager.BATTERY_STATUS_FULL, R.string.batteryStatusFull,
                BatteryManager.BATTERY_STATUS_NOT_CHARGING,
                R.string.batteryStatusNotCharging,
                BatteryManager.BATTERY_STATUS_UNKNOWN, R.string.batteryStatusUnknown
        });

        _textView = (TextView) findViewById(R.id.batteryStatus);
    }

    /**
     * Builds a map from a flat array of pairs, where each even index holds a state code and the
     * next index holds its string resource ID. For example, {2, a, 3, b} gives 2→a and 3→b. The
     * array must have an even length, because an odd length makes i + 1 run past the end. If a
     * code appears twice, the later pair wins, since put overwrites the earlier entry.
     */
    private static HashMap<Integer, Integer> createStateStringConvertHashMap(
            int[] stateAndStringIds) {
        int size = stateAndStringIds.length;
        HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>(size / 2);
        for (int i = 0; i < size; i += 2) {
            hashMap.put(stateAndStringIds[i], stateAndStringIds[i + 1]);
        }
        return hashMap;
    }

    @Override
    public void setBatteryState(float ratio, int health, int status) {
        Resources resources = getResources();
        // HashMap.get returns null for a code that has no entry, so the unknown string is kept as
        // the fallback instead of unboxing null.
        int healthStringId = R.string.batteryHealthUnknown;
        Integer i = _batteryHealthHashMap.get(health);
        if (i != null)
            healthStringId = i;
        int statusStringId = R.string.batteryStatusUnknown;
        i = _batteryStatusHashMap.get(status);
        if (i != null)
            statusStringId = i;
        // Builds a label and value line for health, the same for status, then a third line from
        // the maintenanceBatteryRatio format string. The ratio is scaled to a whole percent, so
        // 0.876 becomes 87.6 and Math.round gives 88.
        String s = String.format("%s %s\n%s %s\n%s",
                resources.getString(R.string.maintenanceBatteryHealth),
                resources.getString(healthStringId),
                resources.getString(R.string.maintenanceBatteryStatus),
                resources.getString(statusStringId),
                resources.getString(R.string.maintenanceBatteryRatio, Math.round(ratio * 100.f)));
        _textView.setText(s);
    }
}
