/*
 * Base for customize-levelling results. It writes its JSON with revision 1, adds no JSON members
 * of its own, and builds a CustomizeResultRunner configured with the current mode. Its export
 * block lists power, rpm, peak-power time and heart-rate connection lines, with a blank line
 * before and after.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.data.runresult.runner.CustomizeResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/*
 * カスタマイズレベリングトレーニングの走行結果を保持します
 * ＜JSONのメンバ定義＞
 * 　なし
 */
public abstract class CustomizeRunResult extends RunResult
{
	/*
	 * 内部のバージョン番号
	 * JSONキーとスクリプトからの呼び出しインデックスの変更の有無で設定
	 */
	private static final int REVISION = 1;
	
	/*
	 * コンストラクタ
	 */
	protected CustomizeRunResult(int programType)
	{
		super(programType);
	}
	
	@Override
	public JSONObject createJSON()
	{
		// Builds the local JSON tagged with this class's revision and passes it to the base
		// createJSON overload for wrapping.
		return createJSON(createLocalJSON(REVISION));
	}
	
	@Override
	protected Class getRunnerClass()
	{
		return CustomizeResultRunner.class;
	}
	
	@Override
	protected TotalResultRunner _createRunner(ExportBuilder builder)
	{
		// The runner takes the mode from the mode delegate at creation time, so it follows
		// whatever mode is current when the runner is created.
		return new CustomizeResultRunner(builder, getModeDelegate().getMode());
	}
	
	@Override
	public boolean addExportString(ExportBuilder builder)
	{
		builder.addBlankLine();
		addMaxPowerExportString(builder);
		addAveragePowerExportString(builder);
		addMaxRpmExportString(builder);
		addMaxPowerTimeExportString(builder);
		addAverageRpmExportString(builder);
		addBluetoothHeartRateConnectingStateString(builder);
		builder.addBlankLine();
		return true;
	}
}
