/*
 * Result screen for the watt-control mode. It reports MODE_WATT_CONTROL to the base class and
 * fills a result table with per-column font sizes.
 */
package jp.co.bratavia.bu01a.activities.mode.wattcontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

/**
 * 出力制御モード リザルト画面
 */
public final class ResultActivity extends ResultBaseActivity {

	@Override
	public int getOverrideMode() {
		return AppDefine.MODE_WATT_CONTROL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and table array here are the torque-control ones, so changing those resources
		// also changes the torque-control result screen.
		setContentView(R.layout.activity_torque_control_result);

		setupTable(R.array.torqueControlResultTable,
				ResultCellData.createWithFontDimens(
						getResources(),
						-1, -1, -1, -1,
						R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN)
				);
	}

}
