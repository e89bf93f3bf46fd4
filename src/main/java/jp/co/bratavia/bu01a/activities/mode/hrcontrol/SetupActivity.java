/*
 * Sets up the heart-rate-control screen. onCreate picks the title and the setup button ids from
 * the HR control type, hides the heart-rate group for type 0, and registers itself as the
 * value-change listener. Each start, and each change to settings 4, 13 or 14, recomputes the
 * target heart rate in HRControlValues and refreshes the target button. Any bottom bar press
 * pushes RunActivity.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import android.os.Bundle;
import android.view.View;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.value.HRControlValues;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.view.setup.SetupButton;
import jp.co.bratavia.bu01a.view.setup.SetupButtonListViewAdapter;

/************************************************************
 * HRコントロールセットアップアクティビティ
 ************************************************************/
public class SetupActivity extends SetupBaseActivity
	implements SetupButtonListViewAdapter.OnChangeValueListener
{
	
	/**
	 * The HR-control settings shared with the run screen; assigned in onCreate and used from
	 * onStart on.
	 */
	private HRControlValues _values;
	
	//目標ハートレート
	private SetupButton _heartRateSetupButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hr_control_setup);
		
		//バーセットアップ
		setupBars();
		
		_values = getValues().getHRControlValues();
		
		//トップバータイトル設定
		int modeNameId = getValues().getHRControlTypeValueSet().getValue();
		int titleId = -1;
		int[] buttonIds = null;
		switch(modeNameId){
		case 1:
			
			buttonIds = createDietStrengthButtonIdArray();
			titleId = R.string.hrControlTypeDiet;
			
			break;
		case 2:
			
			buttonIds = createDietStrengthButtonIdArray();
			titleId = R.string.hrControlTypeStrength;
			break;
			
		case 3:
			
			titleId = R.string.hrControlTypeKarvonen;
			// Karvonen adds id 14 to the list used by diet and strength.
			buttonIds = new int[]{21, 4, 14, 13, 11, 12};
			break;
			
		case 0:
			
			// Free mode hides the target heart rate group and adds id 1 to its list.
			findViewById(R.id.heartRateGroup).setVisibility(View.GONE);

			titleId = R.string.hrControlTypeFree;
			buttonIds = new int[]{1, 21, 4, 11, 12};
			break;
		}
		
		//目標ボタン
		_heartRateSetupButton = (SetupButton)findViewById(R.id.heartRate);
		
		_heartRateSetupButton.setTitleUnitTextAtIndex(0, R.string.targetBpm_title, R.string.bpm);
		
		getTopBar().setTitleText(titleId);
		// A type outside 0 to 3 leaves buttonIds null, so no setup list is built.
		if(buttonIds != null) setupListView(buttonIds);
        
		//値変更リスナー設定
		getListViewAdapter().setOnChangeValueListener(this);
	}
	
	@Override
	protected void onStart(){
	    
		super.onStart();
	    
		// The target is recomputed before the button text is filled in, on every start of the
		// screen.
		_values.setTargetHeartRate();
		
		setHeartRateSetupButtonValue();
	}
	
	/***********************************************************
	 * 心拍数セットアップ
	 */
	private void setHeartRateSetupButtonValue(){
	    
		_heartRateSetupButton.setValueTextAtIndex(0, Integer.toString(_values.getTargetHeartRateValueSet().getValue()));
	}
	
	/***********************************************************
	 * セットアップセルテーブル作成
	 */	
	private int[] createDietStrengthButtonIdArray(){
	    
		return new int[]{21, 4, 13, 11, 12};
	}
	
	/***********************************************************
	 * ボトムバーコールバック
	 */
	@Override
	protected boolean onBottomBarButtonClick(int tag){

		// Every bottom bar tag starts the run screen and reports the click as handled.
		pushActivity(RunActivity.class);
	
		return true;
	}
	
	//セットアップ値変更リスナー
	@Override
	public void onChangeValue(
		SetupButtonListViewAdapter adapter,
		int serialId
	){
	    
		switch(serialId){
		case 4:
		case 13:
		case 14:
			
			//目標心拍数再計算
			IntValueSet targetHeartRate = _values.getTargetHeartRateValueSet();
			int old = targetHeartRate.getValue();
			_values.setTargetHeartRate();
			// The button text is rewritten only when the recomputation changed the stored target.
			if(old != targetHeartRate.getValue()){
						
				setHeartRateSetupButtonValue();
			}
			
			break;
		}
	}

	@Override
	protected int getOverrideMode(){
	    
	    return AppDefine.MODE_HR_CONTROL;
	}
}
