package jp.co.bratavia.lib.widget.table2d;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import jp.co.bratavia.lib.util.MethodLog;

public class Table2D extends ListView{

	private Table2DAdapter _adapter;
	private Table2DParameter _param;

	/**
	 * This constructor skips prepare, so a Table2DParameter must be passed to setupTable2D before
	 * the list is shown.
	 */
	public Table2D( Context context ){
		super( context );
	}

	public Table2D( Context context, AttributeSet attrs ){
		super( context, attrs );
		prepare( context, attrs );
	}

	public Table2D( Context context, AttributeSet attrs, int defStyle ){
		super( context, attrs, defStyle );
		prepare( context, attrs );
	}

	@TargetApi( 21 )
	public Table2D( Context context, AttributeSet attrs, int defStyle, int defStyleRes ){
		super( context, attrs, defStyle, defStyleRes );
		prepare( context, attrs );
	}

	private void prepare( Context context, AttributeSet attrs ){
		_param = Table2DParameter.create( context, attrs );
	}

	public Table2DParameter getParameter(){
		return _param;
	}

	/**
	 * A null param keeps the one read from XML, and the call fails only when neither exists. A
	 * second call reuses the adapter, swaps the data source and rebinds it to the list.
	 */
	public boolean setupTable2D( Table2DParameter param, ITable2DDataSource dataSource ){

		if( param == null ){
			if( _param == null ){
				//エラー.
				MethodLog.e( "param\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044" );
				return false;
			}
		}
		else{
			_param = param;
		}

		Table2DAdapter adapter = _adapter;
		if( adapter == null ){
			adapter = new Table2DAdapter( this, dataSource );
			_adapter = adapter;
			setAdapter( adapter );
		}
		else{
			adapter.setupTable2DAdapeter( dataSource );
			setAdapter( adapter );
		}

		return true;
	}


}
