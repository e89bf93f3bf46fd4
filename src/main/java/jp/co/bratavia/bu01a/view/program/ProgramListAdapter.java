/*
 * Feeds ProgramCell rows from a ProgramDataList. The row count, view types, layouts and per-row
 * enablement come from a Delegate, which ProgramListView implements. The adapter itself holds a
 * time text converter chosen by program type, one display resource shared by all cells, a cell
 * height scaled from a base height, and two flags that gate touch. getView inflates or reuses a
 * cell, applies the height and scale, and then calls the cell's setup.
 */
package jp.co.bratavia.bu01a.view.program;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.list.CommonSeparatedView;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;

public class ProgramListAdapter extends BaseAdapter {
    
    /////////
    // Types
    //
    
    ////////////////
    // Delegate
    public interface Delegate {
        
        /**
         * getCellType must return values from 0 to getCellTypeCount minus 1, as ListView requires
         * for view types.
         */
        public abstract int getCellTypeCount(ProgramListAdapter adapter);
        public abstract int getCellType(ProgramListAdapter adapter, ProgramDataList list, int index);
        /**
         * The returned layout's root must be a ProgramCell, because getView casts the inflated
         * view.
         */
        public abstract int getCellResourceId(ProgramListAdapter adapter, int cellType);
        public abstract int getCellCount(ProgramListAdapter adapter, ProgramDataList list);
        public abstract boolean isCellEnabled(ProgramListAdapter adapter, int index);
    }
    
    /////////
    // Variables
    //
    private ProgramListView _listView;
    
    private CommonSeparatedView.DisplayResource _dispRsrc;
    
    /**
     * Chosen once in the constructor from the type, then passed to every cell's setup.
     */
    private PrimitiveTextConverter _timeTextConveter;
    
    private ProgramDataList _progDataList;
    
    /**
     * Rows are enabled only while both flags are true and the delegate enables the row.
     */
    private boolean _isListTouchEnabled;
    private boolean _isSelectable;
    
    /**
     * The base height is unscaled, and _cellHeight is the base times _scale, rounded. A value of 0
     * or less leaves row heights to the layout.
     */
    private int _cellHeightBase;
    private int _cellHeight;
    private float _scale;
    
    private Delegate _dlg;
    
    public ProgramListAdapter(ProgramListView listView, int type, ProgramDataList programList, int cellHeight, Delegate dlg) {
        
        super();
        
        _isListTouchEnabled = true;
        _isSelectable = true;
        
        _listView = listView;
        
        _timeTextConveter = CommonResources.getDefault().getTimeTextConverterWithTimeFormat(type);
        
        _progDataList = programList;
        
        _cellHeightBase = cellHeight;
        _cellHeight = cellHeight;
        _scale = 1.0f;
        
        _dlg = dlg;
    }
    
    public ProgramListView getListView() {
        return _listView;
    }
    
    public Delegate getDelegate() {
        return _dlg;
    }
    
    public PrimitiveTextConverter getTimeTextConverter() {
        return _timeTextConveter;
    }
    
    public boolean isListTouchEnabled() {
        return _isListTouchEnabled;
    }
    
    public void setListTouchEnabled(boolean isListTouchEnabled) {
        
        // Only the flag changes. No redraw is requested, and isEnabled reads the new value the
        // next time the list asks.
        if (isListTouchEnabled == _isListTouchEnabled) {
            return;
        }
        _isListTouchEnabled = isListTouchEnabled;
    }
    
    public ProgramDataList getProgramDataList() {
        return _progDataList;
    }
    
    public boolean setCellHeightScale(float scale) {
        
        // Returns early for an unchanged scale, but only while the base height is positive. With a
        // base of 0 or less it always recomputes and refreshes.
        if (scale == _scale && _cellHeightBase > 0) {
            return false;
        }
        _scale = scale;
        // For example, a base of 48 and a scale of 1.5 give 72, and 1.25 gives 60.
        _cellHeight = Math.round((float)_cellHeightBase * scale);
        
        ListView list = getListView().getListView();
        // Saves the first visible position and its pixel offset before the refresh, then restores
        // them with setSelectionFromTop so the same rows stay in view after the heights change.
        int firstVisIdx = list.getFirstVisiblePosition();
        View top = list.getChildAt(0);
        // An empty list has no child, so an offset of 0 is used.
        int topY = top != null ? top.getTop() : 0;
        
        notifyDataSetChanged();
        
        list.setSelectionFromTop(firstVisIdx, topY);
        
        return true;
    }
    
    //////////////
    // Overrides :  BaseAdapter
    //
    
    @Override
    public int getCount() {
        return _dlg.getCellCount(this, _progDataList);
    }
    
    @Override
    public int getViewTypeCount() {
        return _dlg.getCellTypeCount(this);
    }
    
    @Override
    public int getItemViewType(int index) {
        return _dlg.getCellType(this, _progDataList, index);
    }
    
    @Override
    public Object getItem(int i) {
        return null;
    }
    
    @Override
    public long getItemId(int i) {
        return 0;
    }
    
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        
        final ProgramCell listCell;
        
        if (convertView == null) {
            
            // The layout is chosen from the delegate using this row's view type. Because there is
            // no parent, a new cell may have no layout params.
            listCell = (ProgramCell)LayoutInflater.from(_listView.getContext()).inflate(_dlg.getCellResourceId(this, getItemViewType(index)), null);
            
            if (_dispRsrc == null) {
                _dispRsrc = listCell.createDisplayResource();
            }
            listCell.setDisplayResource(_dispRsrc);
        }
        else {
            
            listCell = (ProgramCell)convertView;
        }
        
        // The height is forced only when it is positive. A missing params object is created with
        // full width.
        if (_cellHeight > 0) {
            
            ViewGroup.LayoutParams lp = listCell.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _cellHeight);
            }
            else {
                lp.height = _cellHeight;
            }
            
            listCell.setLayoutParams(lp);
        }
        listCell.setScale(_scale);
        
        // _isSelectable is passed on every bind, so rows that were off screen during setSelectable
        // pick up the new mode here.
        listCell.setup(_listView, _timeTextConveter, _progDataList, index, _isSelectable);
        
        return listCell;
    }
    
    public boolean isSelectable() {
        return _isSelectable;
    }
    
    /**
     * Returns whether the value changed. The adapter does not notify, so ProgramListView updates
     * the visible cells itself.
     */
    public boolean setSelectable(boolean isSelectable) {
        
        if (_isSelectable == isSelectable) {
            return false;
        }
        _isSelectable = isSelectable;
        return true;
    }
    
    @Override
    public boolean isEnabled(int index) {
        // Both flags must be on, and the delegate must enable the row.
        return _isListTouchEnabled && _isSelectable && _dlg.isCellEnabled(this, index);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row instead of assuming every row can be
        // tapped.
        return false;
    }
}
