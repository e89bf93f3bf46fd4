/*
 * Stores hardware events as a flat int array and later replays them, in the order they were added,
 * to another IHardwareCommand. Each add* call writes one record: a command code followed by one to
 * three ints. The buffer implements IHardwareCommand itself, so the same calls can target the
 * buffer or a live consumer. When there is no room, an add* call writes nothing and returns false.
 * getCommands reads records back without consuming them, and clear must be called before the
 * buffer is refilled from the start. Long timestamps are split into two ints on write and rejoined
 * on read.
 */
package jp.co.bratavia.bu01a.hardware;

import jp.co.bratavia.lib.util.MethodLog;

// ##########################################################################

/**
 * コマンドをキューに登録したり、呼び出したりする
 */
public class HardwareCommandBuffer implements IHardwareCommand {

	// ------------------------------------------------
	// private::Constants

	private static final int COMMAND_ERROR = 1;
	/**
	 * The command code is the first int of each record and fixes the record's length for
	 * getCommands: ERROR takes 2 ints, HARDWARE_INFO, STOP_RECORD, TIME and WARNING take 3, and
	 * HEART_RATE, OTHER_DATA, PEDAL_POS and RPM take 4.
	 */
	private static final int COMMAND_HARDWARE_INFO = 2;
	private static final int COMMAND_HEART_RATE = 3;
	private static final int COMMAND_OTHER_DATA = 4;
	private static final int COMMAND_PEDAL_POS = 5;
	private static final int COMMAND_RPM = 6;
	private static final int COMMAND_STOP_RECORD = 7;
	private static final int COMMAND_TIME = 8;
	private static final int COMMAND_WARNING = 9;

	/**
	 * Flag bits in the low bits of a heart-rate record's option word; the heart-rate value itself
	 * sits in the upper 16 bits.
	 */
	private static int HEART_RATE_MASK_PULSE_RECEIVED = 0x0001;
	private static int HEART_RATE_MASK_BLUETOOTH_SENSOR_CONNECTED = 0x0002;
	private static int HEART_RATE_MASK_WIRED_SENSOR_CONNECTED = 0x0004;

	// ------------------------------------------------
	// private::Fields

	private int _size;
	/**
	 * Next free slot, and also the count of valid ints: records occupy _buf[0.._index).
	 */
	private int _index;
	private int[] _buf;

	// ------------------------------------------------
	// Public::Methods

	public HardwareCommandBuffer(int capacity) {
		_size = capacity;
		_buf = new int[capacity];
	}

	public void clear() {
		// Only the write position is reset; old ints stay in the array but fall outside the range
		// getCommands reads.
		_index = 0;
	}

	@Override
	public boolean addError(int errorCode) {
		return add2(COMMAND_ERROR, errorCode);
	}

	@Override
	public boolean addHardwareInfo(int type, int version) {
		return add3(COMMAND_HARDWARE_INFO, type, version);
	}

	@Override
	public boolean addHeartRate(int time1, int time2, short heartRate,
			boolean pulseReceived, boolean bluetoothSensorConnected, boolean wiredSensorConnected) {
		// Example: heartRate 72 with pulse and wired set gives (72 << 16) | 0x1 | 0x4 =
		// 0x00480005.
		int option = heartRate << 16;
		if (pulseReceived)         	   { option |= HEART_RATE_MASK_PULSE_RECEIVED; }
		if (bluetoothSensorConnected)  { option |= HEART_RATE_MASK_BLUETOOTH_SENSOR_CONNECTED; }
		if (wiredSensorConnected)      { option |= HEART_RATE_MASK_WIRED_SENSOR_CONNECTED; }
		return add4(COMMAND_HEART_RATE, time1, time2, option);
	}

	@Override
	public boolean addOtherData(int dataCode, int size, int data) {
		return add4(COMMAND_OTHER_DATA, dataCode, size, data);
	}

	@Override
	public boolean addPedalPosition(long time, short pedalPosition, boolean isFixedGear) {
		int option = pedalPosition;
		// The position goes in the low half of the option word, and bit 16 marks a fixed gear.
		if (isFixedGear){ option |= 0x10000; }
		return add4(COMMAND_PEDAL_POS, getUpperTime(time), getLowerTime(time), option);
	}

	@Override
	public boolean addRpm(long time, int rpm) {
		return add4(COMMAND_RPM, getUpperTime(time), getLowerTime(time), rpm);
	}

	@Override
	public boolean addStopRecord(int stopState, int decelerationTime) {
		return add3(COMMAND_STOP_RECORD, stopState, decelerationTime);
	}

	@Override
	public boolean addTime(long time) {
		return add3(COMMAND_TIME, getUpperTime(time), getLowerTime(time));
	}

	@Override
	public boolean addWarning(int parentCode, int childCode) {
		return add3(COMMAND_WARNING, parentCode, childCode);
	}

	public void getCommands(IHardwareCommand commander) {
		// i advances by each record's own length, so records must never be misaligned. _index is
		// not reset here, so a second call replays the same records.
		for (int i = 0; i < _index; ) {
			switch (_buf[i]) {
			// ------------------------------------------------
			case COMMAND_ERROR:
				commander.addError(_buf[i + 1]);
				i += 2;
				break;
			// ------------------------------------------------
			case COMMAND_HARDWARE_INFO:
				commander.addHardwareInfo(_buf[i + 1], _buf[i + 2]);
				i += 3;
				break;
			// ------------------------------------------------
			case COMMAND_HEART_RATE: {
				int option = _buf[i + 3];
				// The arithmetic shift and the cast back to short restore the heart-rate value;
				// for 0x00480005 this gives 72, pulse true, bluetooth false, wired true.
				commander.addHeartRate(_buf[i + 1], _buf[i + 2], (short)(option >> 16),
					((option & HEART_RATE_MASK_PULSE_RECEIVED) != 0),
					((option & HEART_RATE_MASK_BLUETOOTH_SENSOR_CONNECTED) != 0),
					((option & HEART_RATE_MASK_WIRED_SENSOR_CONNECTED) != 0));
				i += 4;
			} break;
			// ------------------------------------------------
			case COMMAND_OTHER_DATA:
				commander.addOtherData(_buf[i + 1], _buf[i + 2], _buf[i + 3]);
				i += 4;
				break;
			// ------------------------------------------------
			case COMMAND_PEDAL_POS:
				int position = _buf[i + 3];
				// Reverses the packing in addPedalPosition: the low 16 bits become the position
				// and any nonzero upper half becomes the fixed-gear flag.
				commander.addPedalPosition(
					buildAssembledTime(_buf[i + 1], _buf[i + 2]),
					(short)(position & 0xFFFF),
					(position >> 16 != 0));
				i += 4;
				break;
			// ------------------------------------------------
			case COMMAND_RPM:
				commander.addRpm(buildAssembledTime(_buf[i + 1], _buf[i + 2]), _buf[i + 3]);
				i += 4;
				break;
			// ------------------------------------------------
			case COMMAND_STOP_RECORD:
				commander.addStopRecord(_buf[i + 1], _buf[i + 2]);
				i += 3;
				break;
			// ------------------------------------------------
			case COMMAND_TIME:
				commander.addTime(buildAssembledTime(_buf[i + 1], _buf[i + 2]));
				i += 3;
				break;
			// ------------------------------------------------
			case COMMAND_WARNING:
				commander.addWarning(_buf[i + 1], _buf[i + 2]);
				i += 3;
				break;
			// ------------------------------------------------
			default:
				// An unknown code leaves the record length unknown, so the remaining ints cannot
				// be parsed and reading stops.
				MethodLog.e("不当なコマンド(%d)", _buf[i]);
				return;
			}
		}
	}

	// ------------------------------------------------
	// Private::Methods

	/**
	 * ２つの整数値でエラーコードを表現する
	 */
	private boolean add2(int command, int value) {
		// The room check runs before any write, so a failed add leaves the buffer unchanged.
		// Example: with capacity 10 and _index 7, an add4 fails but an add3 still fits.
		if (_size - _index < 2) {
			return false;
		}
		_buf[_index] = command;
		_buf[_index + 1] = value;
		_index += 2;
		return true;
	}
	private boolean add3(int command, int value1, int value2) {
		if (_size - _index < 3) {
			return false;
		}
		_buf[_index] = command;
		_buf[_index + 1] = value1;
		_buf[_index + 2] = value2;
		_index += 3;
		return true;
	}
	private boolean add4(int command, int value1, int value2, int value3) {
		if (_size - _index < 4) {
			return false;
		}
		_buf[_index] = command;
		_buf[_index + 1] = value1;
		_buf[_index + 2] = value2;
		_buf[_index + 3] = value3;
		_index += 4;
		return true;
	}

	private static long buildAssembledTime(int time1, int time2) {
		// Each half is masked so that a negative int contributes only its 32 bits. Example: time1
		// 1 and time2 -1 give 0x1FFFFFFFF rather than -1.
		return (((long)time1 & 0xffffffffL) << 32) | ((long)time2 & 0xffffffffL);
	}
	private static int getUpperTime(long time) {
		// Together with getLowerTime, splits a long into two ints that buildAssembledTime rejoins
		// exactly; 0x100000002 gives upper 1 and lower 2.
		return (int)((time >> 32) & 0xffffffffL);
	}
	private static int getLowerTime(long time) {
		return (int)(time & 0xffffffffL);
	}
}
