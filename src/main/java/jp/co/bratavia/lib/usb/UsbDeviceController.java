/*
 * Abstract base that pairs a UsbDeviceIdentifier with the UsbDevice currently matched to it and
 * with that device's permission state. updateDevice is the only method that changes this state. It
 * accepts only a device that the identifier matches, and it stores the device and calls the
 * deviceUpdated hook only when the permission flag flips. The serial and I/O methods in this base
 * class return fixed failure values: false, 0, or -1 for read.
 */
package jp.co.bratavia.lib.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * シンプル単体USBデバイスコントローラー
 */
public abstract class UsbDeviceController {

	private UsbDeviceIdentifier _identifier;

	private UsbManager _manager;
	private UsbDevice _device;

	private boolean _isPermissionGranted;

	/**
	 * Command timeout in milliseconds, starting at 1000. setTimeoutMillis keeps it at zero or
	 * above.
	 */
	private int _timeoutMillis = 1000;
	
	/**
	 * コンストラクタ。
	 * @param manager {@link UsbManager} のインスタンス
	 * @param identifier 識別構造体インスタンス
	 */
	public UsbDeviceController(UsbManager manager, UsbDeviceIdentifier identifier) {
		_manager = manager;
		_identifier = identifier;
	}

	/**
	 * Delegates to the identifier, so the identifier must be non-null here; only toString handles
	 * a null identifier.
	 */
	public int getDeviceType() {
		return getDeviceIdentifier().getDeviceType();
	}

	/**
	 * USBマネージャを返します
	 * @return
	 */
	public UsbManager getManager() {
		return _manager;
	}

	/**
	 * 識別構造体インスタンスを返します
	 * @return
	 */
	public UsbDeviceIdentifier getDeviceIdentifier() {
		return _identifier;
	}

	/**
	 * 現在のパーミッションは許可されているか否かを返します。
	 * @return
	 */
	public boolean isPermissionGranted() {
		return _isPermissionGranted;
	}

	/**
	 * デバイス情報を更新させます。
	 * このインスタンスが保持する {@link UsbDeviceIdentifier} と <br>
	 * 指定の {@link UsbDevice} の識別情報が一致していなければ falseを返します。
	 * また、指定のデバイスがnullの場合は
	 * 参照情報をnullにし、falseを返します（更新メソッドコールが実行されないため）。
	 * @param usbDevice
	 * @return {@link #deviceUpdated()}を呼び出したなら true, 呼び出していなければfalse
	 */
	public boolean updateDevice(UsbDevice usbDevice) {
		// A null device means it is gone: the device and the permission are cleared without
		// calling deviceUpdated.
		if (usbDevice == null) {
			_device = null;
			_isPermissionGranted = false;
			return false;
		}

		//識別情報が一致の必要がある。
		if (!_identifier.isMatch(usbDevice)) {
			MethodLog.e("無関係のデバイスを用いて更新しようとした");
			return false;
		}

		// Only the permission state is compared, not the device. A device first seen without
		// permission gives false == false, returns false and leaves _device null. After a grant,
		// true != false stores the device and calls the hook. A revoked permission also stores the
		// device and calls the hook.
		boolean newPermittion = _manager.hasPermission(usbDevice);

		if (newPermittion == _isPermissionGranted) {
			//パーミッションに変更はないので、更新メソッドは呼ばないで終了
			return false;
		}

		_device = usbDevice;
		_isPermissionGranted = newPermittion;

		// The fields are set before this call, so getDevice already returns the new device inside
		// deviceUpdated.
		deviceUpdated();

		return true;
	}

	/**
	 * デバイスが更新されたことを通知するメソッド。
	 * このクラスを継承するクラスでこのメソッドをコールバックとして用いることができます。<br>
	 * <br>
	 * インスタンスが保持するデバイスのUSBで制御を発行する場合は{@link #getDevice()}で取得して用いてください。<br>
	 * （このメソッドがコールされた時点でデバイスは最新の状態に変更しています）
	 */
	protected void deviceUpdated() {
		// This base hook only logs an error; a subclass that needs the notification overrides it.
		MethodLog.e("未実装");
	}

	/**
	 * 保持してるデバイスを返します。
	 * @return
	 */
	public UsbDevice getDevice() {
		return _device;
	}
	
	/**
	 * デバイスのコマンド制御を行う際に用いられるタイムアウトミリ秒を取得します。<br>
	 * 初期値は1000 (1000msおよび1sec) です。
	 * @return
	 */
	public int getTimeoutMiliis() {
		return _timeoutMillis;
	}
	
	/**
	 * コマンド制御において用いられるタイムアウトミリ秒を設定します。
	 * 設定可能な範囲は 0以上 の値です。それ以外の場合は設定に失敗し、falseが返ります。
	 * (初期値は、1000)
	 * @return 設定に成功 trueが返ります。
	 */
	public boolean setTimeoutMillis(int milis) {
		// Zero is accepted, while -1, for example, returns false and keeps the previous timeout.
		if (milis < 0) {
			return false;
		}
		
		_timeoutMillis = milis;

		return true;
	}

	/**
	 * 格納している識別構造体の内容を表示する文字列を返します。
	 * 大まかにでデバッグ時に必要な場合のみに用いられることを想定したテキストを返します。
	 * @return
	 */
	@Override
	public String toString() {
		// A null identifier yields "Unknown" instead of throwing.
		if (_identifier != null) {
			return _identifier.toString();
		}
		return "Unknown";
	}

	public boolean setupSerial() {
		return false;
	}

	public boolean isSetupped() {
		return false;
	}

	public boolean openPort() {
		return false;
	}

	public boolean isPortOpened() {
		return false;
	}

	public void closePort() {
	}

	public boolean setBaud(int baud) {
		return false;
	}

	public int getBaud() {
		return 0;
	}

	public boolean setDataBit(int dataBit) {
		return false;
	}

	public int getDataBit() {
		return 0;
	}

	public boolean setParity(int parity) {
		return false;
	}

	public int getParity() {
		return 0;
	}

	public boolean setStopBit(int stopBit) {
		return false;
	}

	public int getStopBit() {
		return 0;
	}

	public int read(byte[] data) {
		return -1;
	}

	public boolean write(byte[] data) {
		return false;
	}

}
