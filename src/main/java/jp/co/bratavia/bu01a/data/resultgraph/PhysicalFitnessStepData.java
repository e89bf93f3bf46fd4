/*
 * Holds one measured step: elapsed seconds, heart rate, average rpm and average power; only
 * average power can be changed after construction, through setAveragePower.
 */
package jp.co.bratavia.bu01a.data.resultgraph;

public class PhysicalFitnessStepData
{
	private float	_sec;
	private float	_bpm;
	private float	_averageRpm;
	private float	_averagePower;

	public PhysicalFitnessStepData(float sec, float bpm, float averageRpm, float averagePower)
	{
		_sec = sec;
		_bpm = bpm;
		_averageRpm = averageRpm;
		_averagePower = averagePower;
	}

	public float getBpm()
	{
		return _bpm;
	}
	
	public float getSec()
	{
		return _sec;
	}
	
	public float getAverageRpm()
	{
		return _averageRpm;
	}
	
	public float getAveragePower()
	{
		return _averagePower;
	}

	public void setAveragePower(float averagePower)
	{
		_averagePower = averagePower;
	}

}
