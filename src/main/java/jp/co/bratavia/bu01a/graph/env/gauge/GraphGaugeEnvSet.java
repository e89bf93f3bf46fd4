/*
 * Groups one GraphGaugeEnv per level under a drawing style. create checks the style with
 * GraphEnv.isDrawableStyle and rejects arrays holding null, logging each problem before returning
 * null, so one failed gauge factory makes the whole set null.
 */
package jp.co.bratavia.bu01a.graph.env.gauge;

import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * グラフの目盛り用情報セット
 */
public class GraphGaugeEnvSet {

	private int _style;
	private GraphGaugeEnv[] _array;

	/**
	 * コンストラクター
	 * @param envArray level毎のGaugeEnv
	 */
	private GraphGaugeEnvSet(int style, GraphGaugeEnv[] envArray) {
		_style = style;
		_array = envArray;
	}

	public int getStyle() { return _style; }

	public int getGaugeEnvCount() { return _array.length; }

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public GraphGaugeEnv getGaugeEnvAtIndex(int index) {
		if (index >= 0 && index < _array.length) {
			return _array[index];
		} else {
			return null;
		}
	}

	// コンストラクターをprivateに閉じているので、中身のチェック用
	// 作成失敗時（null参照になっている場合）はnullを返す
	public static GraphGaugeEnvSet create(int style, GraphGaugeEnv[] envArray) {
		// 中身をチェックして、NGだったらnullを返す

		boolean result = true; // とりあえずtrue

		// styleが不当なものでないか？
		if (!GraphEnv.isDrawableStyle(style)) {
			MethodLog.e("style(%d)が不当", style);
			result = false;
		}

		// arrayの中身にnull参照がないか？
		int num = envArray.length;
		// An empty array passes this loop, so a set with zero levels can be built.
		for (int i = 0; i < num; i++) {
			if (envArray[i] == null) {
				MethodLog.e("array[%d]がnull", i);
				result = false;
			}
		}

		if (result) {
			return new GraphGaugeEnvSet(style, envArray);
		} else {
			return null;
		}
	}


	// GraphGaugeEnvSetの配列について、それが構成可能かチェックする
	// 中身に一個でもnull参照があった場合はfalseになる
	public static boolean checkArrayValid(GraphGaugeEnvSet[] gaugeEnvSetArray) {
		// Logs every null index rather than stopping at the first; an empty array yields true.
		boolean result = true;
		int num = gaugeEnvSetArray.length;
		for (int i = 0; i < num; i++) {
			if (gaugeEnvSetArray[i] == null) {
				result = false;
				MethodLog.e("gaugeEnvSetArray[%d]がnull", i);
			}
		}
		return result;
	}

}
