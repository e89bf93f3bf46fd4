/*
 * A HeartRateEditor whose max-heart-rate display is a clickable MaxHeartRateEditor child. The
 * child's clicks go to the inherited onClick, which notifies the max-rate listener. The three
 * max-rate hooks forward to the child to update its number, enabled state, and heart animation.
 */
package jp.co.bratavia.bu01a.view.runeditor.heartrate;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/**
 * 最大心拍数の変更ボタン付きの心拍数エディタ
 * (最大値: ハートマークをボタン化)
 */
public class HeartRateEditor0 extends HeartRateEditor {

	private MaxHeartRateEditor	_maxHeartRateEditor;

	public HeartRateEditor0(Context context) {
		super(context);
	}


	public HeartRateEditor0(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public HeartRateEditor0(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public HeartRateEditor0(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//最大心拍数変更ボタンの設定
		_maxHeartRateEditor = (MaxHeartRateEditor)findViewById(R.id.maxHeartRateEditor);
		// The result is used without a null check, so the layout must contain maxHeartRateEditor.
		_maxHeartRateEditor.setOnClickListener(this);
	}

	@Override
	public void setMaxHeartRate(int maxI) {
		_maxHeartRateEditor.setMaxHeartRate(maxI);
	}

	@Override
	public void setMaxHeartRateChangeEnabled(boolean enabled) {
		// A disabled child stops delivering clicks, so no max-rate change request can start.
		_maxHeartRateEditor.setEnabled(enabled);
	}

	@Override
	public void tellChangeHeartRate() {
		// Plays the child's heart animation.
		_maxHeartRateEditor.tellChangeHeartRate();
	}
}
