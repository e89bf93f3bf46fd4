package jp.co.bratavia.lib.usb;

import android.hardware.usb.UsbManager;

import java.util.List;

/**
 * デバイスプロバイダ抽象クラス
 *
 */
public abstract class UsbDeviceProvider
{
	/**
	 * 制御ドライバ用のデリゲートを生成する
	 *
	 * @param manager     Android USBマネージャクラス
	 * @param identifier  機器ドライバ識別子
	 * @return            生成した機器ドライバ、失敗時はnull
	 */
	public abstract UsbDeviceController createDeviceController( UsbManager manager,
	                                                            UsbDeviceIdentifier identifier );

	/**
	 * Usb機器ドライバを用意
	 * ここで必要な機器ドライバの生成、不要な削除など行う
	 *
	 * @param manager                 マネージャクラス
	 * @param deviceControllerList    コントローラリスト
	 * @return                        削除された機器コントローラ、無い場合はnull
	 */
	public abstract UsbDeviceController[] setupUsbDeviceControllers( UsbDeviceManager manager,
	                                                                 List<UsbDeviceController> deviceControllerList );

	/**
	 * 対応のデバイスタイプを取得
	 * @return デバイスタイプ
	 */
	public abstract int getDeviceType();
}
