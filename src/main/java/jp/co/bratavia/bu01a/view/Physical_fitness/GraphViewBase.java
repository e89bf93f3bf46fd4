/*
 * Abstract base for the graph layers: it records the drawable area at each layout and supplies
 * fill and stroke helpers for rectangles, lines, triangles and quadrilaterals. onLayout sets the
 * area to the whole view, with origin 0,0 and size equal to the view's width and height.
 * Subclasses read that area through getLeftX, getLeftY, getW and getH. Every helper writes colour
 * and style into the Paint it is given, and those settings remain on that Paint for the caller's
 * later draws.
 */
package jp.co.bratavia.bu01a.view.Physical_fitness;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class GraphViewBase extends View {

	protected static final int BACKGROUND_COLOR = 0xffCCCCCC;
	/**
	 * This is the colour the subclasses use when drawing mask shapes into their _src bitmaps.
	 */
	protected static final int MASK_COLOR = 0xffa0a6b1;
	protected static final int MARK_COLOR = 0xff0000FF;

	/**
	 * These area fields stay 0 until the first onLayout, so any size read before layout is 0.
	 */
	private float _leftX;
	private float _leftY;
	private float _width;
	private float _height;

	public GraphViewBase(Context context) {
		super(context);
	}

	public GraphViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//------------------------------------------------------------

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The area is recomputed on every layout pass, so a resize updates it. The left and top
		// parameters are relative to the parent and are not used; the area starts at the view's
		// own 0,0.
		super.onLayout(changed, left, top, right, bottom);

		int width = getWidth();
		int height = getHeight();
		_leftX = 0;
		_leftY = 0;
		_width = width;
		_height = height;
	}

	//------------------------------------------------------------

	protected float getLeftX() {
		return _leftX;
	}

	protected float getLeftY() {
		return _leftY;
	}

	protected float getW() {
		return _width;
	}

	protected float getH() {
		return _height;
	}

	//------------------------------------------------------------

	protected void drawBox(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, int color) {
		// Fills the rectangle from (x1,y1) to (x2,y2). The Paint keeps the FILL style and this
		// colour afterwards.
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x1, y1, x2, y2, paint);
	}

	/**
	 * Strokes one line with its width centred on the line, so half the width falls on each side.
	 * It also turns antialiasing on for the Paint, and it stays on.
	 */
	protected void drawLine(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, int color, float strokeWidth) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * Fills the triangle through the three points; close() joins the third point back to the
	 * first.
	 */
	protected void drawTriangle(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, float x3, float y3, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		//新しくPathオブジェクトを作成する
		Path mPath = new Path();
		//座標を指定する
		mPath.moveTo(x1, y1);
		mPath.lineTo(x2, y2);
		mPath.lineTo(x3, y3);
		mPath.close();
		canvas.drawPath(mPath, paint);
	}

	/**
	 * Fills a quadrilateral with the points joined in the order given, so points passed out of
	 * order produce a self-crossing outline.
	 */
	protected void drawBox4(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		//新しくPathオブジェクトを作成する
		Path mPath = new Path();
		//座標を指定する
		mPath.moveTo(x1, y1);
		mPath.lineTo(x2, y2);
		mPath.lineTo(x3, y3);
		mPath.lineTo(x4, y4);
		mPath.close();
		canvas.drawPath(mPath, paint);
	}

	/**
	 * Draws the triangle as an outline only, in STROKE style at the given width. close() makes the
	 * last edge and its corner join like the others.
	 */
	protected void drawTriangleSt(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, float x3, float y3, int color, float strokeWidth) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		//新しくPathオブジェクトを作成する
		Path mPath = new Path();
		//座標を指定する
		mPath.moveTo(x1, y1);
		mPath.lineTo(x2, y2);
		mPath.lineTo(x3, y3);
		mPath.close();
		canvas.drawPath(mPath, paint);
	}
}
