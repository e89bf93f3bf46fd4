/*
 * Shared position maths for result-screen graphs. Time and x position convert linearly through
 * getTimeMultiplier, offset by the cell's start time, so the two conversion methods are exact
 * inverses. Each data index maps to the centre of its slot within the cell's visible range.
 * Subclasses still supply cell setup and label text.
 */
package jp.co.bratavia.bu01a.graph.calc.h.result;

import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;

/**
 * 結果画面用の横方向計算クラスです。
 *
 */
public abstract class GraphResultHorizontalCalculator extends GraphHorizontalCalculator
{
	// ====================================================================================================
	@Override
	public float calculatePositionAtTime(GraphCellEnv env, float time)
	{
		return (time - env.getStartTime()) * getTimeMultiplier();
	}

	// ====================================================================================================
	@Override
	public float calculateTimeAtPosition(GraphCellEnv env, float position)
	{
		return (position / getTimeMultiplier()) + env.getStartTime();
	}

	// ====================================================================================================
	@Override
	public float calculatePositionAtDataIndex(GraphCellEnv env, int dataIndex)
	{
		int cellWidth = env.getHorizontalEnv().getCellDispWidth();
		float time_width = env.getEnd() - env.getStart();
		// Each index gets cellWidth / (end - start) pixels, and the half-slot offset below centres
		// it. For example, width 300 over the range 0 to 3 puts index 1 (startIndex 0) at 100 + 50
		// = 150.
		float time = (dataIndex - env.getStartIndex()) * cellWidth / time_width;
		return time + (cellWidth / time_width / 2.0f);
	}
}
