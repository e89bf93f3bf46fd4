/*
 * Builds the graph environment for a power training result from a
 * PowerTrainingResultGraphDataSource. The columns per cell of the source set both the horizontal
 * cell width and the rounding of the step count. One InterResult vertical gauge set is used,
 * followed by a border layer and an InterResult layer over the same environment.
 */
package jp.co.bratavia.bu01a.activities.base.result;

import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.datasource.result.PowerTrainingResultGraphDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;

public abstract class PowerTrainingResultBaseActivity extends GraphResultBaseActivity {

	@Override
	protected GraphEnv createGraphEnv(ResultGraphDataList data) {
		final PowerTrainingResultGraphDataSource source = PowerTrainingResultGraphDataSource.create(getResources(), data);

		// Round the step count up to a multiple of the columns per cell
		int step = data.getStepCount();
		final int COL = source.getColumnCountPerCell();
		// Example: 5 steps with COL 2 gives 6, and 6 % 2 is 0, so LEN is 6. A step count already
		// on a cell boundary, such as 4, stays 4. Zero steps fall back to COL.
		step = step + (COL - 1);
		final int LEN = step - step % COL;
		final int HORIZONTAL_STEP = LEN == 0 ? COL : LEN;
		final GraphTheme theme = GraphTheme.createResultGraphTheme();

		final GraphEnv import_env = GraphEnv.create(
				theme,
				GraphHorizontalEnv.create(
					this,
					3,
					GraphGaugeEnv.createLinearGaugeEnv(0, HORIZONTAL_STEP, 0, HORIZONTAL_STEP, 1),
					COL ),
				new GraphGaugeEnvSet[]{GraphGaugeTool.createInterResultGaugeEnvSet()},
				GraphEnv.createDefaultCommandMask(),
				null,
				null,
				null,
				null );

		// The source is attached first, and setupLayers then receives layers that were each
		// created with this environment.
		import_env.setDataSource(source);

		import_env.setupLayers(new GraphLayerEnv[]{
			GraphLayerEnv.createBorderLayerEnv(
				1,
				1,
				import_env ),
			GraphLayerEnv.createInterResultLayerEnv(
				2,
				import_env )
		});

		return import_env;
	}
}
