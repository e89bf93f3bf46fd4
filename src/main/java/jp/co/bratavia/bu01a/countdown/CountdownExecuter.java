/*
 * Runs one countdown display through a start delay, then a per-second image animation, then
 * completion, and is driven by repeated tick calls from outside. Types 1 and 2 come from the two
 * countdown starters and type 3 from startForFinish; commonStart resets all state, records the
 * start time and runs the first tick. The caller must then keep calling tick with times from
 * getTimeMillis until it returns false. Each tick moves _localPhase from DELAY to ANIMATION/WAIT
 * and finally to IDLE, and it updates the drawable, scale, alpha, sounds and listener callbacks,
 * which the controller reads through the getters.
 */
package jp.co.bratavia.bu01a.countdown;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * カウントダウン1個の再生状態だけを持つ実行単位です。
 */
public class CountdownExecuter {
	/** アニメーションの開始スケールです。 */
	private static final float DEFAULT_START_SCALE = 6.15f;
	/** API33以降で使うアニメーションの開始スケールです。 */
	private static final float STABLE_START_SCALE = 2.5f;
	/** アニメーションの終了スケールです。 */
	private static final float END_SCALE = 1.15f;
	/** API33以降で効果音の再生タイミングを早める時間です。 */
	private static final int STABLE_SOUND_LEAD_MILLIS = 15;
	/** アニメーションを行っていないフェーズです。 */
	private static final byte LOCAL_PHASE_IDLE = 0;
	/** 開始遅延前の待機フェーズです。 */
	private static final byte LOCAL_PHASE_DELAY = 1;
	/** スケール・透明度のアニメーションを進めるフェーズです。 */
	private static final byte LOCAL_PHASE_ANIMATION = 2;
	/** アニメ終了後に次画像へ切り替わるまで待機するフェーズです。 */
	private static final byte LOCAL_PHASE_WAIT = 3;

	/** 親コントローラーです。 */
	private CountdownController _controller;
	/** 開始ミリ秒を保持します。 */
	private long _startMillis;
	/** 遅延時間を保持します。 */
	private int _delayTime;
	/** 総実行時間を保持します。 */
	private int _totalTime;
	/** 固定終了時刻を保持します。 */
	private int _finalTime;
	/** このインスタンスが表示状態かどうかを保持します。 */
	private boolean _isVisible;
	/** 現在表示するBitmapDrawableを保持します。 */
	private BitmapDrawable _drawable;
	/** 現在の拡大率を保持します。 */
	private float _scale;
	/** 現在の不透明度を保持します。 */
	private float _alpha;
	/** 現在アニメーション中の経過時間を保持します。 */
	private int _localTime;
	/** カウントダウン種別を保持します。 */
	private int _type;
	/** 現在表示中のアニメーション番号を保持します。 */
	private int _animIndex;
	/** 種別の基準アニメーション番号を保持します。 */
	private int _baseAnimIndex;
	/** 基準時間Providerです。 */
	private CountdownController.TimeProvider _timeProvider;
	/** 途中経過通知先です。 */
	private CountdownController.OnTimeListener _timeListener;
	/** 完了通知先です。 */
	private CountdownController.OnFinishListener _finishListener;
	/** このインスタンスが途中破棄されたかどうかを保持します。 */
	private volatile boolean _isCancelled;
	/** 完了通知済みかどうかを保持します。 */
	private boolean _isFinishListenerCalled;
	/** 現在このインスタンスが使っている待機・アニメーションフェーズを保持します。 */
	private byte _localPhase;
	/** タイミング追跡で最後に処理した1秒バケットを保持します。 */
	private int _lastTraceBucket;
	/** タイミング追跡で最後に処理したフェーズを保持します。 */
	private byte _lastTracePhase;
	/** ダミー音を再生済みかどうかを保持します。 */
	private boolean _isDummySoundPlayed;
	/** 効果音を再生済みのアニメーション番号を保持します。 */
	private int _playedSoundAnimIndex;

	/**
	 * カウントダウン実行単位を生成します。
	 *
	 * @param controller 親コントローラーです。
	 */
	public CountdownExecuter(CountdownController controller) {
		_controller = controller;
	}

	/**
	 * 実行開始時点のミリ秒を取得します。
	 *
	 * @return 開始ミリ秒です。
	 */
	public long getStartMillis() {
		return _startMillis;
	}

	/**
	 * 遅延時間を取得します。
	 *
	 * @return 遅延時間(ミリ秒)です。
	 */
	public int getDelayTime() {
		return _delayTime;
	}

	/**
	 * 基準時間Provider、なければ起動からの経過時間で現在ミリ秒を取得します。
	 *
	 * @return 現在ミリ秒です。
	 */
	public long getTimeMillis() {
		// A provider is stored by commonStart before _startMillis is read, so start and tick times
		// come from the same clock. Without a provider, elapsedRealtime is used, which counts from
		// boot and is unaffected by wall-clock changes.
		if (_timeProvider != null) {
			return _timeProvider.getTimeMillis();
		}
		return SystemClock.elapsedRealtime();
	}

	/**
	 * 固定の終了時刻を取得します。
	 *
	 * @return 終了時刻(ミリ秒)です。
	 */
	public int getFinalTime() {
		return _finalTime;
	}

	/**
	 * 固定の終了時刻を設定します。
	 *
	 * @param finalTime 終了時刻(ミリ秒)です。
	 */
	public void setFinalTime(int finalTime) {
		_finalTime = finalTime;
	}

	/**
	 * このインスタンスが表示状態かどうかを取得します。
	 *
	 * @return 表示中ならtrueです。
	 */
	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * 現在のBitmapDrawableを取得します。
	 *
	 * @return 現在表示中のBitmapDrawableです。
	 */
	public BitmapDrawable getDrawable() {
		return _drawable;
	}

	/**
	 * 現在の拡大率を取得します。
	 *
	 * @return 現在の拡大率です。
	 */
	public float getScale() {
		return _scale;
	}

	/**
	 * 現在の不透明度を取得します。
	 *
	 * @return 現在の不透明度です。
	 */
	public float getAlpha() {
		return _alpha;
	}

	/**
	 * 現在の内部経過時間を取得します。
	 *
	 * @return 現在の内部経過時間(ミリ秒)です。
	 */
	public int getLocalTime() {
		return _localTime;
	}

	/**
	 * カウントダウン種別を取得します。
	 *
	 * @return カウントダウン種別です。
	 */
	public int getType() {
		return _type;
	}

	/**
	 * 表示中アニメーション番号を取得します。
	 *
	 * @return 表示中アニメーション番号です。
	 */
	public int getAnimIndex() {
		return _animIndex;
	}

	/**
	 * 次画像待ちかどうかを判定します。
	 *
	 * @return 待機中ならtrueです。
	 */
	public boolean isWaiting() {
		// WAIT covers the part of each second after local time 500, when the image stays at its
		// end scale and full alpha.
		return (_localPhase == LOCAL_PHASE_WAIT);
	}

	/**
	 * 開始カウントダウン用の実行を開始します。
	 *
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForStartCountdown(int time, int delay, CountdownController.OnTimeListener timeListener,
			CountdownController.OnFinishListener finishListener) {
		// Both overloads of each starter differ only in the provider; null falls back to
		// elapsedRealtime.
		return startForCountdownCommon(1, time, delay, timeListener, finishListener,
				null);
	}

	/**
	 * 開始カウントダウン用の実行を開始します。
	 *
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @param provider 基準時間Providerです。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForStartCountdown(int time, int delay, CountdownController.OnTimeListener timeListener,
			CountdownController.OnFinishListener finishListener, CountdownController.TimeProvider provider) {
		return startForCountdownCommon(1, time, delay, timeListener, finishListener,
				provider);
	}

	/**
	 * 終了カウントダウン用の実行を開始します。
	 *
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForFinishCountdown(int time, int delay, CountdownController.OnTimeListener timeListener,
			CountdownController.OnFinishListener finishListener) {
		return startForCountdownCommon(2, time, delay, timeListener, finishListener,
				null);
	}

	/**
	 * 終了カウントダウン用の実行を開始します。
	 *
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @param provider 基準時間Providerです。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForFinishCountdown(int time, int delay, CountdownController.OnTimeListener timeListener,
			CountdownController.OnFinishListener finishListener, CountdownController.TimeProvider provider) {
		return startForCountdownCommon(2, time, delay, timeListener, finishListener,
				provider);
	}

	/**
	 * カウントダウン実行を開始します。
	 *
	 * @param type アニメーション種別です。
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @param provider 基準時間Providerです。
	 * @return 開始した場合はtrueです。
	 */
	private boolean startForCountdownCommon(int type, int time, int delay,
			CountdownController.OnTimeListener timeListener, CountdownController.OnFinishListener finishListener,
			CountdownController.TimeProvider provider) {
		// Negative input is rejected before any state is touched, so a running countdown is left
		// as it was.
		if ((time < 0) || (delay < 0)) {
			return false;
		}
		// Clamps time to the type's maximum, and otherwise raises it to at least 1000. For
		// example, with a maximum of 5000, 7000 becomes 5000 and 300 becomes 1000.
		int a_maxTime = _controller.getCountdownMaxTime(type);
		if (time > a_maxTime) {
			time = a_maxTime;
		} else if (time < 1000) {
			// 最低1秒にします
			time = 1000;
		}
		return commonStart(type, time, delay, timeListener, finishListener, provider);
	}

	/**
	 * 終了処理のみの実行を開始します。
	 *
	 * @param type 種別です(この処理では使用しません)。
	 * @param finishListener 完了受信先です。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForFinish(int type, CountdownController.OnFinishListener finishListener) {
		// The type argument is ignored. Type 3 always runs for 2000 ms with no delay and no time
		// listener, showing the controller's finish drawable.
		return commonStart(3, 2000, 0, null,
				finishListener, null);
	}

	/**
	 * 終了処理のみの実行を開始します。
	 *
	 * @param type 種別です(この処理では使用しません)。
	 * @param finishListener 完了受信先です。
	 * @param provider 基準時間Providerです。
	 * @return 開始した場合はtrueです。
	 */
	public boolean startForFinish(int type, CountdownController.OnFinishListener finishListener,
			CountdownController.TimeProvider provider) {
		return commonStart(3, 2000, 0, null,
				finishListener, provider);
	}

	/**
	 * 実行共通の開始処理を行います。
	 *
	 * @param type アニメーション種別です。
	 * @param time 実行時間(ミリ秒)です。
	 * @param delay 実行前遅延(ミリ秒)です。
	 * @param timeListener 途中経過受信先です。
	 * @param finishListener 完了受信先です。
	 * @param provider 基準時間Providerです。
	 * @return 開始した場合はtrueです。
	 */
	private boolean commonStart(int type, int time, int delay, CountdownController.OnTimeListener timeListener,
			CountdownController.OnFinishListener finishListener, CountdownController.TimeProvider provider) {
		// Also guards startForFinish, which does not pass through the check in
		// startForCountdownCommon.
		if ((time < 0) || (delay < 0)) {
			MethodLog.e("time(%d)\u307e\u305f\u306fdelay(%d)\u304c\u8ca0", time, delay);
			return false;
		}
		_isCancelled = false;
		_type = type;
		// _totalTime stays fixed and feeds the remaining-time reports. _finalTime ends the run and
		// can be moved later by setFinalTime without changing those reports.
		_finalTime = _totalTime = time + delay;
		// -1 never equals a computed index, so the first countdown frame always loads a drawable.
		_animIndex = -1;
		// Integer.MIN_VALUE differs from any real local time, so the first animation frame always
		// triggers doSetAnimation in tick.
		_localTime = Integer.MIN_VALUE;
		_localPhase = (delay <= 0) ? LOCAL_PHASE_IDLE : LOCAL_PHASE_DELAY;
		_isFinishListenerCalled = false;
		_delayTime = delay;
		_timeListener = timeListener;
		_finishListener = finishListener;
		_timeProvider = provider;
		if ((type == 1) || (type == 2)) {
			int a_maxTime = _controller.getCountdownMaxTime(type);
			// Shorter runs skip the leading images. For example, with a maximum of 5000 and a time
			// of 3000, the base index is 2, so the images shown are 2, 3 and 4.
			_baseAnimIndex = (a_maxTime - time) / 1000;
			_drawable = null;
		} else if (type == 3) {
			_baseAnimIndex = 0;
			_drawable = _controller.getFinishDrawable();
		}
		// The image stays hidden while the start delay runs and becomes visible when tick leaves
		// the DELAY phase.
		_isVisible = (_localPhase == LOCAL_PHASE_DELAY) ? false : true;
		_isDummySoundPlayed = false;
		_playedSoundAnimIndex = -1;
		_lastTraceBucket = -1;
		_lastTracePhase = LOCAL_PHASE_IDLE;
		_startMillis = getTimeMillis();
		if (CountdownController.TRACE_TIMING) {
			Log.w("TimingTrace",
					String.format(
							"countdown exec-start sys=%d elapsed=%d providerTime=%d type=%d start=%d total=%d final=%d delay=%d baseIndex=%d provider=%s",
							System.currentTimeMillis(),
							SystemClock.elapsedRealtime(),
							getTimeMillis(),
							_type,
							_startMillis,
							_totalTime,
							_finalTime,
							_delayTime,
							_baseAnimIndex,
							(_timeProvider != null) ? _timeProvider.getClass().getName() : "null"));
		}
		// The first tick runs at pass 0, so the caller has a drawable and a scale at once. Its
		// result is the return value of the start call.
		return tick(_startMillis);
	}

	/**
	 * このインスタンスの実行をキャンセルします。
	 */
	public void cancel() {
		// A repeated cancel does nothing. _isCancelled is volatile, so a cancel written by one
		// thread is seen by a tick running on another.
		if (_isCancelled) {
			return;
		}
		if (CountdownController.TRACE_TIMING) {
			Log.w("TimingTrace",
					String.format(
							"countdown exec-cancel sys=%d elapsed=%d providerTime=%d type=%d localPhase=%d animIndex=%d visible=%b",
							System.currentTimeMillis(),
							SystemClock.elapsedRealtime(),
							getTimeMillis(),
							_type,
							_localPhase,
							_animIndex,
							_isVisible));
		}
		// Cancel does not stop the tick logic; it only makes tick return false and hides the
		// image.
		_isCancelled = true;
		_drawable = null;
		_isVisible = false;
	}

	/**
	 * 指定時刻でこのインスタンスの状態を進めます。
	 *
	 * @param nowMillis 現在のミリ秒です。
	 * @return 実行継続する場合はtrueです。
	 */
	public boolean tick(long nowMillis) {
		// Elapsed milliseconds since start are narrowed to int, which is enough for these runs of
		// a few seconds.
		final int a_pass = (int) (nowMillis - _startMillis);
		traceTickIfNeeded(nowMillis, a_pass);
		// While the delay runs, the remaining time counts down from the total. For example, with
		// delay 2000, total 5000 and pass 500, the listener gets 4500.
		if (_localPhase == LOCAL_PHASE_DELAY) {
			playDummySoundIfNeeded(a_pass);
			if ((_delayTime - a_pass) > 0) {
				if (_timeListener != null) {
					_timeListener.onTime(_controller, _type, _totalTime - a_pass);
				}
				return (_isCancelled) ? false : true;
			}
			// When the delay is over, the state falls through in the same tick, so the first
			// animation frame is computed without waiting for another call.
			_isVisible = true;
			_localPhase = LOCAL_PHASE_ANIMATION;
		}
		// Once the run reaches _finalTime, it ends even if cancelled: the image is cleared and the
		// listeners are called at most once.
		if (a_pass >= _finalTime) {
			_drawable = null;
			_isVisible = false;
			_localPhase = LOCAL_PHASE_IDLE;
			callFinishListener();
			return false;
		}
		// Time is measured from the end of the delay. For example, with delay 2000 and pass 2300,
		// the animation time is 300.
		final int a_time = (a_pass - _delayTime);
		int a_localTime = _localTime;
		if ((_type == 1) || (_type == 2)) {
			a_localTime = doCountdownAnimation(a_time);
		} else if (_type == 3) {
			a_localTime = doFinishAnimation(a_time);
		}
		// A frame is recomputed only in the ANIMATION phase and only when local time has changed.
		// In WAIT, the values pinned by doSetAnimation(500) are kept.
		if ((_localPhase == LOCAL_PHASE_ANIMATION) && (a_localTime != _localTime)) {
			doSetAnimation(a_localTime);
			_localTime = a_localTime;
		}
		return (_isCancelled) ? false : true;
	}

	/**
	 * 残り時間0の通知と完了通知を一度だけ発行します。
	 */
	private void callFinishListener() {
		// Guards against the double call that happens when doCountdownAnimation has already fired
		// completion on the last image and the end check in tick fires it again.
		if (_isFinishListenerCalled) {
			return;
		}
		if (CountdownController.TRACE_TIMING) {
			Log.w("TimingTrace",
					String.format(
							"countdown finish-listener sys=%d elapsed=%d providerTime=%d type=%d animIndex=%d localPhase=%d",
							System.currentTimeMillis(),
							SystemClock.elapsedRealtime(),
							getTimeMillis(),
							_type,
							_animIndex,
							_localPhase));
		}
		// The listener first gets 0 remaining, then onFinish. The flag is set after both calls.
		if (_timeListener != null) {
			_timeListener.onTime(_controller, _type, 0);
		}
		if (_finishListener != null) {
			_finishListener.onFinish(_controller, _type);
		}
		_isFinishListenerCalled = true;
	}

	/**
	 * タイミング追跡ログを条件付きで出力します。
	 *
	 * @param nowMillis 現在時刻です。
	 * @param animPass アニメーション経過時間です。
	 */
	private void traceTickIfNeeded(long nowMillis, int animPass) {
		if (!CountdownController.TRACE_TIMING) {
			return;
		}
		// Logs at most once for each one-second bucket, unless the phase changes within the
		// bucket.
		final int a_traceBucket = animPass / 1000;
		if (a_traceBucket == _lastTraceBucket && _localPhase == _lastTracePhase) {
			return;
		}
		_lastTraceBucket = a_traceBucket;
		_lastTracePhase = _localPhase;
		Log.w("TimingTrace",
				String.format(
						"countdown tick sys=%d elapsed=%d providerTime=%d tickMillis=%d type=%d pass=%d phase=%d animIndex=%d visible=%b",
						System.currentTimeMillis(),
						SystemClock.elapsedRealtime(),
						getTimeMillis(),
						nowMillis,
						_type,
						animPass,
						_localPhase,
						_animIndex,
						_isVisible));
	}

	/**
	 * カウントダウンアニメーションを進めます。
	 *
	 * @param animPass アニメーション経過時間(ミリ秒)です。
	 * @return 現在フレームのlocalTimeです。
	 */
	private int doCountdownAnimation(int animPass) {
		// The index is whole seconds since the delay ended plus the base. For example, with base 2
		// and animPass 1250, the index is 3 and local time is 250.
		final int a_index = (animPass / 1000) + _baseAnimIndex;
		if (a_index != _animIndex) {
			_drawable = _controller.getCountdownDrawable(_type, a_index);
			if (CountdownController.TRACE_TIMING) {
				Log.w("TimingTrace",
						String.format(
								"countdown drawable-selected sys=%d elapsed=%d providerTime=%d type=%d anim=%d pass=%d local=%d drawable=%d",
								System.currentTimeMillis(),
								SystemClock.elapsedRealtime(),
								getTimeMillis(),
								_type,
								a_index,
								animPass,
								(animPass % 1000),
								System.identityHashCode(_drawable)));
			}
			_animIndex = a_index;
			// Resetting _localTime makes tick reapply the animation for the new image even if
			// local time repeats.
			_localTime = Integer.MIN_VALUE;
		}
		final int a_localTime = animPass % 1000;
		int a_localPhase;
		// Local times 0 to 500 animate and 501 to 999 wait.
		if (a_localTime > 500) {
			a_localPhase = LOCAL_PHASE_WAIT;
		} else {
			a_localPhase = LOCAL_PHASE_ANIMATION;
		}
		// Each index gets its sound once, at local time 485 on API 33 and later or 501 before
		// that. On the last image, completion is also signaled here, ahead of _finalTime.
		if (a_localTime >= getSoundTriggerTime()) {
			playCountdownSoundIfNeeded(a_index);
			if (a_index == _controller.getCountdownDrawableCount(_type) - 1) {
				callFinishListener();
			}
		}
		if (a_localPhase != _localPhase) {
			if (a_localPhase == LOCAL_PHASE_WAIT) {
				// Entering WAIT pins the frame to ratio 1 (end scale, alpha 1), even if no tick
				// landed exactly on 500.
				doSetAnimation(500);
			}
			_localPhase = (byte) a_localPhase;
		}
		if (_timeListener != null) {
			// Remaining time is offset by 500. For example, with total 3000, delay 0 and animPass
			// 1250, the listener gets 1250.
			_timeListener.onTime(_controller, _type, _totalTime - _delayTime - animPass - 500);
		}
		return a_localTime;
	}

	/**
	 * 効果音の再生トリガー時間を取得します。
	 *
	 * @return 効果音を発音する現在秒内時間(ミリ秒)です。
	 */
	private int getSoundTriggerTime() {
		// On API 33 and later, the sound plays 15 ms before the animation reaches its end.
		// Math.max keeps the trigger non-negative if the lead were larger than 500.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return Math.max(0, 500 - STABLE_SOUND_LEAD_MILLIS);
		}
		// Before API 33, the sound plays on the first millisecond of WAIT.
		return 500 + 1;
	}

	/**
	 * 開始遅延の終了1秒前以降にダミー効果音を1回だけ再生します。
	 *
	 * @param animPass アニメーション経過時間(ミリ秒)です。
	 */
	private void playDummySoundIfNeeded(int animPass) {
		if (_isDummySoundPlayed) {
			return;
		}
		// The dummy sound plays only when there is a positive delay, and at most once per start.
		if (_delayTime <= 0) {
			return;
		}
		// The dummy sound plays from 1000 ms before the delay ends. If the delay is under 1000,
		// the threshold is negative and the first delay tick plays it.
		int a_dummyTime = _delayTime - 1000;
		if (animPass < a_dummyTime) {
			return;
		}
		_isDummySoundPlayed = true;
		if (CountdownController.TRACE_TIMING) {
			Log.w("TimingTrace",
					String.format(
							"countdown dummy-sound sys=%d elapsed=%d providerTime=%d type=%d pass=%d dummyTime=%d",
							System.currentTimeMillis(),
							SystemClock.elapsedRealtime(),
							getTimeMillis(),
							_type,
							animPass,
							a_dummyTime));
		}
		_controller.getSoundManager().playDummySound(_controller.isDummySoundEnabled());
	}

	/**
	 * カウントダウン画像の切り替えに連動して効果音を再生します。
	 *
	 * @param animIndex 表示中アニメーション番号です。
	 */
	private void playCountdownSoundIfNeeded(int animIndex) {
		// Type 3 runs have no countdown sounds.
		if (_type != 1 && _type != 2) {
			return;
		}
		// This keeps the sound from repeating on every tick within the same second.
		if (animIndex == _playedSoundAnimIndex) {
			return;
		}
		_playedSoundAnimIndex = animIndex;
		final boolean a_isLastSound = (animIndex == (_controller.getCountdownDrawableCount(_type) - 1));
		if (CountdownController.TRACE_TIMING) {
			Log.w("TimingTrace",
					String.format(
							"countdown sound sys=%d elapsed=%d providerTime=%d type=%d animIndex=%d last=%b localPhase=%d",
							System.currentTimeMillis(),
							SystemClock.elapsedRealtime(),
							getTimeMillis(),
							_type,
							animIndex,
							a_isLastSound,
							_localPhase));
		}
		// Sound index 1 marks the last image and 0 marks every other one.
		_controller.getSoundManager().playSoundWithIndex(a_isLastSound ? 1 : 0);
	}

	/**
	 * 終了演出アニメーションを進めます。
	 *
	 * @param animPass アニメーション経過時間(ミリ秒)です。
	 * @return 現在フレームのlocalTimeです。
	 */
	private int doFinishAnimation(int animPass) {
		int a_localPhase;
		// Same 500 ms split as the countdown, but with one fixed image and no sound.
		if (animPass > 500) {
			a_localPhase = LOCAL_PHASE_WAIT;
		} else {
			a_localPhase = LOCAL_PHASE_ANIMATION;
		}
		if (a_localPhase != _localPhase) {
			if (a_localPhase == LOCAL_PHASE_WAIT) {
				doSetAnimation(500);
			}
			_localPhase = (byte) a_localPhase;
		}
		// The raw time is returned, so during the first 500 ms each new tick differs from
		// _localTime and updates the frame.
		return animPass;
	}

	/**
	 * 経過時間に応じてスケール・透明度を更新します。
	 *
	 * @param animPass アニメーション経過時間(ミリ秒)です。
	 */
	private void doSetAnimation(int animPass) {
		float a_size, a_sin;
		float a_ratio = (float) animPass / 500f;
		// Clamping keeps calls past 500, such as the pinned 500, at the end values.
		if (a_ratio > 1f) {
			a_ratio = 1f;
		} else if (a_ratio < 0) {
			a_ratio = 0;
		}
		// The angle runs from 0 to π/2, so the sine eases out quickly at first and slowly near the
		// end.
		double a_angle = 2 * Math.PI * (double) a_ratio / 4;
		a_sin = (float) Math.sin(a_angle);
		final float a_scaleStart = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				? STABLE_START_SCALE
				: DEFAULT_START_SCALE;
		// Scale shrinks from the start value to END_SCALE. For example, at 250 the ratio is 0.5
		// and the sine is about 0.7071, so on API 33 and later the scale is 2.5 − 1.35 × 0.7071 ≈
		// 1.545, and before that it is 6.15 − 5 × 0.7071 ≈ 2.61.
		a_size = a_scaleStart - ((a_scaleStart - END_SCALE) * a_sin);
		_scale = a_size;
		// Alpha rises from 0.25 to 1, reaching about 0.78 at 250. The cap absorbs float rounding.
		_alpha = 0.25f + (0.75f * a_sin);
		if (_alpha > 1f) {
			_alpha = 1f;
		}
	}
}
