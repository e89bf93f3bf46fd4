/*
 * Maintenance view with two text lines, one for the stator temperature and one for the rotor
 * temperature, both found by id once the layout has inflated. Each setter passes its reading and
 * its line to one shared formatter. The two lines therefore follow the same rules for an error
 * value, a missing reading and a normal reading.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.lang.StringTool;

/**
 * 温度の状態描画ビューを表すクラスです。
 * ステータとロータの温度を表示します。
 */
public class TemperatureView extends StateContentView {
	/** ステータ温度表示用テキストビュー */
	private TextLineView _staterTextView;
	/** ロータ温度表示用テキストビュー */
	private TextLineView _rotorTextView;

	public TemperatureView(Context context) {
		super(context);
	}

	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemperatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TemperatureView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Both fields stay null until inflation finishes, so the setters work only on a view built
	 * from its layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		_staterTextView = (TextLineView) findViewById(R.id.stater);
		_rotorTextView = (TextLineView) findViewById(R.id.rotor);
	}

	/**
	 * As in SensorConnectionView, NaN (the sensor's error value) shows the off text and a
	 * negative value (nothing received yet) shows "-"; a reading shows in degrees Celsius.
	 */
	private void setTemperatureCommon(float temperature, TextLineView textLineView) {
		// NaN must be tested on its own because NaN < 0 is false; without that test a NaN reading
		// would reach the format branch.
		String s = Float.isNaN(temperature) ? getResources().getString(R.string.off)
				: temperature < 0.f ? "-" : StringTool.format("%.1f \u2103", temperature);
		textLineView.setValueText(s);
	}

	@Override
	public void setStaterTemperature(float temperature) {
		setTemperatureCommon(temperature, _staterTextView);
	}

	@Override
	public void setRotorTemperature(float temperature) {
		setTemperatureCommon(temperature, _rotorTextView);
	}
}
