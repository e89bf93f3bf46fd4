/*
 * Drives a serial device through the D2xx library. Setters validate baud, data bits, stop bits,
 * parity and bit mode, and only store them. setupSerial applies the stored values to the open
 * device. openPort asks the provider to open the device matching this controller's identifier,
 * runs setupSerial, then purges buffers and restarts the input task. Every device access is
 * synchronized on this, and a null _device means the port is closed.
 */
package jp.co.bratavia.lib.usb.serial.ftdi;

import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import jp.co.bratavia.lib.usb.UsbDeviceController;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * FTDI機器を制御するクラス
 *
 */
public class UsbFtdiSerialDeviceController extends UsbDeviceController
{
	@Override
	public int getBaud()
	{
		return _baud;
	}

	@Override
	public boolean setBaud(int baud)
	{
		// 使用不可能なボーレートのチェック
		switch( baud )
		{
			case 300:
			case 600:
			case 1200:
			case 2400:
			case 4800:
			case 9600:
			case 19200:
			case 38400:
			case 57600:
			case 115200:
			case 230400:
			case 460800:
			case 921600:
				// Only the listed rates are stored; a change takes effect on the next setupSerial
				// or openPort.
				_baud = baud;
				break;

			default:
				MethodLog.e("setbaud() ボーレート%dは使用できない", baud);
				return false;
		}

		return true;
	}


	@Override
	public int getDataBit()
	{
		return _dataBit;
	}

	@Override
	public boolean setDataBit(int dataBit)
	{
		switch( dataBit )
		{
			case 7:
			case 8:
				_dataBit = dataBit;
				break;

			default:
				MethodLog.e("setDataBit() データビット長(%d)として使用できるのは、7または8", dataBit);
				return false;
		}

		return true;
	}

	@Override
	public int getStopBit()
	{
		return _stopBit;
	}

	@Override
	public boolean setStopBit(int stopBit)
	{
		switch( stopBit )
		{
			case 0:
			case 2:
				// 0と2のみ受け付け、値はそのまま保持する
				//   本IFパラメータ： STOPBIT_1   =0, STOPBIT_1_5 =1, STOPBIT_2   =2
				//   FTDI stop bits： FT_STOP_BITS_1 =0,                 FT_STOP_BITS_2 =2
				_stopBit = stopBit;
				break;

			case 1:
				MethodLog.e("setStopBit() ストップビット長(%d)は使用できない", stopBit);
				// A value of 1 (1.5 stop bits) is rejected with a log message.
				return false;

			default:
				// Any other value is rejected without logging.
				return false;
		}

		return true;
	}

	@Override
	public int getParity()
	{
		return _parity;
	}

	@Override
	public boolean setParity(int parity)
	{
		switch( parity )
		{
			case 0: // NONE
			case 1: // ODD
			case 2: // EVEN
			case 3: // MARK
			case 4: // SPACE
				// 本IFパラメータは FTDIのライブラリで定義されているパリティと定義値が同値であるため
				// あえて変換処理を挟まず
				// この段階ではそのまま代入しておく、対応するFTDI定義値は新しく作成しない
				// FT_PARITY_NONE   =0, FT_PARITY_ODD    =1, FT_PARITY_EVEN   =2,
				// FT_PARITY_MARK   =3, FT_PARITY_SPACE  =4,
				_parity = parity;

				break;

			default:
				MethodLog.e("setParity() パリティ(%d)は使用できない", parity);
				return false;
		}

		return true;
	}

	public byte getBitMode()
	{
		return _bitMode;
	}

	public boolean setBitMode( byte bitMode )
	{
		// Bit-Bang モード
		switch( bitMode )
		{
			case 0x00: // RESET
			case 0x01: // BITBANG
			case 0x02: // MPSSE
			case 0x04: // SYNCBB
			case 0x08: // MCU
			case 0x10: // OPTO
			case 0x20: // CBUS
			case 0x40: // SYNCFF
				// Only single-flag values are accepted; a combination such as 0x03 returns false.
				_bitMode = bitMode;
				break;

			default:
				return false;
		}

		return true;
	}


	public byte getBitModeValue()
	{
		synchronized (this)
		{
			// Returns 0 when closed, which cannot be told apart from a read pin value of 0.
			return _device != null ? _device.getBitMode()
			                       : 0;
		}
	}

	public void setBitModeValue( byte value )
	{
		synchronized (this)
		{
			if( _device != null )
			{
				// The mode is whatever setBitMode last stored, so setBitMode should be called
				// first.
				_device.setBitMode( value, _bitMode );
			}
		}
	}


	@Override
	public boolean setupSerial()
	{
		synchronized( this )
		{
			if( _device == null )
			{
				// With no open device, nothing is applied and true is returned.
				return true;
			}

			// 起動時にビットモードを無効にする
			if( _device.setBitMode((byte)0, (byte)0) == false )
			{
				// The bit mode is reset to 0 before serial settings are applied.
				return false;
			}
		}

		// データビット設定
		byte ftdiDataBit = (_dataBit == 7) ? D2xxManager.FT_DATA_BITS_7 : D2xxManager.FT_DATA_BITS_8;

		// ストップビット設定
		// FTDIストップビット以外は無効設定＝0としている
		byte ftdiStopBit = _stopBit == 2 ? D2xxManager.FT_STOP_BITS_2 : 0;

		// パリティ設定
		byte ftdiParity = 0;

		switch( _parity )
		{
			case 1: // ODD
				ftdiParity = D2xxManager.FT_PARITY_ODD;
				break;

			case 2: // EVEN
				ftdiParity = D2xxManager.FT_PARITY_EVEN;
				break;

			case 3: // MARK
				ftdiParity = D2xxManager.FT_PARITY_MARK;
				break;

			case 4: // SPACE
				ftdiParity = D2xxManager.FT_PARITY_SPACE;
				break;

		default:
				ftdiParity = D2xxManager.FT_PARITY_NONE;
		}

		synchronized( this )
		{
			boolean result = false;

			// The lock was released while the settings were computed, so the device may have been
			// closed meanwhile; the result is then false.
			if( _device != null )
			{
				// ボーレート設定
				result = _device.setBaudRate( _baud );

				// データ周りの設定
				result = _device.setDataCharacteristics(ftdiDataBit,
				                                        ftdiStopBit,
				                                        ftdiParity) && result;
			}

			// Both calls always run; the result is true only if both succeed.
			return result;
		}
	}

	@Override
	protected void deviceUpdated()
	{
		// 接続関係が維持されているとは思うが
		// USBデバイス情報が更新されたのならば強制的に閉じることにする
		closePort();
	}

	@Override
	public boolean openPort()
	{
		synchronized( this )
		{
			if( _device != null )
			{
				// An already open port returns false and is not reopened.
				return false;
			}

			// The provider rebuilds its device list and opens by index; the result is null if the
			// device is not present.
			_device = _provider.openDevice( getDeviceIdentifier() );
			if( _device == null )
			{
				return false;
			}
		}

		// setupSerial runs without holding the lock; on failure the port is closed.
		if( setupSerial() == false )
		{
			closePort();

			return false;
		}

		synchronized( this )
		{
			// closePort from another thread may run between setup and this block.
			if( _device == null )
			{
				// 設定中に閉じられた
				return false;
			}

			// Clears stale data in both directions before the input task restarts.
			_device.purge( (byte)(D2xxManager.FT_PURGE_RX | D2xxManager.FT_PURGE_TX) );
			_device.restartInTask();
		}

		return true;
	}

	@Override
	public boolean isPortOpened()
	{
		synchronized( this )
		{
			return _device == null ? false : _device.isOpen();
		}
	}

	@Override
	public void closePort()
	{
		synchronized( this )
		{
			if( _device == null )
			{
				return;
			}

			// ここでクローズ成功失敗の判定が取得できない
			_device.close();
			// Nulling the field is what isPortOpened, read and write rely on to see the port as
			// closed.
			_device = null;
		}
	}

	@Override
	public int read( byte[] data )
	{
		synchronized( this )
		{
			if( _device == null )
			{
				return -1;
			}

			int getSize = _device.getQueueStatus();
			if( getSize <= 0 )
			{
				// A status of 0 or below is returned as is; -1 means the port is closed.
				return getSize;
			}
			if( getSize > data.length )
			{
				// Reads at most what is queued and what fits; for example, 100 bytes queued and a
				// 64-byte buffer read 64.
				getSize = data.length;
			}

			return _device.read( data, getSize );
		}
	}

	@Override
	public boolean write( byte[] data )
	{
		synchronized( this )
		{
			if( _device == null )
			{
				return false;
			}

			// 全データが書き込まれた場合のみ成功とする
			return _device.write( data, data.length ) == data.length ? true : false;
		}
	}

	public UsbFtdiSerialDeviceController( UsbManager manager, UsbFtdiSerialDeviceProvider provider,
	                              UsbDeviceIdentifier identifier )
	{
		super( manager, identifier );
		_provider = provider;
	}

	/**
	 * Defaults are 19200 baud, 8 data bits, stop bit value 0, parity value 0, and bit mode 0.
	 */
	private int _baud = 19200;

	private int _dataBit = 8;

	private int _stopBit = 0;

	private int _parity = 0;

	private byte _bitMode = 0;

	private FT_Device _device;

	private UsbFtdiSerialDeviceProvider _provider;
}
