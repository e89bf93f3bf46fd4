/*
 * Tracks progress toward one time trial goal and ends the recording once it is reached. The
 * constructor converts the goal into the unit that each onAppendData call compares against: work
 * as given, distance as a sensor count, and seconds as milliseconds. Each call then reports a
 * progress from 0 to 1 to the DataAggregater, and calls finishRecord with a goal-specific code
 * once the target is met.
 */
package jp.co.bratavia.bu01a.aggregater.delegate;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.lib.util.MethodLog;

public class TimeTrialDelegate extends Delegate{

	private int  _goalType;

	private double _targetWork;
	private int _targetSensorCount;
	private int _targetTime;

	private float _distancePerRolling;
	private int _sensorPositionCount;
	private int _totalSensorCount;

	public TimeTrialDelegate(
					int target,
					double goalValue,
					int sensorPositionCount,
					float distancePerRolling ){

		_goalType = target;

		_sensorPositionCount = sensorPositionCount;

		// goal type: 0 = work, 1 = distance, 2 = time
		switch (target) {
		case 0:
			_targetWork = goalValue;
			break;
		case 1:
			// Distance becomes a sensor count: with 4 sensor positions, a goal of 1000 and 2.0 per
			// rolling, the target is 4 * 1000 / 2.0 = 2000 counts, truncated to int.
			_targetSensorCount = (int)(sensorPositionCount
							* goalValue
							/ distancePerRolling);
			break;
		case 2:
			_targetTime = CalcTool.convertSecondToMillis((float)goalValue);
			break;
		default:
			MethodLog.e("ゴールタイプ(%d)の処理が未実装", target);
			break;
		}

		_sensorPositionCount = sensorPositionCount;
		_distancePerRolling = distancePerRolling;

	}

	public float createDistance(){
		// Reverses the constructor's conversion: 2.0 * 2000 / 4 gives back 1000.
		return _distancePerRolling * _totalSensorCount / _sensorPositionCount;
	}

	@Override
	public void onAppendData(int millis) {

		DataAggregater da = getDataAggregater();

		float progress;

		switch(_goalType){
		case 0:
		{
			double work =  da.getWork();
			if(work >= _targetWork){
				progress = 1.0f;
				// While the goal stays met, finishRecord is called again on every later append.
				da.finishRecord(7);
			}else{
				progress = (float)(work / _targetWork);
			}
			break;
		}
		case 1:
		{
			// The running total grows by the aggregater's pedal total on every call.
			_totalSensorCount += da.getTotalPedal();
			if(_totalSensorCount >= _targetSensorCount){
				progress = 1.0f;
				da.finishRecord(8);
			}else{
				progress = (float)((double) _totalSensorCount / _targetSensorCount);
			}
			break;
		}
		case 2:
			if(millis < _targetTime){
				// Example: 30000 ms elapsed of a 60000 ms target gives a progress of 0.5.
				progress = (float)millis / _targetTime;
			}else{
				progress = 1.0f;
				da.finishRecord(6);
			}
			break;
		default:
			// An unknown goal type reports full progress but never ends the recording here.
			progress = 1.0f;
			break;
		}
		da.setProgress(progress);
	}
}
