/*
 * Draws one vertical cursor line at the x position of a given time. setup hides the cursor and
 * clears its position. setTime maps the time to a pixel x through the cell's horizontal calculator
 * and decides whether the line is visible. It then requests a redraw only when visibility flips,
 * or when the visible line moves by at least one rounded pixel. doDraw draws the line at the
 * stored x across the full cell height.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

/**
 * カーソルの表示を行うレイヤクラス。
 */
public class GraphCursorLayer extends GraphLayer {
	/**
	 * 表示X座標。①描画した線の幅の中央位置。
	 */
	private int _dispX;
	
	/**
	 * 表示可否。true は、表示する。
	 */
	private boolean _isDispEnabled;
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 */
	public GraphCursorLayer(Context context) {
		super(context);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 */
	public GraphCursorLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 * @param defStyle スタイルなんだよ。
	 */
	public GraphCursorLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphCursorLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * 表示状態の初期化を行う。
	 * @param cellEnv {@link jp.co.bratavia.bu01a.graph.env.GraphCellEnv}だよ。
	 */
	@Override
	public void setup(GraphCellEnv cellEnv) {
		super.setup(cellEnv);
		
		// Integer.MIN_VALUE marks that no position has been stored yet. The cursor stays hidden
		// until a setTime call finds it inside the cell.
		_dispX = Integer.MIN_VALUE;
		_isDispEnabled = false;
	}
	
	@Override
	public void setTime(float time) {
		GraphEnv graphEnv = getGraphEnv();
		GraphCellEnv cellEnv = getCellEnv();
		GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		
		float dispXf = hCalc.calculatePositionAtTime(cellEnv, time);
		float strokeHalf = getGraphResources().getCursorPaint().getStrokeWidth() / 2.0f;
		boolean isDispEnabled = _isDispEnabled;
		
		// The line counts as visible while any part of its stroke overlaps [0, cellDispWidth). For
		// example, with a stroke of 4 (half 2) and a width of 100, x = -1.5 and x = 101.9 are
		// shown, but x = -2.5 and x = 102 are not.
		_isDispEnabled = (dispXf >= -strokeHalf && dispXf < (strokeHalf + graphEnv.getCellDispWidth()));
		
		// Rounding to whole pixels stops sub-pixel moves from causing redraws. For example, 10.3
		// then 10.4 both round to 10, so no redraw is requested.
		int dispX = Math.round(dispXf);
		
		// 再描画要求発行
		if (_isDispEnabled != isDispEnabled || (_isDispEnabled && dispX != _dispX)) {
			// _dispX is only updated here, so a hidden cursor keeps its last position. doDraw
			// ignores that value while _isDispEnabled is false.
			_dispX = dispX;
			
			setNeedsRedraw();
		}
	}
	
	/**
	 * カーソルを描画する。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		if (_isDispEnabled) {
			GraphEnv graphEnv = getGraphEnv();
			canvas.drawLine(_dispX, 0, _dispX, graphEnv.getCellDispHeight(), getGraphResources().getCursorPaint());
		}
	}
}
