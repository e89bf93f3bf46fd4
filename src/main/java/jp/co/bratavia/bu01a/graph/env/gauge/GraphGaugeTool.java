/*
 * Builds fixed gauge sets for each measured quantity at up to three levels, pairing each
 * non-torque scale with the torque (Kp) scale of the same level so their ticks line up.
 * createLinearGraphGaugeEnv takes the quantity's tick step, scales the Kp margin below the first
 * and above the last Kp tick by stepValue over the Kp step, and hands the widened range to
 * GraphGaugeEnv.createLinearGaugeEnv. The set builders wrap the per-level results in
 * GraphGaugeEnvSet with a style number, and the mask-based builders choose which sets to include
 * and in what order.
 */
package jp.co.bratavia.bu01a.graph.env.gauge;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

/**
 * GraphGaugeEnvの製造機
 * 取りあえず決めうち
 */
public class GraphGaugeTool {

	// level 1
	private static final float MIN_KP0 = 0.0f;  // Kpの下限値
	/**
	 * Level 1 Kp spans 0..6 with ticks 1 to 5, one step of margin at each end; the other
	 * quantities at this level inherit that margin.
	 */
	private static final float MAX_KP0 = 6.0f;  // Kpの限界値(上)
	private static final float FIRST_KP0 = 1.0f;  // Kpの第一目盛り
	private static final float LAST_KP0 = 5.0f;   // Kpの最終目盛り
	private static final int STEP_DIV_KP0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_RPM0 = 20.0f;  // rpmの第一目盛り
	private static final float LAST_RPM0 = 100.0f;   // rpmの最終目盛り
	private static final int STEP_DIV_RPM0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_POWER0 = 50.0f; // physicalFitnessPowerの第一目盛り
	private static final float LAST_POWER0 = 250.0f;  // physicalFitnessPowerの最終目盛り
	private static final int STEP_DIV_POWER0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_CALORIE0 = 50.0f; // calorieの第一目盛り
	private static final float LAST_CALORIE0 = 250.0f;  // calorieの最終目盛り
	private static final int STEP_DIV_CALORIE0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_BPM0 = 30.0f; // 心拍数の第一目盛り
	private static final float LAST_BPM0 = 150.0f;  // 心拍数の最終目盛り
	private static final int STEP_DIV_BPM0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_WORK0 = 500.0f; // workの第一目盛り
	private static final float LAST_WORK0 = 2500.0f;  // workの最終目盛り
	private static final int STEP_DIV_WORK0 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_OXYGEN_VOLUME0 = 1.0f; // 酸素摂取量の第一目盛り
	private static final float LAST_OXYGEN_VOLUME0 = 3.0f;  // 酸素摂取量の最終目盛り
	private static final int STEP_DIV_OXYGEN_VOLUME0 = 2;  // 目盛り間隔の分割数


	// level2
	private static final float MIN_KP1 = 0.0f;  // Kpの下限値
	/**
	 * Level 2 Kp has ticks 2 to 10 in steps of 2 within 0..11.5, so the margin is one step below
	 * and three quarters of a step above.
	 */
	private static final float MAX_KP1 = 11.5f;  // Kpの限界値(上)
	private static final float FIRST_KP1 = 2.0f;  // Kpの第一目盛り
	private static final float LAST_KP1 = 10.0f;   // Kpの最終目盛り
	private static final int STEP_DIV_KP1 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_RPM1 = 40.0f;  // rpmの第一目盛り
	private static final float LAST_RPM1 = 200.0f;   // rpmの最終目盛り
	private static final int STEP_DIV_RPM1 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_POWER1 = 200.0f; // physicalFitnessPowerの第一目盛り
	private static final float LAST_POWER1 = 1000.0f;  // physicalFitnessPowerの最終目盛り
	private static final int STEP_DIV_POWER1 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_CALORIE1 = 100.0f; // calorieの第一目盛り
	private static final float LAST_CALORIE1 = 500.0f;  // calorieの最終目盛り
	private static final int STEP_DIV_CALORIE1 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_BPM1 = 40.0f; // 心拍数の第一目盛り
	private static final float LAST_BPM1 = 200.0f;  // 心拍数の最終目盛り
	private static final int STEP_DIV_BPM1 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_WORK1 = 1000.0f; // workの第一目盛り
	private static final float LAST_WORK1 = 5000.0f;  // workの最終目盛り
	private static final int STEP_DIV_WORK1 = 4;  // 目盛り間隔の分割数


	// level3
	private static final float MIN_KP2 = 0.0f;  // Kpの下限値
	/**
	 * Level 3 Kp has ticks 3 to 15 in steps of 3 within 0..17, one step below and two thirds of a
	 * step above.
	 */
	private static final float MAX_KP2 = 17.0f;  // Kpの限界値(上)
	private static final float FIRST_KP2 = 3.0f;  // Kpの第一目盛り
	private static final float LAST_KP2 = 15.0f;   // Kpの最終目盛り
	private static final int STEP_DIV_KP2 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_RPM2 = 60.0f;  // rpmの第一目盛り
	private static final float LAST_RPM2 = 300.0f;   // rpmの最終目盛り
	private static final int STEP_DIV_RPM2 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_POWER2 = 400.0f; // physicalFitnessPowerの第一目盛り
	private static final float LAST_POWER2 = 2000.0f;  // physicalFitnessPowerの最終目盛り
	private static final int STEP_DIV_POWER2 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_CALORIE2 = 200.0f; // calorieの第一目盛り
	private static final float LAST_CALORIE2 = 1000.0f;  // calorieの最終目盛り
	private static final int STEP_DIV_CALORIE2 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_BPM2 = 50.0f; // 心拍数の第一目盛り
	private static final float LAST_BPM2 = 250.0f;  // 心拍数の最終目盛り
	private static final int STEP_DIV_BPM2 = 4;  // 目盛り間隔の分割数
	private static final float FIRST_WORK2 = 2000.0f; // workの第一目盛り
	private static final float LAST_WORK2 = 10000.0f;  // workの最終目盛り
	private static final int STEP_DIV_WORK2 = 4;  // 目盛り間隔の分割数


	// 主にGraphGaugeEnvSetで利用するファクトリーメソッド

	// 規定のものを作る用
	// Kp側の目盛りと位置を合わせるよう、値の範囲に余白を付ける
	private static GraphGaugeEnv createLinearGraphGaugeEnv(
			float start,
			float end,
			float stepDivNum,
			float minLimitLevel,
			float maxLimitLevel,
			float firstValueLevel,
			float lastValueLevel) {
		// With the level 1 RPM constants, stepValue is (100-20)/4 = 20 and the Kp step is (5-1)/4
		// = 1.
		float stepValue = createStep(start, end, stepDivNum);
		// Kp側の目盛り間隔はKp自身の分割数で求める(全レベル共通で4)
		float stepValueLevel = createStep(firstValueLevel, lastValueLevel, STEP_DIV_KP0);

		// createMin gives 20 - (1-0)*20/1 = 0 and createMax gives (6-5)*20/1 + 100 = 120, so tick
		// 20 sits at 20/120 = 1/6 of the height, as Kp tick 1 does on 0..6. Returns null when
		// createLinearGaugeEnv rejects its arguments, e.g. start equal to end, which gives a zero
		// step.
		return GraphGaugeEnv.createLinearGaugeEnv(
				createMin(start, stepValue,
						minLimitLevel, firstValueLevel,
						stepValueLevel),
				createMax(end, stepValue,
						maxLimitLevel, lastValueLevel,
						stepValueLevel),
				start,
				end,
				stepValue);
	}
	/**
	 * Array variant of the same margin calculation: the first and last entries give the tick span
	 * and the average spacing is that span over length minus one, e.g. {10, 20, 40} gives 15.
	 * Element 0 is read, so the array needs at least one entry, and the Kp division count comes
	 * from stepDivNumLevel rather than a constant.
	 */
	private static GraphGaugeEnv createDataGraphGaugeEnv(
			float[] gaugeArray,
			float minLimitLevel,
			float maxLimitLevel,
			float firstValueLevel,
			float lastValueLevel,
			float stepDivNumLevel) {
		float start = gaugeArray[0];
		float end = gaugeArray[gaugeArray.length - 1];
		float stepValue = createStep(start, end, gaugeArray.length - 1);
		float stepValueLevel = createStep(firstValueLevel, lastValueLevel, stepDivNumLevel);

		return GraphGaugeEnv.createDataGaugeEnv(
				createMin(start, stepValue, minLimitLevel, firstValueLevel,
						stepValueLevel),
				createMax(end, stepValue, maxLimitLevel, lastValueLevel,
						stepValueLevel),
				gaugeArray);
	}


	/**
	 * Torque uses the Kp constants directly as range and ticks, so no margin is derived; level 1
	 * gives range 0..6 with ticks 1 to 5 in steps of 1.
	 */
	public static GraphGaugeEnvSet createTorqueGaugeEnvSet() {
		return GraphGaugeEnvSet.create(
				0, // トルク
				new GraphGaugeEnv[] {
					GraphGaugeEnv.createLinearGaugeEnv(
							MIN_KP0, MAX_KP0,
							FIRST_KP0, LAST_KP0,
							createStep(FIRST_KP0, LAST_KP0, STEP_DIV_KP0)),
					GraphGaugeEnv.createLinearGaugeEnv(
							MIN_KP1, MAX_KP1,
							FIRST_KP1, LAST_KP1,
							createStep(FIRST_KP1, LAST_KP1, STEP_DIV_KP1)),
					GraphGaugeEnv.createLinearGaugeEnv(
							MIN_KP2, MAX_KP2,
							FIRST_KP2, LAST_KP2,
							createStep(FIRST_KP2, LAST_KP2, STEP_DIV_KP2)),
				});
	}

	/**
	 * Elements 0 to 2 are levels 1 to 3; level 2 works out to range 0..230 with ticks 40 to 200 in
	 * steps of 40, and 40/230 equals Kp 2 over 11.5.
	 */
	private static GraphGaugeEnv[] createRPMGaugeEnvArray() {
		return new GraphGaugeEnv[] {
				createLinearGraphGaugeEnv(
						FIRST_RPM0, LAST_RPM0,
						STEP_DIV_RPM0,
						MIN_KP0,
						MAX_KP0,
						FIRST_KP0,
						LAST_KP0
					),
				createLinearGraphGaugeEnv(
						FIRST_RPM1, LAST_RPM1,
						STEP_DIV_RPM1,
						MIN_KP1,
						MAX_KP1,
						FIRST_KP1,
						LAST_KP1
					),
				createLinearGraphGaugeEnv(
						FIRST_RPM2, LAST_RPM2,
						STEP_DIV_RPM2,
						MIN_KP2,
						MAX_KP2,
						FIRST_KP2,
						LAST_KP2
					),
			};
	}

	public static GraphGaugeEnvSet createRPMGaugeEnvSet() {
		return GraphGaugeEnvSet.create(2 /* rpm */, createRPMGaugeEnvArray());
	}

	private static GraphGaugeEnv[] createPowerGaugeEnvArray() {
		return new GraphGaugeEnv[] {
				createLinearGraphGaugeEnv(
						FIRST_POWER0, LAST_POWER0,
						STEP_DIV_POWER0,
						MIN_KP0,
						MAX_KP0,
						FIRST_KP0,
						LAST_KP0
					),
				createLinearGraphGaugeEnv(
						FIRST_POWER1, LAST_POWER1,
						STEP_DIV_POWER1,
						MIN_KP1,
						MAX_KP1,
						FIRST_KP1,
						LAST_KP1
					),
				createLinearGraphGaugeEnv(
						FIRST_POWER2, LAST_POWER2,
						STEP_DIV_POWER2,
						MIN_KP2,
						MAX_KP2,
						FIRST_KP2,
						LAST_KP2
					),
			};
	}

	public static GraphGaugeEnvSet createPowerGaugeEnvSet() {
		return GraphGaugeEnvSet.create(3 /* power */,
						createPowerGaugeEnvArray());
	}

	/**
	 * Reuses the power arrays under a different style number, so interval results share the power
	 * scales.
	 */
	public static GraphGaugeEnvSet createInterResultGaugeEnvSet() {
		return GraphGaugeEnvSet.create(7 /* インターバル結果 */,
						createPowerGaugeEnvArray());
	}

	/**
	 * Level 1 here works out to range 0..180 with ticks every 30 from 30 to 150.
	 */
	public static GraphGaugeEnvSet createBPMGaugeEnvSet() {
		return GraphGaugeEnvSet.create(
				5, // 心拍数
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							FIRST_BPM0, LAST_BPM0,
							STEP_DIV_BPM0,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
					createLinearGraphGaugeEnv(
							FIRST_BPM1, LAST_BPM1,
							STEP_DIV_BPM1,
							MIN_KP1,
							MAX_KP1,
							FIRST_KP1,
							LAST_KP1
						),
					createLinearGraphGaugeEnv(
							FIRST_BPM2, LAST_BPM2,
							STEP_DIV_BPM2,
							MIN_KP2,
							MAX_KP2,
							FIRST_KP2,
							LAST_KP2
						),
				});
	}

	public static GraphGaugeEnvSet createCalorieGaugeEnvSet() {
		return GraphGaugeEnvSet.create(
				4, // calorie
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							FIRST_CALORIE0, LAST_CALORIE0,
							STEP_DIV_CALORIE0,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
					createLinearGraphGaugeEnv(
							FIRST_CALORIE1, LAST_CALORIE1,
							STEP_DIV_CALORIE1,
							MIN_KP1,
							MAX_KP1,
							FIRST_KP1,
							LAST_KP1
						),
					createLinearGraphGaugeEnv(
							FIRST_CALORIE2, LAST_CALORIE2,
							STEP_DIV_CALORIE2,
							MIN_KP2,
							MAX_KP2,
							FIRST_KP2,
							LAST_KP2
						),
				});
	}

	/**
	 * Level 1 works out to range 0..3000 with ticks every 500 from 500 to 2500.
	 */
	public static GraphGaugeEnvSet createWorkGaugeEnvSet() {
		return GraphGaugeEnvSet.create(
				6, // work
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							FIRST_WORK0, LAST_WORK0,
							STEP_DIV_WORK0,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
					createLinearGraphGaugeEnv(
							FIRST_WORK1, LAST_WORK1,
							STEP_DIV_WORK1,
							MIN_KP1,
							MAX_KP1,
							FIRST_KP1,
							LAST_KP1
						),
					createLinearGraphGaugeEnv(
							FIRST_WORK2, LAST_WORK2,
							STEP_DIV_WORK2,
							MIN_KP2,
							MAX_KP2,
							FIRST_KP2,
							LAST_KP2
						),
				});
	}

	/**
	 * Only one level is built; 1..3 in 2 divisions gives step 1, range 0..4 and ticks 1, 2, 3.
	 */
	public static GraphGaugeEnvSet createOxygenVolumeGaugeEnvSet() {
		return GraphGaugeEnvSet.create(
				8, // 酸素摂取量
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							FIRST_OXYGEN_VOLUME0, LAST_OXYGEN_VOLUME0,
							STEP_DIV_OXYGEN_VOLUME0,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
				});
	}

	// GaugeEnvSetの指定version
	public static GraphGaugeEnvSet createOxygenVolumeGaugeEnvSet(
			float first, float last, float stepDivNum) {

		// Caller-chosen ticks still align with level 1 Kp, whose margin is one Kp step at each
		// end, so the range gets one tick step below first and above last; e.g. first 0.5, last
		// 2.5, 4 divisions gives range 0..3.
		return GraphGaugeEnvSet.create(
				8, // 酸素摂取量
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							first, last,
							stepDivNum,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
				});
	}

	// physical fitnessは指定の数値のみ
	public static GraphGaugeEnvSet createPhysicalFitnessPowerGaugeEnvSet() {
		// One division makes the step the whole span, 200, so only ticks 50 and 250 appear and the
		// range reaches one step past each, -150..450.
		return GraphGaugeEnvSet.create(
				3, // power
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							FIRST_POWER0, LAST_POWER0,
							1,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
				});
	}

	// 指定のversion
	public static GraphGaugeEnvSet createPhysicalFitnessPowerGaugeEnvSet(
			float first, float last, float stepDivNum) {
		return GraphGaugeEnvSet.create(
				3, // power
				new GraphGaugeEnv[] {
					createLinearGraphGaugeEnv(
							first, last,
							stepDivNum,
							MIN_KP0,
							MAX_KP0,
							FIRST_KP0,
							LAST_KP0
						),
				});
	}



	// GaugeEnvSetの配列の作成に関するもの

	// 必要mask値からtableを作る
	public static final int GAUGE_ENV_MASK_TORQUE    = 0x1;
	public static final int GAUGE_ENV_MASK_RPM       = 0x2;
	public static final int GAUGE_ENV_MASK_POWER     = 0x4;
	public static final int GAUGE_ENV_MASK_HEART_RATE= 0x8;
	public static final int GAUGE_ENV_MASK_CALORIE   = 0x10;
	public static final int GAUGE_ENV_MASK_WORK      = 0x20;
	/**
	 * Sets come out in a fixed order, torque, RPM, power, heart rate, calorie, work, whatever the
	 * bit order, e.g. mask 0x2 | 0x8 gives {RPM, BPM}. Mask 0 gives an empty array, bits above
	 * 0x20 are ignored, and a set that failed to build is added as null, which checkArrayValid
	 * reports.
	 */
	public static GraphGaugeEnvSet[] createGaugeEnvSetArray(int mask) {
		List<GraphGaugeEnvSet> arrayList = new ArrayList<GraphGaugeEnvSet>(5); // 最大6
		if ((mask & GAUGE_ENV_MASK_TORQUE) != 0)
			arrayList.add(createTorqueGaugeEnvSet());
		if ((mask & GAUGE_ENV_MASK_RPM) != 0)
			arrayList.add(createRPMGaugeEnvSet());
		if ((mask & GAUGE_ENV_MASK_POWER) != 0)
			arrayList.add(createPowerGaugeEnvSet());
		if ((mask & GAUGE_ENV_MASK_HEART_RATE) != 0)
			arrayList.add(createBPMGaugeEnvSet());
		if ((mask & GAUGE_ENV_MASK_CALORIE) != 0)
			arrayList.add(createCalorieGaugeEnvSet());
		if ((mask & GAUGE_ENV_MASK_WORK) != 0)
			arrayList.add(createWorkGaugeEnvSet());
		return arrayList.toArray(new GraphGaugeEnvSet[arrayList.size()]);
	}

	public static GraphGaugeEnvSet[] createGaugeEnvSetArray(
			ModeDelegate modeDele) {
		// Torque, RPM and power are always included, heart rate and calorie only when the mode
		// asks for them, and work never.
		int mask = GAUGE_ENV_MASK_TORQUE | GAUGE_ENV_MASK_RPM | GAUGE_ENV_MASK_POWER;
		if (modeDele.isHeartRateDataNeeded())
			mask |= GAUGE_ENV_MASK_HEART_RATE;
		if (modeDele.isCalorieDataNeeded())
			mask |= GAUGE_ENV_MASK_CALORIE;
		return createGaugeEnvSetArray(mask);
	}

	// WORKはここでは作らない
	public static GraphGaugeEnvSet[] createDefaultCalorielessGaugeEnvSetArray() {
		// Fixed four sets in the same order as the mask builder; calorie and work are not built.
		return new GraphGaugeEnvSet[] {
			createTorqueGaugeEnvSet(),
			createRPMGaugeEnvSet(),
			createPowerGaugeEnvSet(),
			createBPMGaugeEnvSet(),
		};
	}


	// 補助機能

	// 最終目盛りから上の余白を加えた値の範囲の最大値
	private static float createMax(
			float end,
			float stepValue,
			float maxLimitLevel0,
			float lastValueLevel0,
			float stepValueLevel0) {

		// Headroom above the last tick, counted in Kp steps and converted to this quantity's step;
		// for level 3 RPM, (17-15)*60/3 + 300 = 340.
		return (maxLimitLevel0 - lastValueLevel0)
				* stepValue / stepValueLevel0 + end;
	}
	// 第一目盛りから下の余白を引いた値の範囲の最小値
	private static float createMin(
			float start,
			float stepValue,
			float minLimitLevel0,
			float firstValueLevel0,
			float stepValueLevel0) {

		// Mirror of createMax below the first tick; for level 3 RPM, 60 - (3-0)*60/3 = 0.
		return start - (firstValueLevel0 - minLimitLevel0)
				* stepValue / stepValueLevel0;
	}


	// GraphGaugeEnvにstepがあるので不要なのだが、作る際どのみちstepを計算するので
	// 目盛の一目盛の間隔
	private static float createStep(float start,
			float end,
			// 例のごとく目盛間隔の分割数
			float stepDivNum) {
		// Float division, so a zero division count gives an infinite or NaN step instead of
		// throwing; e.g. 20..100 over 4 gives 20.
		return (end - start) / stepDivNum;
	}
}
