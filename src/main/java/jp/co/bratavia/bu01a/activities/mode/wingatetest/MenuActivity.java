/*
 * Menu for the Wingate test. It computes the watt-torque value from the current values, sets up
 * the bars and a machine list whose seat-position row follows a preference, and registers the same
 * WattTorqueValueController for later list edits. Bottom-bar button 4 builds a flat program from
 * the current time, weight and watt-torque settings plus the hardware maximum torque. It stores
 * that program on the app and pushes the run screen.
 */
package jp.co.bratavia.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.program.list.FlatProgramDataList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.controller.WattTorqueValueController;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

/**
 * ウィンゲートテスト モード メニュー画面
 */
public class MenuActivity extends SetupBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wingate_menu);

		WattTorqueValueController wattTorqueValueCtrl = new WattTorqueValueController(getValues());
		// Sets the watt-torque value once now. The same controller is registered below so that
		// later value changes go through it as well.
		wattTorqueValueCtrl.setWattTorque();

		setupBars();

		boolean seatEnabled = Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_WINGATE);
		setupWithMachine(
				seatEnabled,
				10,
				23,
				7,
				15
				);

		getListViewAdapter().setOnChangeValueListener(wattTorqueValueCtrl);
	}

	@Override
	public boolean onBottomBarButtonClick(int id) {
		switch (id) {
		case 4: {
			// 現在の設定値からプログラムを作成して走行画面へ
			Values values = getValues();
			FlatProgramDataList pdlist = FlatProgramDataList.createWingateProgramDataList(
					values.getTimeValueSet().getValue(),
					values.getWeightValueSet().getValue(),
					values.getWattTorqueValueSet().getValue(),
					HardwareDefine.getMaxTorque()
					);
			// The stored program is read again by the result screen through
			// getCurrentProgramDataList.
			getApp().setCurrentProgramDataList(pdlist);
			pushActivity(RunActivity.class);
			return true;
		}
		}

		// Any other id is reported as not handled.
		return false;
	}

}
