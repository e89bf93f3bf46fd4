package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;

/**
 * パワーテスト 実行前設定画面 (編集中のプログラムを実行する)
 */
public class SetupActivity extends SetupBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_setup);

		setupBars();

		// The same items as DefaultProgramSetupActivity: weight, gender and machine.
		setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_TEST), 10, 21, 15);
	}

	@Override
	protected Class getBottomBarButtonActivityClass(int action) {
		// Every bottom-bar action runs the current program.
		return RunActivity.class;
	}
}
