/*
 * Result for interval training, program type 9. Instead of deriving kp torque from weight, it
 * stores the work torque and the interval-phase torque directly, both in kp. Both are copied from
 * the recorded Values after a session, kept in JSON with revision 1, and passed to
 * IntervalProgramDataList to rebuild the program. Its export adds an interval torque line after
 * the count.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.program.list.IntervalProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.IntervalResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * インターバルトレーニングの走行結果を保持します
 * ＜JSONのメンバ定義＞
 * ・負荷(float)
 * ・インターバル負荷（float）
 */
public final class IntervalRunResult extends InterRunResult
{
	/*
	 * 内部のバージョン番号
	 * JSONキーとスクリプトからの呼び出しインデックスの変更の有無で設定
	 */
	private static final int REVISION = 1;


	/*
	 * JSONのキー文字列
	 */
	private static final String JSON_KEY_TORQUE = "torque";
	private static final String JSON_KEY_INTERVAL_TORQUE = "intervalTorque";


	// 負荷
	private float _torque;

	// インターバル負荷
	private float _intervalTorque;

	
	/*
	 * コンストラクタ
	 */
	protected IntervalRunResult()
	{
		super(9);
	}
	
	@Override	// InterRunResult
	public float getKpTorque()
	{
		// Returning the stored kp value bypasses the inherited weight and watt-torque calculation,
		// and getNmTorque then converts this value to Nm.
		return _torque;
	}
	
	/*
	 * インターバル負荷（Kp換算）を返します
	 */
	public float getIntervalTorque()
	{
		return _intervalTorque;
	}

	/*
	 * インターバル負荷（Kp換算）の文字列を返します
	 */
	public String getIntervalTorqueString()
	{
		// Shown with one decimal; for example, 2.25 kp gives "2.3" under the usual half-up
		// rounding of Java formatting.
		return ValueTool.createStringFloat("%.1f", getIntervalTorque());
	}

	
	@Override
	public JSONObject createJSON()
	{
		// Torque keys are added to the local object built by the superclasses, and that object is
		// then passed to the base createJSON.
		JSONObject obj = createLocalJSON(REVISION);
		if (obj == null)
		{
			return null;
		}
		try {
			obj.put(JSON_KEY_TORQUE, _torque);
			obj.put(JSON_KEY_INTERVAL_TORQUE, _intervalTorque);

		} catch (JSONException e)
		{
			return null;
		}
		return createJSON(obj);
	}
	
	@Override
	protected boolean reflectJSON(JSONObject jsonObject)
	{
		JSONObject obj = getLocalJSON(jsonObject);
		if (obj == null)
		{
			return false;
		}
		float torque;
		float intervalTorque;
		try 
		{
			// Both values are read into locals first and assigned only after super.reflectJSON
			// succeeds, so failed input leaves the torque fields unchanged.
			torque = (float) obj.getDouble(JSON_KEY_TORQUE);
			intervalTorque = (float) obj.getDouble(JSON_KEY_INTERVAL_TORQUE);
		}
		catch (JSONException e)
		{
			return false;
		}

		if (!super.reflectJSON(jsonObject))
		{
			return false;
		}
		
		_torque = torque;
		_intervalTorque = intervalTorque;
		
		return true;
	}
	
	/*
	 * 計測後のデータの反映を行います
	 */
	@Override	// InterRunResult
	public void reflectAfterRecord(RecordDataSet dataset, Values values, HardwareInfo hardwareInfo)
	{
		super.reflectAfterRecord(dataset, values, hardwareInfo);
		
		// Both torques are taken after the superclass has copied time, count and interval time.
		_torque = values.getTorqueValueSet().getValue();
		
		_intervalTorque = values.getIntervalTorqueValueSet().getValue();
	}
	
	/*
	 * プログラムデータリストを作成して返します
	 */
	@Override
	public ProgramDataList createProgramDataList()
	{
		// The interval torque is passed alongside the main torque, so a rebuilt program alternates
		// between the two loads for the stored time, count and interval.
		ProgramDataList list = IntervalProgramDataList.create(getKpTorque(), getTime(), getCount(), getIntervalTime(), _intervalTorque, getTorqueLimit());
		return list;
	}
	
	@Override
	protected TotalResultRunner _createRunner(ExportBuilder builder)
	{
		// Unlike the intermittent runner, this runner takes only the builder.
		return new IntervalResultRunner(builder);
	}

	@Override
	public boolean addExportString(ExportBuilder builder)
	{
		builder.addBlankLine();
		addTorqueExportString(builder);
		addSecondTimeExportString(builder);
		addCountExportString(builder);
		// Interval torque is exported in kp, the same unit as getIntervalTorque.
		builder.appendParameter1Line(R.string.interval_torque_title, getIntervalTorqueString(), R.string.kp);
		addIntervalTimeExportString(builder);
		addMechaExportString(builder);
		addMaxPowerExportString(builder);
		addAveragePowerExportString(builder);
		addTotalWorkJExportString(builder);
		addMaxRpmExportString(builder);
		addBluetoothHeartRateConnectingStateString(builder);
		builder.addBlankLine();
		return true;
	}
	
	@Override
	public boolean isProgramDataListCreatable()
	{
		return true;
	}
}
