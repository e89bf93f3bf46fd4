/*
 * Contract for table-shaped graph data: a tint color, row titles, counts and cell values by index.
 */
package jp.co.bratavia.bu01a.graph.datasource.rowcolumn;

public interface IGraphRowColumnDataSource {
	
	int getTintColor();

	int getRowCount();
	String getColumnTitleAtIndex(int rowIndex);

	int getColumnCount();
	String getValueAtIndex(int rowIndex, int colIndex);
	
}
