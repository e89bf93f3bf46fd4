/*
 * Plots each step's average power as a dot and joins the dots with a polyline. The range is the
 * cell's data indexes widened by one on each side and clamped to the step count. Nothing is drawn
 * when the data source or the result list is missing. Drawing stops at the first step whose
 * average power is NaN. A redraw is requested only when the environment-change flag has the 2 bit
 * set.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

/**
 * 走行中結果だよ。
 */
public class GraphInterResultLayer extends GraphLayer {
	public GraphInterResultLayer(Context context) {
		super(context);
	}
	
	public GraphInterResultLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GraphInterResultLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphInterResultLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * 環境データの変更通知を行う。
	 * @param modifyEnvironmentsFlag 変更された環境を表すビットフラグ。
	 */
	@Override
	public void tellModifyEnvironments(int modifyEnvironmentsFlag) {
		// Only bit value 2 triggers a redraw here. The parent class also reacts to bit value 1.
		if ((modifyEnvironmentsFlag & 2) != 0) {
			setNeedsRedraw();
		}
	}
	
	@Override
	protected void doDraw(Canvas canvas) {
		GraphCellEnv cellEnv = this.getCellEnv();
		GraphEnv env = cellEnv.getGraphEnv();
		GraphDataSource dataSource = env.getDataSource();
		
		if (dataSource == null) {
			return;
		}

		ResultGraphDataList resultList = dataSource.getResultGraphDataList();

		if(resultList == null){
			return;
		}
		
		int startIndex = cellEnv.getStartIndex();
		int endIndex = cellEnv.getEndIndex();
		
		int maxIndex = resultList.getStepCount();
		
		// Widening by one index on each side lets the line segments that cross the cell edges
		// reach points outside the cell. For example, with cell indexes 5..9 and 8 steps, the loop
		// runs over 4..7.
		startIndex = getAdjustedIndex(startIndex - 1, maxIndex);
		endIndex = getAdjustedIndex(endIndex + 1, maxIndex);
		
		Paint paint = getGraphResources().getStyledFillPaint(7);
		float r = env.getTheme().getDotWidth();
		GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		GraphVerticalCalculator vCalc = env.getMainCalculator();
		Path path = null;
		
		// 各STEPの平均パワーを点と線で描く
		for (int i=startIndex; i<=endIndex; i++) {
			float yf = resultList.getStepDataAtIndex(i).getAveragePower();
			
			// The loop uses break rather than continue, so no step after the first NaN is drawn,
			// even if a later value is a number.
			if (Float.isNaN(yf)) { break; }
			
			yf = vCalc.calculatePositionWithValue(yf);
			
			float x = hCalc.calculatePositionAtDataIndex(cellEnv, i);
			float y = yf;
			
			canvas.drawCircle(x, y, r, paint);
			
			// The first drawn point starts the path and each later point extends it. The dot is
			// drawn before this branch, so every point gets a dot.
			if (path == null) {
				path = new Path();
				path.moveTo(x, y);
				
				continue;
			}
			
			path.lineTo(x, y);
		}
		
		// path stays null when no point was drawn, and then no line is drawn.
		if (path != null)
		{
			Paint basePaint = getGraphResources().getStyledStrokePaint(7);
			
			canvas.drawPath(path, basePaint);
		}
		
		return;
	}
	
	/**
	 * インデックスがデータ範囲内に収まるように修正する。
	 * @param targetIndex 対象のインデックス。
	 * @param maxIndex データ数。
	 * @return 修正後のインデックス。
	 */
	private static int getAdjustedIndex(int targetIndex, int maxIndex) {
		// This clamps the index into [0, maxIndex - 1]. For example, with maxIndex 10, -1 becomes
		// 0, 10 becomes 9, and 4 stays 4.
		if (targetIndex < 0) {
			targetIndex = 0;
		} else if (targetIndex >= maxIndex) {
			targetIndex = maxIndex - 1;
		}
		
		return targetIndex;
	}
}
