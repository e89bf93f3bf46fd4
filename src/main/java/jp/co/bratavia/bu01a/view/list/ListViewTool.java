/*
 * Draws the same set of parallel line segments several times, each pass offset so the passes form
 * adjacent bands of their own color and width.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

public class ListViewTool
{
	/**
	 * coordinates holds triples of (position, start, end), so its length must be a multiple of 3.
	 * The pass count is the longer of the color and width lists, and the shorter list repeats its
	 * last entry. Null widths keep the paint's current stroke width. Each pass moves the offset by
	 * half the previous width plus half its own, so bands abut: widths {2,4} put the second pass
	 * at +3, covering 1 to 5. sign360 reverses the direction. The paint is returned so the caller
	 * can reuse it.
	 */
	public static Paint drawLines(
		Context context,
		Canvas canvas,
		Paint paint,
		float[] widths,
		boolean sign360,
		int[] colorResIds,
		float[] coordinates,
		boolean vertical)
	{
		if (paint == null) paint = new Paint();

		int colistColorCount	= 1;
		int colistWidthCount	= 1;

		float fdist		= 0;
		float currWidth	= 0;
		if (colorResIds != null)	colistColorCount	= colorResIds.length;
		if (widths == null)			currWidth			= paint.getStrokeWidth();
		else						colistWidthCount	= widths.length;

		int iMax = (colistColorCount >= colistWidthCount) ? colistColorCount : colistWidthCount;
		int jMax = coordinates.length;
		for (int i = 0; i < iMax; i++)
		{
			if (colorResIds != null) paint.setColor(ContextCompat.getColor(context, colorResIds[Math.min(i, colistColorCount - 1)]));
			if (widths != null) {
				currWidth = widths[Math.min(i, colistWidthCount - 1)];
				paint.setStrokeWidth(currWidth);
			}

			float halfWidth = sign360 ? -currWidth : currWidth;
			halfWidth /= 2;

			if (i != 0) fdist += halfWidth;
			for (int j = 0; j < jMax; j += 3)
			{
				// In vertical mode the position is an x coordinate and start and end are y values;
				// otherwise the roles swap.
				if (vertical) {
					float pos = coordinates[j + 0] + fdist;
					canvas.drawLine(pos, coordinates[j + 1], pos, coordinates[j + 2], paint);
				} else {
					float pos = coordinates[j + 1] + fdist;
					canvas.drawLine(coordinates[j + 0], pos, coordinates[j + 2], pos, paint);
				}
			}
			fdist += halfWidth;
		}

		return paint;
	}
}
