/*
 * Draws the outline that frames the graph course. setup renders it once into the _src bitmap, and
 * onDraw copies that bitmap on every frame. For program type 11 it strokes the right triangle
 * under the rising diagonal three times, with widths 3, 2 and 1. For other types it strokes the
 * three-step staircase twice, with widths 4 then 2. onDraw draws nothing while _paint is null, so
 * setup must run first.
 */
package jp.co.bratavia.bu01a.view.Physical_fitness;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.activities.mode.physical_fitness.RunActivity;
import jp.co.bratavia.bu01a.data.PhysicalFitnessData;

public class GraphWkView extends GraphViewBase {

	private PhysicalFitnessData _data;
	private int _progType;
	private boolean _isResult;
	private Paint _paint;

	Bitmap _src;
	private float _percent;
	private int[] colors = new int[]{0xff777983,
			0xff80828a,
			0xff878991,
			0xff878991};

	public GraphWkView(Context context) {
		super(context);
	}

	public GraphWkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphWkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphWkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//------------------------------------------------------------

	public void setup(PhysicalFitnessData data,
					  RunActivity.TorqueSender torqueSender,
					  boolean isResult) {
		_data = data;
		_progType = torqueSender.getProgType();
		_isResult = isResult;

		// Each setup creates a new Paint. The stroke helpers change its colour, style and width,
		// and onDraw reuses it only to copy the bitmap.
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// These sizes come from the base class's layout values. They are 0 before onLayout, and
		// createBitmap rejects a zero size.
		int gx = (int) getGX();
		int gy = (int) getGY();
		int gw = (int) getGW();
		int gh = (int) getGH();

		// The bitmap spans from the view origin to the far corner of the graph area, so onDraw
		// draws it at 0,0 with no offset.
		_src = Bitmap.createBitmap(gx + gw, gy + gh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_src);
		if (_progType == 11) {
			// The passes go from widest to narrowest, so each thinner stroke stays visible over
			// the wider one beneath it.
			tris(canvas, 0xff74757c, 3);
			tris(canvas, 0xff92969f, 2);
			tris(canvas, 0xffd9dde7, 1);
		} else {
			// The width-4 pass comes first, so the width-2 stroke lies on top of it.
			boxs(canvas, 0xff74757c, 4);
			boxs(canvas, 0xffd9dde7, 2);
		}
	}

	/**
	 * Strokes the triangle with corners at bottom-left, top-right and bottom-right. The top-right
	 * corner is lowered by lineWidth, for example by 3 in the first pass.
	 */
	private void tris(Canvas canvas, int color, float lineWidth) {
		int gx = (int) getGX();
		int gy = (int) getGY();
		int gw = (int) getGW();
		int gh = (int) getGH();

		drawTriangleSt(canvas, _paint, gx, gy + gh, gx + gw, gy + lineWidth, gx + gw, gy + gh, color, lineWidth);
	}

	// 3段の階段状の外枠を描く
	private void boxs(Canvas canvas, int color, float lineWidth) {
		int gx = (int) getGX();
		int gy = (int) getGY();
		int gw = (int) getGW();
		int gh = (int) getGH();

		// Every point shifts by lineWidth: the left and top edges move right and down, the right
		// and bottom edges move in, and the step points move right and down. With gw 300, gh 150
		// and width 4, this gives x0 4, x1 296, y0 4, y1 146, xa 103.9, xb 103, xc 203.5, ya 103
		// and yb 54.25.
		float x0 = gx + lineWidth;
		float y0 = gy + lineWidth;
		float x1 = gx + gw * 1.0f - lineWidth;
		float y1 = gy + gh * 1.0f - lineWidth;

		float xa = gw * 0.333f + gx + lineWidth;
		float xb = gw * 0.33f + gx + lineWidth;
		float xc = gw * 0.665f + gx + lineWidth;
		float ya = gh * 0.66f + gy + lineWidth;
		float yb = gh * 0.335f + gy + lineWidth;

		// The segments go along the top of the lowest step, up to the middle step, across it, up
		// to the top step, across to the right edge and down the right side. The last two draw the
		// bottom and the left side, closing the outline at (x0, ya).
		drawLine(canvas, _paint, x0, ya, xa, ya, color, lineWidth);
		drawLine(canvas, _paint, xa, ya, xb, yb, color, lineWidth);
		drawLine(canvas, _paint, xb, yb, xc, yb, color, lineWidth);
		drawLine(canvas, _paint, xc, yb, xc, y0, color, lineWidth);
		drawLine(canvas, _paint, xc, y0, x1, y0, color, lineWidth);
		drawLine(canvas, _paint, x1, y0, x1, y1, color, lineWidth);
		drawLine(canvas, _paint, x0, y1, x1, y1, color, lineWidth);
		drawLine(canvas, _paint, x0, ya, x0, y1, color, lineWidth);
	}

	/**
	 * Stores the value and invalidates the view when it changes, although the bitmap onDraw copies
	 * does not depend on it.
	 */
	public void setNeedsDisplay(float percent) {
		if (_percent != percent) {
			_percent = percent;
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (_paint == null) {
			//初期化が済んでいなければ描画しない
			return;
		}
		// Copies the prebuilt outline; nothing is recomputed per frame.
		canvas.drawBitmap(_src, 0, 0, _paint);
	}

	private float getGX() {
		return getLeftX();
	}

	private float getGY() {
		return getLeftY();
	}

	private float getGW() {
		return getW();
	}

	private float getGH() {
		return getH();
	}
}
