/*
 * Shows one on/off switch per mode that is both in a fixed bit set and enabled in the preferences,
 * so an administrator can choose whether each mode's data is saved. The inner Adapter builds its
 * mode list once, at construction. It binds each recycled SwitchCell to a mode through the cell's
 * int tag and writes a switch change straight to that mode's save-enabled value in ValueCenter.
 * The activity itself only inflates the layout and attaches the adapter.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeTool;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.list.SwitchCell;
import jp.co.bratavia.lib.util.ListTool;

/**
 * データ保存設定
 */
public class DataConfigActivity
extends BaseActivity
{
	private ListView    _listView;
	private Adapter     _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_admin_data_config);

		this.setupBars();

		_listView = (ListView)this.findViewById(R.id.list);
		
		
		_adapter = new Adapter(this);
		_listView.setAdapter(_adapter);

	}
	

	//==================================================================
	@Override
	public boolean onFinish(InputController f, boolean switchMode)
	{
		// Adds nothing to the base behaviour.
		return super.onFinish(f, switchMode);
	}

	
	//==================================================================
	@Override
	public boolean isAdmin(){ return true; }


	//==================================================================
	class Adapter
	extends BaseAdapter
	implements SwitchCell.OnSwitchChangeListener
	{
		private DataConfigActivity _activity;
		
		/**
		 * Mode numbers shown, in the order ModeTool.createModeArray returns them; fixed after
		 * construction.
		 */
		private int[] _configArray;
		
		// リスト表示が必要なモード（モード番号のビット集合）
		private static final int SAVABLE_MODE_BITS = 1544;


		public Adapter( DataConfigActivity activity )
		{
			_activity = activity;
			

			// 機能有効なモードのみ表示
			int[] modeRefArray = ModeTool.createModeArray();
			List<Integer> configList = new ArrayList<Integer>(modeRefArray.length);

			Preferences pref = Preferences.getDefault();
			// Each mode whose bit is set in the mask is looked at once. Its bit is cleared after
			// the check, so a repeated mode number in the array is skipped. The loop ends as soon
			// as every masked mode has been seen, whether or not that mode was enabled.
			int remainingBits = SAVABLE_MODE_BITS;
			for( int modeRef : modeRefArray ){
				// Bit n stands for mode number n; for instance, mode 2 gives the mask value 4.
				int modeBit = 1 << modeRef;
				if ( (modeBit & remainingBits) != 0 ){
					if ( pref.isModeExistsAndEnabled(modeRef) ){
						configList.add(modeRef);
					}
					remainingBits &= ~modeBit;
					// もうない
					if ( remainingBits == 0 ){
						break;
					}
				}
			}

			// The collected list becomes the int array behind getCount and getView; an empty list
			// gives an empty menu.
			_configArray = ListTool.toArray(configList, (int[])null);
		}

	
		//==================================================================
		//==================================================================
		@Override
		public int getViewTypeCount(){ return 1; }
		public int getCount(){ return _configArray.length; }
		/**
		 * Items carry no object or id; rows are identified only by their position in _configArray.
		 */
		public Object getItem(int position){ return null; }
		public long getItemId(int position){ return 0; }
		public int getItemViewType(int position){ return 0; }
		
		
		//==================================================================
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final int modeRef = _configArray[position];
			
			
			View view = convertView;
			
			// The change listener is attached only when a cell is first inflated; recycled cells
			// keep it, and setupSaveConfigCell rebinds the mode each time.
			if(view == null){
				view = LayoutInflater.from(_activity).inflate(R.layout.cell_switch, null);
				((SwitchCell)view).setOnChangeSaveNeededListener(this);
			}

			this.setupSaveConfigCell( (SwitchCell)view, modeRef );

			return view;
		}

		
		//==================================================================
		//==================================================================
		// モード別のセルの設定
		private void setupSaveConfigCell( SwitchCell cell, int modeRef )
		{
			ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(modeRef);

			// The switch shows the mode's current save-enabled value from ValueCenter.
			cell.setup( modeDelegate.getTitleStringId(),
					R.string.dataConfigSaveTitle,
					ValueCenter.getDefault().getValuesWithMode(modeRef)
						.getSaveEnabledValueSet().getValue() );
			
			// モードリファレンス設定
			cell.setIntTag(modeRef);
		}

		
		//==================================================================
		// ONOFF変更のハンドラー
		@Override
		public void onSwitchChange(SwitchCell cell, boolean onOff)
		{
			// The tag set in setupSaveConfigCell tells which mode the flipped cell belongs to,
			// since cells are reused across rows.
			final int modeRef = cell.getIntTag();
			
			ValueCenter.getDefault().getValuesWithMode(modeRef).
				getSaveEnabledValueSet().setValue(onOff);

		}

	}
		
}
