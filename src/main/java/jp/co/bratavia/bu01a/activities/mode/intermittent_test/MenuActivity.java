/*
 * Sets up the intermittent-test menu screen and, when bottom-bar button 4 is pressed, builds an
 * intermittent program from the entered values and opens the run screen. A
 * WattTorqueValueController is created over the shared Values during onCreate and is also
 * registered as the list adapter's value-change listener. The program list is stored on the
 * application object before RunActivity is pushed.
 */
package jp.co.bratavia.bu01a.activities.mode.intermittent_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.InterMenuBaseActivity;
import jp.co.bratavia.bu01a.data.program.list.IntermittentProgramDataList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.controller.WattTorqueValueController;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

//
// 断続テスト > メニュー画面
//

public class MenuActivity extends InterMenuBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intermittent_test_menu);

		WattTorqueValueController wattTorqueValueController =
			new WattTorqueValueController(getValues());
		// Run once at creation; later value changes reach this same controller through the
		// listener attached at the end of onCreate.
		wattTorqueValueController.setWattTorque();

		setupBars();

		// The first argument is fixed to true here, whereas the interval menu reads it from a
		// per-mode preference.
		setupWithMachine(
			true,
			10,
			23,
			6,
			2,
			0,
			15);
		getListViewAdapter().setOnChangeValueListener(wattTorqueValueController);
	}

	@Override
	public Class getBottomBarButtonActivityClass(int id)
	{
		// Every bottom-bar button id maps to RunActivity; the id is not examined.
		return RunActivity.class;
	}

	@Override
	public boolean onBottomBarButtonClick(int id)
	{
		switch (id)
		{
			case 4:
			{
				// When the check fails, true is still returned so the click counts as handled and
				// the base class does not act on it.
				if (!createCheckTime())
					return true;

				Values values = getValues();
				// The load passed first is computed from weight and watt torque instead of being
				// entered directly, then combined with peak time, count, interval time and the
				// hardware maximum torque.
				IntermittentProgramDataList programDataList =
					IntermittentProgramDataList.create(
						CalcTool.createKpWithWeightWattTorque(
							values.getWeightValueSet().getValue(),
							values.getWattTorqueValueSet().getValue()),
						values.getPeakTimeValueSet().getValue(),
						values.getCountValueSet().getValue(),
						values.getIntervalTimeValueSet().getValue(),
						HardwareDefine.getMaxTorque());
				getApp().setCurrentProgramDataList(programDataList);
				pushActivity(RunActivity.class);
				return true;
			}

			default:
				return super.onBottomBarButtonClick(id);
		}
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_INTERMITTENT;
	}
}
