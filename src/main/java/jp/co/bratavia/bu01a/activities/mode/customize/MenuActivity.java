/*
 * Menu screen for customize mode. It clears the app's current program list and data name, then
 * offers two entries, the program list and a new program. Only the new-program entry requires the
 * program maximum-size check.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ProgramMenuBaseActivity;

/**
 * 個別モードのメニュー画面
 */
public class MenuActivity extends ProgramMenuBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customize_menu);

        // 現在のプログラムとデータ名をクリアする
        App app = App.getApp();
        app.setCurrentProgramDataList(null);
        app.setCurrentDataName(null);

        // The two arrays are paired by position, so title i opens activity class i.
        setup(
                new int[]{R.string.sceneTitleCustomizeList, R.string.sceneTitleCustomizeNew},
                new Class[]{ProgramListActivity.class, NewActivity.class}
        );

        setTopBarTitle(getModeDelegate().getTitleStringId());
    }

    @Override
    protected boolean isProgramMaxSizeCheckNeededActivityClass(Class activityClass) {
        // Only NewActivity is checked against the program maximum size.
        return NewActivity.class == activityClass;
    }

    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_CUSTOMIZE;
    }
}
