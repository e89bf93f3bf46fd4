package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the exercise bike on the other end of the FTDI cable (a device, not rebuilt here).
 * It speaks the wire protocol: 7-byte commands from the app (a letter, 5 digits, '\n') and
 * 10-byte frames back (a letter, 8 digits, '\n'). Its clock is a 32768 Hz counter taken from the
 * elapsed time; `T` clock frames and `P` pedal frames are made from that time when the app reads,
 * so reads drain and nothing piles up. Tests and the start set the cadence and the pulse.
 */
public class Bike
{
	private static final long HZ = 32768;
	/** A `T` frame every 100 ms, well inside the app's one-second window. */
	private static final long T_INTERVAL = HZ / 10;

	private static Bike _bike = new Bike();

	private final ByteArrayOutputStream _out = new ByteArrayOutputStream();
	private final byte[] _command = new byte[7];
	private int _commandSize;
	private final List<String> _received = new ArrayList<>();
	private final long _startNanos = System.nanoTime();

	// settings
	private int _type = 101;
	private int _sensorPositions = 60;
	private float _cadence;
	private int _heartRate;

	// what the bike was told
	private int _torque;
	private int _power;

	// the wire's clock
	private long _counter;
	private long _nextT;
	private long _nextPulse = -1;
	private int _pulseIndex;

	// shipment inspection (`A` 0/1/2): its kind and start, and the progress sent so far
	private int _inspection = -1;
	private long _inspectionStart;
	private int _inspectionProgress;

	/** The one bike on the cable. */
	public static synchronized Bike get()
	{
		return _bike;
	}

	/** A new bike, at rest, for the next run. */
	public static synchronized void reset()
	{
		_bike = new Bike();
	}

	/** Pedalling speed in rpm; 0 stops the pedals. */
	public synchronized void setCadence(float rpm)
	{
		update();
		long before = pulseInterval();
		_cadence = rpm;
		if (rpm <= 0)
		{
			_nextPulse = -1;
		}
		else if (_nextPulse < 0)
		{
			_nextPulse = _counter + pulseInterval();
		}
		else
		{
			// the crank keeps its phase: what is left of the current interval shrinks or stretches to the new cadence
			_nextPulse = _counter + Math.max(1, Math.round((double)(_nextPulse - _counter) * pulseInterval() / before));
		}
	}

	/** Heart rate on the wired pulse input in bpm; 0 disconnects it. */
	public synchronized void setHeartRate(int bpm)
	{
		_heartRate = bpm;
	}

	/** Hardware type answered to `Q` 0 (100-199 is the default model). */
	public synchronized void setType(int type)
	{
		_type = type;
	}

	/** Sends an `X` error frame. */
	public synchronized void sendError(int code)
	{
		update();
		frame('X', code, 0);
	}

	/** The last torque (`N`, in the app's units) the bike was given. */
	public synchronized int getTorque()
	{
		return _torque;
	}

	/** The last power (`W`, W) the bike was given. */
	public synchronized int getPower()
	{
		return _power;
	}

	/** Every command received, as "N00150". */
	public synchronized List<String> getReceived()
	{
		return new ArrayList<>(_received);
	}

	synchronized byte readPins()
	{
		if (_heartRate <= 0)
		{
			return 0;
		}
		// Bit 2: a pulse sensor is connected. Bit 0 low: the pulse is high, for 100 ms each beat.
		// The beat runs on the clock the app times it by (HardwareBicycleController and
		// HeartRateCalculater read System.currentTimeMillis, the host's clock, not SystemClock).
		long beat = 60000 / _heartRate;
		return (byte)(((System.currentTimeMillis() % beat) < 100) ? 0x04 : 0x05);
	}

	synchronized void purge()
	{
		update();
		_out.reset();
	}

	synchronized int available()
	{
		update();
		return _out.size();
	}

	synchronized int read(byte[] data, int length)
	{
		update();
		byte[] all = _out.toByteArray();
		int n = Math.min(length, all.length);
		System.arraycopy(all, 0, data, 0, n);
		_out.reset();
		_out.write(all, n, all.length - n);
		return n;
	}

	synchronized void receive(byte[] data, int length)
	{
		if (_boot)
		{
			bootReceive(data, length);
			return;
		}
		for (int i = 0; i < length; i++)
		{
			byte b = data[i];
			if (b >= 'A' && b <= 'Z')
			{
				_commandSize = 0;
			}
			if (_commandSize < _command.length)
			{
				_command[_commandSize++] = b;
			}
			if (b == '\n' && _commandSize == _command.length)
			{
				// A command whose digits are not all 0-9 is ignored (the app writes -1 as "0000/").
				String digits = new String(_command, 1, 5);
				if (digits.matches("[0-9]{5}"))
				{
					command((char)_command[0], Integer.parseInt(digits));
				}
				_commandSize = 0;
			}
		}
	}

	private void command(char code, int value)
	{
		_received.add(String.format("%c%05d", code, value));
		update();
		switch (code)
		{
			case 'Q':
				frame('S', value, hardwareInfo(value));
				break;
			case 'N':
				_torque = value;
				break;
			case 'W':
				_power = value;
				break;
			case 'E':
				_torque = 0;
				_power = 0;
				break;
			case 'A':
				startInspection(value);
				break;
			case 'R':
				enterBootloader(value);
				break;
		}
	}

	/** Starts a torque inspection (0), torque calibration (1) or assembly inspection (2). */
	private void startInspection(int kind)
	{
		if (kind <= 2)
		{
			_inspection = kind;
			_inspectionStart = _counter;
			_inspectionProgress = 0;
		}
	}

	/** `O` progress frames (the kind, then percent), 10 % each 200 ms up to 100. */
	private void inspectionProgress(long now)
	{
		while (_inspection >= 0 && _inspectionStart + (_inspectionProgress + 10) * HZ / 50 <= now)
		{
			_inspectionProgress += 10;
			frame('O', _inspection, _inspectionProgress);
			if (_inspectionProgress == 100)
			{
				_inspection = -1;
			}
		}
	}

	/** The answer to `Q` for each hardware-info item. */
	private int hardwareInfo(int item)
	{
		switch (item)
		{
			case 0: return _type;
			case 2: return _sensorPositions * 100;
			case 4: return 12167;						// 13 kp in Nm x 100 (the app's 9.359 Nm a kp)
			case 5: return 1500;						// W
			case 6: return 27315 + 3500;				// rotor 35 C in 0.01 K
			case 7: return 27315 + 3000;				// stater 30 C in 0.01 K
			case 8: return 0;							// every sensor connected
			case 11: return 1;							// the bootloader is there (firmware update)
			default: return 0;
		}
	}

	private long now()
	{
		return (System.nanoTime() - _startNanos) * HZ / 1000000000L;
	}

	private long pulseInterval()
	{
		return Math.max(1, Math.round(HZ * 60.0 / (_cadence * _sensorPositions)));
	}

	/** Makes the frames of the time passed since the last call, in time order. */
	private void update()
	{
		if (_boot)
		{
			bootUpdate();
			return;
		}
		long now = now();
		while (true)
		{
			boolean pulseFirst = _nextPulse >= 0 && _nextPulse < _nextT;
			long next = pulseFirst ? _nextPulse : _nextT;
			if (next > now)
			{
				break;
			}
			_counter = next;
			if (pulseFirst)
			{
				_pulseIndex++;
				// position, pulse counter (wraps at 10) and the counter's low 16 bits
				frame('P', (_pulseIndex % 10) * 100 + (_pulseIndex % _sensorPositions), (int)(next & 0xFFFF));
				_nextPulse += pulseInterval();
			}
			else
			{
				frame('T', (int)((next >> 24) & 0xFF), (int)((next >> 8) & 0xFFFF));
				_nextT += T_INTERVAL;
			}
		}
		inspectionProgress(now);
		_counter = now;
	}

	/** A letter, 3 digits, 5 digits and '\n' (for `P` the 3 digits are the pulse then the position). */
	private void frame(char code, int head, int value)
	{
		String s = String.format("%c%03d%05d\n", code, head, value);
		byte[] b = s.getBytes();
		_out.write(b, 0, b.length);
	}

	// ---- the bootloader (firmware update, as BikeFirmwareWriter speaks it) ----

	private static final int BOOT_KEY = 0x00AA0055;
	private static final int DEVICE_ID = 0x4E23;
	/** "OCL " every half second until the host first speaks to the bootloader. */
	private static final long HEARTBEAT_INTERVAL = HZ / 2;

	private boolean _boot;
	private boolean _bootSpokenTo;
	private long _nextHeartbeat;
	private final ByteArrayOutputStream _packet = new ByteArrayOutputStream();
	private final ByteArrayOutputStream _firmware = new ByteArrayOutputStream();
	private int _firmwareWrites;

	/** The firmware bytes written since the last erase, in the order the host sent them. */
	public synchronized byte[] getFirmware()
	{
		return _firmware.toByteArray();
	}

	/** `R12345` restarts the bike into its bootloader. */
	private void enterBootloader(int value)
	{
		if (value != 12345)
		{
			return;
		}
		_boot = true;
		_bootSpokenTo = false;
		_nextHeartbeat = now();
		_packet.reset();
		_out.reset();
	}

	private void bootUpdate()
	{
		long now = now();
		while (!_bootSpokenTo && _nextHeartbeat <= now)
		{
			_out.write("OCL ".getBytes(), 0, 4);
			_nextHeartbeat += HEARTBEAT_INTERVAL;
		}
		_counter = now;
	}

	/**
	 * Bootloader packets: command, 16-bit length, 32-bit key and 32-bit address (little endian),
	 * a write followed by its data. Each is answered with its 11-byte header and a result byte
	 * (1 success), the version read with its header and a 26-byte payload.
	 */
	private void bootReceive(byte[] data, int length)
	{
		_packet.write(data, 0, length);
		byte[] p = _packet.toByteArray();
		int used = 0;
		while (p.length - used >= 11)
		{
			int command = p[used] & 0xFF;
			int size = le(p, used + 1, 2);
			int key = le(p, used + 3, 4);
			int address = le(p, used + 7, 4);
			int dataSize = command == 0x68 ? size : 0;
			if (p.length - used < 11 + dataSize)
			{
				break;
			}
			_bootSpokenTo = true;
			_received.add(String.format("boot %02X %d 0x%X", command, size, address));
			_out.write(p, used, 11);
			switch (command)
			{
				case 0x65:	// read version
					byte[] payload = new byte[26];
					payload[0] = 1;								// bootloader 1.0
					putLe(payload, 6, DEVICE_ID, 2);
					putLe(payload, 10, 64, 2);					// erase block (addresses)
					putLe(payload, 12, 128, 2);					// write block (addresses)
					putLe(payload, 18, 0x1C00, 4);				// user area
					putLe(payload, 22, 0x2AFFE, 4);
					_out.write(payload, 0, payload.length);
					break;
				case 0x69:	// erase the user area
					if (key == BOOT_KEY)
					{
						_firmware.reset();
						_firmwareWrites = 0;
					}
					_out.write(key == BOOT_KEY ? 1 : 0);
					break;
				case 0x68:	// write
					if (key == BOOT_KEY && address >= 0x1C00)
					{
						_firmware.write(p, used + 11, size);
						_firmwareWrites++;
					}
					_out.write(key == BOOT_KEY && address >= 0x1C00 ? 1 : 0);
					break;
				case 0x6C:	// verify what was written
					_out.write(_firmwareWrites > 0 ? 1 : 0);
					break;
				case 0x6B:	// reset: the bike starts again in its normal program
					_out.write(1);
					_boot = false;
					_nextT = now();
					_nextPulse = _cadence > 0 ? _nextT + pulseInterval() : -1;
					break;
				default:
					_out.write(0);
					break;
			}
			used += 11 + dataSize;
		}
		_packet.reset();
		_packet.write(p, used, p.length - used);
	}

	private static int le(byte[] b, int offset, int count)
	{
		int v = 0;
		for (int i = count - 1; i >= 0; i--)
		{
			v = (v << 8) | (b[offset + i] & 0xFF);
		}
		return v;
	}

	private static void putLe(byte[] b, int offset, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
			b[offset + i] = (byte)(value >> (8 * i));
		}
	}
}
