/*
 * Abstract data source that keeps an array of row titles and serves them as a row-column source.
 * Row count is the array length, the column count is always zero, and getRowColumnDataSource
 * returns the object itself.
 */
package jp.co.bratavia.bu01a.graph.datasource.rowcolumn;

import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;

public abstract class GraphRowColumnDataSource extends GraphDataSource
                                               implements IGraphRowColumnDataSource {

	private String[] _rowTitleArray;
	
	protected GraphRowColumnDataSource(String[] rowTitleArray) {
		_rowTitleArray = rowTitleArray;
	}

	public int getRowCount() {
		return _rowTitleArray.length;
	}
	public String getColumnTitleAtIndex(int rowIndex) {
		String title = null;
		// The title is looked up in the row title array by the given index; an out-of-range index
		// or a failed lookup is swallowed and yields null.
		try {
			title = _rowTitleArray[rowIndex];
		} catch(Exception e) {}
		return title;
	}
	
	public int getColumnCount() {
		return 0;
	}

	@Override
	public IGraphRowColumnDataSource getRowColumnDataSource() {
		return this;
	}
	
}
