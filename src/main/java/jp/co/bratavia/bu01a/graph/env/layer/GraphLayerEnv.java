/*
 * Describes one drawing layer of a graph: its id, its type code, the owning GraphEnv and whether
 * it is drawn through a bitmap. Instances are built through the static create methods, which
 * choose the type code and the bitmap flag. Content, border and step-result layers get subclasses
 * that override the default getters at the end of this class. The content and border factories log
 * an error and return null when their arguments don't fit.
 */
package jp.co.bratavia.bu01a.graph.env.layer;

import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.lib.util.MethodLog;

public class GraphLayerEnv {
	public static final int LAYER_TYPE_GRID = 1;
	public static final int LAYER_TYPE_HORIZONTAL_BORDER = 2;

	public static final int LAYER_TYPE_CURSOR = 3;
	public static final int LAYER_TYPE_CONTENT = 4;
	public static final int LAYER_TYPE_INTER_RESULT = 5;
	public static final int LAYER_TYPE_EVENT_FLAG = 6;

	public static final int LAYER_TYPE_POWER_TEST_RESULT = 7;
	public static final int LAYER_TYPE_STEP_RESULT = 8;
	public static final int LAYER_TYPE_PHYSICAL_FITNESS_RESULT = 9;

	private int _layerId;
	private int _layerType;
	private GraphEnv _graphEnv;
	private boolean _useBitmap;

	/**
	 * layer should be one of the LAYER_TYPE_* codes; the constructor does not check it, so the
	 * factories must pass a matching type.
	 */
	protected GraphLayerEnv(int layerId, int layer, GraphEnv env,
			boolean useBitmap) {
		_layerId = layerId;
		_layerType = layer;

		_graphEnv = env;
		_useBitmap = useBitmap;
	}

	public int getLayerId() {
		return _layerId;
	}

	public int getLayerType() {
		return _layerType;
	}

	public boolean isBorderLayer() {
		// Grid and horizontal-border types count as border layers, the same two types that
		// createBorderLayerEnv accepts.
		return (_layerType == LAYER_TYPE_GRID
				|| _layerType == LAYER_TYPE_HORIZONTAL_BORDER);
	}

	public boolean isContentLayer() {
		return (_layerType == LAYER_TYPE_CONTENT);
	}

	public GraphEnv getGraphEnv() {
		return _graphEnv;
	}

	public boolean isUseBitmap() {
		return _useBitmap;
	}

	/**
	 * ContentLayerEnvオブジェクトを作成します.
	 * 
	 * @param layerId
	 * @param env
	 * @param isSub
	 *            サブ側の縦方向目盛り環境を使う場合true(縦方向目盛り環境が2つ以上必要)
	 * @return 作成したレイヤ環境。作成できない場合はnull
	 */
	public static GraphLayerEnv createContentLayerEnv(int layerId,
			GraphEnv env, boolean isSub) {
		// A sub content layer needs a second vertical gauge environment, so a count of 0 or 1
		// rejects it with null; isSub false needs no check.
		if (isSub && env.getVerticalGaugeEnvCount() <= 1) {
			MethodLog.e("isSubがtrueの場合、縦方向目盛り環境が2つ以上必要");
			return null;
		}

		return new GraphContentLayerEnv(layerId, env, isSub);
	}

	public static GraphLayerEnv createInterResultLayerEnv(int layerId,
			GraphEnv env) {
		return new GraphLayerEnv(layerId, LAYER_TYPE_INTER_RESULT, env, false);
	}

	public static GraphLayerEnv createBorderLayerEnv(int layerId, int layerType,
			GraphEnv env) {
		// Only the two border types are accepted; for example LAYER_TYPE_CURSOR (3) logs an error
		// and returns null.
		if ((layerType == LAYER_TYPE_GRID)
				|| (layerType == LAYER_TYPE_HORIZONTAL_BORDER)) {
			return new GraphBorderLayerEnv(layerId, layerType, env);
		} else {
			MethodLog.e("レイヤタイプ(%d)は、このメソッドでは作成できない", layerType);
			return null;
		}
	}

	public static GraphLayerEnv createCursorLayerEnv(int layerId, GraphEnv env) {
		return new GraphLayerEnv(layerId, LAYER_TYPE_CURSOR, env, false);
	}

	public static GraphLayerEnv createEventFlagLayerEnv(int layerId,
			GraphEnv env) {
		return new GraphLayerEnv(layerId, LAYER_TYPE_EVENT_FLAG, env, false);
	}

	public static GraphLayerEnv createPowerTestResultLayerEnv(int layerId,
			GraphEnv env) {
		return new GraphLayerEnv(layerId, LAYER_TYPE_POWER_TEST_RESULT, env,
				true);
	}

	public static GraphStepResultLayerEnv createStepResultLayerEnv(int layerId,
			GraphEnv env, byte... dataTypeArray) {
		return new GraphStepResultLayerEnv(layerId, env, dataTypeArray);
	}

	public static GraphLayerEnv createOxygenVolumeLayerEnv(int layerId,
			GraphEnv env) {
		return new GraphLayerEnv(layerId, LAYER_TYPE_PHYSICAL_FITNESS_RESULT,
				env, true);
	}

	/*
	 * ContentLayerのみ、いずれかのメソッドをoverrideする。
	 */
	public boolean forSub() {
		// Layers other than content layers never target the sub gauge.
		return false;
	}

	public boolean isSub() {
		return false;
	}

	/*
	 * StepResultLayerEnvのみ、いずれかのメソッドをoverrideする。
	 */
	public int getDataTypeCount() {
		// Defaults for layers without step-result data: no data types, an empty update mask, and
		// no support for setting the vertical calculator.
		return 0;
	}

	public int getDataTypeAtIndex(int index) {
		return 0;
	}

	public int getUpdateMask() {
		return 0;
	}

	public boolean isVerticalCalculatorSettable() {
		return false;
	}

	public boolean setVerticalCalculatorWithReverseA(boolean reverse) {
		return false;
	}
}
