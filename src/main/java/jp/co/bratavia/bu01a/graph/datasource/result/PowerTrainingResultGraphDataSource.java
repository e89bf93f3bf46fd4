/*
 * Result-table data source for power training, whose private constructor is reached only through
 * create. The powerTrainingResultGraphChartArray triples become row titles and value ids. These
 * are passed, together with the graph power colour and five columns per cell, to
 * InterResultGraphDataSource.
 */
package jp.co.bratavia.bu01a.graph.datasource.result;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;

/**
 * パワートレーニング結果画面用のデータソースクラスです。
 *
 */
public class PowerTrainingResultGraphDataSource extends InterResultGraphDataSource
{
	// ====================================================================================================
	private PowerTrainingResultGraphDataSource(ResultGraphDataList dataList, String[] initTempArray, int[] valueIdArray, int tintColor)
	{
		// The average power id is searched for among the value ids to pick the graph title; null
		// is passed when it is absent.
		super(dataList, initTempArray, valueIdArray,
				createHorizontalTitleWithInitTempArray(initTempArray, valueIdArray, VALUE_ID_AVERAGE_POWER),
				tintColor,
				5);
	}

	// ====================================================================================================
	public static PowerTrainingResultGraphDataSource create(Resources resources, ResultGraphDataList dataList)
	{
		String[] initTempArray = createInitTempArray(resources, R.array.powerTrainingResultGraphChartArray);
		String[] rowTitleArray = createRowTitleArray(initTempArray);
		int[] valueIdArray = createValueIdArray(initTempArray);
		int tintColor = resources.getColor(R.color.graphPower);

		return new PowerTrainingResultGraphDataSource(dataList, rowTitleArray, valueIdArray, tintColor);
	}
}
