/*
 * Holds the outcome of checking a program's steps and turns it into a single alert with an OK
 * button. The first set flag decides the alert, checked in this order: time over, torque over,
 * torque conflict, rpm conflict. The caller must fill in the step and time fields that go with
 * that flag before calling startAlert. isError is stored but is never read by startAlert.
 */
package jp.co.bratavia.bu01a.data.program;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;

/**
 * プログラムチェックの結果格納用データクラス。
 * 結果のアラート表示までやる。
 *
 */
public class CheckResult
{

	/**
	 * エラーの有無
	 */
	public boolean isError;

	/**
	 * 時間オーバーの有無、
	 * 有の場合は以下が有効
	 * (timeOverStep, totalTime, maxTime)
	 */
	public boolean isTimeOver;

	/**
	 * トルクオーバーの有無、
	 * 有の場合は以下が有効
	 * (torqueOverStep, _maxTorque)
	 */
	public boolean isTorqueOver;
	/**
	 * トルク矛盾の有無、
	 * 有の場合は以下が有効
	 * (torqueOverSubIndex)
	 */
	public boolean isTorqueConflict;
	/**
	 * 回転数矛盾の有無、
	 * 有の場合は以下が有効
	 * (rpmConflictStep)
	 */
	public boolean isRpmConflict;

	public int torqueOverStep;
	public int torqueOverSubIndex;
	public int timeOverStep;
	public int rpmConflictStep;

	public int totalTime;
	public int maxTime;

	private int _mode;
	private float _maxTorque;

	public CheckResult(int mode, float maxTorque) {
		_mode = mode;
		_maxTorque = maxTorque;
		// The step fields start at -1 so an unset step can be told apart from step 0;
		// torqueOverSubIndex is left at 0.
		timeOverStep = -1;
		torqueOverStep = -1;
		rpmConflictStep = -1;
	}

	public CheckResult(int mode, float maxTorque, boolean isError) {
		this(mode, maxTorque);
		this.isError = isError;
	}

	public AlertController startAlert(FragmentActivity act) {
		Resources res = act.getResources();
		String message;
		String title	= null;
		if (isTimeOver) {
			CommonResources cr = CommonResources.getDefault();
			int titleId = R.string.progErrTimeOverTitle;
			PrimitiveTextConverter timeTextConverter;
			// The customize modes show times as minutes and seconds through the shared converter,
			// while power test shows raw seconds.
			switch (_mode) {
			// 分秒表示
			case AppDefine.MODE_CUSTOMIZE:
			case AppDefine.MODE_WATT_CUSTOMIZE:
				timeTextConverter =
					cr.getMinuteSecondTimeTextConverter();
				message = res.getString(
						R.string.progErrTimeOverMinuteSecondMessage,
						timeTextConverter.convertInteger(totalTime),
						timeTextConverter.convertInteger(maxTime));
				break;
			// 秒基準
			case AppDefine.MODE_POWER_TEST:
				message	= res.getString(
						R.string.progErrTimeOverSecondMessage,
						totalTime, maxTime);
				break;
			default:
				// Any other mode leaves both title and message null; setting titleId to -1 skips
				// the title lookup below.
				titleId = -1;
				message = null;
				break;
			}
			if (titleId >= 0) {
				title = res.getString(titleId, timeOverStep);
			}
		}
		else if (isTorqueOver) {
			title = res.getString(R.string.progErrTorqueOverTitle);
			message	= res.getString(
					R.string.progErrTorqueOverMessage,
					torqueOverStep, _maxTorque);
		}
		else if (isTorqueConflict) {
			title = res.getString(R.string.progErrTorqueConflictTitle);
			message	= res.getString(R.string.progErrTorqueConflictMsg);
		}
		else if (isRpmConflict) {
			title = res.getString(R.string.progErrRpmConflictTitle);
			message	= res.getString(R.string.progErrRpmConflictMsg);
		}
		else {
			// With no flag set, no alert is created and the caller gets null.
			return null;
		}
		AlertController alert = new AlertController();
		alert.startWithAlertView(act, title, message,
				res.getString(R.string.ok), null);
		return alert;
	}
}
