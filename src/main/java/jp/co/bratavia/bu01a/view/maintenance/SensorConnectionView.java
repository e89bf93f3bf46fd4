/*
 * Shows on or off for the pedal and weight connections, and a three-way state for the stater and
 * rotor temperatures, each in its own TextLineView row. onFinishInflate caches the on and off
 * strings and finds the four rows. The setters depend on them, so they must come after inflation.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/**
 * センサー接続状態描画ビューを表すクラスです。
 * 
 */
public class SensorConnectionView extends StateContentView {
	/** 接続オンの文字列 */
	private String _onText;
	/** 接続オフの文字列 */
	private String _offText;
	/** ペダル接続状態表示用テキストビュー */
	private TextLineView _pedalTextView;
	/** スタータ温度状態表示用テキストビュー */
	private TextLineView _staterTempTextView;
	/** ロータ温度状態表示用テキストビュー */
	private TextLineView _rotorTempTextView;
	/** 体重計接続状態表示用テキストビュー */
	private TextLineView _weightTextView;

	/**
	 * {@code SensorConnectionView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public SensorConnectionView(Context context) {
		super(context);
	}

	/**
	 * {@code SensorConnectionView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 */
	public SensorConnectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@code SensorConnectionView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 * @param defStyle
	 *            スタイル
	 */
	public SensorConnectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SensorConnectionView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Resources resources = getResources();
		_onText = resources.getString(R.string.on);
		_offText = resources.getString(R.string.off);

		_pedalTextView = (TextLineView) findViewById(R.id.pedal);
		_weightTextView = (TextLineView) findViewById(R.id.weight);
		_staterTempTextView = (TextLineView) findViewById(R.id.staterTemp);
		_rotorTempTextView = (TextLineView) findViewById(R.id.rotorTemp);
	}

	@Override
	public void setSensorConnection(int sensorBits) {
		// A clear bit means connected. For example, 0x00 shows both rows on, 0x01 shows the pedal
		// on and the weight off, and 0x03 shows both off.
		setSensorCommon(_pedalTextView, (sensorBits & 0x02) == 0x00);
		setSensorCommon(_weightTextView, (sensorBits & 0x01) == 0x00);
	}

	/**
	 * Shared by both connection rows, so the same on and off text is used in both.
	 */
	private void setSensorCommon(TextLineView textLineView, boolean state) {
		textLineView.setValueText(state ? _onText : _offText);
	}

	/**
	 * NaN shows the off text, a negative value shows "-", and any other value shows the on text.
	 * So 25.0 shows on and −1 shows "-". The number itself is never displayed.
	 */
	private void setTemperatureCommon(float temperature,
			TextLineView textLineView) {
		String s = Float.isNaN(temperature) ? _offText : temperature < 0.f ? "-"
				: _onText;
		textLineView.setValueText(s);
	}

	@Override
	public void setStaterTemperature(float temperature) {
		setTemperatureCommon(temperature, _staterTempTextView);
	}

	@Override
	public void setRotorTemperature(float temperature) {
		setTemperatureCommon(temperature, _rotorTempTextView);
	}
}
