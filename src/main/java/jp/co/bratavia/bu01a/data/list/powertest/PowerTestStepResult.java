/*
 * Holds the measurements of one test step: time, torque, max rpm and max power. Instances come
 * only from create, which fills the fields through setup, and only the next-max-rpm flag can
 * change afterwards. A missing value is marked by negative torque or by NaN rpm or power.
 */
package jp.co.bratavia.bu01a.data.list.powertest;

public class PowerTestStepResult {
	//--------------------------------------------------------------
	public static final float INVALID_POWER = Float.NaN;
	/**
	 * NaN never equals itself, so validity checks use Float.isNaN rather than comparing with these
	 * constants.
	 */
	public static final float INVALID_RPM = Float.NaN;

	//--------------------------------------------------------------
	private float _time;
    private float _torque;
	private float _maxRpm;
	private float _maxPower;

    private boolean _nextMaxRpmIsGraterThanThis;

	//--------------------------------------------------------------
	public boolean isValid() {
		// A step counts as valid only when torque, max rpm and max power are all present.
		return ( _torque >= 0.0F ) && ( ! Float.isNaN( _maxRpm ) ) && ( ! Float.isNaN( _maxPower ) );
	}

	//--------------------------------------------------------------
	public float getTime() { return _time; }
	public float getTorque() { return _torque; }
	public boolean isTorqueValid() { return _torque >= 0.0F; }
    public float getMaxRpm() { return _maxRpm; }
    public boolean isMaxRpmValid() {
    	return ! Float.isNaN( _maxRpm );
    }
    public float getMaxPower() { return _maxPower; }

	//--------------------------------------------------------------
    public boolean isNextMaxRpmIsGraterThanThis() {
    	return _nextMaxRpmIsGraterThanThis;
    }
    public void setNextMaxRpmIsGraterThanThis( final boolean flag ) {
    	_nextMaxRpmIsGraterThanThis = flag;
    }

	//==============================================================
	public static PowerTestStepResult create( final float time, final float torque, final float maxRpm, final float maxPower ) {
		//----------------------------------------
		final PowerTestStepResult res = new PowerTestStepResult();
		// With the constructor private, this is the only way to obtain an instance.
		res.setup( time, torque, maxRpm, maxPower );

		//----------------------------------------
		return res;
	}

	//==============================================================
	private void setup( final float time, final float torque, final float maxRpm, final float maxPower ) {
		_time = time;
		_torque = torque;
		_maxRpm = maxRpm;
		_maxPower = maxPower;
	}

	//==============================================================
	private PowerTestStepResult() {
	}
}
