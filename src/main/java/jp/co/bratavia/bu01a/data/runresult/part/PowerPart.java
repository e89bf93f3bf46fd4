/*
 * Plain holder for average power, maximum power and the time of maximum power, all set together by
 * setup.
 */
package jp.co.bratavia.bu01a.data.runresult.part;

public class PowerPart {

	private float _maxPower;
	private float _averagePower;
	private float _maxPowerTime;

	public PowerPart() {
	}

	/**
	 * The argument order is average, max, time, which differs from the order the fields are
	 * declared in.
	 */
	public void setup(float averagePower, float maxPower, float maxPowerTime) {
		_averagePower = averagePower;
		_maxPower = maxPower;
		_maxPowerTime = maxPowerTime;
	}

	public float getMaxPowerTime() {
		return _maxPowerTime;
	}

	public float getAveragePower() {
		return _averagePower;
	}

	public float getMaxPower() {
		return _maxPower;
	}
}
