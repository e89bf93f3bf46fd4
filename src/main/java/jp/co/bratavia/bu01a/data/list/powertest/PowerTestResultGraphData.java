/*
 * Holds one table entry built by PowerTestAggregatedList: a whole torque value, the power computed
 * from the fitted line at that torque, and the measured max rpm of a step rounded to that torque.
 */
package jp.co.bratavia.bu01a.data.list.powertest;

public class PowerTestResultGraphData {
	//--------------------------------------------------------------
	private float _torque;
	private float _power;
	private float _realRpm;

	//--------------------------------------------------------------
	public float getTorque() {
		return _torque;
	}
	public float getPower() {
		return _power;
	}

	//--------------------------------------------------------------
	public float getRealRpm() {
		return _realRpm;
	}
	public boolean isRealRpmValid() {
		// NaN here means no step result was rounded to this entry's torque.
		return ! Float.isNaN( _realRpm );
	}

	//--------------------------------------------------------------
	public PowerTestResultGraphData( final float torque, final float power, final float realRpm ) {
		//----------------------------------------
		_torque = torque;
		_power = power;
		_realRpm = realRpm;
	}
}
