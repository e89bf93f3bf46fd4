/*
 * Draws the power test result on the graph canvas: a polyline of power against torque on the main
 * vertical scale, then, on the sub vertical scale, a straight line between the first and last rpm
 * and a dot for each entry whose real rpm is valid. Every position comes from the calculators held
 * in the graph environment of this layer's cell. The three passes read the same aggregated list in
 * index order.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.data.list.powertest.PowerTestAggregatedList;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestResultGraphData;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class GraphPowerTestResultLayer extends GraphLayer
{
	//==============================================================================================
	//
	// Constructors
	//
	//==============================================================================================

	public GraphPowerTestResultLayer(Context context)
	{
		super(context);
	}

	public GraphPowerTestResultLayer(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GraphPowerTestResultLayer(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphPowerTestResultLayer(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	protected void doDraw(final Canvas canvas)
	{
		// The cell environment supplies both the graph environment and the cell passed to the
		// horizontal calculator, so every x position is computed for this cell.
		GraphCellEnv cellEnv = getCellEnv();
		GraphEnv graphEnv = cellEnv.getGraphEnv();
		GraphResources rsrcs = getGraphResources();
		PowerTestAggregatedList list = graphEnv.getPowerTestResultGraphDataList();
		GraphHorizontalCalculator hcl = graphEnv.getHorizontalEnv().getCalculator();
		GraphVerticalCalculator cl = graphEnv.getMainCalculator();
		Paint powerPaint = rsrcs.getStyledStrokePaint(3);

		int i;
		int cnt = list.getCount();
		Path path = new Path();
		PowerTestResultGraphData data;
		// The first entry starts the path with moveTo and each later entry extends it with lineTo,
		// so points are joined in list order, not sorted by torque; with an empty list the path
		// stays empty.
		for(i=0; i<cnt; i++){
			data = list.getDataAtIndex(i);
			float x = hcl.calculatePosition(cellEnv, data.getTorque());
			float y = cl.calculatePositionWithValue(data.getPower());
			if(i == 0){
				path.moveTo(x,y);
			}
			else{
				path.lineTo(x,y);
			}
		}
		canvas.drawPath(path, powerPaint);

		// Reassigning cl to the sub calculator puts the rpm line and the dots on a different
		// vertical scale from the power curve drawn above.
		cl = graphEnv.getSubCalculator();
		Paint rpmPaint = rsrcs.getStyledStrokePaint(2);
		// The rpm line takes its x positions from indices 0 and cnt-1 rather than from torque
		// values, joining the first and last rpm directly.
		canvas.drawLine(hcl.calculatePosition(cellEnv, 0), cl.calculatePositionWithValue(list.getFirstRpm()),
				hcl.calculatePosition(cellEnv, cnt-1), cl.calculatePositionWithValue(list.getLastRpm()), rpmPaint);

		Paint realRpmPaint = rsrcs.getStyledFillPaint(2);
		float radius = graphEnv.getTheme().getDotWidth();
		// Dots sit at x for index i on the sub scale; entries whose real rpm is not valid are
		// skipped and leave gaps.
		for(i=0; i<cnt; i++){
			data = list.getDataAtIndex(i);
			if(data.isRealRpmValid()){
				float x = hcl.calculatePosition(cellEnv, i);
				float y = cl.calculatePositionWithValue(data.getRealRpm());
				canvas.drawCircle(x, y, radius, realRpmPaint);
			}
		}
	}
}
