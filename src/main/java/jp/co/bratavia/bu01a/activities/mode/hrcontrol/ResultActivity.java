/*
 * Result screen for heart-rate control mode: onCreate sets its layout and builds the result table
 * from the hrControlResultTable array, with cell data whose font sizes come from dimension
 * resources.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

public final class ResultActivity
extends ResultBaseActivity
{

	//■Activity Override■//

	@Override
	protected void onCreate(
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_hr_control_result);

		//テーブルセット
		final ResultCellData rcd= ResultCellData.createWithFontDimens(
			getResources(), -1,
			-1.f,
			-1.f,
			-1.f,
			R.dimen.resultTextSizeN,
			R.dimen.resultTextSizeB,
			R.dimen.resultTextSizeN);
		super.setupTable(R.array.hrControlResultTable, rcd);
	}

	@Override
	public int getOverrideMode()
	{
		// Reports heart-rate control as this screen's mode.
		return AppDefine.MODE_HR_CONTROL;
	}

}
