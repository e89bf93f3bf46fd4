/*
 * Static helpers for heart-rate control that turn a challenge level into value sets and
 * intensities. Levels 1 and 2 work against the maximum heart rate from CalcTool.createHRmax, and
 * level 3 works against the gap between that maximum and the resting rate. createTargetHeartRate
 * turns percentages into heart rates, and createIntensity turns a heart rate back into a
 * percentage.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;

public class HRControlCalcTool {

	/**
	 * ハートレートコントロールの挑戦レベルを作って返す
	 * セットがあればそれを流用してセット（主に値のセット）する
	 *
	 * @param level 挑戦レベル
	 * @param set 既存の値
	 * @return 挑戦レベルのバリューセット
	 */
	public static IntValueSet initIntensityValueSet(
			int level,
			IntValueSet set)
	{
		int min;
		int max;
		int def;

		switch (level) {
		// Level 0 hands back the given set unchanged, which may be null; unknown levels return
		// null.
		case 0: return set;
		case 1: {
			min= 40;
			max= 65;
			def= 60; }
		break;
		case 2: {
			min= 70;
			max= 80;
			def= 75; }
		break;
		case 3: {
			min= 40;
			max= 90;
			def= 70; }
		break;
		default: return null;
		}

		// An existing set is reused: its range and initial value are replaced and its current
		// value reset to the default; for example, level 2 gives a range of 70 to 80 with 75.
		if (set == null) {
			set= IntValueSet.create(
					min, max,
					def);
		} else {
			set.setMinMax(min, max);
			set.setInitValue(def);
			set.setValue(def); //初期値に変更
		}

		return set;
	}

	//■Heart Rateの計算■//

	/**
	 * 挑戦レベルを基にターゲットハートレイトを構築
	 * 該当しないレベルの場合は既存のセットの値を使いまわす
	 *
	 * @param level 挑戦レベル
	 * @param age 年齢
	 * @param restingHeartRate 安静時心拍数
	 * @param targetLevel ターゲットの割合（%）
	 * @param minLevel 最小の割合（%）
	 * @param maxLevel 最大の割合（%）
	 * @param set 既存のセット
	 * @return セット
	 */
	public static IntValueSet createTargetHeartRate(
			int level,
			int age,
			int restingHeartRate,
			int targetLevel, int minLevel, int maxLevel,
			IntValueSet set)
	{
		float targetHeartRate;
		float minHeartRate;
		float maxHeartRate;

		float target= (float)targetLevel / 100.f;
		float min= (float)minLevel / 100.f;
		float max= (float)maxLevel / 100.f;

		switch (level) {
		case 1:
		case 2: {
			//年齢からMAXを計算
			float max_hr= CalcTool.createHRmax(age);
			targetHeartRate= max_hr * target;
			minHeartRate= max_hr * min;
			maxHeartRate= max_hr * max; }
		break;

		case 3: {
			//最大心拍数と安静時心拍数の差を基に計算
			float rest= restingHeartRate;
			float reserve= CalcTool.createHRmax(age) - rest;
			if (reserve < 0) {
				reserve= 0;
			}
			// With a maximum of 180 and a resting rate of 60, the reserve is 120, so a 60% target
			// is 0.6 × 120 + 60 = 132. A negative reserve is clamped to 0, making every bound the
			// resting rate.
			targetHeartRate= target * reserve + rest;
			minHeartRate= min * reserve + rest;
			maxHeartRate= max * reserve + rest;
		} break;

		// Unknown levels keep the existing set's value, or 100 without a set, with a fixed range
		// of 75 to 220.
		default:
			if (set != null) {
				targetHeartRate= set.getValue();
			} else {
				targetHeartRate= 100.f;
			}
			minHeartRate = 75;
			maxHeartRate = 220;
		break;
		}

		int ntargetHeartRate = Math.round(targetHeartRate);
		int nminHeartRate = Math.round(minHeartRate);
		int nmaxHeartRate = Math.round(maxHeartRate);

		if (set == null) {
			set= IntValueSet.create(
					nminHeartRate, nmaxHeartRate,
					ntargetHeartRate);
		} else {
			set.setValue(ntargetHeartRate);
			set.setMinMax(nminHeartRate, nmaxHeartRate);
		}

		return set;
	}


	/**
	 * 挑戦レベルを基に心拍数から強度を求める
	 *
	 * @param level 挑戦レベル
	 * @param age 年齢
	 * @param heartRate 最後の心拍数
	 * @param restingHeartRate 安静時心拍数
	 * @return 強度（該当しないレベルは-1）
	 */
	public static int createIntensity(
			int level,
			int age,
			int heartRate, int restingHeartRate)
	{
		int ret;

		switch (level) {
		case 1:
		case 2: {
			float max_hr= CalcTool.createHRmax(age);
			float intensity= Math.round((float)heartRate * 100.f / max_hr);
			ret= Math.round(intensity);
		} break;

		case 3: {
			float diff= CalcTool.createHRmax(age) - (float)restingHeartRate;
			// A maximum not above the resting rate yields 0; otherwise, for example, heart rate
			// 132, resting 60 and maximum 180 give 100 × 72 / 120 = 60.
			if (diff <= 0) {
				ret= 0;
			} else {
				float intensity= 100.f * ((float)heartRate- (float)restingHeartRate) / diff;
				ret= Math.round(intensity);
			}

		} break;
		default: ret= -1;
		}

		return ret;
	}

}
