/*
 * Shows the torque-control result screen. It sets its layout and builds the result table from the
 * torqueControlResultTable array, with cell fonts taken from three dimension resources. Here
 * getOverrideMode is public and returns the torque-control mode.
 */
package jp.co.bratavia.bu01a.activities.mode.torquecontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;

/**
 * 計測結果.
 */
public final class ResultActivity extends ResultBaseActivity {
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

        setContentView(R.layout.activity_torque_control_result);

        // All four numeric arguments are -1 here; the time-trial result screen passes 4, 3.5f and
        // 2.5f in the last three.
        setupTable(
                R.array.torqueControlResultTable,
                ResultCellData.createWithFontDimens(
                        getResources(), -1,
                        -1, -1, -1,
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
    public int getOverrideMode() {
        return AppDefine.MODE_TORQUE_CONTROL;
    }
}
