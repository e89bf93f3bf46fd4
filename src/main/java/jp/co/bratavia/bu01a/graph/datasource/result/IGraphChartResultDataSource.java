package jp.co.bratavia.bu01a.graph.datasource.result;

import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;

/**
 * グラフ結果画面の表用のデータソースインターフェイスです。
 *
 */
public interface IGraphChartResultDataSource extends IGraphRowColumnDataSource
{
	/**
	 * グラフタイトルを取得します。
	 * 
	 * @return     グラフタイトルを返します。
	 */
	public String getGraphTitle();

	/**
	 * グラフをするためのviewのレイアウトリソースIDを取得します。
	 * 
	 * @return        グラフをするためのviewのレイアウトリソースIDを
	 *                返します。
	 */
	public int		getGraphViewResId();

	/**
	 * 表のセル列のレイアウトリソースIDを取得します。
	 * 
	 * @return       表のセル列のリソースIDを返します。
	 */
	public int		getCellColumnResId();

	/**
	 * セルのカラム数を取得します。
	 * 
	 * @return         セルのカラム数を返します。
	 */
	public int		getColumnCountPerCell();
}
