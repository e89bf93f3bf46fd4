/*
 * Lays out one grid row as a horizontal LinearLayout of cells and draws separator lines over it.
 * init must run once before setupTable2DRow, because it stores the table and builds the cell array
 * that setupTable2DRow walks. The adapter calls init only for new views and calls setupTable2DRow
 * on every bind. dispatchDraw paints the separators first, and the children are drawn after the
 * lines.
 */
package jp.co.bratavia.lib.widget.table2d;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Table2DRow extends LinearLayout {

	private Table2D _table;
	private boolean _isHSeparaterNeeded;
	private View[]  _cellArray;

	public Table2DRow( Context context ){
		super( context );
	}

	public Table2DRow( Context context, AttributeSet attrs ){
		super( context, attrs );
	}

	public Table2DRow( Context context, AttributeSet attrs, int defStyle ){
		super( context, attrs, defStyle );
	}

	@TargetApi( 21 )
	public Table2DRow( Context context, AttributeSet attrs, int defStyle, int defStyleRes ){
		super( context, attrs, defStyle, defStyleRes );
	}

	public void init( Table2D table, int position, ITable2DDataSource dataSource ){

		_table = table;

		Table2DParameter param = table.getParameter();

		boolean isWeightNeeded = param.isWidthWeightEnabled();

		// Without weights, every cell lacking its own params shares this one object with weight 1.
		LinearLayout.LayoutParams defParam = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1 );

		final int WIDTH_COUNT = param.getWidthCount();

		View cells[] = new View[ WIDTH_COUNT ];
		_cellArray = cells;

		for( int cellIndex = 0; cellIndex < WIDTH_COUNT; cellIndex++ ){

			View cell = dataSource.createTable2DCell( table, cellIndex, position );
			cells[ cellIndex ] = cell;

			// A cell with no layout params gets weight-sized params. Existing params are forced to
			// zero width and full height with the column's weight, which is 1 when no weights are
			// configured.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cell.getLayoutParams();
			if( lp == null ){
				if( isWeightNeeded ){
					lp = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, param.getWidthWeightAtIndex( cellIndex ) );
				}
				else{
					lp = defParam;
				}
			}
			else{
				lp.width = 0;
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;

				lp.weight = param.getWidthWeightAtIndex( cellIndex );
			}

			addView( cell, lp );
		}
	}

	public void setupTable2DRow( int rowIndex, ITable2DDataSource dataSource ){

		Table2DParameter param = _table.getParameter();

		int HEIGHT_COUNT = param.getHeightCount();
		// Only the last row skips its bottom line, so lines fall between rows and not below the
		// grid.
		_isHSeparaterNeeded = ( rowIndex != HEIGHT_COUNT - 1 );

		final int WIDTH_COUNT = param.getWidthCount();
		for( int cellIndex = 0; cellIndex < WIDTH_COUNT; cellIndex++ ){
			dataSource.setupTable2DCell( _table, _cellArray[ cellIndex ], cellIndex, rowIndex );
		}
	}

	protected boolean isHorizontalSeparaterDrawNeeded(){
		return _isHSeparaterNeeded;
	}

	protected boolean isVerticalSeparatorDrawNeeded(){
		return true;
	}

	protected Paint createSeparaterPaint(){

		Paint paint = new Paint();

		Table2DParameter param = _table.getParameter();

		paint.setStrokeWidth( param.getSeparaterWidth() );
		paint.setColor( param.getSeparaterColor() );

		return paint;
	}

	protected void drawHorizontalSeparater( Canvas canvas, Paint paint ){

		int paramWidth = _table.getParameter().getSeparaterWidth();
		// The line is raised by the separator width so it stays inside the row.
		float y = getHeight() - paramWidth;

		canvas.drawLine( 0, y, getWidth(), y, paint );
	}

	protected void drawVerticalSeparaters( Canvas canvas, Paint paint ){

		Table2DParameter param = _table.getParameter();

		int widthCount = param.getWidthCount();
		if( widthCount <= 1 ){
			return;
		}

		float totalWeight = param.getTotalWidthWeight();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		int separatorWidth = param.getSeparaterWidth();

		// Separator i sits at the right edge of column i-1. With weights {1,2,1}, a width of 400
		// and a separator of 2, lines land at x=98 and x=298.
		float accumulatedWeight = param.getWidthWeightAtIndex( 0 );

		for( int widthIndex=1; widthIndex < widthCount; widthIndex++ ){

			// The enabled flag is looked up by the column to the left of the line.
			if( param.isVerticalSeparatorEnabledAtIndex( widthIndex - 1 ) ){
				float x = ( viewWidth * accumulatedWeight / totalWeight ) - separatorWidth;
				canvas.drawLine( x, 0, x, viewHeight, paint );
			}

			accumulatedWeight += param.getWidthWeightAtIndex( widthIndex );
		}
	}

	@Override
	protected void dispatchDraw( Canvas canvas ){

		boolean drawHSeparator = isHorizontalSeparaterDrawNeeded();
		boolean drawVSeparator = isVerticalSeparatorDrawNeeded();

		// A zero separator width skips all drawing; otherwise a new paint is built on each draw.
		if( ( drawHSeparator || drawVSeparator ) && _table.getParameter().getSeparaterWidth() > 0 ){

			Paint paint = createSeparaterPaint();

			if( drawHSeparator ){
				drawHorizontalSeparater( canvas, paint );
			}

			if( drawVSeparator ){
				drawVerticalSeparaters( canvas, paint );
			}
		}

		super.dispatchDraw( canvas );

	}


}
