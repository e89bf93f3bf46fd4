/*
 * Draws one graph cell's content for either the main or the sub gauge. Depending on the style, it
 * draws program torque blocks when a matching program is loaded, a line of torque, power,
 * revolution or calorie samples, or a heart-rate line. Change notices pick the vertical
 * calculator, style and data mask, then ask for a full redraw or an append draw, and doDraw or
 * doAppendDraw branch on the style. Incremental state (_lastIndex, the pixel-column y range and
 * the heart-rate drawer's last point) lets append draws continue the line. resetPrev clears that
 * state on init, on setup and on every full redraw request.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.PowerTestAssistantData;
import jp.co.bratavia.bu01a.data.program.list.assistant.PowerTestProgramAssistantList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;

public class GraphContentLayer extends GraphLayer {
    
    /**
     * Vertical calculator of the main or sub gauge, chosen in setModifyEnvironments; doDraw and
     * doAppendDraw dereference it, so that method must run before any draw.
     */
    private GraphVerticalCalculator _vCalc;
    private int _style;
    private int _dataMask;
    /**
     * Equals _style when the loaded program's type matches the style, otherwise -1; each "_style
     * == _progStyle" test chooses program drawing over measured-data drawing.
     */
    private int _progStyle;
    private HeartRateDrawer _hrDrawer;
    /**
     * Last revolution index joined to the path with lineTo; -1 makes the next doDrawRevolution
     * compute its start from the cell start time instead of resuming.
     */
    private int _lastIndex;
    /**
     * Smallest and largest rounded y seen in the current pixel column, kept across append draws so
     * a resumed line keeps collapsing points in that column.
     */
    private int _minYPos;
    private int _maxYPos;
    private boolean _isNeedsAppendDraw;
    /**
     * Shared with HeartRateDrawer: true means the next heart-rate segment must begin with a moveTo
     * to the stored previous point.
     */
    private boolean _isResetPosition;
    
    
    /**
     * GraphContentLayer を作成します.
     */
    public GraphContentLayer(Context context) {
        super(context);
    }
    
    @Override
    protected void init(GraphLayerEnv layerEnv, GraphResources resources) {
        super.init(layerEnv, resources);
        resetPrev();
    }
    
    @Override
    public void setup(GraphCellEnv cellEnv) {
        super.setup(cellEnv);
        resetPrev();
    }
    
    /**
     * Drops all incremental drawing state so the next draw starts over from the cell's start.
     */
    private void resetPrev() {
        if (_hrDrawer != null) {
            _hrDrawer.reset();
        }
        _lastIndex = -1;
        _minYPos = Integer.MIN_VALUE;
        _maxYPos = Integer.MIN_VALUE;
    }
    
    
    
    @Override
    public boolean isNeedsAppendDraw() {
        return _isNeedsAppendDraw;
    }
    
    /**
     * Invalidates only on the false-to-true change, so several append notices before the next draw
     * cause one invalidate.
     */
    private void setNeedsAppendDraw() {
        if (!_isNeedsAppendDraw) {
            invalidate();
        }
        _isNeedsAppendDraw = true;
    }
    
    @Override
    protected void resetNeedsAppendDraw() {
        _isNeedsAppendDraw = false;
    }
    
    
    
    @Override
    public void tellModifyEnvironments(int mask) {
        boolean subflag = getLayerEnv().isSub();
        
        // Bit 0x10 applies to both main and sub layers and forces a reload regardless of the other
        // bits.
        if ((mask & 0x10) != 0) {
            setModifyEnvironments(subflag);
            return;
        }
        
        // sub and main layers react to different modification bits
        if ((mask & (subflag ? 12 : 3)) != 0) {
            setModifyEnvironments(subflag);
        }
    }
    
    /**
     * Reloads the calculator, style, data mask and program style for this layer's side, then
     * requests a full redraw.
     */
    private void setModifyEnvironments(boolean subflag) {
        GraphEnv ge = getGraphEnv();
        _vCalc = (subflag
                ? ge.getSubCalculator()
                : ge.getMainCalculator());
        _style = _vCalc.getGaugeEnvSet().getStyle();
        
        // Data-type bits that tellAppendData compares against to decide whether new samples
        // concern this style.
        _dataMask = GraphEnv.convertRelatedStyleToDataTypeMask(_style);
        
        // Stays -1 when no program list exists or its type does not fit the style.
        _progStyle = -1;
        ProgramDataList pdl = ge.getProgramDataList();
        if (pdl != null) {
            // program type matching the current style, -1 if none
            int ptype;
            // For example, style 1 with a program list of type 0 gives ptype 0, a match, so
            // _progStyle becomes 1 and program blocks are drawn.
            switch (_style) {
            case 0:
            case 1:
                ptype = 0;
                break;
            case 3:
                ptype = 1;
                break;
            default:
                ptype = -1;
                break;
            }
            if (ptype != -1 && pdl.getProgramType() == ptype) {
                _progStyle = _style;
            }
        }
        
        // setNeedsRedraw is overridden here, so this also clears the incremental state through
        // resetPrev.
        setNeedsRedraw();
    }
    
    
    /**
     * Only a style that is currently drawing the program needs a redraw; otherwise _progStyle is
     * -1 and never equals a valid style.
     */
    @Override
    public void tellUpdateProgramDataList() {
        if (_style == _progStyle) {
            setNeedsRedraw();
        }
    }
    
    
    @Override
    public void tellAppendData(int mask) {
        if ((mask & _dataMask) != 0) {
            setNeedsAppendDraw();
        }
    }
    
    
    @Override
    public void tellAppendHeartRate(float time) {
        // Style 5 is heart rate; a missing drawer means nothing has been drawn yet, so any sample
        // needs drawing.
        if (_style == 5
                && (_hrDrawer == null
                        || _hrDrawer.isAppendDrawNeeded(time))) {
            setNeedsAppendDraw();
        }
    }
    
    
    /**
     * A full redraw repaints from the cell start, so the resume index and column range must be
     * discarded too.
     */
    @Override
    public void setNeedsRedraw() {
        super.setNeedsRedraw();
        resetPrev();
    }
    
    @Override
    protected void doDraw(Canvas canvas) {
        // Without a gauge environment set there is no vertical scale to map values, so nothing is
        // drawn.
        if (_vCalc.getGaugeEnvSet() == null) {
            return;
        }
        
        switch (_style) {
        case 0:
        case 1:
            if (_style == _progStyle) {
                ProgramAssistantList pal
                        = getGraphEnv().getProgramAssistantList();
                ProgramDataList pdl = pal.getProgramDataList();
                // In power-test mode the program comes from the power-test assistant list rather
                // than the plain program data.
                if (pdl.getModeDelegate().getMode() == AppDefine.MODE_POWER_TEST) {
                    doDrawPowerTestProgram(
                            canvas, pal.getPowerTestAssitantList());
                } else {
                    doDrawSlantProgram(
                            canvas, pdl, getGraphResources().getStyledFillPaint(_style), 0);
                }
            } else {
                doDrawRevolution(canvas);
            }
            break;
            
        case 2:
        case 4:
        case 6:
            doDrawRevolution(canvas);
            break;
            
        case 3:
            if (_style == _progStyle) {
                doDrawSlantProgram(
                        canvas, getGraphEnv().getProgramDataList(),
                        getGraphResources().getStyledFillPaint(_style), 0);
            } else {
                doDrawRevolution(canvas);
            }
            break;
        
        // The heart-rate drawer is created lazily the first time style 5 is drawn and then reused,
        // keeping its last point between draws.
        case 5:
            if (_hrDrawer == null) {
                _hrDrawer = new HeartRateDrawer();
            }
            _hrDrawer.doDrawHeartRate(canvas);
            break;
        }
    }
    
    /**
     * Append draws add only new samples: revolution lines resume from _lastIndex and heart-rate
     * lines from the drawer's last sample time.
     */
    @Override
    protected void doAppendDraw(Canvas canvas) {
        if (_vCalc.getGaugeEnvSet() == null) {
            return;
        }
        
        switch (_style) {
        case 0:
        case 1:
        case 3:
            // With a program shown, styles 0, 1 and 3 draw it fully in doDraw and add nothing on
            // append.
            if (_style != _progStyle) {
                doDrawRevolution(canvas);
            }
            break;
            
        case 2:
        case 4:
        case 6:
            doDrawRevolution(canvas);
            break;
        
        case 5:
            if (_hrDrawer == null) {
                _hrDrawer = new HeartRateDrawer();
            }
            _hrDrawer.doAppendDrawHeartRate(canvas);
            break;
        }
    }
    
    
    /**
     * Style 1 shows torque converted with CalcTool.convertKpToNm; every other style keeps the
     * stored value.
     */
    private float getConvertedTorque(float orgTorque, int style) {
        return (style == 1
                ? CalcTool.convertKpToNm(orgTorque)
                : orgTorque);
    }
    
    
    /**
     * Fills one block per program index from the cell's start to end index. Flat segments become
     * rectangles from y=0 to the value; slanted segments become trapezoids from the previous value
     * to the current one, collected into one path.
     */
    private void doDrawSlantProgram(Canvas canvas, ProgramDataList pdl, Paint paint, float staticPrevValue) {
        GraphCellEnv ce = getCellEnv();
        GraphEnv ge = ce.getGraphEnv();
        GraphHorizontalCalculator hc = ce.getHorizontalCalculator();
        
        int start = ce.getStartIndex();
        int end = ce.getEndIndex();
        // A negative index means the cell covers no program range.
        if (start < 0 || end < 0) {
            return;
        }
        
        float prevX = hc.calculatePositionAtDataIndex(ce, start);
        float prevValue, prevPosY;
        boolean isClipped = false;
        // With slants present, the previous height comes from the entry before start, or from
        // staticPrevValue at index 0, so a slant at the left edge of the cell begins at the right
        // height.
        if (pdl.isSlantContained()) {
            prevValue = (start == 0
                    ? staticPrevValue
                    : pdl.getProgramDataAtIndex(start - 1).getKPTorque()
                    );
            prevValue = getConvertedTorque(prevValue, _style);
            prevPosY = _vCalc.calculatePositionWithValue(prevValue);
            isClipped = (Math.round(prevPosY) >= canvas.getHeight());
        } else {
            prevValue = 0;
            prevPosY = 0;
        }
        
        Path slantPath = null;
        int index = start;
        // Index i spans from the x of index i to the x of i+1, so the last index still gets a full
        // block.
        while (index <= end) {
            int nextIndex = index + 1;
            float nextX = hc.calculatePositionAtDataIndex(ce, nextIndex);
            
            ProgramData pd = pdl.getProgramDataAtIndex(index);
            
            float nextValue = getConvertedTorque(pd.getKPTorque(), _style);
            float nextPosY = _vCalc.calculatePositionWithValue(nextValue);
            if (Math.round(nextPosY) >= canvas.getHeight()) {
                isClipped = true;
            }

            // A segment with slant off, or with equal start and end heights, is drawn as a plain
            // rectangle; a zero-height one is skipped.
            if (!pd.isSlantEnabled() || nextPosY == prevPosY) {
                if (nextPosY != 0) {
                    canvas.drawRect(prevX, 0, nextX, nextPosY, paint);
                }
            } else {
                if (nextPosY != 0 || prevPosY != 0) {
                    if (slantPath == null) {
                        slantPath = new Path();
                    }
                    // Closed quadrilateral: down the left edge to y=0, up to the previous height,
                    // across to the new height and back to y=0.
                    slantPath.moveTo(prevX, 0);
                    slantPath.lineTo(prevX, prevPosY);
                    slantPath.lineTo(nextX, nextPosY);
                    slantPath.lineTo(nextX, 0);
                    slantPath.lineTo(prevX, 0);
                }
            }
            
            prevX = nextX;
            prevPosY = nextPosY;
            index = nextIndex;
        }
        
        // All slanted segments are drawn with one drawPath call using the same paint as the
        // rectangles.
        if (slantPath != null) {
            canvas.drawPath(slantPath, paint);
        }
        
        // A clipped value asks the graph env to change the vertical scale so the whole program
        // fits.
        if (isClipped) {
            ge.setVerticalScaleChangeNeeded(true);
        }
    }
    
    
    /**
     * Draws power-test program blocks. Odd indices draw nothing and only move the x position
     * forward, so each even index gets one column, styled by its step count from the certain data
     * index.
     */
    private void doDrawPowerTestProgram(Canvas canvas, PowerTestProgramAssistantList alist) {
        GraphCellEnv ce = getCellEnv();
        GraphEnv ge = ce.getGraphEnv();
        GraphHorizontalCalculator hc = ce.getHorizontalCalculator();
        
        int startIndex = ce.getStartIndex();
        int endIndex = ce.getEndIndex();
        
        if (startIndex < 0 || endIndex < 0) {
            return;
        }
        
        float startX = hc.calculatePositionAtDataIndex(ce, startIndex);
        
        // Example: certain index 4 and start index 8 give (8-4)/2 = 2, so the first even index
        // drawn uses the ramp-down branch; each later even index adds one.
        int restIndex = (startIndex - alist.getCertainDataIndex()) / 2;
        
        boolean isClipped = false;
        int i = startIndex;
        while (i <= endIndex) {
            int next_i = i + 1;
            float endX = hc.calculatePositionAtDataIndex(ce, next_i);
            if ((i & 1) == 0) {
                PowerTestAssistantData pd = alist.getAssistantDataAtIndex(i);
                float endY;
                int height = canvas.getHeight();
                // At or before the certain index the steady-pace torque is drawn with the normal
                // styled fill paint.
                if (restIndex <= 0) {
                    /** 常用ペース  */
                    endY = _vCalc.calculatePositionWithValue(
                            getConvertedTorque(pd.getTorque(), _style));
                    canvas.drawRect(startX, 0, endX, endY,
                            getGraphResources().getStyledFillPaint(_style));
                    if (Math.round(endY) >= height) {
                        isClipped = true;
                    }
                } else {
                    int tcnt = pd.getData().getPowerTestProgramData()
                            .getTorqueAddCount();
                    Paint paint = getGraphResources().getModifingStyledFillPaint(_style);
                    // The first step after the certain index draws one rectangle per expected
                    // torque, up to the torque add count.
                    if (restIndex == 1) {
                        /** 低負荷のための準備  */
                        int[] cArray = {
                                0xFF0000FF,
                                0x7000FF00,
                                0x90AA0000
                        };
                        // Draws from the last expected torque down to the first, each with one of
                        // three fixed colors chosen by tii % 3; later rectangles are painted over
                        // earlier ones.
                        for (int ti = 0; ti < tcnt; ++ti) {
                            int tii = tcnt - 1 - ti;
                            int color = cArray[tii % 3];
                            paint.setColor(color);
                            /** 最大トルクの高い順に表示 */
                            endY = _vCalc.calculatePositionWithValue(
                                    getConvertedTorque(
                                            pd.getExpectedTorqueAtIndex(tii),
                                            _style));
                            if (Math.round(endY) >= height) {
                                isClipped = true;
                            }
                            canvas.drawRect(startX, 0, endX, endY, paint);
                        }
                    } else {
                        /** ランプダウン、かつペース保持の場合  */
                        int alpha = 192 - (32 * restIndex);
                        if (alpha < 64) alpha = 64;
                        // Keeps all RGB bits set and puts the computed alpha in the top byte of
                        // the modifying paint's color.
                        paint.setColor((0x00FFFFFF | (alpha << 24)));
                        endY = _vCalc.calculatePositionWithValue(
                                getConvertedTorque(
                                        pd.getExpectedTorqueAtIndex(tcnt - 1),
                                        _style));
                        if (Math.round(endY) >= height) {
                            isClipped = true;
                        }
                        canvas.drawRect(startX, 0, endX,
                                _vCalc.calculatePositionWithValue(
                                        getConvertedTorque(
                                                pd.getExpectedTorqueAtIndex(tcnt - 1),
                                                _style)),
                                paint);
                    }
                }
                
                // Only even indices count as steps, matching the divide by two above.
                ++restIndex;
            }
            // x moves forward on every index, including odd ones, so columns stay aligned with the
            // horizontal calculator.
            startX = endX;
            
            i = next_i;
        }
        
        if (isClipped) {
            ge.setVerticalScaleChangeNeeded(true);
        }
    }
    
    
    /**
     * Draws the measured-data line for the current style from time-indexed samples. It starts at
     * _lastIndex when resuming, and keeps at most the points that widen each pixel column's y
     * range. When the theme uses line outlines, the area down to y=0 is also filled with a
     * translucent fill.
     */
    private void doDrawRevolution(Canvas canvas) {
        GraphCellEnv ce = getCellEnv();
        GraphEnv ge = ce.getGraphEnv();
        RevolutionDataList rdl = ge.getRevolutionDataList();
        int z_startTime
                = CalcTool.convertSecondToMillis(ce.getStartTime());
        int duration = rdl.getTotalTime();
        // Recorded data ending before the cell starts means there is nothing to draw in this cell.
        if (duration < z_startTime) {
            return;
        }
        int utime = rdl.getUnitTime();
        int startIndex;
        // Example: unit time 500 ms and cell start 10 s give 10000/500 - 1 = 19, the sample whose
        // time stamp is 10000 ms.
        if (_lastIndex < 0) {
            startIndex = (z_startTime / utime) - 1;
            if (startIndex < 0) startIndex = 0;
        } else {
            startIndex = _lastIndex;
        }
        int z_endTime
                = CalcTool.convertSecondToMillis(ce.getEndTime());
        int currentTime = (z_endTime <= duration ? z_endTime : duration);
        // End time is capped by the recorded duration. Example: cell end 20 s, duration 12000 ms
        // and unit 500 give 23, clamped to count - 1.
        int endIndex = (currentTime / utime) - 1;
        if (endIndex < 0) {
            endIndex = 0;
        } else {
            int count = rdl.getCount();
            if (endIndex >= count) {
                endIndex = count - 1;
            }
        }
        
        // Equal indices mean no new sample since the last lineTo, so no path is built.
        if (startIndex == endIndex) return;
        
        // The style is re-read from the current calculator here, while paints still use _style.
        boolean isSub = getLayerEnv().isSub();
        GraphVerticalCalculator vCalc = (isSub
                ? ge.getSubCalculator()
                : ge.getMainCalculator());
        int style = vCalc.getGaugeEnvSet().getStyle();
        
        TorqueDataList tdl = null;
        CalorieDataList cdl = null;
        ProgramAssistantList pal = null;
        switch (style) {
        case 0:
        case 1:
            tdl = ge.getTorqueDataList();
            break;
        case 3:
            pal = ge.getProgramAssistantList();
            tdl = ge.getTorqueDataList();
            break;
        case 4:
        case 6:
            cdl = ge.getCalorieDataList();
            break;
        }
        
        boolean isVerticalScaleChangeNeeded = false;

        int prevXInt = Integer.MIN_VALUE;
        // Sample i is stamped at (i + 1) * utime, so index 19 with a 500 ms unit maps to 10 s.
        int time = startIndex * utime + utime;

        GraphHorizontalCalculator hCalc = ce.getHorizontalCalculator();
        int height = canvas.getHeight();

        Path revPath = null;
        
        int i = startIndex;
        while (i <= endIndex) {
            float sec = CalcTool.convertMillisToSecond(time);
            float x = hCalc.calculatePositionAtTime(ce, sec);
            int xInt = Math.round(x);
            boolean xChanged = (prevXInt != xInt);
            
            float verticalValue;
            switch (style) {
            case 0:
                verticalValue = tdl.getFloatTorqueAtIndex(i);
                break;
            case 1:
                verticalValue
                        = CalcTool.convertKpToNm(tdl.getFloatTorqueAtIndex(i));
                break;
            case 3:
                verticalValue = 0f;
                float torque;
                // Power uses the assistant list's torque when available, otherwise the measured
                // torque at this time; a negative torque leaves the value at 0.
                if (pal != null) {
                    torque = pal.searchTorqueAtTime(sec);
                } else {
                    torque = tdl.getFloatTorqueAtIndex(
                            tdl.getIndexAtMillis(time));
                }
                if (torque < 0f) {
                    break;
                }
                // Revolution is looked up by time, since the torque source may use different
                // indexing.
                int rindex = rdl.getIndexAtMillis(time);
                verticalValue = CalcTool.createPowerWithKpRpm(torque, rdl.getRpmAtIndex(rindex));
                break;
            case 4:
                verticalValue = cdl.getKilloCalorieAtMillis(time);
                break;
            case 6:
                verticalValue = CalcTool.convertCalorieToJoule(
                        cdl.getKilloCalorieAtMillis(time));
                break;
            case 2:
                verticalValue = rdl.getRpmAtIndex(i);
                break;
            default:
                verticalValue = 0f;
                break;
            }
            
            float y = vCalc.calculatePositionWithValue(verticalValue);
            int yInt = Math.round(y);
            if (yInt >= height) {
                isVerticalScaleChangeNeeded = true;
            }

            // within the same pixel column, only extend the path when the value range grows
            if (xChanged) {
                // A new pixel column restarts the range at this point's y.
                _minYPos = yInt;
                _maxYPos = yInt;
            } else {
                if (yInt < _minYPos) {
                    _minYPos = yInt;
                    xChanged = true;
                } else if (yInt > _maxYPos) {
                    _maxYPos = yInt;
                    xChanged = true;
                }
            }
            
            // Points inside an already covered column that stay within its y range are skipped,
            // which bounds path size at high sample rates.
            if (xChanged) {
                if (revPath == null) {
                    revPath = new Path();
                    revPath.moveTo(x, y);
                } else {
                    revPath.lineTo(x, y);
                    // Only lineTo points update _lastIndex; the first point is just a moveTo, so
                    // an append that adds nothing leaves the resume index unchanged.
                    _lastIndex = i;
                }
                
                prevXInt = xInt;
            }
            
            time += utime;
            ++i;
        }
        
        // Drawing requires at least one new segment, which is the case when _lastIndex moved away
        // from startIndex.
        if (revPath != null && startIndex != _lastIndex) {
            float endX, endY;
            endX = hCalc.calculatePositionAtTime(ce, CalcTool.convertMillisToSecond(endIndex * utime + utime));
            endY = 0;
            float startX, startY;
            startX = hCalc.calculatePositionAtTime(ce, CalcTool.convertMillisToSecond(startIndex * utime + utime));
            startY = 0;
            
            GraphResources gr = getGraphResources();
            if (gr.getTheme().isLineOutline()) {
                // The fill copies the line and closes it down to y=0 at the x positions of the end
                // and start samples.
                Path fillPath = new Path(revPath);
                fillPath.lineTo(endX, endY);
                fillPath.lineTo(startX, startY);
                Paint paint = gr.getStyledFillPaint(_style);
                int origColor = paint.getColor();
                // Keeps the fill paint's RGB but sets alpha to 0x40, and writes that color into
                // the paint returned by getStyledFillPaint.
                origColor &= 0x00FFFFFF;
                origColor |= 0x40000000;
                paint.setColor(origColor);
                canvas.drawPath(fillPath, paint);
            }
            
            canvas.drawPath(revPath, gr.getStyledStrokePaint(_style));
        }

        if (isVerticalScaleChangeNeeded) {
            ge.setVerticalScaleChangeNeeded(true);
        }
    }
    

    /**
     * Builds the heart-rate line from samples pushed by HeartRateDataList.getHeartRates. It keeps
     * the last point and time between calls so append draws extend the same line, and breaks the
     * line at samples with a fatal state.
     */
    private class HeartRateDrawer implements HeartRateDataList.HeartRateReceiver {
        private float _prevXPos;
        private float _prevYPos;
        private Path _path;
        private float _lastTime;
        private float _lastXPos;
        private boolean _isAutomaticVerticalScaleChangeNeeded;
        private int _canvasHeight;
        
        public HeartRateDrawer() {
            reset();
        }
        
        public void reset() {
            // A negative x marks "no previous point"; _lastTime -1 makes isAppendDrawNeeded true
            // for any sample time of -1 or later.
            _prevXPos = -10f;
            _prevYPos = 0f;
            _lastTime = -1f;
        }
        
        /**
         * New samples need drawing only when they are at or after the last received time.
         */
        public boolean isAppendDrawNeeded(float time) {
            return (_lastTime <= time);
        }
        
        public void doDrawHeartRate(Canvas canvas) {
            // A full draw starts one unit time before the cell start so the line enters from the
            // sample left of the cell.
            reset();
            doDrawHeartRateCommon(canvas,
                    getCellEnv().getStartTime(), true);
        }
        
        public void doAppendDrawHeartRate(Canvas canvas) {
            // Appending restarts at the last received sample time without reset, so the stored
            // previous point joins the new segment.
            doDrawHeartRateCommon(canvas, _lastTime, false);
        }
        
        private void doDrawHeartRateCommon(Canvas canvas, float startSecond, boolean isNormalDraw) {
            GraphCellEnv ce = getCellEnv();
            GraphEnv ge = ce.getGraphEnv();
            HeartRateDataList hrl = ge.getHeartRateDataList();
            if (hrl == null) {
                return;
            }
            
            int startTime = CalcTool.convertSecondToMillis(startSecond);
            if (isNormalDraw) {
                startTime -= hrl.getUnitTime();
            }
            int endTime = CalcTool.convertSecondToMillis(ce.getEndTime());
            
            Paint paint = getGraphResources().getStyledStrokePaint(_style);
            // Right limit is the layer width plus half the stroke width, so the line's end cap is
            // still drawn at the right edge.
            _lastXPos = getWidth() + paint.getStrokeWidth() / 2;
            
            _path = null;
            // Each call builds a new path, so its first segment needs a moveTo to the stored
            // previous point.
            _isResetPosition = true;
            
            _isAutomaticVerticalScaleChangeNeeded = false;
            _canvasHeight = canvas.getHeight();
            // Each sample is pushed back through receiveHeartRate, which extends _path and updates
            // the previous point.
            hrl.getHeartRates(startTime, endTime, this);
            if (_path != null) {
                canvas.drawPath(_path, paint);
                _path = null;
                if (_isAutomaticVerticalScaleChangeNeeded) {
                    ge.setVerticalScaleChangeNeeded(true);
                }
            }
        }
        
        @Override
        public boolean receiveHeartRate(HeartRateDataList hrl,
                int time, float hr, int state) {
            
            GraphCellEnv ge = getCellEnv();
            GraphHorizontalCalculator hc = ge.getHorizontalCalculator();
            
            _lastTime = CalcTool.convertMillisToSecond(time);
            
            float xPos = hc.calculatePositionAtTime(getCellEnv(), _lastTime);
            // Samples are thinned by truncated x: only a sample in a new column adds a point.
            if ((int) _prevXPos != (int) xPos) {
                // A fatal-state sample breaks the line: the previous point is cleared and the next
                // valid sample starts a new subpath.
                if (AppDefine.isHeartRateStateFatal(state)) {
                    _isResetPosition = true;
                    _prevXPos = -10f;
                    return (xPos <= _lastXPos);
                } else {
                    float yPos = _vCalc.calculatePositionWithValue(hr);
                    
                    // The first valid point after a reset only sets the previous position; a
                    // segment needs two points.
                    if (_prevXPos >= 0) {
                        if (_path == null) {
                            _path = new Path();
                        }
                        if (_isResetPosition) {
                            _path.moveTo(_prevXPos, _prevYPos);
                            _isResetPosition = false;
                        }
                        _path.lineTo(xPos, yPos);
                    }
                    
                    // A point at or past the canvas height asks the graph env for a vertical scale
                    // change after the path is drawn.
                    if (yPos >= _canvasHeight) {
                        _isAutomaticVerticalScaleChangeNeeded = true;
                    }
                    
                    _prevXPos = xPos;
                    _prevYPos = yPos;
                }
                
            } else if (_prevXPos < 0) {
                _prevXPos = xPos;
                _prevYPos = _vCalc.calculatePositionWithValue(hr);
            }
            
            // Returns false once the sample lies past the right limit computed in
            // doDrawHeartRateCommon.
            return (xPos <= _lastXPos);
        }
    }
}
