/*
 * Sets up power analysis: builds the bars and the machine setup, with seat position shown
 * according to the preference for this mode. Any bottom-bar button builds a flat program list from
 * the chosen time and torque plus the hardware's max torque. It stores that list on the app and
 * opens the run screen.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.program.list.FlatProgramDataList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

public final class MenuActivity
	extends SetupBaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_power_analysis_menu );

		setupBars();

		setupWithMachine(
			Preferences.getDefault().isSeatPositionEnabled( AppDefine.MODE_POWER_ANALYSIS ),
			7,
			9 );
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_ANALYSIS;
	}

	@Override
	public boolean onBottomBarButtonClick( int buttonIndex )
	{
		// Every button index takes this path and returns true.
		Values v = getValues();

		getApp().setCurrentProgramDataList(
			FlatProgramDataList.createPowerAnalysisProgramDataList(
				v.getTimeValueSet().getValue(), v.getTorqueValueSet().getValue(), HardwareDefine.getMaxTorque() ) );

		pushActivity( RunActivity.class );

		return true;
	}
}
