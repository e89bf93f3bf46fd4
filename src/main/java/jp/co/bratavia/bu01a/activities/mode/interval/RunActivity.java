/*
 * Runs interval training with a live graph and lets the user change normal or interval torque
 * mid-run. The "Torque" and "IntervalTorque" info cells are clickable and open input through
 * InputHelper. onFinish routes each result by tag to updateTorqueValue. That method stores the
 * value and refreshes the cell; unless getStopState() is zero or more, it also rewrites the KP
 * torque of the matching remaining steps and redraws the graph. The countdown torque comes from
 * each program step's KP torque.
 */
package jp.co.bratavia.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;

//
// インターバル > ランアクティビティ
//

public class RunActivity
	extends IntervalGraphRunBaseActivity
	implements InfoEditor.OnCellClickListener
{
	/**
	 * Kept so updateTorqueValue can refresh a cell after its value changes.
	 */
	private InfoEditor _infoEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interval_run);

		setupBars();

		getApp();
		ModeDelegate modeDelegate = getModeDelegate();
		GraphEnv env = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this,
				modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, getProgramDataList()),
				modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
			GraphEnv.createDefaultCommandMask() | 2,
			getValues());

		env.setupLayers(new GraphLayerEnv[] {
			GraphLayerEnv.createBorderLayerEnv(1, 2, env),
			GraphLayerEnv.createContentLayerEnv(2, env, false),
			GraphLayerEnv.createContentLayerEnv(3, env, true),
			GraphLayerEnv.createEventFlagLayerEnv(4, env),
			GraphLayerEnv.createCursorLayerEnv(5, env),
		});

		setGraphEnv(env);
		finishSetup(0);

		_infoEditor = getRunView().getRunEditor().getInfoEditor();
		_infoEditor.setOnCellClickListener(this);
		// These keys must match those handled in onCellClick and passed as hash keys to
		// updateTorqueValue.
		_infoEditor.setCellClickable("Torque", true);
		_infoEditor.setCellClickable("IntervalTorque", true);
	}

	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index)
	{
		return getProgramDataList().getProgramDataAtIndex(index).getKPTorque();
	}

	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}

	@Override
	public void onCellClick(InfoEditor editor, String key)
	{
		switch (key)
		{
			case "Torque":
				InputHelper.startInputTorque(this, getValues().getTorqueValueSet());
				break;

			case "IntervalTorque":
				InputHelper.startInputIntervalTorque(this, getValues().getIntervalTorqueValueSet());
				break;
		}
	}

	private void updateTorqueValue(InputController inputController, boolean cancel, String hashKey, boolean isIntervalStep)
	{
		// A cancelled or unchanged input stores nothing and leaves the program alone.
		if (cancel || !inputController.isValueChanged())
			return;

		FloatValueSet valueSet = getValues().getValueSetWithHashKey(hashKey).getFloatValueSet();
		float newValue = inputController.getFloatValueAtIndex(0);
		valueSet.setValue(newValue);

		_infoEditor.tellChangeValue(hashKey);

		DataAggregater dataAggregater = getDataAggregater();
		// With a stop state of zero or more, only the stored value and the cell change; program
		// steps are not touched.
		if (dataAggregater.getStopState() >= 0)
			return;

		// 偶数番目が通常区間、奇数番目がインターバル区間
		int start = isIntervalStep ? 1 : 0;

		ProgramAssistantList pal = getProgramAssistantList();
		int time = dataAggregater.getRecordingTime();
		if (time >= 0)
		{
			// Finds the step that contains the current recording second; a negative index stops
			// any update.
			int index = pal.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(time));
			if (index < 0)
				return;
			// When not waiting, the current step is skipped. For example, index 4 with normal
			// torque moves to 5, which is odd, so the start is 6; with interval torque the start
			// is 5. When waiting, the current step itself may change: index 4 with normal torque
			// starts at 4.
			if (!dataAggregater.isIntermediateWaiting())
			{
				// 次の区間以降で、対象と同じ偶奇のインデックスから更新する
				index++;
				start = (((index & 1) != 0) ^ isIntervalStep) ? index + 1 : index;
			}
			else
				start = (((index & 1) != 0) ^ isIntervalStep) ? index + 1 : index;
		}

		boolean changed = false;
		ProgramDataList pl = pal.getProgramDataList();
		// Stepping by 2 keeps the loop on steps of one parity.
		for (int
			i = start,
			l = pl.getCount();
			i < l;
			i += 2)
		{
			// The graph is refreshed only if at least one step reported a change.
			if (pl.getProgramDataAtIndex(i).setKPTorque(newValue))
				changed = true;
		}

		if (changed)
			getGraphView().tellUpdateProgramDataList();
	}

	@Override
	public boolean onFinish(InputController inputController, boolean cancel)
	{
		// Tags other than the two torque tags go to the base class; the torque tags return true
		// once handled.
		switch (inputController.getIntTag())
		{
			case ActivityDefine.INPUT_TAG_TORQUE:
				updateTorqueValue(inputController, cancel, "Torque", false);
				break;

			case ActivityDefine.INPUT_TAG_INTERVAL_TORQUE:
				updateTorqueValue(inputController, cancel, "IntervalTorque", true);
				break;

			default:
				return super.onFinish(inputController, cancel);
		}
		return true;
	}

	@Override
    protected int getOverrideMode()
    {
        return AppDefine.MODE_INTERVAL;
    }
}
