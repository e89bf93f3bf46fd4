/*
 * Callbacks a Table2D uses to build each row view and its cells, then fill the cells for a
 * position.
 */
package jp.co.bratavia.lib.widget.table2d;

import android.view.View;

public interface ITable2DDataSource {

	public Table2DRow createTable2DRow( Table2D list, int row );
	public View       createTable2DCell( Table2D list, int col, int row );

	public void setupTable2DCell( Table2D list, View cell, int col, int row );

}
