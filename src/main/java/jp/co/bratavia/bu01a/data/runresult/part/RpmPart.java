/*
 * Plain holder for average and maximum RPM, both set together by setup and read back through
 * getters.
 */
package jp.co.bratavia.bu01a.data.runresult.part;

public class RpmPart {

	private float _averageRpm;
	private float _maxRpm;

	public RpmPart() {
	}

	public void setup(float averageRpm, float maxRpm) {
		_averageRpm = averageRpm;
		_maxRpm = maxRpm;
	}

	public float getAverageRpm() {
		return _averageRpm;
	}

	public float getMaxRpm() {
		return _maxRpm;
	}
}
