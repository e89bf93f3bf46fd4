package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/**
 * 心拍センサーの状態描画ビューを表すクラスです。
 * 保守点検画面が受信した心拍数を表示します。
 */
public class HeartRateSensorView extends StateContentView {
	/** 心拍数表示用テキストビュー */
	private TextLineView _heartRateTextView;

	public HeartRateSensorView(Context context) {
		super(context);
	}

	public HeartRateSensorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartRateSensorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeartRateSensorView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		_heartRateTextView = (TextLineView) findViewById(R.id.heartRate);
	}

	/**
	 * MaintenanceActivity passes the rate, the holder's state, whether a pulse arrived and whether
	 * the reading is valid. A reading that is not valid, or a negative state (no sensor), shows "-".
	 */
	@Override
	public void setHeartRate(float heartRate, int state, boolean isPulse,
			boolean isValid) {
		String s = (!isValid || state < 0) ? "-"
				: Math.round(heartRate) + " " + getResources().getString(R.string.bpm);
		_heartRateTextView.setValueText(s);
	}
}
