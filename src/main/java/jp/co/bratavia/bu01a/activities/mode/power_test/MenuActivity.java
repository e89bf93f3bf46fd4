/*
 * Shows the power-test menu, whose three entries open the program list, new-program and
 * preset-program screens. It also clears the program selection left in the App.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ProgramMenuBaseActivity;

/**
 * パワーテスト メニュー画面
 */
public class MenuActivity extends ProgramMenuBaseActivity {
	
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_test_menu);
		
		{	// 必要な初期化処理
			// Drops any program data list and data name that an earlier screen left in the App.
			App app = App.getApp();
			app.setCurrentProgramDataList(null);
			app.setCurrentDataName(null);
		}
		
		// The two arrays run in parallel, so the title at position k opens the activity class at
		// position k.
		setup(
				new int[] {
						R.string.sceneTitlePowerTestList,
						R.string.sceneTitlePowerTestNew,
						R.string.sceneTitlePowerTestDefaultProgram,
				},
				new Class[] {
						ProgramListActivity.class,
						NewActivity.class,
						DefaultProgramSetupActivity.class,
				});
	}



	@Override
	protected boolean isProgramMaxSizeCheckNeededActivityClass(Class activityClass) {
		// Only the new-program screen adds a program, so only it asks for the program-count limit
		// check.
		return NewActivity.class == activityClass;
	}
}
