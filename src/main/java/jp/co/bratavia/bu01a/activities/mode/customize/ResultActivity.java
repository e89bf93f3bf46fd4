/*
 * Result screen for customize mode. It sets its layout and fills the result table described by the
 * customizeResultTable array.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

/**
 * 個別モードの結果画面。
 */
public class ResultActivity extends ResultBaseActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customize_result);
		// The cell data built from resources sets the font sizes, with the value text using
		// resultTextSizeB.
		setupTable(
				R.array.customizeResultTable, 
				ResultCellData.createWithFontDimens(getResources(), -1, 4f, 4f, 2f, -1, R.dimen.resultTextSizeB, -1));

	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_CUSTOMIZE;
	}
}
