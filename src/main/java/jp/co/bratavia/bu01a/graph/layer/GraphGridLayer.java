/*
 * Paints the gauge grid of one cell in three passes. The first pass, taken only when the theme
 * asks for it, fills background bands that alternate color between gauge steps. The second draws
 * the horizontal border lines inherited from the parent layer. The third draws vertical lines at
 * each gauge step that reaches the cell. Both horizontal passes start from the first gauge index
 * at or after the cell's start and walk right until they pass maxX.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;

/**
 * グリッドを描画するクラス。
 * 横ボーダ線も描く。
 */
public class GraphGridLayer extends GraphHorizontalBorderLayer {
	public GraphGridLayer(Context context) {
		super(context);
	}
	
	public GraphGridLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GraphGridLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphGridLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * STEP期間の切り替わりを表す背景や横軸の目盛線の描画を行う。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		GraphCellEnv cellEnv = getCellEnv();
		GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		GraphResources rsrcs = getGraphResources();
		// Extending maxX by half the line width keeps a grid line whose center sits exactly on the
		// right edge.
		float maxX = getWidth() + (rsrcs.getTheme().getLineWidth() / 2.0f);
		float maxY = getHeight();
		GraphGaugeEnv gaugeEnv = getGraphEnv().getHorizontalEnv().getGaugeEnv();
		float gaugeStep = gaugeEnv.getGaugeStep();
		// This is the first gauge index at or after the cell start. For example, with gauge start
		// 0, step 30 and cell start 45, ceil(1.5) gives 2, so the first grid line is at 60.
		int calcedIndex = (int)Math.ceil((cellEnv.getStart() - gaugeEnv.getStart()) / gaugeStep);
		
		// テーマが「グリッド背景色の交互塗りを行う」の場合のみ
		if (cellEnv.getGraphEnv().getTheme().isGridBaseColorStaggered()) {
			// 背景の色塗りを行う
			Paint paint = rsrcs.getModifiedBasePaint();
			// The bands start one step earlier, at 30 in that example, so the band that is partly
			// left of the cell is still filled.
			float x = gaugeEnv.getStart() + ((calcedIndex - 1) * gaugeStep);
			float startX = hCalc.calculatePosition(cellEnv, x);
			
			x += gaugeStep;
			
			int index = calcedIndex;
			float maxY2 = getHeight();
			
			while (true) {
				float endX = hCalc.calculatePosition(cellEnv, x);
				
				// Stops at the first band whose left edge passes maxX, so the band crossing maxX is painted.
				if (!(startX <= maxX)) { break; }
				
				// 前表示X座標＜０ && 後表示X座標＜＝０
				if (!(startX >= 0 || endX > 0)) {
					// この場合は、矩形描画行わない
				} else {
					// Parity is taken from the absolute gauge index, so band colors line up across
					// neighbouring cells. The band ending at gauge k uses k's parity.
					int color = rsrcs.getBasePaintColor((index & 0x1) == 0);
					
					// Android color ints are ARGB, so this test skips the fill when the alpha byte
					// is zero.
					if ((color | 0x00FFFFFF) != 0x00FFFFFF) {
						paint.setColor(color);
						
						canvas.drawRect(startX, 0.0f, endX, maxY2, paint);
					}
				}
				
				x += gaugeStep;
				// Each band's right edge becomes the next band's left edge, so each position is
				// computed only once.
				startX = endX;
				
				index++;
			}
		}
		
		Paint paint = rsrcs.getBorderPaint();
		
		// 横軸境界線の描画
		drawHBorderLayer(canvas, paint);
		
		// グリッド線の描画
		float x = gaugeEnv.getStart() + (calcedIndex * gaugeStep);
		
		while (true) {
			float h = hCalc.calculatePosition(cellEnv, x);
			
			// Every line up to and including maxX is drawn, and the loop ends at the first
			// position past it.
			if (!(h <= maxX)) { break; }
			
			canvas.drawLine(h, 0, h, maxY, paint);
			
			x += gaugeStep;
		}
	}
}
