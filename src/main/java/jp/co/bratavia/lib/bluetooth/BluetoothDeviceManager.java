/*
 * Collects nearby and paired Bluetooth devices into three lists by bond state (none, bonding,
 * bonded), with a hash by MAC address tying them together. Devices arrive from a classic-discovery
 * broadcast receiver registered in the constructor, from a BLE scan callback, from
 * getBondedDevices in startReceive, and from setDevice. Each of these paths goes through
 * addDevice, which applies the optional DeviceFilter and moves a known device to the list that
 * matches its current bond state. Each add or move is reported to the state-change listeners. The
 * single receive-finished listener fires when discovery ends, when a BLE scan fails, or when a
 * running scan is cancelled.
 */
package jp.co.bratavia.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Bluetooth機器管理クラス.
 * 
 *
 */
public class BluetoothDeviceManager {

	/** デバイス状態 - デバイス追加. */
	public static final int DEVICE_STATE_ADD=1;

	/** デバイス状態 - デバイス削除. */
	public static final int DEVICE_STATE_REMOVE=2;
	
	/** デバイス状態 - デバイス変化. */
	public static final int DEVICE_STATE_STATE_CHANGED=3;

	/** 自身が保有するBluetoothアダプタクラス. */
	private BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();

	/** デバイスを管理するハッシュ. */
	private HashMap<String, BluetoothDevice> _deviceHash = new HashMap<>();
	/** ペアリング中のデバイスリスト. */
	private List<BluetoothDevice> _bondingDeviceList = new ArrayList<>();
	/** ペアリング済みのデバイスリスト. */
	private List<BluetoothDevice> _bondedDeviceList=new ArrayList<>();
	/** 未ペアリングのデバイスリスト. */
	private List<BluetoothDevice> _unbondDeviceList = new ArrayList<>();

	/** デバイス状態変化リスナーリスト. */
	private List<OnDeviceStateChangeListener> _stateChangeListenerList = new ArrayList<>();

	/** デバイスレシーバクラス. */
	private DeviceReceiver _deviceReceiver = new DeviceReceiver();

	/**
	 * True from a successful startScan until cancelReceive or onScanFailed; isReceiving checks it
	 * first because the adapter's discovery state covers only classic discovery.
	 */
	private boolean _isLeReceiving;
	private BluetoothLeScanner _leScanner;
	/**
	 * Each non-null device is logged and passed to addDevice, which drops repeats whose bond state
	 * has not changed, so repeated advertisements of one device raise one ADD event until its bond
	 * state changes.
	 */
	private ScanCallback _scanCallback = new ScanCallback(){
		@Override
		public void onScanResult(int callbackType,ScanResult result){
			if(result == null){
				return;
			}
			BluetoothDevice device = result.getDevice();
			if(device != null){
				Log.d("BluetoothDeviceManager","BLE scan result: " + device.getName() + " / " + device.getAddress());
				addDevice(device);
			}

		}

		@Override
		public void onBatchScanResults(List<ScanResult> results){
			if(results == null){
				return;
			}
			for(ScanResult result : results){
				if(result == null){
					continue;
				}
				BluetoothDevice device = result.getDevice();
				if(device != null){
					Log.d("BluetoothDeviceManager","BLE batch scan result: " + device.getName() + " / " + device.getAddress());
					addDevice(device);
				}
			}
		}

		@Override
		public void onScanFailed(int errorCode){
			Log.w("BluetoothDeviceManager","BLE scan failed: " + errorCode);
			// Clearing the flag first makes isReceiving fall back to the classic discovery state
			// before the finish listener runs.
			_isLeReceiving = false;
			callReceiveFinishListener();
		}
	};
	/** Bluetooth有効化リクエストのリクエストコード. */
	private int _deviceRequestActivityRequestCode;

	/** デバイスフィルター. */
	private DeviceFilter _deviceFilter;
	/** デバイス受信完了リスナー. */
	private OnDeviceReceiveFinishedListener _receiveFinishListener;

	/**
	 * デバイス状態変化コールバックのインターフェース.
	 * 
	 *
	 */
	public interface OnDeviceStateChangeListener {
		/**
		 * デバイス状態変化時に呼ばれる.
		 * 
		 * @param manager BluetoothDeviceManagerのインスタンス
		 * @param state 変化の状態
		 * @param oldState 変化の前のデバイス状態
		 * @param device デバイス
		 */
		public void onDeviceStateChange(BluetoothDeviceManager manager,int state,int oldState,BluetoothDevice device);
	}

	/**
	 * デバイス受信完了コールバックのインターフェース.
	 * 
	 *
	 */
	public interface OnDeviceReceiveFinishedListener {
		/**
		 * デバイス受信完了時に呼ばれる.
		 * 
		 * @param manager BluetoothDeviceManagerのインスタンス
		 */
		public void onDeviceReceiveFinished(BluetoothDeviceManager manager);
	}

	/**
	 * デバイスレシーバ.
	 * 
	 *
	 */
	private class DeviceReceiver extends BroadcastReceiver {

		/**
		 * 受信時に呼ばれる.
		 * 
		 * @param context コンテクスト
		 * @param intent インテント
		 */
		public void onReceive(Context context,Intent intent){
			String action = intent.getAction();
			if(action == null){
				return;
			}
			// ACTION_DISCOVERY_STARTED is registered as well, but it matches no case here and has
			// no effect.
			switch(action){
				case BluetoothDevice.ACTION_FOUND:
				case BluetoothDevice.ACTION_NAME_CHANGED:
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if(device != null){
						//同一デバイスは追加しない
						addDevice(device);
					}
					break;
				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
					deviceReceiveFinished();
					break;
			}
		}
	};

	/** コンストラクタ.
	 * 
	 */
	public BluetoothDeviceManager(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(_deviceReceiver, filter);
	}

	/** クリアする.
	 * 
	 */
	public void clear(){
		_deviceHash.clear();
		_bondingDeviceList.clear();
		_bondedDeviceList.clear();
		_unbondDeviceList.clear();
	}

	/** BluetoothAdapterを獲得する.
	 * 
	 * @return Bluetoothアダプタ
	 */
	public BluetoothAdapter getAdapter(){
		return _adapter;
	}

	/** デバイスフィルターを設定する.
	 * 
	 * @param filter デバイスフィルタクラス
	 */
	public void setDeviceFilter(DeviceFilter filter){
		// The filter applies only to devices seen after it is set; entries already in the lists
		// stay.
		_deviceFilter = filter;
	}

	/** デバイス状態変化リスナーを追加する.
	 * 
	 * @param listener デバイス状態変化リスナー
	 */
	public void addOnDeviceStateChangeListener(OnDeviceStateChangeListener listener){
		_stateChangeListenerList.add(listener);
	}

	/** デバイス状態変化リスナーを削除する.
	 * 
	 * @param listener デバイス状態変化リスナー
	 */
	public void removeOnDeviceStateChangeListener(OnDeviceStateChangeListener listener){
		_stateChangeListenerList.remove(listener);
	}

	/** デバイス受信完了リスナーを設定する.
	 * 
	 * @param listener デバイス受信完了リスナー
	 */
	public void setOnDeviceReceiveFinishedListener(OnDeviceReceiveFinishedListener listener){
		_receiveFinishListener = listener;
	}

	/** Bluetoothが利用できるかどうか(デバイスが保有しているかどうか)
	 * <p>
	 * 
	 * @return true:利用できる false:利用できない
	 */
	public boolean isEnabled(){
		// Reports only whether an adapter is held; after startBluetoothEnabled starts an enable
		// request this stays false until onActivityResult fetches the adapter again.
		return _adapter != null;
	}

	/** Bluetoothが有効かどうか(ONになっているかどうか)
	 * <p>
	 * 
	 * @return true:ONになっている false:ONになっていない
	 */
	public boolean isBluetoothEnabled(){
		if(_adapter == null){
			return false;
		}
		// A SecurityException from a missing Bluetooth permission is logged and reported as off
		// instead of propagating.
		try{
			return _adapter.isEnabled();
		}catch(SecurityException e){
			Log.w("BluetoothDeviceManager","Bluetooth enabled state is not permitted",e);
			return false;
		}
	}

	/**
	 * デバイスを受信中かどうか.
	 * 
	 * @return true:受信中	false:受信中でない
	 */
	public boolean isReceiving(){
		if(_isLeReceiving){
			return true;
		}
		if(_adapter == null){
			return false;
		}
		try{
			return _adapter.isDiscovering();
		}catch(SecurityException e){
			Log.w("BluetoothDeviceManager","Bluetooth discovery state is not permitted",e);
			return false;
		}
	}

	/**
	 * Bluetoothが有効化されていない場合に有効化する.
	 * <p>
	 * 
	 * @param activity　アクティビティ
	 * @param requestCode リクエストコード（このリクエストコードがonActivityResultに飛んでくる）
	 * @return true:有効化した false:すでに有効化している又はデバイスがBluetooth未対応
	 */
	public boolean startBluetoothEnabled(Activity activity,int requestCode){
		if(_adapter == null){
			return false;
		}
		boolean isEnabled;
		try{
			isEnabled = _adapter.isEnabled();
		}catch(SecurityException e){
			Log.w("BluetoothDeviceManager","Bluetooth enabled state is not permitted",e);
			return false;
		}
		//すでに有効になっている
		if(isEnabled){
			return false;
		}
		//有効にする
		_adapter = null;
		// The adapter was just dropped and is fetched again only in onActivityResult on RESULT_OK
		// with this request code; until then startReceive, the classic check in isReceiving, and
		// isBluetoothEnabled all act as if no adapter exists.
		_deviceRequestActivityRequestCode = requestCode;
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), _deviceRequestActivityRequestCode);
		return true;
	}

	/** アクティビティからの処理の中から呼び出す必要のある関数.
	 * 
	 * @param requestCode リクエストコード
	 * @param resultCode アクティビティの結果(Activity.RESULT_OK等)
	 * @param data インテント
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// After startBluetoothEnabled, a cancelled request or a different request code leaves
		// _adapter null.
		if(requestCode == _deviceRequestActivityRequestCode && resultCode == Activity.RESULT_OK){
			//アダプタを再取得
			_adapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	/** デバイスを設定する.
	 * 
	 * @param device Bluetoothデバイス
	 */
	public void setDevice(BluetoothDevice device){
		// Public entry to addDevice, so a device handed in here passes the same filter and
		// bond-state bookkeeping and may raise ADD or STATE_CHANGED.
		addDevice(device);
	}

	/**
	 * デバイスリストからBluetoothデバイスを検索.
	 * デバイスリスト内にdeviceクラスのインスタンスが存在しているか、
	 * ＭＡＣアドレスの同一なデバイスが存在している場合にそのデバイスを戻す
	 * 
	 * @param deviceList　デバイスリスト
	 * @param device　検索するデバイス
	 * @return デバイスリスト内に存在しているデバイス　null：存在しない
	 */
	private BluetoothDevice searchDevice(List<BluetoothDevice> deviceList,BluetoothDevice device){
		// Matches by identity first, then by MAC address, since the platform may hand out distinct
		// BluetoothDevice objects for the same hardware.
		String address = device.getAddress();
		for(BluetoothDevice d : deviceList){
			//同一インスタンス
			if(device == d){
				return d;
			}
			//同一アドレス
			if(address.equals(d.getAddress())){
				return d;
			}
		}
		return null;
	}

	/**
	 * デバイス状態変化を反映.
	 * <p>
	 * 
	 * @param oldDeviceList　変化前に入っているデバイスリスト
	 * @param oldDevice　変化前のデバイス（変化前に入っているデバイス）
	 * @param oldBondState　変化前のBluetoothデバイスのペアリング状態
	 * @param newDeviceList　変化後に入れるデバイスリスト
	 * @param newDevice 変化後のデバイス（元の状態に関わらない）
	 */
	private void removeAdd(List<BluetoothDevice> oldDeviceList,BluetoothDevice oldDevice,int oldBondState,List<BluetoothDevice> newDeviceList,BluetoothDevice newDevice){
		//いままで古い方に入っているものを削除する
		int state;
		// The old entry leaves both its list and the hash before the new one is put, so the hash
		// keeps pointing at the instance now stored in a list.
		if(oldDevice != null){
			oldDeviceList.remove(oldDevice);
			_deviceHash.remove(oldDevice.getAddress());
		}

		//現在入っているか
		if(newDevice != null){
			// STATE_CHANGED when an old entry was moved, ADD for a first sighting, for which the
			// old bond state passed along is Integer.MIN_VALUE.
			state = (oldDevice != null)?DEVICE_STATE_STATE_CHANGED:DEVICE_STATE_ADD;
			//新しい方に入れる
			newDeviceList.add(newDevice);
			//ハッシュに登録
			_deviceHash.put(newDevice.getAddress(), newDevice);
		}else{
			//削除する
			state = DEVICE_STATE_REMOVE;
		}
		Log.d("device",String.format("state:%d old:%d new:%d %s",state,oldBondState,newDevice.getBondState(),newDevice.getName()));
		//通知
		callStateChangeListener(state, oldBondState, newDevice);
	}

	/**
	 * デバイスを追加.
	 * <p>
	 * 
	 * @param BluetoothDevice デバイス
	 */
	private boolean addDevice(BluetoothDevice device){
		if(_deviceFilter != null && !_deviceFilter.isEnabled(this,device)){
			return false;
		}
		// 他のリストに既に入っているかを検出
		int newBondState = device.getBondState();
		String address = device.getAddress();
		// Example: a device first found unpaired misses the hash and goes into _unbondDeviceList
		// with ADD. When it later reports BOND_BONDED, the hash hits and the bonded list lacks it,
		// so the bonded search is skipped. The unpaired search then finds it, and it moves with
		// STATE_CHANGED and old state BOND_NONE.
		BluetoothDevice d = _deviceHash.get(address);
		if(d == null){
			//追加する
			List<BluetoothDevice> newDeviceList = getDeviceListWithBondState(newBondState);
			removeAdd(null,null,Integer.MIN_VALUE,newDeviceList,device);
			return true;
		}
		//現在入っているリストを取得
		List<BluetoothDevice> currentDeviceList = getDeviceListWithBondState(newBondState);
		//自身のリストに入っていたらすでに登録済みなので false
		if(searchDevice(currentDeviceList, device)!=null){
			// Same bond state as before, so nothing moves and the stored instance is kept; a name
			// change alone raises no event.
			return false;
		}

		//ペアリング済み
		if(newBondState!=BluetoothDevice.BOND_BONDED){
			BluetoothDevice oldDevice = searchDevice(_bondedDeviceList, device);
			if(oldDevice!=null){
				removeAdd(_bondedDeviceList,oldDevice,BluetoothDevice.BOND_BONDED, currentDeviceList, device);
				return true;
			}
		}
		//未ペアリング
		if(newBondState!=BluetoothDevice.BOND_NONE){
			BluetoothDevice oldDevice = searchDevice(_unbondDeviceList, device);
			if(oldDevice!=null){
				removeAdd(_unbondDeviceList,oldDevice,BluetoothDevice.BOND_NONE, currentDeviceList, device);
				return true;
			}
		}
		//ペアリング中
		if(newBondState!=BluetoothDevice.BOND_BONDING){
			BluetoothDevice oldDevice = searchDevice(_bondingDeviceList, device);
			if(oldDevice!=null){
				removeAdd(_bondingDeviceList,oldDevice,BluetoothDevice.BOND_BONDING, currentDeviceList, device);
				return true;
			}
		}
		//どのリストにも見つからない
		return false;
	}

	/** ペアリング状態にあわせてデバイスリストを獲得.
	 * 
	 * @param bondState ペアリング状態
	 */
	private List<BluetoothDevice> getDeviceListWithBondState(int bondState){
		List<BluetoothDevice> deviceList = null;
		// Any bond state other than the three constants maps to null, which the public getters
		// turn into 0, null or a null array.
		switch(bondState){
			case BluetoothDevice.BOND_NONE:
				deviceList = _unbondDeviceList;
				break;
			case BluetoothDevice.BOND_BONDING:
				deviceList = _bondingDeviceList;
				break;
			case BluetoothDevice.BOND_BONDED:
				deviceList = _bondedDeviceList;
				break;
			default:
				deviceList = null;
				break;
		}
		return deviceList;
	}

	/**
	 * ペアリング状態にあるデバイス数を取得.
	 * 
	 * @param bondState ペアリング状態
	 * @return デバイス数
	 */
	public int getDeviceCountWithBondState(int bondState){
		List<BluetoothDevice> deviceList = getDeviceListWithBondState(bondState);
		return (deviceList!=null)?deviceList.size():0;
	}

	/**
	 * ペアリング状態にあるデバイスを取得.
	 * 
	 * @param bondState ペアリング状態
	 * @param index インデックス
	 * @return Bluetoothデバイス
	 */
	public BluetoothDevice getDeviceWithBondStateAtIndex(int bondState,int index){
		List<BluetoothDevice> deviceList = getDeviceListWithBondState(bondState);
		try{
			return (deviceList!=null)?deviceList.get(index):null;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}

	/** ペアリング状態にあるデバイス配列を取得.
	 * 
	 * @param bondState ペアリング状態
	 * @return Bluetoothデバイス配列
	 */
	public BluetoothDevice[] createBluetoothDeviceArrayWithBondState(int bondState){
		List<BluetoothDevice> deviceList = getDeviceListWithBondState(bondState);
		// The array is a copy, so later adds and moves don't change it.
		return (deviceList==null)?null:deviceList.toArray(new BluetoothDevice[deviceList.size()]);
	}

	/**
	 * Bluetoothコンポーネントに受信を開始させる.
	 * 
	 * @param includeBondedDevices ペアリング済みのデバイスを含むかどうか
	 * @return true:受信成功 false:受信失敗
	 */
	public boolean startReceive(boolean includeBondedDevices){
		if(_adapter == null){
			return false;
		}
		// Bonded devices are registered before scanning, so they raise ADD events even if no scan
		// result arrives; a SecurityException here returns false without starting a scan.
		if(includeBondedDevices){
			//ペアリング済みデバイスを登録する
			try{
				Set<BluetoothDevice> set = _adapter.getBondedDevices();
				for(BluetoothDevice device : set){
					addDevice(device);
				}
			}catch(SecurityException e){
				Log.w("BluetoothDeviceManager","Bonded device access is not permitted",e);
				return false;
			}
		}
		// Restarting cancels the running scan first, which fires the finish listener before the
		// new scan begins.
		if(isReceiving()){
			cancelReceive();
		}
		// BLE scanning is preferred from Lollipop on; classic discovery runs only on older
		// versions, when no LE scanner is available, or when the scanner throws
		// IllegalStateException.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			try{
				_leScanner = _adapter.getBluetoothLeScanner();
				if(_leScanner != null){
					Log.d("BluetoothDeviceManager","Starting BLE scan");
					ScanSettings settings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.build();
					// Null filters report every advertising device; low-latency mode scans most
					// aggressively at the cost of power.
					_leScanner.startScan(null,settings,_scanCallback);
					_isLeReceiving = true;
					return true;
				}
			}catch(SecurityException e){
				Log.w("BluetoothDeviceManager","BLE scan is not permitted",e);
				return false;
			}catch(IllegalStateException e){
				Log.w("BluetoothDeviceManager","BLE scanner is not ready",e);
			}
		}
		// The boolean from startDiscovery is not read, so true here means only that no exception
		// was thrown.
		try{
			//受信開始
			_adapter.startDiscovery();
		}catch(SecurityException e){
			Log.w("BluetoothDeviceManager","Bluetooth discovery is not permitted",e);
			return false;
		}
		return true;
	}

	/**
	 * Bluetoothコンポーネントに受信を終了させる.
	 */
	public void cancelReceive(){
		// A BLE scan is stopped instead of classic discovery, and the method then returns; the
		// flag is cleared in finally so that a failed stop doesn't leave isReceiving true.
		if(_isLeReceiving){
			try{
				Log.d("BluetoothDeviceManager","Stopping BLE scan");
				// Fetches the scanner again if none was kept, because stopScan has to be given the
				// same callback on a scanner instance.
				if(_leScanner == null && _adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					_leScanner = _adapter.getBluetoothLeScanner();
				}
				if(_leScanner != null){
					_leScanner.stopScan(_scanCallback);
				}
			}catch(SecurityException e){
				Log.w("BluetoothDeviceManager","BLE scan stop is not permitted",e);
			}catch(IllegalStateException e){
				Log.w("BluetoothDeviceManager","BLE scanner stop failed",e);
			}finally{
				_isLeReceiving = false;
			}
			callReceiveFinishListener();
			return;
		}
		if(_adapter == null){
			return;
		}
		// In the classic branch the finish listener fires only when discovery was running, so
		// calling this while idle notifies nobody.
		if(isReceiving()){
			try{
				//受信停止
				_adapter.cancelDiscovery();
			}catch(SecurityException e){
				Log.w("BluetoothDeviceManager","Bluetooth discovery cancel is not permitted",e);
			}
			//デバイス受信終了
			callReceiveFinishListener();
		}
	}

	/**
	 * デバイスの受信完了.
	 */
	private void deviceReceiveFinished(){
		callReceiveFinishListener();
	}


	/** デバイス状態変化リスナーを呼び出す.
	 * 
	 * @param state 状態
	 * @param oldBondState 変化前のペアリング状態
	 * @param device デバイス
	 */
	private void callStateChangeListener(int state,int oldBondState,BluetoothDevice device){
		// The size is read once, so listeners added during a callback are not called in this
		// round.
		int lsize = _stateChangeListenerList.size();
		for(int i=0;i<lsize;++i){
			_stateChangeListenerList.get(i).onDeviceStateChange(this, state, oldBondState, device);
		}
	}

	/** デバイス受信完了リスナーを呼び出す.
	 * 
	 */
	private void callReceiveFinishListener(){
		if(_receiveFinishListener!=null){
			_receiveFinishListener.onDeviceReceiveFinished(this);
		}
	}

	/**
	 * Returning false makes addDevice ignore the device entirely, so it never enters any list or
	 * raises an event.
	 */
	public interface DeviceFilter {
		boolean isEnabled(BluetoothDeviceManager manager,BluetoothDevice device);
	}
}
