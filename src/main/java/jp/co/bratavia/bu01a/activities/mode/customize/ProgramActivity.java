/*
 * Edit screen for an existing program in customize or watt-customize mode. It picks the layout by
 * mode and calls setup(false). It routes back navigation by admin status, and the run start by
 * whether SetupActivity is enabled.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;

/**
 * プログラムの修正画面(個別モード)
 *
 * 自分、他人共通
 *
 */
public class ProgramActivity extends ProgramBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = -1;
		switch( getModeDelegate().getMode() ){
			case AppDefine.MODE_CUSTOMIZE:
				layoutId = R.layout.activity_customize_program;
				break;
			case AppDefine.MODE_WATT_CUSTOMIZE:
				layoutId = R.layout.activity_watt_customize_program;
				break;
		}

		if( 0 <= layoutId )
			setContentView(layoutId);

		// プログラムのリストを作成
		setup(false);
	}


	/**
	 * 戻る遷移先
	 */
	@Override
	protected Class getBackActivityClass(){
		// Admins use the base back target. Everyone else returns to ProgramListActivity.
		if( isAdmin() )
			return super.getBackActivityClass();
		else
			return ProgramListActivity.class;
	}


	/** トレーニング開始用setupActivity遷移確認 */
	@Override
	public Class getRunActivityClass(){
		// The run starts through SetupActivity when it is enabled for the current mode, otherwise
		// RunActivity is opened directly.
		if( SetupActivity.isActivityEnabled(getModeDelegate().getMode()) )
			return SetupActivity.class;
		else
			return RunActivity.class;
	}
}
