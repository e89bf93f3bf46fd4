/*
 * Heart-rate-control result with program type 2. It stores a calorie total taken from the runner
 * and exposes it in kilocalories for text lookup under "Calorie".
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.runresult.runner.TorqueControlResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.file.ExportBuilder;

import org.json.JSONObject;

public class HRControlRunResult extends RunResult
{
	/*
	 * 内部のバージョン番号
	 * JSONキーとスクリプトからの呼び出しインデックスの変更の有無で設定
	 */
	private static final int REVISION = 1;


	// 消費カロリー
	private float _calorie;

	protected HRControlRunResult()
	{
		// Program type 2 identifies this result kind to the base class.
		super(2);
	}
	
	@Override
	public String getTextValue(String name)
	{
		switch (name)
		{
		case "Calorie":
			return getKiloCalorieString();
		}
		return super.getTextValue(name);
	}
	
	/*
	 * 消費カロリーの文字列を返します
	 * 単位はキロカロリー、小数点以下は四捨五入
	 */
	public String getKiloCalorieString()
	{
		// Rounds to a whole number; for example, 249.6 kcal becomes "250".
		return ValueTool.createStringFloat("%.0f", getKiloCalorie());
	}
	
	/*
	 * 消費カロリーを返します
	 * 単位はキロカロリー
	 */
	public float getKiloCalorie()
	{
		// The stored value is divided by 1000, so 250000 gives 250 kcal.
		return _calorie / 1000;
	}
	
	
	@Override
	public JSONObject createJSON()
	{
		return createJSON(createLocalJSON(REVISION));
	}
	
	@Override
	protected TotalResultRunner _createRunner(ExportBuilder builder)
	{
		// The builder argument is not used by this runner.
		return new TorqueControlResultRunner();
	}
	
	@Override
	protected void reflectRunnerResult(TotalResultRunner runner)
	{
		super.reflectRunnerResult(runner);
		
		// The calorie total is read only after the base class has reflected the runner.
		_calorie = getCalorie(runner);
	}
}
