/*
 * Menu screen of the HR control mode that lists four type buttons in a fixed order. On a tap it
 * stores the tapped position as the HR control type, resets the run values and pushes
 * SetupActivity. The list position is stored as it is, so the third row, Strength, stores 2.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ModeBaseActivity;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;

/**
 * Lets the user choose Free, Diet, Strength or Karvonen (HRType 0 to 3), then opens SetupActivity.
 */
public class TypeMenuActivity extends ModeBaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr_control_type_menu);

		setupBars();

		// The list position is the HRType, so the order must match SetupActivity and RunActivity.
		Adapter a = new Adapter(this, R.layout.cell_menu_button_large,
				new int[]{
				R.string.hrControlTypeFree,
				R.string.hrControlTypeDiet,
				R.string.hrControlTypeStrength,
				R.string.hrControlTypeKarvonen
		});

		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(a);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Values values = getValues();
		// The type is set before resetRunValues and the push, so SetupActivity opens with the
		// chosen type already in the mode's value sets.
		values.getHRControlTypeValueSet().setValue(position);
		values.resetRunValues();

		pushActivity(SetupActivity.class);
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_HR_CONTROL;
	}
}
