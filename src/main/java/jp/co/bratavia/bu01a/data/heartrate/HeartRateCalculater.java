/*
 * Turns beat-interval readings into a smoothed heart rate. setHeartRate derives a raw bpm from the
 * two latest intervals, and a periodic tick folds it into a ring-buffer average at most once per
 * second, returning whether the state code changed. A second buffer collects readings that jump
 * more than 90 bpm from the last accepted one, and if it fills it replaces the main buffer.
 */
package jp.co.bratavia.bu01a.data.heartrate;

public class HeartRateCalculater {
	public static final int COMMAND_NIL = 0;
	public static final int COMMAND_IGNORE_DISCONNECT = 1;
	private static final float VALID_BPM_MIN = 10.0f;
	private static final float VALID_BPM_MAX = 240.0f;
	private static final long TIME_OUT_MILLIS = 10000;	// 10sec
	private static final float BPM_DIFF_MAX = 90.0f;

	private static final long BUFFER_MILLIS = 1000;

	class Buffer {
		private int _index;
		private int _size;
		private int _length;
		private float[] _buf = null;

		public Buffer(int bufLen) {
			_length = bufLen;
			_buf = new float[_length];
		}

		public void clear() {
			_size = 0;
		}

		public boolean isFull() {
			return (_size >= _length);
		}

		public int getSize() {
			return _size;
		}

		public void add(float value) {
			_buf[_index] = value;
			if (++_size > _length) {
				_size = _length;
			}
			if (++_index >= _length) {
				_index = 0;
			}
		}

		/**
		 * Walks backwards from the write position over the _size newest entries, because clear
		 * resets only the count and not the index. An empty buffer returns -1.
		 */
		public float createAverage() {
			int size = _size;
			if (size == 0)	// サイズ0は平均なし
				return -1.0f;
			// 平均をとる
			int idx = _index;
			float sum = 0;
			for (; size > 0; --size) {
				if (--idx < 0) {
					idx = _length - 1;
				}
				sum += _buf[idx];
			}
			return sum / (float) _size;
		}
	}

	private long _pulseTime;	// 最後に心拍を受け取った時刻
	private long _baseTime;
	private long _nextBufTime;
	private int _diffTime0;
	private int _diffTime1;	// 前回の差
	private float _bpm;
	private float _prevBpm;
	private float _heartRate;
	private short _heartRateState;
	private boolean _ignoreDisconnect;
	private Buffer _bpmBuf;
	private Buffer _bpmErrBuf;

	public HeartRateCalculater(int bufLen, int command) {
		// Bit 0 of command decides whether tick ignores a lost connection.
		_ignoreDisconnect = 0 != (command & COMMAND_IGNORE_DISCONNECT);
		_bpmBuf = new Buffer(bufLen);
		_bpmErrBuf = new Buffer(bufLen);

		clear();
	}

	/**
	 * 計算状態をクリアします
	 */
	public void clear() {
		_pulseTime = 0;	// 初期値
		_baseTime = 0;
		_diffTime0 = -1;
		_diffTime1 = -1;
		_bpm = -1.0f;
		_prevBpm = -1.0f;
		_heartRate = 0.0f;
		// A -3 (disconnected) state survives clear, so tick can spot the reconnection. The
		// constructor's call turns the default 0 into -1.
		if (-3 != _heartRateState) {	// 切断状態は維持する
			_heartRateState = -1;
		}
		_nextBufTime = 0;

		_bpmBuf.clear();
		_bpmErrBuf.clear();
	}

	/**
	 * 計算前の心拍数[bpm]を取得します
	 */
	public float getRawHeartRate() {
		return _bpm;
	}

	/**
	 * 心拍数[bpm]を取得します
	 */
	public float getHeartRate() {
		return _heartRate;
	}

	public short getHeartRateState() {
		return _heartRateState;
	}

	public void setHeartRate(int heartRate) {
		_pulseTime = System.currentTimeMillis();	// 現在時刻のミリ秒
		_diffTime1 = _diffTime0;
		_diffTime0 = heartRate;

		if (_diffTime1 < 0) {	// 前回の計測なし
			return;
		}

		// Uses the sum of the last two intervals; for example, 1000 and 1000 give 120000 / 2000 =
		// 60.
		_bpm = 60.0f * 2000.0f / (float) (_diffTime0+_diffTime1);
	}

	public boolean tick(boolean connected) {
		if (!connected && !_ignoreDisconnect) {	// 切断だが「切断を無視する」が未設定
			boolean ret = setHeartRateState(-3);
			if (ret) {
				clear();
			}
			return ret;	// 切断変化
		}

		if (_bpm <= 0.0f) {	// 心拍数計測前はstateだけ変更
			return setHeartRateState(-1);
		}

		long nowTime = System.currentTimeMillis();
		boolean root = false;	// 現在のTickの戻り値

		// Coming back from -3 restarts the one-second schedule from now and reports a change even
		// when no value is stored.
		if(_heartRateState==-3){	// 切断状態からの復帰
			_heartRateState = -1;
			_baseTime = nowTime;
			_nextBufTime = 0;
			root = true;
		}

		if (_baseTime == 0) {	// 基準時刻が未更新は更新して終わり
			_baseTime = nowTime;
			return setHeartRateState(-1);
		}

		// A _pulseTime of 0 means there has been no reading since clear, so the 10-second timeout
		// cannot fire.
		if (_pulseTime != 0) {
			long pt = nowTime - _pulseTime;
			if (pt >= TIME_OUT_MILLIS) {	// 最後に心拍を受け取った時刻から一定時間経過したらタイムアウト
				boolean ret = setHeartRateState(-1);
				if (ret) {
					clear();
				}
				return ret;	// stateだけ変化もある(状態が変化してたらtrue)
			}
		}

		// 周期の計算
		long nt = nowTime - _baseTime;
		if (nt < _nextBufTime) {
			return root;
		}

		if (_bpm >= VALID_BPM_MIN && _bpm <= VALID_BPM_MAX) {	// 心拍数範囲外は値を更新せず
			// Once the main buffer is full, a reading more than 90 bpm away from the last accepted
			// one goes to the error buffer and sets state -2. Any accepted reading empties the
			// error buffer through addToBpmBuffer.
			if (_bpmBuf.isFull()) {
				float bpmDiff = _bpm - _prevBpm;
				if (bpmDiff >= -BPM_DIFF_MAX && bpmDiff <= BPM_DIFF_MAX) {
					addToBpmBuffer();
				} else {
					_bpmErrBuf.add(_bpm);
					if (_bpmErrBuf.isFull()) {
						// エラーバッファが満杯になったらバッファを差し替えて値の更新
						Buffer tmpBuf = _bpmBuf;
						_bpmBuf = _bpmErrBuf;
						_bpmErrBuf = tmpBuf;
						_bpmErrBuf.clear();

						_heartRate = _bpmBuf.createAverage();
						_prevBpm = _bpm;
						root = setHeartRateState(0);
					} else {
						root = setHeartRateState(-2);
					}
				}
			} else {
				addToBpmBuffer();
			}
		}

		// Schedules the next update at the next whole second after the base time; for example, nt
		// = 2500 gives 3000.
		_nextBufTime = (nt / BUFFER_MILLIS + 1) * BUFFER_MILLIS;
		return root;
	}

	private boolean addToBpmBuffer() {	// バッファに追加して平均を更新
		_bpmBuf.add(_bpm);
		_bpmErrBuf.clear();

		_heartRate = _bpmBuf.createAverage();
		_prevBpm = _bpm;
		return setHeartRateState(0);
	}

	private boolean setHeartRateState(int state) {	// 値の変化有無を返す
		boolean changed = (state != _heartRateState);
		if (changed) {
			_heartRateState = (short) state;
		}
		return changed;
	}
}
