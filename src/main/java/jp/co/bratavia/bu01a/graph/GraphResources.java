/*
 * Holds the shared paints, colors, unit names, text converters and bitmaps that graph drawing code
 * asks for by style index. setup(GraphView) must run first: it fills the per-style arrays and
 * builds every paint, and most getters depend on it. A single mutable _paint is reused for stroke,
 * fill, base and cursor drawing, and _paintStyle records which setup it currently holds so
 * repeated requests skip reconfiguration. _meterPaint is kept separate for text, and the bitmap
 * canvas is created once and then retargeted at each bitmap passed in.
 */
package jp.co.bratavia.bu01a.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.lib.lang.FloatTextConverter;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.textview.TextView;

public class GraphResources {
	public static final float LINE_STROKE_WIDTH = 1.01f;

	/**
	 * Equals -2, so it never collides with -1 (the "unconfigured" marker) or with any non-negative
	 * stroke or fill key.
	 */
	private static final int PAINT_STYLE_CURSOR = -1 - 1;
	private static final float CURSOR_STROKE_WIDTH = 2.0f;

	private GraphEnv _graphEnv;
	private GraphTheme _theme;
	private int _cellResId;
	/**
	 * Cache key for _paint's current setup: 0..10 are stroke styles, 11..21 are fill styles,
	 * PAINT_STYLE_CURSOR is the cursor, and -1 forces the next getter to reconfigure.
	 */
	private int _paintStyle = -1;
	private Paint _paint;
	private Paint _meterPaint;
	private PorterDuffXfermode _darkenXfermode;
	private Paint.FontMetrics _meterFontMetrics;
	private Canvas _bitmapCanvas;
	private int _borderStrokeWidth;
	private int _outerStrokeWidth;
	private int _cursorColor;
	private int _baseColor0;
	private int _baseColor1;
	private Bitmap _eventFlagBitmap;
	private Matrix _drawMatrix;
	private String[] _styledUnitNameArray;
	private PrimitiveTextConverter[] _styledUnitTextConverterArray;
	private int[] _styledColorArray;
	private int _tintColor;

	public GraphResources(int cellResId) {
		_cellResId = cellResId;
	}

	public GraphTheme getTheme() {
		return _theme;
	}

	public int getCellResId() {
		return _cellResId;
	}

	/**
	 * Reads the theme and event-flag settings from the view's GraphEnv, then resolves every
	 * resource. Call it again if the view's environment changes, because the paints and arrays are
	 * only rebuilt here.
	 */
	public void setup(GraphView view) {
		_graphEnv = view.getGraphEnv();
		_theme = _graphEnv.getTheme();

		Context context = view.getContext();
		Resources res = context.getResources();

		// Event Flag
		if (_graphEnv.getEventFlagDataList() != null
				&& _graphEnv.getEventFlagLayerIndex() >= 0) {
			// Loaded only when both the flag list and the layer index are present. Otherwise
			// getEventFlagBitmap and getDrawMatrix stay null.
			_eventFlagBitmap = BitmapFactory.decodeResource(res,
					R.drawable.commonui_icon_flag);
			_drawMatrix = new Matrix();
		}

		// Styled Resources: unit names only for styles 0..8, colors and converters for 0..10
		_styledUnitNameArray = new String[9];
		_styledUnitTextConverterArray = new PrimitiveTextConverter[11];
		_styledColorArray = new int[11];

		PrimitiveTextConverter tcInt0 = CommonResources.getDefault()
				.getIntegerTextConverter();

		initStyle(0, context, res, R.string.kp,
				R.color.graphTorque, tcInt0);
		initStyle(1, context, res, R.string.nm,
				R.color.graphTorque, tcInt0);
		initStyle(2, context, res, R.string.rpm,
				R.color.graphRPM, tcInt0);
		initStyle(3, context, res, R.string.power,
				R.color.graphPower, tcInt0);
		initStyle(4, context, res, R.string.cal,
				R.color.graphCal, tcInt0);
		initStyle(5, context, res, R.string.bpm,
				R.color.graphBPM, tcInt0);
		initStyle(6, context, res, R.string.work,
				R.color.graphCal, tcInt0);
		// Style 7, like 9 and 10, has a color and converter but no unit name, so getStyledUnitName
		// returns null for it.
		initStyledColorUnitTextConverter(7, context,
				R.color.graphInterResult, tcInt0);
		initStyle(8, context, res, R.string.little,
				R.color.graphOxygenVolume, new FloatTextConverter("%.1f"));
		initStyledColorUnitTextConverter(9, context,
				R.color.graphBorder, tcInt0);
		initStyledColorUnitTextConverter(10, context,
				R.color.graphOuter, tcInt0);

		_cursorColor = ContextCompat.getColor(context, R.color.graphCursor);

		_baseColor0 = ContextCompat.getColor(context, R.color.graphBase0);
		_baseColor1 = ContextCompat.getColor(context, R.color.graphBase1);

		_paint = new Paint();
		_paint.setStyle(Paint.Style.FILL);
		_paint.setStrokeCap(Paint.Cap.SQUARE);
		_paint.setStrokeJoin(Paint.Join.MITER);

		_meterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_meterPaint.setStyle(Paint.Style.FILL);
		_meterPaint.setStrokeCap(Paint.Cap.SQUARE);
		_meterPaint.setStrokeJoin(Paint.Join.MITER);
		_meterPaint.setStrokeWidth(LINE_STROKE_WIDTH);
		_meterPaint.setTypeface(TextView.getCreateTypeface(0, context));
		_meterPaint.setTextSize(res
				.getDimensionPixelSize(R.dimen.graphTextSize));
		// Captured after the typeface and size are set, so the metrics match the text that
		// _meterPaint actually draws.
		_meterFontMetrics = _meterPaint.getFontMetrics();

		_darkenXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

		_borderStrokeWidth = res
				.getDimensionPixelSize(R.dimen.graphBorderSize);
		_outerStrokeWidth = res.getDimensionPixelSize(R.dimen.graphOuterSize);
	}

	private void initStyle(int styleIndex, Context context, Resources res,
			int unitResId, int colorResId, PrimitiveTextConverter tc) {
		initStyledUnitName(styleIndex, res, unitResId);
		initStyledColor(styleIndex, context, colorResId);
		initStyledUnitTextConverter(styleIndex, tc);
	}

	private void initStyledColorUnitTextConverter(int styleIndex,
			Context context, int colorResId, PrimitiveTextConverter tc) {
		initStyledColor(styleIndex, context, colorResId);
		initStyledUnitTextConverter(styleIndex, tc);
	}

	private void initStyledUnitName(int styleIndex, Resources res, int resId) {
		// A negative id means "no unit". The slot then stays null.
		if (resId >= 0) {
			_styledUnitNameArray[styleIndex] = res.getString(resId);
		}
	}

	private int initStyledColor(int styleIndex, Context context, int colorResId) {
		int color = 0;
		// A negative id leaves the color at 0, which is fully transparent.
		if (colorResId >= 0) {
			color = ContextCompat.getColor(context, colorResId);
		}
		_styledColorArray[styleIndex] = color;
		return color;
	}

	private void initStyledUnitTextConverter(int styleIndex,
			PrimitiveTextConverter tc) {
		_styledUnitTextConverterArray[styleIndex] = tc;
	}

	public Bitmap getEventFlagBitmap() {
		return _eventFlagBitmap;
	}

	public Matrix getDrawMatrix() {
		return _drawMatrix;
	}

	public String getStyledUnitName(int styleIndex) {
		if (styleIndex >= 0 && styleIndex < _styledUnitNameArray.length) {
			return _styledUnitNameArray[styleIndex];
		}
		return null;
	}

	public int getStyledColor(int styleIndex) {
		if (styleIndex >= 0 && styleIndex < _styledColorArray.length) {
			return _styledColorArray[styleIndex];
		}
		// -1 is returned for out-of-range indices. As an ARGB value it is opaque white.
		return -1;
	}

	public PrimitiveTextConverter getStyledUnitTextConverter(int styleIndex) {
		if (styleIndex >= 0 && styleIndex < _styledUnitTextConverterArray.length) {
			return _styledUnitTextConverterArray[styleIndex];
		}
		return null;
	}

	public int getTintColor() {
		return _tintColor;
	}

	public void setTintColor(int tintColor) {
		_tintColor = tintColor;
	}

	/**
	 * The flip transform is computed once, from the first bitmap's height, and kept for every
	 * later bitmap. With height 100, drawing y=0 lands on row 100 and y=100 lands on row 0.
	 */
	public Canvas getBitmapCanvas(Bitmap bitmap, boolean eraseFlag) {
		if (_bitmapCanvas == null) {
			// flip vertically so that y grows upward
			_bitmapCanvas = new Canvas();
			_bitmapCanvas.scale(1.0f, -1.0f);
			_bitmapCanvas.translate(0, -bitmap.getHeight());
		}
		_bitmapCanvas.setBitmap(bitmap);
		if (eraseFlag) {
			// Color 0 with CLEAR wipes every pixel to transparent before the caller draws.
			_bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		return _bitmapCanvas;
	}

	private Paint getStyledStrokePaint(int styleIndex, float stroke,
			boolean antialias) {
		// The cache is keyed only on the style index, so a second request for the same index keeps
		// the stroke width set by the first. Anti-aliasing is reapplied on every call.
		if (_paintStyle != styleIndex) {
			_paint.setColor(getStyledColor(styleIndex));
			_paint.setStrokeWidth(stroke);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setXfermode(null);
			_paintStyle = styleIndex;
		}
		_paint.setAntiAlias(antialias);
		return _paint;
	}

	public Paint getStyledStrokePaint(int styleIndex) {
		return getStyledStrokePaint(styleIndex, _theme.getLineWidth(),
				_theme.isLineAntialiasing());
	}

	public Paint getStyledFillPaint(int styleIndex) {
		// fill styles are offset past the stroke styles
		int paintStyle = styleIndex + 11;
		if (paintStyle != _paintStyle) {
			_paint.setColor(getStyledColor(styleIndex));
			_paint.setStyle(Paint.Style.FILL);
			_paint.setAntiAlias(_theme.isLineAntialiasing());
			_paint.setXfermode(null);
			_paintStyle = paintStyle;
		}
		return _paint;
	}

	public Paint getModifingStyledFillPaint(int styleIndex) {
		Paint paint = getStyledFillPaint(styleIndex);
		// Callers are expected to alter the returned paint, so the cache is invalidated to make
		// the next getter rebuild it.
		_paintStyle = -1;
		return paint;
	}

	public Paint getStyledMeterPaint(int styleIndex) {
		// Not cached; the color is set on every call. Style and size come from setup.
		_meterPaint.setColor(getStyledColor(styleIndex));
		return _meterPaint;
	}

	public Paint getBorderPaint() {
		return getStyledStrokePaint(9, _borderStrokeWidth,
				true);
	}

	public Paint getOuterPaint() {
		return getStyledStrokePaint(10, _outerStrokeWidth,
				true);
	}

	public Paint.FontMetrics getMeterFontMetrics() {
		return _meterFontMetrics;
	}

	/**
	 * Turns _paint into a DARKEN-blend fill with no anti-aliasing and marks the cache invalid. The
	 * styled getters clear the xfermode when they next rebuild.
	 */
	public Paint getModifiedBasePaint() {
		_paint.setStyle(Paint.Style.FILL);
		_paint.setAntiAlias(false);
		_paint.setXfermode(_darkenXfermode);
		_paintStyle = -1;
		return _paint;
	}

	public int getBasePaintColor(boolean side) {
		// true selects graphBase1 and false selects graphBase0.
		return (side ? _baseColor1 : _baseColor0);
	}

	public Paint getCursorPaint() {
		if (_paintStyle != PAINT_STYLE_CURSOR) {
			_paint.setColor(_cursorColor);
			_paint.setStrokeWidth(CURSOR_STROKE_WIDTH);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setAntiAlias(true);
			_paintStyle = PAINT_STYLE_CURSOR;
		}
		return _paint;
	}
}
