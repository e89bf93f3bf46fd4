/*
 * Shows the interval results: after base setup it sets up the bars, builds the table from the
 * intervalResultTable array with one text-size dimension given, and then sets up the graph.
 */
package jp.co.bratavia.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.InterResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

//
// インターバル > リザルトアクティビティ
//

public class ResultActivity extends InterResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interval_result);

		// Unlike the intermittent result screen, the bars are set up here.
		setupBars();

		setupTable(R.array.intervalResultTable,
			ResultCellData.createWithFontDimens(getResources(), -1, 4.0f, 4.0f, 2.0f,
				-1,
				R.dimen.resultTextSizeB,
				-1));

		setupGraph();
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_INTERVAL;
	}
}
