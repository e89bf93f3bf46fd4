/*
 * Content layer environment, drawn through a bitmap, that remembers whether it targets the sub
 * vertical gauge.
 */
package jp.co.bratavia.bu01a.graph.env.layer;

import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class GraphContentLayerEnv extends GraphLayerEnv {
	private boolean _forSub;

	protected GraphContentLayerEnv(int layerId, GraphEnv env, boolean forSub) {
		super(layerId, LAYER_TYPE_CONTENT, env, true);

		_forSub = forSub;
	}

	@Override
	public boolean forSub() {
		return _forSub;
	}

	@Override
	public boolean isSub() {
		boolean isSub = _forSub;
		boolean isRev = getGraphEnv().isVerticalCalclatorSwapped();

		// Swapped vertical calculators invert the flag, so forSub true then gives isSub false.
		return ( isRev ? !isSub : isSub);
	}
}
