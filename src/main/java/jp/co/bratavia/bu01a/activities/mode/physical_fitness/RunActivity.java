/*
 * Runs a physical fitness measurement on an exercise bike: the activity sets up the profile
 * values, sound, graph and data buffers, and the inner TorqueSender drives the test step by step.
 * TorqueSender is a Runnable that re-posts itself on a Handler. On each pass it reads a clock,
 * advances through the StepDataList steps or updates the current one, ramps the target torque,
 * samples heart rate and torque per step, and runs the exit checks. Program type 11 uses the ramp
 * checks and program 12 the step checks. The order is startHardware (creates the sender), then
 * onWindowFocusChanged (gives it to the graph), then startCountdown (starts step 0). Both classes
 * share the per-step sampling arrays, _torque, _wtData and _vo2Data, and the sender ends the run
 * through DataAggregater.finishRecord with an exit number.
 */
package jp.co.bratavia.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.SoundManager;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.activities.base.run.RunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.countdown.CountdownController;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.PhysicalFitnessData;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessStepData;
import jp.co.bratavia.bu01a.view.Physical_fitness.GraphViewController;
import jp.co.bratavia.bu01a.view.state.CustomizableStateViewLoader;
import jp.co.bratavia.bu01a.view.state.ICustomizableStateView;
import jp.co.bratavia.bu01a.view.state.StateView;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.ToggleButton;

/**
 * 体力測定の実行アクティビティ
 */
public class RunActivity extends RunBaseActivity
		implements ToggleButton.OnCheckedChangeListener
{
	private static final boolean DATA_RUNNING_CHECK_ENABLED = false;


	/** 運動種別 */
	private int _progType;

	private float _weight;

	/**
	 * Stored by startCountdown and used by setStart at step 0 to start the start countdown. It is
	 * null until then, and step 0 skips the countdown in that case.
	 */
	private CountdownController _countDown;
	private int _gender;
	private int _old;

	/**
	 * Target value that torqueControl returns and powerControl uses as its base. TorqueSender
	 * writes it through setTorque while it ramps a step.
	 */
	private float _torque;

	/**
	 * Last power computed by powerControl; cooldown step 5 turns it back into a starting torque.
	 */
	private float _nowTorque;
	/**
	 * Last rounded value written to the torque view, so setPowerDisplay can skip redundant view
	 * updates.
	 */
	private float _prevDispPower;

	/**
	 * Per-step running sums and sample counts of heart rate, indexed by step number; getSamplingHr
	 * divides them into averages.
	 */
	private float[] _stepSamplingTotal;
	private int[] _stepSamplingCount;

	/**
	 * Same sums and counts for the torque sampled during each step, read back by getSamplingTr.
	 */
	private float[] _stepSamplingTrTotal;
	private int[] _stepSamplingTrCount;

	/**
	 * Highest heart rate seen in each step for program 12. It is allocated only in resetValues, so
	 * resetValues must run before powerControl or torqueControl reach the program-12 branch.
	 */
	private float[] _stepHrmax;
	/**
	 * Created in startHardware. finishRecord, resetValues and powerControl dereference it
	 * directly.
	 */
	private TorqueSender _torqueSender;
	private GraphViewController _graphViewCtrl;

	private ToggleButton _soundSwitchButton;
	private boolean _isSoundOn;

	/**
	 * _isHrStart gates the checks in onChangeHeartRate; the other three are sticky threshold flags
	 * set by enableHrMax and cleared only by stopHr.
	 */
	private boolean _isHrStart;
	private boolean _isHr150;
	private boolean _isHr100;
	private boolean _isHr75max;

	/**
	 * Age-based limits from CalcTool, set once in onCreate through setTestHr.
	 */
	private float _testHr;
	private float _testHr75;
	/**
	 * For program 11, _lastHrRateTime and _hrRates count heart rate updates within a 60-second
	 * window. For other programs, _hrRateOverTime is the last time the heart rate was below
	 * _testHr.
	 */
	private long _hrRateOverTime;
	private long _lastHrRateTime;
	private int _hrRates;

	/**
	 * _wtData holds heart rate against torque points for the regression; _vo2Data holds the same
	 * points converted to VO2 values.
	 */
	private PhysicalFitnessDataList _wtData;
	private PhysicalFitnessDataList _vo2Data;

	/** 体力測定データ */
	private PhysicalFitnessData _data;

	/** プログラムタイトルビュー */
	private TextView _titleFitness;
	/** プログラムメッセージピュー */
	private TextView _messageFitness;

	/** トルク表示ビュー */
	private ICustomizableStateView _torqueView;
	/** 終了時心拍表示ビュー */
	private ICustomizableStateView _finHRView;

	/** サウンドマネージャ */
	private SoundManager _soundManager;
	/** サウンド開始フラグ */
	private boolean _isSoundStart;
	/** 音のピッチ */
	private int _soundPitch;
	/** 次にサウンドを鳴らす時間 */
	private int _nextSoundTime;

	/** 終了エラーメッセージ 追加文字列 */
	private String _finishAppendMessage;

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must run first because getModeDelegate and getValues depend on base-class
		// setup.
		super.onCreate(savedInstanceState);
		_progType = getModeDelegate().getMode();

		setContentView(R.layout.activity_physical_fitness_run);

		/* App */
		App app = getApp();

		/* SoundManager */
		_soundManager = app.getSoundManager();

		// Profile values are read once here; TorqueSender reads them again in initSender.
		_gender = getValues().getGenderValueSet().getValue();
		_old = getValues().getOldValueSet().getValue();
		_weight = getValues().getWeightValueSet().getValue();

		// トルク初期化
		_torque = 0;
		_nowTorque = 0;

		// Nine slots, one per step index 0 to 8. All four sampling arrays and _stepHrmax share
		// this size.
		_stepSamplingTotal = new float[9];
		_stepSamplingCount = new int[9];

		_stepSamplingTrTotal = new float[9];
		_stepSamplingTrCount = new int[9];

		/* ★体力測定データは共通保存データとは別に、独自のデータとして記録しておく */
		// 今回のデータ削除
		app.setCurrentProgramDataList(null);

		// ExtendData
		_data = null;
		// Reuses the PhysicalFitnessData already attached to the app when there is one. Otherwise
		// it creates one for this mode and registers it, so _data is non-null from here on.
		ExtendData extData = app.getCurrentExtendData();
		if (extData != null) {
			_data = extData.getPhysicalFitnessData();
		}
		if (_data == null) {
			_data = PhysicalFitnessData.create(_progType, 0, 0);
			app.setCurrentExtendData(_data);
		}

		// Both lists are built for the user's gender, which is presumably used in their regression
		// calculations.
		_wtData = new PhysicalFitnessDataList(_gender);
		_vo2Data = new PhysicalFitnessDataList(_gender);

		// The age-based heart rate limits must exist before any heart rate callback or exit check
		// reads them.
		setTestHr(_old);

		/* バーをセットアップ */
		setupBars();

		/* セットアップ完了 */
		finishSetup(null, null, 1);

		/* ModeDelegate */
		ModeDelegate delegate = getModeDelegate();

		/* TopBar */
		setTopBarTitle(delegate.getTitleStringId());

		// タイトルラベル
		_titleFitness = (TextView)findViewById(R.id.titleFitness);
		// メッセージラベル
		_messageFitness = (TextView)findViewById(R.id.messageFitness);

		// トルク表示
		{
			// The torque view has no null check here, and setPowerDisplay uses it directly.
			CustomizableStateViewLoader loader = (CustomizableStateViewLoader)findViewById(R.id.torque);
			// ICustomizableStateView
			_torqueView = loader.getStateView();
		}

		// 終了時心拍 表示
		{
			CustomizableStateViewLoader loader = (CustomizableStateViewLoader)findViewById(R.id.finHR);
			// Some layouts may lack this view. _finHRView then stays null, and
			// setFinishHeartRateDisplay returns without doing anything.
			if (loader != null) {
				// ICustomizableStateView
				_finHRView = loader.getStateView();
				// Visible(ランプ型(11)の時のみ)
				loader.setVisibility(delegate.getMode() == AppDefine.MODE_PHYSICAL_FITNESS ? View.VISIBLE : View.GONE);
			}
		}
		// Shows the age-derived finish heart rate, rounded down to an int, once at startup.
		setFinishHeartRateDisplay((int)Math.floor(CalcTool.crateFinishHeartRate(_old)));
		// 音切替
		_soundSwitchButton = (ToggleButton)findViewById(R.id.soundButton);
		_soundSwitchButton.setOnCheckedChangeListener(this);
		// Index 1 means sound on and 0 means off; onCheckedChange maps the index back with index
		// != 0.
		_soundSwitchButton.setToggleIndex((getValues().getSoundSwitchValueSet().getValue() == true)?(1):(0));
		_isSoundOn = (getValues().getSoundSwitchValueSet().getValue() == true);
		_isSoundStart = false;
		_soundPitch = 60;

		// Evaluates to 1000 and replaces the 60 assigned above, so pitch() sounds at most once per
		// 1000 ms of measured time.
		_soundPitch = 60 * 1000 / 60;

		/* グラフビューコントローラ生成 */
		View moveView = findViewById(R.id.moveFrame);
		// No background view is passed in. Setup is deferred to onWindowFocusChanged, after the
		// layout exists.
		_graphViewCtrl = new GraphViewController(
				/* context     */ this,
				/* graphBgView */ null,
				/* vscale      */ getValues().getGraphVScaleValueSet(),
				/* parentFrame */ moveView, _progType, false);

		/* 計測データの利用準備 */
		prepareDatas();
	}


	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}

	/**
	 * Writes into the PhysicalFitnessData set up in onCreate.
	 */
	private void setAvarageTotalTime(int total)
	{
		_data.setAverageTotalTime(total);
	}



	/**
	 * プレイデータの利用準備を行うメソッド
	 */
	private void prepareDatas()
	{
		/* App */
		App app = getApp();

		/* ModeDelegate */
		ModeDelegate delegate = getModeDelegate();

		/* トルクデータ利用準備(前モードのデータが残っていない場合のみ生成) */
		if (delegate.isTorqueDataNeeded() == true && app.getCurrentTorqueDataList() == null) {
			// Each buffer is created only when the mode needs it and the previous mode left none,
			// so data already recorded is kept.
			app.setCurrentTorqueDataList(TorqueDataList.create(1024, 100));
		}
		/* 回転数データ利用準備(前モードのデータが残っていない場合のみ生成) */
		if (delegate.isRevolutionDataNeeded() == true && app.getCurrentRevolutionDataList() == null) {
			app.setCurrentRevolutionDataList(RevolutionDataList.create(1024, 100));
		}
		/* 心拍データ利用準備(前モードのデータが残っていない場合のみ生成) */
		if (delegate.isHeartRateDataNeeded() == true && app.getCurrentHeartRateDataList() == null) {
			app.setCurrentHeartRateDataList(HeartRateDataList.create(1024, 1000));
		}
		/* 心拍生データ利用準備(前モードのデータが残っていない場合のみ生成) */
		if (delegate.isRawHeartRateDataNeeded() == true && app.getCurrentRawHeartRateDataList() == null) {
			app.setCurrentRawHeartRateDataList(HeartRateDataList.create(1024, 1000));
		}
	}

	@Override
	protected DataAggregater createHardwareDataAggregater()
	{
		return super.createHardwareDataAggregater();
	}

	/**
	 * @see Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Graph setup happens once the window has focus, and it receives whatever sender exists at
		// that moment.
		super.onWindowFocusChanged(hasFocus);
		/* GraphViewControllerの初期化(Activityの初期化完了時) */
		if (_graphViewCtrl != null)
			_graphViewCtrl.setup(_torqueSender);
	}

	/**
	 * ハードウェア計測時処理を開始するメソッド
	 * override
	 */
	@Override
	protected void startHardware()
	{
		// The sender is created after the base hardware start. Its constructor reads the time
		// state view and the profile values.
		super.startHardware();

		// TorqueSender生成
		_torqueSender = new TorqueSender(this);
	}

	@Override
	public void onTime(CountdownController controller, int targetInner, int timeInner)
	{

	}

	@Override
	public void onFinish(CountdownController controller, int targetInner)
	{
		super.onFinish(controller, targetInner);

		// Only inner countdown target 1 records a total time: unit time multiplied by sample
		// count. For example, 100 × 600 = 60000.
		switch (targetInner) {
		case 1:
			// 計測時間　取得
			RevolutionDataList revotions = getRevolutionDataList();
			final int unit = revotions.getUnitTime();
			final int count = revotions.getCount();
			final int total = unit * count;

			setAvarageTotalTime(total);

			break;
		default:
			break;
		}
	}

	/**
	 * Stops the step loop before the base finish so no step callback runs afterwards. A positive
	 * exit_no switches the labels to the user-exit text.
	 */
	@Override
	protected void finishRecord(int targetInner, int exit_no)
	{
		/* 試験タイマー停止 */
		_torqueSender.cancel();
		if (exit_no > 0) {
			setTitle(R.string.physicsFitnessExitTitle);
			setMessage(R.string.physicsFitnessUser_Exit);
		}
		// 親メソッド呼び出し
		super.finishRecord(targetInner, exit_no);
	}

	@Override
	protected String createFinishMessage()
	{
		return super.createFinishMessage();
	}

	/**
	 * {@link RunBaseActivity#resetValues()}をオーバーライドするメソッド
	 * override
	 * <p>
	 * 内部実処理
	 */
	@Override
	protected void resetValues()
	{
		/* Activity parent->	superのresetValues()を呼び出す */
		super.resetValues();
		// The sound grid stops until step 2 starts it again. cancel() also rebuilds the sender's
		// StepDataList.
		_isSoundStart = false;
		/* 試験タイマー停止 */
		_torqueSender.cancel();
		if (_graphViewCtrl != null) {
			setTitle(R.string.physicsFitnessStartButtonTitle);
			setMessage(R.string.physicsFitnessStartButtonMessage);
			/*  　再描画 */
			_graphViewCtrl.getGraphView().setNeedsDisplay(0);
			_graphViewCtrl.setBicycleTranslation(0);
			_graphViewCtrl.setRpmCursor(false);
			_graphViewCtrl.getGraphBgView().setNeedsDisplay(1);
			_graphViewCtrl.getGraphWkView().setNeedsDisplay(1);
		}
		_torque = 0;
		// Re-enables torque-controlled power, which cooldown step 5 switches off.
		getDataAggregater().setTorqueControlPower(true);
		setPowerDisplay(0);

		// A fresh zeroed array for each run, so per-step maxima from a previous run cannot leak
		// in.
		_stepHrmax = new float[9];
		for (int i = 0; i < 9; i++) {
			_stepHrmax[i] = 0;
		}

		//　ＨＲ停止
		stopHr();

		// データクリア
		_wtData.clear();
		_vo2Data.clear();

		for (int i = 0; i < 9; i++) {
			_stepSamplingTotal[i] = 0;
			_stepSamplingCount[i] = 0;

			_stepSamplingTrTotal[i] = 0;
			_stepSamplingTrCount[i] = 0;
		}
	}

	/**
	 * {@link RunBaseActivity#startCountdown(CountdownController)}をオーバーライドするメソッド
	 * override
	 * <p>
	 * 内部実処理
	 *
	 * @param controller
	 */
	@Override
	protected void startCountdown(CountdownController controller)
	{
		// Keeps the controller for setStart's step 0, which starts the start countdown on it;
		// setStart() then begins step 0.
		_countDown = controller;
		// タイマー開始
		if (_torqueSender != null) {
			_torqueSender.setStart();
		}
	}

	/**
	 * パワーコントロール
	 *
	 * @param aggregater DataAggregater
	 * @param innerCountdown カウントダウン
	 * @return  power 現在パワー
	 */
	@Override
	public float powerControl(DataAggregater aggregater, int innerCountdown)
	{
		// Updates the sticky heart rate flags and, for program 12, the per-step maximum. It then
		// derives the displayed and returned power from _torque and the current rpm.
		final float currentRpm = getRpm();
		final float currentHr = getHeartRate();
		enableHrMax(currentHr);

		// The step index comes straight from the sender's step list and also indexes _stepHrmax.
		final int step = _torqueSender._stepList.getStep();
		if (_progType == 12) {
			// ステップ毎の心拍を記録
			_stepHrmax[step] = Math.max(_stepHrmax[step], currentHr);
		}

		// At 40 rpm or more the power equals _torque, and at 0 rpm it is 0.
		final float currentPower = _torque;
		float power = currentPower;
		if (currentRpm == 0) {
			power = 0;
		} else if (currentRpm < 40) {
			// 40rpm未満は40rpm時のトルクで計算
			float kp = CalcTool.createKpWithPowerRpm(currentPower, 40);
			power = CalcTool.createPowerWithKpRpm(kp, currentRpm);
		}
		// Remembered so cooldown can convert the last applied power back to a torque.
		_nowTorque = power;
		setPowerDisplay(power);
		return power;
	}

	/**
	 * トルクコントロール
	 *
	 * @param aggregater DataAggregater
	 * @param innerCountdown カウントダウン
	 * @return  tqrque 現在トルク
	 */
	@Override
	public float torqueControl(DataAggregater aggregater, int innerCountdown)
	{
		// Does the same heart rate bookkeeping as powerControl but returns _torque unchanged,
		// whatever the rpm.
		final float currentHr = getHeartRate();
		enableHrMax(currentHr);

		final int step = _torqueSender._stepList.getStep();
		if (_progType == 12) {
			// ステップ毎の心拍を記録
			_stepHrmax[step] = Math.max(_stepHrmax[step], currentHr);
		}
		Log.d("convert XXXXX kp", String.format("%f", _torque));
		return _torque;
	}


	/**
	 * パワー表示をセットするメソッド
	 */
	private void setPowerDisplay(final float power)
	{
		// Rounds to one decimal place. For example, 12.34 × 10 = 123.4 rounds to 123, which gives
		// 12.3. An unchanged rounded value skips the view update.
		float dispPower = Math.round(power * 10) / (float)10;

		if (dispPower == _prevDispPower)
			return;

		_prevDispPower = dispPower;
		_torqueView.setState(ValueTool.createStringFloat("%.1f", power));
	}

	/**
	 * 音をならし後また次のピッチ時刻をセットする
	 *
	 * @param time 現在の時刻（ミリ秒）
	 */
	void pitch(final int time)
	{
		// Sounds nothing until step 2 sets _isSoundStart, and a negative interval disables it.
		// When muted, the schedule still advances, so beeps stay on the same grid. For example,
		// with pitch 1000, next 5000 and time 7300, the next time goes 6000, 7000, then 8000.
		if (_isSoundStart) {
			if (_soundPitch < 0)
				return;
			if (time >= _nextSoundTime) {
				if (_isSoundOn) {
					Log.d("", "pitch :" + time);
					_soundManager.playSoundWithIndex(3);
				}
				_nextSoundTime += _soundPitch;
				while (_nextSoundTime <= time)
					_nextSoundTime += _soundPitch;
			}
		}
	}

	////////////////////////////////////////////////////////////

	private void setFinishHeartRateDisplay(final int hr)
	{
		/* 終了時心拍ビューが無ければ何もしない */
		if (_finHRView == null)
			return;

		/* 表示文字列はnullの場合blank表示 */
		String str = (hr < 0) ? null : Integer.toString(hr);

		/* 終了時心拍ビューに表示 */
		_finHRView.setState(str);
	}

	/**
	 * {@link ToggleButton.OnCheckedChangeListener}のメソッド
	 * override
	 * <p>
	 * サウンド切り替えボタンを押したときの処理です。
	 */
	@Override
	public void onCheckedChange(ToggleButton toggleButton, int index)
	{
		// The choice is also written back to the saved sound setting.
		_isSoundOn = (index != 0);
		getValues().getSoundSwitchValueSet().setValue(_isSoundOn);
	}

	/**
	 * 心拍の到達フラグを更新
	 *
	 * @param hr 心拍数
	 */
	public void enableHrMax(float hr)
	{
		// The flags only ever turn on here. For example, a rate of 160 sets the 150 and 100 flags,
		// and sets the third flag as well if _testHr75 is 160 or less.
		if (hr >= 150) {
			_isHr150 = true;
		}
		if (hr >= 100) {
			_isHr100 = true;
		}
		if (hr >= _testHr75) {
			_isHr75max = true;
		}
	}

	/**
	 *   回転数カーソルを表示する
	 */
	private void rpmCursorOn()
	{
		// The cursor starts at the rpm read from the aggregater.
		_graphViewCtrl.setRpmCursor(true);
		float rpm = getRpm();
		if (_graphViewCtrl != null) {
			_graphViewCtrl.initRpmCursorTranslation(rpm);
		}
	}

	/**
	 *   グラフ表示を更新
	 */
	private void updateTable()
	{
		// The graph and bicycle position follow the sender's whole-test fraction, which runs from
		// 0 to 1.
		if (_graphViewCtrl != null) {
			_graphViewCtrl.getGraphView().setNeedsDisplay(_torqueSender.getPer());
			_graphViewCtrl.setBicycleTranslation(_torqueSender.getPer());
		}
	}

	/**
	 * トルク値
	 *
	 * @param torque 変更するトルク
	 */
	private float setTorque(float torque)
	{
		// Returns its argument so torrqueUp1second can assign and store the value in one step.
		_torque = torque;
		return torque;
	}

	/**
	 * タイトルをセット
	 *
	 * @param title セットするタイトル
	 */
	private void setTitle(String title)
	{
		_titleFitness.setText(title);
	}

	/**
	 * Overrides the activity window title so that it writes the program title label instead.
	 */
	@Override
	public void setTitle(int resId)
	{
		_titleFitness.setText(resId);
	}

	/**
	 * メッセージをセット
	 *
	 */
	private void setMessage(String message)
	{
		_messageFitness.setText(message);
	}

	/**
	 * メッセージをセット
	 *
	 */
	private void setMessage(int resId)
	{
		_messageFitness.setText(resId);
	}

	/**
	 * 現在の回転数を取得する
	 */
	private float getRpm()
	{
		// Live rpm from the aggregater. TorqueSender has its own getRpm that reads recorded
		// samples instead.
		return getDataAggregater().getRpm();
	}

	/**
	 * 心拍数を取得
	 *
	 * @return 心拍数
	 */
	public float getHeartRate()
	{
		return getDataAggregater().getHeartRate();
	}

	/**
	 * 心拍数チェック
	 */
	public void chkHeartRate()
	{
		// A fatal heart rate state ends the program with exit 20 through the sender.
		DataAggregater aggregater = getDataAggregater();
		if (aggregater != null) {
			final int heartRateState = aggregater.getHeartRateState();
			if (AppDefine.isHeartRateStateFatal(heartRateState)) {
				//プログラム終了
				if (_torqueSender != null) {
					_torqueSender.setExit(20);
				}
			}
		}
	}

	@Override
	protected boolean isStopStateSucceed(int state)
	{
		// The listed states report that the stop did not succeed; every other state defers to the
		// base class.
		switch (state) {
		case 1:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 29:
		case 30:
		case 31:
			return false;
		default:
			return super.isStopStateSucceed(state);
		}
	}

	//////////////////////////////////////////////////
	// Test HR
	//////////////////////////////////////////////////
	private void setTestHr(int old)
	{
		// Age-based limits read by enableHrMax, onChangeHeartRate and the exit checks.
		_testHr = CalcTool.createHRmax(old);
		_testHr75 = CalcTool.create75HRmax(old);
	}

	private float getTestHr()
	{
		return _testHr;
	}

	private float getTest75Hr()
	{
		return _testHr75;
	}

	public void setSamplingHr(final int step, final float _hr)
	{
		// No bounds check: step must be an index from 0 to 8.
		_stepSamplingTotal[step] += _hr;
		_stepSamplingCount[step]++;
	}

	public void setSamplingTr(final int step, final float _tr, final float _rpm)
	{
		_stepSamplingTrTotal[step] += _tr;
		_stepSamplingTrCount[step]++;
	}

	public float getSamplingHr(final int step)
	{
		// Steps 0 and 1 share one pooled average; later steps use their own sums, and 0 is
		// returned when there are no samples.
		if (step == 0 || step == 1) {
			return getAverageHeartRate();
		}
		int count = _stepSamplingCount[step];
		if (count > 0) {
			return _stepSamplingTotal[step] / count;
		}
		return 0;
	}

	public float getSamplingTr(final int step)
	{
		if (step == 0 || step == 1) {
			return getAverageWat();
		}
		int count = _stepSamplingTrCount[step];
		if (count > 0) {
			return _stepSamplingTrTotal[step] / count;
		}
		return 0;
	}

	public float getAverageHeartRate()
	{
		// Example: step 0 totals 700 over 10 samples and step 1 totals 800 over 10, giving 1500 /
		// 20 = 75. It returns 0 when either the total or the count is 0.
		float total = _stepSamplingTotal[0] + _stepSamplingTotal[1];
		float count = _stepSamplingCount[0] + _stepSamplingCount[1];
		if (total > 0 && count > 0) {
			return total / count;
		}
		return 0;
	}

	public float getAverageWat()
	{
		float total = _stepSamplingTrTotal[0] + _stepSamplingTrTotal[1];
		float count = _stepSamplingTrCount[0] + _stepSamplingTrCount[1];
		if (total > 0 && count > 0) {
			return total / count;
		}
		return 0;
	}

	@Override
	public void onChangeHeartRate(DataAggregater aggregater, int type, float hr, int count, int delayMillisec)
	{
		// Runs only between startHr and stopHr, on the sender's clock. Program 11 needs at least 3
		// updates in each 60-second window, or it exits with 10. Other programs exit with 12 once
		// the rate has stayed at or above _testHr for 15 seconds.
		super.onChangeHeartRate(aggregater, type, hr, count, delayMillisec);
		if (_isHrStart) {

			final long nowMillis = _torqueSender.getMillis2();
			if (_progType == 11) {
				if (nowMillis - _lastHrRateTime >= 60 * 1000) {
					// The count is checked before this call's own increment, so three earlier
					// updates in the window are needed.
					if (_hrRates >= 3) {
						_lastHrRateTime = nowMillis;
						_hrRates = 0;
					} else {
						_torqueSender.setExit(10);
					}
				}
				_hrRates++;
			} else {
				if (hr >= getTestHr()) {
					if (nowMillis - _hrRateOverTime >= 15 * 1000) {
						_torqueSender.setExit(12);
					}
				} else {
					_hrRateOverTime = nowMillis;
				}
			}
		}
	}

	private void startHr()
	{
		// Both timers start at the sender's current clock so later differences use the same time
		// base.
		_isHrStart = true;
		final long nowMillis = _torqueSender.getMillis2();
		_lastHrRateTime = nowMillis;
		_hrRateOverTime = nowMillis;
	}

	private void stopHr()
	{
		// Clears the gate and all sticky flags.
		_isHrStart = false;
		_isHr150 = false;
		_isHr100 = false;
		_isHr75max = false;
	}

	private float getTimeParam(float _time, float _baseTime)
	{
		// Returns time / base clamped to the range 0 to 1, or 0 when either value is not positive.
		// For example, 45000 / 60000 = 0.75, and 90000 / 60000 is clamped to 1.
		float re = 0;
		if (_time > 0 && _baseTime > 0) {
			re = _time / _baseTime;
			if (re > 1) {
				re = 1.0f;
			}
		}
		return re;
	}

	private float getTmFromPercent(float p, float _baseTime)
	{
		return p * _baseTime;
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_PHYSICAL_FITNESS;
	}

	@Override
	protected boolean isTorqueControlPower()
	{
		return true;
	}

	@Override
	public float getPowerAtTime(int inner)
	{
		return 0;
	}

	@Override
	public float getTorqueAtTime(int inner)
	{
		return 0;
	}

	/**
	 * Step engine run on the main Handler. Each run() reads the clock, then either starts the next
	 * step or re-posts itself and updates the current one, then runs the display and exit checks.
	 */
	public class TorqueSender implements Runnable
	{
		private RunActivity _activity;

		// レベル
		private int _level;
		// post要否
		private boolean _postNeeded;

		// 前回の回転数
		float rp = 0;
		// ミリ秒
		private long _millis;
		/**
		 * Origin of the elapsed time display; it is reset at step 0 and again at step 5, where the
		 * clock source changes.
		 */
		private long _startStartTime;
		/**
		 * Tracks the clock during steps 0, 1, 5 and 6 and is set at step 2. It is the origin for
		 * the ramp torque and the 30-minute check.
		 */
		private long _testStartTime;
		/**
		 * _stepStartTime is the start of the current ramp; _stepStepTime is the last one-second
		 * torque tick.
		 */
		private long _stepStartTime;
		private long _stepStepTime;
		/**
		 * Time of the last rpm cursor jump.
		 */
		private long _rpmTime;
		/**
		 * Start of the test at step 2; used for the whole-test fraction.
		 */
		private long _countTime;
		private int _stepTotal;

		/**
		 * Whole-test duration in ms from the step list.
		 */
		private float _totalTime;
		/**
		 * Duration and start of the current step; execute() compares the two to decide when to
		 * advance.
		 */
		private int _time;
		private long _startTime;
		private float _torque;

		/**
		 * Endpoints of the linear torque ramp computed by getWtTime.
		 */
		private float _fromTorque;
		private float _toTorque;

		/**
		 * Latest regression results from the exit checks.
		 */
		private float _pwc75 = 0;
		private float _vo2_75 = 0;
		private float _vo2max = 0;

		private float _vr = 0;

		private int _gender;
		private int _old;
		private float _weight;

		/**
		 * ステップリスト
		 */
		public StepDataList _stepList;

		/**
		 * _percent is the whole-test fraction, _percentStep the step fraction, and _rpmStep the
		 * cursor animation fraction over 500 ms.
		 */
		private float _percent;
		private float _percentStep;
		private float _rpmStep;

		/**
		 * 継続終了タイム
		 */
		private boolean _isErrorTime1;
		/**
		 * Onset flags and times for the 60-second low-rpm exit and the 30-second low heart rate
		 * exit.
		 */
		private long _errorTime1;
		private boolean _isErrorTime4;
		private long _errorTime4;

		/**
		 * Created lazily on the first setInitTorque, on the calling thread's looper.
		 */
		private Handler _handler;
		StateView timeStateView;


		/**
		 * コンストラクタです。
		 * <p>
		 */
		public TorqueSender(final RunActivity activity)
		{
			// True means no callback is queued.
			_activity = activity;
			_postNeeded = true;

			timeStateView = getTimeStateView();
			initSender();
		}

		public long getMillis2()
		{
			return _millis;
		}

		/**
		 * 　あらゆる変数を初期化
		 */
		private void initSender()
		{
			// Re-reads the profile. _level is set only for program 11 and otherwise keeps its
			// previous value.
			_gender = getValues().getGenderValueSet().getValue();
			_old = getValues().getOldValueSet().getValue();
			_weight = getValues().getWeightValueSet().getValue();
			if (_progType == 11) {
				_level = getValues().getPhysicalFitnessLevelValueSet().getValue();
			}

			_stepList = new StepDataList(_progType, _gender, _old, _level);
			_isErrorTime1 = false;
			_errorTime1 = 0;
			// Step list total in seconds, converted to ms.
			_totalTime = _stepList.getStepTime() * 1000;
			_isErrorTime4 = false;
			_errorTime4 = 0;
		}

		/**
		 *  トルクの時間とトルク指定でセット
		 *
		 * @param time ミリ秒
		 * @param torque トルク値
		 */
		public void setInitTorque(final int time, final float torque)
		{
			// Starts a step on the current clock. It posts only when nothing is queued, so a
			// second callback loop cannot start.
			_time = time;
			_torque = torque;
			_startTime = _millis;
			if (_handler == null) {
				_handler = new Handler();
			}
			if (_postNeeded) {
				_handler.post(this); // handlerのpostを通じて実施
				_postNeeded = false;
			}
		}

		/**
		 *  タイマーハンドラキャンセル
		 */
		public void cancel()
		{
			//リセット
			if (_postNeeded == false) {
				// Drops every queued callback, then rebuilds the step list and error timers.
				_handler.removeCallbacksAndMessages(null);
				_postNeeded = true;
				initSender();
			}
		}

		/**
		 *  タイマーハンドラ
		 */
		@Override
		public void run()
		{
			// The clock is read before execute so all checks in this pass see one value.
			_millis = createMillis();
			/*  time process */
			execute();
		}

		public void execute()
		{
			// Once the step time has elapsed, it advances and setStart re-posts through
			// setInitTorque. Otherwise it re-posts immediately, so the loop runs whenever the
			// looper is free rather than on a timer.
			if (_millis - _startTime >= _time) {
				_postNeeded = true;
				_stepList.setNext();
				setStart();
			} else {
				// handler post
				_handler.post(this);
				setUpdate();
			}
			int s = _stepList.getStep();

			// Reads as s < 2 or (5 <= s <= 6): elapsed time is shown only during warm-up and
			// cooldown.
			if (s < 2 || s >= 5 && s <= 6) {
				setTimeMillis((int)(_millis - _startStartTime));
			}

			// Exit checks run only before cooldown.
			if (s < 5) {
				chkExit();
			}
		}

		/**
		 * 経過時間を表示にセットする
		 *
		 * @param millis 更新する経過時間
		 */
		private void setTimeMillis(final int millis)
		{
			timeStateView.setTimeMillis(millis);
		}

		/**
		 * 目標時間を表示にセットする
		 *
		 * @param millis 更新する目標時間
		 */
		private void setTargetTimeMillis(final int millis)
		{
			timeStateView.setTargetTimeMillis(millis);
		}

		/**
		 *  ミリ秒を生成する
		 *
		 *  @return  ミリ戻り値
		 */
		private long createMillis()
		{
			// Before step 5 the clock is the revolution data's recorded total time; from step 5 on
			// it is wall-clock time. Anything timed across step 5 must therefore be re-based.
			int step = _stepList.getStep();
			long millis;
			if (step < 5) {
				RevolutionDataList list = getRevolutionDataList();
				millis = list.getTotalTime();
			} else {
				millis = System.currentTimeMillis();
			}
			return millis;
		}

		/**
		 *  現在のステップを開始する
		 */
		private void setStart()
		{
			// Reads the new step's seconds and WT, restarts the step timer and loop, then runs the
			// per-step setup below.
			_millis = createMillis();
			int time = _stepList.getTime() * 1000;
			int WT = _stepList.getWT();
			int step = _stepList.getStep();
			MethodLog.w("change step:%d time:%d", _stepList.getStep(), time);
			setInitTorque(time, WT);
			switch (step) {
			case 0:
				// Step 0: the elapsed origin is set, and the target time covers this step plus the
				// next one.
				_startStartTime = _millis;
				// ステップ表示
				setTitle(R.string.physicsFitnessBeforeTitle);
				setMessage(R.string.physicsFitnessBeforeMessage);
				setWtStepTime(_stepList.getTime() + _stepList.getNextStepTime(), _millis);
				setTargetTimeMillis((_stepList.getTime() + _stepList.getNextStepTime()) * 1000);
				if (_countDown != null) {
					// For example, a next step of 180 s and a current step of 60 s pass 181000 and
					// 60000. The countdown is timed by the sender's own clock.
					_countDown.startStartCountdown(1000 * (_stepList.getNextStepTime() + 1), 1000 * _stepList.getTime(), _activity, _activity, new CountdownController.TimeProvider()
					{
						@Override
						public long getTimeMillis()
						{
							return TorqueSender.this.createMillis();
						}
					});
				}
				setRecordable();
				// Cleared so no beep is due before step 2 recomputes it.
				_nextSoundTime = 0;
				break;
			case 1:
				break;
			case 2:
				_isSoundStart = true;
				// Rounds up to the next multiple of the interval. For example, 123456 / 1000 =
				// 123, plus 1 is 124, giving 124000.
				_nextSoundTime = (int)_millis;
				_nextSoundTime /= _soundPitch;
				_nextSoundTime += 1;
				_nextSoundTime *= _soundPitch;
				// Target time is the whole test plus steps 0 and 1.
				setTargetTimeMillis((_stepList.getStepTime() + _stepList.getStepTime(0) + _stepList.getStepTime(1)) * 1000);
				_testStartTime = _millis;
				setTitle(R.string.physicsFitnessStepTitle);
				setMessage(R.string.physicsFitnessStepMessage);
				setStepTime(_millis);
				setWtStepTime(_stepList.getTime(), _millis);
				// Program 12 picks the first target from the current heart rate; the other program
				// uses the step's WT. Both ramp up from 0.
				if (_progType == 12) {
					float hr;
					hr = getHeartRate();
					float wt = _stepList.getWT(hr);
					_fromTorque = 0;
					_toTorque = wt;
				} else {
					_fromTorque = 0;
					_toTorque = WT;
				}
				// The rpm cursor and heart rate monitoring begin together with the test.
				rpmCursorOn();
				// HR 処理
				startHr();
				_errorTime4 = 0;
				break;
			case 3:
			case 4:
				setWtStepTime(_stepList.getTime(), _millis);
				if (_progType == 12) {
					// Compares the average torque of the two previous steps, for example steps 2
					// and 3 when entering step 4. A drop exits with 11 before any new target is
					// set.
					if (step > 2) {
						float e = getSamplingTr(step - 2);
						float c = getSamplingTr(step - 1);
						if (e > c) {
							setExit(11);
							return;
						}
					}

					// The next target comes from the previous step's average heart rate. The ramp
					// continues from the old target, and _wtData is rebuilt with the finished
					// steps.
					float hr = getStepHeartRate();
					float wt = _stepList.getWT(hr);
					_fromTorque = _toTorque;
					_toTorque = wt;
					set_WtDatas();
				}
				_errorTime4 = 0;
				break;
			case 5:
				// Cooldown: this is the new elapsed origin on the wall clock. Program 12 runs its
				// final data update and checks, then recording is paused and torque-controlled
				// power is turned off.
				_startStartTime = _millis;
				setTargetTimeMillis((_stepList.getTime() + _stepList.getNextStepTime()) * 1000);
				if (_progType == 12) {
					set_WtDatas();
					chkExit();
				}
				// パウス
				setPause();
				// ステップ表示
				setTitle(R.string.physicsFitnessCoolDownTitle);
				setMessage(R.string.physicsFitnessCoolDownMessage);
				setWtStepTime(_stepList.getTime(), _millis);
				_graphViewCtrl.setRpmCursor(false);
				getDataAggregater().setTorqueControlPower(false);
				// Averages the latest rpm samples. Unit is samples per second, so a unit time of
				// 100 gives 10, and indexes count-1 to count-9 are summed and divided by 9. The
				// result falls back to the live rpm when that is higher.
				float sensorRpm = 0;
				RevolutionDataList list = getRevolutionDataList();
				int unit = 1000 / list.getUnitTime();
				if (list.getCount() > unit) {
					for (int i = 1; i < unit; i++) {
						sensorRpm += list.getRpmAtIndex(list.getCount() - i);
					}
					sensorRpm = sensorRpm / (unit - 1);
				}
				float currentRpm = getRpm();
				if (sensorRpm < currentRpm) {
					sensorRpm = currentRpm;
				}
				// The starting cooldown torque is half the torque implied by the last power at
				// that rpm, and at least 1. Step 5 ramps it down to 1, and step 6 ramps from there
				// to 0.1.
				float kp = CalcTool.createKpWithPowerRpm(_nowTorque, sensorRpm);
				_fromTorque = kp / 2;
				if (_fromTorque < 1) {
					_fromTorque = 1;
				}
				_toTorque = 1;
				break;
			case 6:
				setWtStepTime(_stepList.getTime(), _millis);
				_fromTorque = _toTorque;
				_toTorque = 0.1f;
				break;
			default:
				// Past the last step, the pooled average heart rate is stored. Program 11 exits
				// with 6 only if the age-based flag was reached (the 75max flag above age 18, the
				// 150 flag otherwise); otherwise no exit is issued here.
				setTitle(R.string.physicsFitnessExitTitle);
				setMessage(R.string.physicsFitnessExitMessage);
				_data.setAverageHr(getAverageHeartRate());
				if (_progType == 11) {
					if (_old > 18 && _isHr75max) {
						setExit(6);
					} else if (_old <= 18 && _isHr150) {
						setExit(6);
					}
				} else {
					setExit(6);
				}
				break;
			}
		}

		private void set_WtDatas()
		{
			// Cleared first so repeated calls don't duplicate points. Each point uses the sampled
			// averages, and step 1 uses the pooled average of steps 0 and 1.
			_wtData.clearData();
			int k = 0;
			// This adds one point per step from 1 to the step before the current one, with indexes
			// numbered from 0 in order.
			for (int i = 1; i <= 4; i++) {
				if (i < _stepList.getStep()) {
					float hr = getSamplingHr(i);
					float wt = getSamplingTr(i);
					_wtData.add(k++, hr, 0, wt);
				}
			}
		}

		/**
		 *  開始秒数をセットする
		 *
		 * @param time ミリ時間
		 */
		private void setStepTime(final long time)
		{
			_countTime = time;
		}

		/**
		 *  回転数カーソル開始秒数をセットする
		 *
		 * @param time ミリ時間
		 */
		private void setRpmTime(final long time)
		{
			_rpmTime = time;
		}

		/**
		 *  ステップの時間と開始時刻をセット
		 *
		 * @param time 秒
		 * @param millis 開始時刻（ミリ秒）
		 */
		private void setWtStepTime(final int time, final long millis)
		{
			// Both timers start together, and the step length is converted from seconds to ms.
			_stepStepTime = millis;
			_stepStartTime = millis;
			_stepTotal = time * 1000;
		}

		/**
		 *  現在Rpmを取得する
		 *
		 *  @return  Rpm
		 */
		private float getRpm()
		{
			float re = 0;
			int step = _stepList.getStep();
			if (step < 5) {
				RevolutionDataList list = getRevolutionDataList();
				// Index of the latest sample. For example, 12345 ms / 100 = 123 in long division,
				// minus 1 gives 122.
				int index = (int)(_millis / list.getUnitTime() - 1);
				re = list.getRpmAtIndex(index);
			} else {
				return getDataAggregater().getRpm();
			}
			return re;
		}

		/**
		 *  現在HeartRateを取得する
		 *
		 *  @return  HeartRate
		 */
		private float getHeartRate()
		{
			float re = 0;
			int step = _stepList.getStep();
			if (step < 5) {
				HeartRateDataList list = getHeartRateDataList();
				int index = (int)(_millis / list.getUnitTime() - 1);
				// Recorded samples hold an inner value that must be converted back to a heart
				// rate.
				re = HeartRateDataList.convertHeartRateFromInnerHeartRate(list.getInnerHeartRateAtIndex(index));
			} else {
				return getDataAggregater().getHeartRate();
			}
			return re;
		}

		private void setUpdate()
		{
			int step = _stepList.getStep();
			long millis = _millis;
			// nowTime is measured from the step start and subTime from the ramp start.
			long nowTime = millis - _startTime;

			long subTime = millis - _stepStartTime;
			_percentStep = getTimeParam(subTime, (float)_stepTotal);


			float rpm = getRpm();
			float HR = getHeartRate();

			if (_graphViewCtrl != null) {
				// The cursor jumps to a changed rpm at most every 500 ms; in between it animates
				// by the elapsed fraction.
				_rpmStep = getTimeParam(millis - _rpmTime, 0.5f * 1000);
				if (_rpmStep >= 1 && rp != rpm) {
					setRpmTime(_millis);
					_graphViewCtrl.setRpmCursorTranslation(rpm);
					rp = rpm;
				} else {
					_graphViewCtrl.perRpmCursorTranslation(_rpmStep);
				}
			}
			// 運動中
			switch (step) {
			case 0:
			case 1:
				// Keeps the ramp origin current until the test proper starts.
				_testStartTime = millis;
				chkHeartRate();
				setSamplingHr(step, HR);
				break;
			case 2:
			case 3:
			case 4:
				// 累計時間更新
				_percent = getTimeParam(millis - _countTime, _totalTime);
				chkHeartRate();
				updateTable();
				// Program 11 raises the torque once per second. Samples and _wtData points are
				// kept only after the heart rate has reached 100, and only on ticks, because
				// off-tick calls return 0.
				if (_progType == 11) {
					float newTorque = torrqueUp1second();
					if (newTorque > 0) {
						Log.d("add dataArray --->>>", "step:" + step + " pw:" + newTorque + " rpm:" + rpm + " _fromTorque:" + _fromTorque + " _toTorque:" + _toTorque + " hr:" + HR);
						if (_isHr100) {
							setSamplingHr(step, HR);
							setSamplingTr(step, newTorque, rpm);
							_wtData.add(nowTime, HR, rpm, newTorque);
						}
					}
				} else {
					// Program 12 samples only in the last 60 s of a step. For example, in a 180 s
					// step that means subTime above 120000.
					float newTorque = torrqueUp5w1second();
					if (_stepList.getTime() * 1000 - subTime < 60000) {
						if (newTorque > 0) {
							setSamplingHr(step, HR);
							setSamplingTr(step, newTorque, rpm);
						}
					}
				}
				// Cooldown steps keep the beep grid running too.
				pitch((int)_millis);
				break;
			case 5:
			case 6:
				_testStartTime = millis;
				torrqueDown();
				pitch((int)_millis);
				break;
			default:
				break;
			}
		}

		private void chkExit()
		{
			// 回転数RPM40チェック

			if (_stepList.getStep() >= 2 && getRpm() < 40) {
				// From step 2, the first low-rpm reading marks the onset, and 60 s without
				// recovery exits with 7. Any reading at 40 rpm or more resets the onset.
				if (!_isErrorTime1) {
					_errorTime1 = _millis;
				}
				if (_millis - _errorTime1 >= 60000) {
					_finishAppendMessage = "ペダルの回転数が1分間、40[rpm]を下回りました";
					setExit(7);
				}
				_isErrorTime1 = true;
			} else {
				_isErrorTime1 = false;
			}

			if (_progType == 11) {
				chkExitRamp();
			} else {
				chkExitStep();
			}
		}

		private void chkExitRamp()
		{
			// Time since the test started, on the sender clock.
			long nowT = _millis - _testStartTime;

			// 心拍数取得
			getHeartRate();

			float hr = getAverageHeartRate();

			// The regression needs at least 3 points, but the result range checks apply only above
			// 180 points. For example, a _pwc75 of 1000 exits with 15.
			if (_wtData.getStepDataCount() >= 3) {
				_wtData.calcRampParameter(0);
				_pwc75 = _wtData.getRampPwc(_testHr75);
				_vo2_75 = _wtData.getVo2(_pwc75);
				_vo2max = _wtData.getRampVo2_HRmax(_testHr);
				_vr = _wtData.getVr();

				if (_wtData.getStepDataCount() > 180) {
					if (_pwc75 < 0) {
						setExit(14);
						return;
					}
					if (_pwc75 >= 1000) {
						setExit(15);
						return;
					}
					if (_vo2_75 > 9.999f) {
						setExit(16);
						return;
					}
					if (_vo2_75 < 0) {
						setExit(17);
						return;
					}
					if (_vo2max > 99.99f) {
						setExit(18);
						return;
					}
					if (_vo2max < 0) {
						setExit(19);
						return;
					}
				}
				// VO2 points are rebuilt from the current regression before the slope checks.
				makeRampVo2FromWtdata();
				_vo2Data.calcRampParameter(0);
				if (_wtData.getVa() < 0) {
					if (_wtData.getStepDataCount() > 180) {
						_wtData.calcRampParameter(0);
						setExit(11);
						return;
					}
				} else if (_wtData.getVa() == 0 || _wtData.getVa() >= 65.536f || _vo2Data.getVa() == 0) {
					setExit(13);
					return;
				} else if (_wtData.getVr() > 1) {
					setExit(13);
					return;
				}
				// Before cooldown, reaching the age-based heart rate flag jumps straight to step
				// 5.
				if (_stepList.getStep() < 5) {
					if ((_old <= 18 && _isHr150) || (_old > 18 && _isHr75max)) {
						_stepList.setNext(5);
						setStart();
						return;
					}
				}
			}

			// 試験時間30分経過チェック
			if (nowT >= 30 * 60 * 1000L) {
				// 30 × 60 × 1000 = 1,800,000 ms on the sender clock.
				setExit(8);
				return;
			}

			if (_stepList.getStep() >= 2) {
				//　心拍数チェック
				if (hr > 0 && hr > getTest75Hr()) {
					setExit(9);
					return;
				}
			}
		}

		private void chkExitStep()
		{

			//■　心拍数チェック
			// 心拍数取得
			float hr = getHeartRate();

			// 平均心拍数をチェック
			float aHr = getAverageHeartRate();

			// The step regression runs from 2 points and passes mode 1 once there are 3 or more.
			boolean test = (_wtData.getStepDataCount() >= 3);
			if (_wtData.getStepDataCount() >= 2) {
				_wtData.calcStepParameter(test ? 1 : 0);
				_pwc75 = _wtData.getStepPwc(_testHr75);
				_vo2_75 = _wtData.getVo2(_pwc75);
				_vo2max = _wtData.getStepVo2_HRmax(_testHr);
				_vr = _wtData.getVr();
				if (_pwc75 < 0) {
					setExit(14);
					return;
				}
				if (_pwc75 >= 1000) {
					setExit(15);
					return;
				}
				if (_vo2_75 > 9.999f) {
					setExit(16);
					return;
				}
				if (_vo2_75 < 0) {
					setExit(17);
					return;
				}
				if (_vo2max > 99.99f) {
					setExit(18);
					return;
				}
				if (_vo2max < 0) {
					setExit(19);
					return;
				}

				makeStepVo2FromWtdata();
				_vo2Data.calcStepParameter(test ? 1 : 0);
			}

			// From step 3: a rest average above the step 2 average exits with 8, and a rest
			// average below 40 exits with 9. A live rate below 40 for 30 s exits with 10, and a
			// negative va exits with 13.
			if (_stepList.getStep() > 2) {
				if (aHr > getSamplingHr(2)) {
					setExit(8);
					return;
				} else if (aHr > 0 && aHr < 40) {
					setExit(9);
					return;
				}

				// 心拍数40未満が30秒継続したら終了
				if (hr < 40) {
					if (!_isErrorTime4) {
						_errorTime4 = _millis;
					}
					if (_millis - _errorTime4 >= 30000) {
						setExit(10);
					}
					_isErrorTime4 = true;
				} else {
					_isErrorTime4 = false;
				}

				if (_wtData.getVa() < 0) {
					setExit(13);
				}
			}
		}

		/**
		 *  指定のNoでプログラム終了
		 */
		private void setExit(final int exit)
		{
			// Shows the exit text and stops and resets the loop before the aggregater finishes
			// with this number; heart rate monitoring stops last.
			setTitle(R.string.physicsFitnessExitTitle);
			setMessage(R.string.physicsFitnessExitMessage);
			cancel();
			getDataAggregater().finishRecord(exit);
			stopHr();
		}

		/**
		 *  プログラムを一時停止させる
		 */
		private void setPause()
		{
			getDataAggregater().pauseRecord();
		}

		private void makeRampVo2FromWtdata()
		{
			// Converts each heart rate point through the ramp regression to watts, then to VO2,
			// keeping its time and rpm.
			_vo2Data.clearData();
			int size = _wtData.getList().size();
			int end = _vo2Data.getList().size();
			for (int i = end; i < size; i++) {
				PhysicalFitnessStepData wt = _wtData.getList().get(i);
				float wat = _wtData.getRampPwc(wt.getBpm());
				float vo2 = _wtData.getVo2(wat);
				_vo2Data.add(wt.getSec(), wt.getBpm(), wt.getAverageRpm(), vo2);
			}
		}

		private void makeStepVo2FromWtdata()
		{
			// Same conversion using the step regression.
			_vo2Data.clearData();
			int size = _wtData.getList().size();
			int end = _vo2Data.getList().size();
			for (int i = end; i < size; i++) {
				PhysicalFitnessStepData wt = _wtData.getList().get(i);
				float wat = _wtData.getStepPwc(wt.getBpm());
				float vo2 = _wtData.getVo2(wat);
				_vo2Data.add(wt.getSec(), wt.getBpm(), wt.getAverageRpm(), vo2);
			}
		}

		/**
		 *  経過時間を10秒単位で戻り値する
		 *
		 *  @param t ミリ時間
		 *  @param initTime 開始ミリ時間
		 *  @return  10秒単位の経過数
		 */

		private int get10Second(float t, float initTime)
		{
			// Whole 10-second periods elapsed; for example, 25000 ms gives 2.
			return (int)Math.floor((t - initTime) / (10 * 1000));
		}

		/**
		 *  運動状態を現在秒率で戻り値する
		 *
		 *  @return  現在秒率
		 */
		private float getPer()
		{
			return _percent;
		}

		/**
		 *  現在WTを戻り値する
		 *
		 *  @return  WT
		 */
		private int getWT()
		{
			return _stepList.getStepTorque();
		}

		/**
		 *  運動種別を戻り値する
		 *
		 *  @return  aProgType
		 */
		public int getProgType()
		{
			return _progType;
		}

		/**
		 *  性別を戻り値する
		 *
		 *  @return  性別
		 */
		private int getGender()
		{
			return _stepList.getSex();
		}

		/**
		 *  前ステップの平均心拍数を取得する
		 *
		 *  @return  心拍数
		 */
		/////集計
		private float getStepHeartRate()
		{
			float hr = 0;
			getDataAggregater().getHeartRate();
			int step = _stepList.getStep();
			// Average of the previous step; at step 2 this is the pooled steps 0–1 value.
			hr = getSamplingHr(step - 1);
			return hr;
		}

		//////計測
		private void torrqueDown()
		{
			// Cooldown sends the interpolated torque straight to the aggregater instead of through
			// _torque.
			long nowTime = _millis;
			float subTime = nowTime - _stepStartTime;
			int stepTime = _stepList.getTime() * 1000;
			float from = _fromTorque;
			float torqueT = getWtTime(subTime, stepTime, from, _toTorque, _stepList.getStep());

			getDataAggregater().setTorque(torqueT);
		}

		private float torrqueUp5w1second()
		{
			float torqueT = 0;
			long millis = _millis;
			// Ramp length is one second per 5 units. For example, 0 to 47 gives ceil(9.4) = 10, so
			// 10000 ms. It updates only after more than 1 s since the last tick and returns 0
			// otherwise.
			int tikentrol = (int)Math.ceil((_toTorque - _fromTorque) / 5.0f);

			if (millis - _stepStepTime > 1000) {
				float subTime = millis - _stepStartTime;
				torqueT = getWtTime(subTime, tikentrol * 1000, _fromTorque, _toTorque, _stepList.getStep());
				_activity.setTorque(torqueT);
				_stepStepTime = millis;
			}
			return torqueT;
		}

		private float torrqueUp1second()
		{
			long millis = _millis;
			float torqueT = 0;
			if (millis - _stepStepTime >= 1000) {
				// The ramp is measured from the test start over the step's length.
				float subTime = millis - _testStartTime;
				torqueT = getWtTime(subTime, _stepList.getTime() * 1000, _fromTorque, _toTorque, _stepList.getStep());
				torqueT = _activity.setTorque(torqueT);
				_stepStepTime = millis;
			}
			return torqueT;
		}

		/**
		 * Linear interpolation. Descending: to + (from − to)(maxTime − time) / maxTime; for
		 * example, from 10 to 1 over 60000 at 30000 gives 5.5, with a floor of to. Ascending: from
		 * 0 to 100 over 60000 at 15000 gives 25, clamped to the range from to to.
		 */
		private float getWtTime(final float time, final float maxTime, float from, float to, final int step)
		{
			float percent = 0;
			if (from > to) {
				percent = (from - to) / maxTime;
				float wt = percent * (maxTime - time) + to;
				if (wt < to) {
					return to;
				}
				return wt;
			} else {
				percent = (to - from) / maxTime;
				float wt = percent * time + from;
				if (wt < from) {
					wt = from;
				}
				if (wt > to) {
					return to;
				}
				return wt;
			}
		}
	}
}
