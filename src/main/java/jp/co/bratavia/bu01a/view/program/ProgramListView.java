/*
 * Hosts a ListView of program steps with an optional add button, and acts as the delegate for its
 * own ProgramListAdapter. setup must run after inflation and before any method that reaches
 * _adapter, because it creates the adapter, wires the add button, sets the time column title from
 * the type, and enables the add button. Row taps go to OnItemClickListener with category 0, and
 * add-button taps go to OnItemAddListener. Selection mode switches cell selection and the add
 * button together, and the add button also stays disabled once the list reports its maximum step
 * count.
 */
package jp.co.bratavia.bu01a.view.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.widget.textview.TextView;

public class ProgramListView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener,
        ProgramListAdapter.Delegate {
    
    //////////
    // Control interfaces
    //
    public interface OnItemClickListener {

        /**
         * Taps from the ListView pass category 0. Other values reach here only through the public
         * onItemClick(int, int).
         */
        public abstract void onItemClick(ProgramListView listView, int index, int category);
    }
    
    public interface OnItemAddListener {
        
        public abstract void onItemAdd(ProgramListView listView);
    }
    
    ///////////////
    // Constants
    //
    public static final int ITEM_CATEGORY_TIME = 1;
    public static final int ITEM_CATEGORY_RPM = 2;
    public static final int ITEM_CATEGORY_TORQUE = 3;
    public static final int ITEM_CATEGORY_INTERVAL_TIME = 4;
    
    /////////////
    // Variables
    //
    private int _cellLayoutRsrcId; // ProgramListAdapterに移してもよい。
    private ListView _listView;
    private ProgramListAdapter _adapter;
    private View _addButton;
    private OnItemClickListener _clickListener;
    private OnItemAddListener _addListener;
    
    //////////
    // Constructors
    //
    
    public ProgramListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
        _cellLayoutRsrcId = -1;
    }
    
    public ProgramListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _cellLayoutRsrcId = -1;
    }
    
    public ProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _cellLayoutRsrcId = -1;
    }
    
    public ProgramListView(Context context) {
        super(context);
        _cellLayoutRsrcId = -1;
    }
    
    //////////
    // Overrides : LinearLayout 
    //
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        _listView = (ListView)findViewById(R.id.torqueListListView);
    }

    /////////////////
    // Overrides/Impl : ProgramListAdapter.Delegate
    //
    @Override
    public int getCellType(ProgramListAdapter adapter, ProgramDataList progList, int index) {
        // A single type 0, which matches the count of 1 below.
        return 0;
    }

    @Override
    public int getCellTypeCount(ProgramListAdapter adapter) {
        return 1;
    }

    @Override
    public int getCellResourceId(ProgramListAdapter adapter, int cellType) {
        return _cellLayoutRsrcId;
    }

    @Override
    public int getCellCount(ProgramListAdapter adapter, ProgramDataList progList) {
        
        // One row for each program entry.
        return progList.getCount();
    }
    
    @Override
    public boolean isCellEnabled(ProgramListAdapter adapter, int index) {
        return true;
    }
    
    //////////
    // Overrides
    //
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // The ListView position is forwarded unchanged, with category 0.
        onItemClick(position, 0);
    }
    
    //////////
    // Publics
    //
    
    public ListView getListView() {
        return _listView;
    }

    public void setCellLayoutResourceId(int resId) {
        _cellLayoutRsrcId = resId;
    }
    
    public int getDisplayedCellCount() {
        return _listView.getChildCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        
        // The inner ListView gets this view as its item listener only here, so row taps are not
        // dispatched until a listener has been set.
        setListViewOnItemClickListener();
        _setOnItemClickListener(listener);
    }

    public void setOnItemAddListener(OnItemAddListener listener) {
        
        _addListener = listener;
    }

    public ProgramDataList getProgramDataList() {
        return _adapter.getProgramDataList();
    }

    public boolean isSelectable() {
        return _adapter.isSelectable();
    }

    public void setListTouchEnabled(boolean isListTouchEnabled) {
        
        if (isListTouchEnabled == _adapter.isListTouchEnabled()) {
            return;
        }
        _adapter.setListTouchEnabled(isListTouchEnabled);
    }

    public boolean setSelectable(boolean isSelectable) {
        
        // When the adapter reports no change, the cells and the add button are left as they are.
        if (_adapter.setSelectable(isSelectable) == false) {
            return false;
        }
        
        // Only attached cells are updated here. The others get the mode when they are next bound.
        setCellSelectable(isSelectable);
        setAddButtonEnabled(isSelectable);
        
        return true;
    }

    public boolean setCellHeightScale(float scale) {
        return _adapter.setCellHeightScale(scale);
    }

    /**
     * The maximum-step check depends on the entry count, so callers call this after adding or
     * removing entries.
     */
    public void tellProgramDataCountChanged() {
        setAddButtonEnabled(_adapter.isSelectable());
    }

    public void setup(int type, ProgramDataList progDataList, View button, int cellHeight) {
        
        ProgramListAdapter adapter = new ProgramListAdapter(this, type, progDataList, cellHeight, this);
        ListView listView = getListView();
        listView.setAdapter(adapter);
        
        _adapter = adapter;
        
        _addButton = button;
        if (_addButton != null) {
            _addButton.setOnClickListener(this);
        }
        
        // Type 0 uses a seconds title, 1 a minutes title and 5 a plain time title. Any other type
        // keeps the title from the layout.
        int timeStrid = -1;
        switch(type) {
        
        case 0:
                timeStrid = R.string.listTitleTimeSec;
                break;
            case 1:
                timeStrid = R.string.listTitleTimeMin;
                break;
            case 5:
                timeStrid = R.string.listTitleTime;
                break;
        }
        
        if (timeStrid >= 0) {
            ((TextView)findViewById(R.id.timeTitle)).setText(getContext().getResources().getString(timeStrid));
        }
        
        // Even when enabled here, the add button is still turned off if the list is already at its
        // maximum step count.
        setAddButtonEnabled(true);
    }
    
    public void onItemClick(int index, int category) {
        
        if (_clickListener != null) {
            _clickListener.onItemClick(this, index, category);
        }
    }
    
    public void notifyDataSetChanged() {
        _adapter.notifyDataSetChanged();
    }
    
    public void setSelection(int pos) {
        _listView.setSelection(pos);
    }
    
    /**
     * Only the add button is registered with this handler.
     */
    @Override
    public void onClick(View v) {
        
        if (_addListener != null) {
            _addListener.onItemAdd(this);
        }
    }
    
    //////////
    // Privates
    //
    protected void _setOnItemClickListener(OnItemClickListener listener) {
        _clickListener = listener;
    }
    
    private void setListViewOnItemClickListener() {
        ListView listView = getListView();
        listView.setOnItemClickListener(this);
    }
    
    protected void setCellSelectable(boolean isSelectable) {
        
        int cellCnt = _listView.getChildCount();
        for (int i = 0; i < cellCnt; i++) {
            // The cast requires every child of the ListView to be a ProgramCell.
            ProgramCell cell = (ProgramCell)_listView.getChildAt(i);
            cell.setSelectable(isSelectable);
        }
    }
    
    private void setAddButtonEnabled(boolean isSelectable) {
        
        // It is enabled only when selectable and below the maximum. For example, selectable with
        // the maximum reached gives disabled, and not selectable always gives disabled.
        boolean isEnabled = isSelectable ? (getProgramDataList().isReachMaxStepCount() == false) : isSelectable;
        if (_addButton != null) {
            _addButton.setEnabled(isEnabled);
        }
    }
}
