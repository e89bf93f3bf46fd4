/*
 * Turns a list of step results into a table indexed by whole torque values from 0 to
 * floor(lastTorque). The constructor fits a least-squares straight line rpm = a * torque + b
 * through the valid steps, then evaluates rpm and power at each whole torque and keeps the
 * measured max rpm of any step whose rounded torque matches that slot. It then scans tenths of
 * torque within one unit of the best whole torque to refine the power peak. All work happens in
 * the constructor; the getters only read its results.
 */
package jp.co.bratavia.bu01a.data.list.powertest;

import java.util.Arrays;

import jp.co.bratavia.bu01a.CalcTool;

public class PowerTestAggregatedList {
	//--------------------------------------------------------------
	private PowerTestResultGraphData[] _torquedDataArray;
	private float _firstRpm;
	private float _lastRpm;
	private float _maxTorque;
	private float _maxPower;

	//--------------------------------------------------------------
	public float getMaxTorque() {
		return _maxTorque;
	}
	public float getMaxPower() {
		return _maxPower;
	}

	//--------------------------------------------------------------
	public float getFirstRpm() {
		return _firstRpm;
	}
	public float getLastRpm() {
		return _lastRpm;
	}

	//--------------------------------------------------------------
	public int getCount() {
		return _torquedDataArray.length;
	}
	public PowerTestResultGraphData getDataAtIndex( final int index ) {
		return _torquedDataArray[ index ];
	}

	//==============================================================
	public PowerTestAggregatedList( final PowerTestStepResultList stepResultList, final float lastTorque ) {
		//----------------------------------------
		final int lastTorqueInt = (int)( Math.floor( lastTorque ) );
		// One slot per whole torque; lastTorque 12.7 gives 13 slots, and NaN marks torques no step
		// reached.
		float[] rpm4TorqueArray = new float[ lastTorqueInt + 1 ];
		Arrays.fill( rpm4TorqueArray, Float.NaN );

		//----------------------------------------
		final int stepResultListCount = stepResultList.getCount();

		//----------------------------------------
		float totalTorque = 0.0F, totalMaxRpm = 0.0F;
		int gotCount = 0;
		float stepResultTorque, stepResultMaxRpm;
		for( int index = 0; index < stepResultListCount; index ++ ) {
			final PowerTestStepResult stepResult = stepResultList.getStepResultAtIndex( index );
			// isValid requires torque of at least 0 and neither max rpm nor max power being NaN.
			if( stepResult.isValid() ) {
				stepResultTorque = stepResult.getTorque();
				totalTorque = totalTorque + stepResultTorque;
				stepResultMaxRpm = stepResult.getMaxRpm();
				totalMaxRpm = totalMaxRpm + stepResultMaxRpm;

				//----------------------------------------
				gotCount ++;

				//----------------------------------------
				final int kgfInt = Math.round( stepResultTorque );
				// Torque is rounded (3.6 goes to slot 4); torques outside the table are skipped,
				// and a later step with the same rounded torque overwrites an earlier one.
				if( kgfInt >= 0 && kgfInt < rpm4TorqueArray.length ) {
					rpm4TorqueArray[ kgfInt ] = stepResultMaxRpm;
				}
			}
		}

		//----------------------------------------
		// 回帰分析.
		//  y = ax + b
		//    a = ( N Σxy - Σx Σy ) / ( N Σ( x2 ) - ( Σx )2 )
		// 　 = Sxy / Sxx
		//    b = y~ - a x~
		float a, b;
		// With no valid steps the line is flat at zero, so every table rpm is 0.
		if( gotCount == 0 ) {
			a = 0.0F;
			b = 0.0F;
		}else{
			//----------------------------------------
			final float averageTorque = totalTorque / (float)( gotCount );
			final float averageMaxRpm = totalMaxRpm / (float)( gotCount );

			//----------------------------------------
			// Sxy.
			float stepResultAverageDifTorque;
			float sumTmp = 0.0F, sumSxy = 0.0F, sumSx2 = 0.0F;
			// This pass checks only torque and rpm validity, not max power, when summing Sxy and
			// Sxx.
			for( int index = 0; index < stepResultListCount; index ++ ) {
				//----------------------------------------
				final PowerTestStepResult stepResult = stepResultList.getStepResultAtIndex( index );
				if( ! stepResult.isTorqueValid() ) continue;
				if( ! stepResult.isMaxRpmValid() ) continue;

				//----------------------------------------
				stepResultAverageDifTorque = stepResult.getTorque() - averageTorque;
				sumTmp = stepResult.getMaxRpm() - averageMaxRpm;
				sumSxy = sumSxy + ( stepResultAverageDifTorque * sumTmp );

				//---------------------------------------
				// Sxx.
				sumTmp = stepResultAverageDifTorque;
				sumSx2 = sumSx2 + ( sumTmp * sumTmp );
			}

			//----------------------------------------
			// a.
			if( sumSx2 != 0.0F ) {
				a = sumSxy / sumSx2;
			}else{
				a = 0.0F;
			}

			// This is b = average rpm minus a times average torque; averages of torque 5 and rpm
			// 3000 with a = -100 give b = 3500.
			b = - averageTorque * a + averageMaxRpm;
		}

		//----------------------------------------
		final int dataArrayCount = lastTorqueInt + 1;
		_torquedDataArray = new PowerTestResultGraphData[ dataArrayCount ];

		//----------------------------------------
		final int dataArrayCountMax = dataArrayCount - 1;
		int maxPowerIndex = - 1;
		// Starting at -Float.MAX_VALUE makes index 0 the first candidate for the coarse peak.
		float maxPower = - Float.MAX_VALUE;
		float rpm, power;
		float realRpm;
		for( int index = 0; index < dataArrayCount; index ++ ) {
			// The slot index serves as the torque value x of the line.
			rpm = a * (float)( index ) + b;

			//----------------------------------------
			if( index == 0 ) {
				_firstRpm = rpm;
			}
			if( index == dataArrayCountMax ) {
				_lastRpm = rpm;
			}

			//----------------------------------------
			// 最大出力.
			power = CalcTool.createPowerWithKpRpm( (float)( index ), rpm );
			if( power > maxPower ) {
				maxPowerIndex = index;
				maxPower = power;
			}

			//----------------------------------------
			realRpm = rpm4TorqueArray[ index ];

			//----------------------------------------
			_torquedDataArray[ index ] = new PowerTestResultGraphData( (float)( index ), power, realRpm );
		}

		//----------------------------------------
		// Refine around the coarse maximum in 0.1 steps.
		final int searchStartIndex = ( maxPowerIndex - 1 >= 0 ) ? ( maxPowerIndex - 1 ) : 0;
		final int searchEndIndex = ( maxPowerIndex + 1 < dataArrayCount ) ? ( maxPowerIndex + 1 ) : dataArrayCountMax;
		// The maximum restarts at 0, so if no refined power is above 0 both maximum power and
		// maximum torque stay 0.
		maxPower = 0.0F;
		float maxTorque = 0.0F;
		final int maxPowerIndexCount = 10 * searchEndIndex;
		for( int index = 10 * searchStartIndex; index <= maxPowerIndexCount; index ++ ) {
			//----------------------------------------
			// mm.m => m.
			final float torque = (float)( index ) / 10.0F;
			rpm = torque * a + b;

			//----------------------------------------
			// 最大出力.
			power = CalcTool.createPowerWithKpRpm( torque, rpm );
			if( power > maxPower ) {
				maxTorque = torque;
				maxPower = power;
			}
		}

		//----------------------------------------
		_maxTorque = maxTorque;
		_maxPower = maxPower;
	}
}
