/*
 * Edits an existing power-test program: setup(false) marks it as not new, and running it opens
 * SetupActivity.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.R;

/**
 * パワーテスト プログラム編集
 */
public final class ProgramActivity extends ProgramBaseActivity {
	
	@Override
	public Class getRunActivityClass() {
		// 実行画面を開く
		return SetupActivity.class;
	}
	
	@Override
	protected Class getBackActivityClass() {
		// Admins use the base class's back target and everyone else returns to the program list.
		if(isAdmin()) {
			return super.getBackActivityClass();
		}
		return ProgramListActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_test_program);
		
		setup(false);
	}

}
