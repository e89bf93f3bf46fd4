/*
 * Registers device providers by device type, then creates and tracks one controller per registered
 * device identifier. init must succeed before registerDeviceIdentifier, because the provider map
 * and the UsbManager are only stored there. Until then every registration logs an error and
 * returns null. Each controller is created by the provider whose getDeviceType equals the
 * identifier's type and receives the UsbManager captured by init. Permission results are passed to
 * the first controller whose identifier matches the device.
 */
package jp.co.bratavia.lib.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * USB機器の制御を行うクラス
 * 当クラスからアクセス可能な機器ドライバを設定して、機器の制御を行う
 *   
 */
public abstract class UsbDeviceManager
{
	/**
	 * 初期化処理
	 * マネージャ使用前にinit()を登録する必要があるアダプタを登録する
	 */
	public boolean init( Context context, UsbDeviceProvider ...providerArray )
	{
		// Keyed by device type, so each type can map to at most one provider; the capacity is
		// sized to the argument count.
		HashMap<Integer, UsbDeviceProvider> providerMap
					= new HashMap<Integer, UsbDeviceProvider>( providerArray.length );
		for( UsbDeviceProvider provider : providerArray )
		{
			if( provider == null )
			{
				// Null entries are skipped rather than rejected, so init(ctx, a, null) registers
				// only a.
				continue;
			}

			Integer deviceType = provider.getDeviceType();
			if( providerMap.containsKey(deviceType) )
			{
				MethodLog.e( "provider(Type:%sが重複", deviceType.toString() );
				// A duplicate type aborts init before any field is assigned, so state from an
				// earlier successful init stays in place.
				return false;
			}

			providerMap.put( deviceType, provider );
		}

		// Zero arguments, or only nulls, leave the map empty and init fails.
		if( providerMap.isEmpty() )
		{
			MethodLog.e( "providerArrayが空" );
			return false;
		}

		// 必要な初期化処理
		// 加えてアダプタの登録
		_providerHash = providerMap;
		// Assigned only on success; every controller created later receives this same manager.
		_manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

		return true;
	}

	public UsbManager getUsbManager()
	{
		return _manager;
	}

	/**
	 * タイプで指定したデバイスプロバイダを取得
	 * @param type  デバイスタイプ
	 * @return 指定のタイプのプロバイダ、存在しない場合はnull
	 */
	UsbDeviceProvider getDeviceProviderForType( int type )
	{
		// Returns null both before init and for an unregistered type.
		return _providerHash == null ? null : _providerHash.get(type);
	}


	/**
	 * インスタンス変数のUsbDeviceProviderの内容を配列に変換
	 * @return UsbDeviceProvider配列
	 */
	UsbDeviceProvider[] createDeviceProviderArray()
	{
		if( _providerHash == null )
		{
			// Null before init, which differs from an empty array; a successful init never stores
			// an empty map.
			return null;
		}

		UsbDeviceProvider[] providerArray = new UsbDeviceProvider[_providerHash.size()];
		Iterator<UsbDeviceProvider> iterator = _providerHash.values().iterator();

		int cnt = 0;
		while( iterator.hasNext() )
		{
			// Order follows HashMap iteration, not the order of init's arguments.
			providerArray[cnt++] = iterator.next();
		}

		return providerArray;
	}


	/**
	 * 管理対象デバイス数の取得
	 * @return デバイス数
	 */
	public int getControlledDeviceCount()
	{
		return _devInfoList != null ? _devInfoList.size() : 0;
	}

	/**
	 * デバイスコントローラの取得
	 * @param index デバイス情報のインデックス値
	 * @return デバイスコントローラ
	 */
	public UsbDeviceController getDeviceControllerAtIndex( int index )
	{
		// The index must be within 0 to getControlledDeviceCount()-1.
		return _devInfoList.get( index );
	}

	/**
	 * デバイスを制御対象として登録する
	 * @param identifier 各種設定が登録された識別子
	 * @return 登録成功時は自動生成されたコントローラ、失敗時はnull
	 */
	public UsbDeviceController registerDeviceIdentifier( UsbDeviceIdentifier identifier )
	{
		// 機器識別子の設定状態の確認
		if( identifier.isEnabled() == false )
		{
			MethodLog.e( "機器識別子(%s)が不当", identifier.toString() );
			return null;
		}

		// 作成済みか否か確認
		if( _devInfoList == null )
		{
			// The list is created by the first identifier that passes isEnabled, even if the
			// provider lookup below then fails.
			_devInfoList = new ArrayList<UsbDeviceController>();
		}
		else
		{
			for( UsbDeviceController dev : _devInfoList )
			{
				// Duplicates are detected with the identifier's equals, not by reference.
				if( dev.getDeviceIdentifier().equals(identifier) == true )
				{
					MethodLog.e( "同じ種類のデバイス(%s)が登録された", identifier.toString() );
					return null;
				}
			}
		}

		UsbDeviceController controller = null;

		Integer deviceType = identifier.getDeviceType();

		// With no map (init not called) or no provider for the type, the method logs an error and
		// returns null.
		if( _providerHash != null && _providerHash.containsKey(deviceType) == true )
		{
			// 対応のアダプタが存在する場合に追加
			UsbDeviceProvider provider = _providerHash.get( deviceType );
			controller = provider.createDeviceController( _manager, identifier );

			_devInfoList.add( controller );
		}
		else
		{
			MethodLog.e( "機器識別子(%s)に合った機器デリゲートが存在しない", identifier.toString() );
		}

		return controller;
	}

	public void setDevicePermissionGranted( UsbDevice device, boolean granted )
	{
		// Only the first matching controller is updated; the loop stops after it.
		for( UsbDeviceController controller : _devInfoList )
		{
			if( controller.getDeviceIdentifier().isMatch(device) == true )
			{
				controller.updateDevice( device );
				break;
			}
		}
	}

	/**
	 * インスタンス変数のデバイス情報リストの内容を配列に変換
	 * @return UsbDeviceController配列
	 */
	public UsbDeviceController[] createDeviceControllerArray()
	{
		int size = 0;

		if( _devInfoList != null )
		{
			size = _devInfoList.size();
		}

		// Returns a zero-length array, never null, when nothing is registered.
		UsbDeviceController[] controllerArray = new UsbDeviceController[size];
		if( size != 0 )
		{
			_devInfoList.toArray( controllerArray );
		}

		return controllerArray;
	}

	private HashMap<Integer, UsbDeviceProvider> _providerHash;
	private List<UsbDeviceController> _devInfoList;

	private UsbManager _manager;
}
