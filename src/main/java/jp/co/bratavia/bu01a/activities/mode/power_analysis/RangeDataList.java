/*
 * Holds a fixed table of zoom ranges: four levels, each a descending list of values. The first
 * three levels have five entries and the last has four. Index 0 has the largest values, and each
 * higher index halves or more. RunZoomController treats the index as the zoom level.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

public class RangeDataList
{
	private RangeData[] _rangeDataArray;

	public RangeDataList()
	{
		int[][] rangeIntArrayArray = {
			{ 600, 450, 300, 150, 75 },
			{ 400, 300, 200, 100, 50 },
			{ 200, 150, 100,  50, 25 },
			{ 100,  75,  50,  25 }
		};

		int c = rangeIntArrayArray.length;

		_rangeDataArray = new RangeData[c];

		for( int i = 0; i < c; i++ )
		{
			_rangeDataArray[i] = new RangeData( rangeIntArrayArray[i] );
		}
	}
	public int getRangeDataCount()
	{
		return _rangeDataArray.length;
	}
	public RangeData getRangeDataAtIndex( int index )
	{
		return _rangeDataArray[index];
	}

	/**
	 * Inner class that wraps the given array as is; the index accessors throw for out-of-range
	 * indices.
	 */
	public class RangeData
	{
		private int[] _rangeArray;

		public RangeData( int[] rangeArray )
		{
			_rangeArray = rangeArray;
		}
		public int getCount()
		{
			return _rangeArray.length;
		}
		public int getRangeAtIndex( int index )
		{
			return _rangeArray[index];
		}
	}
}
