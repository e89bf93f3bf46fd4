/*
 * Result for intermittent training, program type 7. It adds weight and watt torque to the interval
 * base: both are copied from the recorded Values and stored in JSON, and the inherited kp and Nm
 * torque are derived from them. After the runner fills the graph list, it records the 0-based step
 * with the highest maximum rpm for display and export. It can also rebuild an
 * IntermittentProgramDataList from the stored torque, time, count, interval and torque limit.
 */
package jp.co.bratavia.bu01a.data.runresult;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.program.list.IntermittentProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.IntermittentResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 断続型トレーニングの走行結果を保持します
 * ＜JSONのメンバ定義＞
 * ・体重(float)
 * ・ワットトルク（float）
 */
public final class IntermittentRunResult extends InterRunResult
{
	/*
	 * 内部のバージョン番号
	 * JSONキーとスクリプトからの呼び出しインデックスの変更の有無で設定
	 */
	private static final int REVISION = 1;


	/*
	 * JSONのキー文字列
	 */
	private static final String JSON_KEY_WEIGHT = "weight";
	private static final String JSON_KEY_WATT_TORQUE = "wattTorque";


	/*
	 * 最大回転数のステップインデックス
	 */
	private int _maxRpmStepIndex = -1;

	// 体重
	private float _weight;

	// ワットトルク
	private float _wattTorque;

	
	/*
	 * コンストラクタ
	 */
	protected IntermittentRunResult()
	{
		super(7);
	}
	
	/*
	 * 最大回転数のステップインデックスを返します
	 * 未設定の場合は-1です
	 */
	public int getMaxRpmStepIndex()
	{
		return _maxRpmStepIndex;
	}
	
	/*
	 * 最大回転数のステップの文字列を返します
	 * 数値は１からの連番で表記、未設定の場合はEmpty
	 */
	public String getMaxRpmStepString()
	{
		int step = getMaxRpmStepIndex();
		// For example, index 2 gives "3", and -1 gives "".
		return step >= 0 ? Integer.toString(step + 1) : "";
	}

	@Override
	public float getWeight()
	{
		// Overriding the weight getter feeds the stored weight into the inherited kp, Nm and
		// per-weight calculations.
		return _weight;
	}

	@Override
	public float getWattTorque()
	{
		return _wattTorque;
	}
	
	@Override
	public String getTextValue(String name)
	{
		if (name == null)
		{
			return null;
		}
		switch (name)
		{
		case "MaxRPMStep":
			return getMaxRpmStepString();
		}
		return super.getTextValue(name);
	}
	
	@Override
	public JSONObject createJSON()
	{
		// Weight and watt torque are added to the same local object that the superclasses filled,
		// and that object is then passed to the base createJSON.
		JSONObject obj = createLocalJSON(REVISION);
		if (obj == null)
		{
			return null;
		}
		try {
			obj.put(JSON_KEY_WEIGHT, _weight);
			obj.put(JSON_KEY_WATT_TORQUE, _wattTorque);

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
		float weight;
		float wattTorque;
		try 
		{
			// Both values are read before the superclass is called and assigned only after it
			// succeeds, so a failure leaves these fields unchanged.
			weight = (float) obj.getDouble(JSON_KEY_WEIGHT);
			wattTorque = (float) obj.getDouble(JSON_KEY_WATT_TORQUE);
		}
		catch (JSONException e)
		{
			return false;
		}

		if (!super.reflectJSON(jsonObject))
		{
			return false;
		}
		
		_weight = weight;
		_wattTorque = wattTorque;
		
		return true;
	}
	
	@Override
	public ProgramDataList createProgramDataList()
	{
		// The kp torque passed here is derived from the stored weight and watt torque.
		ProgramDataList list = IntermittentProgramDataList.create(getKpTorque(), getTime(), getCount(), getIntervalTime(), getTorqueLimit());
		return list;
	}
	
	@Override
	protected TotalResultRunner _createRunner(ExportBuilder builder)
	{
		// The second runner argument is fixed at 0 for this result type.
		return new IntermittentResultRunner(builder, 0);
	}
	
	@Override	// InterRunResult
	public void reflectAfterRecord(RecordDataSet dataset, Values values, HardwareInfo hardwareInfo)
	{
		super.reflectAfterRecord(dataset, values, hardwareInfo);
		
		_weight = values.getWeightValueSet().getValue();
		_wattTorque = values.getWattTorqueValueSet().getValue();
	}
	
	@Override
	protected void reflectRunnerResult(TotalResultRunner runner)
	{
		super.reflectRunnerResult(runner);
		
		// 最大回転数が最も大きいステップを探します
		ResultGraphDataList list = getGraphDataList();
		// If there is no graph list, the previous index is kept.
		if (list != null)
		{
			int maxIndex = -1;
			// Starting at -Float.MAX_VALUE lets any step's rpm become the first maximum; with zero
			// steps the index stays -1.
			float maxRpm = -Float.MAX_VALUE;
			int count = list.getStepCount();
			for (int i=0; i<count; i++)
			{
				float rpm = list.getStepDataAtIndex(i).getMaxRpm();
				// A strict comparison keeps the earliest step on ties: rpms of 80, 95 and 95 give
				// index 1, shown as "2".
				if (rpm > maxRpm)
				{
					maxRpm = rpm;
					maxIndex = i;
				}
			}
			_maxRpmStepIndex = maxIndex;
		}
	}

	@Override
	public boolean addExportString(ExportBuilder builder)
	{
		builder.addBlankLine();
		addWeightExportString(builder);
		Resources res = builder.getResources();
		// One line shows the same torque three ways: watt torque, then kp, then Nm.
		builder.appendText7Line(
				res.getString(R.string.wattTorque_title), getWattTorqueString(), res.getString(R.string.wattTorque)
				, getKpTorqueString(), res.getString(R.string.kp)
				, getNmTorqueString(), res.getString(R.string.nm)
				);
		addSecondTimeExportString(builder);
		addCountExportString(builder);
		addIntervalTimeExportString(builder);
		addMechaExportString(builder);
		addMaxPowerExportString(builder);
		builder.appendParameter1Line(R.string.maxPowerPerWeight_title, getMaxPowerPerWeightString(), R.string.powerPerWeight);
		addAveragePowerExportString(builder);
		builder.appendParameter1Line(R.string.averagePowerPerWeight_title, getAveragePowerPerWeightString(), R.string.powerPerWeight);
		addTotalWorkJExportString(builder);
		builder.appendParameter1Line(R.string.totalWorkPerWeight_title, getTotalWorkJPerWeightString(), R.string.totalWorkPerWeight);
		addMaxRpmExportString(builder);
		builder.appendParameter1Line(R.string.maxRotationStep_title, getMaxRpmStepString(), R.string.maxRotationStep);
		addAverageRpmExportString(builder);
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
