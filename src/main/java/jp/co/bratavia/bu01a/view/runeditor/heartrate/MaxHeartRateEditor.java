/*
 * A row made of a heart icon, a max-heart-rate number, and a unit image, used as a clickable
 * control. Pressing the row passes its pressed state to all three children. tellChangeHeartRate
 * plays a heart animation loaded at inflation. setMaxHeartRate shows the value, or "-" for
 * negatives, and skips repeats.
 */
package jp.co.bratavia.bu01a.view.runeditor.heartrate;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ImageView;

/**
 * 最大心拍数の表示・変更用エディタ
 */
public class MaxHeartRateEditor extends LinearLayout {
	/** ♥ */
	private ImageView	_iconView;

	/** 最大心拍数 */
	private TextView	_maxHeartRateView;

	/** BPMの表記 */
	private ImageView	_unitView;


	/** 現在の最大心拍数 */
	private int	_maxHeartRate				= -2;

	/** アニメ */
	private AnimatorSet	_animSet;

	public MaxHeartRateEditor(Context context) {
		super(context);
	}


	public MaxHeartRateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MaxHeartRateEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public MaxHeartRateEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		_iconView = (ImageView)findViewById(R.id.heartIcon);

		_maxHeartRateView = (TextView)findViewById(R.id.maxHeartRate);
		// A color state list lets the number's color follow the view's pressed and enabled states.
		_maxHeartRateView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.colors_bpm_text));

		_unitView = (ImageView)findViewById(R.id.unit);

		//ハートマークにアニメを設定する
		_animSet = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.anim_heart);
		_animSet.setTarget(_iconView);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		// The children are not pressed by the row's touch on their own, so the state is copied to
		// let their state-based drawables and colors follow.
		_iconView.setPressed(pressed);
		_maxHeartRateView.setPressed(pressed);
		_unitView.setPressed(pressed);
	}

	public void tellChangeHeartRate() {
		// Called on each change notification; it starts the heart animation loaded in
		// onFinishInflate.
		_animSet.start();
	}

	/**
	 * 最大心拍数の設定。
	 * @param maxI 最大心拍
	 */
	public void setMaxHeartRate(int maxI) {
		// A repeated value returns early and leaves the text unchanged.
		if (_maxHeartRate == maxI) {
			return;
		}

		_maxHeartRate = maxI;

		_maxHeartRateView.setText((maxI >= 0) ? Integer.toString(maxI) : "-");
	}

}
