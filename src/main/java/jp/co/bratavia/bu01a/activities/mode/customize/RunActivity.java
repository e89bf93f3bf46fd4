/*
 * Runs a customize-mode workout screen whose program is either torque-driven or power-driven, with
 * the type read once in onCreate from the program data list. onCreate picks the layout and builds
 * the graph environment and its layers. After the common setup it wires either a torque view, or a
 * power view plus an rpm range controller, according to that type. During a run, torqueControl and
 * powerControl both first go through setProgramCount, which tracks the current program step,
 * updates the step counter and remaining-time target, and plays a sound on step changes.
 * resetValues rewinds that step tracking.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.PowerRevolutionRangeController;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.view.RunView;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerView;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueView;
import jp.co.bratavia.bu01a.view.state.StateView;
import jp.co.bratavia.lib.util.MethodLog;

public class RunActivity extends GraphRunBaseActivity {

	//複数のタイプを持っていて、アクティビティからはプログラムごとに違う動作が必要な事が多いので
	//シリーズとして同じ定数を使う

	/** プログラムのタイプ（負荷） */
	private static final int PROG_TYPE_TORQUE	= 0;
	/** プログラムのタイプ（パワー） */
	private static final int PROG_TYPE_POWER		= 1;

	/** プログラムインデックス */
	private int _progIndex;
	/** プログラムタイプ */
	private int _progType;

	/** プログラムインフォビュー */
	private InfoEditor _infoEditor;
	/** プログラムインジケーター */
	private TorqueView _torqueView;
	private PowerView _powerView;

	private PowerRevolutionRangeController _rangeCtrl;


	//■Activity Override■//

	@Override
	protected void onCreate(
			Bundle savedInstanceState)
	{
		//プログラムタイプの取得
		_progType= getProgramDataList().getProgramType();

		// The type is read before this call so that any override the base setup reaches, such as
		// isTorqueControlPower, already sees it.
		super.onCreate(savedInstanceState);

		//レイアウトのセット
		int res = AppMode.getCurrentAppMode().getActivityRayoutResId(
					getModeDelegate().getMode(),
					getClass());
		// A negative id means the current app mode supplies no layout for this activity, so the
		// layout falls back by type: torque gets the customize layout, and every other type gets
		// the watt layout.
		if (res < 0) {
			if (_progType == PROG_TYPE_TORQUE) {
				res= R.layout.activity_customize_run;
			} else {
				res= R.layout.activity_watt_customize_run;
			}
		}
		setContentView(res);

		//グラフ環境の設定
		ModeDelegate modeDelegate= getModeDelegate();
		GraphEnv graphEnv= GraphEnv.create(
				GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(
								modeDelegate,
								getProgramDataList()),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
				GraphEnv.createDefaultCommandMask() | 2,
				super.getValues());
		GraphLayerEnv[] layers= {
			GraphLayerEnv.createBorderLayerEnv(				1, 1, graphEnv),

			GraphLayerEnv.createContentLayerEnv(			2, graphEnv, false),
			GraphLayerEnv.createContentLayerEnv(			3, graphEnv, true),
			GraphLayerEnv.createEventFlagLayerEnv(		4, graphEnv),
			GraphLayerEnv.createCursorLayerEnv(				5, graphEnv),
		};
		// The layers are attached to the environment before it is handed to the base class.
		graphEnv.setupLayers(layers);
		super.setGraphEnv(graphEnv);

		//共通初期化完了
		super.finishSetup(0);

		//インフォビュー
		RunView runView= super.getRunView();
		_infoEditor= super.getRunView().getRunEditor().getInfoEditor();

		//プログラムタイプの処理
		switch (_progType) {
		case PROG_TYPE_TORQUE:
			_torqueView= runView.getRunEditor().getTorqueView();
			super.setTorqueSettable(_torqueView);
		break;
		// Power programs bound the rpm range by the hardware's torque and power limits, and the
		// range starts from the program value at time 0.
		case PROG_TYPE_POWER: {
			HardwareInfo hi= super.getApp().getHardwareManager().getHardwareInfo();

			_rangeCtrl = new PowerRevolutionRangeController(
					hi.getKPMaxTorque(),
					hi.getMaxPower());
			_rangeCtrl.setRpmRangeSettable(runView.getMeterView());
			_rangeCtrl.setRpmRangeWithPower(super.getTorqueAtTime(0));

			_powerView= runView.getRunEditor().getPowerView();
			_powerView.setTarget(0);
			super.setPowerSettable(_powerView);
		} break;
		// Any other type leaves the torque view, power view and range controller null, so
		// powerControl needs a power-type program.
		default:
			MethodLog.e("未対応のプログラムタイプ(%d)", _progType);
		break;
		}

		//時間ステートビュー
		StateView timeStateView= getTimeStateView();
		if (timeStateView != null) {
			timeStateView.setTitle(getResources().getString(
					R.string.step_time_remain));
		}
	}

	@Override
	protected void resetValues()
	{
		super.resetValues();

		// Setting -1 makes the next step found by setProgramCount count as a change, so the
		// counter, target time and sound run again after a reset.
		_progIndex= -1;
		_infoEditor.setCount(-1, getProgramDataList().getCount());

		//時間ステートビューも戻す
		StateView timeStateView= getTimeStateView();
		if (timeStateView != null) {
			timeStateView.setTargetTime(0);
		}

		//パワーコントロールの場合
		if (_powerView != null) {
			//ガウジの更新
			float torque= super.getTorqueAtTime(0);
			// Only power programs set _powerView; the gauge and rpm range go back to the value at
			// time 0.
			_powerView.setTarget(torque);
			_rangeCtrl.setRpmRangeWithPower(torque);
		}
	}

	@Override
	protected boolean isTorqueControlPower()
	{
		// True only for power programs.
		return _progType == PROG_TYPE_POWER;
	}

	//■プログラムごとの設定■//

	/**
	 * 現在のプログラムを設定する
	 * @param program 集計器
	 * @param time 時間
	 */
	private void setProgramCount(DataAggregater program, int time)
	{
		// Steps are tracked only while the aggregator is recording.
		if (!program.isRecording()) {
			return;
		}

		ProgramAssistantList assistantList= getProgramAssistantList();
		int index= assistantList.searchFloorIndexAtTime(
				CalcTool.convertMillisToSecond(time));
		// A negative index, or the step that is already current, leaves everything untouched, so
		// the sound and view updates happen once per step change.
		if (index < 0) {
			return;
		} else if (index == _progIndex) {
			return;
		}

		_progIndex= index;

		// Entering step 0 is silent; each later step change plays sound 6 when the meter sound is
		// on.
		if (index != 0) {
			if (isMeterSoundOn()) {
				getApp().getSoundManager().playSoundWithIndex(6);
			}
		}

		//時間ステートビューの目標時間を更新する
		StateView timeStateView= getTimeStateView();
		if (timeStateView != null) {
			// The target is the time stored for the following step, index + 1; for example,
			// entering step 2 targets the time at index 3.
			timeStateView.setTargetTime(assistantList.getTimeAtIndex(_progIndex + 1));
		}

		// The counter is shown 1-based, so step index 0 displays as 1 of getCount().
		_infoEditor.setCount(_progIndex + 1, getProgramDataList().getCount());
	}

	@Override
	public float torqueControl(DataAggregater program, int time)
	{
		//現在のプログラムを設定する
		this.setProgramCount(program, time);
		
		return super.torqueControl(program, time);
	}

	@Override
	public float powerControl(DataAggregater program, int time)
	{
		//現在のプログラムを設定する
		this.setProgramCount(program, time);

		// The program's power for this time drives the gauge and the allowed rpm range, but the
		// value returned is the one the range controller recomputes from the current rpm.
		float power= getPowerAtTime(time);
		_powerView.setTarget(power);

		_rangeCtrl.setRpmRangeWithPower(power);
		power= _rangeCtrl.createPowerWithRpm(program.getRpm());

		return power;
	}
	
	//■Activityの設定■//

	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_CUSTOMIZE;
	}

}
