/*
 * Paints the graph's backdrop as a diagonal gradient over the full graph area, composited with a
 * mask shaped like the course. setup reads the program type from the TorqueSender and draws the
 * mask into the _src bitmap with MASK_COLOR. For type 11 the mask is a triangle above the rising
 * diagonal; for other types it is two boxes above a three-step staircase. onDraw then fills the
 * area with the gradient in an offscreen layer and draws _src into that layer with PorterDuff
 * CLEAR. The fill always spans the whole width, whatever percent setNeedsDisplay stores.
 */
package jp.co.bratavia.bu01a.view.Physical_fitness;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.activities.mode.physical_fitness.RunActivity;
import jp.co.bratavia.bu01a.data.PhysicalFitnessData;

public class GraphBgView extends GraphViewBase {

	private PhysicalFitnessData _data;
	private int _progType;
	private boolean _isResult;
	private Paint _paint;

	Bitmap _dst;
	Bitmap _src;
	private float _percent;
	private float _gx;
	private float _gy;
	private float _gw;
	private float _gh;
	private RectF _rectf;
	/**
	 * Four gradient stops that LinearGradient spaces evenly, because drawForRun passes null
	 * positions; the last two are equal, so the final third of the ramp is flat.
	 */
	private int[] colors = new int[]{0xff777983,
			0xff80828a,
			0xff878991,
			0xff878991};

	public GraphBgView(Context context) {
		super(context);
	}

	public GraphBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphBgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//------------------------------------------------------------

	public void setup(PhysicalFitnessData data,
					  RunActivity.TorqueSender torqueSender,
					  boolean isResult) {
		_data = data;
		_progType = torqueSender.getProgType();
		_isResult = isResult;

		// Each setup call creates a new Paint, so no shader or xfermode left by an earlier draw
		// reaches the mask drawing below; onDraw treats a null _paint as not yet set up.
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Width and height come from the base class's layout values, which stay 0 until onLayout
		// runs. Bitmap.createBitmap rejects a zero width or height, so setup must be called after
		// layout.
		int gx = (int) getGX();
		int gy = (int) getGY();
		int gw = (int) getGW();
		int gh = (int) getGH();

		_dst = Bitmap.createBitmap(gx + gw, gy + gh, Bitmap.Config.ARGB_8888);
		_src = Bitmap.createBitmap(gx + gw, gy + gh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_src);
		// Type 11 masks the triangle with corners at top-left, bottom-left and top-right, which is
		// everything above the diagonal from bottom-left to top-right.
		if (_progType == 11) {
			drawTriangle(canvas, _paint, gx, gy, gx, gy + gh, gx + gw, gy, MASK_COLOR);
		} else {
			// With gw 300 and gh 150, the first box covers x 0 to 99.9 and y 0 to 99, and the
			// second covers x 99 to 199.5 and y 0 to 50.25. That leaves unmasked steps one third,
			// two thirds and fully high.
			drawBox(canvas, _paint, gx, gy, gx + gw * 0.333f, gy + gh * 0.66f, MASK_COLOR);
			drawBox(canvas, _paint, gx + gw * 0.33f, gy, gx + gw * 0.33f + gw * 0.335f, gy + gh * 0.335f, MASK_COLOR);
		}
	}

	/**
	 * Redraws only when the value changes, so repeating the same percent costs no redraw.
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
		// Always draws the full width, so _percent has no effect on this view.
		drawForRun(canvas, 1.0f);
	}

	/**
	 * The origin comes from this class's own _gx and _gy fields rather than from the base class's
	 * getLeftX and getLeftY.
	 */
	private float getGX() {
		return _gx;
	}

	private float getGY() {
		return _gy;
	}

	private float getGW() {
		return getW();
	}

	private float getGH() {
		return getH();
	}

	/**
	 * Scales the filled width by per (1.0 covers all of gw) and runs the gradient from the
	 * top-left to the bottom-right of the filled part. It fills that part inside a layer, then
	 * draws the mask bitmap over it in CLEAR mode.
	 */
	private void drawForRun(Canvas canvas, float per) {
		float gx = getGX();
		float gy = getGY();
		float gw = getGW();
		float gh = getGH();

		LinearGradient gradient = new LinearGradient(gx, gy, gx + gw * per, gy + gh, colors, null, Shader.TileMode.CLAMP);
		_paint.setShader(gradient);

		// グラデーションで塗りつぶす
		int sl = canvas.saveLayer(gx, gy, gx + gw * per, gy + gh, _paint, Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawRect(gx, gy,gx + gw * per, gy + gh, _paint);
		// マスク部分をくり抜く
		_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawBitmap(_src, 0, 0, _paint);
		// Resetting the xfermode makes the next frame's drawRect paint normally instead of
		// clearing.
		_paint.setXfermode(null);
		canvas.restoreToCount(sl);
	}
}
