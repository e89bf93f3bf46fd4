/*
 * Result-table data source for the Wingate screen, created through create from a Context. It reads
 * the wingateResultGraphChartArray triples into row titles and value ids. Unlike the other result
 * sources, its graph title is a fixed power title with its unit, and each cell spans six columns.
 */
package jp.co.bratavia.bu01a.graph.datasource.result;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;

/**
 * ウィンゲイト結果画面用のデータソースクラスです。
 *
 */
public class WingateResultGraphDataSource extends InterResultGraphDataSource
{
	// ====================================================================================================
	private WingateResultGraphDataSource(ResultGraphDataList dataList, String[] initTempArray, int[] valueIdArray, String horizontalTitle, int tintColor)
	{
		super(dataList, initTempArray, valueIdArray,
				horizontalTitle,
				tintColor,
				6);
	}

	// ====================================================================================================
	public static WingateResultGraphDataSource create(Context context, ResultGraphDataList dataList)
	{
		Resources resources = context.getResources();

		String[] initTempArray = createInitTempArray(resources, R.array.wingateResultGraphChartArray);
		String[] rowTitleArray = createRowTitleArray(initTempArray);
		int[] valueIdArray = createValueIdArray(initTempArray);
		// The title comes from the power title and unit strings rather than from a search of the
		// value ids.
		String horizontalTitle = ValueTool.createTitleUnitText(resources, R.string.power_title, R.string.power);
		// ContextCompat resolves the colour through the Context, which is why create takes a
		// Context instead of Resources.
		int tintColor = ContextCompat.getColor(context, R.color.graphPower);

		return new WingateResultGraphDataSource(dataList, rowTitleArray, valueIdArray, horizontalTitle, tintColor);
	}
}
