/*
 * Lets the user pick a Bluetooth heart-rate device from a filtered device list, connect to it, and
 * wait for the result. While the screen is open, automatic connection is turned off; it is turned
 * back on when the screen is left. Tapping a menu row stores a bond state, which swaps the menu
 * for the device list and starts a scan. Confirming a device starts a connection and shows a
 * spinning alert, and run() polls that alert every second until a timeout. State codes from the
 * heart-rate manager are queued into a main-thread handler, and codes 4 and 5 end the wait. The
 * bond state, target device and waiting alert live in a resource holder object (_r), so they
 * outlast a recreated activity and onStart can resume from them.
 */
package jp.co.bratavia.bu01a.activities.ocl;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.BTHeartRateManager;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.activities.base.BaseActivityResource;
import jp.co.bratavia.bu01a.data.BTDeviceDataManager;
import jp.co.bratavia.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.bratavia.bu01a.view.bluetoothsetting.DeviceListView;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.bluetooth.BluetoothDeviceManager;

//------------------------------------
// DeviceSettingActivity
//------------------------------------
public final class DeviceSettingActivity extends BaseActivity implements Runnable, AdapterView.OnItemClickListener, DeviceListView.OnItemClickListener, BluetoothDeviceManager.OnDeviceStateChangeListener, BluetoothDeviceManager.OnDeviceReceiveFinishedListener, BTHeartRateManager.OnStateChangeListener {

	//-----------------------
	// inner class
	//-----------------------
	private static class DeviceSettingActivityResource extends BaseActivityResource {
		/**
		 * Integer.MIN_VALUE means the button menu is shown. Any other value is the bond state that
		 * filters the device list: BOND_BONDED from menu row 0 or BOND_BONDING from row 2. It is
		 * also set while a permission request is pending.
		 */
		private int _listBondState = Integer.MIN_VALUE;
		/**
		 * The device picked from the list. It is read again when the connect button is pressed and
		 * when the wait ends.
		 */
		private BluetoothDevice _targetDevice;
		/**
		 * Non-null only while a connecting wait is running; onStart uses it to resume the wait
		 * after a stop or recreation.
		 */
		private AlertController _waitingAlert;
		/**
		 * Wall-clock start of the wait. It stays in _r, so time spent while the screen was stopped
		 * still counts toward the timeout.
		 */
		private long _waitingStartTime;
	}
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs there even when onStateChange is
	 * called from another thread.
	 */
	private class MainThreadHandler extends Handler {
		private class DeviceAndState {
			public BluetoothDevice device;
			public int state;
			
			public DeviceAndState(BluetoothDevice device, int state) {
				this.device = device;
				this.state = state;
			}
		}
		
		/**
		 * Holds at most 10 pending state changes; ArrayBlockingQueue.add throws
		 * IllegalStateException instead of blocking when the queue is full.
		 */
		private Queue<DeviceAndState> _dsList = new ArrayBlockingQueue<>(10);
		
		//-----------------------
		// call by BTHeartRate Thread
		//-----------------------
		public void onBTHeartRateStateChange(BluetoothDevice device, int state) {
			DeviceAndState addInfo = new DeviceAndState(device, state);
			// The lock makes the size check and poll in handleMessage one step against producers
			// adding at the same time.
			synchronized (_dsList) {
				_dsList.add(addInfo);
			}
			// One message is sent per item, but each message drains the whole queue, so a later
			// message may find it empty and do nothing.
			sendEmptyMessage(0);
		}
		
		//-----------------------
		// call by Main Thread
		//-----------------------
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				BluetoothDevice device;
				int state;
				DeviceAndState movingInfo;
				while (true) {
            		synchronized (_dsList) {
            			if (_dsList.size() == 0) break;
						movingInfo = _dsList.poll();
            		}
					device = movingInfo.device;
					state = movingInfo.state;
					
					// The data manager returns a bit mask of which lists changed, which is decoded
					// by tellChangeDevices.
					int changes = _dataManager.onStateChange(null, device, state);
					tellChangeDevices(changes);
					
					// 4: 接続完了、5: 切断
					switch (state) {
					case 4:
						// stopConnectingWait returns at once when no wait is running, so these
						// codes outside a wait only refresh the lists.
						stopConnectingWait(true);
						break;
					case 5:
						stopConnectingWait(false);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	
	private static final String TAG = DeviceSettingActivity.class.getSimpleName();
	
	// Bluetooth 接続時のタイムアウトミリ秒
	private static final int CONNECTING_TIME_OUT_MILLIS = 20 * 1000;

	// パーミッション（ロケーションも含める）
	private static final int REQUEST_BLUETOOTH_PERMISSIONS = 4;

	// Bluetooth有効化のリクエストコード
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;

	/**
	 * Stops a second permission request while one is outstanding; it is cleared when the result
	 * arrives.
	 */
	private boolean _permissionRequested = false;

	
	//-----------------------
	// instance var
	//-----------------------
	// R
	private DeviceSettingActivityResource _r;
	// Bluetooth設定、デバイスマネージャーの参照
	private BluetoothDeviceManager _deviceManager;
	// 接続マネージャ
	private BTHeartRateManager _heartRateManager;
	// 接続待ち処理用ハンドラ
	private Handler _waitHandler;
	/**
	 * run() checks this, so a callback already posted when the wait stops does nothing.
	 */
	private boolean _isWaiting;
	// ボタンリストビュー
	private ListView _buttonListView;
	// 接続デバイスリストビュー
	private DeviceListView _deviceListView;
	// 一応メインスレッドハンドラ
	private MainThreadHandler _mtHandler;
	// データマネージャ
	private BTDeviceDataManager _dataManager;
	
	
	//-----------------------
	// onCreate
	//-----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App app = getApp();
		_deviceManager = app.getBluetoothDeviceManager();

		_heartRateManager = app.getHeartRateManager();
		// Every exit path goes through commonFinishActivity, which turns automatic connection back
		// on.
		_heartRateManager.setAutoConnectionEnabled(false);		// 自動接続を止める
		
		setContentView(R.layout.activity_admin_device_setting);

		setupBars();
		
		// Must be created on the main thread so its messages are handled there.
		_mtHandler = new MainThreadHandler();
		_dataManager = new BTDeviceDataManager();

		_buttonListView = (ListView)findViewById(R.id.buttonList);
		
		_deviceListView = (DeviceListView)findViewById(R.id.deviceListRoot);
		_deviceListView.setup(_dataManager, this);
		
		// Adapterを生成
		Adapter adapter = new Adapter(
				this,		//コンテキスト
				R.layout.cell_menu_button_narrow,		//セルレイアウト
				//テキスト一覧
				new int[] {
						R.string.btDeviceSettingChooseParing,
						R.string.btDeviceSettingSearchDevice,
						R.string.btDeviceSettingConnectingDevice
				}

		);
		// Row order matches the indices in onItemClick: 0 opens the bonded list, 1 opens system
		// Bluetooth settings, 2 opens the bonding list.
		_buttonListView.setAdapter(adapter);
		_buttonListView.setOnItemClickListener(this);
		
		// Without permissions, a request is made here, and onRequestPermissionsResult enables
		// Bluetooth once it is granted.
		if (ensureBluetoothPermissions(true)) {
			startBluetoothEnabledIfNeeded();
		}
	}
	
	//-----------------------
	// MyResourceHolder
	//-----------------------
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder resourceHolder) {
		// The holder hands this object back through resourcePrepared, possibly as a kept instance
		// from an earlier activity.
		return new DeviceSettingActivityResource();
	}
	//-----------------------
	// 自動退避から戻った状態
	//-----------------------
	@Override
	public void resourcePrepared(
			ControllerResourceHolder resourceHolder,
			ControllerResourceHolder.IdentifierListener viewHolder, boolean isKeptResource) {
		super.resourcePrepared(resourceHolder, viewHolder, isKeptResource);
		// Every method that reads list state, the target device or the wait goes through this
		// reference.
		_r = (DeviceSettingActivityResource)viewHolder;
	}
	
	//-----------------------
	// onStart
	//-----------------------
	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are attached here and detached in onStop, so callbacks arrive only while the
		// screen is started.
		_dataManager.setup(_deviceManager, _heartRateManager);

		_deviceManager.addOnDeviceStateChangeListener(this);
		_deviceManager.setOnDeviceReceiveFinishedListener(this);

		_heartRateManager.setOnStateChangeListener(this);
		
		if (_r._listBondState != Integer.MIN_VALUE) {
			int bondState = _r._listBondState;
			// The state is reset before it is reapplied, so setBondStateForced sees a change from
			// the menu. For example, with 12 (BOND_BONDED) saved, old is menu and new is list, so
			// the list is shown and scanning starts.
			_r._listBondState = Integer.MIN_VALUE;
			if (hasBluetoothPermissions()) {
				// Without permissions the saved state stays cleared, and the menu is shown.
				setBondStateForced(bondState);
			}
		}
		// A wait begun before this screen was stopped or recreated goes on here, and ends if the
		// link was made meanwhile.
		if (_r._waitingAlert != null) {
			if (_waitHandler == null) _waitHandler = new Handler();
			_isWaiting = true;
			if (_r._targetDevice.equals(_heartRateManager.getContactedDevice())) {
				stopConnectingWait(true);
			} else {
				// The polling restarts with the original start time, so a wait that was stopped
				// for over 20 s ends on this first run.
				_waitHandler.post(this);
			}
		}
	}
	
	
	//-----------------------
	// onStop
	//-----------------------
	@Override
	protected void onStop() {
		super.onStop();

		// Scanning, listeners and the connecting wait's polling are tied to the visible screen;
		// onStart starts them again.
		_deviceManager.cancelReceive();
		_deviceListView.hideSpinning();
		
		_deviceManager.removeOnDeviceStateChangeListener(this);
		_deviceManager.setOnDeviceReceiveFinishedListener(null);
		
		_heartRateManager.setOnStateChangeListener(null);
		// Only callbacks are removed; _waitHandler stays non-null, so startConnectingWait still
		// refuses a second wait and onStart reuses it.
		if (_waitHandler != null) {
			_waitHandler.removeCallbacksAndMessages(null);
		}
	}


	//-----------------------
	// onBackButtonClick
	//-----------------------
	@Override
	public boolean onBackButtonClick() {
		boolean ret;
		// In the menu, back leaves the screen. In the device list, back returns to the menu and
		// consumes the event by returning true.
		if (_r._listBondState == Integer.MIN_VALUE) {
			commonFinishActivity();
			ret = super.onBackButtonClick();
		} else {
			// Passing MIN_VALUE switches the views back to the button menu.
			setBondState(Integer.MIN_VALUE);
			_deviceManager.cancelReceive();
			_deviceListView.hideSpinning();
			ret = true;
		}

		return ret;
	}
	
	//-----------------------
	// popActivityToHome
	//-----------------------
	@Override
	protected boolean popActivityToHome() {
		commonFinishActivity();
		return super.popActivityToHome();
	}
	//-----------------------
	// popActivityToHome commonFinish
	//-----------------------
	private void commonFinishActivity() {
		// Once _mtHandler is null, onStateChange drops any later callbacks; pending messages are
		// discarded too.
		_mtHandler.removeCallbacksAndMessages(null);
		_mtHandler = null;
		_heartRateManager.setAutoConnectionEnabled(true);		// 自動接続に戻す
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The device manager gets the result first, since it launched the enable request with this
		// activity.
		_deviceManager.onActivityResult(requestCode, resultCode, data);
		
		// Bluetooth有効化選択でキャンセルした場合、強制的に戻る
		switch (requestCode) {
		case REQUEST_ENABLE_BLUETOOTH:
			// Only the enable request is checked; refusing to enable Bluetooth closes this screen.
			if (!_deviceManager.isBluetoothEnabled()) {
				popActivity();
			}
			break;
		default:
			break;
		}
	}

	// パーミッションの結果
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case REQUEST_BLUETOOTH_PERMISSIONS:
			// Clearing the flag lets a later action ask again.
			_permissionRequested = false;

			if (!hasBluetoothPermissions()) {
				Toast.makeText(DeviceSettingActivity.this, R.string.btDeviceConnectFailedAlertTitle, Toast.LENGTH_SHORT).show();
				return;
			}

			// Bluetooth enabling waits until permission is granted, in both the onCreate path and
			// this one.
			startBluetoothEnabledIfNeeded();

			if (_r != null && _r._listBondState != Integer.MIN_VALUE) {
				// This replays a list choice stored while permission was pending. It must be
				// forced, because setBondState returns early when the value equals the stored one,
				// as it does here.
				setBondStateForced(_r._listBondState);
			}
			break;
		}
	}

	private void startBluetoothEnabledIfNeeded() {
		// The user's answer comes back through onActivityResult with REQUEST_ENABLE_BLUETOOTH.
		_deviceManager.startBluetoothEnabled(this, REQUEST_ENABLE_BLUETOOTH);
	}

	private String[] getBluetoothPermissions() {
		// API 31 and above need scan and connect, API 23 to 30 need fine location, and anything
		// older needs nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new String[] {
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT
			};
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION
			};
		} else {
			return new String[] { };
		}
	}

	private boolean hasBluetoothPermissions() {
		// You need to ask for permission to use bluetooth on Android Marshmallow or higher
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before API 23, permissions are granted at install time.
			return true;
		} else {
			String[] permissions = getBluetoothPermissions();
			for (String permission : permissions) {
				// Any single missing permission makes the whole check fail.
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}

			return true;
		}
	}

	private boolean ensureBluetoothPermissions(boolean requestIfMissing) {
		if (hasBluetoothPermissions()) {
			return true;
		}

		// A request is made only once until its result clears the flag; callers just see false
		// meanwhile.
		if (requestIfMissing && !_permissionRequested) {
			_permissionRequested = true;
			ActivityCompat.requestPermissions(this, getBluetoothPermissions(), REQUEST_BLUETOOTH_PERMISSIONS);
		}

		return false;
	}


	
	//-----------------------
	// setBondState
	//-----------------------
	private void setBondState(int new_state) {
		// ペアリング状態が変わらないのであればスルー
		if (new_state == _r._listBondState) return;
		// Forced because the value must be applied even when unchanged.
		setBondStateForced(new_state);
	}

	private void setBondStateForced(int new_state) {
		// Without permissions, the choice is only stored; it is replayed from
		// onRequestPermissionsResult or onStart.
		if (!ensureBluetoothPermissions(true)) {
			_r._listBondState = new_state;
			return;
		}

		// 旧状態と新状態を表す
		boolean old_is_select_or_done = (_r._listBondState != Integer.MIN_VALUE);
		boolean new_is_select_or_done = (new_state != Integer.MIN_VALUE);

		// ペアリング状態を保存
		_r._listBondState = new_state;

		// ステータスが変わらないのであれば、何もしない
		if (old_is_select_or_done != new_is_select_or_done){
			View enableView;
			View disableView;
			// 選択または完了状態へ
			if (new_is_select_or_done) {
				enableView = _deviceListView;
				disableView = _buttonListView;
				// A scan already running is left alone rather than restarted.
				if (!_deviceManager.isReceiving()) {
					_deviceListView.showSpinning();
					_deviceManager.startReceive(true);
				}
			}
			// ボタンメニュー状態へ
			else {
				disableView = _deviceListView;
				enableView = _buttonListView;
				_deviceListView.hideSpinning();
			}
			
			disableView.setVisibility(View.INVISIBLE);
			enableView.setVisibility(View.VISIBLE);
		}
		
		if (new_is_select_or_done) {
			// Sets the list filter, and runs on every call whose new state is not the menu.
			_deviceListView.setBondState(new_state);
		}
	}

	//-----------------------
	// onItemClick
	//-----------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int idx, long i) {

		// リストビュー経由でデバイスのリフレッシュ
		_deviceManager.cancelReceive();
		// Any row tap stops the scan and clears the device manager before acting.
		_deviceManager.clear();

		String pkg = getPackageName();
		Log.d(TAG, String.format("onItemClick package=%s index=%d", pkg, idx));

		switch (idx) {
		case 0:
			if (ensureBluetoothPermissions(true)) {
				setBondState(BluetoothDevice.BOND_BONDED);
			}
			break;
		case 1:
		{
			// Opens the system Bluetooth settings without changing this screen's state.
			Intent bt = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(bt);
		}
			break;
		case 2:
			if (ensureBluetoothPermissions(true)) {
				setBondState(BluetoothDevice.BOND_BONDING);
			}
			break;
		default:
			break;
		}
	}
	//-----------------------
	// DeviceListView OnItemCliclk
	//-----------------------
	@Override
	public void onItemClick(DeviceListView listView, int idx, boolean isConnecting) {
		if (!ensureBluetoothPermissions(true)) {
			return;
		}
		// Tapping a device shown as connecting disconnects it instead of asking to connect.
		if (isConnecting) {
			_heartRateManager.disconnectDevice();
		} else {
			// The index points into the list filtered by the current bond state; a null result
			// does nothing.
			_r._targetDevice = _dataManager.getDeviceWithBondStateAtIndex(_r._listBondState, idx);
			if (_r._targetDevice == null) return;
			
			AlertController alert = new AlertController();
			// The tag routes the button press back to the connect case in onButtonClick.
			alert.setIntTag(ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECT);
			Resources res = getResources();
			
			alert.startWithAlertView(
				this,
				// Title
				res.getString(R.string.btDeviceConnectAlertTitle, _r._targetDevice.getName()),
				// Message
				null,
				// CancelTitle
				res.getString(R.string.cancel),
				// OtherTitles
				new String[] { res.getString(R.string.connect) }
			);
		}
	}
	//-----------------------
	// onButtonClick
	//-----------------------
	@Override
	public void onButtonClick(AlertController alert, int idx) {
		int tag = alert.getIntTag();
		switch (tag) {
		case ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECT:
			// Index 0 takes no action; any other index starts a connection.
			if (idx != 0) {
				int bondState = _r._targetDevice.getBondState();
				// Devices that are still bonding are ignored.
				if (bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDED) {
					// The scan is stopped before connecting.
					_deviceManager.cancelReceive();
					if (_heartRateManager.startConnectingDevice(_r._targetDevice)) {
						// 接続処理中待ちのアラートを出す
						startConnectingWait();
					} else {
						// 接続開始に失敗
						startConnectResultAlert(false);
					}
				}
			}
			break;
		case ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECTING:
			// Cancelling the spinning alert ends the wait as a failure, which closes the
			// contacting device.
			stopConnectingWait(false);
			break;
		default:
			super.onButtonClick(alert, idx);
			break;
		}
	}
	//-----------------------
	// OnDeviceStateChangeListener
	//-----------------------
	@Override
	public void onDeviceStateChange(BluetoothDeviceManager manager, int who, int act, BluetoothDevice device) {
		// The returned mask is decoded the same way as heart-rate changes.
		int changes = _dataManager.onDeviceStateChange(manager, who, act, device);
		tellChangeDevices(changes);
	}
	
	
	private void tellChangeDevices_(int changes, int checkBit, int listState) {
		// Refreshes the list for listState only when checkBit is set in changes.
		if ((changes & checkBit) != 0) {
			_deviceListView.tellChangeDevices(listState);
		}
	}
	
	private void tellChangeDevices(int changes) {
		// Bit 0x01 maps to bonded, 0x02 to none and 0x04 to bonding. For example, changes = 0x05
		// refreshes the bonded and bonding lists but not the none list.
		tellChangeDevices_(changes, 0x01, BluetoothDevice.BOND_BONDED);
		tellChangeDevices_(changes, 0x02, BluetoothDevice.BOND_NONE);
		tellChangeDevices_(changes, 0x04, BluetoothDevice.BOND_BONDING);
	}
	
	
	//-----------------------
	//
	// スキャンの終了
	//
	//-----------------------
	@Override
	public void onDeviceReceiveFinished(BluetoothDeviceManager manager) {
		// Called when a scan ends; it only removes the spinner.
		_deviceListView.hideSpinning();
	}
	//-----------------------
	// BTHeartRate onStateChange
	//-----------------------
	@Override
	public void onStateChange(
			BTHeartRateManager manager,
			BluetoothDevice device,
			int stateCode) {
		// Hands the change to the main thread, or drops it once the screen is finishing.
		if (_mtHandler != null) {
			_mtHandler.onBTHeartRateStateChange(device, stateCode);
		}
	}
	
	//-----------------------
	// 接続待ち処理開始
	//-----------------------
	private void startConnectingWait() {
		// 重複登録を避ける
		if (_waitHandler != null) return;

		// A non-null _waitHandler marks a wait in progress, so this runs at most once per wait.
		_r._waitingAlert = new AlertController();
		_r._waitingAlert.setIntTag(ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECTING);
		_r._waitingAlert.startWithAlertView(
				this,
				new SpinningAlertViewCreater(), R.string.btDeviceConnectingAlertTitle, -1, R.string.cancel, null);
		
		_r._waitingStartTime = System.currentTimeMillis();
		_isWaiting = true;
		// Created on the main thread; run() runs once at once and then every second.
		_waitHandler = new Handler();
		_waitHandler.post(this);
	}
	//-----------------------
	// 接続待ち処理終了
	//-----------------------
	private void stopConnectingWait(boolean doneConnect) {
		// Repeated calls are harmless; only the first one after a start does anything.
		if (_waitHandler == null) return;

		_waitHandler.removeCallbacksAndMessages(null);
		_waitHandler = null;
		_isWaiting = false;

		if (_r._waitingAlert != null) {
			_r._waitingAlert.hide();
			_r._waitingAlert = null;
		}
		
		BluetoothDevice targetDevice = _r._targetDevice;
		if (doneConnect) {
			// ペアリングしてなければ
			if (targetDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				// Pairing is requested only for a device that connected without a bond.
				targetDevice.createBond();
			}
			// 接続したデバイスの処理を行う
			_deviceManager.setDevice(targetDevice);
		} else {
			// 接続中のデバイスを閉じる
			_heartRateManager.closeContactingDevice();
		}
		// A result alert is shown on both success and failure.
		startConnectResultAlert(doneConnect);
	}
	//-----------------------
	// Connect結果Alertの表示
	//-----------------------
	private void startConnectResultAlert(boolean doneConnect) {
		// The alert has no tag, so its button press reaches the default case in onButtonClick.
		AlertController alert = new AlertController();
        alert.startWithAlertView(
        		this,
        		(doneConnect?
        			R.string.btDeviceConnectSucceedAlertTitle:
        			R.string.btDeviceConnectFailedAlertTitle
        		), -1, R.string.ok);
	}
	
	//-----------------------
	// 接続待ち処理
	// （UIスレッド）
	//-----------------------
	@Override
	public void run() {
		// This check stops a callback that was posted before stopConnectingWait removed the
		// others.
		if (!_isWaiting) return;
		
		long current = System.currentTimeMillis();
		// Uses wall-clock time, so the 20 s is measured from _waitingStartTime.
		if ((current - _r._waitingStartTime) > CONNECTING_TIME_OUT_MILLIS) {
			stopConnectingWait(false);
			return;
		}
		// Reschedules itself until the wait ends or times out.
		_waitHandler.postDelayed(this, 1000);
	}

	@Override
	public boolean isAdmin() {
		// Marks this screen as an admin screen for the base activity.
		return true;
	}
}
