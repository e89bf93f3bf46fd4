/*
 * Runs power training. It titles the screen by type and builds a five-layer graph with
 * calorie-less gauges. It then makes the Torque and IntervalTorque info cells clickable. A click
 * opens the matching input. A confirmed change is written to the value set and to every second
 * program entry from a start index worked out from the run's position. The graph is redrawn when
 * any entry changed, and countdowns use each entry's KP torque.
 */
package jp.co.bratavia.bu01a.activities.mode.power_training;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.run.PowerTrainingGraphRunBaseActivity;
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

public class RunActivity extends PowerTrainingGraphRunBaseActivity implements InfoEditor.OnCellClickListener {

	private InfoEditor _infoEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_training_run);
		
		setupBars();
		
		int resId;
		// Type 0 is high and 1 is middle; any other value gives title id -1.
		switch (getValues().getPowerTrainingValueSet().getValue()) {
		case	0:
			resId = R.string.pwControlTypeHigh;
			break;
		case	1:
			resId = R.string.pwControlTypeMiddle;
			break;
		default:
			resId = -1;
		}
		getTopBar().setTitleText(resId);

		getApp();
		ModeDelegate md = getModeDelegate();

		GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(this, md.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(md, getProgramDataList()),
						md.getGraphCellUnit()),
				GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
				GraphEnv.createDefaultCommandMask() | 2,
				getValues());
		
		env.setupLayers(new GraphLayerEnv[]{
				GraphLayerEnv.createBorderLayerEnv(1, 2, env),
				GraphLayerEnv.createContentLayerEnv(2, env, false),
				GraphLayerEnv.createContentLayerEnv(3, env, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, env),
				GraphLayerEnv.createCursorLayerEnv(5, env)
		});
		
		setGraphEnv(env);
		finishSetup(1);
		
		_infoEditor = getRunView().getRunEditor().getInfoEditor();
		_infoEditor.setOnCellClickListener(this);
		// These cell names must match the strings in onCellClick and onFinish, and they double as
		// hash keys into the values.
		_infoEditor.setCellClickable("Torque", true);
		_infoEditor.setCellClickable("IntervalTorque", true);
		
	}
	
	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_TRAINING;
	}
	
	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}

	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index)
	{
		return getProgramDataList().getProgramDataAtIndex(index).getKPTorque();
	}

	
	
	@Override
	public void onCellClick(InfoEditor infoEditor, String cellName)
	{
		switch (cellName) {
		case "IntervalTorque":
			InputHelper.startInputIntervalTorque(this, getValues().getIntervalTorqueValueSet());
			break;
		case "Torque":
			InputHelper.startInputTorque(this, getValues().getTorqueValueSet());
			break;
		}
	}

	@Override
	public boolean onFinish(InputController inputController, boolean isCanceled)
	{
		// The input tag picks the cell and whether rest torque is edited; unknown tags go to the
		// base class.
		switch (inputController.getIntTag()) {
		case ActivityDefine.INPUT_TAG_TORQUE:
				updateTorqueValue(inputController, isCanceled, "Torque", false);
			break;
		case ActivityDefine.INPUT_TAG_INTERVAL_TORQUE:
				updateTorqueValue(inputController, isCanceled, "IntervalTorque", true);
			return true;
		default:
			return super.onFinish(inputController, isCanceled);
		}
		return true;
	}
	
	private void updateTorqueValue(InputController inputController, boolean isCanceled, String cellName, boolean isIntermediate)
	{
		// Canceled or unchanged input leaves everything as it was.
		if (!isCanceled && inputController.isValueChanged()) {
			
			FloatValueSet fvs = getValues().getValueSetWithHashKey(cellName).getFloatValueSet();
			
			float newTorque = inputController.getFloatValueAtIndex(0);
			
			fvs.setValue(newTorque);
			
			_infoEditor.tellChangeValue(cellName);
			
			DataAggregater da = getDataAggregater();
			
			// A non-negative stop state means the run has ended, so only the stored value and the
			// cell change, and the program entries stay as they are.
			if (da.getStopState() >= 0) return;
			
			ProgramAssistantList pal = getProgramAssistantList();
			
			int startIdx;
			int curIdx;
			int recordingTime = da.getRecordingTime();
			// A negative recording time means the run has not started yet, so the edit starts at
			// the first entry of its kind: 0 for work, 1 for rest.
			if (recordingTime < 0) {
				// 休憩時間トルクは奇数番目、通常トルクは偶数番目のデータに適用する。
				startIdx = isIntermediate ? 1 : 0;
			} else {
				// Index of the entry at or before the current time; when there is none (negative),
				// the program entries are left untouched.
				curIdx = pal.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(recordingTime));
				// 休憩中以外の場合、もし休憩時間トルク変更中だったら、1個後の値まで変更する。
				if (curIdx < 0) {
					return;
					
				}
				// While intermediate waiting, the current entry is included if it is the edited
				// kind; for example, curIdx 3 (rest) gives 3 for a rest edit and 4 for a work
				// edit.
				if (da.isIntermediateWaiting()) {
					// While intermediate waiting is set, the current entry itself is changed as
					// well when it is of the edited kind.
					startIdx = curIdx;
					if (isIntermediate != ((curIdx & 1) != 0)) ++startIdx;
				} else {
					// Otherwise the current entry is skipped: curIdx 2 (work) gives 4 for a work
					// edit and 3 for a rest edit, and curIdx 3 gives 4 for work and 5 for rest.
					boolean lastWasIntermediate = ((curIdx & 1) != 0);
					startIdx = curIdx + 1;
					if (isIntermediate == lastWasIntermediate) ++startIdx;
				}
			}
			
			ProgramDataList pl = pal.getProgramDataList();
			int cnt = pl.getCount();
			
			boolean hasChanged = false;
			// A step of 2 stays on entries of one kind; setKPTorque reports whether the entry
			// actually changed.
			for (int i = startIdx; i < cnt; i+=2)
			{
				if (pl.getProgramDataAtIndex(i).setKPTorque(newTorque)) hasChanged = true;
			}
			
			if (hasChanged) {
				getGraphView().tellUpdateProgramDataList();
			}
			
		}
	}
	
}
