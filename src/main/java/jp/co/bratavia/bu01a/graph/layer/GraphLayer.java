package jp.co.bratavia.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * グラフのレイヤークラス。
 * 子画面としてデータを描画するもの用。
 */
public abstract class GraphLayer extends LinearLayout {
	/**
	 * レイヤー用の環境。
	 */
	private GraphLayerEnv _layerEnv;
	
	/**
	 * グラフの環境
	 */
	private GraphCellEnv _cellEnv;
	
	/**
	 * 描画用リソース。
	 */
	private GraphResources _rsrcs;
	
	/**
	 * 画像。
	 */
	private Bitmap _bitmap;
	
	/**
	 * 再描画要求を出しているか。
	 */
	private boolean _needsRedraw = true;
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 */
	public GraphLayer(Context context) {
		// Subclasses override doDraw and any tell* hooks they react to. Every other hook here does
		// nothing by default.
		super(context);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 */
	public GraphLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * コンストラクタだよ。
	 * @param context {@link android.content.Context}だよ。
	 * @param attrs {@link android.util.AttributeSet}だよ。
	 * @param defStyle スタイルなんだよ。
	 */
	public GraphLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GraphLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	/**
	 * 環境の取得を行う。
	 * @return {@link jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv}だよ。
	 */
	public GraphLayerEnv getLayerEnv() { return _layerEnv; }
	
	/**
	 * セルの環境の取得を行う。
	 * @return {@link jp.co.bratavia.bu01a.graph.env.GraphCellEnv}だよ。
	 */
	public GraphCellEnv getCellEnv() { return _cellEnv; }
	
	/**
	 * 描画用リソースの取得を行う。
	 * @return {@link jp.co.bratavia.bu01a.graph.GraphResources}だよ。
	 */
	public GraphResources getGraphResources() { return _rsrcs; }
	
	/**
	 * 環境の取得を行う。
	 * @return {@link jp.co.bratavia.bu01a.graph.env.GraphEnv}だよ。
	 */
	public GraphEnv getGraphEnv() { return _cellEnv.getGraphEnv(); }
	
	/**
	 * Bitmapを取得する。
	 * 無いなら、Canvasへ直接描画することになる。
	 * @return {@link android.graphics.Bitmap}だよ。
	 */
	public Bitmap getBitmap() { return _bitmap; }
	
	/**
	 * 再描画要求を出す。
	 * これが出ている時は、全体を再描画される対象となっている事になる。
	 */
	public void setNeedsRedraw() {
		// The flag makes dispatchDraw redraw the whole layer rather than append. invalidate
		// schedules that draw.
		_needsRedraw = true;
		
		invalidate();
	}
	
	/**
	 * 再描画要求を出しているか。
	 * @return true なら再描画する。
	 */
	public final boolean isNeedsRedraw() { return _needsRedraw; }
	
	/**
	 * 再描画要求をリセットする。
	 */
	protected final void resetNeedsRedraw() { _needsRedraw = false; }
	
	/**
	 * セルの環境を設定し、再描画要求を出す。
	 * @param cellEnv {@link jp.co.bratavia.bu01a.graph.env.GraphCellEnv}だよ。
	 */
	public void setup(GraphCellEnv cellEnv) {
		// Must run before getGraphEnv, which reads through this field.
		_cellEnv = cellEnv;
		
		// 強制的に再描画要求を発行
		setNeedsRedraw();
	}
	
	/**
	 * 時刻設定を行う。<br>
	 * time は 秒で与えられる。小数点を含む。
	 * @param time 時刻。単位は秒。
	 */
	public void setTime(float time) {
	}
	
	/**
	 * 追加される時刻に対して、領域内であるときのみ自己再描画を行う。
	 * @param seconds データの時刻位置。単位は秒。
	 */
	public void tellAppendData(int seconds) {
	}
	
	/**
	 * 追加される時刻に対して、領域内であるときのみ自己再描画を行う。
	 * @param heartRate データ。
	 */
	public void tellAppendHeartRate(float heartRate) {
	}
	
	/**
	 * 追加されるイベントに対して、領域内であるときのみ自己再描画を行う。
	 * @param startTime フラグデータの開始位置
	 */
	public void tellAppendEventFlag(float startTime){
	}
	
	/**
	 * プログラムデータの変更を通知する。
	 */
	public void tellChangeProgramData(int changeFlag, int startIndex, int endIndex) {
	}
	
	/**
	 * メニューのリストを変更通知する。
	 */
	public void tellUpdateProgramDataList() {
	}
	
	/**
	 * 環境データの変更を通知する。
	 * @param modifyEnvironmentsFlagData ビットフラグ。
	 */
	public void tellModifyEnvironments(int modifyEnvironmentsFlagData) {
	}
	
	/**
	 * Canvasを使用した手動再描画を行う。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Child views are drawn first, so this layer's own drawing sits on top of them.
		super.dispatchDraw(canvas);
		
		// A full redraw takes precedence over an append. When neither is requested, the cached
		// bitmap is shown unchanged.
		if (_bitmap != null) {
			// 再描画要求が出ている場合、
			// Bitmapへのデータ描画
			if (isNeedsRedraw()) {
				// Bitmapへの描画を行う
				doDraw(_rsrcs.getBitmapCanvas(_bitmap, true));
			} else if (isNeedsAppendDraw()) {
				// Bitmapへの追記を行う
				doAppendDraw(_rsrcs.getBitmapCanvas(_bitmap, false));
			}
			
			// Bitmap描画
			if (getGraphEnv().isReverseDraw()) {
				// Flips so y grows upward: a point maps to height - y. For example, with a height
				// of 200, y = 0 lands at 200, the bottom.
				canvas.scale(1.0f, -1.0f);
				canvas.translate(0, -getHeight());
			}
			canvas.drawBitmap(_bitmap, 0, 0, null);
		} else {
			// 上下反転
			canvas.scale(1.0f, -1.0f);
			// Without a bitmap, the canvas is always flipped, whatever isReverseDraw says, and the
			// layer is redrawn on every pass.
			canvas.translate(0, -getHeight());
			
			// ここの部分は、その都度再描画。
			doDraw(canvas);
		}
		
		// 再描画要求リセット
		resetNeedsRedraw();
		// Both requests are cleared after each pass, so a request serves one frame.
		resetNeedsAppendDraw();
	}
	
	/**
	 * 描画の実装を行う。<br>
	 * ここに実装する。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	protected void doDraw(Canvas canvas) {
	}
	
	/**
	 * 追記が必要かを返す。
	 * @return 追記が必要ならtrueが返る。
	 */
	public boolean isNeedsAppendDraw(){
		// The base never appends. A subclass that appends should override this together with
		// resetNeedsAppendDraw and doAppendDraw.
		return false;
	}
	
	/**
	 * 追記要求をリセットする。
	 */
	protected void resetNeedsAppendDraw(){
	}
	
	/**
	 * 追記描画の実装を行う。<br>
	 * ここに実装する。
	 * @param canvas {@link android.graphics.Canvas}だよ。
	 */
	protected void doAppendDraw(Canvas canvas){
	}
	
	/**
	 * 初期化処理を行う。<br>
	 * GraphLayer生成直後に呼び出される。
	 * @param rsrcs GraphResources
	 */
	protected void init(GraphLayerEnv layerEnv, GraphResources rsrcs) {
		// Must be called before the first draw, since dispatchDraw uses _rsrcs.
		_layerEnv = layerEnv;
		_rsrcs = rsrcs;
		
		// ビットマップをもつ場合、ビットマップ作成
		if (layerEnv.isUseBitmap()) {
			GraphEnv env = layerEnv.getGraphEnv();
			
			// The bitmap is sized to the cell width by the layer height. ARGB_8888 keeps alpha for
			// the layers below and costs 4 bytes per pixel, so 400 by 300 takes 480,000 bytes.
			_bitmap = Bitmap.createBitmap(env.getCellDispWidth(), env.getLayerDispHeight(), Bitmap.Config.ARGB_8888);
		}
	}
	
	/**
	 * グラフレイヤークラスの生成を行う。
	 * @param layerEnv 生成しようとしているLayerEnv。
	 */
	public static GraphLayer createGraphLayer(GraphLayerEnv layerEnv, Context context, GraphResources rsrcs) {
		// Maps the layer type numbers 1 to 9 to subclasses. Any other type is logged and null is
		// returned, so callers must check the result.
		int layerType = layerEnv.getLayerType();
		GraphLayer layer;
		
		// 種別に応じた処理を行う
		switch (layerType) {
		case 1:
			// グリッド表示
			layer = new GraphGridLayer(context);
			
			break;
		case 2:
			// 横ボーダ
			layer = new GraphHorizontalBorderLayer(context);
			
			break;
		case 3:
			// カーソル表示
			layer = new GraphCursorLayer(context);
			
			break;
		case 4:
			// コンテンツ表示
			layer = new GraphContentLayer(context);

			break;
		case 5:
			// 走行途中データ
			layer = new GraphInterResultLayer(context);
			
			break;
		case 6:
			// イベントフラグ表示
			layer = new GraphEventFlagLayer(context);
			
			break;
		case 7:
			// パワーテスト結果表示
			layer = new GraphPowerTestResultLayer(context);
			
			break;
		case 8:
			// STEP結果表示
			layer = new GraphStepResultLayer(context);
			
			break;
		case 9:
			// 体力測定結果表示
			layer = new GraphPhysicalFitnessResultLayer(context);
			
			break;
		default:
			MethodLog.d(String.format("レイヤタイプ(%d)用の処理が記述されていない"
					, layerType));
			
			layer = null;
			
			break;
		}

		if (layer != null) {
			// init runs right after construction, so the layer has its environment and resources
			// before setup.
			layer.init(layerEnv, rsrcs);
		}
		
		return layer;
	}
}
