/*
 * A run-editor panel that shows groups of labelled values. At inflation it reads a style and an
 * array resource whose entries are string arrays; each string array becomes an InfoCellData, then
 * an InfoCell, and every row key is mapped to its cell and row position. setup later fills every
 * mapped row from the Values and the program assistant list. tellChangeValue refreshes a single
 * key, while setCount and setNextTorque write preformatted text. Rows enabled through
 * setCellClickable send their clicks through onClick to the OnCellClickListener, with the row's
 * key.
 */
package jp.co.bratavia.bu01a.view.runeditor.info;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Set;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.bratavia.lib.lang.FloatTextConverter;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.lang.StringTool;

public class InfoEditor
    extends RunEditorLinearLayout
    implements View.OnClickListener
{
    public static interface OnCellClickListener {
        void onCellClick(InfoEditor editor, String key);
    }

    /**
     * Values of the integer style attribute. STYLE_NIL, and any unknown value, builds no cells.
     */
    private static final int STYLE_NIL = 0;
    private static final int STYLE_NARROW = 1;
    private static final int STYLE_WIDE = 2;
    private static final int STYLE_SMALL_UNITLESS = 3;

    private Values _values;
    private ProgramAssistantList _progAssistList;
    private InfoCellData[] _cellDataArray;
    private InfoCell[] _cellArray;
    /**
     * Built for all data even when the style builds no cells. With duplicate keys, the later row
     * wins.
     */
    private HashMap<String, IndexPath> _keyToIndexPathHash;
    private int _style;
    private OnCellClickListener _cellClickListener;

    /**
     * Created on the first Weight refresh and reused after that.
     */
    private PrimitiveTextConverter _weightTextConv;

    /**
     * This constructor skips prepare, so no cell data is read and onFinishInflate builds nothing.
     */
    public InfoEditor(Context context) {
        super(context);
    }

    public InfoEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    public InfoEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }

    public InfoEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    private void prepare(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoEditor);
        // attribute indices within R.styleable.InfoEditor: 1 = style, 0 = cell data array
        _style = typedArray.getInteger(1, STYLE_NIL);
        int id = typedArray.getResourceId(0, -1);
        typedArray.recycle();

        if (id >= 0) {
            Resources res = context.getResources();
            TypedArray ta = res.obtainTypedArray(id);
            int len = ta.length();
            _cellDataArray = new InfoCellData[len];
            for(int i=0; i<len; i++) {
                // Each entry of the outer array is itself the id of a string array, which holds
                // the triples for one cell.
                _cellDataArray[i] = new InfoCellData(res.getStringArray(ta.getResourceId(i, -1)));
            }
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (_cellDataArray != null) {
            loadCells(_cellDataArray);
        }
    }

    /**
     * The key map is filled before the style is checked, so keys resolve even when no cells get
     * built.
     */
    private void loadCells(InfoCellData[] cellDataArray) {
        Context context = getContext();
        Resources resources = context.getResources();

        int len = cellDataArray.length;
        _keyToIndexPathHash = new HashMap<>(len);

        for(int i=0; i<len; i++) {
            InfoCellData d = cellDataArray[i];
            int rowCount = d.getRowCount();
            for(int r=0; r<rowCount; r++) {
                _keyToIndexPathHash.put(d.getValueKeyAtIndex(r), new IndexPath(i, r));
            }
        }

        //row layout per style
        int rowLayoutResId = 0;
        // The default case returns before _cellArray is created.
        switch(_style) {
            case STYLE_NARROW:
                rowLayoutResId = R.layout.info_cell_row_narrow;
            break;

            case STYLE_WIDE:
                rowLayoutResId = R.layout.info_cell_row_wide;
            break;

            case STYLE_SMALL_UNITLESS:
                rowLayoutResId = R.layout.info_cell_row_small_unitless;
            break;

            default:
            return;
        }

        LayoutParams layoutParams = new LayoutParams(resources.getDimensionPixelSize(R.dimen.runEditorWidth), LayoutParams.WRAP_CONTENT);
        _cellArray = new InfoCell[len];

        for(int i=0; i<len; i++) {
            InfoCellData d = cellDataArray[i];
            // A null data entry leaves a null slot in _cellArray at that index.
            if (d == null) continue;
            InfoCell c = new InfoCell(context);
            c.setup(d, rowLayoutResId);
            _cellArray[i] = c;
            addView(c, layoutParams);
        }

        // Adds a one-pixel-high empty view after the last cell.
        addView(new Space(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Must follow inflation, since it uses the key map built in onFinishInflate. Every mapped key
     * is refreshed once.
     */
    public void setup(Values values, ProgramAssistantList progAssistList) {
        _values = values;
        _progAssistList = progAssistList;

        Set<String> keySet = _keyToIndexPathHash.keySet();
        for(String key : keySet) {
            IndexPath indexPath = _keyToIndexPathHash.get(key);
            tellChangeValue(indexPath, key);
        }
    }

    /**
     * Keys that no row shows are ignored.
     */
    public void tellChangeValue(String key) {
        IndexPath indexPath = _keyToIndexPathHash.get(key);
        if (indexPath == null) return;

        tellChangeValue(indexPath, key);
    }

    /**
     * Two keys compute their text directly. Most of the others only choose a converter, and some
     * read a different value key. For example, "Second" shows the "Time" value, while keys with no
     * case here return and leave the row unchanged.
     */
    private void tellChangeValue(IndexPath indexPath, String key) {
        CommonResources cr = CommonResources.getDefault();

        PrimitiveTextConverter converter = null;
        String string = null;
        String valueKey = key;

        switch(key) {
            case "TotalProgramSecond":
                if (_progAssistList != null) {
                    // The total time is truncated to whole seconds, e.g. 125.9 gives "125".
                    int totalSec = (int)_progAssistList.getTotalTime();
                    string = Integer.toString(totalSec);
                }
            break;

            case "Torque":
                converter = cr.getTorqueTextConverter();
            break;

            case "IntervalTorque":
                converter = cr.getTorqueTextConverter();
            break;

            case "Count":
                converter = cr.getIntegerTextConverter();
            break;

            case "Weight":
                if (_weightTextConv == null) {
                    _weightTextConv = new FloatTextConverter("%.1f");
                }
                converter = _weightTextConv;
            break;

            case "WattTorque":
                converter = cr.getTorqueTextConverter();
            break;

            case "WattTorqueConvertedTorque":
                FloatValueSet wSet = _values.getWeightValueSet();
                FloatValueSet wtSet = _values.getWattTorqueValueSet();
                if (wSet != null && wtSet != null) {
                    // Converted from the weight and watt-torque values and shown with one decimal.
                    // If either set is missing, the method returns without writing.
                    float torque = CalcTool.createKpWithWeightWattTorque(wSet.getValue(), wtSet.getValue());
                    string = ValueTool.createStringFloat("%.1f", torque);
                }
            break;

            case "IntervalTime":
                converter = cr.getMinuteSecondTimeTextConverter();
            break;

            case "PeakTimeMinuteSecond":
                valueKey = "PeakTime";
                converter = cr.getMinuteSecondTimeTextConverter();
            break;

            case "Second":
                valueKey = "Time";
                converter = cr.getSecondTimeTextConverter();
            break;
        }

        if (string == null) {
            if (converter == null) return;

            ValueSet set = _values.getValueSetWithHashKey(valueKey);
            if (set == null) return;

            // Type 1 is read as int and type 2 as float. Any other type leaves the string null,
            // and null is then written to the row.
            switch(set.getValueType()) {
                case 1: // int value
                    string = converter.convertInteger(set.getIntValueSet().getValue());
                break;

                case 2: // float value
                    string = converter.convertFloat(set.getFloatValueSet().getValue());
                break;
            }
        }
        
        setRowValue(indexPath, string);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        _cellClickListener = listener;
    }

    /**
     * A clickable row gets this editor as its listener; otherwise the listener and highlight are
     * removed.
     */
    public void setCellClickable(String valueSetKey, boolean clickable) {
        IndexPath indexPath = _keyToIndexPathHash.get(valueSetKey);
        if (indexPath == null) return;

        _cellArray[indexPath.getCellIndex()].setOnRowClickListener(indexPath.getRowIndex(), clickable ?  this : null);
    }

    /**
     * A negative val shows only the count, e.g. (3, 10) gives "3 / 10" and (-1, 10) gives "10".
     */
    public void setCount(int val, int count) {
        IndexPath indexPath = _keyToIndexPathHash.get("Count");
        if (indexPath == null) return;

        String string;
        if (0<=val) {
            string = StringTool.format("%d / %d", val, count);
        } else {
            string = StringTool.format("%d", count);
        }

        setRowValue(indexPath, string);
    }

    /**
     * Relies on _cellArray having been built, that is, on a non-NIL style.
     */
    private void setRowValue(IndexPath indexPath, String value) {
        InfoCell cell = _cellArray[indexPath.getCellIndex()];
        cell.setRowValueAtIndex(indexPath.getRowIndex(), value);
    }

    /**
     * A negative value writes null, and 12.34 gives "12.3".
     */
    public void setNextTorque(float val) {
        IndexPath indexPath = _keyToIndexPathHash.get("NextTorque");
        if (indexPath == null) return;

        String string = null;
        if (0<=val) {
            string = StringTool.format("%.1f", val);
        }

        setRowValue(indexPath, string);
    }

    @Override
    public void onClick(View view) {
        if (_cellClickListener != null) {
            // The editor registers itself only on InfoCellRow views, in setCellClickable, so the
            // cast holds.
            InfoCellRow row = (InfoCellRow)view;
            _cellClickListener.onCellClick(this, row.getKey());
        }
    }

    @Override
    public InfoEditor getInfoEditor() {
        return this;
    }

    /**
     * Locates a row as an index into _cellArray plus a row index inside that cell.
     */
    public class IndexPath {
        private int _cellIndex;
        private int _rowIndex;

        public IndexPath() {
        }

        public IndexPath(int cellIndex, int rowIndex) {
            setup(cellIndex, rowIndex);
        }

        public void setup(int cellIndex, int rowIndex) {
            _cellIndex = cellIndex;
            _rowIndex = rowIndex;
        }

        public int getCellIndex() {
            return _cellIndex;
        }

        public int getRowIndex() {
            return _rowIndex;
        }
    }

}
