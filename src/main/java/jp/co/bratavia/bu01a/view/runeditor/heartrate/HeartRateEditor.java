/*
 * A heart-rate target editor with four step buttons (+10, +1, -10, -1). A long press on a button
 * computes a new target, lets an optional listener correct it, and passes it through
 * setTargetHeartRate. setTargetHeartRate clamps the target to the configured range, shows it, and
 * enables or disables the plus and minus buttons according to where the value sits. A click
 * forwarded to onClick only asks the max-rate listener to begin a change. setTargetHeartRateMinMax
 * should be called before targets are set, because clamping uses the stored range.
 */
package jp.co.bratavia.bu01a.view.runeditor.heartrate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorFrameLayout;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.view.longpress.LongPressableView;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 心拍数プログラム用の強度表示
 */
public abstract class HeartRateEditor extends	RunEditorFrameLayout
implements View.OnClickListener, OnLongPressListener {

	/**
	 * Bit flags: the MAX bit enables the minus buttons and the MIN bit enables the plus buttons.
	 * ENABLED sets both bits, DISABLED sets neither.
	 */
	private static final int	BUTTON_STATE_DISABLED	= 0;
	private static final int	BUTTON_STATE_MAX		= 1;
	private static final int	BUTTON_STATE_MIN		= 2;
	private static final int	BUTTON_STATE_ENABLED	= (BUTTON_STATE_MAX | BUTTON_STATE_MIN);


	/**
	 * 目標心拍ボタンの動作を監視するリスナ
	 */
	public interface OnChangeTargetHeartRateListener {
		/**
		 * The returned value replaces the proposed bpm, so the listener can adjust it before it is
		 * shown.
		 */
		int onChangeTargetHeartRate(HeartRateEditor editor, int bpm);
	}

	/**
	 * 最大心拍数の変更開始を伝えるリスナ
	 */
	public interface OnShouldStartChangeMaxHeartRateListener {
		void onShouldStartChangeMaxHeartRate(HeartRateEditor editor);
	}

	/** プラス10ボタン */
	private LongPressableView	_buttonPlus10;

	/** プラス1ボタン */
	private LongPressableView	_buttonPlus1;

	/** マイナス10ボタン */
	private LongPressableView	_buttonMinus10;

	/** マイナス1ボタン */
	private LongPressableView	_buttonMinus1;

	/** 目標心拍 */
	private TextView	_targetHeartRateView;

	/** 現在の強度 */
	private TextView	_intensityView;

	/** 基準強度 */
	private TextView	_baseIntensityView;

	/** 目標心拍変更監視用のリスナ */
	private OnChangeTargetHeartRateListener	_targetListener;

	/** 最大心拍数変更開始用リスナ */
	private OnShouldStartChangeMaxHeartRateListener	_maxListener;

	/** 現在の目標心拍数 */
	private int	_targetHeartRate			= (-1);

	/** 設定可能な下限値 */
	private int	_targetHeartRateMin;

	/** 設定可能な上限値 */
	private int	_targetHeartRateMax;

	/**
	 * 現在のボタンの状態
	 */
	private int	_buttonState				= BUTTON_STATE_DISABLED;

	public HeartRateEditor(Context context) {
		super(context);
	}


	public HeartRateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public HeartRateEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public HeartRateEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		_buttonPlus10 = _setupButton(R.id.buttonPlusMid);
		_buttonPlus1 = _setupButton(R.id.buttonPlusSmall);

		_buttonMinus10 = _setupButton(R.id.buttonMinusMid);
		_buttonMinus1 = _setupButton(R.id.buttonMinusSmall);

		_targetHeartRateView = (TextView)findViewById(R.id.targetHeartRate);
		_intensityView = (TextView)findViewById(R.id.intensity);
		_baseIntensityView = (TextView)findViewById(R.id.baseIntensity);
	}

	/**
	 * ボタンの初期化
	 */
	private LongPressableView _setupButton(int resId) {
		// A missing button is tolerated here. Buttons start disabled to match the initial DISABLED
		// state.
		LongPressableView	button = (LongPressableView)findViewById(resId);

		if (button != null) {
			button.setOnLongPressListener(this);
			//初期状態：非ACTIVE
			button.setEnabled(false);
		}

		return button;
	}

	/**
	 * 目標心拍数変更リスナのセット
	 */
	public void setOnChangeTargetHeartRateListener(OnChangeTargetHeartRateListener listener) {
		_targetListener = listener;
	}

	/**
	 * 最大心拍数変更開始要求を受け取る場合のリスナのセット
	 */
	public void setOnShouldStartChangeMaxHeartRateListener(OnShouldStartChangeMaxHeartRateListener listener) {
		_maxListener = listener;
	}

	/**
	 * 目標心拍数の下限値, 上限値の設定
	 * @param minI 　下限値
	 * @param maxI 　上限値
	 */
	public void setTargetHeartRateMinMax(int minI, int maxI) {
		// An inverted range is ignored silently. An unchanged range is also skipped. The current
		// target is not re-clamped here; it is only clamped on the next setTargetHeartRate call.
		if (minI > maxI) {
			return;
		}

		if ((_targetHeartRateMin == minI) && (_targetHeartRateMax == maxI)) {
			return;
		}

		_targetHeartRateMin = minI;
		_targetHeartRateMax = maxI;
	}


	/**
	 * 最大心拍数の設定
	 * @param maxI 最大心拍数
	 */
	public void setMaxHeartRate(int maxI) {
	}


	/**
	 * These max-rate hooks do nothing in this class; HeartRateEditor0 overrides them to drive its
	 * MaxHeartRateEditor.
	 */
	public void setMaxHeartRateChangeEnabled(boolean enabled) {
	}


	public void tellChangeHeartRate() {
	}


	/**
	 * 現在の目標心拍数を見て, 各ボタンのアクティブ状態を設定する...。
	 * @param bpm 現在の目標心拍数
	 */
	public void setTargetHeartRate(int bpm) {
		int	tbpm;
		int	buttonState;

		// Example with a range of 60–180: 55 becomes 60 in state MIN (plus enabled, minus
		// disabled); 185 becomes 180 in state MAX (minus enabled only); 120 stays 120 in state
		// ENABLED. A value exactly equal to the minimum also counts as MIN.
		if (bpm >= 0) {
			//上下限チェック
			if (bpm <= _targetHeartRateMin) {
				tbpm = _targetHeartRateMin;
				buttonState = BUTTON_STATE_MIN;
			} else if (bpm >= _targetHeartRateMax) {
				tbpm = _targetHeartRateMax;
				buttonState = BUTTON_STATE_MAX;
			} else {
				tbpm = bpm;
				buttonState = BUTTON_STATE_ENABLED;
			}

			//変化なし
			if (_targetHeartRate == tbpm) {
				// An unchanged clamped value returns before any text or button update.
				return;
			}
		} else {
			//未設定
			tbpm = bpm;
			// Negative input skips clamping and the no-change check, shows "-", and disables all
			// four buttons.
			buttonState = BUTTON_STATE_DISABLED;
		}

		_targetHeartRate = tbpm;
		_targetHeartRateView.setText((tbpm >= 0) ? Integer.toString(tbpm) : "-");

		//状態変更なし
		if (_buttonState == buttonState) {
			// The text has already been updated; only button enabling is skipped when the state
			// bits are unchanged.
			return;
		}

		//ボタン設定変更
		_buttonState = buttonState;
		boolean	enable;

		//MINUS
		enable = ((buttonState & BUTTON_STATE_MAX) != 0);
		_buttonMinus10.setEnabled(enable);
		_buttonMinus1.setEnabled(enable);

		//PLUS
		enable = ((_buttonState & BUTTON_STATE_MIN) != 0);
		_buttonPlus10.setEnabled(enable);
		_buttonPlus1.setEnabled(enable);
	}


	/**
	 * 強度設定
	 * @param intensity 現在の強度
	 */
	public void setIntensity(int intensity) {
		_intensityView.setText(StringTool.format("%d%%", intensity));
	}


	/**
	 * Baseとなる強度設定
	 * @param base 基準の強度
	 */
	public void setBaseIntensity(int base) {
		// A base of 0 or less leaves the previously shown base text in place.
		if (base > 0) {
			_baseIntensityView.setText(StringTool.format("%d%%", base));
		}
	}


	/**
	 * ボタン長押しで目標心拍を変化させる
	 */
	@Override
	public void onLongPress(View v, int cnt) {
		int	offset;

		// The press count is not used; each repeat steps by the button's fixed offset. Example: a
		// target of 175 with +10 gives 185, which the listener may correct, and setTargetHeartRate
		// then clamps the result to the maximum.
		switch (v.getId()) {
		case R.id.buttonPlusMid:
			offset = 10;
			break;
		case R.id.buttonPlusSmall:
			offset = 1;
			break;
		case R.id.buttonMinusMid:
			offset = -10;
			break;
		case R.id.buttonMinusSmall:
			offset = -1;
			break;
		default:
			//ありえないはず
			return;
		}

		int	newHeartRate = _targetHeartRate + offset;
		if (_targetListener != null) {
			//リスナ側で補正された値を使う
			newHeartRate = _targetListener.onChangeTargetHeartRate(this, newHeartRate);
		}

		setTargetHeartRate(newHeartRate);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only forwards the request; the max heart rate itself is changed elsewhere and shown
		// through setMaxHeartRate.
		if (_maxListener != null) {
			_maxListener.onShouldStartChangeMaxHeartRate(this);
		}
	}

	@Override
	public HeartRateEditor getHeartRateEditor() {
		return this;
	}
}
