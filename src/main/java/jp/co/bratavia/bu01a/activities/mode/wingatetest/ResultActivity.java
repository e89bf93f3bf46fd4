/*
 * Result screen for the Wingate test. onCreate fills the summary table and then calls setupGraph,
 * which obtains its environment from createGraphEnv. That environment is a power graph whose time
 * gauge runs from 0 to the mode's maximum time. It also uses state the run left on the app: the
 * current program data list becomes the program assistant list, and the current revolution data
 * list is attached. The result data list passed in feeds a Wingate-specific data source.
 */
package jp.co.bratavia.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.GraphResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.datasource.result.WingateResultGraphDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * ウィンゲートテスト モード リザルト画面
 */
public class ResultActivity extends GraphResultBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wingate_result);

		setupTable(
				R.array.wingateResultTable,
				ResultCellData.createWithFontDimens(
						getResources(),
						-1, 4, 4, 2, -1, R.dimen.resultTextSizeB, -1)
				);

		setupGraph();
	}

	@Override
	protected GraphEnv createGraphEnv(ResultGraphDataList rgdlist) {
		ModeDelegate modeDelegate = getModeDelegate();
		float maxTime = modeDelegate.getMaxTime();
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createResultGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						6,
						GraphGaugeEnv.createLinearGaugeEnv(0f, maxTime, 0f, maxTime, 5f),
						30f),
				new GraphGaugeEnvSet[] { GraphGaugeTool.createPowerGaugeEnvSet() },
				GraphEnv.createDefaultCommandMask(),
				null,
				null,
				null,
				null
				);
		App app = getApp();
		// The assistant list is built from whatever program is current on the app when the result
		// screen opens, normally the one the menu stored before the run.
		graphEnv.setProgamAssistantList(ProgramAssistantList.create(app.getCurrentProgramDataList()));
		graphEnv.setRevolutionDataList(app.getCurrentRevolutionDataList());
		graphEnv.setDataSource(WingateResultGraphDataSource.create(this, rgdlist));
		// Only border and content layers are drawn, so unlike the run screen there is no cursor or
		// event-flag layer.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				});
		return graphEnv;
	}

}
