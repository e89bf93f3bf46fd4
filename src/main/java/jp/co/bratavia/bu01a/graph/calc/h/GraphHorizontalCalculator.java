/*
 * Base for horizontal axis calculators. setup derives a pixels-per-time-unit multiplier from the
 * horizontal environment, subclasses map between time, data index and x position per cell, and
 * create picks a subclass from a time format id. setup must run before calculatePosition or
 * convertTimeToText, which read _env and _timeMultiplier.
 */
package jp.co.bratavia.bu01a.graph.calc.h;

import android.graphics.Paint;

import jp.co.bratavia.bu01a.graph.calc.h.result.GraphInterResultHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.calc.h.result.GraphWingateResultHorizontalCalclator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.lib.util.MethodLog;

public abstract class GraphHorizontalCalculator {
    private GraphHorizontalEnv _env;
    private float _timeMultiplier;

    public void setup(GraphHorizontalEnv horizontalEnv) {
        _env = horizontalEnv;

        // 横軸計算環境セットアップ
        float cellWidth = horizontalEnv.getCellWidth();
        // The visible width is rounded up to whole cells so the multiplier spans complete cells;
        // width 25 with cellWidth 10 gives c = 3 and 30, and with cellDispWidth 100 and 3 cells
        // the multiplier is 300 / 30 = 10.
        float viewTimeWidth = horizontalEnv.getGaugeEnv().createWidth();
        float c = (float) Math.ceil(viewTimeWidth / cellWidth);
        viewTimeWidth = c * cellWidth;
        _timeMultiplier = horizontalEnv.getCellDispWidth() * horizontalEnv.getCellCount()
            / viewTimeWidth;
    }

    protected float getTimeMultiplier() {
        return _timeMultiplier;
    }

    public abstract void setupCellEnv(GraphCellEnv env);

    public abstract float calculatePositionAtTime(GraphCellEnv env, float time);

    public abstract float calculateTimeAtPosition(GraphCellEnv env, float position);

    public abstract float calculatePositionAtDataIndex(GraphCellEnv env, int dataIndex);

    public abstract float calculateMeterTextPosition(float xStart, float xEnd, Paint paint, String meterText);

    /**
     * Positions are measured from the cell's start, so a time equal to getStart maps to 0.
     */
    public float calculatePosition(GraphCellEnv graphCellEnv, float time) {
        return (time - graphCellEnv.getStart()) * _timeMultiplier;
    }

    public String convertTimeToText(float time) {
        return _env.getUnitValueTextConveter().convertFloat(time);
    }

    /**
     * Several ids share the time-based calculator; an unknown id is logged and null is returned,
     * so callers must handle null.
     */
    public static GraphHorizontalCalculator create(int timeFormatId) {
        GraphHorizontalCalculator ret = null;
        switch (timeFormatId) {
            case 0:
			case 1:
            case 4:
            case 5:
            case 7: {
                ret = new GraphTimeHorizontalCalculator();
            } break;

            case 2: {
                ret = new GraphProgramHorizontalCalculator();
            } break;

            case 3: {
                ret = new GraphInterResultHorizontalCalculator();
            } break;

            case 6: {
                ret = new GraphWingateResultHorizontalCalclator();
            } break;

            default: {
                MethodLog.e("timeFormat(%d)が不当", timeFormatId);
            } break;
        }
        return ret;
    }
}
