/*
 * Horizontal calculator for result graphs in which each data step fills one unit of the time axis.
 * setupCellEnv gets the result list through the graph's data source and turns the visible
 * start/end range into a clamped pair of step indices. It always ends by calling afterSetup, and
 * passes all zeros when there is no data source or no list. Meter labels are centred between two
 * positions and numbered from one.
 */
package jp.co.bratavia.bu01a.graph.calc.h.result;

import android.graphics.Paint;

import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;

/**
 * 結果画面中間／最大・平均用の横方向計算クラスです。
 *
 */
public class GraphInterResultHorizontalCalculator extends GraphResultHorizontalCalculator
{
	// ====================================================================================================
	@Override
	public void setupCellEnv(GraphCellEnv env)
	{
		GraphDataSource dataSource = env.getGraphEnv().getDataSource();

		if (dataSource == null) {
			env.afterSetup(0, 0, 0.0f, 0.0f);
			return;
		}

		ResultGraphDataList list = dataSource.getResultGraphDataList();

		if (list == null) {
			env.afterSetup(0, 0, 0.0f, 0.0f);
			return;
		}

		float start = env.getStart();
		float end = env.getEnd();
		int startIndex = (int)start;

		if(startIndex < 0){
			startIndex = 0;
		}

		// The end is treated as exclusive: a range of 0.0 to 5.0 gives indices 0 to 4. The cap
		// below keeps a range wider than the data inside the list.
		int endIndex = (int)(end - 1.0f);
		int stepCount = list.getStepCount();

		if(endIndex >= stepCount){
			endIndex = stepCount - 1;
		}

		env.afterSetup(startIndex, endIndex, start, end);
	}

	// ====================================================================================================
	@Override
	public float calculateMeterTextPosition(float startPosition, float endPosition, Paint paint, String text)
	{
		float textLength = paint.measureText(text);
		// This centres the measured text between the two positions. For example, positions 100 and
		// 200 with text 20 wide give 140.
		return (startPosition + endPosition - textLength) / 2.0f;
	}

	@Override
	public String convertTimeToText(float time)
	{
		int value = (int)time + 1;	// 1始まり
		return Integer.toString(value);
	}
}
