/*
 * Result screen for power training: after base creation it sets the layout and bars, fills a table
 * from the powertrainingResultTable rows using normal and wide font-size dimens, and then builds
 * the graph.
 */
package jp.co.bratavia.bu01a.activities.mode.power_training;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.InterResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

public class ResultActivity extends InterResultBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_training_result);
		
		setupBars();
		
		setupTable(R.array.powertrainingResultTable, ResultCellData.createWithFontDimens(getResources(), -1, -1.0f, -1.0f, -1.0f, R.dimen.resultTextSizeN, R.dimen.resultTextSizeW, R.dimen.resultTextSizeN));
		
		
		setupGraph();
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_TRAINING;
	}
}
