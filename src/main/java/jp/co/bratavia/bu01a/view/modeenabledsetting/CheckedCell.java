/*
 * Shows one parent check box, taken from this view's inflated layout, followed by indented child
 * check boxes added at run time, and reports every toggle to a listener. init() must run once
 * after inflation to build the check box array. setup() then fills texts, checked states and
 * enabled states from a ModeEnabledData tree. The index accessors read or change single boxes.
 * While setup() runs, the _onSettingUp flag keeps its own changes from reaching the listener.
 * Unchecking the parent disables the children but leaves their checked states as they are.
 */
package jp.co.bratavia.bu01a.view.modeenabledsetting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeEnabledData;
import jp.co.bratavia.lib.widget.CheckBox;

public final class CheckedCell extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    
    public CheckedCell(Context context)
        { super(context); }
    public CheckedCell(Context context, AttributeSet attrs)
        { super(context, attrs); }
    public CheckedCell(Context context, AttributeSet attrs, int defStyle)
        { super(context, attrs, defStyle); }
    public CheckedCell(Context context, AttributeSet attrs, int defStyle, int defStyle2)
        { super(context, attrs, defStyle, defStyle2); }
    
    //**************************************************************************
    // コールバック
    //**************************************************************************
    public interface OnCheckChangedListener {
        // subIndex : -1 で親
        void onCheckChanged(CheckedCell cell, int index, int subIndex, boolean isChecked);
    }
    
    //**************************************************************************
    // フィールド
    //**************************************************************************
    // UI
    private CheckBox[] _checkBoxArray;
    
    // インデックス
    private int _index;

    // 親
    private OnCheckChangedListener _listener;

    // フラグ
    private boolean _onSettingUp;

    //--------------------------------------------------------------------------
    // init
    //--------------------------------------------------------------------------
    // 子の数
    public void init(int cellCount, OnCheckChangedListener listener) {
        // The listener is replaced on every call, but the boxes are built only on the first call,
        // so a later cellCount is ignored.
        _listener = listener;
        if (_checkBoxArray != null) {
            return;
        }
        
        // Slot 0 holds the parent box and slots 1..cellCount hold the children. For example,
        // cellCount 3 gives an array of length 4.
        _checkBoxArray = new CheckBox[1 + cellCount];
        
        {
            // R.id.check must already be among this view's children, so init() cannot run before
            // inflation has finished.
            _checkBoxArray[0] = (CheckBox)this.findViewById(R.id.check);
            _checkBoxArray[0].setOnCheckedChangeListener(this);
        }
        
        {
            Context context = this.getContext();
            Resources r = context.getResources();
            
            int height = r.getDimensionPixelSize(R.dimen.checkedCellHeight1);
            
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i=1; i<=cellCount; i++) {
                CheckBox cb = (CheckBox)inflater.inflate(R.layout.cell_check_sub, null);
                
                this._checkBoxArray[i] = cb;
                cb.setOnCheckedChangeListener(this);
                
                LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                // Each child is as tall as the fixed cell height and is indented from the left by
                // that same amount, which sets it apart from the parent.
                params.leftMargin = height;
                this.addView(cb, params);
            }
        }
    }
    
    public void setup(ModeEnabledData data, int index) {
        // The flag is set before any setChecked call so that onCheckedChanged ignores the changes
        // made here, and it is cleared at the end.
        this._onSettingUp = true;
        
        this._index = index;
        
        Preferences.getDefault();
        this.getResources();

        ModeEnabledData dat = data;
        // The parent box is always enabled. After the parent is handled, isEnable takes its
        // checked state, so each child is enabled only while the parent is checked.
        boolean isEnable = true;
        for (int i=0, n=this._checkBoxArray.length; i<n; i++) {
            
            CheckBox cb = this._checkBoxArray[i];
            cb.setEnabled(isEnable);
            
            boolean isChecked = dat.isEnabled();
            cb.setChecked(isChecked);
            
            cb.setText(dat.getDescription());
            
            if (i==0)
                isEnable = isChecked;

            // ---
            dat = data.getChildAtIndex(i);
        }
        
        this._onSettingUp = false;
    }
    
    //**************************************************************************
    // #
    //**************************************************************************
    
    private boolean isIndexInside(int index){
        // Before init() the count is 0, so every accessor below rejects all indices and returns
        // false, null or nothing.
        return (0 <= index) && (index < this.getCheckCount());
    }
    
    public int getCheckCount() {
        return this._checkBoxArray != null ? this._checkBoxArray.length : 0;
    }
    
    public boolean isCheckedAtIndex(int index) {
        if (!this.isIndexInside(index))
            return false;
        
        return this._checkBoxArray[index].isChecked();
    }
    
    public void setCheckedAtIndex(int index, boolean isChecked) {
        if (!this.isIndexInside(index))
            return;
        
        this._checkBoxArray[index].setChecked(isChecked);
    }
    
    public String getDescriptionAtIndex(int index) {
        if (!this.isIndexInside(index))
            return null;
        
        return this._checkBoxArray[index].getText().toString();
    }
    
    public void setDescriptionAtIndex(int index, String descrption) {
        if (!this.isIndexInside(index))
            return;
        
        this._checkBoxArray[index].setText(descrption);
    }

    //**************************************************************************
    // Override
    //**************************************************************************
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made by setup() arrive here too and are dropped while the flag is set. Changes
        // made through setCheckedAtIndex() are not guarded, so any notification they trigger
        // reaches the listener.
        if (this._onSettingUp)
            return;
        
        CheckBox[] array = this._checkBoxArray;
        for (int i=0, n=array.length; i<n; i++) {
            CheckBox cb = array[i];
            if (buttonView != cb)
                continue;
            
            {
                // The box's slot becomes a subIndex by subtracting one, so the parent reports -1
                // and the first child reports 0. The listener is told before the children's
                // enabled states change.
                OnCheckChangedListener listener = this._listener;
                if (listener != null)
                    listener.onCheckChanged(this, this._index, i-1, isChecked);
            }
            
            // Toggling the parent only enables or disables boxes 1..n-1; their checked values stay
            // as they were.
            if (i == 0) {
                for (int i2=1; i2<n; i2++)
                    array[i2].setEnabled(isChecked);
            }
            break;
        }
    }
}
