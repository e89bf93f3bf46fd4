/*
 * Running screen for the Wingate test. onCreate builds a live graph from the mode delegate's time
 * format and cell unit, using gauge sets without calories, and registers it. It then finishes the
 * base setup and hands the Wingate test values and the program assistant list to the run view's
 * info editor. Finishing a run leads to the Wingate ResultActivity.
 */
package jp.co.bratavia.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * ウィンゲートテスト モード 走行画面
 */
public class RunActivity extends GraphRunBaseActivity {

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}

	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wingate_run);

		ModeDelegate modeDelegate = getModeDelegate();
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
						modeDelegate.getGraphCellUnit() ),
				GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
				GraphEnv.createDefaultCommandMask() | 2,
				getValues()
				);
		// Besides border, content and cursor layers, this graph adds an event-flag layer between
		// the content layers and the cursor.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(5, graphEnv),
				});
		setGraphEnv(graphEnv);

		finishSetup(0);

		// Like the watt-control run screen, this reaches the run view only after finishSetup(0)
		// has run.
		getRunView().getRunEditor().getInfoEditor()
				.setup(ValueCenter.getDefault().getWingateTestValues(), getProgramAssistantList());
	}

}
