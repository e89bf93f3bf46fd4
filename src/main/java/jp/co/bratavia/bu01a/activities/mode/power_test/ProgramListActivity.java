/*
 * Lists the saved power-test programs. Opening an item goes to ProgramActivity, and the layout is
 * passed to the base setup.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.base.ProgramListBaseActivity;

/**
 * パワーテスト プログラム一覧表示
 */
public class ProgramListActivity extends ProgramListBaseActivity {
	
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}


	@Override
	protected Class getProgramActivityClass() {
		return ProgramActivity.class;
	}

	@Override
	protected Class getBackActivityClass() {
		// Back goes to the power-test menu when the new-program mode is enabled in preferences,
		// and to the home screen otherwise.
		return Preferences.getDefault().isModeNewEnabled(AppDefine.MODE_POWER_TEST) ? MenuActivity.class : HomeActivity.class;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setup(R.layout.activity_power_test_program_list);
	}
}
