/*
 * Computes the load for a running program whose sections alternate between peak steps at even
 * indexes and intervals at odd indexes. While recording, each torqueControl call maps the elapsed
 * time to a section index. When that index changes, programDataIndexChanged sets the peak flag and
 * resets the meter or starts a countdown, then setTargetTime refreshes the remaining-time display
 * and the info editor shows the step number. finishSetup must run before resetValues, because
 * resetValues uses the info editor that finishSetup fetches.
 */
package jp.co.bratavia.bu01a.activities.base.run;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.countdown.CountdownController;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.bu01a.view.state.StateView;

/**
 　個別モードのRunActivityの基礎クラス

 プログラムセットにパワートレーニングのプログラムが含まれる場合を扱う
 */
public abstract class PowerTrainingGraphRunBaseActivity extends GraphRunBaseActivity {
	
	/** プログラムのインデックス */
	private int _programDataIndex;

	protected int getProgramDataIndex() {
    	return _programDataIndex;
	}
	
	/** プログラムの区間がPeak中か */
	private boolean _isInPeak;

	/** カウントダウン中の負荷 */
	private float _countdownTorque;

	/** プログラムの情報表示用のエディタ */
	private InfoEditor _infoEditor;
	
	/**
	 　セットアップ終了

	 @param	meterView	メータ
	 @param	stateTray	状態表示Tray
	 @param	memoryCellData	メモリ表示のセルデータ
	 @return	true：OK、false：NG
	 */
	@Override
	protected boolean finishSetup(MeterView meterView, StateTray stateTray, int memoryCellData) {
		if (!super.finishSetup(meterView, stateTray, memoryCellData))
			return false;

		_infoEditor = getRunView().getRunEditor().getInfoEditor();
		return true;
	}
	
	/**
	 値をリセット
	 */
	@Override
	protected void resetValues(){
		super.resetValues();

		// MIN_VALUE marks "no section yet". With it, setTargetTime shows time 0 with no title, and
		// the first index of 0 or more seen in torqueControl always counts as a change.
		_programDataIndex = Integer.MIN_VALUE;

		// The count stays at -1 until the first section index is reached.
		_infoEditor.setCount(-1, getProgramDataList().getStepCount());
		setTargetTime();
	}

	/**
	 プログラム時間　→　負荷変換
	  
	 ＜レシピ＞
	 １．記録中にプログラムデータのインデックスが変わったら、区間の情報を更新する
	 ２．Peak中：プログラムデータから負荷取得
	 ３．それ以外：カウントダウン時の負荷

	  @param	aggregater	集計
	  @param	time	時間（ミリ秒）
	  @return	負荷
	 */
	@Override
	public float torqueControl(DataAggregater aggregater,int time){
		float second = CalcTool.convertMillisToSecond(time);

		if (aggregater.isRecording()) {
			ProgramAssistantList pal = getProgramAssistantList();

			// The floor index is the section whose start time is at or before the given second. A
			// negative result fails the check below and leaves the current state as it is.
			int index = pal.searchFloorIndexAtTime(second);

			// 最後に計算を行った時からインデックスが変わった時のみ再計算
			if ((0 <= index) && (index != _programDataIndex)) {

				_programDataIndex = index;
				programDataIndexChanged(aggregater, second, index);
				setTargetTime();

				if (!_isInPeak)
					_countdownTorque = getCountdownTorqueAtProgramDataIndex(_programDataIndex);

				ProgramDataList programDataList = pal.getProgramDataList();
				
				// Steps and intervals alternate, so index / 2 + 1 gives the 1-based step number:
				// indexes 0 and 1 give 1, and indexes 2 and 3 give 2.
				_infoEditor.setCount(_programDataIndex / 2 + 1, programDataList.getStepCount());
			}
		}

		// Outside recording the index is not updated, so the last section's mode still decides how
		// the torque is computed.
		return _isInPeak ? getTorqueAtTime(time) : manageCountdownTorque(aggregater, time);
	}

	/**
	 残り時間を設定する

	 ＜レシピ＞
	 １．時間表示がない時、ガードする
	 ２．インデックスが未確定の時は時間０、タイトルなしとする
	 ３．「次の区間」の開始時間を対象とし、負の時は０を設定
	 ４．ステップ区間、またはインターバル区間のタイトルをセットする
	 */
	private void setTargetTime() {
		StateView timeStateView = getTimeStateView();
		if (null == timeStateView)
			return;

		float targetTime = 0;
		String title = null;
		if (0 <= _programDataIndex) {
			// The remaining time counts down to the start of the next section, and a negative time
			// is clamped to 0.
			targetTime = getProgramAssistantList().getTimeAtIndex(_programDataIndex + 1);
			if (targetTime < 0)
				targetTime = 0;

			// An even index is a step section and an odd index is an interval section.
			int stringId = (0 == (_programDataIndex & 1)) ? R.string.step_time_left : R.string.interval_time_left;
			title = getResources().getString(stringId);
		}

		timeStateView.setTargetTime(targetTime);
		timeStateView.setTitle(title);
	}
	
	/**
	 カウントダウンの負荷

	 ＜レシピ＞
	 １．次の区間まで３秒より長い時は、前の区間の負荷から現在の区間の負荷へ変化させる
	 ２．次の区間まで200ms以下なら、次の区間の負荷を返す
	 ３．それ以外は最大負荷を返す

	 @param	aggregater	集計
	 @param	time	時間（ミリ秒）
	 @return 負荷
	 */
	private float manageCountdownTorque(DataAggregater aggregater, int time) {
		float torque;
		ProgramAssistantList pal = getProgramAssistantList();
		ProgramDataList programDataList = pal.getProgramDataList();
		// This is the time left until the next section starts. For example, a next section at 60 s
		// with time 55000 ms gives 5000 ms, which takes the ramp branch. From 200 ms up to 3000 ms
		// the maximum hardware torque is returned.
		int countdownMillis = CalcTool.convertSecondToMillis(pal.getTimeAtIndex(_programDataIndex + 1)) - time;
		if (3000 < countdownMillis) {
			float recordingSecond = CalcTool.convertMillisToSecond(time) - pal.getTimeAtIndex(_programDataIndex);
			float target = programDataList.getProgramDataAtIndex(_programDataIndex).getKPTorque();
			// This branch only runs outside a peak, so the index is odd and index - 1 is the
			// preceding step.
			float firstTarget = programDataList.getProgramDataAtIndex(_programDataIndex - 1).getKPTorque();
			float gap = target - firstTarget;
			// For example, firstTarget 2 and target 12 give gap 10. The ramp runs while
			// recordingSecond < 1, so at 0.5 s the torque is 2 + 10 * 0.5 = 7.
			if ((recordingSecond < Math.abs(gap / 10f)))
				torque = firstTarget + gap * recordingSecond;
			else
				torque = target;
		} else if (countdownMillis <= 200) {
			//　次の区間の負荷を返す
			torque = programDataList.getProgramDataAtIndex(_programDataIndex + 1).getKPTorque();
		} else
			torque = HardwareDefine.getMaxTorque();

		return torque;
	}
	
	/**
	 プログラムデータのインデックスが変わった

	 ＜レシピ＞
	 １．ステップ（Peak）なら
	 １．１　メータMAX値をリセット
	 ２．インターバルなら
	 ２．１　ブザー音再生
	 ２．２　カウントダウン制御を要求
	 　カウントダウンは整数秒とし、端数はカウントダウン前の時間に回す
	 
	 @param	aggregater	集計
	 @param	recordTime	記録時間
	 @param	index	プログラムデータのインデックス
	 */
	protected void programDataIndexChanged(DataAggregater aggregater,float recordTime,int index){
		// Even indexes are peaks, and only peaks enable the event flag button.
		_isInPeak = (0 == (index & 1));

		getGraphView().setEventFlagButtonEnabled(_isInPeak);

		if(_isInPeak){
			final MeterView meterView = getMeterView();
			if(null != meterView)
				meterView.resetMaxValue();

		}else{
			// 開始時、ブーン
			getApp().getSoundManager().playSoundWithIndex(2);
			
			CountdownController countdownController = getCountdownController();
			ProgramAssistantList pal = getProgramAssistantList();

			// This is the number of seconds from recordTime to the end of this interval, plus 0.5
			// s. Up to 1 s it all becomes countdown. Up to 2 s the countdown is 1 s and the rest
			// is pre-countdown. Above 2 s the whole seconds are countdown and the fraction is
			// pre-countdown, so 5.3 gives ct 5 and pre 0.3.
			float puttingInParentheses = pal.getTimeAtIndex(index) + pal.getProgramDataList().getProgramDataAtIndex(index).getTime() + CalcTool.convertMillisToSecond(500) - recordTime;
			float preCtMillis;
			float ctMillis;
			if (puttingInParentheses <= 1f) {
				preCtMillis = 0;
				ctMillis = puttingInParentheses;
			} else if (puttingInParentheses <= 2f) {
				preCtMillis = puttingInParentheses - 1f;
				ctMillis = 1f;
			} else {
				ctMillis = (int) puttingInParentheses;
				preCtMillis = puttingInParentheses - ctMillis;
			}

			// Any countdown longer than getCountdownMaxTime(1) is moved into the pre-countdown.
			// For example, a 3 s maximum turns ct 5 and pre 0.3 into ct 3 and pre 2.3.
			final float overCtMillis = ctMillis - CalcTool.convertMillisToSecond(countdownController.getCountdownMaxTime(1));
			if (0 < overCtMillis) {
				ctMillis -= overCtMillis;
				preCtMillis += overCtMillis;
			}

			// The time provider reads the aggregater's recording time, so the countdown follows
			// the recording clock.
			countdownController.startStartCountdown(CalcTool.convertSecondToMillis(ctMillis), CalcTool.convertSecondToMillis(preCtMillis), null, null, new CountdownController.TimeProvider() {
				@Override
				public long getTimeMillis() {
					return aggregater.getRecordingTime();
				}
			});
		}
	}

	protected abstract float getCountdownTorqueAtProgramDataIndex(int programDataIndex);

	/** 記録可能になった */
	@Override
	protected void setRecordable() {
		super.setRecordable();

		// The meter's maximum is cleared whenever recording becomes possible.
		final MeterView meterView = getMeterView();
		if (null != meterView)
			meterView.resetMaxValue();
	}
}
