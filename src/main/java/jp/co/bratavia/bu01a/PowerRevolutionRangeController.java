/*
 * Keeps a selectable rpm window that depends on a load value, and turns an rpm picked inside that
 * window back into a load. setRpmRangeWithPower clamps the load to 0..max power and recomputes
 * start and end through calcRPM only when the load changed. It then passes the pair to the
 * registered IRpmRangeSettable. clipRpm and createPowerWithRpm read the stored window and load, so
 * they assume setRpmRangeWithPower has run at least once.
 */
package jp.co.bratavia.bu01a;

import jp.co.bratavia.bu01a.view.IRpmRangeSettable;

public class PowerRevolutionRangeController
{

	private float _rpmStart, _rpmEnd;
	/**
	 * -1 lies outside the clamped range 0..max power, so the first setRpmRangeWithPower call
	 * always counts as a change and fills the window.
	 */
	private float _power = -1.0f;
	private float _maxTorque, _maxPower;

	/** rpm選択が可能な領域設定インターフェース  */
	private IRpmRangeSettable  _rpmRangeSettable;


	public PowerRevolutionRangeController( float maxTorque, float maxPower ){
		_maxTorque = maxTorque;
		_maxPower = maxPower;
	}

	/**
	 * rpm選択が可能な領域設定インターフェースを設定
	 * @param r rpm選択が可能な領域設定インターフェース
	 */
	public void setRpmRangeSettable( IRpmRangeSettable  r ){
		_rpmRangeSettable = r;
	}

	/**
	 * 取得可能なRPM開始地点の値を取得する
	 * @return RPM開始地点の値
	 */
	public float getStartRpm(){
		return _rpmStart;
	}

	/**
	 * 取得可能なRPM終了地点の値を取得する
	 * @return RPM終了地点の値
	 */
	public float getEndRpm(){
		return _rpmEnd;
	}

	/**
	 * 負荷に応じたrpmの選択可能範囲を設定する
	 * 行き過ぎた値を指定すると自動でクリッピングします
	 * @param  power  負荷(0～最大負荷)
	 */
	public void setRpmRangeWithPower( float power ){
		boolean needsSetRange = false;

		if( power < 0 ){
			power = 0;
		}else if( power > _maxPower ){
			power = _maxPower;
		}

		if( power != _power ){
			_power = power;

			// Start uses the largest coefficient (max torque) and end uses 0.5; calcRPM holds both
			// results inside 40..300.
			_rpmStart = calcRPM( power, _maxTorque );
			_rpmEnd = calcRPM( power, 0.5f );

			needsSetRange = true;
		}

		if( needsSetRange ){
			if( _rpmRangeSettable != null ){
				// The listener is told only when the load changes, so one registered later hears
				// nothing until the next different load.
				_rpmRangeSettable.setRpmRange( _rpmStart, _rpmEnd );
			}
		}
	}

	/**
	 * 負荷に応じたrpmを算出する
	 * @param _power  負荷
	 * @param kp  パワー係数
	 * @return  算出したrpm
	 */
	private float calcRPM( float _power, float kp ){
		float rpm = CalcTool.createRpmWithPowerKp( _power, kp );

		if( rpm < 40f ){//<これより弱い
			rpm = 40f;
		}else if( rpm > 300f ){//この数値より強い
			rpm = 300f;
		}

		return rpm;
	}


	/**
	 * 現在の負荷と指定のrpmから負荷を算出する
	 * パワー係数は0.5～最大トルク、結果は0～最大負荷でクリッピングされる
	 * @param rpm 任意のrpmの値
	 * @return 算出した負荷
	 */
	public float createPowerWithRpm(float rpm)
	{

		// The coefficient comes from the current stored load and the rpm clipped to the window,
		// then is held in 0.5..max torque.
		float kp = CalcTool.createKpWithPowerRpm( _power, clipRpm(rpm) );

		if( kp < 0.5f ){
			kp = 0.5f;
		}else if( kp > _maxTorque ){
			kp = _maxTorque;
		}

		float power = CalcTool.createPowerWithKpRpm( kp, rpm );

		if( power < 0 ){
			power = 0;
		}else if( power > _maxPower ){
			power = _maxPower;
		}

		return power;
	}

	/**
	 * 引数のRPMの値をクリッピングする
	 * @param rpm 任意のrpmの値
	 * @return 範囲を超えていたら境界のRPMの値、そうでなければそのまま返す
	 */
	public float clipRpm( float rpm ){
		if( rpm < _rpmStart ){
			rpm = _rpmStart;
		}else if( rpm > _rpmEnd ){
			rpm = _rpmEnd;
		}

		return rpm;
	}

}
