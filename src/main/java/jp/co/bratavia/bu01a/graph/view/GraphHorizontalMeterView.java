/*
 * Draws the horizontal axis strip of a graph cell: a border line along the top edge every time,
 * and then, unless the meter is hidden, one time label for each gauge step from the cell's start
 * to its end. Label positions and text come from the cell's horizontal calculator. setup must run
 * before drawing outside edit mode, because onDraw uses the stored environment and resources;
 * setMeterHidden redraws only when the flag actually changes.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;

//==========================================================================
public class GraphHorizontalMeterView extends View
{
    private boolean _isMeterHidden;

    //----------------------------------------------------------------------
    public GraphHorizontalMeterView(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------
    public GraphHorizontalMeterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------
    public GraphHorizontalMeterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //----------------------------------------------------------------------
    public GraphHorizontalMeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------
    public void setup(GraphCellEnv cellEnv, GraphResources rsrcs)
    {
        _cellEnv = cellEnv;
        _rsrcs   = rsrcs;
        _isMeterHidden	= false;

        invalidate();
    }

    //----------------------------------------------------------------------
    public boolean isMeterHidden()
    {
    	return _isMeterHidden;
    }

    //----------------------------------------------------------------------
    public void setMeterHidden(boolean flag)
    {
    	if (flag == _isMeterHidden)
    	{
    		return;
    	}

        _isMeterHidden = flag;

    	invalidate();
    }

    //----------------------------------------------------------------------
    @Override
    public void onDraw(Canvas canvas)
    {
        // In the layout editor no environment has been set, so drawing stops before the resources
        // are used.
        if (isInEditMode())
        {
            return;
        }

        Paint    paint    = _rsrcs.getOuterPaint();

        // Drawing at half the stroke width keeps the whole thickness of the border line inside the
        // view's top edge.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawLine(0, half, getWidth(), half, paint);

        if (_isMeterHidden)
        {
        	return;
        }

        GraphHorizontalCalculator calculator = _cellEnv.getHorizontalCalculator();

        paint = _rsrcs.getStyledMeterPaint(9);
        // Font metrics top is negative above the baseline, so negating it places the baseline so
        // that the tallest glyphs start at y = 0.
        float mx = -_rsrcs.getMeterFontMetrics().top;

        float end   = _cellEnv.getEnd();
        float step  = _cellEnv.getHorizontalEnv().getGaugeEnv().getGaugeStep();
        float start = _cellEnv.getStart();
        float x0    = calculator.calculatePosition(_cellEnv, start);

        // Each pass labels the left end of one step interval and positions the text against that
        // interval's two x positions. For example, start 0, end 60 and step 30 give labels for 0,
        // 30 and 60, and the last interval ends at 90, beyond the cell's end.
        while (start <= end)
        {
            float tmp = start;
            start += step;
            float x1 = calculator.calculatePosition(_cellEnv, start);
            String t = calculator.convertTimeToText(tmp);
            // A time that the calculator turns into null text is skipped, but x0 still advances so
            // later labels keep their positions.
            if (t != null)
            {
                float x = calculator.calculateMeterTextPosition(x0, x1, paint, t);
                canvas.drawText(t, x, mx, paint);
            }
            x0 = x1;
        }
    }

    //----------------------------------------------------------------------
    private GraphCellEnv _cellEnv;
    private GraphResources _rsrcs;
}
