/*
 * Shows the time-trial result screen. It loads its layout and builds the result table from the
 * timeTrialResultTable array, with cell fonts taken from three dimension resources.
 * getOverrideMode ties the screen to the time-trial mode.
 */
package jp.co.bratavia.bu01a.activities.mode.timetrial_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

/**
 * 計測結果.
 */
public class ResultActivity extends ResultBaseActivity {
    //========================================================================
    //  ライフサイクル.
    //========================================================================
    /**
     * onCreate.
     * @param savedInstanceState    保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timetrial_result);

        // The -1 and the 4, 3.5f, 2.5f arguments are passed to createWithFontDimens as they are.
        // The torque-control result screen passes -1 for these last three instead.
        setupTable(
                R.array.timeTrialResultTable,
                ResultCellData.createWithFontDimens(
                        getResources(), -1,
                        4, 3.5f, 2.5f,
                        R.dimen.resultTextSizeN,
                        R.dimen.resultTextSizeB,
                        R.dimen.resultTextSizeN
                ));
    }

    /**
     * オーバーライドモード取得.
     * @return  モード
     */
    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_TIME_TRIAL;
    }

}
