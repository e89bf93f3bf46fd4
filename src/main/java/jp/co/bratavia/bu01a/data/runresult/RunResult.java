/*
 * Holds the summary of one finished ride for a given mode: hardware limits, minimum rpm, stop
 * state, heart-rate sensor state and the rpm, power and torque figures worked out by a
 * TotalResultRunner. A result is built from a StopState through create(StopState, int) and then
 * filled by reflectAfterRecord and reflectListData. It can also be rebuilt from JSON through
 * create(int, JSONObject), which runs reflectJSON. reflectListData gets or lazily makes the
 * runner, calls setup, begin and run, and then copies the rpm part, power part and max torque
 * back. Each mode's subclass supplies its runner, its local JSON stored under the mode delegate's
 * name, and its export text; base getters such as getTime and getWeight return fixed defaults.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.IndexConverter;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateSensorConnectingState;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.runresult.part.MechanicPart;
import jp.co.bratavia.bu01a.data.runresult.part.PowerPart;
import jp.co.bratavia.bu01a.data.runresult.part.RpmPart;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************************
public abstract class RunResult {
	public static final String JSON_KEY = "RunResult";
	private static final String JSON_KEY_BT_HEART_RATE_SENSOR_CONNECTING_STATE = "btHRSensorConnectingState";
	private static final String JSON_KEY_STOP_STATE = "stopState";
	private static final String JSON_KEY_POWER_LIMIT = "powerLimit";
	private static final String JSON_KEY_TORQUE_LIMIT = "torqueLimit";
	private static final String JSON_KEY_MINIMUM_RPM = "minimumRpm";
	/**
	 * The same key names the revision of the base object (written by _createJSON) and of each
	 * mode's local object (createLocalJSON), so the two revisions are tracked separately.
	 */
	protected static final String JSON_KEY_REVISION = "revision";

	/**
	 * Written by _createJSON; reflectJSON reads revisions 1 to 5 and rejects any other.
	 */
	public static final int BASE_REVISION = 5;

	private StopState		_stopState;
	private ModeDelegate	_modeDlg;
	private TotalResultRunner _runner;

	/**
	 * Set from fitState in create(StopState, int), or parsed from its string form in reflectJSON.
	 */
	private int		_btSensorConnectingState = 0;
	// 最低回転数
	public static final int MINIMUM_RPM_NOT_EXISTS = -1;
	public static final int MINIMUM_RPM_INVALID = -2;
	private int		_minimumRpm;	// see MINIMUM_RPM_*
	// トルクリミット
	private float		_torqueLimit;
	// パワーリミット
	private float		_powerLimit;

	/**
	 * Both stay null until reflectRunnerResult runs; the getters below then return 0.
	 */
	private RpmPart		_rpmPart;
	private PowerPart	_powerPart;
	private float		_maxTorque;

	/**
	 * Exists only when the mode enables seat position (reflectAfterRecord) or the loaded JSON
	 * carries mechanic data (reflectJSON).
	 */
	private MechanicPart _mechaPart;

	/**
	 * One-way flag: nothing here clears it once setSaved is called.
	 */
	private boolean		_saved;

	//=========================================================================
	protected RunResult(int engineMode)
	{
		// The delegate sets the key for local JSON, whether seat position is recorded, and whether
		// calories use the machine conversion.
		_modeDlg = ModeDelegate.getModeDelegate(engineMode);
	}
	//-------------------------------------------------------------------------
	public	StopState	getStopState()		{	return _stopState;	}
	// トルクリミット
	public float	getTorqueLimit()	{	return _torqueLimit;	}
	// パワーリミット
	public float	getPowerLimit()		{	return _powerLimit;		}
	// 最低回転数
	public int getMinimumRpm()			{	return _minimumRpm;				}
	/**
	 * -2 (invalid) still counts as existing; only -1 does not.
	 */
	public boolean isMinimumRpmExists()	{	return (_minimumRpm != MINIMUM_RPM_NOT_EXISTS);	}
	/**
	 * True only for a real threshold; both -1 and -2 fail this.
	 */
	public boolean isMinimumRpmValid()	{	return (_minimumRpm >= 0);		}
	// 心拍センサー接続状態
	// see HeartRateSensorConnectingState
	public int getBluetoothSensorConnectingState()	{	return _btSensorConnectingState;	}

	public	boolean	isSaved()			{	return	_saved;				}
	public	void	setSaved()			{	_saved = true;				}
	public	ModeDelegate	getModeDelegate()	{	return	_modeDlg;	}
	//-------------------------------------------------------------------------
	public		String	getAveragePowerPerWeightString() {	return ValueTool.createStringFloat("%.2f", getAveragePowerPerWeight());	}
	public		String	getAveragePowerString() {	return ValueTool.createStringFloat("%.0f", getAveragePower());		}
	public		String	getMaxPowerString() {	return ValueTool.createStringFloat("%.0f", getMaxPower());		}
	public		String	getAverageRpmString() {	return ValueTool.createStringFloat("%.0f", getAverageRpm());		}
	public		String	getMaxRpmString() {	return ValueTool.createStringFloat("%.0f", getMaxRpm());		}
	public		String	getMaxPowerTimeString() {	return ValueTool.createStringFloat("%.1f", getMaxPowerTime());		}
	public		String	getSecondTimeString() {	return ValueTool.createStringFloat("%.0f", getTime());				}
	public		String	getDeciSecondTimeString() {	return ValueTool.createStringFloat("%.1f", getTime());				}
	/**
	 * Formatting is left to the shared minute/second converter rather than a printf pattern.
	 */
	public		String	getMinuteSecondTimeString() {
		return CommonResources.getDefault().getMinuteSecondTimeTextConverter().
				convertFloat(getTime());
	}
	public		String	getMaxPowerPerWeightString() {	return ValueTool.createStringFloat("%.2f", getMaxPowerPerWeight());	}
	/**
	 * Converts seconds to minutes before formatting, e.g. 90 s gives "1.5".
	 */
	public		String	getMinuteTimeString() {	return ValueTool.createStringFloat("%.1f", getTime() / 60.0f);		}
	public		String	getKpTorqueString() {	return	ValueTool.createStringFloat("%.1f", getKpTorque()); }
	public		String	getWeightString() {	return	ValueTool.createStringFloat("%.1f", getWeight());  }
	/**
	 * Maps a fixed set of item names to their formatted strings; a null name gives "null" and an
	 * unknown one comes back in brackets, e.g. "Foo" gives "[Foo]".
	 */
	public		String	getTextValue(String name) {
		String	result;
		if (name == null) {
			result = "null";
		} else {
			switch (name) {
				case "Weight":	{	// 体重(kp)
						result = getWeightString();
					} break;
				case "AveragePower":	{	// 平均パワー(W)
						result = getAveragePowerString();
					} break;
				case "AverageRPM":	{	// 平均回転数(rpm)
						result = getAverageRpmString();
					} break;
				case "MaxPower":	{	// 最大パワー(W)
						result = getMaxPowerString();
					} break;
				case "MaxPowerTime":	{	// 最大パワーに達するまでの時間(s)
						result = getMaxPowerTimeString();
					} break;
				case "MaxRPM":	{	// 最大回転数(rpm)
						result = getMaxRpmString();
					} break;
				case "AveragePowerPerWeight":	{	// 体重あたりの平均パワー(W／kp)
						result = getAveragePowerPerWeightString();
					} break;
				case "MaxPowerPerWeight":	{	// 体重あたりの最大パワー(W／kp)
						result = getMaxPowerPerWeightString();
					} break;
				default:	{
						result = String.format("[%s]", name);
					} break;
			}
		}
		return result;
	}
	//-------------------------------------------------------------------------
	public float	getAveragePower() {
		return (_powerPart != null) ? _powerPart.getAveragePower() : 0.0f;
	}
	public float getAverageRpm()	{
		return (_rpmPart != null) ? _rpmPart.getAverageRpm() : 0.0f;
	}
	/**
	 * Returns 0 instead of dividing when the value or the weight is zero, e.g. 300 W at 60 kp
	 * gives 5.0. With the base getWeight of 1.0, the result equals the value.
	 */
	protected float	getPerWeight(float value)
	{
		if (value == 0.0f) {
			return 0.0f;
		}
		float weight = getWeight();
		if (weight == 0.0f) {
			return 0.0f;
		}
		return	(value / weight);
	}
	public float	getAveragePowerPerWeight()
	{
		return getPerWeight((_powerPart != null) ?
				_powerPart.getAveragePower() :  0.0f);
	}
	public String getDistanceString()			{	return ValueTool.createStringFloat("%.1f", getDistance());		}
	/**
	 * Base default; modes that track distance override it.
	 */
	public float	getDistance()		{	return	0.0f;	}
	public float	getMaxPower() {
		return (_powerPart != null) ? _powerPart.getMaxPower() : 0.0f;
	}
	public float getMaxPowerPerWeight()	{	return getPerWeight(getMaxPower());		}
	public float	getMaxPowerTime() {
		return (_powerPart != null) ? _powerPart.getMaxPowerTime() : 0.0f;
	}
	public float	getMaxRpm() {
		return (_rpmPart != null) ? _rpmPart.getMaxRpm() : 0.0f;
	}
	public float getMaxTorque() {
		return _maxTorque;
	}
	public String getMaxTorqueString() {
		return ValueTool.createStringFloat("%.1f", getMaxTorque());
	}
	public int		getGender()		{	return	0;		}
	public float	getKpTorque()	{	return	0.0f;	}
	//-------------------------------------------------------------------------
	public abstract JSONObject	createJSON();
	/**
	 * Writes the base fields at BASE_REVISION and returns null if any put fails or the mechanic
	 * part cannot add its values. _stopState must already be set, by create or by reflectJSON.
	 */
	protected JSONObject	_createJSON()
	{
		JSONObject	result = new JSONObject();
		try {
			result.put(JSON_KEY_REVISION, BASE_REVISION);
			result.put(JSON_KEY_STOP_STATE,
					HardwareDefine.convertToStopStateString(_stopState.getStopState()));
			// パワーリミット
			result.put(JSON_KEY_POWER_LIMIT, _powerLimit);
			// トルクリミット
			result.put(JSON_KEY_TORQUE_LIMIT, _torqueLimit);
			// 最低回転数
			result.put(JSON_KEY_MINIMUM_RPM, _minimumRpm);
			// 心拍センサー接続状態
			result.put(JSON_KEY_BT_HEART_RATE_SENSOR_CONNECTING_STATE,
					HeartRateSensorConnectingState.getStringWithConnectingState(
							_btSensorConnectingState));
		} catch (JSONException ex) {
			return null;
		}

		if ((_mechaPart != null) &&
			(_mechaPart.addValues(result) == false)) {
				return null;
			}
		return	result;
	}
	/**
	 * Builds the mode-specific object with its own revision; this revision is read back by
	 * getLocalRevisionFromLocalJSON.
	 */
	protected JSONObject createLocalJSON(int revision)
	{
		JSONObject local = new JSONObject();
		if (JSONObjectTool.put(local, JSON_KEY_REVISION, revision) == false) {
			return	null;
		}
		return	local;
	}
	/**
	 * Nests the local object under the mode delegate's name, the same key getLocalJSON reads on
	 * load.
	 */
	protected JSONObject createJSON(JSONObject local)
	{
		JSONObject result = _createJSON();
		if (JSONObjectTool.put(result, _modeDlg.getName(), local) == false) {
			return	null;
		}
		return	result;
	}

	//=========================================================================
	public void reflectAfterRecord(RecordDataSet dataSet,
			Values values, HardwareInfo hwInfo) {
		// Runs at the end of recording to keep the limits and rpm threshold that were in force.
		if (_modeDlg.isSeatPositionEnabled()) {
			_mechaPart = new MechanicPart();
			_mechaPart.reflect(values);
		}
		_torqueLimit = hwInfo.getKPMaxTorque();	// トルクリミット
		_powerLimit = hwInfo.getMaxPower();		// パワーリミット
		ValueSet vs = values.getRPMThresholdValueSet();
		if (vs == null) {
			_minimumRpm = MINIMUM_RPM_NOT_EXISTS;
		} else {
			// A valid threshold set of 40 stores 40; an invalid set stores -2 whatever its value.
			_minimumRpm = vs.isInvalid() ? MINIMUM_RPM_INVALID :
					vs.getIntValueSet().getValue();
		}
	}
	protected JSONObject getLocalJSON(JSONObject sessionJSON)
	{
		return JSONObjectTool.getJSONObject(sessionJSON, _modeDlg.getName());
	}
	/**
	 * Looks up the string under key and turns it into an index for the given setting; gives -1
	 * when the key is missing or not a string.
	 */
	protected int getStringIndex(int settingIndex, JSONObject json, String key)
	{
		int index = -1;
		try {
			String name = json.getString(key);
			index = IndexConverter.getDefault().getIndex(settingIndex, name);
		} catch (JSONException ex) {}
		return index;
	}
	//-------------------------------------------------------------------------
	private static RunResult create(int mode)
	{
		RunResult result;
		switch (mode) {
		case AppDefine.MODE_TORQUE_CONTROL:
		case AppDefine.MODE_WATT_CONTROL:
			result = new TorqueControlRunResult(mode);
			break;
		case AppDefine.MODE_HR_CONTROL:
			result = new HRControlRunResult();
			break;
		case AppDefine.MODE_WINGATE:
			result = new WingateRunResult();
			break;
		case AppDefine.MODE_INTERVAL:
			result = new IntervalRunResult();
			break;
		case AppDefine.MODE_WATT_CUSTOMIZE:
			result = new WattCustomizeRunResult();
			break;
		case AppDefine.MODE_POWER_TEST:
			result = new PowerTestRunResult();
			break;
		case AppDefine.MODE_CUSTOMIZE:
			result = new TorqueCustomizeRunResult();
			break;
		case AppDefine.MODE_POWER_ANALYSIS:
			result = new PowerAnalysisRunResult();
			break;
		case AppDefine.MODE_INTERMITTENT:
			result = new IntermittentRunResult();
			break;
		case AppDefine.MODE_TIME_TRIAL:
			result = new TimeTrialRunResult();
			break;
		case AppDefine.MODE_PHYSICAL_FITNESS:
		case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
			result = new PhysicalFitnessRunResult(mode);
			break;
		case AppDefine.MODE_POWER_TRAINING:
			result = new PowerTrainingRunResult();
			break;
		default:
			MethodLog.e("StopState内のmode(%d)が不当", mode);
			return null;
		}
		return	result;
	}
	/**
	 * The stop state and the normalised sensor state are attached after construction, so
	 * create(int) alone leaves _stopState unset.
	 */
	public static RunResult create(StopState stopState, int btSensorConnectingState)
	{
		RunResult result = create(stopState.getMode());
		result._stopState = stopState;
		result._btSensorConnectingState =
				HeartRateSensorConnectingState.fitState(btSensorConnectingState);
		return	result;
	}
	/**
	 * Returns null when the JSON fails any check in reflectJSON.
	 */
	public static RunResult create(int mode, JSONObject json)
	{
		RunResult result = create(mode);
		if (result.reflectJSON(json) == false) {
			return	null;
		}
		return	result;
	}

	//-------------------------------------------------------------------------
	public final TotalResultRunner getRunner()
	{
		// Made on first use with no export builder.
		if (_runner == null) {
			_runner = createRunner(null);
		}
		return	_runner;
	}
	//-------------------------------------------------------------------------
	public final void setRunner(TotalResultRunner runner)
	{
		if (runner != null) {
			Class newRunnerClass = runner.getClass();
			Class jsonRunnerClass = getRunnerClass();

			if (jsonRunnerClass.isAssignableFrom(newRunnerClass) == false) {
				MethodLog.e("%sはセットできない(%sが必要)",
						newRunnerClass.getName(), jsonRunnerClass.getName());
				runner = createRunner(runner.getExportBuilder());
			}
		}
		_runner = runner;
	}
	//-------------------------------------------------------------------------
	public final TotalResultRunner createRunner(ExportBuilder builder)
	{
		// Always replaces the stored runner, so any earlier runner's state is dropped.
		_runner = _createRunner(builder);
		return	_runner;
	}
	//-------------------------------------------------------------------------
	protected abstract TotalResultRunner _createRunner(ExportBuilder builder);
	//-------------------------------------------------------------------------
	protected boolean reflectJSON(JSONObject json) {
		int revision;
		try {
			revision = json.getInt(JSON_KEY_REVISION);
		}catch (JSONException ex) {
			return	false;
		}

		boolean result = true;

		float	torqueLimit = HardwareDefine.getMaxTorque();
		float	powerLimit = 1500;
		int		minimumRpm = MINIMUM_RPM_NOT_EXISTS;
		int		btSensorConnectingState = 0;
		int		stopState = 0;

		// newer revisions fall through to read the keys of older ones too
		switch (revision) {
		case 5:
			// 心拍センサー接続状態
			try {
				btSensorConnectingState =
						HeartRateSensorConnectingState.getConnectingStateWithString(
								json.getString(JSON_KEY_BT_HEART_RATE_SENSOR_CONNECTING_STATE));
			} catch (JSONException ex) {
				MethodLog.e(ex.toString());
				result = false;
			}
		case 4:
			// 最低回転数
			try {
				minimumRpm = json.getInt(JSON_KEY_MINIMUM_RPM);
				// Only -1, -2 or values of 0 and up are accepted; for example -3 is rejected.
				if ((minimumRpm != MINIMUM_RPM_INVALID) &&
					(minimumRpm != MINIMUM_RPM_NOT_EXISTS) &&
					(minimumRpm < 0)) {
					MethodLog.e("最低回転数 %d が不当", minimumRpm);
					result = false;
				}
			} catch (JSONException ex) {
				MethodLog.e(ex.toString());
				result = false;
			}
		case 3:
			// トルクリミット
			try {
				torqueLimit = (float)json.getDouble(JSON_KEY_TORQUE_LIMIT);
				// パワーリミット
				powerLimit = (float)json.getDouble(JSON_KEY_POWER_LIMIT);
			} catch (JSONException ex) {
				MethodLog.e(ex.toString());
				result = false;
			}
		case 2:
			// 停止状態
			try {
				stopState = HardwareDefine.convertToStopState(
						json.getString(JSON_KEY_STOP_STATE));
			} catch (JSONException ex) {
				MethodLog.e(ex.toString());
				result = false;
			}
			break;
		case 1:
			break;
		default:
			MethodLog.d("未対応のリビジョン %d", revision);
			result = false;
			break;
		}

		if (result == false) {
			return	false;
		}
		// Keeps, creates or drops the mechanic part so that it matches whether the JSON holds
		// mechanic data.
		MechanicPart newMechaPart = _mechaPart;
		boolean hasMechaPartJSON = MechanicPart.isMechanicPartJSONExists(json);

		if (newMechaPart == null) {
			if (hasMechaPartJSON) {
				newMechaPart = new MechanicPart();
			}
		} else {
			if (hasMechaPartJSON == false) {
				newMechaPart = null;
			}
		}
		if ((newMechaPart != null) &&
				(newMechaPart.reflect(json) == false)) {
				return false;
			}
		// Assigned only after every check above passed.
		_btSensorConnectingState = btSensorConnectingState;
		_minimumRpm = minimumRpm;
		_torqueLimit = torqueLimit;
		_powerLimit = powerLimit;

		// modeはこちらの値にあわせる
		_stopState = StopState.create(_modeDlg.getMode(), stopState);
		_mechaPart = newMechaPart;
		return	true;
	}
	//-------------------------------------------------------------------------
	protected int getLocalRevisionFromLocalJSON(JSONObject local) {
		int result = -1;
		try {
			int revision = local.getInt(JSON_KEY_REVISION);
			result = revision;
		} catch (JSONException ex) {
		}
		return	result;
	}
	//-------------------------------------------------------------------------
	protected Class getRunnerClass()	{	return	null;	}
	//-------------------------------------------------------------------------
	public boolean reflectListData(ProgramDataList programDataList,
			TorqueDataList torqueDataList, RevolutionDataList revDataList,
			HeartRateDataList heartRateDataList, HeartRateDataList rawHeartRateDataList,
			EventFlagDataList eventFlagDataList, PedalPulseDataList pedalPulseDataList,
			ExtendData extendData)
	{
		TotalResultRunner runner = getRunner();
		if (runner == null){
			return true;
		}

		if (runner.setup(this, programDataList,
				torqueDataList, revDataList, heartRateDataList,
				rawHeartRateDataList, eventFlagDataList, pedalPulseDataList,
				extendData) == false) {
			return false;
		}
		if (runner.begin(100) == false) {
			return false;
		}
		runner.run();
		reflectRunnerResult(runner);
		return	true;
	}
	/**
	 * The runner receives the current parts and returns the ones to keep, so a part may be reused
	 * or replaced.
	 */
	protected void reflectRunnerResult(TotalResultRunner runner)
	{
		_rpmPart = runner.setRpmPart(_rpmPart);
		_powerPart = runner.setPowerPart(_powerPart);
		_maxTorque = runner.createMaxTorque();
	}
	/**
	 * Base defaults that subclasses with real data override.
	 */
	public int	getOld()			{	return	0;	}
	public int	getLevel()			{	return	1;	}
	public float getTime() {	return 0.0f;	}
	public float getWeight() {	return 1.0f;	}
	public ResultGraphDataList getGraphDataList() {	return null;	}
	public boolean isProgramDataListCreatable() {	return false;	}
	public ProgramDataList createProgramDataList() {	return null;	}
	//-------------------------------------------------------------------------
	public void reflectAfterLoad(RecordDataSet recordDataSet) {
		return;
	}
	//=========================================================================

	//=========================================================================
	protected float getCalorie(TotalResultRunner runner) {
		float work = runner.getSummarizeWork();
		if (_modeDlg.isCalorieCalculateWithMachine() != false) {
			work = CalcTool.convertWorkForMachine(work);
		}
		return CalcTool.convertJouleToCalorie(work);
	}
	/**
	 * Writes nothing when no mechanic part was recorded or loaded.
	 */
	protected void addMechaExportString(ExportBuilder eb) {
		if (_mechaPart == null) {
			return;
		}
		_mechaPart.addExportString(eb);
	}

	protected void addAveragePowerExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.averagePower_title, getAveragePowerString(), R.string.power);
	}
	protected void addMaxPowerExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.maxPower_title, getMaxPowerString(), R.string.power);
	}
	protected void addMaxPowerTimeExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.maxPowerTime_title, getMaxPowerTimeString(), R.string.second);
	}

	protected void addAverageRpmExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.averageRpm_title, getAverageRpmString(), R.string.rpm);
	}
	protected void addMaxRpmExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.maxRpm_title, getMaxRpmString(), R.string.rpm);
	}
	protected void addSecondTimeExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.time_title, getSecondTimeString(), R.string.second);
	}
	protected void addMinuteTimeExportString(ExportBuilder eb) {
		eb.appendParameter1Line(R.string.time_title, getMinuteTimeString(), R.string.minute);
	}
	protected void addTorqueExportString(ExportBuilder eb)
	{
		eb.appendParameter1Line(R.string.torque_title, getKpTorqueString(), R.string.kp);
	}
	protected void addWeightExportString(ExportBuilder eb)
	{
		eb.appendParameter1Line(R.string.weight_title, getWeightString(), R.string.weight);
	}
	//-------------------------------------------------------------------------
	// bluetooth用心拍センサーの接続状態
	protected boolean addBluetoothHeartRateConnectingStateString(ExportBuilder eb)
	{
		switch (_btSensorConnectingState) {
		case 1:
		case 2:
			return	false;
		case 0:
		case 3:
		case 4:
			break;
		default:
			MethodLog.e("処理が未実装");
			return	false;
		}
		eb.appendParameter1Line(R.string.bt_hr_sensor_state_title,
				R.string.bt_hr_sensor_state_not_connected);
		return	true;
	}
	/**
	 * Base result exports nothing and reports false; subclasses supply the real text.
	 */
	public boolean addExportString(ExportBuilder eb)
	{
		return	false;
	}
	//=========================================================================
}
