/*
 * Draws two result series, each as dots plus a polyline. The weight series is placed with the main
 * vertical calculator and the VO2 series with the sub vertical calculator. doDraw stores the
 * canvas, the cell environment and the horizontal calculator in fields, and then runs point and
 * line. Both helpers read those fields, so they only work when called from doDraw. Nothing is
 * drawn when the run result has no weight graph data.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;

import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessGraphData;
import jp.co.bratavia.bu01a.data.runresult.PhysicalFitnessRunResult;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class GraphPhysicalFitnessResultLayer extends GraphLayer {
	public GraphPhysicalFitnessResultLayer(Context context) {
		super(context);
	}
	
	public GraphPhysicalFitnessResultLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GraphPhysicalFitnessResultLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphPhysicalFitnessResultLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * These fields are refilled at the start of every doDraw and carry state from doDraw into
	 * point and line.
	 */
	Canvas _canvas;
	GraphCellEnv _cellEnv;
	GraphHorizontalCalculator _hCalc;
	@Override
	protected void doDraw(Canvas canvas){
		_canvas = canvas;
		
		_cellEnv = getCellEnv();
		GraphEnv env = _cellEnv.getGraphEnv();
		GraphResources res = getGraphResources();
		
		// A run result of any other type throws ClassCastException at this cast.
		PhysicalFitnessRunResult runResult = (PhysicalFitnessRunResult) env.getRunResult();
		
		if(runResult.getGraphWtData() == null) return;
		
		PhysicalFitnessGraphData[] wtGraphData = runResult.getGraphWtData().toArray(new PhysicalFitnessGraphData[0]);
		PhysicalFitnessGraphData[] vo2GraphData = runResult.getGraphVo2Data().toArray(new PhysicalFitnessGraphData[0]);
		PhysicalFitnessGraphData[] wtPointData = runResult.getGraphWtPointData().toArray(new PhysicalFitnessGraphData[0]);
		PhysicalFitnessGraphData[] vo2PointData = runResult.getGraphVo2PointData().toArray(new PhysicalFitnessGraphData[0]);
		
		// The horizontal calculator comes from the graph's horizontal environment, not from
		// cellEnv.getHorizontalCalculator() as in the other layers.
		_hCalc = env.getHorizontalEnv().getCalculator();
		
		GraphVerticalCalculator mainCalc = env.getMainCalculator();
		// Within each series the dots are drawn first, so the line is painted over them.
		point(wtPointData,mainCalc,res.getStyledFillPaint(3),canvas);
		line(wtGraphData,mainCalc,res.getStyledStrokePaint(3),canvas);
		
		GraphVerticalCalculator subCalc = env.getSubCalculator();
		point(vo2PointData,subCalc,res.getStyledFillPaint(8),canvas);
		line(vo2GraphData,subCalc,res.getStyledStrokePaint(8),canvas);
	}
	
	/**
	 * Draws one dot per entry at the theme's dot width. An entry is skipped when either coordinate
	 * is NaN. x is mapped by the horizontal calculator against the cell environment, and y by the
	 * given vertical calculator.
	 */
	private void point(PhysicalFitnessGraphData[] points, GraphVerticalCalculator vCalc, Paint paint, Canvas canvas){
		int pointCnt = points.length;
		float r = this.getGraphEnv().getTheme().getDotWidth();
		for (int i=0; i<pointCnt; i++) {
			
			float x = points[i].getX();// HRの数値
			float y = points[i].getY();
			if(Float.isNaN(x) || Float.isNaN(y)) continue;
			
			x = _hCalc.calculatePosition(_cellEnv, x);
			y = vCalc.calculatePositionWithValue(y);
			
			_canvas.drawCircle(x, y, r, paint);
			Log.d("RRRRR (x,y)=(", x+","+y+"), ("+points[i].getY()+"wt,"+points[i].getX()+"hr)");
		}
	}
	
	/**
	 * Builds one path through the entries in array order and strokes it once. Entries with a NaN
	 * coordinate are skipped, so the line bridges the gap. For example, (1,2), (NaN,5), (3,4)
	 * gives one segment from the first point to the third.
	 */
	private void line(PhysicalFitnessGraphData[] points, GraphVerticalCalculator vCalc, Paint paint, Canvas canvas){
		int pointCnt = points.length;
		Path path = new Path();
		boolean isFirst = true;
		for(int i=0; i<pointCnt; i++){
			float x = points[i].getX();// HRの数値
			float y = points[i].getY();
			if(Float.isNaN(x) || Float.isNaN(y)) continue;
			
			x = _hCalc.calculatePosition(_cellEnv, x);
			y = vCalc.calculatePositionWithValue(y);
			
			// The first valid point starts the path. If every entry is skipped, an empty path is
			// stroked and nothing shows.
			if (isFirst) {
				path.moveTo(x, y);
				isFirst = false;
			} else {
				path.lineTo(x, y);
			}
		}
		
		_canvas.drawPath(path, paint);
	}
}
