/*
 * Holds one step's rpm, power and work figures, marks a value as invalid with NaN, and derives the
 * average-power ratio against a maximum the caller supplies, such as the one from
 * computeMaxAveragePower.
 */
package jp.co.bratavia.bu01a.data.resultgraph;

public class ResultGraphStepData
{

	private float _maxRpm;
	private float _averageRpm;
	private float _maxPower;
	private float _averagePower;
	private float _work;
	private float _averagePowerRatio;

	private float _active_load;

	public ResultGraphStepData(float maxRpm, float averageRpm, float maxPower, float averagePower, float work)
	{
		_maxRpm = maxRpm;
		_averageRpm = averageRpm;
		_maxPower = maxPower;
		_averagePower = averagePower;
		_work = work;
		// Stays NaN until setAveragePowerRatioWithMaxPower runs.
		_averagePowerRatio = Float.NaN;
		_active_load = -1;
	}

	public float getMaxRpm()
	{
		return _maxRpm;
	}

	public float getAverageRpm()
	{
		return _averageRpm;
	}

	public float getMaxPower()
	{
		return _maxPower;
	}

	public float getAveragePower()
	{
		return _averagePower;
	}

	public float getWork()
	{
		return _work;
	}

	public boolean isAveragePowerValid()
	{
		return (Float.isNaN(_averagePower) == false);
	}

	public float getAveragePowerRatio()
	{
		return _averagePowerRatio;
	}

	/**
	 * E.g. 150 against a maximum of 300 gives 0.5; a maximum of 0 or less gives 0, and an invalid
	 * power keeps the ratio NaN.
	 */
	public void setAveragePowerRatioWithMaxPower(float maxAveragePower)
	{
		if (Float.isNaN(_averagePower)) {
			_averagePowerRatio = Float.NaN;
		} else {
			float averagePowerRatio = 0;
			if (maxAveragePower > 0) {
				averagePowerRatio = _averagePower / maxAveragePower;
			}
			_averagePowerRatio = averagePowerRatio;
		}
	}

	/**
	 * These are all NaN, which never equals itself, so test with Float.isNaN as
	 * isAveragePowerValid does, not with ==.
	 */
	final static public float INVALID_POWER = Float.NaN;
	final static public float INVALID_WORK = Float.NaN;
	final static public float INVALID_RATIO = Float.NaN;
	final static public float INVALID_RPM = Float.NaN;

}
