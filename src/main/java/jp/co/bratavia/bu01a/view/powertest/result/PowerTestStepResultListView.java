/*
 * Shows a PowerTestStepResultList in a ListView, one PowerTestStepResultCell per step. setup wraps
 * the list in an inner adapter and attaches it. The adapter inflates or reuses cells, gives every
 * cell one shared display resource, and refills each cell with its position, the list's weight and
 * that step's result. onFinishInflate must run before setup, because it finds the ListView.
 */
package jp.co.bratavia.bu01a.view.powertest.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResultList;
import jp.co.bratavia.bu01a.view.list.CommonSeparatedView;

public class PowerTestStepResultListView extends LinearLayout {
    
    /////////////
    // Types
    //
    class PowerTestStepResultListAdapter extends BaseAdapter {
        
        /////////////
        // Variables
        //
        private CommonSeparatedView.DisplayResource _dispRsrc;
        /**
         * Created lazily from the first inflated cell and then reused for every later cell.
         */
        private PowerTestStepResultList _list;
        
        public PowerTestStepResultListAdapter(PowerTestStepResultList list) {
            
            super();
            
            _list = list;
        }
        
        /////////////
        // BaseAdapter
        //
        
        @Override
        public int getCount() {
            return _list.getCount();
        }
        
        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed, so cells read their data by position straight
            // from the list.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            final View cv;
            final PowerTestStepResultCell listCell;
            
            if (convertView == null) {
                
                // Inflated without a parent. The cast requires the layout's root to be a
                // PowerTestStepResultCell.
                PowerTestStepResultCell itemCard = (PowerTestStepResultCell)LayoutInflater.from(getContext()).inflate(R.layout.cell_power_test_step_result, null);
                
                if (_dispRsrc == null) {
                    _dispRsrc = itemCard.createDisplayResource();
                }
                itemCard.setDisplayResource(_dispRsrc);
                
                cv = itemCard;
                listCell = itemCard;
            }
            else {
                
                cv = convertView;
                // A recycled view can only be one of this adapter's cells, because there is a
                // single view type.
                listCell = (PowerTestStepResultCell)convertView;
            }
            
            // Data is rebound on every call, whether the cell is new or recycled, so reused rows
            // never keep old values.
            listCell.setup(position, _list.getWeight(), _list.getStepResultAtIndex(position));
            
            return cv;
        }
    }
    
    /////////////
    // Variables
    //
    private ListView _listView;
    
    public PowerTestStepResultListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public PowerTestStepResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public PowerTestStepResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PowerTestStepResultListView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        _listView = (ListView)findViewById(R.id.list);
    }
    
    public void setup(final PowerTestStepResultList powerTestStepResultList) {
        
        // Each call builds a fresh adapter over the given list rather than updating the existing
        // one.
        final PowerTestStepResultListAdapter adapter = new PowerTestStepResultListAdapter(powerTestStepResultList);
        
        _listView.setAdapter(adapter);
    }
}
