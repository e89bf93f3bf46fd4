/*
 * Base for interval-style results that adds measured time, repetition count, interval time and
 * total work to the graph-enabled result. Time, count and interval time are copied from the
 * recorded Values after a session and saved to or restored from JSON. Total work comes only from
 * the runner in reflectRunnerResult. Torque in Nm and kp is derived from getWattTorque and the
 * weight, so subclasses change the torque chain by overriding those getters.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.runresult.runner.InterResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 中間の記録データを保持します
 * ＜JSONのメンバ定義＞
 * ・計測時間(float)
 * ・カウント数(int)
 * ・インターバル時間(int)
 */
public abstract class InterRunResult extends GraphDataRunResult
{
	/*
	 * JSONのキー文字列
	 */
	private static final String JSON_KEY_TIME = "time";
	private static final String JSON_KEY_COUNT = "count";
	private static final String JSON_KEY_INTERVAL_TIME = "intervalTime";


	// 計測時間（秒）
	private float _time;

	// カウント数
	private int _count;

	// インターバル時間（秒）
	private int _intervalTime;

	// 総仕事量
	private float _totalWork;


	/*
	 * コンストラクタ
	 */
	protected InterRunResult(int programType)
	{
		super(programType);
	}
	
	public float getWattTorque()
	{
		// Default watt torque of zero; subclasses that store a watt torque override this.
		return 0;
	}
	
	public String getWattTorqueString()
	{
		return ValueTool.createStringFloat("%.1f", getWattTorque());
	}
	
	@Override
	public float getKpTorque()
	{
		// Converts the weight and watt torque into kp, and getNmTorque converts that kp value to
		// Nm.
		return CalcTool.createKpWithWeightWattTorque(getWeight(), getWattTorque());
	}
	
	/*
	 * 負荷（Nm換算）を返します
	 */
	public float getNmTorque()
	{
		return CalcTool.convertKpToNm(getKpTorque());
	}
	
	/*
	 * 負荷（Nm換算）の文字列を返します
	 */
	public String getNmTorqueString()
	{
		return ValueTool.createStringFloat("%.1f", getNmTorque());
	}
	
	@Override
	public String getTextValue(String name)
	{
		// Null names are rejected before the switch, which would otherwise throw on a null string.
		if (name == null)
		{
			return null;
		}
		switch (name)
		{
		// Unmatched names fall through to the superclass lookup.
		case "TotalWorkJ":
			return getTotalWorkJString();
		case "TotalWorkJPerWeight":
			return getTotalWorkJPerWeightString();
		}
		return super.getTextValue(name);
	}
	
	@Override
	public float getTime()
	{
		return _time;
	}
	
	/*
	 * カウント数を返します
	 */
	public int getCount()
	{
		return _count;
	}
	
	/*
	 * カウント数の文字列を返します
	 */
	public String getCountString()
	{
		return Integer.toString(_count);
	}
	
	/*
	 * インターバル時間を返します
	 * 単位は秒
	 */
	public int getIntervalTime()
	{
		return _intervalTime;
	}
	
	/*
	 * インターバル時間の文字列を返します
	 */
	public String getIntervalTimeString()
	{
		return Integer.toString(getIntervalTime());
	}
	
	/*
	 * 総仕事量を返します
	 * 単位はジュール
	 */
	public float getTotalWorkJ()
	{
		return _totalWork;
	}

	/*
	 * 総仕事量の文字列を返します
	 * 単位はキロジュール、小数点以下は小数点第1位まで
	 */
	public String getTotalWorkJString()
	{
		// Joules are shown as kilojoules with one decimal; for example, 12345 J gives "12.3".
		return ValueTool.createStringFloat("%.1f", getTotalWorkJ() / 1000);
	}

	/*
	 * 総仕事量（体重比）を返します
	 * 単位はジュール/キログラム
	 */
	public float getTotalWorkJPerWeight()
	{
		return getPerWeight(getTotalWorkJ());
	}

	/*
	 * 総仕事量（体重比）の文字列を返します
	 * 単位はキロジュール/キログラム、小数点以下は小数点第2位まで
	 */
	public String getTotalWorkJPerWeightString()
	{
		// Divided by 1000 and shown with two decimals; a per-weight value of 2500 J/kg gives
		// "2.50".
		return ValueTool.createStringFloat("%.2f", getTotalWorkJPerWeight() / 1000);
	}
	

	@Override
	protected Class getRunnerClass()
	{
		return InterResultRunner.class;
	}
	
	@Override
	protected JSONObject createLocalJSON(int revision)
	{
		// Builds on the superclass object, so these three keys sit beside its members in the same
		// local JSON.
		JSONObject obj = super.createLocalJSON(revision);
		if (obj == null)
		{
			return null;
		}
		// createLocalJSON here writes time, count and interval time only; total work is not
		// written.
		try {
			obj.put(JSON_KEY_TIME, _time);
			obj.put(JSON_KEY_COUNT, _count);
			obj.put(JSON_KEY_INTERVAL_TIME, _intervalTime);

		} catch (JSONException e)
		{
			return null;
		}
		return obj;
	}
	
	@Override
	protected boolean reflectJSON(JSONObject jsonObject)
	{
		JSONObject obj = getLocalJSON(jsonObject);
		if (obj == null)
		{
			return false;
		}
		float time;
		int count;
		int intervalTime;
		try 
		{
			// All values are read into locals first, so a missing key leaves the fields untouched.
			time = (float) obj.getInt(JSON_KEY_TIME);
			count = obj.getInt(JSON_KEY_COUNT);
			intervalTime = obj.getInt(JSON_KEY_INTERVAL_TIME);
		}
		catch (JSONException e)
		{
			return false;
		}

		// Fields are assigned only after the superclass has also accepted the JSON, so a failure
		// at either level changes none of these three fields.
		if (!super.reflectJSON(jsonObject))
		{
			return false;
		}
		
		_time = time;
		_count = count;
		_intervalTime = intervalTime;
		
		return true;
	}
	
	@Override
	public void reflectAfterRecord(RecordDataSet dataset, Values values, HardwareInfo hardwareInfo)
	{
		super.reflectAfterRecord(dataset, values, hardwareInfo);

		// The measured time is taken from the peak-time value set.
		_time = values.getPeakTimeValueSet().getValue();
		_count = values.getCountValueSet().getValue();
		_intervalTime = values.getIntervalTimeValueSet().getValue();
	}
	
	@Override
	protected void reflectRunnerResult(TotalResultRunner runner)
	{
		super.reflectRunnerResult(runner);
		
		// Total work is set only here, so a result restored from JSON has zero total work until a
		// runner is reflected.
		_totalWork = runner.getSummarizeWork();
	}
	
	/*
	 * 【共通】カウント数のエクスポート文字列を生成します
	 */
	protected void addCountExportString(ExportBuilder builder)
	{
		builder.appendParameter1Line(R.string.count_title, getCountString(), R.string.count);
	}
	
	/*
	 * 【共通】インターバル時間のエクスポート文字列を生成します
	 */
	protected void addIntervalTimeExportString(ExportBuilder builder)
	{
		builder.appendParameter1Line(R.string.interval_time_title, getIntervalTimeString(), R.string.second);
	}
	
	/*
	 * 【共通】総仕事量のエクスポート文字列を生成します
	 */
	protected void addTotalWorkJExportString(ExportBuilder builder)
	{
		builder.appendParameter1Line(R.string.totalWork_title, getTotalWorkJString(), R.string.totalWorkJ);
	}
}
