/*
 * List screen of saved programs for customize mode. It loads its layout through setup, opens
 * ProgramActivity for a chosen program, and picks the back target from preferences.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.base.ProgramListBaseActivity;

/**
 * プログラムのリスト画面(個別モード)
 *
 * 自分、他人共通
 *
 */
public class ProgramListActivity extends ProgramListBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setup(R.layout.activity_customize_program_list);
	}


	@Override
	protected Class getBackActivityClass(){
		// Back goes to MenuActivity when new-program creation is enabled for this mode in the
		// default preferences, otherwise to HomeActivity.
		return Preferences
						.getDefault()
						.isModeNewEnabled(getModeDelegate().getMode())  ?
								MenuActivity.class :
									HomeActivity.class;
	}

	@Override
	protected Class getProgramActivityClass(){
		return ProgramActivity.class;
	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_CUSTOMIZE;
	}
}
