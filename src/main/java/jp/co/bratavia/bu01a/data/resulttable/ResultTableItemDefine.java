/*
 * Immutable record of one result-table item definition: a name plus header, footer and
 * maximum-value strings, stored exactly as passed to the constructor with no parsing or checks.
 */
package jp.co.bratavia.bu01a.data.resulttable;

public class ResultTableItemDefine
{
	private String _name;
	private String _header;
	private String _footer;
	private String _maxValue;

	public ResultTableItemDefine(String name, String header, String footer, String maxValue)
	{
		_name = name;
		_header = header;
		_footer = footer;
		_maxValue = maxValue;
	}
	public String getName() { return _name; }
	public String getHeader() { return _header; }
	public String getFooter() { return _footer; }
	public String getMaxValue() { return _maxValue; }
}
