/*
 * Base data source whose three accessors all return null unless a subclass overrides them. Callers
 * such as the result calculators must treat null as "no data" and fall back to an empty setup.
 */
package jp.co.bratavia.bu01a.graph.datasource;

import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.graph.datasource.result.IGraphChartResultDataSource;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;

/**
 * グラフデータソースの基底クラスです。
 *
 */
public abstract class GraphDataSource
{
	/**
	 * 結果画面グラフ用のデータリストを取得します。
	 * 
	 * @return     結果画面グラフ用のデータリストを返します。
	 */
	public ResultGraphDataList getResultGraphDataList()
	{
		// When this returns null, the result calculators set the cell range to zeros.
		return null;
	}

	/**
	 * 結果画面表用のデータソースを取得します。
	 * 
	 * @return       結果画面表用のデータソースを返します。
	 */
	public IGraphChartResultDataSource getChartResultDataSource()
	{
		return null;
	}

	/**
	 * 縦横データソースの基底クラスを取得します。
	 *
	 * @return    縦横データソースの基底クラスを返します。
	 */
	public IGraphRowColumnDataSource getRowColumnDataSource()
	{
		return null;
	}
}
