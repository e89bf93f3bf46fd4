/*
 * Draws the fixed backdrop of a two-sided polar torque graph. For each range value it draws a pair
 * of half-circles, one opening left and one opening right, around two centres set apart
 * horizontally. It also draws a number for each ring and a unit caption at the middle. Centre,
 * radius and side offset come from GraphViewBase, and the ring for the first range value always
 * has radius getR(), which matches how GraphView scales torque. setup() must run before anything
 * is drawn, because it creates the paint and font metrics that onDraw checks for.
 */
package jp.co.bratavia.bu01a.view.poweranalysis;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RangeDataList;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * トルクグラフの背景を描画する
 */
public class GraphBackgroundView
extends GraphViewBase {

	//**************************************************************************
	// フィールド
	//**************************************************************************
	private Paint.FontMetrics _fontMetrics;
	private Paint _paint;
	private RectF _rect;

	//--------------------------------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------------------------------
	public GraphBackgroundView(Context context){
		super(context);
	}

	public GraphBackgroundView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public GraphBackgroundView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public GraphBackgroundView(Context context, AttributeSet attrs, int defStyle, int defStyle2){
		super(context, attrs, defStyle, defStyle2);
	}
	
	//--------------------------------------------------------------------------
	// init
	//--------------------------------------------------------------------------
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		// _rect is created only here, so onDraw depends on this view having been inflated from a
		// layout.
		this._rect = new RectF();
	}
	
	//--------------------------------------------------------------------------
	// setup
	//--------------------------------------------------------------------------
	public void setup(RangeDataList.RangeData data){
		// The paint and font metrics are built on the first call only; later calls just swap the
		// range data.
		if (this._paint == null) {
			Context context = this.getContext();
			
			Resources r = context.getResources();
			
			this._paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this._paint.setColor(ContextCompat.getColor(this.getContext(), R.color.powerAnalysisGraphGauge));
			this._paint.setStrokeWidth(1);
			
			{
				Typeface t = TextView.getCreateTypeface(Typeface.NORMAL, context);
				this._paint.setTypeface(t);
			}
			
			this._paint.setTextSize(r.getDimensionPixelSize(R.dimen.graphTextSize));
			this._fontMetrics = this._paint.getFontMetrics();
		}
		
		this.setRangeData(data);
	}

	//--------------------------------------------------------------------------
	// setRangeData
	//--------------------------------------------------------------------------
	@Override
	public void setRangeData(RangeDataList.RangeData data){
		// The view redraws only when the base class's _setRangeData returns true.
		if (this._setRangeData(data))
			this.invalidate();
	}
	
	//**************************************************************************
	// onDraw
	//**************************************************************************
	@Override
	public void onDraw(Canvas canvas){
		if (this._paint == null)
			return;
		
		// ---
		float cx = this.getCenterX();
		float cy = this.getCenterY();
		
		float r = this.getR();
		
		Paint p = this._paint;
		p.setStyle(Paint.Style.STROKE);

		// 半円の描画
		{
			float side = this.getSideHorizontalOffset();

			RangeDataList.RangeData ranges = this.getRangeData();

			int N = ranges.getCount();
			int maxRange = ranges.getRangeAtIndex(0);

			for (int i = 0; i < N; i++) {
				// Each ring is scaled against the first range value. For example, ranges 60, 40
				// and 20 with r 300 give radii 300, 200 and 100.
				float r2 = (r * ranges.getRangeAtIndex(i) / maxRange);

				float top = cy - r2;
				float bottom = cy + r2;

				{
					// The left half-circle is centred side pixels left of cx and swept from 90 to
					// 270 degrees. The right one mirrors it around cx+side. useCenter true adds
					// the two radii back to each centre.
					float x = cx - side - r2;
					this._rect.set(x, top, x + r2 * 2, bottom);
					canvas.drawArc(this._rect, 90, 180, true, p);
				}
				{
					float x = cx + side - r2;
					this._rect.set(x, top, x + r2 * 2, bottom);
					canvas.drawArc(this._rect, 270, 180, true, p);
				}
			}
		}

		p.setStyle(Paint.Style.FILL);

		// 文字を縦方向の中央に揃えるためのオフセット
		float txtHeight = -this._fontMetrics.ascent / 2 - this._fontMetrics.descent / 2;

		{
			// 数値ラベルを描画
			RangeDataList.RangeData ranges = this.getRangeData();
			int N = ranges.getCount();
			int maxRange = ranges.getRangeAtIndex(0);
			for (int i = 0; i < N; i++) {
				String text = Integer.toString(ranges.getRangeAtIndex(i) );

				float x = cx - p.measureText(text) / 2;
				// Labels sit on the vertical axis through cx, each one directly below the centre
				// at its ring's radius.
				float y = cy + (r * ranges.getRangeAtIndex(i) / maxRange) + txtHeight;

				canvas.drawText(text, x, y, p);
			}
		}

		{
			// (N.m)を描画
			String nm = this.getResources().getString(R.string.nm_brc);
			float x = cx - p.measureText(nm) / 2;
			// The unit caption goes at the shared centre point and is vertically centred with the
			// same offset.
			float y = cy + txtHeight;
			canvas.drawText(nm, x, y, p);
		}
	}
}
