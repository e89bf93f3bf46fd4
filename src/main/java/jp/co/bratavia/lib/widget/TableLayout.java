/*
 * Abstract TableLayout that builds its rows in code once inflation finishes; subclasses give the
 * column count, row count, row heights, cell views and optional separators, and onFinishInflate
 * assembles them into TableRows. The inflation constructor reads an optional string-array
 * attribute and hands the still-open TypedArray to the init hook so subclasses can read their own
 * attributes. Subclasses read that array through bounds-checked getters.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;

import jp.co.bratavia.bu01a.R;

// テーブルレイアウト（テーブルレイアウトは抽象クラス）
public abstract class TableLayout extends android.widget.TableLayout
{
	//---------------------------------------------------------
	// constructor
	//
	public TableLayout(Context context)
	{
		super(context);
	}

	public TableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Only this constructor reads attributes; with the context-only one the string array stays
		// null and init is never called.
		prepare(context, attrs);
	}

	//---------------------------------------------------------
	// attributes
	//
	// prepare(Context, AttributeSet)はコンストラクタの一部
	protected final void prepare(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(
			attrs, R.styleable.Table);

		// stringarray
		int res = ta.getResourceId(R.styleable.Table_stringarray, -1);
		// The -1 default marks a missing attribute, so only a supplied resource is loaded.
		if(res >= 0) {
			_stringArray =
				context.getResources().getStringArray(res);
		}

		// 派生クラスのinit
		init(context, attrs, ta);
		// Recycled right after init, so a subclass must not keep ta past its init call.
		ta.recycle();
	}

	// 派生クラスの追加init
	protected void init(Context context, AttributeSet attrs,
								TypedArray ta)
	{
		//------------------------------------------------
		// nothing
	}

	protected int getStringCount()
	{
		return _stringArray != null ? _stringArray.length : 0;
	}

	// 指定IはAttributeのstringarray index
	protected String getStringAtIndex(int index)
	{
		if(index < 0 || _stringArray == null) {
			return null;
		}
		else if(index >= _stringArray.length) {
			return null;
		}

		return _stringArray[index];
	}

	// 指定Iのstringは設定されているか
	protected boolean isStringNullAtIndex(int index)
	{
		if(index < 0 || _stringArray == null) {
			// Missing array or out-of-range index reports false, so true means an in-range entry
			// that is really null.
			return false;						// 空ではない
		}
		else if(index >= _stringArray.length) {
			return false;						// 空ではない
		}

		return _stringArray[index] == null;
	}

	//---------------------------------------------------------
	// ViewにInflate完了
	//
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Zero columns or zero rows builds nothing, and children from the XML are left as they
		// are.
		int maxCellIndex = getColumnsCount() - 1;
		if(maxCellIndex < 0) {
			return;
		}

		int maxRowIndex = getRowCount() - 1;
		if(maxRowIndex < 0) {
			return;
		}

		// Rowの幅
		android.view.ViewGroup.LayoutParams tableLP =
			getLayoutParams();
		// Each row takes the table's own layout width, or MATCH_PARENT when no layout params are
		// set yet.
		int rowW = tableLP != null ? tableLP.width : LayoutParams.MATCH_PARENT;

		Context ctx = getContext();
		for(int i = 0; i <= maxRowIndex; i++) {
			// row
			TableRow tr = new TableRow(ctx);

			android.widget.TableLayout.LayoutParams tblp =
				new android.widget.TableLayout.LayoutParams(
					rowW, getRowHeightAt(i));
			tr.setLayoutParams(tblp);

			for(int ci = 0; ci <= maxCellIndex; ci++) {
				tr.addView(getCellAt(ci, i));

				// Separators go only between cells, e.g. 3 columns give cell, separator, cell,
				// separator, cell; a null separator is left out.
				if(ci != maxCellIndex) {
					View csView = getColumnSeparator(ci, i);
					if(csView != null) {
						tr.addView(csView);
					}
				}
			}

			addView(tr);

			// Row separators likewise go only between rows, never after the last.
			if(i != maxRowIndex) {
				View rsView = getRowSeparator(i);
				if(rsView != null) {
					addView(rsView);
				}
			}
		}	// end rows
	}

	//---------------------------------------------------------
	// 継承先から
	//
	// Row数
	protected int getRowCount() { return 1; }
	// 指定のRowの高さ設定
	protected abstract int getRowHeightAt(int rowI);
	// 列数（つまりMatrixの横サイズ）
	protected abstract int getColumnsCount();
	// Cellインスタンスを返す
	protected abstract View getCellAt(int columnI, int rowI);
	// 列間セパレータ View
	protected View getColumnSeparator(int columnI, int rowI) { return null; }
	// 行間セパレータ View
	protected View getRowSeparator(int rowI) { return null; }

	//---------------------------------------------------------
	// data member
	//
	private String[] _stringArray;
}
