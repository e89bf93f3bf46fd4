/*
 * Result-table data source for customize training, built only through create. It reads the
 * customizeResultGraphChartArray string triples, turns them into row titles and value ids, and
 * passes them with the graph power colour and five columns per cell to InterResultGraphDataSource.
 */
package jp.co.bratavia.bu01a.graph.datasource.result;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;

/**
 * カスタマイズトレーニング結果画面用のデータソースクラスです。
 */
public class CustomizeResultGraphDataSource extends InterResultGraphDataSource
{
	// ====================================================================================================
	private CustomizeResultGraphDataSource(ResultGraphDataList dataList, String[] initTempArray, int[] valueIdArray, int tintColor)
	{
		// The graph title is found by searching the value ids for the average power id. It is null
		// if that search fails.
		super(dataList, initTempArray, valueIdArray,
				createHorizontalTitleWithInitTempArray(initTempArray, valueIdArray, VALUE_ID_AVERAGE_POWER),
				tintColor,
				5);
	}

	// ====================================================================================================
	public static CustomizeResultGraphDataSource create(Resources resources, ResultGraphDataList dataList)
	{
		String[] initTempArray = createInitTempArray(resources, R.array.customizeResultGraphChartArray);
		String[] rowTitleArray = createRowTitleArray(initTempArray);
		int[] valueIdArray = createValueIdArray(initTempArray);
		int tintColor = resources.getColor(R.color.graphPower);

		return new CustomizeResultGraphDataSource(dataList, rowTitleArray, valueIdArray, tintColor);
	}
}
