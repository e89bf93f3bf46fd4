package jp.co.bratavia.bu01a.data.resultgraph;

/**
 * One point of the physical fitness graph: the heart rate (bpm) against power (W) or VO2.
 * Either value may be NaN.
 */
public class PhysicalFitnessGraphData
{
	private float	_x;
	private float	_y;

	public PhysicalFitnessGraphData(float x, float y)
	{
		_x = x;
		_y = y;
	}

	/** heart rate (bpm) */
	public float getX()
	{
		return _x;
	}

	/** power (W) or VO2 */
	public float getY()
	{
		return _y;
	}
}
