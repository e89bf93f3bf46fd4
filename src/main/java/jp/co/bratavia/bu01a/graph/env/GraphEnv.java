/*
 * Holds the settings a graph is drawn with: a horizontal environment, a fixed array of vertical
 * gauge sets keyed by style, layer environments and the data lists to plot. The static create
 * methods check the gauge sets and scale value sets, pick main and sub style indices, then call
 * setup. Setup builds a main vertical calculator, plus a sub calculator when there are two or more
 * sets. setupLayers and setupForView then supply layers and sizes. Style changes return a bit mask
 * of what changed and track whether the calculators count as swapped against the background style.
 */
package jp.co.bratavia.bu01a.graph.env;

import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestAggregatedList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * グラフに関する環境クラス。
 */
public class GraphEnv {
    /**
     * グラフ表示用のスタイル配列の指定可能な要素数（0-8までの{@code 9}個）。
     */
    public static final int GRAPH_DRAWABLE_STYLE_SIZE = 9;

    /**
     * スタイルアイテムの種類。下記の「スタイル」は下記のこと。
     * <ul>
     * <li>Horizontal: this._horzEnv</li>
     * <li>Vertical: this._vertGaugeEnvSetArray</li>
     * </ul>
     */

    /** スタイルなし */
    public static final int STYLE_NIL = -1;
    /**
     * スタイル種類（トルクkgf）
     */
    public static final int STYLE_TORQUE_KP     = 0;
    /**
     * Style codes 0 to 8 are the drawable ones (see GRAPH_DRAWABLE_STYLE_SIZE); each is used as an
     * index into per-style arrays in create and as a bit position in the background style mask.
     */
    public static final int STYLE_TORQUE_NM     = 1;
    public static final int STYLE_RPM           = 2;
    public static final int STYLE_POWER         = 3;
    public static final int STYLE_CALORIE       = 4; //消費カロリー
    public static final int STYLE_BPM           = 5; //Beat Per Minute。心拍数。
    public static final int STYLE_WORK          = 6;
    public static final int STYLE_INTER_RESULT  = 7;

    public static final int STYLE_OXYGEN_VOLUME = 8;
    /** ボーダーのスタイル */
    public static final int STYLE_BORDER        = 9;
    /** OUTERのスタイル */
    public static final int STYLE_OUTER         = 10;
    /** スタイル数 */
    public static final int STYLE_SIZE          = 11;


    /** フラグ系 */
    public static final int COMMAND_MASK_AUTOMATIC_VERTICAL_SCALE_CHANGE_ENABLED = 0x00000002;
    /**
     * Command bits are read once in setup from the commandFlags argument; they share bit values
     * with the MODIFIED masks below but are a separate set of flags.
     */
    public static final int COMMAND_MASK_REVERSE_DRAW                             = 0x00000001;
    /**
     * Modified bits are ORed together into the result of setVerticalGaugeEnvStyleWithIndices, so
     * callers can test each kind of change on its own.
     */
    public static final int MODIFIED_MASK_MAIN_STYLE                              = 0x00000001;
    public static final int MODIFIED_MASK_MAIN_SCALE                              = 0x00000002;
    public static final int MODIFIED_MASK_SUB_STYLE                               = 0x00000004;
    public static final int MODIFIED_MASK_SUB_SCALE                               = 0x00000008;
    public static final int MODIFIED_MASK_SWAP                                    = 0x00000010;
    /**
     * The union of the five modified bits above (0x01 | 0x02 | 0x04 | 0x08 | 0x10).
     */
    public static final int MODIFIED_MASK_ALL                                     = 0x0000001f;

    /** スタイル変更に連動し、変更すべきValues値のマスクテーブル。 */
    public static int convertRelatedStyleToDataTypeMask(int style) {
        // Styles without a case, such as STYLE_INTER_RESULT, STYLE_OXYGEN_VOLUME, STYLE_BORDER,
        // STYLE_OUTER and STYLE_NIL, keep this 0, meaning no related value needs changing.
        int dataType = 0;

        switch (style) {

        case GraphEnv.STYLE_BPM:
            dataType = 32;
            break;

        case GraphEnv.STYLE_CALORIE:
        case GraphEnv.STYLE_WORK:
            dataType = 8;
            break;

        case GraphEnv.STYLE_RPM:
            dataType = 4;
            break;

        case GraphEnv.STYLE_POWER:
            // This is the only case with two bits set: 6 is the bit returned for RPM (4) ORed with
            // the bit returned for the torque styles (2).
            dataType = 6;
            break;

        case GraphEnv.STYLE_TORQUE_KP:
        case GraphEnv.STYLE_TORQUE_NM:
            dataType = 2;
            break;

        default:
            break;
        }

        return dataType;
    }

    public static boolean isDrawableStyle(int style) {
        // True for 0 through 8 inclusive, so STYLE_NIL, STYLE_BORDER and STYLE_OUTER are never
        // drawable.
        return  (style >= 0) && (style < GRAPH_DRAWABLE_STYLE_SIZE);
    }

    public GraphTheme getTheme() {
        return _theme;
    }

    /** テーマ */
	private GraphTheme _theme;
	
	/** main */
    private int _mainStyleIndex;
    /**
     * The optional value sets mirror the chosen main and sub styles;
     * setVerticalGaugeEnvStyleWithIndices writes the new style into them whenever a calculator
     * accepts a new set.
     */
    private IntValueSet _mainStyleValueSet;
    private int _subStyleIndex;
    private IntValueSet _subStyleValueSet;
    /**
     * The main calculator always exists after setup; the sub calculator stays null when fewer than
     * two vertical sets were given, so code that touches it checks for null.
     */
    private GraphVerticalCalculator _mainCalculator;
    private GraphVerticalCalculator _subCalculator;

    /**
     * The scale value sets are null when create found their range inconsistent with the gauge
     * counts.
     */
    private IntValueSet _hScaleValueSet;
    private IntValueSet _vScaleValueSet;

    /** 縦ゲージ数 */
    private int _vertGaugeEnvCount;

    /** 縦セット配列 */
    private GraphGaugeEnvSet[] _vertGaugeEnvSetArray;

    /**
     * Owns the horizontal gauge and cell environments; cell width and cell count are read from it.
     */
    private GraphHorizontalEnv _horzEnv;

    /**
     * Set only by setupForView; it is 0 until that call.
     */
    private int _cellDispHeight;

    /** レイヤー環境 */
    private GraphLayerEnv[] _layerEnvArray;

    /** カーソルが現れるレイヤー */
    private int _cursorLayerIndex;

    /** イベントの縦棒が現れるレイヤー */
    private int _eventFlagLayerIndex;

    /** ステップ結果を描画するレイヤー（存在しない可能性もあり） */
    private int _stepResultLayerIndex;

    /** データリスト */
    private ProgramDataList _progDataList;
    private ProgramAssistantList _progAssistList;
    private TorqueDataList _torqueDataList;
    private RevolutionDataList _revDataList;
    private HeartRateDataList _heartRateDataList;
    private CalorieDataList _calDataList;
    private EventFlagDataList _eventFlagDataList;

    /** テスト結果 */
    private PowerTestAggregatedList _powerTestResultGraphDataList;

    /** 拡張 */
    private ExtendData _extendData;

    /** ラン結果 */
    private RunResult _runResult;

    /**
     * Both flags are recomputed by setVerticalGaugeEnvStyleWithIndices: swapped is true when the
     * main style is not a background style but the sub style is.
     */
    private boolean _reverseDraw = false;
    private boolean _isVerticalCalclatorSwapped;
    /**
     * A bit per style code (1 << style); it is 0 until setProgamAssistantList runs, so no style
     * counts as background before then.
     */
    private int _backgroundProgStyleMask;

    private GraphLayerEnv _borderLayerEnv;
    /**
     * 縦スケールの自動変更が有効かどうか。
     */
    private boolean _isAutomaticVerticalScaleChangeEnabled;
    /**
     * Can only become true while automatic vertical scale change is enabled; see
     * setVerticalScaleChangeNeeded.
     */
    private boolean _isVerticalScaleChangeNeeded;

    /**
     * ステップ結果を表示するかどうか。
     */
    private boolean _isStepResultShown;

    /**
     * 各設定値を保持し、縦方向の計算器を生成する。
     */
    private void setup(
            GraphTheme theme,
            GraphHorizontalEnv hrznEnv,
            GraphGaugeEnvSet[] vertGaugeEnvSetArray,
            int vertGaugeEnvCount,
            int commandFlags,
            int mainStyleIndex, int subStyleIndex,
            IntValueSet mainStyleValueSet,
            IntValueSet subStyleValueSet,
            IntValueSet hScaleValueSet,
            IntValueSet vScaleValueSet) {
        _theme = theme;

        _horzEnv = hrznEnv;
        // init receives this before the remaining fields below are assigned, so anything it reads
        // back from this, apart from the theme, is still at its default.
        _horzEnv.init(this);
        _vertGaugeEnvSetArray = vertGaugeEnvSetArray;
        _mainStyleIndex = mainStyleIndex;
        _subStyleIndex = subStyleIndex;
        _mainStyleValueSet = mainStyleValueSet;
        _subStyleValueSet = subStyleValueSet;
        _hScaleValueSet = hScaleValueSet;
        _vScaleValueSet = vScaleValueSet;
        _vertGaugeEnvCount = vertGaugeEnvCount;

        // The false and true arguments tell main from sub calculator; both start at gauge index 0,
        // so main and sub begin on the same vertical scale.
        _mainCalculator =
            new GraphVerticalCalculator(_vertGaugeEnvCount, false);
        _mainCalculator.setGaugeEnvSet(
            getVerticalGaugeEnvSetAtIndex(_mainStyleIndex));
        _mainCalculator.setGaugeEnvIndex(0);

        // A sub calculator is built only when there is a second set; with one set, the sub index
        // chosen in create is kept but has no calculator behind it.
        if (_vertGaugeEnvSetArray.length > 1) {
            _subCalculator =
                new GraphVerticalCalculator(_vertGaugeEnvCount, true);
            _subCalculator.setGaugeEnvSet(
                getVerticalGaugeEnvSetAtIndex(_subStyleIndex));
            _subCalculator.setGaugeEnvIndex(0);
        }

        // For example commandFlags 0x3 enables both automatic vertical scale change and reverse
        // drawing, and 0x1 enables only reverse drawing.
        _isAutomaticVerticalScaleChangeEnabled = (commandFlags & COMMAND_MASK_AUTOMATIC_VERTICAL_SCALE_CHANGE_ENABLED) != 0;
        _reverseDraw = ((commandFlags & COMMAND_MASK_REVERSE_DRAW) != 0);
    }

    /**
     * Private, so instances come only from the create factories, which validate input and call
     * setup.
     */
    private GraphEnv() {
    	super();
    }

    /** データソース */
    private GraphDataSource _dataSource;

    public GraphDataSource getDataSource() {
        return _dataSource;
    }

    public IGraphRowColumnDataSource getRowColumnDataSource() {
        // Returns null while no data source has been set.
        return (_dataSource == null)
            ? null
            : _dataSource.getRowColumnDataSource();
    }

    public void setDataSource(GraphDataSource dataSource) {
        _dataSource = dataSource;
    }

    /** レイヤー環境を設定し、カーソル等の各レイヤーのインデックスを求める。 */
    public void setupLayers(GraphLayerEnv[] layerEnvArray) {
        // A shallow copy, so reordering or replacing entries in the caller's array later does not
        // change this environment's layer order.
        _layerEnvArray = layerEnvArray.clone();

        // Reset before the scan so that a second call does not keep indices from the previous
        // layer array; -1 means no such layer.
        _cursorLayerIndex = -1;
        _eventFlagLayerIndex = -1;
        _stepResultLayerIndex = -1;
        _borderLayerEnv = null;

        for (int n = 0, length = _layerEnvArray.length; n < length; n++) {
            GraphLayerEnv layerEnv = _layerEnvArray[n];

            // The types 3, 6 and 8 select the cursor, event flag and step result layers;
            // updateLayerIndex keeps the first match, so later layers of the same type are
            // ignored.
            _cursorLayerIndex =
                updateLayerIndex(
                    layerEnv,
                    3,
                    n,
                    _cursorLayerIndex);

            _eventFlagLayerIndex =
                updateLayerIndex(
                    layerEnv,
                    6,
                    n,
                    _eventFlagLayerIndex);

            _stepResultLayerIndex =
                updateLayerIndex(
                    layerEnv,
                    8,
                    n,
                    _stepResultLayerIndex);

            // Likewise only the first layer that reports itself as a border layer is kept.
            if ((_borderLayerEnv == null) &&
                layerEnv.isBorderLayer()) {
                _borderLayerEnv = layerEnv;
            }
        }

        //現在のスタイルを再設定しておく。
        setVerticalGaugeEnvStyleWithIndices(
            _mainStyleIndex,
            _subStyleIndex);
    }

    /**
     * Returns layerIndex only while no match has been recorded (currentIndex < 0) and the layer
     * has the wanted type; otherwise currentIndex passes through unchanged.
     */
    private static int updateLayerIndex(
        GraphLayerEnv layerEnv,
        int layerType,
        int layerIndex,
        int currentIndex) {
        if ((currentIndex < 0) &&
            (layerEnv.getLayerType() == layerType)) {
            return layerIndex;
        }
        return currentIndex;
    }

    /**
     * 縦セット毎のスタイルの配列を作成し返す。
     */
    public int[] createStyleArray() {
        // スタイルはここ（vertical）で保持
        int count = _vertGaugeEnvSetArray.length;
        // One entry per vertical set, in array order, so styles[i] is the style of the set at
        // index i.
        int[] styles = new int[count];
        for (int n = 0; n < count; n++) {
            styles[n] = _vertGaugeEnvSetArray[n].getStyle();
        }
        return styles;
    }

    public int getIncludedVerticalGaugeEnvIndex(
        int vertGaugeEnvSetIndex, float valueX) {
        // Finds the gauge in the given set whose range contains valueX; returns -1 for an index
        // outside the array.
        GraphGaugeEnvSet set =
            getVerticalGaugeEnvSetAtIndex(vertGaugeEnvSetIndex);
        if (set == null) {
            return -1;
        }

        // Gauges are scanned in order and the first whose end is greater than valueX wins, which
        // relies on ends ascending. With ends 10, 20 and 30, valueX 15 gives 1 and valueX 35 falls
        // past all of them and gives the last index, 2. An empty set gives -1.
        int showingCount = set.getGaugeEnvCount();
        for (int n = 0; n < showingCount; n++) {
            GraphGaugeEnv aEnv = set.getGaugeEnvAtIndex(n);
            if (valueX < aEnv.getEnd()) {
                return n;
            }
        }
        return (showingCount - 1);
    }

    public int getMainStyleIndex() {
        return _mainStyleIndex;
    }

    public int getMainStyle() {
        // Indexes the array directly, so an out-of-range index throws instead of returning a
        // default.
        return _vertGaugeEnvSetArray[_mainStyleIndex].getStyle();
    }

    
    public int getSubStyleIndex() {
        return _subStyleIndex;
    }

    public int getSubStyle() {
        return _vertGaugeEnvSetArray[_subStyleIndex].getStyle();
    }

    public GraphHorizontalEnv getHorizontalEnv() {
        return _horzEnv;
    }

    public IntValueSet getHScaleValueSet() {
        return _hScaleValueSet;
    }
    public IntValueSet getVScaleValueSet() {
        return _vScaleValueSet;
    }

    public GraphVerticalCalculator getMainCalculator() {
        return _mainCalculator;
    }

    public GraphVerticalCalculator getSubCalculator() {
        return _subCalculator;
    }

    public int getVerticalGaugeEnvCount() {
        return _vertGaugeEnvCount;
    }

    /**
     * 縦セット数取得。_vertGaugeEnvSetArrayは固定。
     */
    public int getVerticalGaugeEnvSetCount() {
        // The array is assigned once in setup and never replaced, so this count stays fixed for
        // the life of the environment.
        return _vertGaugeEnvSetArray.length;
    }

    /** 範囲外のインデックスではnullを返す。 */
    public GraphGaugeEnvSet getVerticalGaugeEnvSetAtIndex(int index) {
        // Any exception from the lookup, such as an index outside the array, leaves set null,
        // which callers treat as no such set.
        GraphGaugeEnvSet set = null;
        try {
            set = _vertGaugeEnvSetArray[index];
        }
        catch (Exception ex) {
            ;
        }
        return set;
    }

    private static int searchVerticalEnvSetIndexWithStyle(
        GraphGaugeEnvSet[] array, int style) {
        // Returns the first set with the style; create rejects arrays with duplicate styles, so in
        // a created environment the match is unique.
        for (int n = 0, count = array.length; n < count; n++) {
            if (array[n].getStyle() == style) {
                return n;
            }
        }
        return -1;
    }

    protected int searchVerticalEnvSetIndexWithStyle(int style) {
        return
            searchVerticalEnvSetIndexWithStyle(
                _vertGaugeEnvSetArray, style);
    }

    public boolean isExistVerticalEnvSetStyle(int style) {
        return (searchVerticalEnvSetIndexWithStyle(style) >= 0);
    }

    public GraphGaugeEnvSet getMainVerticalGaugeEnvSet() {
        return _mainCalculator.getGaugeEnvSet();
    }
    public GraphGaugeEnv getMainVerticalGaugeEnv() {
        return _mainCalculator.getGaugeEnv();
    }

    /** インデックス指定で、指定した計算器のみ設定する。 */
    private boolean _setVerticalGaugeEnvStyleWithIndex(
        GraphVerticalCalculator calculator,
        int index) {
        // Out-of-range indices leave the calculator unchanged and return false; otherwise the
        // calculator's own result is returned.
        if ((index >= 0) && (index < _vertGaugeEnvSetArray.length)) {
            GraphGaugeEnvSet set = _vertGaugeEnvSetArray[index];
            return calculator.setGaugeEnvSet(set);
        }
        return false;
    }

    public GraphGaugeEnvSet getSubVerticalGaugeEnvSet() {
        return _subCalculator.getGaugeEnvSet();
    }
    public GraphGaugeEnv getSubVerticalGaugeEnv() {
        return _subCalculator.getGaugeEnv();
    }
    public boolean isVerticalCalclatorSwapped() {
        return _isVerticalCalclatorSwapped;
    }

    public boolean isReverseDraw() {
        return _reverseDraw;
    }

    /**
     * Swapped means the main calculator shows a non-background style while the sub calculator
     * shows a background style; with no sub calculator it is never swapped.
     */
    private boolean createIsSwapped() {
        if (_subCalculator == null) {
            return false;
        }
        if (isBackgroundStyle(_mainCalculator.getGaugeEnvSet().getStyle())) {
            return false;
        }
        return
            isBackgroundStyle(_subCalculator.getGaugeEnvSet().getStyle());
    }

    private boolean isBackgroundStyle(int style) {
        // For example with mask 3 (both torque styles), style 1 gives 3 & 2, which is not 0, so
        // STYLE_TORQUE_NM is background, while style 2 gives 3 & 4 = 0.
        return ((_backgroundProgStyleMask & (1 << style)) != 0);
    }

    /** インデックス指定で設定し、変更内容のマスクを返す。 */
    public int setVerticalGaugeEnvStyleWithIndices(
        int mainIndex, int subIndex) {
        // Both indices must resolve to a set, otherwise nothing changes, the stored indices stay
        // as they were and 0 is returned.
        GraphGaugeEnvSet mainSet =
            getVerticalGaugeEnvSetAtIndex(mainIndex);
        GraphGaugeEnvSet subSet = 
            getVerticalGaugeEnvSetAtIndex(subIndex);
        int maskResult = 0;
        if ((mainSet != null) && (subSet != null)) {
            // The swap state is taken before either calculator changes so that it can be compared
            // with the state afterwards.
            boolean lastSwapped = createIsSwapped();
            // A true return from setGaugeEnvSet is counted as a change; only then is the matching
            // style value set updated and the modified bit set.
            if (_mainCalculator.setGaugeEnvSet(mainSet)) {
                maskResult |= MODIFIED_MASK_MAIN_STYLE;
                if (_mainStyleValueSet != null) {
                    _mainStyleValueSet.setValue(mainSet.getStyle());
                }
            }
            if ((_subCalculator != null) &&
                _subCalculator.setGaugeEnvSet(subSet)) {
                maskResult |= MODIFIED_MASK_SUB_STYLE;
                if (_subStyleValueSet != null) {
                    _subStyleValueSet.setValue(subSet.getStyle());
                }
            }
            // The swap bit is added only when a calculator changed and the swap state flipped. For
            // example, if main and sub both change and the swap state flips, the result is 0x01 |
            // 0x04 | 0x10 = 0x15.
            if ((maskResult != 0) &&
                (lastSwapped != createIsSwapped())) {
                _isVerticalCalclatorSwapped = !lastSwapped;
                maskResult |= MODIFIED_MASK_SWAP;
            }

            // The indices are stored even when the result is 0, as long as both sets were found.
            _mainStyleIndex = mainIndex;
            _subStyleIndex = subIndex;
        }
        return maskResult;
    }

    /** スタイル毎に共通 */
    public int getVerticalGaugeEnvIndex() {
        // The main and sub calculators share one gauge index, so reading it from the main
        // calculator is enough.
        return _mainCalculator.getGaugeEnvIndex();
    }

    /** スタイル毎に共通 */
    public void setVerticalGaugeEnvIndex(int index) {
        _mainCalculator.setGaugeEnvIndex(index);
        if (_subCalculator != null) {
            _subCalculator.setGaugeEnvIndex(index);
        }
    }

    public int getLayerDispHeight() {
        // Reads the pixel width that setupForView gave the main calculator, truncated to int.
        return (int)_mainCalculator.getPixelWidth();
    }

    public int getCellDispWidth() {
        return _horzEnv.getCellDispWidth();
    }
    public int getCellDispHeight() {
        return _cellDispHeight;
    }

    public int getCursorLayerIndex() {
        return _cursorLayerIndex;
    }

    public int getEventFlagLayerIndex() {
        return _eventFlagLayerIndex;
    }

    public int getStepResultLayerIndex() {
        return _stepResultLayerIndex;
    }

    public ProgramDataList getProgramDataList() {
        return _progDataList;
    }

    public ProgramAssistantList getProgramAssistantList() {
        return _progAssistList;
    }

    public TorqueDataList getTorqueDataList() {
        return _torqueDataList;
    }

    public RevolutionDataList getRevolutionDataList() {
        return _revDataList;
    }
    public void setRevolutionDataList(
        RevolutionDataList revDataList) {
        _revDataList = revDataList;
    }

    public CalorieDataList getCalorieDataList() {
        return _calDataList;
    }
    public void setCalorieDataList(
        CalorieDataList calDataList) {
        _calDataList = calDataList;
    }

    public HeartRateDataList getHeartRateDataList() {
        return _heartRateDataList;
    }
    public void setHeartRateDataList(
        HeartRateDataList heartRateDataList) {
        _heartRateDataList = heartRateDataList;
    }

    public PowerTestAggregatedList getPowerTestResultGraphDataList() {
        return _powerTestResultGraphDataList;
    }
    public void setPowerTestAggregatedList(
        PowerTestAggregatedList powerTestResultGraphDataList) {
        _powerTestResultGraphDataList = powerTestResultGraphDataList;
    }

    public ExtendData getExtendData() {
        return _extendData;
    }
    public void setExtendData(ExtendData extendData) {
        _extendData = extendData;
    }

    public RunResult getRunResult() {
        return _runResult;
    }
    public void setRunResult(RunResult runResult) {
        _runResult = runResult;
    }

    public int getLayerCount() {
        return
            ((_layerEnvArray != null) ? _layerEnvArray.length : 0);
    }

    public GraphLayerEnv getLayerEnvAtIndex(int layerIndex) {
        if ((layerIndex >= 0) &&
            (layerIndex < getLayerCount())) {
            return _layerEnvArray[layerIndex];
        }
        return null;
    }

    /** 横方向のセル数 */
    public int getCellCount() {
        // Delegates to the horizontal environment, which owns the cells.
        return _horzEnv.getCellCount();
    }

    public void setProgamAssistantList(
        ProgramAssistantList progAssistList) {
        _progAssistList = progAssistList;
        // A null list leaves progType at -1, which picks the torque background mask below, the
        // same as any program type other than 1.
        int progType = -1;
        if (progAssistList == null) {
            _progDataList = null;
        }
        else {
            _progDataList = progAssistList.getProgramDataList();
            progType = _progDataList.getProgramType();
        }
        // プログラム種別1ではパワー、それ以外ではトルクを背景スタイルとする
        _backgroundProgStyleMask =
            ((progType == 1) ?
                (1 << GraphEnv.STYLE_POWER) :
                ((1 << GraphEnv.STYLE_TORQUE_KP) | (1 << GraphEnv.STYLE_TORQUE_NM)));
    }

    public void setTorqueDataList(
        TorqueDataList torqueDataList) {
        _torqueDataList = torqueDataList;
    }

    public EventFlagDataList getEventFlagDataList() {
        return _eventFlagDataList;
	}

    public void setEventFlagDataList(
        EventFlagDataList eventFlagDataList) {
        _eventFlagDataList = eventFlagDataList;
	}

    public GraphLayerEnv getBorderLayerEnv() {
        return _borderLayerEnv;
    }

    public boolean isAutomaticVerticalScaleChangeEnabled() {
        return _isAutomaticVerticalScaleChangeEnabled;
    }

    public boolean isVerticalScaleChangeNeeded() {
        return _isVerticalScaleChangeNeeded;
    }
    public void setVerticalScaleChangeNeeded(boolean needed) {
        // When automatic vertical scale change is disabled, the flag is always stored as false,
        // whatever is passed.
        _isVerticalScaleChangeNeeded = 
            (_isAutomaticVerticalScaleChangeEnabled && needed);
    }
    
    
    public boolean isStepResultShown() {
        return _isStepResultShown;
    }
    public boolean setStepResultShown(boolean shown) {
        // Returns true only when the value actually changed, so callers can skip a redraw when it
        // did not.
        if (shown != _isStepResultShown) {
            _isStepResultShown = shown;
            return true;
        }
        return false;
    }
    
//////////////////////////////////////////////////////////////////////////////

    public void setLists(
                    TorqueDataList torqueDataList,
                    RevolutionDataList revDataList,
                    HeartRateDataList heartRateDataList,
                    CalorieDataList calDataList,
                    EventFlagDataList eventFlagDataList
            ) {
        // list
        setTorqueDataList(torqueDataList);
        // Plain delegation to the single setters; the program assistant list and power test list
        // are set separately.
        setRevolutionDataList(revDataList);

        setHeartRateDataList(heartRateDataList);
        setCalorieDataList(calDataList);
        setEventFlagDataList(eventFlagDataList);
    }

    public void setupForView(
        int cellDispWidth, int cellDispHeight, float pixelWidth) {
        _horzEnv.setCellDispWidth(cellDispWidth);
        _cellDispHeight = cellDispHeight;
        // Both calculators get the same pixel width so main and sub values map onto the same
        // vertical space.
        _mainCalculator.setPixelWidth(pixelWidth);
        if (_subCalculator != null) {
            _subCalculator.setPixelWidth(pixelWidth);
        }
    }

    public void reset() {
        // Only the horizontal cell environments are cleared; styles, layers and data lists are
        // kept.
        _horzEnv.clearCellEnvs();
    }

    /**
     * GraphEnvを生成する。引数が不正な場合はnullを返す。
     */
    public static GraphEnv create(
            GraphTheme theme,
            GraphHorizontalEnv hrznEnv,
            GraphGaugeEnvSet[] vertGaugeEnvSetArray,
            int commandFlags,
            IntValueSet mainStyleValueSet,
            IntValueSet subStyleValueSet,
            IntValueSet hScaleValueSet,
            IntValueSet vScaleValueSet) {

        // The horizontal scale value set is kept only when its range starts at 0 and covers
        // exactly one value per horizontal gauge. For example, min 0 and max 4 fit a horizontal
        // environment with 5 gauges, and value 2 then selects gauge 2. Otherwise it is dropped
        // with a warning and stored as null, and creation still succeeds.
        IntValueSet hScaleValues = hScaleValueSet;
        if (hScaleValues != null) {
            if (!((hScaleValues.getMin() == 0) &&
                   ((hScaleValues.getMax() - hScaleValues.getMin() + 1) ==
                     hrznEnv.getGaugeEnvCount()))) {
                MethodLog.w("hrznEnv.getGaugeEnvCount()と" +
                    "hScaleValueSetの範囲と異なる");
                hScaleValues = null;
            }
            else {
                hrznEnv.setGaugeEnvAtIndex(hScaleValues.getValue());
            }
        }

        // Each index is -1 when its value set is null or names a style that no set in the array
        // has; such indices are filled in by the loop below.
        int mainStyleIndex = getStyleIndexOnCreating(vertGaugeEnvSetArray, mainStyleValueSet);
        int subStyleIndex = getStyleIndexOnCreating(vertGaugeEnvSetArray, subStyleValueSet);

        // Indexed by style code to detect duplicates, so its size matches the 9 drawable styles.
        GraphGaugeEnvSet[] StylePartArray = new GraphGaugeEnvSet[9];

        int vertCount = 0;
        boolean isSuccess = true;
        // Every problem found here (a null set, differing gauge counts or a duplicate style) is
        // logged and clears isSuccess, but the loop goes on so that all problems are logged before
        // null is returned.
        for (int n = 0, length = vertGaugeEnvSetArray.length; n < length; n++) {
            GraphGaugeEnvSet set = vertGaugeEnvSetArray[n];
            if (set == null) {
                MethodLog.e("verticalGaugeEnvSetArray[%d]がnull", n);
                isSuccess = false;
                continue;
            }
            int aVertCount = set.getGaugeEnvCount();
            // The first non-null set fixes vertCount; every later set must have the same gauge
            // count, since main and sub calculators share one gauge index.
            if (vertCount > 0) {
                if (vertCount != aVertCount) {
                    MethodLog.e("verticalGaugeEnvSetArray[n]のgetGaugeEnvCount()が揃っていない");
                    isSuccess = false;
                }
            }
            else {
                vertCount = aVertCount;
            }
            int aStyle = set.getStyle();

            // 指定が無い場合は順番順
            if (StylePartArray[aStyle] == null) {
                // Missing indices are filled in from the first sets with new styles, in array
                // order. For example, with no value sets and styles RPM, POWER, BPM, main becomes
                // 0 and sub becomes 1. If only main was given, as index 2, then sub becomes 0.
                if (mainStyleIndex < 0) {
                    mainStyleIndex = n;
                }
                else if (subStyleIndex < 0) {
                    subStyleIndex = n;
                }
                StylePartArray[aStyle] = set;
                continue;
            }

            MethodLog.e(
                "verticalGaugeEnvSetArrayに、スタイル(%d)のGraphGaugeEnvSetが重複",
                aStyle);

            isSuccess = false;
        }

        IntValueSet vScaleValues = vScaleValueSet;
        if (vScaleValues != null) {
            // Only the count of the vertical scale range is checked, not that it starts at 0; for
            // example min 1 and max 3 fit sets with 3 gauges each.
            if (!(vertCount == (vScaleValues.getMax() - vScaleValues.getMin() + 1))) {
                MethodLog.w(
                    "verticalGaugeEnvSetArray[n].getGaugeEnvCount()が、vScaleValueSetの範囲と異なる");
                vScaleValues = null;
            }
        }

        // Reached with a missing index only when the loop never assigned one. For example, with
        // one set and no sub value set, sub falls back to 0, the same set as main; no sub
        // calculator is built in that case.
        if ((mainStyleIndex < 0) && isSuccess) {
            mainStyleIndex = 0;
        }
        if ((subStyleIndex < 0) && isSuccess) {
            subStyleIndex = (vertGaugeEnvSetArray.length < 2) ? 0 : 1;
        }

        if (!isSuccess) {
            return null;
        }
        GraphEnv graphEnv = new GraphEnv();
        // Vertical scale and horizontal scale value sets that failed their checks are passed on as
        // null, while the style value sets are passed as given.
        graphEnv.setup(
            theme,
            hrznEnv,
            vertGaugeEnvSetArray,
            vertCount,
            commandFlags,
            mainStyleIndex, subStyleIndex,
            mainStyleValueSet, subStyleValueSet,
            hScaleValues, vScaleValues);
        return graphEnv;
    }

    private static int getStyleIndexOnCreating(
        GraphGaugeEnvSet[] setArray, IntValueSet valueSet) {
        // A null value set gives -1, so the creation loop chooses the index instead.
        return
            ((valueSet == null) ?
                -1 : searchVerticalEnvSetIndexWithStyle(
                    setArray, valueSet.getValue()));
    }


    /**
     * 引数のValuesを使って生成する。
     */
    public static GraphEnv create(
            GraphTheme theme,
            GraphHorizontalEnv hrznEnv,
            GraphGaugeEnvSet[] vertGaugeEnvSetArray,
            int commandFlags,
            Values values) {

        // values is dereferenced directly, and the four graph value sets it returns go through the
        // same checks as in the main create method.
        return
            create(
                theme,
                hrznEnv,
                vertGaugeEnvSetArray,
                commandFlags,
                values.getGraphMainStyleValueSet(),
                values.getGraphSubStyleValueSet(),
                values.getGraphHScaleValueSet(),
                values.getGraphVScaleValueSet());
    }

    /**
     * デフォルトのcommand flagsを生成する。
     * <pre>
     * flagsの選択設定はAppEnvironmentに依存する。
     * </pre>
     */
    public static int createDefaultCommandMask() {
        // Only the reverse draw bit can be set here; automatic vertical scale change is never
        // turned on by default.
        return
            AppEnvironment.getDefault().isGraphReverseEnabled() ?
                GraphEnv.COMMAND_MASK_REVERSE_DRAW:
                0;
    }
}
