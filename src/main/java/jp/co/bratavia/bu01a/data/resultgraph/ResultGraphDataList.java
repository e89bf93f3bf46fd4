/*
 * Wraps an array of per-step results made through create and reports the step count, steps by
 * index and the largest average power; a null array behaves as an empty one.
 */
package jp.co.bratavia.bu01a.data.resultgraph;

public class ResultGraphDataList
{
	private ResultGraphStepData[] _dataArray;
	private float _active_load;
	private int _mode;
		
	private ResultGraphDataList(ResultGraphStepData[] dataArray)
	{
		_dataArray = dataArray;
		_active_load = 0;
		_mode = 0;
	}

	public int getStepCount()
	{
		return ((_dataArray != null) ? _dataArray.length : 0);
	}

	public ResultGraphStepData getStepDataAtIndex(int index)
	{
		if (index < 0 || _dataArray == null || index >= _dataArray.length) {
			return(null);
		}
		return(_dataArray[index]);
	}

	// 最大パワー計算
	public float computeMaxAveragePower()
	{
		// Starting at 0 means NaN or negative powers never win the comparison, so a null or
		// all-invalid array yields 0.
		float r = 0;
		if (_dataArray != null) {
			for (ResultGraphStepData data : _dataArray) {
				float p = data.getAveragePower();
				if (p > r) {
					r = p;
				}
			}
		}
		return r;
	}

	public void setActiveLoad(float active_load)
	{
		_active_load = active_load;
	}

	public float getActiveLoad()
	{
		return _active_load;
	}

	static public ResultGraphDataList create(ResultGraphStepData[] dataArray)
	{
		return new ResultGraphDataList(dataArray);
	}
}
