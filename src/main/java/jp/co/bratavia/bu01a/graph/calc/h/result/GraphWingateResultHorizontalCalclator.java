/*
 * Horizontal calculator for the Wingate result graph, where each data step covers a span of 5000
 * milliseconds converted by CalcTool. setupCellEnv divides the visible start/end range by that
 * span to find clamped step indices and passes them to afterSetup. When no data source or list is
 * present, it passes zeros instead. Labels show the time truncated to a whole number and are drawn
 * at the given centre position unchanged.
 */
package jp.co.bratavia.bu01a.graph.calc.h.result;

import android.graphics.Paint;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;

/**
 * 結果画面ウィンゲイト用の横方向計算クラスです。
 *
 */
public class GraphWingateResultHorizontalCalclator extends GraphResultHorizontalCalculator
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
		float span = CalcTool.convertMillisToSecond(5000);
		// Truncation picks the step that contains start, and a negative result is clamped to 0
		// below.
		int startIndex = (int) (start / span);

		if(startIndex < 0){
			startIndex = 0;
		}

		// The step that ends at end is the last one counted. With span s, an end of 4s or 4.5s
		// gives index 3, which is then capped at stepCount - 1.
		int endIndex = (int)(end / span) - 1;
		int stepCount = list.getStepCount();

		if(endIndex >= stepCount){
			endIndex = stepCount - 1;
		}

		env.afterSetup(startIndex, endIndex, start, end);
	}

	// ====================================================================================================
	@Override
	public String convertTimeToText(float time)
	{
		return Integer.toString((int)time);
	}

	// ====================================================================================================
	@Override
	public float calculateMeterTextPosition(float centerPosition, float tickInterval, Paint paint, String text)
	{
		// Text width and tick interval are ignored, so labels sit exactly at centerPosition.
		return centerPosition;
	}
}
