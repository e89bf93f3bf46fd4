package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FTDI's D2XX driver manager (not available here): only the members the app calls.
 * It lists the FTDI devices that the host's USB manager has attached and opens them as
 * {@link FT_Device}, which behaves as the bike on the wire.
 */
public class D2xxManager
{
	public static final byte FT_DATA_BITS_7 = 7;
	public static final byte FT_DATA_BITS_8 = 8;
	public static final byte FT_STOP_BITS_2 = 2;
	public static final byte FT_PARITY_NONE = 0;
	public static final byte FT_PARITY_ODD = 1;
	public static final byte FT_PARITY_EVEN = 2;
	public static final byte FT_PARITY_MARK = 3;
	public static final byte FT_PARITY_SPACE = 4;
	public static final byte FT_PURGE_RX = 1;
	public static final byte FT_PURGE_TX = 2;

	private static final int FTDI_VENDOR_ID = 1027;

	private static D2xxManager _instance;

	private final List<UsbDevice> _devices = new ArrayList<>();

	public static class D2xxException extends Exception
	{
		public D2xxException(String message)
		{
			super(message);
		}
	}

	/** One attached device: id is (vendor id << 16) | product id. */
	public static class FtDeviceInfoListNode
	{
		public int id;
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException
	{
		if (_instance == null)
		{
			_instance = new D2xxManager();
		}
		return _instance;
	}

	public synchronized int createDeviceInfoList(Context context)
	{
		_devices.clear();
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : manager.getDeviceList().values())
		{
			if (device.getVendorId() == FTDI_VENDOR_ID)
			{
				_devices.add(device);
			}
		}
		return _devices.size();
	}

	public synchronized int getDeviceInfoList(int numDevices, FtDeviceInfoListNode[] deviceList)
	{
		int count = Math.min(numDevices, _devices.size());
		for (int i = 0; i < count; i++)
		{
			UsbDevice device = _devices.get(i);
			FtDeviceInfoListNode node = new FtDeviceInfoListNode();
			node.id = (device.getVendorId() << 16) | device.getProductId();
			deviceList[i] = node;
		}
		return count;
	}

	public synchronized FT_Device openByIndex(Context context, int index)
	{
		if (index < 0 || index >= _devices.size())
		{
			return null;
		}
		return FT_Device.open();
	}
}
