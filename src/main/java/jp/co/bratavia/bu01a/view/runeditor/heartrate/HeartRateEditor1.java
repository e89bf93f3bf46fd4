/*
 * A HeartRateEditor that also shows a separator between the current and base intensity. The
 * separator reads "/" when a base is given and "-" when none is.
 */
package jp.co.bratavia.bu01a.view.runeditor.heartrate;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 強度の区切り表示付きの心拍数エディタ
 */
public class HeartRateEditor1 extends HeartRateEditor {

	private TextView	_intensitySeparator;

	public HeartRateEditor1(Context context) {
		super(context);
	}


	public HeartRateEditor1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public HeartRateEditor1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public HeartRateEditor1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		_intensitySeparator = (TextView)findViewById(R.id.intensitySeparator);
	}


	@Override
	public void setBaseIntensity(int base) {
		// The separator is set before the superclass call, which writes the base text only when
		// base > 0. Example: 80 gives "/" and "80%". -1 gives "-", and the old base text remains.
		// 0 gives "/" and the old base text remains.
		_intensitySeparator.setText((base >= 0) ? "/" : "-");
		super.setBaseIntensity(base);
	}

}
