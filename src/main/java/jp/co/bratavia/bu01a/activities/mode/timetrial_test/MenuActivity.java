/*
 * Shows the time-trial menu, and when the bottom-bar button is pressed it picks a default graph
 * style from the torque type before opening the run screen. onCreate builds the bars and the
 * machine setup. Whether seat position is enabled comes from the preferences for the time-trial
 * mode. onBottomBarButtonClick writes the chosen style into the graph style value set from
 * getValues() before pushActivity, so the style is stored before RunActivity is pushed.
 */
package jp.co.bratavia.bu01a.activities.mode.timetrial_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 計測メニュー
 */
public class MenuActivity extends SetupBaseActivity {

    /**
     * onCreate.
     * @param savedInstanceState    保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timetrial_test_menu);

        setupBars();
        setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_TIME_TRIAL), 25, 24, 15);
    }

    /**
     * ボトムバーのボタンクリック.
     * @param button    クリックしたボタンのID
     * @return  true で処理完了
     */
    @Override
    protected boolean onBottomBarButtonClick(int button) {

        IntValueSet intValueSet = getValues().getGraphMainStyleValueSet();
        int torqueType = getValues().getTimeTrialTorqueTypeValueSet().getValue();
        int graphStyle;
        // 負荷タイプに応じたグラフスタイルを選択.
        switch (torqueType) {
            // Torque types 0 and 2 map to style 3 and type 1 maps to style 0. Any other type is
            // logged as an error and gives -1, which is still written below.
            case 0:
            case 2:
                graphStyle = 3;
                break;
            case 1:
                graphStyle = 0;
                break;
            default:
                MethodLog.e("負荷タイプ%dに未対応", torqueType);
                graphStyle = -1;
                break;
        }

        // The init value is always updated. The current value is overwritten only when
        // isValueChanged is false, so a style the user changed is kept. resetValueChanged is then
        // called after this automatic setValue.
        intValueSet.setInitValue(graphStyle);
        if (!intValueSet.isValueChanged()) {
            intValueSet.setValue(graphStyle);
            intValueSet.resetValueChanged();
        }

        // Pushed only after the graph style value set is updated, so RunActivity is pushed with
        // the style already set.
        pushActivity(RunActivity.class);

        return true;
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
