/*
 * Fills a four-row Table2D with power analysis results. Rows 0 and 1 take title and unit strings
 * from a string-array resource, and rows 2 and 3 show right-leg and left-leg values. The table
 * calls createTable2DCell to build each TextView and then setupTable2DCell to fill it. While a
 * value cell is filled, its view is recorded per side in _textViewArray. setAllSideLatelyDataText
 * later uses those recorded views to overwrite only the value cells with the latest readings,
 * without touching the table's layout.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.lib.widget.table2d.ITable2DDataSource;
import jp.co.bratavia.lib.widget.table2d.Table2D;
import jp.co.bratavia.lib.widget.table2d.Table2DRow;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * パワー解析 テーブルコントローラ
 */
public class TableController implements ITable2DDataSource {
	
	// 解析結果保持
	private PowerAnalysisData _data;
		
	// テーブルで使われる文字列配列
	private String [] _tableTitleUnitTextArray;
	// 各テキストビューを保持（現在の表示文字列を覚えておくため、後から指定分だけを表示したい場合用）
	private TextView [][] _textViewArray;

	/**
	 * コンストラクタ
	 * @param r
	 * @param data
	 * @param textTableArray
	 */
	public TableController(Resources r, PowerAnalysisData data, int textTableArray) {
		// The string array holds one title/unit pair per column, and the first pair is the R/L
		// header column, so each side keeps (length - 2) / 2 value slots; a 10-entry array gives 5
		// columns and 4 slots, which match result indexes 0 to 3.
		_data = data;
		
		// テーブルタイトル,単位領域用テキスト文字列
		_tableTitleUnitTextArray = r.getStringArray(textTableArray);
		
		// { R , L }
		_textViewArray = new TextView[2][(_tableTitleUnitTextArray.length - 2) / 2];
	}

	@Override
	public View createTable2DCell(Table2D table, int row, int index) {
		// テキストビュー作成
		Context context = table.getContext();
		TextView textView = new TextView(context);
		
		final Resources r = context.getResources();
		
		// Rows outside 0 to 3 get a plain TextView with no styling.
		switch(row) {
		case 0:
		case 1:
			initTitleUnitTextView(context, r, textView, row, index);	
			break;
			
		case 2:
		case 3:
			initValueTextView(context, textView, index);
			break;
		}			
		
		// テキストビュー用意
		return textView;
	}

	/**
	 * 項目名、単位テキストビュー初期化
	 * @param context
	 * @param r
	 * @param textView
	 * @param row
	 * @param index
	 */
	private void initTitleUnitTextView(Context context, Resources r, TextView textView, int row, int index) {
		// Row 0 holds titles aligned right and row 1 holds units aligned left, both in the title
		// size and colour.
		textView.setGravity(0 == row ? Gravity.RIGHT : Gravity.LEFT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.powerAnalysisTableVerticalTitleTextSize));
		textView.setTextColor(ContextCompat.getColor(context, R.color.tableTitleText));
	}

	/**
	 * 解析結果テキストビュー初期化
	 * @param context
	 * @param textView
	 * @param index
	 */
	private void initValueTextView(Context context, TextView textView, int index) {
		final Resources r = context.getResources();
		
		// Column 0 of a value row is the R/L side header, so it takes the larger title size while
		// the other columns use the data size.
		textView.setGravity(Gravity.CENTER);
		// 列表題のみ大きいサイズ
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(0 == index ? R.dimen.powerAnalysisTableVerticalTitleTextSize : R.dimen.powerAnalysisTableDataTextSize));
		textView.setTextColor(ContextCompat.getColor(context, R.color.tableValueText));
		// テーブルの幅をテーブル全体に伸ばす
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// マージン設定
		param.topMargin = CalcTool.convertIntDpToPx(-3);
		// The cell fills its parent, and the negative top margin pulls the value text up by 3dp.
		textView.setLayoutParams(param);
	}

	/**
	 * Returns null for every row index.
	 */
	@Override
	public Table2DRow createTable2DRow(Table2D table, int index) {
		// 特殊な用途でいじりたい場合は自力で生成
		return null;
	}

	@Override
	public void setupTable2DCell(Table2D table, View view, int row, int index) {
		// テーブルセルを準備
		
		TextView textView = (TextView) view;
		
		// Row 2 works on slot array 0 (right side) and row 3 on slot array 1 (left side), the same
		// arrays that setAllSideLatelyDataText reads later.
		switch(row) {
		case 0:
		case 1: {
			// タイトル、単位
			setupTitleUnitTextView(textView, row, index);
			break; }
			
		case 2: {
			// 右脚解析結果
			Context c = view.getContext();		
			setupValueTextView(c, c.getResources(), _textViewArray[0], textView, row, index);
			break; }
			
		case 3: {
			// 左脚解析結果
			Context c = view.getContext();		
			setupValueTextView(c, c.getResources(), _textViewArray[1], textView, row, index);
			break; }
			
		}
	}

	/**
	 * タイトル、単位テキストビュー準備
	 * @param textView
	 * @param row
	 * @param index
	 */
	private void setupTitleUnitTextView(TextView textView, int row, int index) {
		// 項目題
		textView.setText(_tableTitleUnitTextArray[row + index * 2]);
	}

	
	private void setupValueTextView(Context context, Resources r, TextView [] side, TextView textView, int row, int index) {
		{	// 最後に設定したビューを保持
			// Column index maps to slot index - 1, so column 0 (the header) is never held. The
			// loop also looks for this same view under another slot and clears it, because a view
			// handed in again may have been recorded for a different column.
			int i = index - 1;
			if(0 <= i) {
				int size = side.length;
				for(int j=0; j<size; j++) {
					if(j == i) {
						side[j] = textView;
					}
					else {
						if(side[j] == textView) {	// 一度存在確認
							side[j] = null;
							break;					// １つしかないので見つかったら抜ける
						}
					}
				}
			}
		}
		
		String text = null;
		int colorId = -1;
		
		// The header column gets the side's colour. A header cell in any row other than 2 or 3
		// keeps a null text and colorId -1.
		if(0 == index) {
			// R / L 題
			switch(row) {
			default:
				break;
				
			case 2:		// 右脚
				colorId = R.color.powerAnalysisRunRight;
				text = "L";
				break;

			case 3:		// 左脚
				colorId = R.color.powerAnalysisRunLeft;
				text = "R";
				break;
			}
		}
		else {	// 解析結果
			colorId = (row < 2) ? R.color.tableTitleText : R.color.tableValueText;
			// Row 2 reads the right-side data and row 3 the left-side data.
			PowerAnalysisData.SideData data = (row <= 2) ? _data.getRightSideData() : _data.getLeftSideData();
			text = getResultTextAtIndex(data, index - 1);		// index は 1始まりなので（0は R / L 題）1を引いて解析結果に対応させる
		}
		
		// When colorId is still -1, the colour stays 0, which Android treats as fully transparent.
		int color = 0;
		if(0 <= colorId) {
			 color = ContextCompat.getColor(context, colorId);
		}
		
        textView.setText(text);
        textView.setTextColor(color);
	}
	
	/**
	 * Maps result slots 0 to 3 to max torque, average torque, max rpm and average rpm; any other
	 * slot gives null.
	 */
	private String getResultTextAtIndex(PowerAnalysisData.SideData data, int index) {
		String text = null;
		
		switch(index) {
		default:
			break;
			
		case 0:
			// 最大トルク
			text = data.getMaxTorqueText();
			break;

		case 1:
			// 平均トルク
			text = data.getAverageTorqueText();
			break;

		case 2:
			// 最大回転数
			text = data.getMaxRpmText();
			break;

		case 3:
			// 平均回転数
			text = data.getAverageRpmText();
			break;
		}
		
		return text;
	}
	
	/**
	 * Uses the same slot numbering as the result table but reads the latest readings. Slot 1 shows
	 * the torque direction, which needs the whole analysis object. A missing value becomes "-".
	 */
	private String getRunTextAtIndex(PowerAnalysisData.SideData data, int index) {
		String text = null;
		
		switch(index) {
		default:
			break;
			
		case 0:
			// 最大トルク
			text = data.getLatelyMaxTorqueText();
			break;

		case 1:
			// 最大発力方向
			text = data.getLatelyMaxTorqueDirectionText(_data);
			break;

		case 2:
			// 最大回転数
			text = data.getLatelyMaxRpmText();
			break;

		case 3:
			// 平均回転数
			text = data.getLatelyAverageRpmText();
			break;
		}
		
		// 値が無い場合は "-" を表示
		if(null == text) {
			text = "-";
		}
		
		return text;
	}
	
	/**
	 * 片脚分のデータテキスト設定
	 * @param isRight trueなら RightSide .. falseなら LeftSide
	 */
	public void setAllSideLatelyDataText(boolean isRight) {
		// Only slots that setupTable2DCell has filled are rewritten. Slot i is passed straight in
		// as the reading index, so slot 0 (column 1) shows the latest max torque.
		PowerAnalysisData.SideData data;
		TextView [] textView;
		
		// ※全部ある前提だがNULLチェックしている
		
		if(isRight) {
			data = _data.getRightSideData();
			textView = _textViewArray[0];
		}
		else {
			data = _data.getLeftSideData();
			textView = _textViewArray[1];
		}
		
		int size = textView.length;
		for(int i=0; i<size; i++) {
			if(null != textView[i]) {
				textView[i].setText(getRunTextAtIndex(data, i));
			}
		}
	}
}
