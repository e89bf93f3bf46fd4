/*
 * A list cell base that, during setup, picks a torque number format from the list's program type
 * and then fills two text views from the entry at the given index: the kilopond torque and a slant
 * on/off label. onFinishInflate must run before setup, because setup writes to the text views it
 * looks up. convertTorqueToString depends on the format chosen in setup, so subclasses should call
 * it only after setup has run.
 */
package jp.co.bratavia.bu01a.view.program;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 傾斜プログラム用セルの共通部分
 */
public abstract class SlantProgramCellCommon extends ProgramCell {
	/** キロポンドでの強度表示 */
	private TextView	_torque0Text;

	/** 傾斜の状態 */
	private TextView	_slantText;

	/** キロポンドでの強度の書式 */
	private	String	_torqueTextFormat;

	public SlantProgramCellCommon(Context context) {
		super(context);
	}


	public SlantProgramCellCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public SlantProgramCellCommon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public SlantProgramCellCommon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		_torque0Text = (TextView)findViewById(R.id.torque0);
		_torque0Text = (TextView)findViewById(R.id.torque0);
		_slantText = (TextView)findViewById(R.id.slant);
	}


	/**
	 * kp表記での強度を文字列にする
	 * @param torque kpでの強度
	 * @return 表示文字列
	 */
	protected String convertTorqueToString(float torque) {
		// Example: a torque of 12.34 becomes "12" under program type 1 ("%.0f") and "12.3" under
		// type 0 ("%.1f").
		return String.format(_torqueTextFormat, torque);
	}


	/**
	 * setup
	 */
	@Override
	public void setup(ProgramListView parent, PrimitiveTextConverter converter, ProgramDataList types, int index, boolean isOldRound) {
		super.setup(parent, converter, types, index, isOldRound);

		int ptype = types.getProgramType();

		String tmp;
		// Type 1 shows whole numbers. Type 0 and any other value show one decimal place. An
		// unknown type logs a warning and then falls through into case 0.
		switch (ptype) {
		case 1:
			tmp = "%.0f";
			break;
		default:
			//対応しているはずなので来ないと思う...
			MethodLog.w("未対応のプログラムタイプ(%d)", ptype);
			//$FALL-THROUGH$
		case 0:
			tmp = "%.1f";
			break;
		}
		_torqueTextFormat = tmp;

		ProgramData	pdata = types.getProgramDataAtIndex(index);
		float tmpF;

		//キロポンド表記
		tmpF = pdata.getKPTorque();
		_torque0Text.setText(convertTorqueToString(tmpF));

		//slant ON/OFF
		if (pdata.isSlantEnabled()) {
			// The label comes from string resources, so its wording follows the app's resources
			// rather than a fixed literal.
			tmp = getContext().getResources().getString(R.string.listDataSlantOn);
		} else {
			tmp = getContext().getResources().getString(R.string.listDataSlantOff);
		}
		_slantText.setText(tmp);
	}
}
