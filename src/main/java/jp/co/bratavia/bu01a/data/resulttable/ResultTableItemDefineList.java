/*
 * Builds and looks up the item definitions laid out on a Table2D grid. A factory reads a flat
 * string array, either directly or from a resource id, and turns each group of four entries into
 * one ResultTableItemDefine. Definitions are then found by grid cell, in row-major order, using
 * the table's column count. Either factory returns null when no string array is available, and the
 * list keeps the table so later lookups can read its width.
 */
package jp.co.bratavia.bu01a.data.resulttable;

import jp.co.bratavia.lib.android.content.res.ResourcesTool;
import jp.co.bratavia.lib.widget.table2d.Table2D;

public class ResultTableItemDefineList
{
	private Table2D _table;
	private ResultTableItemDefine _array[];

	/*
	 * 保持しているアイテムの定義数を返します
	 */
	public int getItemDefineCount()
	{
		return _array != null ? _array.length : 0;
	}

	/*
	 * 指定したテーブルの縦横セルのポジションのアイテムの定義を返します
	 */
	public ResultTableItemDefine getItemDefineAtPosition(int wp, int hp)
	{
		// Row-major index: with a width count of 3, cell (wp=1, hp=2) maps to 2*3+1 = 7.
		int pos = (hp * _table.getParameter().getWidthCount()) + wp;
		// An index below zero or past the last definition yields null rather than an exception, so
		// callers must handle empty cells.
		if (pos < 0 || pos >= getItemDefineCount())
		{
			return null;
		}
		return _array[pos];
	}

	
	/*
	 * ResultTableItemDefineListのインスタンスを生成して返します
	 */
	static public ResultTableItemDefineList create(Table2D table, int itemStringArrayId)
	{
		String itemStringArray[] = ResourcesTool.getStringArray(table.getResources(), itemStringArrayId);
		if (itemStringArray == null)
		{
			return null;
		}
		return create(table, itemStringArray);
	}
	
	/*
	 * ResultTableItemDefineListのインスタンスを生成して返します
	 */
	static public ResultTableItemDefineList create(Table2D table, String itemStringArray[])
	{
		if (itemStringArray == null)
		{
			return null;
		}
		final int count = itemStringArray.length;
		// Each definition uses four consecutive strings in the order name, header, footer, max
		// value; for example, 8 strings give 2 definitions.
		ResultTableItemDefine array[] = new ResultTableItemDefine[count / 4];

		for (int i=0, pos=0; i<count; i+=4, pos++)
		{
			array[pos] = new ResultTableItemDefine(
					itemStringArray[i + 0]
					,itemStringArray[i + 1]
					,itemStringArray[i + 2]
					,itemStringArray[i + 3]
					);
		}
		
		ResultTableItemDefineList itemDefineList = new ResultTableItemDefineList();
		itemDefineList._table = table;
		itemDefineList._array = array;
		return itemDefineList;
	}
}
