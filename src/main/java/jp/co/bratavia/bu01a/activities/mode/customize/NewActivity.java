/*
 * New-program screen for customize and watt-customize modes. It picks the layout by mode, builds
 * the program with setup(true), seeds the list with one default section, and names ProgramActivity
 * as the program activity class.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;

/**
 * プログラムの新規作成画面(個別モード)
 *
 * 自分、他人共通
 *
 */
public class NewActivity extends ProgramBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For any other mode the id stays at -1 and no layout is set.
		int layoutId = -1;
		switch( getModeDelegate().getMode() ){
			case AppDefine.MODE_CUSTOMIZE:
				layoutId = R.layout.activity_customize_new;
				break;
			case AppDefine.MODE_WATT_CUSTOMIZE:
				layoutId = R.layout.activity_watt_customize_new;
				break;
		}

		if( 0 <= layoutId )
			setContentView(layoutId);

		// プログラム作成
		setup(true);
	}

	/**
	 　プログラムの新規初期化
	 <p/>
	 　タイプ毎に初回の所要時間、終了値が変わる
	 */
	@Override
	protected void initProgramDataList(ProgramDataList programDataList) {
		// A new program starts with exactly one section, taken from createDefaultProgramData.
		programDataList.addData(createDefaultProgramData(programDataList));
	}
			
	/**
	 プログラム修正画面
	 */
	@Override
	protected Class getProgramActivityClass(){
		return ProgramActivity.class;
	}
}
