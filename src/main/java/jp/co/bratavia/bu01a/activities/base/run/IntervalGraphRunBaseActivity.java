/*
 * Runs an interval program where even indices are peak steps and odd ones are rests. torqueControl
 * finds the program step for the recording time; on a new step it sets peak state and a countdown,
 * updates the target time and the step count. In a peak the torque is the program value; in a rest
 * manageCountdownTorque gives a ramp from the previous load, then the countdown torque, then the
 * next step's torque. Subclasses choose the countdown torque through
 * getCountdownTorqueAtProgramDataIndex.
 */
package jp.co.bratavia.bu01a.activities.base.run;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.countdown.CountdownController;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.runeditor.IRunEditor;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.bu01a.view.state.StateView;

/**
 * インターバルRUNの実行をするクラスです。
 */
public abstract class IntervalGraphRunBaseActivity
	extends GraphRunBaseActivity{
	private int _programDataIndex;
	private float _countdownTorque;
	private boolean _isInPeak;

	private InfoEditor _infoEditor;

	protected int getProgramDataIndex(){
		return _programDataIndex;
	}

	@Override
	protected boolean finishSetup(MeterView meterView,StateTray tray,int bar){
		if(!super.finishSetup(meterView,tray,bar)){
			return false;
		}

		IRunEditor editor = getRunView().getRunEditor();
		_infoEditor = editor.getInfoEditor();

		return true;
	}

	@Override
	protected void resetValues(){
		super.resetValues();

		// MIN_VALUE never equals a found index of 0 or more, so the first lookup always counts as
		// a change.
		_programDataIndex = Integer.MIN_VALUE;

		// Count -1 shows no current step before the run starts.
		_infoEditor.setCount(-1,getProgramDataList().getStepCount());

		setTargetTime();
	}

	@Override
	public float torqueControl(DataAggregater agg,int millisTime){
		float time = CalcTool.convertMillisToSecond(millisTime);

		if(agg.isRecording()){
			ProgramAssistantList assist = getProgramAssistantList();
			int index = assist.searchFloorIndexAtTime(time);
			if(index >= 0){
				if(index != _programDataIndex){
					_programDataIndex = index;

					// programDataIndexChanged updates _isInPeak before it is read below, so the
					// countdown torque is only captured for rest steps.
					programDataIndexChanged(agg,time,_programDataIndex);
					setTargetTime();

					if(!_isInPeak){
						_countdownTorque = getCountdownTorqueAtProgramDataIndex(_programDataIndex);
					}

					ProgramDataList list = assist.getProgramDataList();
					//カウント表示は1から
					_infoEditor.setCount(
						(_programDataIndex/2) + 1,list.getStepCount());
				}
			}
		}

		return _isInPeak ? getTorqueAtTime(millisTime) : manageCountdownTorque(agg,millisTime);
	}

	private void setTargetTime(){
		StateView view = getTimeStateView();
		if(view == null){
			return;
		}
		float target = 0;
		String title = null;
		if(_programDataIndex >= 0){
			// The target is the start time of the next index, the end of the current step; a
			// negative value becomes 0.
			target = getProgramAssistantList().getTimeAtIndex(_programDataIndex + 1);

			if(target < 0){
				target = 0;
			}

			Resources r = getResources();
			title = r.getString(
				(_programDataIndex & 1) == 0 ? R.string.step_time_left : R.string.interval_time_left);
		}
		view.setTargetTime(target);
		view.setTitle(title);
	}

	private float manageCountdownTorque(DataAggregater agg,int millisTime){
		ProgramAssistantList assist = getProgramAssistantList();
		ProgramDataList list = assist.getProgramDataList();

		float time1 = assist.getTimeAtIndex(_programDataIndex + 1);
		int milli1 = CalcTool.convertSecondToMillis(time1);
		int leftMillis = milli1 - millisTime;

		float torque;

		// More than 3 s left means the ramp or steady load; within 3 s the countdown torque holds,
		// and within the last 200 ms the next step's load is used.
		if(leftMillis > 3000){
			float elapsed = CalcTool.convertMillisToSecond(millisTime) - assist.getTimeAtIndex(_programDataIndex);
			float myLoad = list.getProgramDataAtIndex(_programDataIndex).getKPTorque();
			float otherLoad = list.getProgramDataAtIndex(_programDataIndex - 1).getKPTorque();
			float deltaLoad = myLoad - otherLoad;

			// For the first |deltaLoad/10| seconds the load moves from the previous step's load.
			// For example, with a previous load of 10 and a current load of 30 the window is 2 s,
			// and at 0.5 s the load is 15.
			float failTime = deltaLoad / 10.0f;
			if(elapsed < Math.abs(failTime)){
				myLoad = otherLoad + deltaLoad * elapsed / Math.abs(failTime);
			}

			torque = myLoad;
		}else{
			if(leftMillis <= 200){
				//次の値を使ってカウントが終わる
				torque = list.getProgramDataAtIndex(_programDataIndex + 1).getKPTorque();
			}else{
				torque = _countdownTorque;
			}
		}

		return torque;
	}

	/**
	 * プログラムが切り替わった時の処理です。<br>
	 * カウントダウンをスタートします。
	 */
	protected void programDataIndexChanged(final DataAggregater agg,float sec,int index){
		//偶数番目がピーク
		_isInPeak = ((index%2) == 0) ? true : false;

		GraphView graphView = getGraphView();

		graphView.setEventFlagButtonEnabled(_isInPeak);
		if(_isInPeak){
			MeterView view = getMeterView();
			if(view != null){
				view.resetMaxValue();
			}
			return;
		}

		if(isMeterSoundOn()){
			getApp().getSoundManager().playSoundWithIndex(2);
		}

		CountdownController countdown = getCountdownController();

		ProgramAssistantList assistList = getProgramAssistantList();
		float programSec = assistList.getProgramDataList().getProgramDataAtIndex(index).getTime();
		float nextSec = assistList.getTimeAtIndex(index);

		//次の切り替えまでの残り時間に500ミリ秒を加算
		float countTime = nextSec + programSec + CalcTool.convertMillisToSecond(500);
		countTime -= sec;
		if(countTime <= 1){
			//1秒以下は無視
			sec = 0;
		}else if(countTime <= 2){
			sec = 1.0f;
			countTime -= 1.0f;
		}else{
			//整数秒分をカウントダウンし、端数は待ち時間にする
			float intCountTime = (int)countTime;
			sec = countTime - intCountTime;
			countTime = intCountTime;
		}

		//カウントダウン以上についていたら、カウントダウン時間にあわせる
		float maxCountTime = CalcTool.convertMillisToSecond(countdown.getCountdownMaxTime(1));
		float overTime = countTime - maxCountTime;
		// If the countdown is longer than the maximum, the extra moves into the delay: with a 5 s
		// maximum, the 20 s above becomes 5 s after a 15.4 s wait.
		if(overTime > 0){
			countTime -= overTime;
			sec += overTime;
		}

		countdown.startStartCountdown(
			CalcTool.convertSecondToMillis(countTime),
			CalcTool.convertSecondToMillis(sec),
			null,
			null,
			new CountdownController.TimeProvider(){
				@Override
				public long getTimeMillis(){
					// The countdown follows the aggregater's recording time rather than wall time.
					return agg.getRecordingTime();
				}
			}
		);
	}

	/**
	 * RUN実行時、最大値のリセットをします。
	 */
	@Override
	protected void setRecordable(){
		super.setRecordable();

		MeterView view = getMeterView();
		if(view != null){
			view.resetMaxValue();
		}
	}

	/**
	 * インターバルのなか、カウントダウンスタートでどのパワーをセットするかの設定です。
	 * @return 取得したいパワー
	 */
	abstract protected float getCountdownTorqueAtProgramDataIndex(int index);
}
