/*
 * Paints the graph's progress fill: a gradient that grows from the left edge to a fraction of the
 * width, composited with the same course-shaped mask as GraphBgView. setup reads the program type
 * and draws the mask into _src with MASK_COLOR. For type 11 the mask is a triangle above the
 * diagonal; for other types it is two boxes above a staircase. setNeedsDisplay stores the fraction
 * and invalidates the view. onDraw draws that fraction, or the full width when the view shows a
 * result.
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
import jp.co.bratavia.lib.widget.ImageView;

/**
 * 体力測定のグラフを描画する。
 */
public class GraphView extends GraphViewBase {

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
	 * Four evenly spaced gradient stops, the middle two equal.
	 */
	private int[] colors = new int[]{0xff1a388f,
			0xff1d6dbc,
			0xff1d6dbc,
			0xff1f83cf};

	private ImageView _bgView;

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//------------------------------------------------------------

	public void setup(PhysicalFitnessData data, RunActivity.TorqueSender torqueSender, boolean isResult) {
		_data = data;
		_progType = torqueSender.getProgType();
		_isResult = isResult;

		// A fresh Paint per setup keeps any shader or CLEAR mode from an earlier draw out of the
		// mask drawing. A null _paint tells onDraw that setup has not run.
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// getW and getH are 0 until onLayout, and Bitmap.createBitmap rejects a zero width or
		// height, so setup must follow layout.
		int gx = (int) getGX();
		int gy = (int) getGY();
		int gw = (int) getGW();
		int gh = (int) getGH();

		_dst = Bitmap.createBitmap(gx + gw, gy + gh, Bitmap.Config.ARGB_8888);
		_src = Bitmap.createBitmap(gx + gw, gy + gh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_src);
		// These are the same mask shapes GraphBgView draws, so the fill and the backdrop are
		// treated with the same outline.
		if (_progType == 11) {
			drawTriangle(canvas, _paint, gx, gy, gx, gy + gh, gx + gw, gy, MASK_COLOR);
		} else {
			drawBox(canvas, _paint, gx, gy, gx + gw * 0.333f, gy + gh * 0.66f, MASK_COLOR);
			drawBox(canvas, _paint, gx + gw * 0.33f, gy, gx + gw * 0.33f + gw * 0.335f, gy + gh * 0.335f, MASK_COLOR);
		}
	}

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
		// A result screen shows the whole course filled. During a run, the fill follows the last
		// percent passed to setNeedsDisplay, which starts at 0.
		if (_isResult) {
			drawForRun(canvas, 1f);
		} else {
			drawForRun(canvas, _percent);
		}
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

	/**
	 * per is the filled fraction of the width. The drawing steps match GraphBgView, except that
	 * the fill width varies and nothing is drawn below one pixel.
	 */
	private void drawForRun(Canvas canvas, float per) {
		float gx = getGX();
		float gy = getGY();
		float gw = getGW();
		float gh = getGH();
		// Drawing is skipped while the filled width is one pixel or less. With gw 300 and per
		// 0.003 the width is 0.9, so nothing is drawn; at per 0, no zero-width layer or gradient
		// is created.
		if (gw * per > 1) {
			// The gradient spans only the filled part, so the stops stretch as per grows rather
			// than staying fixed to the full width. CLAMP holds the end colours outside that span.
			LinearGradient gradient = new LinearGradient(gx, gy, gx + gw * per, gy + gh, colors, null, Shader.TileMode.CLAMP);
			_paint.setShader(gradient);

			// グラデーションで塗りつぶす
			int sl = canvas.saveLayer(gx, gy, gx + gw * per, gy + gh, _paint, Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawRect(gx, gy, gx + gw * per, gy + gh, _paint);
			// マスク部分をくり抜く
			_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawBitmap(_src, 0, 0, _paint);
			// Clearing the xfermode lets the next frame's drawRect paint instead of clearing.
			_paint.setXfermode(null);
			canvas.restoreToCount(sl);
		}
	}
}
