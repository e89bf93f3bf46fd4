/*
 * Holds the result of one power training run: load torque, interval torque, weight and a mode
 * number. The values arrive either from reflectAfterRecord after a recording or from reflectJSON
 * when a saved result is read. createJSON writes the same four keys under the revision-1 local
 * object, so both sides must agree on them. The stored values then drive rebuilding a program
 * list, text lookup by field name and the export text.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.program.list.PowerTrainingProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.PowerTrainingResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パワートレーニングのラン結果クラス
 */
public final class PowerTrainingRunResult extends InterRunResult{
	/**
	 * Key names shared by createJSON and reflectJSON; renaming one stops earlier saved results
	 * from loading.
	 */
	private static final String JSON_KEY_TORQUE 		       = "torque" ;   
	private static final String JSON_KEY_INTERVAL_TORQUE 	   = "intervalTorque" ;   
	private static final String JSON_KEY_WEIGHT 		       = "weight" ;   
	
	private static final String JSON_KEY_MODE                  = "mode" ;
    private float _torque;          // 負荷トルク[Kp]
	private float _intervalTorque;      // インターバル負荷トルク[Kp]
	private float _weight;
	private int _mode;          // 運動モード　
	/**
	 * Revision passed to createLocalJSON when writing this class's local JSON object.
	 */
	private static final int REVISION = 1;
	protected PowerTrainingRunResult() {
		// The 13 goes to the base constructor, which defines what it means.
		super(13);
	}
	

	@Override
	public float getWeight(){
		return _weight;
	}
	
	/**
     * 負荷トルク[Kp]を取得する。
     */
    @Override
    public float getKpTorque() {
        return _torque;
    }
    
    /**
     * インターバル負荷トルク[Kp]を取得する。
     */
    public float getIntervalTorque() {
        return _intervalTorque;
    }
    
    
    public void setPowerTrainingMode(int mode){
    	_mode = mode;
    }
    public int getPowerTrainingMode(){
    	return _mode;
    }
	
    public String getIntervalTorqueString(){
		// Formats with one decimal, so 2.0f gives "2.0"; the export text uses this with the kp
		// unit.
		return ValueTool.createStringFloat("%.1f", getIntervalTorque());
	}
    
	@Override
	public JSONObject createJSON() {
		// If the base class cannot build the local object, null is returned and no keys are
		// written.
		JSONObject json = createLocalJSON(REVISION);
		if (json == null) {
			return null;
		}
		try {
			json.put(JSON_KEY_TORQUE, _torque);
			json.put(JSON_KEY_INTERVAL_TORQUE, _intervalTorque);
			json.put(JSON_KEY_WEIGHT, _weight);
			
			json.put(JSON_KEY_MODE, _mode  );
		} catch (JSONException e) {
			return null;
		}
		// The filled local object goes to the base createJSON overload, and its result is
		// returned.
		return createJSON(json);
	}
	
    
	@Override
	public ProgramDataList createProgramDataList() {
		// Rebuilds a program list from the stored mode, torques, time, count, interval time and
		// torque limit, so the run's settings can be used again.
		return PowerTrainingProgramDataList.create(
		          getPowerTrainingMode(),	
				getKpTorque() ,getTime(), getCount() ,getIntervalTime(),
				_intervalTorque ,
				getTorqueLimit());
	}
	
	@Override
	protected TotalResultRunner _createRunner(ExportBuilder exportBuilder){
		return new PowerTrainingResultRunner(exportBuilder);
	}


	@Override
	protected boolean reflectJSON(JSONObject json) {
		// All four keys are read into locals first, and the base reflectJSON runs after them. A
		// missing or non-numeric key, or a base failure, returns false before this class's fields
		// are assigned, so they keep their old values.
		JSONObject local = getLocalJSON(json);
		if (local == null) {
			return false;
		}
		float torque;
		float interval_torque;
		float weight;
		
		int mode;
		try {
			torque       = (float)local.getDouble(JSON_KEY_TORQUE);
			interval_torque       = (float)local.getDouble(JSON_KEY_INTERVAL_TORQUE);
			weight       = (float)local.getDouble(JSON_KEY_WEIGHT);
			
			mode        = local.getInt(JSON_KEY_MODE);
		} catch (JSONException e) {
			return false;
		}
		if (!super.reflectJSON(json)) {
			return false;
		}
	
		_torque = torque;
		_intervalTorque = interval_torque;
		_weight = weight;
		
		_mode = mode;
		
		setPowerTrainingMode(mode);
		
		return true;
	}
	

	@Override
	public void reflectAfterRecord(RecordDataSet dataSet, Values values, HardwareInfo hardwareInfo) {
		super.reflectAfterRecord(dataSet, values, hardwareInfo);
		// Runs after the base copy and takes the current values of the torque, interval torque,
		// weight and power training value sets.
		_torque =      		values.getTorqueValueSet().getValue();
		_intervalTorque =      		values.getIntervalTorqueValueSet().getValue();
		_weight =      		values.getWeightValueSet().getValue();
		
		_mode =             values.getPowerTrainingValueSet().getValue();
		
		setPowerTrainingMode(_mode);
	}

	@Override
	public String getTextValue(String modelName) {
		// A null name, or any name other than "Load" and "Mode", falls through to the base class.
		if (modelName != null) {
			switch (modelName) {
			case "Load":
				return getKpTorqueString();
				
			case "Mode":{
				// Mode 0 gives the high label and 1 the middle label; any other mode gives an
				// empty string.
				int mode = getPowerTrainingMode();
				switch(mode){
				case 0:
					// The first string is used when the preferred country code equals the first
					// COUNTRY_CODE entry, and "HI" otherwise.
					return Preferences.getDefault().getCountryCode().equals(AppDefine.COUNTRY_CODE[0])? "\u30cf\u30a4":"HI";
				
				case 1:
					return Preferences.getDefault().getCountryCode().equals(AppDefine.COUNTRY_CODE[0])? "\u30df\u30c9\u30eb":"MID";
			
				default:
					return "";
				}
				
			}
			}
		}
		

		return super.getTextValue(modelName);
	}
	@Override
	public boolean addExportString(ExportBuilder builder) {
		// Writes a blank line, the training type, weight, torque, time, count, interval torque in
		// kp, interval time, mecha, max power and max power per weight, average power, work, rpm
		// and heart rate state, then a closing blank line.
		builder.addBlankLine();
		int id;
		int mode = getPowerTrainingMode();
		switch (mode) {
		case 0:
			id = R.string.pwControlTypeHigh;
			break;
		case 1: 
			id = R.string.pwControlTypeMiddle;
			break;
		default:
			// A mode other than 0 or 1 passes -1 as the string id for the type line.
			id = -1;
		}
		builder.appendParameter1Line(R.string.power_training_type_title, 
					id);
		addWeightExportString(builder);
		
		addTorqueExportString(builder);
		
		addSecondTimeExportString(builder);
		addCountExportString(builder);
		
		builder.appendParameter1Line(R.string.interval_torque_title, 
				getIntervalTorqueString(),
				R.string.kp);
		
		addIntervalTimeExportString(builder);
		
		addMechaExportString(builder);
		
		
		addMaxPowerExportString(builder);
		builder.appendParameter1Line(R.string.maxPowerPerWeight_title, 
				getMaxPowerPerWeightString(),
				R.string.powerPerWeight);
		addAveragePowerExportString(builder);
		addTotalWorkJExportString(builder);
		addMaxRpmExportString(builder);
		addAverageRpmExportString(builder);
		
		addBluetoothHeartRateConnectingStateString(builder);
		
		
		builder.addBlankLine();
		return true;
	}
	
	@Override
	public boolean isProgramDataListCreatable() {
		// Always true, so a program list can be rebuilt from any stored power training run.
		return true;
	}
	
	
	
}
