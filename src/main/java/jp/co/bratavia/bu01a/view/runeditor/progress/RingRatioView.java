/*
 * Draws one rounded arc whose sweep follows a percentage, as the ring of a progress display. The
 * stroke width and the inset from the edges scale with the view's width against a 354-unit
 * reference, giving 10 and 52 units at that size. onLayout recomputes the arc's rectangle,
 * setPercent stores a new value and asks for a redraw, and onDraw draws nothing while the percent
 * is negative.
 */
package jp.co.bratavia.bu01a.view.runeditor.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;

/**
 * リング比率ビュー.
 */
public class RingRatioView extends View
{
/*
 * RingRatioView の static メンバ.
 */

	/** 進行状態メーター幅. */
	private static final float WIDTH	= 10;

/** 基準画像幅. */
	private static final int IMAGE_WIDTH	= 354;

/** マージン. */
	private static final int MARGIN	= 52;

/** 開始角度. */
	private static final float START_DEGREE	= 273.6f;

/*
 * RingRatioView のメンバ変数.
 */

/** メーター太さ. */
	private int _meterWidth;

/** パーセント. */
	private float _percent = -1f;

/** 円表記領域. */
	private RectF _rect;

/** 描画ペイント. */
	private Paint _paint;

/*
 * コンストラクタ.
 */

	public RingRatioView( Context context )
	{
		super( context );
		prepare();
	}

	public RingRatioView( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
		prepare();
	}

	public RingRatioView( Context context, AttributeSet attributeSet, int defStyle )
	{
		super( context, attributeSet, defStyle );
		prepare();
	}

	@TargetApi(21)
	public RingRatioView( Context context, AttributeSet attributeSet, int defStyle, int defStyleRes )
	{
		super( context, attributeSet, defStyle, defStyleRes );
		prepare();
	}

/*
 * 準備.
 */

	/**
	 * 作成準備.
	 */
	private void
	prepare()
	{
		_rect	= new RectF();
		// Starts as an inverted rectangle at the integer extremes, so the first real layout always
		// differs from it.
		_rect.set( Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE );

		_paint	= new Paint();
		// Stroke style with a round cap draws only the ring's outline, with rounded ends.
		_paint.setColor( ContextCompat.getColor( getContext(), R.color.timeTrialGauge ) );
		_paint.setStyle( Paint.Style.STROKE );
		_paint.setStrokeCap( Paint.Cap.ROUND );
		_paint.setAntiAlias( true );
	}

/*
 * レイアウト.
 */

	@Override
	protected void
	onLayout( boolean changed, int l, int t, int r, int b )
	{
		super.onLayout( changed, l, t, r, b );

		// Passes local coordinates, so the rectangle starts at 0,0 and spans the view's width and
		// height.
		setRect( 0, 0, r - l, b - t );
	}

/*
 * 設定.
 */

	/**
	 * 進捗比率を設定.
	 *
	 * @param percent 進捗比率.
	 */
	public void
	setPercent( float percent )
	{
		// An unchanged percent skips the redraw.
		if( percent == _percent ) return;

		_percent	= percent;

		invalidate();
	}

	/**
	 * 表示領域等、形状設定.
	 *
	 * @param l View Layout Left.
	 * @param t View Layout Top.
	 * @param r View Layout Right.
	 * @param b View Layout Bottom.
	 * @return 変更されたらtrue.
	 */
	private boolean
	setRect( int l, int t, int r, int b )
	{
		float	width	= r - l;
		// The stroke width is scaled from the reference image; for example a 300-wide view gives
		// round(8.47) = 8, and a 708-wide view gives 20.
		_paint.setStrokeWidth( (float)Math.round(WIDTH * width / IMAGE_WIDTH) );

		// The same margin, taken from the width, insets all four sides; a 300-wide view gets
		// round(44.07) = 44, so the rectangle runs from 44 to 256 across.
		int marginX	= Math.round( width * MARGIN / IMAGE_WIDTH );

		l	+= marginX;
		t	+= marginX;
		r	-= marginX;
		b	-= marginX;

		boolean updateFlag
			 = l != _rect.left
			|| t != _rect.top
			|| r != _rect.right
			|| b != _rect.bottom;

		_rect.set( l, t, r, b );

		return updateFlag;
	}

/*
 * 内容.
 */

	/** @exclude */
	@Override
	public void
	onDraw( Canvas canvas )
	{
		float	percent	= _percent;
		// The initial -1 means nothing has been set yet, so no arc is drawn.
		if( percent < 0 ) return;

		// Any value above 100 is drawn as 102, a sweep of 367.2 degrees, slightly more than a full
		// turn.
		if( percent > 100 )
		{
			percent	= 102;
		}
		// For example, 25 percent sweeps 90 degrees.
		float sweep	= 360f * percent / 100;

		// Canvas angles run clockwise from the 3 o'clock position, so 273.6 starts just past the
		// top; false draws the arc alone, without lines to the center.
		canvas.drawArc( _rect, START_DEGREE, sweep, false, _paint );
	}
}
