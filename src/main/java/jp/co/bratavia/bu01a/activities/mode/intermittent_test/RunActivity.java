/*
 * Runs the intermittent test with a live graph that includes a step-result layer, which lists
 * per-step figures as a table. onCreate builds a GraphEnv with six layers and keeps the
 * step-result layer in a field. createHardwareDataAggregater reads that field to build a data-type
 * bitmask, so it depends on onCreate having assigned the field first. It then hands the bitmask to
 * a new IntermittentDelegate and installs a RunningGraphDataSource over that delegate. When the
 * delegate reports new steps, stepUpdate tells the graph view which rows changed, and any state
 * button toggles the step-result display.
 */
package jp.co.bratavia.bu01a.activities.mode.intermittent_test;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.aggregater.delegate.IntermittentDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.graph.env.layer.GraphStepResultLayerEnv;
import jp.co.bratavia.bu01a.graph.view.GraphView;

//
// 断続テスト > ランアクティビティ
//

public class RunActivity
	extends IntervalGraphRunBaseActivity
	implements IntermittentDelegate.IntermittentStepDataUpdateListener
{
	/**
	 * Presents the delegate's step data as a table: column 0 holds the step number and each
	 * further column one data type of the layer. Each step takes two rows, and the odd row is left
	 * empty.
	 */
	private class RunningGraphDataSource
		extends GraphDataSource
		implements IGraphRowColumnDataSource
	{
		private Resources _rsrcs;
		private GraphStepResultLayerEnv _layerEnv;
		private IntermittentDelegate _dlg;
		private int _tintColor;
		private int _columnCount;

		public RunningGraphDataSource(IntermittentDelegate dlg, GraphStepResultLayerEnv layerEnv, Context context)
		{
			_dlg = dlg;
			_layerEnv = layerEnv;
			_rsrcs = context.getResources();
			_tintColor = ContextCompat.getColor(context, R.color.iforeground);

			// One column per layer data type, plus the leading count column.
			_columnCount = _layerEnv.getDataTypeCount() + 1;
		}

		@Override
		public int getTintColor()
		{
			return _tintColor;
		}

		//
		// IGraphRowColumnDataSource
		//

		@Override
		public int getColumnCount()
		{
			return _columnCount;
		}

		@Override
		public int getRowCount()
		{
			// Two rows per step; for example, 3 steps give 6 rows, and only rows 0, 2 and 4 carry
			// values.
			return _dlg.getStepDataCount() * 2;
		}

		@Override
		public String getColumnTitleAtIndex(int column)
		{
			if (column == 0)
				return _rsrcs.getString(R.string.count_title);

			int titleResId = 0;
			int unitResId = 0;

			// column - 1 skips the count column; type codes without a case here get a null title.
			switch (_layerEnv.getDataTypeAtIndex(column - 1))
			{
				case 1: // 平均回転数
					titleResId = R.string.averageRpm_title;
					unitResId = R.string.rpm;
					break;

				case 2: // 最大回転数
					titleResId = R.string.maxRpm_title;
					unitResId = R.string.rpm;
					break;

				case 3: // 平均パワー
					titleResId = R.string.averagePower_title;
					unitResId = R.string.power;
					break;

				case 4: // 最大パワー
					titleResId = R.string.maxPower_title;
					unitResId = R.string.power;
					break;

				case 7: // 仕事量
					titleResId = R.string.work_title;
					unitResId = R.string.work;
					break;

				default:
					return null;
			}

			// The title and the bracketed unit are placed on separate lines.
			return String.format("%s\n[%s]",
				_rsrcs.getString(titleResId),
				_rsrcs.getString(unitResId));
		}

		@Override
		public String getValueAtIndex(int column, int row)
		{
			// Odd rows are blank spacer rows.
			if (row % 2 != 0)
				return null;

			// Steps are numbered from 1: row 4 shows "3" (4 / 2 + 1).
			if (column == 0)
				return Integer.toString(row / 2 + 1);

			// A step that the delegate cannot supply yields an empty cell rather than an error.
			ResultGraphStepData data = _dlg.getStepDataAtIndex(row / 2);
			if (data == null)
				return null;

			float value;
			String format = "%.1f";

			switch (_layerEnv.getDataTypeAtIndex(column - 1))
			{
				case 1: // 平均回転数
					value = data.getAverageRpm();
					// Rpm values are shown with no decimals; the other types keep the one-decimal
					// default.
					format = "%.0f";
					break;

				case 2: // 最大回転数
					value = data.getMaxRpm();
					format = "%.0f";
					break;

				case 3: // 平均パワー
					value = data.getAveragePower();
					break;

				case 4: // 最大パワー
					value = data.getMaxPower();
					break;

				case 7: // 仕事量
					// Work is divided by 1000 before the one-decimal format, so 12345 becomes
					// 12.345, which shows as "12.3".
					value = data.getWork() / 1000.0f;
					break;

				default:
					return null;
			}

			return ValueTool.createStringFloat(format, value);
		}

		@Override
		public IGraphRowColumnDataSource getRowColumnDataSource()
		{
			return this;
		}
	}

	/**
	 * Kept from onCreate so that createHardwareDataAggregater and stepUpdate can read its data
	 * types and update mask.
	 */
	private GraphStepResultLayerEnv _stepResultLayerEnv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intermittent_run);

		getApp();
		Values values = getValues();
		ModeDelegate modeDelegate = getModeDelegate();
		GraphEnv env = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this,
				modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, getProgramDataList(), true),
				modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
			GraphEnv.createDefaultCommandMask() | 2,
			values);

		// Given id 4 to match its slot in the layer array below, between the content layers and
		// the event-flag layer.
		_stepResultLayerEnv = GraphLayerEnv.createStepResultLayerEnv(4, env,
			(byte) 4,
			(byte) 2);

		env.setupLayers(new GraphLayerEnv[] {
			GraphLayerEnv.createBorderLayerEnv(1, 2, env),
			GraphLayerEnv.createContentLayerEnv(2, env, false),
			GraphLayerEnv.createContentLayerEnv(3, env, true),
			_stepResultLayerEnv,
			GraphLayerEnv.createEventFlagLayerEnv(5, env),
			GraphLayerEnv.createCursorLayerEnv(6, env),
		});

		setGraphEnv(env);
		finishSetup(0);

		GraphView graphView = getGraphView();
		Resources rsrcs = getResources();
		// The graph's left part gets a width meant for the step-result view, applied after
		// finishSetup.
		graphView.setLeftPartWidth(rsrcs.getDimensionPixelSize(R.dimen.graphVMeterWidthOnStepResult));

		getRunView().getRunEditor().getInfoEditor().setup(values, getProgramAssistantList());
	}

	@Override
	protected DataAggregater createHardwareDataAggregater()
	{
		DataAggregater dataAggregater = super.createHardwareDataAggregater();

		int mask = 0;
		// Sets one bit per data type code; for example, types 1, 3 and 7 give 2 | 8 | 128 = 138.
		for (int i = 0, l = _stepResultLayerEnv.getDataTypeCount(); i < l; i++)
			mask |= (1 << _stepResultLayerEnv.getDataTypeAtIndex(i));
		// This activity is passed in first; it implements the delegate's step-update listener
		// through stepUpdate.
		IntermittentDelegate dlg = new IntermittentDelegate(this, getProgramAssistantList(), getRevolutionDataList(), mask);
		dataAggregater.setDelegate(dlg);

		GraphEnv env = getGraphEnv();
		// The data source shares the aggregater's delegate, so the table reads the same step data
		// that is being collected.
		env.setDataSource(new RunningGraphDataSource(dlg, _stepResultLayerEnv, this));

		return dataAggregater;
	}

	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}

	@Override
	public void stepUpdate(IntermittentDelegate dlg, int beginPos)
	{
		// Rows are doubled because each step occupies two; with beginPos 2 and 5 steps, rows 4 to
		// 9 (length 6) are refreshed.
		int count = dlg.getStepDataCount() - beginPos;
		getGraphView().tellChangeProgramData(beginPos * 2, count * 2, _stepResultLayerEnv.getUpdateMask());
	}

	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index)
	{
		// Every program index gets a constant 10.0, unlike interval mode, which reads the torque
		// from each program step.
		return 10.0f;
	}

	@Override
	public void onStateButtonClick(int id)
	{
		GraphView graphView = getGraphView();
		// Any state button id toggles the step-result display.
		graphView.setStepResultShown(!graphView.isStepResultShown());
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_INTERMITTENT;
	}
}
