/*
 * Shows the intermittent-test results: after base setup it sets the layout, fills the result table
 * from the intermittentResultTable array with cell font sizes taken from dimension resources, and
 * then sets up the graph.
 */
package jp.co.bratavia.bu01a.activities.mode.intermittent_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.InterResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

//
// 断続テスト > リザルト画面
//

public class ResultActivity extends InterResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intermittent_test_result);

		// Unlike the interval result screen, setupBars is not called before the table is built.
		setupTable(R.array.intermittentResultTable,
			ResultCellData.createWithFontDimens(getResources(),
				-1, -1.0f, -1.0f, -1.0f,
				R.dimen.resultTextSizeN,
				R.dimen.resultTextSizeW,
				R.dimen.resultTextSizeN));

		setupGraph();
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_INTERMITTENT;
	}
}
