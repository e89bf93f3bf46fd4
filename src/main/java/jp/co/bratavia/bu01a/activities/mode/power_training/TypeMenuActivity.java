/*
 * Power-training type picker. It lists two large buttons, high and middle control type. A click
 * seeds the torque, interval torque, peak time, interval time and count value sets with that
 * type's ranges and defaults. It then stores the position as the training type, resets the run
 * values and opens MenuActivity, which builds the program from these values.
 */
package jp.co.bratavia.bu01a.activities.mode.power_training;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ModeBaseActivity;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;

public class TypeMenuActivity extends ModeBaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_training_menu);
		
		setupBars();
		
		Adapter a = new Adapter(this, R.layout.cell_menu_button_large, 
				new int[]{
				R.string.pwControlTypeHigh,
				R.string.pwControlTypeMiddle
		});
		
		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(a);
		lv.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		
		FloatValueSet torqueValueSet;
		FloatValueSet intervalTorqueValueSet;
		IntValueSet peakTimeValueSet;
		IntValueSet intervalTimeValueSet;
		IntValueSet countValueSet;

		Values values = getValues();

		torqueValueSet = values.getTorqueValueSet();
		intervalTorqueValueSet = values.getIntervalTorqueValueSet();
		peakTimeValueSet = values.getPeakTimeValueSet();
		intervalTimeValueSet = values.getIntervalTimeValueSet();
		countValueSet = values.getCountValueSet();
		
		// Both torque ranges run from 0 up to the hardware maximum torque.
		float maxTorque = HardwareDefine.getMaxTorque();
		
		switch (position) {
		// Position 0 (high) sets torque 6.0, interval torque 0, peak time 7, interval time 40 and
		// count 5; any other position (middle) sets 3.6, 0, 30, 120 and 3.
		case 0:
			torqueValueSet.setMinMax(0.0f, maxTorque);
			torqueValueSet.setValue(6.0f);
			
			intervalTorqueValueSet.setMinMax(0.0f, maxTorque);
			intervalTorqueValueSet.setValue(0.0f);
			
			// Both branches limit times to 1–3600 and the count to 2–100.
			peakTimeValueSet.setMinMax(1, 3600);
			peakTimeValueSet.setValue(7);
			
			intervalTimeValueSet.setMinMax(1, 3600);
			intervalTimeValueSet.setValue(40);
			
			countValueSet.setMinMax(2, 100);
			countValueSet.setValue(5);
			
			break;
		default:
			torqueValueSet.setMinMax(0.0f, maxTorque);
			torqueValueSet.setValue(3.6f);
			
			intervalTorqueValueSet.setMinMax(0.0f, maxTorque);
			intervalTorqueValueSet.setValue(0.0f);
			
			peakTimeValueSet.setMinMax(1, 3600);
			peakTimeValueSet.setValue(30);
			
			intervalTimeValueSet.setMinMax(1, 3600);
			intervalTimeValueSet.setValue(120);
			
			countValueSet.setMinMax(2, 100);
			countValueSet.setValue(3);
			
			break;
			
		}
		
		// The stored position is the type that MenuActivity and RunActivity switch on, where 0 is
		// high and 1 is middle.
		values.getPowerTrainingValueSet().setValue(position);
		values.resetRunValues();
		
		pushActivity(MenuActivity.class);
	}
	
	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_TRAINING;
	}

	
}
