/*
 * Power-training menu. onCreate sets up the machine settings (the same numbers for types 0 and 1)
 * and titles the top bar with the chosen type. START builds a PowerTrainingProgramDataList from
 * the stored torque, peak time, count, interval time and interval torque values, capped by the
 * hardware maximum torque. It stores that list as the app's current program and opens the run
 * screen.
 */
package jp.co.bratavia.bu01a.activities.mode.power_training;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.InterMenuBaseActivity;
import jp.co.bratavia.bu01a.data.program.list.PowerTrainingProgramDataList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

public class MenuActivity extends InterMenuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_training_menu);
		
		setupBars();
		
		int resId;
		
		// The type was stored by TypeMenuActivity; any value other than 0 or 1 skips the machine
		// setup and passes -1 as the title id.
		switch (getValues().getPowerTrainingValueSet().getValue()) {
		case 	0:
			setupWithMachine(
					Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_TRAINING),
					10, 9, 29, 6, 3, 2, 0, 15
			);
			resId = R.string.pwControlTypeHigh;
			break;
		case	1:
			setupWithMachine(
					Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_TRAINING),
					10, 9, 29, 6, 3, 2, 0, 15
					);
			resId = R.string.pwControlTypeMiddle;
			break;
		default:
			resId = -1;
			break;
		}
		
		getTopBar().setTitleText(resId);
		
	}

	@Override
	public boolean onBottomBarButtonClick(int buttonType)
	{
		switch (buttonType) {
		case 	0x0004: // START
			// When the time check fails, the click is still consumed, but no program is built.
			if (!createCheckTime()) return true;
			Values values = getValues();

			PowerTrainingProgramDataList ptdl =
					PowerTrainingProgramDataList.create(
							values.getPowerTrainingValueSet().getValue(),
							values.getTorqueValueSet().getValue(),
							values.getPeakTimeValueSet().getValue(),
							values.getCountValueSet().getValue(),
							values.getIntervalTimeValueSet().getValue(),
							values.getIntervalTorqueValueSet().getValue(),
							HardwareDefine.getMaxTorque());
			
			// The list is stored on the app before the run screen is pushed.
			getApp().setCurrentProgramDataList(ptdl);
			
			pushActivity(RunActivity.class);
			
			return true;
		default:
			return super.onBottomBarButtonClick(buttonType);
		}
	}
	
	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_TRAINING;
	}

}
