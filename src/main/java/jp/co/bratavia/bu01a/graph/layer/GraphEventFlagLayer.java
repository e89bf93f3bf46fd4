/*
 * Draws a flag bitmap at the x position of each event flag that falls in the cell's flag time
 * range. doDraw prepares the shared draw matrix and parks the canvas in _canvas. It then asks the
 * event flag list for flags between the cell's start and end times, in milliseconds.
 * receiveEventFlagData draws one bitmap per flag it is handed, so it depends on _canvas being set
 * for the length of that request. tellAppendEventFlag asks for a redraw only when a newly added
 * flag's start time is reported to be inside the cell.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;

/**
 *	イベントフラグを表示するためのレイヤークラス。
 */
public class GraphEventFlagLayer extends GraphLayer implements EventFlagDataList.EventFlagDataReceiver {

	/**
	 * 一時的に描画先を格納する。
	 */
	private Canvas _canvas;

	/**
	 *	コンストラクタだよ。
	 *	
	 * @param context {@link android.content.Context}だよ。
	 */
	public GraphEventFlagLayer(Context context) {
		super(context);
	}

	/**
	 * コンストラクタだよ。
	 * 
	 * @param context
	 *            {@link android.content.Context}だよ。
	 * @param attrs
	 *            {@link android.util.AttributeSet}だよ。
	 */
	public GraphEventFlagLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタだよ。
	 * 
	 * @param context
	 *            {@link android.content.Context}だよ。
	 * @param attrs
	 *            {@link android.util.AttributeSet}だよ。
	 * @param defStyleAttr
	 *            スタイルだよ。
	 */
	public GraphEventFlagLayer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GraphEventFlagLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * イベントフラグ追加の通知を行う。
	 * @param startTime このイベントフラグデータの開始位置
	 */
	@Override
	public void tellAppendEventFlag(float startTime) {
		// Flags added outside this cell's range leave the layer untouched, which avoids needless
		// redraws.
		if (getCellEnv().isInnerEventFlagTime(startTime)) {
			setNeedsRedraw();
		}
	}

	/**
	 * イベントフラグ描画用の行列を設定する。
	 * 
	 * @param canvas
	 *            {@link android.graphics.Canvas}だよ。
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		GraphCellEnv graphCellEnv = this.getCellEnv();		
		if(graphCellEnv.getGraphEnv().getEventFlagDataList() == null){
			return ;
		}
		// The canvas is held only for the callbacks made during the request below. It is cleared
		// afterward so no stale canvas survives past doDraw.
		_canvas = canvas;
		
		// フラグ画像を上下反転して位置を合わせる
		Matrix matrix = getGraphResources().getDrawMatrix();
		// The matrix comes from the shared GraphResources. setScale overwrites whatever state it
		// held before, so every draw starts from the same vertical flip.
		matrix.setScale(1, -1);
		// Being a post-translation, this fixed offset is applied in canvas pixels after the flip.
		matrix.postTranslate(-3, 38.0f);
		
		// The list takes milliseconds; each flag in the cell's flag range comes back to
		// receiveEventFlagData.
		graphCellEnv.getGraphEnv().getEventFlagDataList().getEventFlagDatas(
				CalcTool.convertSecondToMillis(graphCellEnv.getEventFlagStartTime()),
				CalcTool.convertSecondToMillis(graphCellEnv.getEventFlagEndTime()), this);
		
		_canvas = null;
	}

	/**
	 * 受け取った時刻の位置にフラグ画像を描画する。
	 * @param milliTime フラグの時刻。単位はミリ秒。
	 */
	@Override
	public void receiveEventFlagData(final int milliTime) {
		GraphCellEnv graphCellEnv = this.getCellEnv();
		
		Log.d("flag", Integer.toString(milliTime));
		
		GraphResources res = this.getGraphResources();
		Bitmap bitmap = res.getEventFlagBitmap();
		Matrix matrix = getGraphResources().getDrawMatrix();
		
		// The list reports milliseconds, but the horizontal calculator takes seconds, so the time
		// is converted back.
		float x = graphCellEnv.getHorizontalCalculator().calculatePositionAtTime(graphCellEnv, CalcTool.convertMillisToSecond(milliTime));
		
		//マトリクスの開始処理とか
		matrix.preTranslate(x, 0);
		// preTranslate(x, 0) shifts the image before the flip and offset are applied. Because the
		// x scale is 1, the bitmap lands at x - 3 on the canvas. The preTranslate(-x, 0) that
		// follows restores the base matrix, so the next flag is placed from the same origin.
		_canvas.drawBitmap(bitmap, matrix, null);
		//マトリクスの終了処理とか
		matrix.preTranslate(-x, 0);
		
		matrix.preTranslate(0, 0);
	}
}
