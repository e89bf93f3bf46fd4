/*
 * Layer environment for grid or horizontal-border layers, built without a bitmap.
 */
package jp.co.bratavia.bu01a.graph.env.layer;

import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class GraphBorderLayerEnv extends GraphLayerEnv {
	protected GraphBorderLayerEnv(int layerId, int type, GraphEnv env) {
		super(layerId, type, env, false);
	}
}
