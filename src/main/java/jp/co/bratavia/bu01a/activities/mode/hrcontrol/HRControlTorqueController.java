/*
 * Computes a target power over time for heart-rate control through three phases held in _phase.
 * setup clamps its inputs and starts the warm-up, where power ramps in 10-second segments toward a
 * target power derived from the target heart rate. Reaching the target heart rate switches to
 * heart-rate control, which adjusts power every 20 seconds from the last two readings. Passing 300
 * seconds first switches to a penalty phase that raises power in steps until the target rate is
 * reached. calculatePower is called with the run time and returns the power clamped to
 * 0.._maxPower.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;

public class HRControlTorqueController {

	private static final int PHASE_WARMING_UP= 1;
	private static final int PHASE_HEART_RATE_CONTROL= 2;
	private static final int PHASE_PENALTY_CONTROL= 3;

	private static final int HEART_RATE_CONTROL_WATT_MULTIPLIER_PERCENT	=	80;
	private static final int WARMING_UP_SEGMENT_TIME									=	10000;
	private static final int WARMING_UP_TIME													= 300000;
	private static final int PENALTY_CONTROL_SEGMENT_TIME							=	10000;
	private static final float PENALTY_CONTROL_SEGMENT_WATT_MULTIPLIER	=		.025f;

	private static final int HEART_RATE_CONTROL_PITCH_MILLIS = 20000;

	/** 年齢 */
	private int _old;
	/** 性別 */
	private int _gender;
	/** ターゲット心拍数 */
	private int _targetHeartRate;
	/** ターゲットパワー */
	private float _targetPower;
	/** ターゲットパワーからウォームアップのパワーを求める係数 */
	private float _multiplier;
	/** マキシマムパワー */
	private float _maxPower;

	/** 次のフュリオドタイム */
	private int _nextTime;

	/** 現在のフェイズ */
	private int _phase;

	/** フェイズが心拍のときの心拍 */
	private float _heartRate;

	/** パワー */
	private float _power= -1.f;

	//■公開■//

	/**
	 * セットアップ
	 *
	 * @param gender 性別
	 * @param old 年齢
	 * @param targetHeartRate ターゲット心拍数
	 * @param maxPower マックスパワー（ウォーウアップ用）
	 */
	public void setup(
			int gender,
			int old,
			int targetHeartRate,
			int maxPower)
	{
		//不明な性別は0として扱う
		if (gender != 0
		&&	gender != 1)
		{
			gender= 0;
		}

		// Age is clamped to 0..80 before it feeds the warm-up multiplier; for example, 95 becomes
		// 80.
		if (old <= 0) {
			old= 0;
		} else if (old > 80) {
			old= 80;
		}

		_gender= gender;
		_old= old;
		_targetHeartRate= targetHeartRate;
		_maxPower= maxPower;

		// setup must run before calculatePower; until then _phase is 0, and calculatePower returns
		// the initial -1 unchanged.
		this.initWarmingUp();
	}

	/**
	 * ターゲットの心拍数をセットする
	 *
	 * @param targetHeartRate 心拍数
	 */
	public void setTargetHeartRate(
			int targetHeartRate)
	{
		_targetHeartRate= targetHeartRate;

		if (_phase == PHASE_WARMING_UP) {
			this.targetHeartRateChangedOnWarmingUp();
		}
	}

	/**
	 * フェイズに応じてパワーを計算する
	 *
	 * @param aggregater 集計器
	 * @param time 時間
	 * @return パワー
	 */
	public float calculatePower(
			DataAggregater aggregater,
			int time)
	{
		switch (_phase) {
		case PHASE_WARMING_UP:
			this.doWarmingUp(aggregater, time);
		break;
		case PHASE_HEART_RATE_CONTROL:
			this.doHeartRateControl(aggregater, time);
		break;
		case PHASE_PENALTY_CONTROL:
			this.doPenaltyControl(aggregater, time);
		break;
		}
		
		return _power;
	}

	//■ウォームアップ■//

	/**
	 * ウォームアップを初期化する
	 */
	private void initWarmingUp()
	{

		//フェイズ
		_phase= PHASE_WARMING_UP;

		//次の時間
		_nextTime= WARMING_UP_SEGMENT_TIME;

		//倍率
		if (_gender != 1) {
			// Gender 1 uses the second linear formula in age, and all others use the first. The
			// result is divided by 75% of the age's maximum heart rate, then multiplied by the
			// target heart rate to give _targetPower.
			_multiplier= (float)_old * -1.17f + 171.15f;
		} else {
			_multiplier= (float)_old * -0.85f + 108.63f;
		}

		_multiplier /= CalcTool.createHRmax(_old) * .75f;

		this.targetHeartRateChangedOnWarmingUp();

		//初期のパワー
		this.setPower(0);
	}

	/**
	 * ウォームアップの時に目標の心拍数が変わると
	 */
	private void targetHeartRateChangedOnWarmingUp()
	{
		_targetPower= (float)_targetHeartRate * _multiplier;
	}

	/**
	 * ウォームアップ処理を行う
	 *
	 * @param aggregater 集計器
	 * @param time 時間
	 */
	private void doWarmingUp(
			DataAggregater aggregater,
			int time)
	{
		//ウォームアップの処理を行う

		if (time >= WARMING_UP_TIME) {
			// Past the warm-up time, the penalty phase starts and is applied in this same call.
			this.initPenaltyControl();					//ペナルティに移る
			this.doPenaltyControl(aggregater, time);
			return;
		} else if (aggregater.getHeartRate() >= _targetHeartRate) {
			this.initHeartRateControl(aggregater, time);
			return;
		}

		// Power changes only at segment boundaries. For example, time 25000 gives segment 2, power
		// = target × 20000 / 300000 = target / 15, and the next change at 30000.
		if (time < _nextTime) {
			return;
		}


		int segment= time / WARMING_UP_SEGMENT_TIME;

		this.log(String.format("segment %d", segment));

		//パワーセット
		this.setPower(
				_targetPower * (float)(segment * WARMING_UP_SEGMENT_TIME)
				/ (float)WARMING_UP_TIME);

		//次の時間
		_nextTime= (segment + 1) * WARMING_UP_SEGMENT_TIME;
	}

	//■心拍コントロール■//

	/**
	 * 心拍コントロールを初期化する
	 *
	 * @param aggregater 集計器
	 * @param time 時間
	 */
	private void initHeartRateControl(
			DataAggregater aggregater,
			int time)
	{
		//現在が心拍のコントロールとする
		_phase= PHASE_HEART_RATE_CONTROL;
		// Entering this phase cuts the current power to 80% and schedules the first adjustment 20
		// seconds later.
		this.log("heartRate");

		//Heart Rateを保存する
		_heartRate= aggregater.getHeartRate();

		//次の時間
		_nextTime= time + HEART_RATE_CONTROL_PITCH_MILLIS;

		//ワットを更新する
		this.setPower(_power * (float)HEART_RATE_CONTROL_WATT_MULTIPLIER_PERCENT
				/ 100.f);
	}

	/**
	 * 心拍コントロールを行う
	 *
	 * @param aggregater 集計器
	 * @param time 時間
	 */
	private void doHeartRateControl(
			DataAggregater aggregater,
			int time)
	{
		// The loop catches up when several pitches have passed, reading the same heart rate each
		// time. Each pass lowers power by 2 × hr − previous − target; for example, 130 after 126
		// with target 125 lowers it by 9.
		while (time >= _nextTime) {
			float oldHeartRate= _heartRate;
			_heartRate= aggregater.getHeartRate();
	
			this.setPower(_power - (_heartRate*2- oldHeartRate - _targetHeartRate));
	
			//次の時間
			_nextTime += HEART_RATE_CONTROL_PITCH_MILLIS;
		}
	}

	//■ペナルティコントロール■//

	/**
	 * ペナルティコントロールを初期化する
	 */
	private void initPenaltyControl()
	{
		//現在はペナルティコントロールとする
		_phase= PHASE_PENALTY_CONTROL;
		// _nextTime is set to the warm-up end, and doPenaltyControl never advances it, so every
		// later call recomputes the stepped power.
		this.log("penalty");

		//次の時間はウォームアップの終了時間
		_nextTime= WARMING_UP_TIME;

		//ワットをターゲットに戻す
		this.setPower(_targetPower);
	}

	private void doPenaltyControl(
			DataAggregater aggregater,
			int time)
	{
		if (time >= _nextTime) {
			// Each 10-second segment past warm-up adds 2.5% of the target; for example, time
			// 320000 gives segment 2 and 1.05 × target.
			int segment= (time - WARMING_UP_TIME) / PENALTY_CONTROL_SEGMENT_TIME;
			this.setPower(
					_targetPower + _targetPower * PENALTY_CONTROL_SEGMENT_WATT_MULTIPLIER * (float)segment);
		}

		// Reaching the target heart rate here also hands over to heart-rate control.
		if (aggregater.getHeartRate() >= _targetHeartRate) {
			this.initHeartRateControl(aggregater, time);
		}
	}

	//■パワー■//

	/**
	 * パワーをセットする
	 *
	 * @param power パワー
	 */
	private void setPower(
			float power)
	{
		// Clamps to 0.._maxPower; log has an empty body, so the message is only formatted.
		if (power < 0) {
			power= 0;
		} else if (power > _maxPower) {
			power= _maxPower;
		}

		//ログ
		if (_power != power) {
			log(String.format("power %f", power));
		}

		_power= power;
	}

	private void log(String msg)
	{
	}

}
