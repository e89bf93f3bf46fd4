/*
 * Shows the torque-control menu with bars and a list, and sends every bottom-bar button to the
 * torque-control RunActivity. The static isActivityEnabled lets callers check, without an
 * instance, whether this mode may be opened. It returns true only when the torque-control values
 * have a minimum-RPM-enabled value set and that set's boolean value is true.
 */
package jp.co.bratavia.bu01a.activities.mode.torquecontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;

/**
 *  メニュー.
 */
public class MenuActivity extends SetupBaseActivity {

    /**
     * onCreate.
     * @param savedInstanceState    保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_torque_control_menu);

        setupBars();
        setupListView(15);
    }

    /**
     * ボトムバーのボタンクリック.
     * @param button    クリックしたボタンのID
     * @return  起動すべきActivityのクラス
     */
    @Override
    protected Class getBottomBarButtonActivityClass(int button) {
        return RunActivity.class;
    }

    /**
     * Activity起動可能判定メソッド.
     * @return true=可能/false=不可
     */
    public static boolean isActivityEnabled() {
        // モード0の最低回転数設定が有効な場合のみ使用可能.
        ValueSet minimumRPMEnabledValueSet = ValueCenter.getDefault()
                                                      .getValuesWithMode(AppDefine.MODE_TORQUE_CONTROL)
                                                      .getMinimumRPMEnabledValueSet();
        // A missing value set counts as disabled instead of throwing.
        return (minimumRPMEnabledValueSet != null && minimumRPMEnabledValueSet.getBoolValueSet().getValue());
    }

    /**
     * オーバーライドモード取得.
     * @return  モード
     */
    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_TORQUE_CONTROL;
    }
}
