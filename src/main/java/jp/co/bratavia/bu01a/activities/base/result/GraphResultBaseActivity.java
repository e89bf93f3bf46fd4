/*
 * Holds the graph environment and view for result screens. setupGraph reads the current run's
 * graph data, asks the subclass for a GraphEnv, binds it to the chart view with its zoom buttons,
 * and then picks a starting vertical gauge. getGraphEnv returns null until setupGraph has run.
 */
package jp.co.bratavia.bu01a.activities.base.result;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.view.ChartGraphViewBase;
import jp.co.bratavia.bu01a.graph.view.GraphView;

public abstract class GraphResultBaseActivity extends ResultBaseActivity {

	private GraphView _graphView;
	private GraphEnv _graphEnv;

	@Override
	protected GraphEnv getGraphEnv() {
		return _graphEnv;
	}

	protected abstract GraphEnv createGraphEnv(ResultGraphDataList data);

	protected void setupGraph() {
		final ResultGraphDataList data = getApp().getCurrentRunResult().getGraphDataList();
		_graphEnv = createGraphEnv(data);

		final ChartGraphViewBase view = (ChartGraphViewBase)findViewById(R.id.graphBase);
		_graphView = view.setup(_graphEnv, null, null, null, findViewById(R.id.vZoomInButton), findViewById(R.id.vZoomOutButton));

		// Pick the initial vertical gauge from the gauge style
		float initDataY = Float.NaN;
		switch(_graphEnv.getVerticalGaugeEnvSetAtIndex(0).getStyle()) {
		case 3:
			initDataY = getRunResult().getMaxPower();
			break;

		case 7:
			initDataY = data.computeMaxAveragePower();
			break;
		}

		// Style 3 uses the run's max power and style 7 the data's max average power. Other styles
		// leave NaN and keep the view's default gauge, as does a returned index below zero.
		if(!Float.isNaN(initDataY)) {
			final int gaugeIndex = _graphEnv.getIncludedVerticalGaugeEnvIndex(0 , initDataY);
			if(gaugeIndex >= 0) {
				_graphView.setVerticalGaugeIndex(gaugeIndex, true);
			}
		}
	}

}
