/*
 * Opens the editor for a new power-test program. setup(true) marks the program as new, and
 * initProgramDataList seeds the empty list with an interval time and three starting entries so the
 * editor opens with a sample program.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.admin.ImportFileListActivity;
import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;

/**
 * パワーテスト 新規プログラム作成
 */
public final class NewActivity extends ProgramBaseActivity {

	@Override
	protected Class getProgramActivityClass() {
		return ProgramActivity.class;
	}

	@Override
	protected Class getBackActivityClass() {
		// An admin returns to the import file list and other users return to the power-test menu.
		if(isAdmin()) {
			return ImportFileListActivity.class;
		}
		return MenuActivity.class;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_test_new);
		
		setup(true);
	}



	@Override
	protected void initProgramDataList(ProgramDataList programDataList) {
		final PowerTestProgramDataList dataList = programDataList.getPowerTestProgramDataList();

		dataList.setIntervalTime(120f);
		
		{	// 初期データを用意しておく
			// Adds one flat entry first, then two power-test entries, in the order they appear in
			// the list.
			dataList.addData(FlatProgramData.create(dataList, 1, 10f, 4f));
			dataList.addData(PowerTestProgramData.create(dataList, 3, 10f, 150, 179, 1f, 2f, 3f));
			dataList.addData(PowerTestProgramData.create(dataList, 5, 10f, 130, 149, 1f, 2f, 3f));
		}
	}
}
