/*
 * Setup menu for the watt-control mode. onCreate sets up the bars and a list view through the base
 * class, and every bottom-bar button opens RunActivity. The static isActivityEnabled check lets
 * callers decide whether to offer the mode at all.
 */
package jp.co.bratavia.bu01a.activities.mode.wattcontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;

/**
 * 出力制御モード メニュー画面
 */
public class MenuActivity extends SetupBaseActivity {

	@Override
	protected int getOverrideMode() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watt_control_setup);

		setupBars();

		setupListView(15);
	}

	@Override
	protected Class getBottomBarButtonActivityClass(int id) {
		// The id is ignored, so whichever bottom-bar button is pressed, the run screen is the
		// target.
		return RunActivity.class;
	}

	/**
	 * モード使用可否 最低回転数が有効かどうか
	 * 
	 * @return true/false
	 */
	public static boolean isActivityEnabled() {
		// The answer comes from the watt-control values' minimum-RPM-enabled setting. When that
		// setting is absent, the mode is reported as disabled instead of failing.
		ValueSet valueSet = ValueCenter.getDefault().getValuesWithMode(AppDefine.MODE_WATT_CONTROL).getMinimumRPMEnabledValueSet();
		if (valueSet == null)
			return false;

		return valueSet.getBoolValueSet().getValue();
	}

}
