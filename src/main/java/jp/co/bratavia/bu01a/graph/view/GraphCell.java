/*
 * A graph cell that stacks one GraphLayer per layer environment inside the "layers" frame, above a
 * horizontal meter view, and passes time, data and environment notifications on to every layer.
 * onFinishInflate must have found the meter view, and setup must run before the other methods,
 * because they use _cellEnv, _layerArray and _hmeterView. setup creates the layers on its first
 * call only, binds them to the cell environment, and clears the cached style state. That lets
 * tellModifyEnvironments compare the graph environment with its cache and send layers a bit mask
 * of what changed. Notifications that carry times or indices are first checked against the cell's
 * own range.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.graph.layer.GraphLayer;

//==========================================================================
public class GraphCell extends RelativeLayout
{
    private GraphCellEnv _cellEnv;
    private GraphHorizontalMeterView _hmeterView;
    private GraphLayer[] _layerArray;


    //----------------------------------------------------------------------
    public GraphCell(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------
    public GraphCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------
    public GraphCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------
    public GraphCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        _hmeterView = (GraphHorizontalMeterView)findViewById(R.id.hmeter);
    }

    //----------------------------------------------------------------------
    public final GraphCellEnv getCellEnv()
    {
        return _cellEnv;
    }

    //----------------------------------------------------------------------
    public void setup(GraphCellEnv cellEnv, GraphResources rsrcs)
    {
        _cellEnv = cellEnv;

        GraphEnv graphEnv = _cellEnv.getGraphEnv();

        // create layers
        if (_layerArray == null)
        {
            // Layers are created only on the first setup call, so a cell that is set up again
            // keeps the layers and the layer count of its first environment.
            FrameLayout fl = (FrameLayout)findViewById(R.id.layers);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            int count = graphEnv.getLayerCount();

            _layerArray = new GraphLayer[count];

            for (int i = 0; i < count; i++)
            {
                GraphLayerEnv layerEnv = graphEnv.getLayerEnvAtIndex(i);
                // When createGraphLayer returns null, nothing is added to the frame and that slot
                // of _layerArray stays null.
                GraphLayer layer = GraphLayer.createGraphLayer(layerEnv, getContext(), rsrcs);
                if (layer != null)
                {
                    // A layer of type 8 starts invisible, which matches _isStepResultLayerShown
                    // starting as false.
                    int type = layerEnv.getLayerType();
                    // step result layer starts hidden
                    if (type == 8)
                    {
                        layer.setVisibility(View.INVISIBLE);
                    }
                    _layerArray[i] = layer;
                    fl.addView(layer, lp);
                }
            }
        }

        // setup layers
        for (GraphLayer layer : _layerArray)
        {
            layer.setup(_cellEnv);
        }

        // The meter view's setup also clears its hidden flag.
        _hmeterView.setup(_cellEnv, rsrcs);

        // The cached values are reset so that the next tellModifyEnvironments call treats any
        // style or gauge index other than -1 as changed and sets those mask bits; the swap bit is
        // then set only if the environment is currently swapped.
        _mainStyle    = -1;
        _subStyle     = -1;
        _vgaugeEnvIndex            = -1;
        _isVerticalCalculatorSwapped = false;

        tellModifyEnvironments();
        setNeedsRedraw();
    }

    //----------------------------------------------------------------------
    private int _mainStyle;
    private int _subStyle;
    private int _vgaugeEnvIndex;
    private boolean _isVerticalCalculatorSwapped;
    /**
     * The only cached value that setup does not reset, so the step result visibility state carries
     * over when the cell is set up again.
     */
    private boolean _isStepResultLayerShown;

    //----------------------------------------------------------------------
    public void tellModifyEnvironments()
    {
        GraphEnv graphEnv = _cellEnv.getGraphEnv();

        int mask = 0;

        boolean flag = graphEnv.isStepResultShown();
        // Visibility is recomputed only when the step result flag changes. Type 3 layers always
        // stay visible, type 8 follows the new flag, and every other layer takes the old flag,
        // which is the opposite of the new one. For example, when flag becomes true, type 8 is
        // shown and the other non-type-3 layers are hidden.
        if (flag != _isStepResultLayerShown)
        {
            for (int i = 0, count = _layerArray.length; i < count; i++)
            {
                GraphLayer layer = _layerArray[i];
                int type = layer.getLayerEnv().getLayerType();
                boolean show;
                switch (type)
                {
                case 3:
                    show = true;
                    break;
                case 8:
                    show = flag;
                    break;
                default:
                    show = _isStepResultLayerShown;
                    break;
                }
                layer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
            // The meter labels are hidden while the step result is shown; the meter's border line
            // is still drawn.
            _hmeterView.setMeterHidden(flag);
            _isStepResultLayerShown = flag;
        }

        GraphVerticalCalculator calculator = graphEnv.getMainCalculator();
        int style = calculator.getGaugeEnvSet().getStyle();

        if (_mainStyle != style)
        {
            _mainStyle = style;
            // Mask bits: 0x1 for a main style change, 0x2 together with 0x8 for a gauge
            // environment index change, 0x4 for a sub style change, and 0x10 for a swap change.
            mask |= 0x1;
        }

        int envIndex = calculator.getGaugeEnvIndex();
        if (_vgaugeEnvIndex != envIndex)
        {
            _vgaugeEnvIndex = envIndex;
            mask |= (0x2 | 0x8);
        }

        // The sub calculator can be null, in which case the sub style is not tracked and bit 0x4
        // is never set.
        calculator = graphEnv.getSubCalculator();
        if (calculator != null)
        {
            style = calculator.getGaugeEnvSet().getStyle();
            if (_subStyle != style)
            {
                _subStyle = style;
                mask |= 0x4;
            }
        }

        if (_isVerticalCalculatorSwapped != graphEnv.isVerticalCalclatorSwapped())
        {
            // Because the two values differ here, flipping the cached flag makes it equal to the
            // environment's value.
            _isVerticalCalculatorSwapped = !_isVerticalCalculatorSwapped;
            mask |= 0x10;
        }

        // Layers are notified only when at least one bit is set, so calling this with nothing
        // changed costs only the comparisons.
        if (mask != 0)
        {
            for (GraphLayer layer : _layerArray)
            {
                layer.tellModifyEnvironments(mask);
            }
        }
    }

    //----------------------------------------------------------------------
    public void setNeedsRedraw()
    {
        // Each layer is asked to redraw, and the meter view is invalidated with them so the axis
        // labels stay in step.
        for (GraphLayer layer : _layerArray)
        {
            layer.setNeedsRedraw();
        }

        _hmeterView.invalidate();
    }

    //----------------------------------------------------------------------
    public void setTime(float ms)
    {
        for (GraphLayer layer : _layerArray)
        {
            layer.setTime(ms);
        }
    }

    //----------------------------------------------------------------------
    public void tellUpdateProgramDataList()
    {
        for (GraphLayer layer : _layerArray)
        {
            layer.tellUpdateProgramDataList();
        }
    }

    //----------------------------------------------------------------------
    public void tellAppendData(float start, float end, int startIndex)
    {
        // The appended span start..end is passed on only if it overlaps the cell's time range,
        // with touching edges counted as overlap. For example, a cell covering 1000..2000 accepts
        // a span 500..1000 but ignores 2001..3000.
        if (end < _cellEnv.getStartTime() || start > _cellEnv.getEndTime())
        {
            return;
        }
        for (GraphLayer layer : _layerArray)
        {
            layer.tellAppendData(startIndex);
        }
    }

    //----------------------------------------------------------------------
    public void tellChangeProgramData(int startIndex, int count, int flags)
    {
        // The range is clipped to the cell's index range. For example, with cell indices 10..20,
        // startIndex 5 and count 8 give endIndex 12, start clipped to 10, and count 12-10+1 = 3.
        int endIndex = startIndex + count - 1;
        int top      = _cellEnv.getStartIndex();
        if (endIndex < top)
        {
            return;
        }
        int last     = _cellEnv.getEndIndex();
        if (startIndex > last)
        {
            return;
        }

        if (startIndex < top)
        {
            startIndex = top;
        }
        if (endIndex > last)
        {
            endIndex = last;
        }
        // This also catches an empty request: with top 10, startIndex 15 and count 0, endIndex is
        // 14, both range checks pass, and this returns.
        if (startIndex > endIndex)
        {
            return;
        }

        count = endIndex - startIndex + 1;

        for (GraphLayer layer : _layerArray)
        {
            layer.tellChangeProgramData(startIndex, count, flags);
        }
    }

    //----------------------------------------------------------------------
    public void tellAppendHeartRate(float avg, float sd)
    {
        GraphCellEnv cellEnv = getCellEnv();
        // The call is dropped only when both values fall outside the cell's time, and the layers
        // receive only avg.
        if (!cellEnv.isInnerTime(avg) &&
            !cellEnv.isInnerTime(sd))
        {
            return;
        }

        for (GraphLayer layer : _layerArray)
        {
            layer.tellAppendHeartRate(avg);
        }
    }

    //----------------------------------------------------------------------
    public void tellAppendEventFlag(float ms)
    {
        // Event flags are not checked against the cell's time range, so every layer receives every
        // flag.
        for (GraphLayer layer : _layerArray)
        {
            layer.tellAppendEventFlag(ms);
        }
    }

    //----------------------------------------------------------------------
    public void setTintColor(int color)
    {
    }
}
