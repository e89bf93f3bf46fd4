/*
 * Table data source for result screens, in which each column is one step of a ResultGraphDataList
 * and each row is one value type chosen by an id. Subclasses read a string-array resource laid out
 * in triples (key, title, unit) and derive row titles and value ids with the static helpers. They
 * pass these to the constructor together with a graph title, tint colour and columns per cell.
 * getValueAtIndex looks up the step and the row's id and formats the matching figure. The layout
 * choices depend on the row count and the id count.
 */
package jp.co.bratavia.bu01a.graph.datasource.result;

import android.content.res.Resources;

import java.util.Arrays;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.GraphRowColumnDataSource;

/**
 * 結果表用のデータソース基本クラスです。
 *
 */
public abstract class InterResultGraphDataSource extends GraphRowColumnDataSource implements IGraphChartResultDataSource
{
	/**
	 * createValueIdArray produces only the first five ids and maps unknown keys to -1.
	 * getValueAtIndex returns null for ACTIVE_LOAD, POWER_TRAINING_TYPE and -1.
	 */
	protected static final int VALUE_ID_MAX_RPM               = 0;
	protected static final int VALUE_ID_AVERAGE_RPM           = 1;
	protected static final int VALUE_ID_AVERAGE_POWER         = 2;
	protected static final int VALUE_ID_MAX_POWER_RATIO       = 3;
	protected static final int VALUE_ID_WORK                  = 4;
	protected static final int VALUE_ID_ACTIVE_LOAD           = 5;
	protected static final int VALUE_ID_POWER_TRAINING_TYPE   = 6;

	private ResultGraphDataList 	_dataList;
	/**
	 * Indexed by row, in the same order as the row titles handed to the superclass.
	 */
	private int[]					_valueIdArray;
	private String					_horizontalTitle;
	private int						_columnCountPerCell;
	private int						_tintColor;

	// ====================================================================================================
	protected InterResultGraphDataSource(ResultGraphDataList dataList,
										 String[] rowTitleArray,
										 int[] valueIdArray,
										 String horizontalTitle,
										 int tintColor, int columnCountPerCell)
	{
		super(rowTitleArray);
		_dataList = dataList;
		_valueIdArray = valueIdArray;
		_horizontalTitle = horizontalTitle;
		_tintColor = tintColor;
		_columnCountPerCell = columnCountPerCell;
	}

	@Override
	public ResultGraphDataList getResultGraphDataList(){
		return _dataList;
	}

	// ====================================================================================================
	@Override
	public String getGraphTitle()
	{
		return _horizontalTitle;
	}

	// ====================================================================================================
	@Override
	public int getGraphViewResId()
	{
		// Only three or four rows have a graph layout; any other count returns -1.
		switch (getRowCount()) {
			case 3:
				return R.layout.view_graph_result3;
			case 4:
				return R.layout.view_graph_result4;
		}

		return -1;
	}

	// ====================================================================================================
	@Override
	public int getCellColumnResId()
	{
		// The choice depends on the number of value ids, which matches the row count when both
		// come from the same triple array.
		switch (_valueIdArray.length) {
			case 3:
				return R.layout.view_graph_result_cell_chart_column3;
			case 4:
				return R.layout.view_graph_result_cell_chart_column4;
		}

		return -1;
	}

	// ====================================================================================================
	@Override
	public int getTintColor()
	{
		return _tintColor;
	}

	// ====================================================================================================
	@Override
	public int getColumnCountPerCell()
	{
		return _columnCountPerCell;
	}

	// ====================================================================================================
	@Override
	public int getColumnCount()
	{
		// One column per step of the data list.
		return _dataList.getStepCount();
	}

	// ====================================================================================================
	@Override
	public String getValueAtIndex(int columnIndex, int rowIndex)
	{
		ResultGraphStepData stepData = _dataList.getStepDataAtIndex(columnIndex);

		// If the list gives no step for this column, the cell is empty.
		if (stepData == null) {
			return null;
		}

		int valueId = VALUE_ID_MAX_RPM;

		// A row index outside the id array yields null instead of propagating the exception.
		try {
			valueId = _valueIdArray[rowIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}

		float value;
		String format = "%.0f";

		switch (valueId) {
			case VALUE_ID_MAX_RPM:
				value = stepData.getMaxRpm();
				break;
			case VALUE_ID_AVERAGE_RPM:
				value = stepData.getAverageRpm();
				break;
			case VALUE_ID_AVERAGE_POWER:
				value = stepData.getAveragePower();
				break;
			case VALUE_ID_MAX_POWER_RATIO:
				format = "%.1f";
				// The ratio is shown as a percentage with one decimal, so 0.123 becomes 12.3.
				value = stepData.getAveragePowerRatio() * 100.0f;
				break;
			case VALUE_ID_WORK:
				format = "%.1f";
				// Work is divided by 1000 and shown with one decimal, so 12345 becomes 12.345
				// before formatting.
				value = stepData.getWork() / 1000.0f;
				break;
			// Unknown ids such as -1 share this branch with the last two ids. The null format
			// below then leaves those cells empty.
			default:
			case VALUE_ID_ACTIVE_LOAD:
			case VALUE_ID_POWER_TRAINING_TYPE:
				format = null;
				value = 0;
				break;
		}

		if (format == null) {
			return null;
		}

		return ValueTool.createStringFloat(format, value);
	}

	// ====================================================================================================
	protected static String[] createInitTempArray(Resources resources, int arrayResId)
	{
		return resources.getStringArray(arrayResId);
	}

	// ====================================================================================================
	protected static String[] createRowTitleArray(String[] initTempArray)
	{
		// Entries are read in triples; a trailing partial triple is dropped by the integer
		// division, so 10 entries give 3 rows.
		int count = initTempArray.length / 3;
		String[] rowTitleArray = new String[count];

		// Index i counts rows while j points at each triple's key, so the title and unit sit at j
		// + 1 and j + 2.
		for (int i = 0, j = 0; i < count; i++, j += 3) {
			String valueText = initTempArray[j + 1];
			String unit = initTempArray[j + 2];
			String title = ValueTool.createTitleUnitText(valueText, unit);
			rowTitleArray[i] = title;
		}

		return rowTitleArray;
	}

	// ====================================================================================================
	protected static int[] createValueIdArray(String[] initTempArray)
	{
		int count = initTempArray.length / 3;
		int[] valueIdArray = new int[count];

		for (int i = 0, j = 0; i < count; i++, j += 3) {
			String keyName = initTempArray[j];
			int valueId = VALUE_ID_MAX_RPM;

			// Keys must match exactly; for example, "AveragePower" yields id 2, and any other
			// spelling yields -1.
			switch (keyName) {
				case "MaxRpm":			valueId = VALUE_ID_MAX_RPM;			break;
				case "AverageRpm":		valueId = VALUE_ID_AVERAGE_RPM;		break;
				case "AveragePower":	valueId = VALUE_ID_AVERAGE_POWER;	break;
				case "MaxPowerRatio":	valueId = VALUE_ID_MAX_POWER_RATIO;	break;
				case "Work":			valueId = VALUE_ID_WORK;			break;
				default:				valueId = -1;						break;
			}

			valueIdArray[i] = valueId;
		}

		return valueIdArray;
	}

	// ====================================================================================================
	protected static String createHorizontalTitleWithInitTempArray(String[] initTempArray, int[] valueIdArray, int valueId)
	{
		// Arrays.binarySearch expects valueIdArray sorted ascending. The index it returns picks
		// the same position in initTempArray, and a negative result gives null.
		int i = Arrays.binarySearch(valueIdArray, valueId);

		if (i >= 0) {
			return initTempArray[i];
		}

		return null;
	}

	// ====================================================================================================
	@Override
	public IGraphChartResultDataSource getChartResultDataSource()
	{
		// The object serves as its own chart data source, so this accessor never returns null for
		// these subclasses.
		return this;
	}
}
