package com.ftdi.j2xx;

/**
 * Stand-in for FTDI's D2XX device (not available here): only the members the app calls.
 * The port is wired to a {@link Bike}, which answers the app's commands and streams its frames.
 */
public class FT_Device
{
	private final Bike _bike;
	private boolean _open = true;
	private byte _bitMode;

	static FT_Device open()
	{
		return new FT_Device(Bike.get());
	}

	private FT_Device(Bike bike)
	{
		_bike = bike;
	}

	public synchronized boolean isOpen()
	{
		return _open;
	}

	public synchronized void close()
	{
		_open = false;
	}

	public synchronized boolean setBaudRate(int baudRate)
	{
		return _open;
	}

	public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity)
	{
		return _open;
	}

	public synchronized boolean setBitMode(byte mask, byte bitMode)
	{
		_bitMode = bitMode;
		return _open;
	}

	/** The bit-bang pins: the bike's wired heart-rate pulse input. */
	public synchronized byte getBitMode()
	{
		return _open ? _bike.readPins() : 0;
	}

	public synchronized boolean purge(byte flags)
	{
		if ((flags & D2xxManager.FT_PURGE_RX) != 0)
		{
			_bike.purge();
		}
		return _open;
	}

	public synchronized void restartInTask()
	{
	}

	/** Bytes waiting to be read, -1 once closed. */
	public synchronized int getQueueStatus()
	{
		return _open ? _bike.available() : -1;
	}

	public synchronized int read(byte[] data, int length)
	{
		return _open ? _bike.read(data, length) : -1;
	}

	public synchronized int write(byte[] data, int length)
	{
		if (!_open)
		{
			return -1;
		}
		_bike.receive(data, length);
		return length;
	}
}
