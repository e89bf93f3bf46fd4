/*
 * Creates serial controllers that keep a reference to this provider and opens their devices
 * through the D2xx library. setupUsbDeviceControllers obtains the library manager on first use,
 * lists connected devices and returns the controllers whose vendor and product ids match no listed
 * device. openDevice re-lists devices and opens the match by its index. Until
 * setupUsbDeviceControllers has obtained the manager, openDevice returns null.
 */
package jp.co.bratavia.lib.usb.serial.ftdi;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.lib.usb.UsbDeviceController;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;
import jp.co.bratavia.lib.usb.UsbDeviceManager;
import jp.co.bratavia.lib.usb.UsbDeviceProvider;

/**
 * FTDI機器ドライバデリゲート
 * FTDI機器ドライバのインスタンスの生成を行う
 *
 */
public class UsbFtdiSerialDeviceProvider extends UsbDeviceProvider
{
	/**
	 * FTDIデリゲートコンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	public UsbFtdiSerialDeviceProvider( Context context )
	{
		_context = context;
	}

	/**
	 * ドライバオブジェクト生成
	 * @see jp.co.bratavia.lib.usb.UsbDeviceProvider#createDeviceController(android.hardware.usb.UsbManager, jp.co.bratavia.lib.usb.UsbDeviceIdentifier)
	 */
	@Override
	public UsbDeviceController createDeviceController( UsbManager manager, UsbDeviceIdentifier identifier )
	{
		// Passes this provider so the controller can later call openDevice.
		return new UsbFtdiSerialDeviceController( manager, this, identifier );
	}

	/**
	 * FTDIライブラリから、接続に必要な情報を取得
	 * @return 接続機器情報、FTDIマネージャ未取得時はnull
	 */
	private D2xxManager.FtDeviceInfoListNode[] createDeviceInfoList()
	{
		D2xxManager.FtDeviceInfoListNode[] infoNodeArray = null;

		if( _ftdiManager == null )
		{
			return null;
		}

		int numDevices = _ftdiManager.createDeviceInfoList( _context );
		infoNodeArray = new D2xxManager.FtDeviceInfoListNode[numDevices];
		// The array is sized to the count the library reports and then filled by it.
		_ftdiManager.getDeviceInfoList( numDevices, infoNodeArray );

		return infoNodeArray;
	}

	/**
	 * 存在する機器リストの中から機器を抽出
	 * @param identifier        検索する機器の識別子
	 * @param devInfoNodeArray  機器情報配列
	 * @return 指定識別子のインデックス番号、見つからない場合は-1
	 */
	private int searchDevice( UsbDeviceIdentifier identifier, D2xxManager.FtDeviceInfoListNode[] devInfoNodeArray )
	{
		if( devInfoNodeArray == null )
		{
			return -1;
		}

		// Vendor id in the upper 16 bits and product id in the lower; for example, vendor 0x1234
		// and product 0x5678 give 0x12345678.
		int deviceId = (identifier.getVendorId() << 16) | identifier.getProductId();
		int cnt      = devInfoNodeArray.length;

		// 個数かなり限られるので線形検索
		for( int i=0; i<cnt; i++ )
		{
			if( devInfoNodeArray[i].id == deviceId )
			{
				// The first match wins, so with two identical devices the first listed is chosen.
				return i;
			}
		}

		return -1;
	}

	@Override
	public UsbDeviceController[] setupUsbDeviceControllers( UsbDeviceManager manager,
	                                                       List<UsbDeviceController> deviceControllerList )
	{
		if( _ftdiManager == null )
		{
			try
			{
				// If this throws, the field stays null and the next call tries again.
				_ftdiManager = D2xxManager.getInstance( _context );
			}
			catch( D2xxManager.D2xxException ex )
			{
				ex.printStackTrace();

				// デバイスがひとつも無い場合と同様に
				// 用意されているデバイスコントローラを全て削除対象とする
				UsbDeviceController[] controllerArray = new UsbDeviceController[deviceControllerList.size()];
				deviceControllerList.toArray( controllerArray );

				return controllerArray;
			}
		}

		D2xxManager.FtDeviceInfoListNode[] devInfoNodeArray = createDeviceInfoList();

		List<UsbDeviceController> removeControllerList = null;

		for( UsbDeviceController dev : deviceControllerList )
		{
			int deviceId = searchDevice( dev.getDeviceIdentifier(), devInfoNodeArray );
			// Not found means disconnected; the controller is collected, but the given list is not
			// modified.
			if( deviceId < 0 )
			{
				if( removeControllerList == null )
				{
					removeControllerList = new ArrayList<UsbDeviceController>();
				}

				removeControllerList.add( dev );
			}
		}

		int size = 0;

		if( removeControllerList != null )
		{
			size = removeControllerList.size();
		}

		UsbDeviceController[] removeControllerArray = null;
		if( size != 0 )
		{
			removeControllerArray = new UsbDeviceController[size];
			removeControllerList.toArray( removeControllerArray );
		}

		// Returns null, not an empty array, when nothing needs removal.
		return removeControllerArray;
	}

	/**
	 * FT_Deviceのオブジェクトを開く
	 * FTDIライブラリ用処理
	 * @param identifier 開く機器の識別子
	 * @return 開いた機器、見つからない場合はnull
	 */
	public FT_Device openDevice( UsbDeviceIdentifier identifier )
	{
		// 開く前に機器情報リストを再取得して抽出
		D2xxManager.FtDeviceInfoListNode[] devInfoNodeArray = createDeviceInfoList();
		int cnt = searchDevice( identifier, devInfoNodeArray );

		// The index refers to the list just rebuilt, which is the order openByIndex uses.
		return cnt < 0 ? null : _ftdiManager.openByIndex( _context, cnt );
	}

	@Override
	public int getDeviceType()
	{
		// FTDI機器のデバイスタイプ
		return 2;
	}

	private Context        _context;
	private D2xxManager    _ftdiManager;

}
