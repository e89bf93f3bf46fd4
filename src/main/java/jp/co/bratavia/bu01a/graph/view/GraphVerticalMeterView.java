/*
 * Draws a graph's vertical scale: gauge value labels, a bracketed unit name at the top and, for
 * time axes, a bracketed time unit at the bottom. The graph must call setup() before anything is
 * drawn, since it stores the environment, resources and calculator. It must call
 * tellModifyCalculator() whenever the calculator's gauge set changes, which refreshes the unit
 * text and redraws. When the environment has a step-result layer, setup() adds a column-title
 * child instead. Drawing of the scale is skipped while that child is visible.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.textview.TextView;

public class GraphVerticalMeterView extends LinearLayout {
    private GraphResources _rsrcs;
    private float _topMargin;
    private float _bottomMargin;

    private float _fontTop;
    private float _fontBottom;
    private float _valueYPosOfs;
    private GraphVerticalCalculator _calculator;
    private String _unitName;
    private String _timeUnitName;
    private GraphEnv _graphEnv;
    private StepResultUnitView _stepResultUnitView;

    public GraphVerticalMeterView(Context context) {
        super(context);
    }

    public GraphVerticalMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    public GraphVerticalMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }


    public GraphVerticalMeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
   }

    private void prepare(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GraphVerticalMeterView);
        // Styleable index 1 supplies the top margin and index 0 the bottom margin. Both default to
        // 0.
        _topMargin = a.getDimensionPixelSize(1, 0);
        _bottomMargin = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public void setup(GraphEnv graphEnv, GraphResources resources, GraphVerticalCalculator calculator, boolean timeUnit) {
        _graphEnv = graphEnv;
        _rsrcs = resources;
        Paint.FontMetrics fontMetrics = _rsrcs.getMeterFontMetrics();
        _fontTop = fontMetrics.top;
        _fontBottom = fontMetrics.bottom;
        // This offset makes each label's glyphs centre vertically on its gauge line. dispatchDraw
        // subtracts fontBottom from the line position, and this offset adds it back, minus half of
        // (ascent+descent). With ascent -20, descent 5 and bottom 6, the offset is 10-2.5+6 =
        // 13.5, so the baseline lands 7.5 below the line.
        _valueYPosOfs = - fontMetrics.ascent / 2.0f - fontMetrics.descent / 2.0f + _fontBottom;

        _calculator = calculator;
        if (timeUnit) {
            _timeUnitName = graphEnv.getHorizontalEnv().getUnitText();
            if (_timeUnitName != null) {
                _timeUnitName = String.format("[%s]", _timeUnitName);
            }
        } else {
            // A time-unit meter never gets a step-result child. Otherwise the child is added only
            // when the step-result layer index is non-negative.
            if (_graphEnv.getStepResultLayerIndex() >= 0) {
                _stepResultUnitView = StepResultUnitView.create(getContext(), _graphEnv);
                addView(_stepResultUnitView);
            }
        }
        tellModifyCalculator();
        invalidate();
    }

    /**
     * This is the pixel span between the two styled margins that the gauge positions are measured
     * over.
     */
    public float getMeteredHeight() {
        return getHeight() - (_bottomMargin + _topMargin);
    }

    /**
     * This uses _rsrcs when a calculator is set, so it must run after setup(). A redraw is
     * requested whenever a calculator or a time unit is present.
     */
    public void tellModifyCalculator() {
        boolean inv = _timeUnitName != null;
        if (_calculator != null) {
            GraphGaugeEnvSet set = _calculator.getGaugeEnvSet();
            if (set != null) {
                _unitName = _rsrcs.getStyledUnitName(set.getStyle());
            } else {
                _unitName = null;
            }
            if (_unitName != null) {
                _unitName = String.format("[%s]", _unitName);
            }

            inv = true;
        }
        if (inv) {
            invalidate();
        }
    }

    public void setStepResultUnitViewShown(boolean flag) {
        if (_stepResultUnitView == null) {
            return;
        }
        _stepResultUnitView.setVisibility(flag ? VISIBLE : INVISIBLE);
        invalidate();
    }

    protected void dispatchDraw(Canvas canvas) {
        // The do/while(false) lets each check break out of the custom drawing while still drawing
        // the children below.
        do {
            if (_graphEnv == null)
                break;

            if (_stepResultUnitView != null && _stepResultUnitView.getVisibility() == VISIBLE) {
                break;
            }
            float Y = getHeight() - _bottomMargin;

            // Labels are centred horizontally in a band of graphVMeterWidth pixels at the right
            // edge of the view.
            float centerX = getWidth() - getResources().getDimensionPixelSize(R.dimen.graphVMeterWidth) / 2.0f;

            if (_calculator != null) {
                GraphGaugeEnvSet set = _calculator.getGaugeEnvSet();
                if (set != null) {
                    int style = set.getStyle();

                    final Paint paint = _rsrcs.getStyledMeterPaint(style);

                    final GraphGaugeEnv ev = _calculator.getGaugeEnv();
                    final PrimitiveTextConverter cvt = _rsrcs.getStyledUnitTextConverter(style);

                    int gc = ev.getGaugeCount();
                    for (int i = 0; i < gc; i++) {
                        float value = ev.getGaugeAtIndex(i);
                        // Gauge positions are measured upward from the bottom margin. y is the
                        // line position minus fontBottom. The first gauge with y below 0 ends the
                        // loop, and gauges after it are not drawn. For example, a line at 4 with
                        // fontBottom 6 gives y = -2.
                        float y = Y - _calculator.calculatePositionWithValue(value) - _fontBottom;
                        if (y < 0)
                            break;
                        final String txt = cvt.convertFloat(value);
                        final float wid = paint.measureText(txt);
                        canvas.drawText(txt, centerX - wid / 2.0f
                                ,
                                y + _valueYPosOfs, paint);
                    }
                    if (_unitName != null) {
                        // Drawing the baseline at -fontTop puts the top of the text at the view's
                        // top edge.
                        canvas.drawText(_unitName, centerX - paint.measureText(_unitName) / 2.0f, -_fontTop, paint);

                    }
                }
            }

            if (_timeUnitName != null) {
                final Paint paint = _rsrcs.getStyledMeterPaint(9);
                canvas.drawText(_timeUnitName, centerX - paint.measureText(_timeUnitName) / 2.0f
                        ,
                        getHeight() - _fontBottom, paint);
            }
        } while (false);

        super.dispatchDraw(canvas);
    }


    private static class StepResultUnitView extends LinearLayout {

        public StepResultUnitView(Context context) {
            super(context);
        }

        public StepResultUnitView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StepResultUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }


        public StepResultUnitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * This builds a vertical column that holds one tinted title per data-source column, each
         * given an equal share of the height. The column's height is the cell display height minus
         * graphHMeterHeight, placed below graphTopMargin. With no data source or zero columns, it
         * returns the empty column.
         */
        public static StepResultUnitView create(Context context, GraphEnv env) {
            StepResultUnitView view = new StepResultUnitView(context);
            view.setOrientation(VERTICAL);
            Resources resources = context.getResources();
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Math.round(env.getCellDispHeight() - resources.getDimensionPixelSize(R.dimen.graphHMeterHeight)));
            lp.topMargin = resources.getDimensionPixelSize(R.dimen.graphTopMargin);
            view.setLayoutParams(lp);

            IGraphRowColumnDataSource ds = env.getRowColumnDataSource();
            if (ds == null)
                return view;

            int nColumn = ds.getColumnCount();
            if (nColumn == 0)
                return view;

            ContextThemeWrapper ctx =
                    new ContextThemeWrapper(context, R.style.InterRunningResultChartTitleItem);
            // A height of 0 with weight 1 makes every title share the column's height equally.
            LayoutParams itemLp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0,
                1.0f);
            int color = ds.getTintColor();
            for (int i = 0; i < nColumn; i++) {
                TextView tv = new TextView(ctx);
                tv.setTextColor(color);
                String text = ds.getColumnTitleAtIndex(i);
                tv.setText(text);
                view.addView(tv, itemLp);
            }
            return view;
        }
    }
}
