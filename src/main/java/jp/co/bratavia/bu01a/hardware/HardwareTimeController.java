/*
 * Keeps a hardware clock that counts 32768 ticks per second as one long value. The value is built
 * from a carry count at bit 32 and above, an upper byte at bits 24–31, a middle byte at bits 16–23
 * and a 16-bit lower part. init and registerTime set those parts from two device values, and
 * setTiming then moves only the lower part forward, carrying into the higher fields when it wraps.
 * The getters cache their results until the fields change.
 */
package jp.co.bratavia.bu01a.hardware;

/** ハードウェアの時間を管理するためのクラス */
public class HardwareTimeController {
	//制定分数
	public static final long ASSEMBLED_MINUTES = 1966080L;
	/**
	 * Set when registerTime rejects a value; while it is set, setTiming refuses updates until a
	 * later registerTime or init succeeds.
	 */
	private boolean _isTimeError;
	private int _carryTime;
	private short _upperTime;
	private short _middleTime;
	private int _lowerTime;
	//前回時計合わせした時刻
	private long _prevTime;
	//スタートタイミングの時間
	private long _startTime;
	/**
	 * -1 marks this field and _now as stale, so the getters compute them again.
	 */
	private int _milliSec;
	private long _now;
	
	public HardwareTimeController() {
	}
	
	public boolean isTimeError() {
		return _isTimeError;
	}
	
	public void init(int upperTime, int middleTime) {
		_carryTime = 0;
		_upperTime = createUpperTime(upperTime);
		_middleTime = createMiddleTime(middleTime);
		// The lower part takes the low byte of middleTime shifted up by 8; for example, middleTime
		// 0x1234 gives middle 0x12 and lower 0x3400.
		_lowerTime = createLowerTime(middleTime);
		_milliSec = -1;
		_now = -1;
		_startTime = _prevTime = _now = getAssembledTime();
		_isTimeError = false;
	}

	/**
	 * 外部から返された値によって時計合わせを行う。
	 * <br />
	 * int時刻表記は上位8ビット、中位8ビット、下位16ビットで扱う。
	 * 
	 * @param upperTime 上位8ビット
	 * @param middleTime 中位8ビット
	 * @return 時刻が正しい場合：true, 間違っている場合:false
	 */
	public boolean registerTime(int upperTime, int middleTime) {
		short beforeUpperTime = _upperTime;

		short upper = createUpperTime(upperTime);
		short middle = createMiddleTime(middleTime);
		int lower = createLowerTime(middleTime);

		int carry = _carryTime;
		
		// A smaller upper byte than last time means it wrapped past 255, so the carry grows by
		// one.
		if (upper < beforeUpperTime) {
			++carry;
		}
		
		long assembled = createAssembledTime(carry, upper, middle, lower);
		long diff = assembled - _prevTime;
		// Rejects a time earlier than the last accepted one, or one that is 32768 ticks (one
		// second) or more after it, and stores nothing.
		if (diff < 0 || diff >= 0x08000) {
			_isTimeError = true;
			return false;
		}
		
		_carryTime = carry;
		_upperTime = upper;
		_middleTime = middle;
		_lowerTime = lower;
		_milliSec = -1;
		_now = assembled;
		_prevTime = assembled;
		_isTimeError = false;

		return true;
	}

	/**
	 * タイミング信号を受け取ったことによる時刻の記録
	 * 
	 * @param timing
	 * @return 外部から取得した時刻が正しい場合：true, 間違っている場合:false
	 */
	public boolean setTiming(int timing) {
		if (_isTimeError) {
			return false; 
		}
		// A smaller timing means the lower part wrapped, so middle advances and overflows into
		// upper and then carry; for example, middle 255 becomes 0 and upper gains one.
		if (timing < _lowerTime) {
			++_middleTime;
			if (_middleTime > 255) {
				_middleTime &= 0xFF;
				++ _upperTime;
				if (_upperTime > 255) {
					_upperTime &= 0xFF;
					++_carryTime;
				}
			}
		}
		_lowerTime = timing;
		_milliSec = -1;
		_now = -1;

		return true;
	}

	/**
	 * 記録開始時刻
	 * 
	 * @return 時間
	 */
	public long getStartAssembledTime() {
		return _startTime;
	}

	public long getAssembledTime() {
		if (_now < 0) {
			_now = createAssembledTime(_carryTime, _upperTime, _middleTime, _lowerTime);
		}
		return _now;
	}

	public long getAssembledTimeFromStart() {
		return getAssembledTime() - _startTime;
	}
	
	public int getMilliSecond() {
		if (_milliSec < 0) {
			_milliSec = convertAssembledTimeToMillisFromStart(getAssembledTime());
		}
		return _milliSec;
	}

	/**
	 * 記録開始からのaseembledTimeを受け取ってミリ秒値へ変換する。
	 * 
	 * @param assembledTime 記録開始からのaseembledTime
	 * @return ミリ秒値
	 */
	public int convertAssembledTimeToMillisFromStart(long assembledTime) {
		return convertAssembledTimeToMillis(assembledTime - _startTime);
	}

	/**
	 * ASSEMBLED TIMEを渡して、秒値double型へ変換する。
	 * 
	 * @param assembledTime
	 * @return 秒値(double)
	 */
	public static double convertAssembledTimeToSecond(long assembledTime) {
		return ((double)assembledTime) / 32768.0;
	}
	
	public static long convertMillisToAssembledTime(int milliSecond) {
		return (((long)milliSecond) << 15) / 1000;
	}
	
	public static long convertNanosToAssembledTime(long nanoSecond) {
		return (long)(nanoSecond * 0.000032768d) ;
	}

	public static int convertAssembledTimeToMillis(long assembledTime) {
		// For example, 16384 ticks times 1000, shifted right by 15, gives 500 ms.
		return (int)(assembledTime * 1000 >> 15);
	}
	
	private static long createAssembledTime(int carry, short upper, short middle, int lower) {
		return (((long)carry) << 32) | (((long)upper) << 24) | (((long)middle) << 16) | lower;
	}

	private int createLowerTime(int middleTime) {
		return ((middleTime & 255) << 8);
	}

	private short createMiddleTime(int middleTime) {
		return (short)((middleTime >> 8) & 255);
	}
	
	private short createUpperTime(int upperTime) {
		return (short)(upperTime & 255);
	}
}
