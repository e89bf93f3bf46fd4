/*
 * Feeds a Table2D list with one list item per grid row. Each item is a Table2DRow whose cells the
 * data source makes once; they are rebound on every getView call, recycled views included.
 */
package jp.co.bratavia.lib.widget.table2d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class Table2DAdapter extends BaseAdapter {

	private Table2D _table;
	private ITable2DDataSource _dataSource;


	public Table2DAdapter( Table2D table, ITable2DDataSource dataSource ){
		_table = table;
		setupTable2DAdapeter( dataSource );
	}

	public void setupTable2DAdapeter( ITable2DDataSource dataSource ){
		// Passing the same source again does nothing, so no redraw is requested.
		if( _dataSource == dataSource ){
			return;
		}
		_dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled( int position ){
		// Returning false keeps every row from being selected or clicked as a list item.
		return false;
	}

	@Override
	public int getCount(){
		return _table.getParameter().getHeightCount();
	}

	@Override
	public Object getItem( int position ){
		return null;
	}

	@Override
	public long getItemId( int position ){
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){

		View cell;
		Table2DRow  cellLayout;

		if( convertView == null ){

			final Context context = _table.getContext();

			//1つ作って、
			cellLayout = _dataSource.createTable2DRow( _table, position );

			// Rows the source does not supply get a default row at the configured row height; the
			// XML default of -1 equals MATCH_PARENT.
			if( cellLayout == null ){
				cellLayout = new Table2DRow( context );

				cellLayout.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, _table.getParameter().getRowHeight() ) );
			}

			//初期化メソッドを予備操作
			cellLayout.init( _table, position, _dataSource );

			cell = cellLayout;
		}
		else{
			cellLayout = (Table2DRow)convertView;
			cell = convertView;
		}

		cellLayout.setupTable2DRow( position, _dataSource );

		return cell;
	}


}
