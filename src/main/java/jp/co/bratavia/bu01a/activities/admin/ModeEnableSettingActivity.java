/*
 * Admin screen where an admin can enable or disable each existing mode, and any child entries it
 * has, through check cells. The adapter wraps every mode from
 * ModeTool.createExistsModeDelegateArray in a ModeEnabledData. It gives each distinct child count
 * its own view type, so a recycled cell always has the right number of child checks. Check changes
 * come back through onCheckChanged and are written with setEnabled on the group or child data.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeEnabledData;
import jp.co.bratavia.bu01a.data.mode.ModeTool;
import jp.co.bratavia.bu01a.view.modeenabledsetting.CheckedCell;

public class ModeEnableSettingActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_mode_enable_setting);

		setupBars();

		// リストビューをセットアップ.
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ModeEnableSettingAdapter(this));
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}

	class ModeEnableSettingAdapter extends BaseAdapter implements CheckedCell.OnCheckChangedListener
	{
		private Context _context;
		private ModeEnabledData[] _modeDataArray;
		/**
		 * Maps a child count to a view type number, assigned in order of first appearance: counts
		 * 0, 2, 0, 3 give {0:0, 2:1, 3:2} and three view types.
		 */
		HashMap<Integer, Integer> _childCountToViewTypeHash;

		public ModeEnableSettingAdapter(Context context)
		{
			_context = context;
			Resources resources = context.getResources();

			ModeDelegate[] modeDelegateArray = ModeTool.createExistsModeDelegateArray();
			int count = modeDelegateArray.length;
			_modeDataArray = new ModeEnabledData[count];
			_childCountToViewTypeHash = new HashMap<Integer, Integer>(count);

			for (int i = 0; i < count; ++i)
			{
				ModeDelegate modeDelegate = modeDelegateArray[i];
				ModeEnabledData modeEnabledData = new ModeEnabledData(resources, modeDelegate);

				_modeDataArray[i] = modeEnabledData;

				int childCount = modeEnabledData.getChildCount();
				if (_childCountToViewTypeHash.get(childCount) == null)
				{
					// The current map size is the next unused type number.
					_childCountToViewTypeHash.put(childCount, _childCountToViewTypeHash.size());
				}
			}
		}

		@Override
		public int getCount()
		{
			return _modeDataArray.length;
		}

		@Override
		public Object getItem(int position)
		{
			return _modeDataArray[position];
		}

		@Override
		public long getItemId(int position)
		{
			// The item id is the child count, not a unique id.
			return _modeDataArray[position].getChildCount();
		}

		@Override
		public int getViewTypeCount()
		{
			return _childCountToViewTypeHash.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			// Unboxing is safe here, because the constructor put every mode's child count in the
			// map.
			return _childCountToViewTypeHash.get(_modeDataArray[position].getChildCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ModeEnabledData modeEnabledData = _modeDataArray[position];
			CheckedCell view;

			// init with the child count runs only on inflation; a recycled view has the same view
			// type, and so the same child count.
			if (convertView == null)
			{
				int childCount = modeEnabledData.getChildCount();

				view = (CheckedCell) LayoutInflater.from(_context).inflate(R.layout.cell_check, null);
				view.init(childCount, this);
			}
			else
			{
				view = (CheckedCell) convertView;
			}

			view.setup(modeEnabledData, position);

			return view;
		}

		@Override
		public void onCheckChanged(CheckedCell sender,
			int groupIndex, int childIndex, boolean value)
		{
			ModeEnabledData modeEnabledData = _modeDataArray[groupIndex];
			// A negative childIndex targets the group row itself. groupIndex indexes
			// _modeDataArray, which is in list order.
			if (childIndex >= 0)
			{
				modeEnabledData = modeEnabledData.getChildAtIndex(childIndex);
			}

			modeEnabledData.setEnabled(value);
		}
	}
}
