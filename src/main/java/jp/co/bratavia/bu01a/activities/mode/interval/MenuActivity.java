/*
 * Sets up the interval menu screen. Seat-position support follows the interval-mode preference.
 * Bottom-bar button 4 builds an interval program from torque, peak time, count, interval time and
 * interval torque, stores it on the application object and opens the run screen; other ids fall
 * through to the base class.
 */
package jp.co.bratavia.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.InterMenuBaseActivity;
import jp.co.bratavia.bu01a.data.program.list.IntervalProgramDataList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

//
// インターバル > メニューアクティビティ
//

public class MenuActivity extends InterMenuBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interval_menu);

		setupBars();

		setupWithMachine(
			Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_INTERVAL),
			9,
			6,
			3,
			2,
			0,
			15);
	}

	@Override
	public boolean onBottomBarButtonClick(int id)
	{
		switch (id)
		{
			case 4:
			{
				// On failure the click is still consumed, so the base class does not act on it and
				// the screen stays.
				if (!createCheckTime())
					return true;

				Values values = getValues();
				// Torque is taken directly from the entered value, unlike intermittent mode, which
				// derives it from weight.
				IntervalProgramDataList programDataList =
					IntervalProgramDataList.create(
						values.getTorqueValueSet().getValue(),
						values.getPeakTimeValueSet().getValue(),
						values.getCountValueSet().getValue(),
						values.getIntervalTimeValueSet().getValue(),
						values.getIntervalTorqueValueSet().getValue(),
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
		return AppDefine.MODE_INTERVAL;
	}
}
