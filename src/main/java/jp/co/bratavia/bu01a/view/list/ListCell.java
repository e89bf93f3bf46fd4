/*
 * A list-row base that paints a cell with a colored gap strip along the top, a background fill
 * below it, and divider lines between nested children. createDisplayResource supplies one Paint,
 * three colors (gap, background, separator) and one pixel size (the gap height), read back through
 * the index constants. Drawing happens only after that resource has been installed with
 * setDisplayResource.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;

public abstract class ListCell extends CommonSeparatedView
{
	protected static final int	COLOR_INDEX_CELL_GAP		= 0;
	protected static final int	COLOR_INDEX_CELL_BACKGROUND	= 1;
	protected static final int	COLOR_INDEX_CELL_SEPARATOR	= 2;
	protected static final int	PIXEL_SIZE_INDEX_CELL_GAP	= 0;

//	---------------------------------------------------------------------------
//	<constructor>
//	---------------------------------------------------------------------------

	public ListCell(Context context) {
		super(context);
	}

	public ListCell(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public ListCell(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
	}

	public ListCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		super(context, attrs, defStyleAttr, defStyleRes);
	}

//	---------------------------------------------------------------------------
//	<CommonSeparatedView実装>
//	---------------------------------------------------------------------------

	@Override
	public DisplayResource createDisplayResource()
	{
		// Color indexes follow the COLOR_INDEX_CELL_* constants, and the single pixel size is
		// PIXEL_SIZE_INDEX_CELL_GAP.
		DisplayResource dRsrc = new DisplayResource();

		dRsrc.setPaint(new Paint());
		dRsrc.setColors(getContext(), new int[]{
			R.color.listCellGap,
			R.color.listCellBackground,
			R.color.listCellSeparator
		});
		dRsrc.setPixelSizes(getResources(), new int[]{
			R.dimen.tableCellBorderWidth
		});
	    
		return dRsrc;
	}

	@Override
	protected boolean drawPreOrganelle(Canvas canvas, View v, int depth, int intPath, boolean isLast, float x, float y, int childOrentation)
	{
		DisplayResource dRsrc = getDisplayResource();
		// Without a resource nothing is drawn and the walk does not descend.
		if (dRsrc == null) return false;

		Paint paint = dRsrc.getPaint();
		// For example, with width 300 and gap 2: rect (0,0,300,2) in the gap color, background
		// from y=2 down, then a separator line along y=2.
		if (depth == 0) {
			float vW = (float)getWidth();
			float lineHeight = (float)dRsrc.getPixelSizeAtIndex(PIXEL_SIZE_INDEX_CELL_GAP);

			paint.setColor(dRsrc.getColorAtIndex(COLOR_INDEX_CELL_GAP));
			canvas.drawRect(0, 0, vW, lineHeight, paint);

			paint.setColor(dRsrc.getColorAtIndex(COLOR_INDEX_CELL_BACKGROUND));
			canvas.drawRect(0, lineHeight, vW, (float)getHeight(), paint);

			paint.setColor(dRsrc.getColorAtIndex(COLOR_INDEX_CELL_SEPARATOR));
			canvas.drawLine(0, lineHeight, vW, lineHeight, paint);

		} else
		if (!isLast)
		{
			float x1;
			float y1;
			if (childOrentation == LinearLayout.HORIZONTAL) {
				x1 = x + v.getWidth();
				y1 = y + v.getHeight();

				// top-level children start below the cell gap
				float y0 = (depth == 1) ? dRsrc.getPixelSizeAtIndex(PIXEL_SIZE_INDEX_CELL_GAP) : y;
				canvas.drawLine(x1, y0, x1, y1, paint);

			} else
			if (childOrentation == LinearLayout.VERTICAL) {
				x1 = x + v.getWidth();
				y1 = y + v.getHeight();
				canvas.drawLine(x, y1, x1, y1, paint);
			}
		}

		return true;
	}
}
