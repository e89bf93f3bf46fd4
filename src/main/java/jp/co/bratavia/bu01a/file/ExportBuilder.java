/*
 * Builds comma-separated text rows in a main StringBuilder, with a second builder that can be
 * swapped in as main or appended onto it. A row starts with beginLine, which resets the column
 * counter. Each appendText or appendInt call then writes a comma before every value except the
 * first. endLine pads the row with commas up to the count given to setColumnCount and adds a
 * newline. The appendTextNLine and appendParameter1Line helpers wrap that begin, append, end
 * sequence for a fixed number of values, resolving integer ids through the Resources given to the
 * constructor.
 */
package jp.co.bratavia.bu01a.file;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * エクスポート形式を構築する<br>
 */
public class ExportBuilder
{
	private StringBuffer _strBuf;
	/**
	 * Lazily created by getCharBuffer and then reused, so every caller shares the same 512-char
	 * array.
	 */
	private char[] _charBuf;

	/**
	 * Always the builder that the append methods write to. After the constructor,
	 * swapStringBuilder and setStringBuilder, it refers to the same builder as _sb0.
	 */
	private StringBuilder _sb;			//主となるStringBuilder、カラム位置管理で使用
	private StringBuilder _sb0;
	/**
	 * The secondary builder; it only receives text through swapStringBuilder or when it is merged
	 * in by addSubStringBufferToMain.
	 */
	private StringBuilder _sb1;

	private Resources _rsrcs;

	private int _columnCount;
	/**
	 * Number of values written since the last beginLine. appendSeparator uses it to skip the
	 * leading comma, and endLine uses it to work out the padding.
	 */
	private int _columnIndex;

	private DateFormat _dateFmt;
	private DateFormat _timeFmt;


	public ExportBuilder(Resources rsrcs,
						 StringBuilder sb0, StringBuilder sb1,
						 DateFormat dateFmt, DateFormat timeFmt)
	{
		_rsrcs = rsrcs;

		_sb0 = sb0;
		// The main builder starts as sb0, so text goes to sb0 until a swap.
		_sb = sb0;
		_sb1 = sb1;

		_dateFmt = dateFmt;
		_timeFmt = timeFmt;
	}

	/**
	 * 文字列をクリアする。
	 */
	public void clearString()
	{
		// Clears only the main builder; the sub builder keeps its text.
		_sb.setLength(0);
	}

	/**
	 * 主となるStringBuilderと副のStringBuilderを入れ替える。
	 */
	public void swapStringBuilder()
	{
		// With A as main and B as sub, this branch leaves B as main (_sb0) and A as sub (_sb1), so
		// the next appends go to B while A keeps its text.
		if(_sb == _sb0) {
			_sb0 = _sb1;
			_sb1 = _sb;
		}
		else {
			_sb1 = _sb0;
			_sb0 = _sb;
		}
		// Whichever branch ran, the main builder ends up being _sb0.
		_sb = _sb0;
	}

	/**
	 * 副となるStringBuilderを主となるStringBuilderに追加し、
	 * 副の文字列をクリアする。
	 */
	public void addSubStringBufferToMain()
	{
		StringBuilder s0, s1;

		// When main is _sb0, the sub text is appended to main and the sub is emptied. For example,
		// main "a," and sub "b\n" become main "a,b\n" and an empty sub.
		if(_sb == _sb0) {
			s0 = _sb0;
			s1 = _sb1;
		}
		else {
			s0 = _sb1;
			s1 = _sb0;
		}
		s0.append(s1);
		s1.setLength(0);
	}

	/**
	 * StringBuilderを取得する。
	 * 
	 * @return StringBuilder
	 */
	public StringBuilder getStringBuilder()
	{
		return _sb;
	}

	/**
	 * Setter for 'sb'
	 * @param sb 設定する
	 */
	public void setStringBuilder(StringBuilder sb)
	{
		// Replaces the main builder and _sb0 together, so the next swap exchanges the new builder
		// with the existing _sb1.
		_sb = sb;
		_sb0 = sb;
	}

	/**
	 * StringBufferを取得する。
	 * 主となるStringBuilderとは異なるバッファになる。
	 * @return StringBuffer
	 */
	public StringBuffer getStringBuffer()
	{
		if(_strBuf == null) {
			_strBuf = new StringBuffer(64);
		}
		return _strBuf;
	}

	/**
	 * 変換用のcharバッファーを取得する。
	 * @return バッファーのインスタンス
	 */
	public char[] getCharBuffer()
	{
		// Created on first use with 512 chars and never resized, so callers must keep within that
		// length.
		if(_charBuf == null) {
			_charBuf = new char[512];
		}
		return _charBuf;
	}

	/**
	 * 構築された文字列を取得する。<br>
	 * 文字列を返すことになるため、できればgetStringBuilderで主のStringBufferを
	 * 直接refしたほうが処理が早い。<br>
	 */
	@Override
	public String toString()
	{
		return _sb.toString();
	}

	/**
	 * Resourcesを取得する。
	 * @return Resources
	 */
	public Resources getResources()
	{
		return _rsrcs;
	}

	/**
	 * 設定されているカラム数をを取得する。
	 * @return 設定されている値
	 */
	public int getColumnCount()
	{
		return _columnCount;
	}

	/**
	 * 1行あたりのカラム数を設定する。<br>
	 * このカラム数は行を作成する時に使用される。<br>
	 * カラム数が必要となるメソッドを呼び出す前に設定すること。
	 * @param i カラム数
	 */
	public void setColumnCount(int i)
	{
		// Zero or negative counts are logged and ignored, and the previous value is kept; the
		// field starts at 0, so padding is skipped until a valid count is set.
		if(i <= 0) {
			MethodLog.e("columnCount(%d)が不当", i);
			return;
		}
		_columnCount = i;
	}

	/**
	 * カンマを指定数だけ連結する
	 */
	public void appendSeparators(StringBuilder sb, int count)
	{
		// Appends exactly count commas; a count of zero or less appends nothing.
		while(--count >= 0) {
			sb.append(',');
		}
	}

	/**
	 * 设定されたカラム数からカンマを一行分連結する
	 */
	public void appendLineSeparators(StringBuilder sb)
	{
		// count - 1 commas are the separators of one full row; for 4 columns this gives ",,,".
		appendSeparators(sb, _columnCount - 1);
	}

	/**
	 * 文字列の追加処理を最初から行うようにする。
	 */
	public void beginLine()
	{
		// Must be called before the first value of each row; otherwise the first value gets a
		// leading comma from the previous row's counter.
		_columnIndex = 0;
	}

	/**
	 * 最初の時以外にセパレータを追加する
	 */
	private void appendSeparator()
	{
		// The post-increment compares the old count, so only the first value in a row (count 0)
		// goes without a comma.
		if(_columnIndex ++ != 0) {
			_sb.append(',');
		}
	}

	/**
	 * 文字列リソースを追加する。<br>
	 * ただし、無効なリソースID（-1など）の場合は何もしない。<br>
	 * 
	 * @param id String Resourcesのメッセージのリソースid
	 * @see R.string
	 */
	public void appendText(int id)
	{
		// A negative id is skipped before appendSeparator, so it adds neither a comma nor a
		// column.
		if(id < 0) {
			return;
		}
		appendSeparator();
		_sb.append(_rsrcs.getString(id));
	}

	/**
	 * 文字列リソースを取得する。<br>
	 * ただし、無効なリソースID（-1など）の場合は空文字列を返す。<br>
	 * 
	 * @param id String Resourcesのメッセージのリソースid
	 * @return 文字列リソース
	 */
	public String getStringIdText(int id)
	{
		// Same negative-id rule as appendText(int), but this returns an empty string and writes
		// nothing.
		if(id < 0) {
			return "";
		}
		return _rsrcs.getString(id);
	}

	/**
	 * 文字列を追加する。<br>
	 * 
	 * @param s String Resources、その他のの文字列
	 */
	public void appendText(String s)
	{
		appendSeparator();
		_sb.append(s);
	}

	/**
	 * 整数を追加する。
	 * 
	 * @param i 整数
	 */
	public void appendInt(int i)
	{
		appendSeparator();
		_sb.append(i);
	}

	/**
	 * 改行を追加して終了する。<br>
	 * 設定されているカラム数に満たない場合はセパレータが補完される。
	 */
	public void endLine()
	{
		appendSeparators(_sb, _columnCount - _columnIndex);
		_sb.append('\n');
	}

	/**
	 * 主のStringBufferを改行し、テキストを一つ追加して処理を終了する。
	 */
	private void _appendText1Line(String t0)
	{
		beginLine();
		appendText(t0);
	}
	/**
	 * Uses the private chain to write the values without ending the row, then ends it once; each
	 * larger appendTextNLine builds on the one below it the same way.
	 */
	public void appendText1Line(String t0)
	{
		_appendText1Line(t0);
		endLine();
	}
	/**
	 * The integer-id variants pass every id straight to Resources.getString, so the negative-id
	 * skip of appendText(int) does not apply to them.
	 */
	public void appendText1Line(int id)
	{
		appendText1Line(_rsrcs.getString(id));
	}

	/**
	 * 主のStringBufferを改行し、テキストを二つ追加して処理を終了する。
	 */
	private void _appendText2Line(String t0, String t1)
	{
		_appendText1Line(t0);
		appendText(t1);
	}
	public void appendText2Line(String t0, String t1)
	{
		_appendText2Line(t0, t1);
		endLine();
	}
	public void appendText2Line(int id0, int id1)
	{
		appendText2Line(_rsrcs.getString(id0), _rsrcs.getString(id1));
	}

	private void _appendText3Line(String t0, String t1, String t2)
	{
		_appendText2Line(t0, t1);
		appendText(t2);
	}
	public void appendText3Line(String t0, String t1, String t2)
	{
		_appendText3Line(t0, t1, t2);
		endLine();
	}
	public void appendText3Line(int id0, int id1, int id2)
	{
		appendText3Line(
			_rsrcs.getString(id0),
			_rsrcs.getString(id1),
			_rsrcs.getString(id2));
	}

	private void _appendText4Line(String t0, String t1, String t2, String t3)
	{
		_appendText3Line(t0, t1, t2);
		appendText(t3);
	}
	public void appendText4Line(String t0, String t1, String t2, String t3)
	{
		_appendText4Line(t0, t1, t2, t3);
		endLine();
	}
	public void appendText4Line(int id0, int id1, int id2, int id3)
	{
		appendText4Line(
			_rsrcs.getString(id0),
			_rsrcs.getString(id1),
			_rsrcs.getString(id2),
			_rsrcs.getString(id3));
	}

	private void _appendText5Line(String t0, String t1, String t2,
								  String t3, String t4)
	{
		_appendText4Line(t0, t1, t2, t3);
		appendText(t4);
	}
	public void appendText5Line(String t0, String t1, String t2,
								String t3, String t4)
	{
		_appendText5Line(t0, t1, t2, t3, t4);
		endLine();
	}
	public void appendText5Line(int id0, int id1, int id2, int id3, int id4)
	{
		appendText5Line(
			_rsrcs.getString(id0),
			_rsrcs.getString(id1),
			_rsrcs.getString(id2),
			_rsrcs.getString(id3),
			_rsrcs.getString(id4));
	}

	private void _appendText6Line(String t0, String t1, String t2,
								  String t3, String t4, String t5)
	{
		_appendText5Line(t0, t1, t2, t3, t4);
		appendText(t5);
	}
	public void appendText6Line(String t0, String t1, String t2,
								String t3, String t4, String t5)
	{
		_appendText6Line(t0, t1, t2, t3, t4, t5);
		endLine();
	}
	public void appendText6Line(int id0, int id1, int id2,
								int id3, int id4, int id5)
	{
		appendText6Line(
			_rsrcs.getString(id0),
			_rsrcs.getString(id1),
			_rsrcs.getString(id2),
			_rsrcs.getString(id3),
			_rsrcs.getString(id4),
			_rsrcs.getString(id5));
	}

	private void _appendText7Line(String t0, String t1, String t2,
								  String t3, String t4, String t5, String t6)
	{
		_appendText6Line(t0, t1, t2, t3, t4, t5);
		appendText(t6);
	}
	public void appendText7Line(String t0, String t1, String t2,
								String t3, String t4, String t5, String t6)
	{
		_appendText7Line(t0, t1, t2, t3, t4, t5, t6);
		endLine();
	}
	public void appendText7Line(int id0, int id1, int id2,
								int id3, int id4, int id5, int id6)
	{
		appendText7Line(
			_rsrcs.getString(id0),
			_rsrcs.getString(id1),
			_rsrcs.getString(id2),
			_rsrcs.getString(id3),
			_rsrcs.getString(id4),
			_rsrcs.getString(id5),
			_rsrcs.getString(id6));
	}

	/**
	 * 文字列のパラメータ書式（1 Line）で二つのテキストを追加する。<br>
	 * 
	 * @param t0 1カラム目(パラメータ)の文字列
	 * @param t1 2カラム目(値)の文字列
	 */
	public void appendParameter1Line(String t0, String t1)
	{
		appendText2Line(t0, t1);
	}
	public void appendParameter1Line(int id0, String t1)
	{
		appendText2Line(_rsrcs.getString(id0), t1);
	}
	public void appendParameter1Line(int id0, int id1)
	{
		appendText2Line(_rsrcs.getString(id0), _rsrcs.getString(id1));
	}
	public void appendParameter1Line(String t0, String t1, String t2)
	{
		appendText3Line(t0, t1, t2);
	}
	public void appendParameter1Line(int id0, String t1, int id2)
	{
		appendText3Line(
			_rsrcs.getString(id0),
			t1,
			_rsrcs.getString(id2));
	}

	/**
	 * 作成日時を追加する。
	 * 
	 * @param creationDate 作成日時
	 */
	public void appendCreationDateTime(long creationDate)
	{
		// Writes two rows, one with the creationDate label and one with the creationTime label.
		// Both are formatted with the DateFormat instances given to the constructor.
		Date date = new Date(creationDate);

		beginLine();
		appendText(R.string.creationDate);
		// The formatted value is wrapped in double quotes so that a comma produced by the format
		// is read as part of the field, not as a separator.
		appendText("\"" + _dateFmt.format(date) + "\"");
		endLine();

		beginLine();
		appendText(R.string.creationTime);
		appendText("\"" + _timeFmt.format(date) + "\"");
		endLine();
	}

	/**
	 * 作成日(Date)を追加する。
	 * 
	 * @param style DateFormatのスタイル
	 * @param date 作成日
	 * @see java.text.DateFormat
	 */
	private void appendDate(int style, Date date)
	{
		appendParameter1Line(R.string.creationDate,
							 DateFormat.getDateInstance(style).format(date));
	}

	/**
	 * 作成時(Date)を追加する。
	 * 
	 * @param style DateFormatのスタイル
	 * @param date 作成日
	 * @see java.text.DateFormat
	 */
	private void appendTime(int style, Date date)
	{
		appendParameter1Line(R.string.creationTime,
							 DateFormat.getTimeInstance(style).format(date));
	}

	/**
	 * 空行を一つ追加する
	 */
	public void addBlankLine()
	{
		// With no value written, endLine appends _columnCount commas and then the newline.
		beginLine();
		endLine();
	}
}
