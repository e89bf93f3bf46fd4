package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;

/**
 * グラフレイヤクラス。
 * まずこれが横ボーダ線だけ持つ。
 */
public class GraphHorizontalBorderLayer extends GraphLayer {
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 */
	public GraphHorizontalBorderLayer(Context context) {
		super(context);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 */
	public GraphHorizontalBorderLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 * @param defStyle スタイルなんだよ。
	 */
	public GraphHorizontalBorderLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphHorizontalBorderLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * 環境データの変更通知を行う。
	 * @param modifyEnvironmentsFlag 変更された環境を表すビットフラグ。
	 */
	@Override
	public void tellModifyEnvironments(int modifyEnvironmentsFlag) {
		// Only bits 1 and 2 of the flag trigger a redraw. Other environment changes are ignored.
		if ((modifyEnvironmentsFlag & 3) != 0) {
			setNeedsRedraw();
		}
	}
	
	/**
	 * 横軸の境界線の描画を行う。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		GraphResources rsrcs = getGraphResources();
		
		drawHBorderLayer(canvas, rsrcs.getBorderPaint());
	}
	
	/**
	 * 横軸の境界線の描画を行う汎用メソッド。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 * @param paint {@link android.graphics.Paint}だよ。
	 */
	protected void drawHBorderLayer(Canvas canvas, Paint paint) {
		// Border lines follow the gauges of the main vertical calculator only.
		GraphVerticalCalculator vCalc = getGraphEnv().getMainCalculator();
		
		// Without a gauge set, no border lines are drawn.
		if (vCalc.getGaugeEnvSet() == null) { return; }
		
		GraphGaugeEnv gaugeEnv = vCalc.getGaugeEnv();
		// Includes half the stroke width, so a line lying on the bottom edge still draws.
		float maxY = getHeight() + (paint.getStrokeWidth() / 2.0f);
		float maxX = getWidth();
		int count = gaugeEnv.getGaugeCount();
		// ボーダ線を描く
		for (int i=0; i<count; i++) {
			float value = gaugeEnv.getGaugeAtIndex(i);
			float y = vCalc.calculatePositionWithValue(value);
			
			// Assumes positions grow with the gauge index. The first gauge at or beyond maxY ends
			// the loop.
			if (y >= maxY) { break; }
			
			canvas.drawLine(0, y, maxX, y, paint);
		}
	}
}
