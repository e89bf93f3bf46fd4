/*
 * Runs the power-test setup screen for preset programs. When a bottom-bar button is pressed, it
 * finds the ready-made spec that matches the entered weight and gender and starts loading that
 * spec's file, moving to RunActivity.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.PowerTestReadyMadeDataSpec;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.info.PowerTestProgramFileInfoList;

/**
 * パワーテスト 既定プログラム設定画面
 */
public class DefaultProgramSetupActivity extends SetupBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_test_setup);
		
		setupBars();

		// The seat-position setting comes from the power-test preference for that option.
		setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_TEST), 10, 21, 15);
	}
	
	@Override
	protected boolean onBottomBarButtonClick(int id) {
		final PowerTestProgramFileInfoList list = getApp().getCurrentFileInfoList(true).getPowerTestProgramFileInfoList();
		final Values values = getValues();
		final PowerTestReadyMadeDataSpec spec = list.searchSpec(
				values.getWeightValueSet().getValue(),
				values.getGenderValueSet().getValue());
		// With no spec for this weight and gender, the method reports the click as unhandled and
		// nothing is loaded.
		if(null == spec) {
			return false;
		}
		startLoadFile(list, spec.getFileInfo(), RunActivity.class);
		return true;
	}
}
