/*
 * Holds a vendor id, a product id and a device type, all set only in the constructor, and uses
 * them to recognize a UsbDevice. Both equals, which compares with another identifier, and isMatch,
 * which compares with a UsbDevice, look only at the vendor and product ids. The device type takes
 * no part in matching; it is checked by isEnabled and read by callers that group controllers by
 * type.
 */
package jp.co.bratavia.lib.usb;

import android.hardware.usb.UsbDevice;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * Usbデバイス識別用構造クラス
 */
public class UsbDeviceIdentifier {
	
	private int _vendorId;
	private int _productId;
	private int _deviceType;

	/**
	 * コンストラクタ
	 * @param vendorId
	 * @param productId
	 * @param deviceType
	 */
	public UsbDeviceIdentifier(int vendorId, int productId, int deviceType) {
		_vendorId = vendorId;
		_productId = productId;
		_deviceType = deviceType;
	}

	/**
	 * ベンダーID
	 * @return
	 */
	public int getVendorId() {
		return _vendorId;
	}

	/**
	 * 製品ID
	 * @return
	 */
	public int getProductId() {
		return _productId;
	}

	/**
	 * 対応しているデバイスの種別ID
	 * @return
	 */
	public int getDeviceType() {
		return _deviceType;
	}
	
	/**
	 * この構造体の保持されているパラメータでUSBデバイスコントローラーを実際に構築して
	 * 通信処理や制御メソッドを発行できるのかを返します。
	 * 
	 * 主にこの構造体の保持値は正しく指定されているか？デバイスタイプは想定/対応しているか？となります。
	 */
	public boolean isEnabled() {
		// Both ids must be positive, so a vendorId of 0 fails before the type is examined.
		if (!(_vendorId > 0
				&& _productId > 0)) {
			//不正値検出
			return false;
		}

		// The type must be one of the three UsbDefine device types; any other value logs an error
		// and returns false.
		if (_deviceType == UsbDefine.DEVICE_TYPE_SIMPLE
			|| _deviceType == UsbDefine.DEVICE_TYPE_SERIAL
			|| _deviceType == UsbDefine.DEVICE_TYPE_FTDI_SERIAL)
		{
			return true;
		}

		MethodLog.e("デバイスタイプに対応した処理が未設定");
		
		return false;
	}

	/**
	 * 識別情報が同一であるかを判断します。
	 * 対象がこのクラスでなければ無関係にfalseが返ります。
	 * 識別はベンダーID、プロダクトIDにて行います。
	 * 
	 * @param obj 対象
	 * @return 同一であればtrue。それ以外はfalse。
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof UsbDeviceIdentifier)) {
			return false;
		}

		UsbDeviceIdentifier target = (UsbDeviceIdentifier) obj;

		// The device type is not compared, so two identifiers that differ only in type are equal.
		if (_vendorId == target.getVendorId()
				&& _productId == target.getProductId())
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * {@link UsbDevice}の識別情報が一致するかを返します。
	 * @return 一致：true. 不一致：false.
	 */
	public boolean isMatch(UsbDevice usbDevice) {
		// usbDevice must be non-null. UsbDeviceController.updateDevice checks for null before it
		// calls this method.
		return (usbDevice.getVendorId() == _vendorId && usbDevice.getProductId() == _productId);
	}

	/**
	 * 保持しているパラメータの内容をログに出力する際などに用いられる文字列の書式で返します。
	 * @return パラメータを表現した文字列
	 */
	@Override
	public String toString() {
		// Prints only the ids and not the type; for example, ids 1 and 2 give "vendorId:1
		// productId:2".
		return String.format("vendorId:%d productId:%d", _vendorId, _productId);
	}


}
