/*
 * Result-table data source for interval training, created only through the static create method.
 * It reads the intervalResultGraphChartArray triples, derives row titles and value ids from them,
 * and passes these with the graph power colour and five columns per cell to
 * InterResultGraphDataSource.
 */
package jp.co.bratavia.bu01a.graph.datasource.result;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;

/**
 * インターバルトレーニング結果画面用のデータソースクラスです。
 *
 */
public class IntervalResultGraphDataSource extends InterResultGraphDataSource
{
	// ====================================================================================================
	private IntervalResultGraphDataSource(ResultGraphDataList dataList, String[] initTempArray, int[] valueIdArray, int tintColor)
	{
		// The title comes from the entry whose position the binary search for the average power id
		// returns, or null if it is not found.
		super(dataList, initTempArray, valueIdArray,
				createHorizontalTitleWithInitTempArray(initTempArray, valueIdArray, VALUE_ID_AVERAGE_POWER),
				tintColor,
				5);
	}

	// ====================================================================================================
	public static IntervalResultGraphDataSource create(Resources resources, ResultGraphDataList dataList)
	{
		String[] initTempArray = createInitTempArray(resources, R.array.intervalResultGraphChartArray);
		String[] rowTitleArray = createRowTitleArray(initTempArray);
		int[] valueIdArray = createValueIdArray(initTempArray);
		int tintColor = resources.getColor(R.color.graphPower);

		return new IntervalResultGraphDataSource(dataList, rowTitleArray, valueIdArray, tintColor);
	}
}
