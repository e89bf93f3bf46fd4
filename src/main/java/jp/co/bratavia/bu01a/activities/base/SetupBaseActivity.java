/*
 * Builds the settings list for a setup screen from a list of button type numbers and hands it to a
 * SetupButtonListViewAdapter bound to R.id.list. setupListView filters the RPM-related entries 15
 * and 16 according to the current values and app mode. setupWithMachine appends the Machine
 * setting entries before doing the same. Input results go to the adapter first.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.BoolValueSet;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.setup.SetupButtonListViewAdapter;
import jp.co.bratavia.lib.app.ControllerResourceHolder;

/**
 * 設定画面のベース抽象クラス。
 */
public abstract class SetupBaseActivity extends ModeBaseActivity
{
	//- 共通 -
	 /** ListViewのアダプタクラス */
	private SetupButtonListViewAdapter _adapter;
	
	private ListView _listView;
	
	/**
	 * ListViewのアダプタクラスのインスタンスを返す。
	 * @return アダプタクラスのインスタンス
	 */
	public SetupButtonListViewAdapter getListViewAdapter() {
		return _adapter;
	}
	
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder
													resourceHolder)
	{
		return new SetupBaseActivityResource();
	}
	
	/**
	 * ListViewのアダプタクラスに対する通知を行う
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Requires setupListView to have run, since _adapter is created there.
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初期設定処理。
	 * ListViewにListViewAdapterの対応づけを行う。
	 * @param itemNames 表示するボタン種別の配列
	 */
	protected void setupListView(int... itemNames) {
		Values values = getValues();
		
		//最低保証RPM機構の利用状態を取得する
		boolean isRPMEnabledSet = false;
		BoolValueSet rpmEnabledSet
			= values.getMinimumRPMEnabledValueSet();
		// With no minimum RPM value set, the mechanism counts as off.
		if(rpmEnabledSet != null)
		{
			isRPMEnabledSet = rpmEnabledSet.getValue();
		}
		
		//閾値のRPMオプションが有効でデータが存在するときにはリストに表示する
		boolean isRPMThreholdEnabled = false;
		// Entry 16 is allowed only when option 8 of the app mode is enabled and an RPM threshold
		// value set exists.
		if(AppMode.getCurrentAppMode().isEnabled(8))
		{
			if(values.getRPMThresholdValueSet() != null)
			{
				isRPMThreholdEnabled = true;
			}
		}
		
		ArrayList<Integer> itemNamesTemp
			= new ArrayList<Integer>(itemNames.length + 1);
		
		boolean isRPMThresholdButtonConstructed = false;
		// Example with both flags true: {15, 20} becomes {15, 16, 20}, and {15, 16, 20} also
		// becomes {15, 16, 20}, because the 16 added after 15 makes the later 16 a duplicate.
		for(int value : itemNames)
		{
			//最低保証RPM機構で無い場合では、15と16のボタンを表示しない
			if(!isRPMEnabledSet
				&& (value == 15
					|| value == 16))
			{
				continue;
			}
			if(value == 16)
			{
				//RPM閾値設定ボタンは有効な場合に1つだけ追加する
				if(!isRPMThreholdEnabled)
				{
					continue;
				}
				
				if(isRPMThresholdButtonConstructed)
				{
					continue;
				}
				isRPMThresholdButtonConstructed = true;
			}
			
			itemNamesTemp.add(value);
			
			//15のボタンの後に、RPM閾値設定ボタンを追加する
			if(!isRPMEnabledSet
					|| !isRPMThreholdEnabled
					|| isRPMThresholdButtonConstructed
					|| value != 15)
			{
				continue;
			}
			
			itemNamesTemp.add(16);
			isRPMThresholdButtonConstructed = true;
		}
		
		int[] newItemNames= new int[itemNamesTemp.size()];
		for(int i = 0; i < itemNamesTemp.size(); i++)
		{
			newItemNames[i] = itemNamesTemp.get(i);
		}
		itemNames = newItemNames;
		
		_listView = (ListView)findViewById(R.id.list);
		_adapter = new SetupButtonListViewAdapter(this, _listView, values, itemNames);
		_listView.setAdapter(_adapter);
	}
	
	/**
	 * 初期設定処理。
	 * ListViewにListViewAdapterの対応づけを行う。
	 * Machine設定部分は一番最後に追加する
	 * @param chekItemNames Machine設定の項目を追加する場合true
	 * @param itemNames 表示するボタン種別の配列
	 */
	protected void setupWithMachine(boolean chekItemNames,
									int... itemNames)
	{
		if(!chekItemNames) {
			setupListView(itemNames);
			return;
		}
		
		//Machine設定を分割する必要があるか
		boolean isDividedMachineSettingNeeded = getApp().getHardwareManager().getEstimatedHardwareInfo()
				.isDividedMachineSettingNeeded();
		
		int itemNamesCount = itemNames.length;
		// Example: {1, 2} becomes {1, 2, 28, 27} when the Machine setting is divided and {1, 2,
		// 26} otherwise.
		int[] newItemNames = Arrays.copyOf(itemNames, isDividedMachineSettingNeeded ? itemNamesCount + 2 : itemNamesCount + 1);
		if(isDividedMachineSettingNeeded) {
			newItemNames[itemNamesCount + 0] = 28;
			itemNamesCount++;
			
			newItemNames[itemNamesCount] = 27;
		}
		else {
			newItemNames[itemNamesCount + 0] = 26;
		}
		
		setupListView(newItemNames);
	}
	
	/**
	 * ListViewを返す。
	 * @return ListViewのインスタンス
	 */
	public ListView getListView() {
		return _listView;
	}
	
	
	
	@Override
	public boolean onFinish(InputController controller, boolean canceled) {
		// The adapter gets the first chance to handle the input; only unhandled results reach the
		// base class.
		if(_adapter.onFinish(controller, canceled)) {
			return true;
		}
		
		return super.onFinish(controller, canceled);
	}
}
