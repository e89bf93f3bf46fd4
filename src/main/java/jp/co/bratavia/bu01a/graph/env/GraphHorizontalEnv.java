/*
 * Holds the state of a graph's horizontal (time) axis: a set of gauge settings with matching cell
 * widths, one pair active at a time, and an array of cells that splits the active gauge's range
 * into equal widths. Cells are built on demand up to a requested index and go back into a stack
 * pool when the layout is cleared. calculatePositionAtTime turns a time into a display position by
 * finding the cell that holds it and adding the calculator's offset within that cell to the cell
 * index times the display cell width. init supplies the GraphEnv handed to new cells, and setup or
 * setCellDispWidth must run before any position lookup, since the cell array starts null.
 */
package jp.co.bratavia.bu01a.graph.env;

import android.content.Context;

import java.util.Stack;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * グラフ水平環境参照クラス。
 *
 */
public class GraphHorizontalEnv {
	/** グラフ環境参照 */
	private GraphEnv _graphEnv;
	/** タイムフォーマット */
	private int _timeFormat;
	/** グラフ位置セット */
	private GraphGaugeEnv[] _gaugeEnvArray;
	/** グラフ位置インデクス */
	private int _gaugeEnvIndex;
	/** セル幅ギャップセット */
	private float[] _cellWidthArray;
	/** 時間数値変換器 */
	private PrimitiveTextConverter _unitValueTextConveter;
	/** 時間計算器。セルやカーソル位置やセル位置の計算に使用する。水平座標のみに依存 */
	private GraphHorizontalCalculator _calculator;
	/** セルリスト */
	private GraphCellEnv[] _cellEnvArray;
	/** 使用していないセル (newの削減用) */
	private Stack<GraphCellEnv> _cellEnvBuf;
	/** グラフ単位文字列 */
	private String _unitText;
	/** GraphGaugeEnv */
	private GraphGaugeEnv _gaugeEnv;
	/** セル幅 */
	private float _cellWidth;
	/** セル表示幅 */
	private int _cellDispWidth;
	/** 最後に処理したセルの指標 */
	private int _cachedCellIndex;
	/** カーソルを描ける水平表示位置の上限 */
	private int _cursorLimitDispPos;
	/** 現在作成済みGraphCellEnvの数 */
	private int _createdCellEnvCount;

	/**
	 *
	 * コンストラクタ。
	 *
	 * @param timeFormat 時間の単位(秒ms, 分ms等)セット
	 * @param gaugeEnvArray GraphGaugeEnv配列
	 * @param cellWidthArray 水平単位角のギャップ配列
	 * @param secStr グラフ単位文字列
	 */
	private GraphHorizontalEnv(int timeFormat, GraphGaugeEnv[] gaugeEnvArray, float[] cellWidthArray, String secStr) {
		// タイムフォーマットを保持
		_timeFormat = timeFormat;
		// PrimitiveTextConverterを作成
		_unitValueTextConveter = CommonResources.getDefault().getTimeTextConverterWithTimeFormat(_timeFormat);
		// GraphGaugeEnvセットをコピー
		_gaugeEnvArray = gaugeEnvArray.clone();
		// カルキュレータを作成
		_calculator = GraphHorizontalCalculator.create(_timeFormat);
		// セルのバッファ
		_cellEnvBuf = new Stack<GraphCellEnv>();
		// 単位文字列をコピー
		_unitText = secStr;
		// セル幅セットをコピー
		_cellWidthArray = cellWidthArray.clone();
		// 最後に処理したセルの指標
		_cachedCellIndex = -1;
		// 現在作成済みのセルの数
		_createdCellEnvCount = 0;
		// 初期化
		_gaugeEnvIndex = 0;
		// The constructor starts on gauge index 0, and setGaugeEnvAtIndex later keeps _gaugeEnv
		// and _cellWidth in step with _gaugeEnvIndex.
		_gaugeEnv = _gaugeEnvArray[_gaugeEnvIndex];
		_cellWidth = _cellWidthArray[_gaugeEnvIndex];
	}
	/**
	 *
	 * GraphEnvを初期化する。
	 *
	 * @param graphEnv GraphEnv
	 */
	public void init(GraphEnv graphEnv) {
		_graphEnv = graphEnv;
	}
	/**
	 * 利用されていないGraphCellEnvを返す。
	 * @return GraphCellEnv
	 */
	private GraphCellEnv getUnusedCellEnv() {
		// An empty pool makes a new cell bound to the current GraphEnv; otherwise a pooled cell is
		// reused, and getCreateCellEnvs overwrites its fields through setup.
		if (_cellEnvBuf.size() == 0) {
			return new GraphCellEnv(_graphEnv);
		} else {
			return _cellEnvBuf.pop();
		}
	}
	/**
	 * セルリストをバッファに返却する。
	 */
	public void clearCellEnvs() {
		// Caps the pool at the array length, so the pool never holds more cells than one full
		// layout needs.
		clearCellEnvs(_cellEnvArray.length);
	}
	/**
	 *
	 * セルリストを解除してバッファに返却する。
	 *
	 * @param bufCellEnvCount バッファセルの総数
	 */
	private void clearCellEnvs(int bufCellEnvCount) {
		if (_createdCellEnvCount <= 0) {
			return;
		}
		// バッファに返却できる残り数
		int breakOffCellEnvCount = bufCellEnvCount - _cellEnvBuf.size();
		// The pool is filled up to bufCellEnvCount in total and any extra cells are dropped; for
		// example, with a cap of 10, 7 cells already pooled and 5 created, 3 are pushed and 2 are
		// discarded.
		for (int i = 0; i < _createdCellEnvCount; i++) {
			// 残り数があればバッファに返す
			if (breakOffCellEnvCount > 0) {
				_cellEnvBuf.push(_cellEnvArray[i]);
				breakOffCellEnvCount--;
			}
			// ここではnewしない
			_cellEnvArray[i] = null;
		}
		// The slots are now null, so the cached index must go, and a zero count makes the next
		// lookup rebuild from cell 0.
		_cachedCellIndex = -1;
		_createdCellEnvCount = 0;
	}
	/**
	 * 指定のセル位置のセルを生成して返す。
	 * @param targetIndex セル位置
	 * @return 指定位置のセル
	 */
	private GraphCellEnv getCreateCellEnvs(int targetIndex) {
		// Cells are always created in order from _createdCellEnvCount up to targetIndex, so every
		// index below the count is filled; callers must keep targetIndex below the array length.
		if (_createdCellEnvCount <= targetIndex) {
			final int cellCount = _cellEnvArray.length;
			int index = _createdCellEnvCount;
			int borderFlg;
			int lastIndex = cellCount - 1;
			// 未作成セルの開始位置と終了位置
			float startPos = _gaugeEnv.getStart() + _createdCellEnvCount * _cellWidth;
			float endPos = startPos + _cellWidth;
			for (; index <= targetIndex; index++) {
				// セル境界フラグ (0:先頭 1:中間 2:末尾 3:先頭かつ末尾)
				if (index == 0) {
					// 最後の場合
					if (lastIndex == 0) {
						borderFlg = 3;
					} else {
						borderFlg = 0;
					}
				} else if (index == lastIndex) {
					borderFlg = 2;
				} else {
					borderFlg = 1;
				}
				GraphCellEnv cellEnv = getUnusedCellEnv();
				cellEnv.setup(index, startPos, endPos, (byte) borderFlg);
				_cellEnvArray[index] = cellEnv;
				startPos = endPos;
				endPos = startPos + _cellWidth;
			}
			_createdCellEnvCount = targetIndex + 1;
		}
		return _cellEnvArray[targetIndex];
	}
	/**
	 * セットアップする。
	 */
	public void setup() {
		// For example, a range of 0 to 100 with width 30 gives ceil(3.33) = 4 cells, and the last
		// one extends to 120, past the gauge end.
		int cellCount = (int) Math.ceil((_gaugeEnv.getEnd() - _gaugeEnv.getStart()) / _cellWidth);
		if (_cellEnvArray != null) {
			// Cells go back to the pool, capped at the new count; when the count is unchanged the
			// cleared array is kept as it is.
			clearCellEnvs(cellCount);
			if(cellCount == _cellEnvArray.length) {
				return;
			}
		}
		_cellEnvArray = new GraphCellEnv[cellCount];
	}
	/**
	 * GraphGaugeEnv数を返す。
	 * @return GraphGaugeEnv数
	 */
	public int getGaugeEnvCount() {
		return _gaugeEnvArray.length;
	}
	/**
	 * GraphGaugeEnvを返す。
	 * @return GraphGaugeEnv
	 */
	public GraphGaugeEnv getGaugeEnvAtIndex(int index) {
		GraphGaugeEnv gaugeEnv = null;
		try {
			gaugeEnv = _gaugeEnvArray[index];
		} catch(Exception e) {
			;
		}
		return gaugeEnv;

	}
	/**
	 * 現在のGraphGaugeEnv位置インデクスを返す。
	 * @return GraphGaugeEnv位置インデクス
	 */
	public int getGaugeEnvIndex() {
		return _gaugeEnvIndex;
	}
	/**
	 * GraphGaugeEnvを変更する。
	 * @param index 変更先の位置インデクス
	 * @return GaugeEnv 変更先のGaugeEnv 変更に失敗した場合はnull
	 */
	public GraphGaugeEnv setGaugeEnvAtIndex(int index) {
		// Selecting the current index also returns null, so null does not always mean the index
		// was invalid.
		if (index == _gaugeEnvIndex || index < 0) {
			return null;
		}
		if (index >= _gaugeEnvArray.length) {
			return null;
		}
		_gaugeEnvIndex = index;
		_gaugeEnv = _gaugeEnvArray[_gaugeEnvIndex];
		_cellWidth = _cellWidthArray[_gaugeEnvIndex];
		// Cells are rebuilt for the new range and width before the calculator reads this env's new
		// state.
		setup();
		_calculator.setup(this);
		return _gaugeEnv;
	}
	/**
	 * セル角幅設定数を返す。
	 * @return セル角幅設定数
	 */
	public int getCellWidthCount() {
		return _cellWidthArray.length;
	}
	/**
	 * セル角幅設定を返す。
	 * @return セル角幅設定
	 */
	public float getCellWidthAtIndex(int index) {
		float cellWidth = Float.NaN;
		try {
			cellWidth = _cellWidthArray[index];
		} catch(Exception e) {
			;
		}
		return cellWidth;
	}
	/**
	 * グラフ時間目盛りテキストコンバータを返す。
	 * @return グラフ時間目盛りテキストコンバータ
	 */
	public PrimitiveTextConverter getUnitValueTextConveter() {
		return _unitValueTextConveter;
	}
	/**
	 * カルキュレータを返す。
	 * @return ＧｒａｐｈＨｏｒｉｚｏｎｔａｌＣａｌｃｕｌａｔｏｒ
	 */
	public GraphHorizontalCalculator getCalculator() {
		return _calculator;
	}
	/**
	 * 指定時間における表示位置を返す。
	 *
	 * @param millis ミリ秒
	 * @return 表示位置
	 */
	public float calculatePositionAtTime(float millis) {
		int sidx = 0;
		int eidx = -1;
		// The cell found last is checked first: a time before it makes that cell the upper bound,
		// a time after it makes it the lower bound, and a time inside it is answered at once.
		if (_cachedCellIndex >= 0) {
			GraphCellEnv cachedCell = _cellEnvArray[_cachedCellIndex];
			if(millis < cachedCell.getStartTime()) {
				eidx = _cachedCellIndex - 1;
			} else if(millis > cachedCell.getEndTime()) {
				sidx = _cachedCellIndex + 1;
			} else {
				// キャッシュ内
				float pos = _calculator.calculatePositionAtTime(cachedCell, millis);
				// For example, cell 3 with display width 40 and an in-cell offset of 12.5 gives
				// 132.5.
				return _cachedCellIndex * _cellDispWidth + pos;
			}
		}
		
		// 範囲外、若しくは未キャッシュの場合の処理
		if (eidx < 0) {
			// キャッシュが空でないかの条件チェック
			int cellIdxDone = _createdCellEnvCount - 1;
			// If the time falls before the end of the last created cell, that cell becomes the
			// upper bound and no new cells are built.
			if (cellIdxDone >= 0) {
				// キャッシュの終点
				if(millis < _cellEnvArray[cellIdxDone].getEndTime()) {
					eidx = cellIdxDone; // 終点でヒット,eidxのセットのみで済ませる
				}
			}

			if (eidx < 0) {
				final int cellCount = _cellEnvArray.length;
				// キャッシュ終点~のセル生成+eidx特定
				for (int i = _createdCellEnvCount; i < cellCount; i++) {
					// Otherwise cells past the created ones are built one at a time until one ends
					// after the time, so only as many cells as needed are created.
					GraphCellEnv testCellEnv = getCreateCellEnvs(i);
					_cellEnvArray[i] = testCellEnv;
					if (millis < testCellEnv.getEndTime()) {	// 厳密な判定はせず時間の増加の終点とみなす
						eidx = i;
						break;
					}
				}
				if (eidx < 0) {
					if (_createdCellEnvCount >= cellCount) {
						// 時間の増加の終点、境界を超えた時間指定
						final int displayableWidth = cellCount * _cellDispWidth;
						// A time beyond every cell is clamped to the full width, for example 4
						// cells of 40 give 160.
						return displayableWidth;
					}
				}
			}
		}

		// 2分検索
		// [末,終点]セル特定+キャッシュセル特定
		while(true) {
			// An empty range means the time lies before the first candidate cell, so the left edge
			// 0 is returned.
			if (sidx > eidx) {
				// 先頭セルより前の時間は先頭位置とする
				return 0;
			}
			int testIdx = (sidx+eidx)/2;
			GraphCellEnv testCellEnv = _cellEnvArray[testIdx];
			if(millis < testCellEnv.getStartTime()) {
				eidx = testIdx - 1;
			} else if(millis < testCellEnv.getEndTime()) {
				// 計算
				_cachedCellIndex = testIdx;
				float pos = _calculator.calculatePositionAtTime(testCellEnv, millis);
				return _cachedCellIndex * _cellDispWidth + pos;
			} else { // 厳密な判定はせず時間の増加の終点とみなす
				sidx = testIdx + 1;
			}
		}
	}
	/**
	 * タイムフォーマットを返す。
	 * @return タイムフォーマット
	 */
	public int getTimeFormat() {
		return _timeFormat;
	}
	/**
	 * 現在使用しているGraphGaugeEnvを返す。
	 * @return 現在使用しているGraphGaugeEnv
	 */
	public GraphGaugeEnv getGaugeEnv() {
		return _gaugeEnv;
	}
	/**
	 * グラフ単位文字列を返す。
	 * @return グラフ単位文字列
	 */
	public String getUnitText() {
		return _unitText;
	}
	/**
	 * 現在表示するセル数を返す。
	 * @return セル数
	 */
	public int getCellCount() {
		// Returns 0 until setup has allocated the array.
		return _cellEnvArray != null ? _cellEnvArray.length : 0;
	}
	/**
	 * セル環境参照を返す。
	 * まだ生成されていない場合は新しく生成する。
	 * @param index セルの位置指標
	 * @return セル環境参照
	 */
	public GraphCellEnv getCellEnvAtIndex(int index) {
		if((index < 0) || (index >= getCellCount())) {
			return null;
		}
		// Builds every missing cell up to index, not only the one asked for.
		if(index >= _createdCellEnvCount) {
			return getCreateCellEnvs(index);
		}
		return _cellEnvArray[index];
	}
	/**
	 * セルの幅を返す。
	 * @return セルの幅
	 */
	public float getCellWidth() {
		return _cellWidth;
	}
	/**
	 * セルの表示幅を返す。
	 * @return セルの表示幅
	 */
	public int getCellDispWidth() {
		return _cellDispWidth;
	}
	/**
	 * カーソルを描ける水平表示位置の上限を返す。
	 * @return カーソルを描ける水平表示位置の上限
	 */
	public float getCursorLimitDispPos() {
		return _cursorLimitDispPos;
	}
	/**
	 * セルの表示幅変更。
	 * @param cellDispWidth セルの表示幅
	 */
	public void setCellDispWidth(int cellDispWidth) {
		if(cellDispWidth == _cellDispWidth) {
			return;
		}

		// setup runs first to reset the cells; the calculator is reconfigured only after the new
		// width is stored.
		setup();
		// セル幅更新
		_cellDispWidth = cellDispWidth;
		// セルの合計表示幅に変更がある場合、カルキュレータを更新する
		_calculator.setup(this);
		// カーソルを描ける水平表示位置の上限更新 (セル表示幅の8割)
		_cursorLimitDispPos = Math.round(_cellDispWidth * 0.8F);
	}
	/**
	 * GraphHorizontalEnv生成。
	 *
	 * @param context コンテキスト
	 * @param timeFormat タイムフォーマット
	 * @param gaugeEnvArray GraphGaugeEnv配列
	 * @param cellWidthArray セル幅配列
	 * @return 生成したGraphHorizontalEnv 引数が不当な場合はnull
	 */
	public static GraphHorizontalEnv create(
			Context context,
			int timeFormat,
			GraphGaugeEnv[] gaugeEnvArray,
			float[] cellWidthArray
			) {
		int secStrId = -1;
		boolean fail = false;
		// タイムフォーマットから単位文字列を決定
		switch(timeFormat) {
		case 0:
		case 2:
		case 6:
			secStrId = R.string.second;
			break;
		case 1:
			secStrId = R.string.minute;
			break;
		case 3:
			secStrId = R.string.count;
			break;
		case 4:
			secStrId = R.string.kp;
			break;
		case 5:
			break;
		case 7:
			secStrId = R.string.bpm;
			break;
		default:
			MethodLog.e("timeFormat(%d)が不当", timeFormat);
			fail = true;
		}
		
		// セル幅確認
		if (cellWidthArray.length != 0) {
			for (float cellWidth : cellWidthArray) {
				if (cellWidth <= 0)	{ // 0も弾く
					MethodLog.e("cellWidth(%f)が正の数ではない", cellWidth);
					fail = true;
					break;
				}
			}
		} else {
			MethodLog.e("cellWidthArrayが空");
			fail = true;
		}

		// GraphGaugeEnv配列の確認
		if (gaugeEnvArray.length != 0) {
			for (GraphGaugeEnv env : gaugeEnvArray) {
				if (env == null) {
					MethodLog.e("gaugeEnvArrayにnullが含まれている");
					fail = true;
					break;
				}
				// Each gauge needs a step, which is checked as not NaN.
				if (Float.isNaN(env.getGaugeStep())) {
					MethodLog.e("gaugeEnvArrayの要素GraphGaugeEnvは、ステップを含んでいなければならない");
					fail = true;
					break;
				}
			}
		} else {
			MethodLog.e("gaugeEnvArrayが空");
			fail = true;
		}
		
		// GraphGaugeEnv配列とセル幅配列の要素数の確認
		if (!fail && (cellWidthArray.length != gaugeEnvArray.length)) {
			MethodLog.e("gaugeEnvArrayとcellWidthArrayの要素数が異なる");
			fail = true;
		}
		if (fail) {
			return null;
		}
		
		// secStrIdの確認
		String secStr = null;
		// A value of -1 means the format has no unit, so secStr stays null.
		if (secStrId >= 0) {
			secStr = context.getResources().getString(secStrId);
		}
		
		return new GraphHorizontalEnv(timeFormat, gaugeEnvArray, cellWidthArray, secStr);
	}

	
	public static GraphHorizontalEnv create(
			Context context,
			int timeFormat,
			GraphGaugeEnv gaugeEnv,
			float cellWidth
			) {
		// Wraps one gauge and width in single-element arrays, so the same checks apply.
		return create(context, timeFormat, new GraphGaugeEnv[] {gaugeEnv}, new float[] {cellWidth});
	}
	
}
