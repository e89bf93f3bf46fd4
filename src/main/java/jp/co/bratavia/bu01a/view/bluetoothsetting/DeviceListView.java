/*
 * Shows the Bluetooth devices of one bond state in a ListView, with a title, a progress spinner
 * and a listener told about row taps and row button taps. The inner adapter asks
 * BTDeviceDataManager for the count and the devices of the current bond state, so changing that
 * state through setBondState switches the whole list and the title. setup must be called after
 * inflation and before setBondState or tellChangeDevices, which use the adapter it creates. While
 * the state is BOND_BONDING, rows are disabled and each cell shows a button with the disconnect
 * text.
 */
package jp.co.bratavia.bu01a.view.bluetoothsetting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.BTDeviceDataManager;
import jp.co.bratavia.lib.widget.underlineTextView.UnderlineTextView;

public class DeviceListView extends LinearLayout implements AdapterView.OnItemClickListener {

    // =============================================================================================
    // 内部クラス - OnItemClickListener
    // =============================================================================================
    public interface OnItemClickListener {
        /**
         * fromButton is true when the tap came from the button inside a cell, and false for a tap
         * on the row.
         */
        void onItemClick(DeviceListView deviceListView, int index, boolean fromButton);
    }

    private class DeviceListAdapter extends BaseAdapter
            implements BTDeviceCell.OnButtonClickListener {

        private BTDeviceDataManager _dataManager;
        private DeviceListView _listView;

        /**
         * Starts at Integer.MIN_VALUE, which is no bond state, so the first setBondState with a
         * valid state always counts as a change.
         */
        private int _bondState;

        public DeviceListAdapter(
                BTDeviceDataManager dataManager, DeviceListView deviceListView) {

            _bondState = Integer.MIN_VALUE;

            _dataManager = dataManager;
            _listView = deviceListView;
        }

        public int getBondState() {
            return _bondState;
        }

        /**
         * Accepts only BOND_NONE, BOND_BONDING and BOND_BONDED; a repeated or other value returns
         * false and leaves the list untouched, while a change refreshes the list at once.
         */
        public boolean setBondState(int bondState) {
            boolean result = false;

            if (bondState != _bondState) {
                switch(bondState) {
                    case BluetoothDevice.BOND_NONE:
                    case BluetoothDevice.BOND_BONDING:
                    case BluetoothDevice.BOND_BONDED:
                        _bondState = bondState;
                        this.notifyDataSetChanged();
                        result = true;
                        break;
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            // The row count follows the devices the data manager holds for the current bond state.
            return _dataManager.getDeviceCountWithBondState(_bondState);
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are provided; clicks are reported by position only.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled while bonding, so row taps are not delivered then.
            return (_bondState != BluetoothDevice.BOND_BONDING);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BTDeviceCell deviceCell;

            Context context = _listView.getContext();

            // The button listener is set only on newly inflated cells; reused cells already carry
            // it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_device, null);
                deviceCell = (BTDeviceCell)convertView;
                deviceCell.setOnButtonClickListener(this);
            } else {
                deviceCell = (BTDeviceCell)convertView;
            }

            BluetoothDevice device = _dataManager.getDeviceWithBondStateAtIndex(_bondState, position);

            boolean isConnecting = (_bondState == BluetoothDevice.BOND_BONDING);

            // While connecting, focus stays on the cell itself instead of passing to its
            // descendants.
            deviceCell.setDescendantFocusability(
                    isConnecting ?
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            // The row text is the device name and address joined by " : "; the button text, and so
            // the button, appears only while connecting.
            deviceCell.setup(position,
                    device.getName() + " : " + device.getAddress(),
                    (isConnecting ? context.getResources().getString(R.string.disconnect) : null));

            return deviceCell;
        }

        @Override
        public void onButtonClick(BTDeviceCell deviceCell, int index) {
            if (_itemClickListener != null) {
                _itemClickListener.onItemClick(_listView, index, true);
            }
        }
    }

    private OnItemClickListener _itemClickListener;

    private UnderlineTextView _titleView;
    private ProgressBar _spinningView;
    private ListView _listView;

    private DeviceListAdapter _adapter;

    public DeviceListView(Context context) {
        super(context);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceListView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _titleView = (UnderlineTextView)this.findViewById(R.id.title);
        _spinningView = (ProgressBar)this.findViewById(R.id.spinning);
        _listView = (ListView)this.findViewById(R.id.deviceList);
    }

    /**
     * Row click handling is attached only when a listener is given; each call makes a new adapter.
     */
    public void setup(BTDeviceDataManager dataManager, OnItemClickListener listener) {
        _itemClickListener = listener;

        _listView.setOnItemClickListener((listener != null) ? this : null);

        _adapter = new DeviceListAdapter(dataManager, this);
        _listView.setAdapter(_adapter);
    }

    public void setBondState(int bondState) {
        // Nothing changes when the adapter rejects the state, so the title is rewritten only on a
        // real change. Because only the three states are accepted, the default case is never
        // reached after a true result.
        if (_adapter.setBondState(bondState)) {
            int titleId = 0;

            switch(bondState) {
                case BluetoothDevice.BOND_NONE:
                    titleId = R.string.btDeviceSettingTitleUsingDevice;
                    break;

                case BluetoothDevice.BOND_BONDING:
                    titleId = R.string.btDeviceSettingTitleConnectingDevice;
                    break;

                case BluetoothDevice.BOND_BONDED:
                    titleId = R.string.btDeviceSettingTitleParingDevice;
                    break;

                default:
                    return;
            }

            _titleView.setText(this.getResources().getString(titleId));
        }
    }

    /**
     * Refreshes only when the given state is the one being shown; changes for other states show up
     * once setBondState switches to them.
     */
    public void tellChangeDevices(int bondState) {
        if (_adapter.getBondState() == bondState) {
            _adapter.notifyDataSetChanged();
        }
    }

    public void showSpinning() {
        _spinningView.setVisibility(View.VISIBLE);
    }

    public void hideSpinning() {
        // INVISIBLE keeps the spinner's space in the layout.
        _spinningView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (_itemClickListener != null) {
            _itemClickListener.onItemClick(this, position, false);
        }
    }

}
