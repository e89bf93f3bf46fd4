/*
 * Describes a graph's y-axis as a value range from start to end plus a sequence of tick values.
 * Static factories validate their arguments and return null after logging every failed check.
 * Linear scales use an evenly stepped subclass and uneven ones an array-backed subclass. Callers
 * read ticks through getGaugeCount and getGaugeAtIndex, and map a value to a pixel offset with
 * convertPosition.
 */
package jp.co.bratavia.bu01a.graph.env.gauge;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * （共通）グラフの目盛り用情報
 * y軸の値の範囲と、y軸に表示する目盛りの情報を持ち、彼らの計算もする
 */
public abstract class GraphGaugeEnv {
	private float _start;   // 値の範囲の最小値
	private float _end;     // 値の範囲の最大値

	protected GraphGaugeEnv(float start, float end) {
		_start = start;
		_end = end;
	}


	// 値の範囲の最小値
	public float getStart() { return _start; }
	// 値の範囲の最大値
	public float getEnd() { return _end; }


	// 値の範囲を幅（値の範囲の最大値-最小値）に変換して返す
	public float createWidth() {
		return _end - _start;
	}


	// posはこのGaugeEnvによって目盛が作られた値
	// height等をかけて対応する座標に変換して返す
	public float convertPosition(float pos, float height) {
		// Maps the range linearly onto 0..height, e.g. start 0, end 120, pos 20, height 600 gives
		// 100; values outside the range land outside 0..height.
		return height * (pos - _start) / (_end - _start);
	}

	// createLinearGuageEnvが失敗した場合などはnullが返る
	public static GraphGaugeEnv createLinearGaugeEnv(
			float start, float end, float gaugeStart, float gaugeEnd, float gaugeStep) {

		// とりあえず引数のチェック
		boolean result = true;

		// start,endは同じ値ではだめ
		// 同じでなくてstart<endなら、gaugeStart,gaugeEndの関係もstart,endと合わせる
		if (start != end) {
			if (start < end) {
				if (gaugeStart > gaugeEnd) {
					MethodLog.e("gaugeStart(%f)がgaugeEnd(%f)より大きい", gaugeStart, gaugeEnd);
					result = false;
				}
			} else {
				if (gaugeStart < gaugeEnd) {
					MethodLog.e("gaugeStart(%f)よりgaugeEnd(%f)が小さい", gaugeStart, gaugeEnd);
					result = false;
				}
			}
		} else {
			MethodLog.e("startとendが同じ値(%f)", start);
			result = false;
		}

		// gaugeStepは0を除く実数
		// ただし負の値の場合はgaugeStartがgaugeEndより大きくなければならない
		if (gaugeStep == 0) {
			MethodLog.e("gaugeStepが0");
			result = false;
		} else {
			// A positive step passes only for an ascending gauge and a negative one only for a
			// descending gauge; when gaugeStart equals gaugeEnd the comparison is false, so only a
			// negative step passes.
			if ((gaugeStep > 0) ^ (gaugeStart < gaugeEnd)) {
				MethodLog.e("ゲージの方向(%s)とgaugeStep(%f)の方向が異なる",
						(gaugeStart < gaugeEnd ? "正" : "負"), gaugeStep);
				result = false;
			}
		}

		if (result) {
			return new GraphLinearGaugeEnv(start, end, gaugeStart, gaugeEnd, gaugeStep);
		} else {
			return null;
		}
	}


	public static GraphGaugeEnv createRunningGaugeEnv(
			ModeDelegate modeDele, ProgramDataList progDataList, boolean even) {

		float gaugeStep = modeDele.getRunBorderStep();
		float endValue;

		// 一定間隔表示モードか否か？
		if (modeDele.getTimeFormat() == 2) {
			// 一定間隔表示モード

			if (progDataList == null) {
				MethodLog.e("progDataListが必要だがnull");
				return null;
			}

			// progDataListの要素数がevenの必要を考慮する
			int num = progDataList.getCount();
			if (even && num % 2 != 0) {
				num++;
			}

			// グラフ描画上の単位セル数（drawUnit）
			float drawUnit = modeDele.getGraphCellUnit();

			// 単位セル数からセル数（endValue）を求める
			endValue = (float)(Math.ceil(num / drawUnit) * drawUnit);
		} else {
			// 一定間隔表示モード以外
			endValue = modeDele.getMaxTime();
		}

		// Range and ticks both span 0 to endValue; in the fixed-interval mode the count is first
		// made even if asked, then rounded up to a whole multiple of drawUnit, e.g. 7 entries,
		// even, drawUnit 5 gives 8, then ceil(1.6)*5 = 10. An endValue of 0, as from an empty
		// list, makes start equal end, so null comes back.
		return createLinearGaugeEnv(0, endValue, 0, endValue, gaugeStep);
	}


	public static GraphGaugeEnv createRunningGaugeEnv(
			ModeDelegate modeDele, ProgramDataList progDataList) {
		return createRunningGaugeEnv(modeDele, progDataList, false);
	}


	// 目盛りが不連続の場合などに、その値をあらかじめ配列にしてもっておき、
	// それに従って作るGaugeEnv
	public static GraphGaugeEnv createDataGaugeEnv(float start, float end, float[] gaugeArray) {

		// とりあえず引数のチェック
		boolean result = true;

		// start,endはstart<endであること
		if (start >= end) {
			// Returns at once, so the array is not examined when the range is invalid.
			MethodLog.e("start(%f)よりend(%f)の方が小さい", start, end);
			return null;
		}
		// gaugeArrayは空であってはならない、また値が記載順にstart～endまで昇順である必要
		if (gaugeArray.length == 0) {
			MethodLog.e("gaugeArrayが空");
			result = false;
		} else {
			float tmpValue = Float.NaN;
			int num = gaugeArray.length;
			for (int i = 0; i < num; i++) {
				float dataValue = gaugeArray[i];
				// tmpValue advances only on accepted values, so each element is compared with the
				// last accepted one; equal neighbours pass, e.g. {1, 2, 2, 3} on 0..4 is valid,
				// while {1, 3, 2} logs index 2.
				if (start > dataValue || end < dataValue) {
					MethodLog.e("gaugeArray[%d](%f)が、start(%f)とend(%f)の間にない",
							i, dataValue, start, end);
					result = false;
				} else if (!Float.isNaN(tmpValue) && tmpValue > dataValue) {
					MethodLog.e("gaugeArray[%d](%f)が、前回の値より小さい", i, dataValue);
					result = false;
				} else {
					tmpValue = dataValue;
				}
			}
		}

		if (result) {
			return new GraphDataGaugeEnv(start, end, gaugeArray);
		} else {
			return null;
		}
	}

	// 作りたい値を配列で直接返す関数が必要 abstract
	public abstract int getGaugeCount();
	public abstract float getGaugeAtIndex(int index);

	// gaugeStepが不連続やgaugeArrayなどの場合は何もできない
	// 面倒なのでdefaultを提供し、サブクラスは必要時のみにoverride
	public float getGaugeStep() { return Float.NaN; }
}
