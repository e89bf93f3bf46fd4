/*
 * Admin setup screen for the customize mode's torque finisher. After the base class is created, it
 * inflates its layout, sets up the bars and lists setup buttons for rising torque, finishing time
 * and finishing torque. Its overrides tell SetupBaseActivity that the screen is an admin one and
 * that its values belong to the customize mode.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.view.setup.SetupButtonListViewAdapter;

/**
 * トルクフィニッシャー設定画面
 * カスタマイズモードの立ち上がりトルク・終了時間・終了トルクを編集する
 */
public class TorqueFinisherSettingActivity extends SetupBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torque_finisher_setting);
		setupBars();

		// The adapter starts InputHelper.startInputTorqueFinisherValue (tags 40 to 42) and stores
		// the results in the customize mode's value sets.
		setupListView(
				SetupButtonListViewAdapter.SETUP_BUTTON_ID_TORQUE_FINISHER_RISING_TORQUE,
				SetupButtonListViewAdapter.SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TIME,
				SetupButtonListViewAdapter.SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TORQUE);
	}

	@Override
	public boolean isAdmin() {
		return true;
	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_CUSTOMIZE;
	}
}
