/*
 * Shows the result of a power-test run: a result table built from a resource array, a list of step
 * results, and a graph of the aggregated data. A table cell of type "PowerTestMaxPower" gets a
 * footer with the target torque in both units. If the result was not saved, an alert says so.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestAggregatedList;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResultList;
import jp.co.bratavia.bu01a.data.resulttable.ResultTableItemDefine;
import jp.co.bratavia.bu01a.data.runresult.PowerTestRunResult;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.view.powertest.result.PowerTestStepResultListView;
import jp.co.bratavia.lib.app.alert.AlertController;

/**
 * パワーテスト 実行リザルト表示画面
 */
public class ResultActivity extends ResultBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}


	// 実行結果
	private PowerTestRunResult _result;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_result);
		
		setupTable(R.array.powerTestResultTable,
				ResultCellData.createWithFontDimens(getResources(), -1, 5f, 2f, 4f, R.dimen.resultTextSizeS, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN));
		
		{	// 実行結果情報を取得
			// The current run result must be a PowerTestRunResult; any other type fails this cast.
			_result = (PowerTestRunResult) getApp().getCurrentRunResult();
			PowerTestStepResultList list = _result.getStepResultList();
			PowerTestAggregatedList aggregatedList = _result.getAggregatedList();

			// リスト作成
			PowerTestStepResultListView view = (PowerTestStepResultListView) findViewById(R.id.list);
			// The list view is filled directly from the step results.
			view.setup(list);
			
			// グラフ環境設定
			GraphEnv env = GraphEnv.create(
					GraphTheme.createResultGraphTheme(),
					GraphHorizontalEnv.create(this, 4,
							GraphGaugeEnv.createLinearGaugeEnv(0f, _result.getTorqueLimit(), 1f, aggregatedList.getCount() - 1, 1f),
							_result.getTorqueLimit()),
					new GraphGaugeEnvSet[] {
							GraphGaugeEnvSet.create(3,
									new GraphGaugeEnv[] { GraphGaugeEnv.createLinearGaugeEnv(0f, 2400f, 400f, 2000f, 400f) }),
							GraphGaugeEnvSet.create(2,
									new GraphGaugeEnv[] { GraphGaugeEnv.createLinearGaugeEnv(0f, 360f, 60f, 300f, 60f) }),
					},
					GraphEnv.createDefaultCommandMask(),						// コマンドマスク
					null,
					null,
					null,
					null);
			
			// Layers are listed from the bottom up, so the border at index 0 is drawn under the
			// results at index 1. The environment is fully built before it is handed to
			// setGraphEnv and the graph view.
			final GraphLayerEnv [] layers = new GraphLayerEnv [] {	// 下から順にレイヤーを設定する
					// 枠線レイヤー (index 0)
					GraphLayerEnv.createBorderLayerEnv(0, 1, env),
					
					// パワーテスト結果レイヤー (index 1)
					GraphLayerEnv.createPowerTestResultLayerEnv(1, env)
			};
			
			// レイヤー設定
			env.setupLayers(layers);
			
			// パワーテスト集計情報を設定する
			env.setPowerTestAggregatedList(aggregatedList);
			
			// グラフ環境設定
			setGraphEnv(env);
			
			// グラフ設定
			setGraphView(null).setup(env, null, null, null, null, null, null, null);
		}

		// The unsaved warning is shown only after the whole screen has been built.
		if(!_result.isSaved()) {
			// 保存されていない事を知らせる
			new AlertController().startWithAlertView(this, R.string.resultUnsaveAlertTitle,R.string.powerTestResultUnsaveAlertMessage, R.string.ok);
		}
	}
	
	@Override
	protected String getTable2DCellFooterString(ResultTableItemDefine tab, String type) {
		// Calling equals on the literal works even when type is null.
		if("PowerTestMaxPower".equals(type)) {
			// The same torque value fills the format string twice, once as it is and once
			// converted to Nm by CalcTool.
			final float targetTorque = _result.getTorqueAtMaxPower();
			// 最大発力時実行目標値
			return getResources().getString(R.string.powerTestResultMaxPowerTargetTorque_u, targetTorque, CalcTool.convertKpToNm(targetTorque));
		}
		// Every other cell type uses the base class's footer.
		return super.getTable2DCellFooterString(tab, type);
	}

}
