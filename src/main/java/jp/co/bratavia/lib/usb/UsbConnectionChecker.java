/*
 * Runs a one-shot check of the registered UsbDeviceController objects against the devices that the
 * Android UsbManager lists. startCheckConnection starts continueCheckConnection, which matches
 * each listed device to its controllers, refreshes them, and pauses at the first controller that
 * lacks permission to ask the user. The permission broadcast comes back through
 * onReceiveUsbPermission, which either ends with RESULT_CANCELLED or reruns
 * continueCheckConnection from the top. Once every matched device is permitted, controllers are
 * grouped by device type and passed to the manager's providers. Failed and unconnected controllers
 * are then recorded, the listener receives one result code, and dispose releases the receiver and
 * the lists.
 */
package jp.co.bratavia.lib.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Usbデバイス接続をチェックします。
 * 接続処理を開始するには、{@link #startCheckConnection()} を実行してください。<br>
 * チェック完了の通知後、このインスタンスは自身で {@link #dispose()} を呼び破棄されます。<br>
 * <br>
 * パーミッションが未許可のデバイスは一つずつユーザーへパーミッションリクエストを行い、<br>
 * 拒否された時点で {@link #RESULT_CANCELLED} を通知して終了します。
 */
public class UsbConnectionChecker implements UsbPermissionReceiver.OnUsbPermissionReceiveListener {



	/**
	 * 接続結果成功
	 */
	public static final int RESULT_SUCCEED = 0;

	/**
	 * 接続結果キャンセル
	 */
	public static final int RESULT_CANCELLED = 1;

	/**
	 * 接続結果失敗
	 */
	public static final int RESULT_FAILED = 2;

	/**
	 * 接続結果：指定のデバイスが接続されなかった
	 */
	public static final int RESULT_DEVICE_IS_NOT_CONNECTED =3;

	/**
	 * Supplies both the UsbManager and the provider array. dispose sets it to null, so
	 * getDeviceManager returns null after a check ends.
	 */
	private UsbDeviceManager _manager;
	private Context _context;

	/**
	 * When true, the check ends with RESULT_DEVICE_IS_NOT_CONNECTED as soon as any registered
	 * controller has no device after the scan, before any provider runs.
	 */
	private boolean _isAllDeviceNeeded;

	private OnFinishListener _listener;

	/**
	 * 接続するデバイスたちの格納リスト
	 */
	private List<UsbDeviceController> _devCtrlList;
	/**
	 * Created on the first permission request and registered with _context. dispose unregisters
	 * it, which is why every path that finishes also disposes.
	 */
	private UsbPermissionReceiver _permissionReceiver;

	/**
	 * Holds the controllers whose updateDevice returned true during this check, each listed once.
	 * startCheckConnection resets it, but later passes keep it, so updates survive the round trips
	 * for permission.
	 */
	private List<UsbDeviceController> _updatedDevCtrlList;
	/**
	 * Controllers that still have no device at the end. All result lists are cleared by the
	 * dispose that follows onFinish, so read them through the getters only inside that callback.
	 */
	private List<UsbDeviceController> _unconnectedDevCtrlList;
	/**
	 * Filled from the arrays returned by the providers' setupUsbDeviceControllers. Any entry turns
	 * the result into RESULT_FAILED.
	 */
	private List<UsbDeviceController> _failedDevCtrlList;

	/**
	 * コンストラクタ。
	 * @param manager {@link UsbConnectionChecker} 本体を管理しているインスタンス
	 * @param context
	 * @param listener チェック完了を通知するリスナー
	 * @param isAllDeviceNeeded すべてのデバイス接続が必須かどうかを指定します。falseを指定した場合は未接続のデバイスがあっても処理を続けます
	 */
	public UsbConnectionChecker(UsbDeviceManager manager, Context context
			, OnFinishListener listener, boolean isAllDeviceNeeded)
	{
		_manager = manager;
		_context = context;
		_listener = listener;
		_isAllDeviceNeeded = isAllDeviceNeeded;
	}

	/**
	 * If the checker is collected without finishing, this releases the receiver.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * 本インスタンスと、保持データの破棄を行います。
	 * 接続チェックの完了時点で自身でコールしていますので、不要なコールですが、
	 * 時間内にチェックができなかった場合などの状況でのみご利用ください。
	 */
	public void dispose() {
		// The receiver is unregistered before _context is set to null because unregistering needs
		// the context. Every block checks for null, so a second call, for example from finalize,
		// does nothing harmful.
		if (_permissionReceiver != null) {
			_context.unregisterReceiver(_permissionReceiver);
			_permissionReceiver = null;
		}

		_manager = null;
		_context = null;
		_listener = null;

		if (_devCtrlList != null) {
			_devCtrlList.clear();
			_devCtrlList = null;
		}

		if (_updatedDevCtrlList != null) {
			_updatedDevCtrlList.clear();
			_updatedDevCtrlList = null;
		}
		if (_unconnectedDevCtrlList != null) {
			_unconnectedDevCtrlList.clear();
			_unconnectedDevCtrlList = null;
		}
		if (_failedDevCtrlList != null) {
			_failedDevCtrlList.clear();
			_failedDevCtrlList = null;
		}

	}

	/**
	 * 本インスタンスを管理しているインスタンスを返します。
	 * @return
	 */
	public UsbDeviceManager getDeviceManager() {
		return _manager;
	}

	/**
	 * カレントのコンテキストインスタンスを返します。
	 * @return
	 */
	public Context getContext() {
		return _context;
	}

	/**
	 * サイズを返します
	 */
	private int _getCount(List<UsbDeviceController> list) {
		// A list that was never created counts as 0, so the count getters work both before a run
		// and after dispose.
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	/**
	 * 指定のインデックスがあるか（そのデータが取れるか）
	 */
	private boolean isGettable(List<UsbDeviceController> list, int index) {
		// Rejects a null list and any out-of-range index, so the AtIndex getters return null
		// instead of throwing.
		if (list == null || index < 0 || index >= list.size()) {
			return false;
		}
		return true;
	}

	/**
	 * 現在更新されたデバイス数
	 * @return
	 */
	protected int getUpdatedDeviceControllerCount() {
		return _getCount(_updatedDevCtrlList);
	}

	/**
	 * 指定インデックスでUSBデバイスの更新がされた{@link UsbDeviceController}を返します。
	 * @param index
	 * @return
	 */
	protected UsbDeviceController getUpdatedDeviceControllerAtIndex(int index) {
		if (!isGettable(_updatedDevCtrlList, index)) {
			return null;
		}
		return _updatedDevCtrlList.get(index);
	}

	/**
	 * 指定が接続されなかった{@link UsbDeviceController}の数を返します。
	 * @return
	 */
	public int getUnconnectedDeviceControllerCount() {
		return _getCount(_unconnectedDevCtrlList);
	}

	/**
	 * 指定インデックスで未接続の{@link UsbDeviceController}を返します。
	 * @param index
	 * @return
	 */
	public UsbDeviceController getUnconnectedDeviceControllerAtIndex(int index) {
		if (!isGettable(_unconnectedDevCtrlList, index)) {
			return null;
		}
		return _unconnectedDevCtrlList.get(index);
	}

	/**
	 * 接続の開始の失敗であった数を返します。
	 * @return
	 */
	public int getFailedDeviceControllerCount() {
		return _getCount(_failedDevCtrlList);
	}

	/**
	 * 指定インデックスでUSDBデバイスの接続の失敗した{@link UsbDeviceController}を返します。
	 * @param index
	 * @return
	 */
	public UsbDeviceController getFailedDeviceControllerAtIndex(int index) {
		if (!isGettable(_failedDevCtrlList, index)) {
			return null;
		}
		return _failedDevCtrlList.get(index);
	}

	/**
	 * 接続処理を行うUsbデバイスコントローラーを登録します。
	 * 既に登録されているコントローラーの再登録は無視されます
	 * @param devCtrl
	 */
	public void registerUsbDeviceController(UsbDeviceController devCtrl) {
		// Duplicates are detected by identity (==), not equals, so two distinct controllers with
		// equal identifiers are both registered.
		if (_devCtrlList == null) {
			_devCtrlList = new ArrayList<UsbDeviceController>();
		}
		else {
			for (UsbDeviceController reged : _devCtrlList) {
				if (reged == devCtrl) {
					return;
				}
			}
		}
		_devCtrlList.add(devCtrl);
	}

	/**
	 * USB接続チェックを開始します。
	 */
	public void startCheckConnection() {
		// With nothing registered the check succeeds at once, but it still notifies the listener
		// and disposes, just as a full run does.
		if (_devCtrlList == null || _devCtrlList.isEmpty()) {
			_listener.onFinish(this, RESULT_SUCCEED);
			dispose();
			return;
		}

		// Discards updates from any earlier run. continueCheckConnection adds to this list across
		// permission round trips.
		_updatedDevCtrlList = null;
		continueCheckConnection();
	}

	/**
	 * パーミッションの許諾直後から欲しいデバイスが存在するかを調べて、処理を実行します。<br>
	 * パーミッションが未許可のデバイスがあればリクエストを行い、結果を待ちます。
	 */
	public void continueCheckConnection() {

		//実際に処理対象とするデバイスコントローラー
		List<UsbDeviceController> devCtrlList = new ArrayList<UsbDeviceController>(_devCtrlList.size());

		//登録済みコントローラーを処理対象リストへコピー
		for (UsbDeviceController devCtrl : _devCtrlList) {
			// Working copy: each matched controller is removed from it, so whatever remains after
			// the scan is registered but absent from the bus.
			devCtrlList.add(devCtrl);
		}
		//接続中のUSBデバイス一覧取得
		Map<String, UsbDevice> usbDevMap = _manager.getUsbManager().getDeviceList();
		Iterator<Map.Entry<String, UsbDevice>> itr = usbDevMap.entrySet().iterator();
		//デバイス走査
		while (itr.hasNext()) {
			UsbDevice usbDev = itr.next().getValue();

			// Walks backwards so that removing index i does not shift entries not yet visited. One
			// device can match several controllers with the same ids, and each match is removed
			// and updated.
			for (int i = devCtrlList.size() - 1; i >= 0; --i) {
				UsbDeviceController devCtrl = devCtrlList.get(i);
				if (devCtrl.getDeviceIdentifier().isMatch(usbDev)) {
					//取得済みデバイスリストから削除
					devCtrlList.remove(i);

					// True only when the controller's permission state flipped, for example right
					// after a grant. The list stores each controller once.
					if (devCtrl.updateDevice(usbDev)) {
						//デバイスが更新された
						if (_updatedDevCtrlList != null) {
							boolean isContains = false;
							for (UsbDeviceController lstDevCtrl : _updatedDevCtrlList) {
								if (lstDevCtrl == devCtrl) {
									isContains = true;
									break;
								}
							}
							if (!isContains) {
								_updatedDevCtrlList.add(devCtrl);
							}
						}
						else {
							//リストがnullだったので生成して追加
							_updatedDevCtrlList = new ArrayList<UsbDeviceController>(_devCtrlList.size());
							_updatedDevCtrlList.add(devCtrl);
						}
					}

					// An unpermitted match pauses the whole check: one request is sent, the method
					// returns without notifying, and the next step comes only from
					// onReceiveUsbPermission. The next pass rescans everything, and devices
					// already permitted then report no change.
					if (!devCtrl.isPermissionGranted()) {

						// Created once and reused for any later request in the same check.
						if (_permissionReceiver == null) {
							//パーミッション取得用レシーバー未作成なので作成
							_permissionReceiver = new UsbPermissionReceiver(this);
							_context.registerReceiver(_permissionReceiver, _permissionReceiver.getIntentFilter());
						}

						UsbDeviceManager manager = _manager;
						PendingIntent pi = PendingIntent.getBroadcast(_context, 0, new Intent(UsbDefine.ACTION_USB_PERMISSION), 0);
						manager.getUsbManager().requestPermission(usbDev, pi);
						return;
					}
				}
			}
		}

		// Registered controllers with no matching device are reset to no device and no permission,
		// so a device unplugged since an earlier run does not stay attached.
		if (!devCtrlList.isEmpty()) {
			for (UsbDeviceController devCtrl : devCtrlList) {
				devCtrl.updateDevice(null);
			}
		}

		// Runs before any provider: when every device is required, one controller without a device
		// ends the check.
		if (_isAllDeviceNeeded) {
			for (UsbDeviceController devCtrl : _devCtrlList) {
				if (devCtrl.getDevice() == null) {
					_listener.onFinish(this, RESULT_DEVICE_IS_NOT_CONNECTED);
					dispose();
					return;
				}
			}
		}

		// Starts as success and drops to RESULT_FAILED if any provider reports a failed
		// controller.
		int result = RESULT_SUCCEED;

		if (_failedDevCtrlList == null) {
			_failedDevCtrlList = new ArrayList<UsbDeviceController>();
		}
		else {
			_failedDevCtrlList.clear();
		}

		//次はこれらのデバイスがProvider対象か調べる
		devCtrlList.clear();
		// Each provider receives only the controllers whose type equals its own. devCtrlList is
		// reused as the batch and cleared for each provider. Controllers without a device are
		// still included when their type matches.
		UsbDeviceProvider[] devProvs = _manager.createDeviceProviderArray();
		if (devProvs != null) {
			for (UsbDeviceProvider devProv : devProvs) {
				devCtrlList.clear();
				int devType = devProv.getDeviceType();

				for (UsbDeviceController devCtrl : _devCtrlList) {
					if (devCtrl.getDeviceType() == devType) {
						devCtrlList.add(devCtrl);
					}
				}

				if (!devCtrlList.isEmpty()) {
					UsbDeviceController[] failedDevCtrls = devProv.setupUsbDeviceControllers(_manager, devCtrlList);
					// A null array leaves the result unchanged; each returned controller is
					// recorded.
					if (failedDevCtrls != null) {
						for (UsbDeviceController failedDevCtrl : failedDevCtrls) {
							_failedDevCtrlList.add(failedDevCtrl);
							result = RESULT_FAILED;
						}
					}
				}
			}
		}

		// Rebuilt on each run. It stays null when every controller has a device, and the count
		// then reads 0.
		if (_unconnectedDevCtrlList != null) {
			_unconnectedDevCtrlList.clear();
		}

		for (UsbDeviceController devCtrl : _devCtrlList) {
			if (devCtrl.getDevice() == null) {
				if (_unconnectedDevCtrlList == null) {
					_unconnectedDevCtrlList = new ArrayList<UsbDeviceController>();
				}
				_unconnectedDevCtrlList.add(devCtrl);
			}
		}

		_listener.onFinish(this, result);

		dispose();
	}

	/*
	 * インターフェース「OnUsbPermissionReceiveListenerの実装」
	 */
	@Override
	public void onReceiveUsbPermission(UsbDevice device, boolean isGranted) {
		// A denial ends the whole check even if other devices still wait for permission. A grant
		// reruns the scan, which rebuilds its state from the current device list, so the device
		// argument is not used.
		if (!isGranted) {
			//拒否されたのでキャンセルリターンにしちゃう
			_listener.onFinish(this, RESULT_CANCELLED);
			dispose();
			return ;
		}
		continueCheckConnection();
	}


	/**
	 * 接続チェック完了を通知するコールバックリスナーインターフェース
	 */
	public interface OnFinishListener {
		/**
		 * Called once per finished check with one of the RESULT_ constants. The checker disposes
		 * itself immediately after this call returns.
		 */
		public void onFinish(UsbConnectionChecker checker, int result);
	}

}
