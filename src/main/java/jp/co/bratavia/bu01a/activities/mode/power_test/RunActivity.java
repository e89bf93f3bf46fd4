/*
 * Runs the power test. onCreate builds a five-layer running graph over the power-test values and
 * keeps the info editor. Revolution callbacks track the peak rpm during work phases. Each switch
 * to an odd (rest) program index hands that peak to the assistant list, which sets the next
 * entry's torque; the editor shows that torque, and the graph is refreshed when it is not
 * negative. resetValues clears the tracking state, and a run is saved only once its recorded time
 * reaches the first entry's time.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.RollingWarningController;
import jp.co.bratavia.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.value.PowerTestValues;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;

public class RunActivity extends IntervalGraphRunBaseActivity {
	
	/**
	 * True while the current program index is odd (a rest phase); resetValues sets it true, so rpm
	 * from before the first index change is never counted.
	 */
	private boolean _isRest;
	/**
	 * Peak rpm of the current work phase, taken only while recording; cleared to 0 each time a
	 * rest phase begins.
	 */
	private float _maxRpm;
	
	/**
	 * Peak of the last finished work phase, copied at each rest start; resetValues sets it to
	 * Float.MAX_VALUE.
	 */
	private float _prevMaxRpm;
	
	private InfoEditor _infoEditor;
	
	private RollingWarningController _rop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_run);
		
		PowerTestValues values = ValueCenter.getDefault().getPowerTestValues();
		ModeDelegate md = getModeDelegate();
		
		GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(this, md.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(md, getProgramDataList()),
						md.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(md),
				GraphEnv.createDefaultCommandMask() | 2,
				values);
		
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
		
	}
	
	@Override
	public void resetValues()
	{
		super.resetValues();
		
		_maxRpm = 0.0f;
		_prevMaxRpm = Float.MAX_VALUE;
		_isRest = true;
		// A negative value is also what the torque lookup can return, and a negative torque never
		// triggers a graph refresh below.
		_infoEditor.setNextTorque(-1.0f);

	}
	
	@Override
	protected boolean isStopStateSucceed(int stopState)
	{
		// Stop state 5 counts as a successful finish and 7 as a failed one; every other state uses
		// the base class rule.
		switch (stopState) {
		case 5:
			return true;
		case 7:
			return false;
		}
		return super.isStopStateSucceed(stopState);
	}
	
	@Override
	public void onChangeRevolution(DataAggregater da, int index, float time, float currentRpm, boolean isReceived)
	{
		super.onChangeRevolution(da, index, time, currentRpm, isReceived);
		
		// Rest phases and moments when nothing is recording leave the peak unchanged.
		if (!_isRest && da.isRecording()) {
			if (currentRpm > _maxRpm) _maxRpm = currentRpm;
		}
	}

	@Override
	protected void programDataIndexChanged(DataAggregater da, float time, int index)
	{
		super.programDataIndexChanged(da, time, index);
		
		// 回復中チェック。
		boolean isRest = ((index & 1) != 0);
		_isRest = isRest;
		
		if (isRest) {
			ProgramAssistantList pal = getProgramAssistantList();
			// 最後のプログラムでなければ次のトルク値を取得する。
			if (!(index >= pal.getProgramDataList().getCount() - 1)) {
				float nextTorque = pal.getPowerTestAssitantList().setTorqueWithRpm(index + 1, _maxRpm);
				_infoEditor.setNextTorque(nextTorque);
				
				// Only a non-negative torque changed the program list, so only then is the graph
				// told to redraw it.
				if (nextTorque >= 0.0f) {
					getGraphView().tellUpdateProgramDataList();
				}
			}
			
			// The peak is copied and cleared only after it has been used for the next torque, so
			// the next work phase starts counting from 0.
			_prevMaxRpm = _maxRpm;
			_maxRpm = 0.0f;
		}
	}
	
	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}
	
	@Override
	protected boolean shouldSaveResult()
	{
		// Total time is in milliseconds and entry 0's time in seconds; for example, 8000 ms gives
		// 8 s, which is below a 10 s first entry, so nothing is saved.
		float rTime = CalcTool.convertMillisToSecond(getRevolutionDataList().getTotalTime());
		float minTime = getProgramDataList().getProgramDataAtIndex(0).getTime();
		if (rTime < minTime) {
			return false;
		}
		
		return true;
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_TEST;
	}

	protected boolean isRPMReceiveNeeded()
	{
		return true;
	}

	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index)
	{
		// Every program index uses the same countdown torque of 10.
		return 10.0f;
	}
	
}
