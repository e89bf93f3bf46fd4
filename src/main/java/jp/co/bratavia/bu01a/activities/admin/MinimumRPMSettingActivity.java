/*
 * Admin screen that lists, as switch cells, each mode of the current app mode that has a minimum
 * RPM setting, and writes every switch change straight to that mode's minimum-RPM-enabled value.
 * The adapter collects the Values objects once, at construction. getView fills the cells from
 * them, and onSwitchChange maps a changed cell back to its row through the activity's ListView.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.view.list.SwitchCell;

/**
 * 回転数による出力最小値設定画面
 */
public class MinimumRPMSettingActivity extends BaseActivity
{
	private ListView _listView;
	private Adapter _adapter;

	/**
	 * The adapter uses this to find the row of a changed cell.
	 */
	public ListView getListView()
	{
		return _listView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_minimum_rpm_setting);

		setupBars();

		// リストビュー等の準備
		_listView = (ListView) findViewById(R.id.list);

		_adapter = new Adapter(this);
		_listView.setAdapter(_adapter);
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}

	class Adapter extends BaseAdapter implements SwitchCell.OnSwitchChangeListener
	{
		private MinimumRPMSettingActivity _activity;
		private Values[] _valuesArray;

		public Adapter(MinimumRPMSettingActivity activity)
		{
			_activity = activity;

			ValueCenter vc = ValueCenter.getDefault();
			int[] modeIdArray = AppMode.getCurrentAppMode().createModeIdArray();

			// Stays null when no mode has the setting, and getCount then returns 0.
			List<Values> list = null;

			// Rows follow the order of createModeIdArray.
			for (int i = 0, count = modeIdArray.length; i < count; ++i)
			{
				int modeId = modeIdArray[i];
				Values values = vc.getValuesWithMode(modeId);
				ModeDelegate mode = values.getModeDelegate();

				if (mode.isMinimumRpmExists())
				{
					if (list == null)
					{
						list = new ArrayList<Values>();
					}

					list.add(vc.getValuesWithMode(modeId));
				}
			}

			if (list != null)
			{
				_valuesArray = list.toArray(new Values[list.size()]);
			}
		}

		@Override
		public int getCount()
		{
			return _valuesArray != null ? _valuesArray.length : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// The listener is attached only when the cell is inflated; recycled cells already
				// carry it.
				convertView = LayoutInflater.from(_activity).inflate(R.layout.cell_switch, null);
				((SwitchCell) convertView).setOnChangeSaveNeededListener(this);
			}

			setupSwitchCell(convertView, _valuesArray[position]);

			return convertView;
		}

		private void setupSwitchCell(View view, Values values)
		{
			Resources resource = _activity.getResources();
			((SwitchCell) view).setup(resource.getString(values.getModeDelegate().getTitleStringId()),
					resource.getString(R.string.rpmVariousSetting_title),
					values.getMinimumRPMEnabledValueSet().getValue());
		}

		@Override
		public void onSwitchChange(SwitchCell sender, boolean value)
		{
			MinimumRPMSettingActivity activity = _activity;
			ListView listView = activity.getListView();
			// The cell does not carry its row, so the row is found from the view. When the view is
			// no longer in the list the result is INVALID_POSITION, and the change is dropped.
			int index = listView.getPositionForView(sender);
			if (index == ListView.INVALID_POSITION)
			{
				return;
			}

			// Written at once, with no separate save step.
			_valuesArray[index].getMinimumRPMEnabledValueSet().setValue(value);
		}
	}
}
