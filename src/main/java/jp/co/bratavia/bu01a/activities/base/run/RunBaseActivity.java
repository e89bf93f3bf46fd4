/*
 * Runs one measured ride on an exercise bike. A concrete subclass calls finishSetup to bind the
 * meter, state tray and data lists. On resume a DataAggregater is built and its callbacks fill
 * those views. The start button starts warm-up and a start countdown that shapes the torque.
 * Recording begins when the countdown ends or when the aggregator's scheduled start time arrives,
 * whichever is first. A hardware stop or a start-button stop ends the record and shows a finish
 * alert; confirming it can launch result aggregation, while motor temperature reports raise alerts
 * during the run.
 */
package jp.co.bratavia.bu01a.activities.base.run;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.RollingWarningController;
import jp.co.bratavia.bu01a.RunStateManager;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.ModeBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.aggregater.delegate.Delegate;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.countdown.CountdownController;
import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.BoolValueSet;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.graph.GraphStyleSelector;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.IPowerSettable;
import jp.co.bratavia.bu01a.view.ITorqueSettable;
import jp.co.bratavia.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.bu01a.view.state.StateView;
import jp.co.bratavia.bu01a.widget.StartButton;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.app.alert.AlertManager;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.ImageView;

public abstract class RunBaseActivity extends ModeBaseActivity
	implements CountdownController.OnTimeListener, CountdownController.OnFinishListener,
		DataAggregater.ReceiveListener, DataAggregater.OnChangeHeartRateListener,
		DataAggregater.TorqueControlDelegate, HardwareListeners.OnHardwareStopRecordListener,
		HardwareListeners.OnHardwareWarningListener,
		MeterView.OnPushSoundSwitchListener, StartButton.OnStartButtonClickListener {
	/**
	 * Gates every Log.w timing trace under TIMING_TAG, from warm-up through recordable start and
	 * the time ticks.
	 */
	private static boolean TRACE_TIMING = true;
	private static final String TIMING_TAG = "TimingTrace";

	/**
	 * Created in finishSetup over the state tray; it gets the first chance at InputController
	 * finish events in onFinish.
	 */
	private RunStateManager _stateManager;
	/**
	 * Created only when a minimum RPM is enabled and its value is valid, so every use is
	 * null-checked.
	 */
	private RollingWarningController _warningCtrl;

	/**
	 * True only while updateMeasurementStartCaption has put the pedaling caption on the meter, so
	 * it clears only a caption it set itself.
	 */
	private boolean _isMeasurementStartCaptionShown;
	/**
	 * Start button mode: 2 when a run result already exists or after a pause or finish, otherwise
	 * 0; after each click it is copied back from the button.
	 */
	private int _startButtonMode;
	/**
	 * Set on resume and cleared by willPushActivity and willPopActivity, so onPause stops the
	 * aggregator only when the pause is not caused by those transitions.
	 */
	private boolean _pauseToStopRecordNeeded;
	/**
	 * Read once in onCreate from isTorqueControlPower; it switches the end of the countdown to
	 * power control and sets aggregator flag 2.
	 */
	private boolean _isTorqueControlPower;

	private StateTray _stateTray;
	private StateView _timeStateView;
	private StateView _calStateView;
	private StateView _heartRateStateView;
	private StateView _rpmStateView;
	private MeterView _meterView;
	/**
	 * Defaults to true and is overridden by the saved sound switch value; it also drives the
	 * countdown's dummy sound.
	 */
	private boolean _isMeterSoundOn;
	private CountdownController _countdownCtrl;
	private ITorqueSettable _torqueSettable;
	private IPowerSettable _powerSettable;
	private FrameLayout _bannerBase;
	private ImageView _bannerView;
	private DataAggregater _dataAggregater;
	private TorqueDataList _torqueDataList;
	private RevolutionDataList _revDataList;
	private HeartRateDataList _heartRateDataList;
	private HeartRateDataList _rawHeartRateDataList;
	private CalorieDataList _calDataList;
	private EventFlagDataList _eventFlagDataList;
	private PedalPulseDataList _pedalPulseDataList;
	/**
	 * Lets onWindowFocusChanged call resetValues on the first focus of a fresh start only.
	 */
	private boolean _atFirst = true;
	/**
	 * True from the moment startWarmingup schedules the recordable time until setRecordable or
	 * finishRecord runs; the countdown finish and onFinishReceive use it so recording is made
	 * recordable only once.
	 */
	private boolean _isBikeTimedStartPending;
	/**
	 * Display time of the last onChangeTime trace, or -1 so the next tick is always logged.
	 */
	private int _lastTimingTraceTime = -1;
	/**
	 * Resource object made by createResource and handed back in resourcePrepared; it holds the two
	 * temperature alert managers, the stop state, the heart rate sensor state and the last
	 * temperature alert time.
	 */
	private RunBaseActivityResource _r;
	private HardwareManager _hardwareManager;

	protected TorqueDataList getTorqueDataList() {
		return _torqueDataList;
	}

	protected RevolutionDataList getRevolutionDataList() {
		return _revDataList;
	}

	/**
	 * Replaces the revolution list directly, with no clearing or App registration.
	 */
	protected void setRevolusionDataListForDebug(RevolutionDataList v) {
		_revDataList = v;
	}

	protected HeartRateDataList getHeartRateDataList() {
		return _heartRateDataList;
	}

	protected void setHeartRateDataListForDebug(HeartRateDataList v) {
		_heartRateDataList = v;
	}

	protected HeartRateDataList getRawHeartRateDataList() {
		return _rawHeartRateDataList;
	}

	protected CalorieDataList getCalorieDataList() {
		return _calDataList;
	}

	protected EventFlagDataList getEventFlagDataList() {
		return _eventFlagDataList;
	}

	protected PedalPulseDataList getPedalPulseDataList() {
		return _pedalPulseDataList;
	}

	public DataAggregater getDataAggregater() {
		return _dataAggregater;
	}

	protected CountdownController getCountdownController() {
		return _countdownCtrl;
	}

	/**
	 * Lazily caches the App's manager; onCreate also fills the field.
	 */
	protected HardwareManager getHardwareManager() {
		if (_hardwareManager == null) {
			_hardwareManager = getApp().getHardwareManager();
		}
		return _hardwareManager;
	}

	protected StateView getTimeStateView() {
		return _timeStateView;
	}

	/**
	 * Builds the flag bits passed to the aggregator: 1 when calories are needed and computed by
	 * the machine, 2 for power-based torque control, 4 for increased starting torque, and 8 when
	 * the controller's commands have low two bits equal to 1. For example commands 5 gives 5 & 3 =
	 * 1 and sets bit 8, while 3 does not. The aggregator gets the current lists, this activity as
	 * torque delegate, and 100 as a fixed argument.
	 */
	protected DataAggregater createHardwareDataAggregater() {
		ModeDelegate md = getModeDelegate();
		int flags = 0;
		if (isCalorieReceiveNeeded() && md.isCalorieCalculateWithMachine()) {
			flags |= 1;
		}
		if (_isTorqueControlPower) {
			flags |= 2;
		}
		if (md.isStartingTorqueIncreased()) {
			flags |= 4;
		}
		HardwareManager hm = getHardwareManager();
		int cmd = hm.getBicycleController().getCommands();
		if ((cmd & 3) == 1) {
			flags |= 8;
		}
		return new DataAggregater(
			hm, getProgramAssistantList(),
			getTorqueDataList(), getRevolutionDataList(),
			getHeartRateDataList(), getRawHeartRateDataList(),
			getCalorieDataList(), getPedalPulseDataList(),
			this, 100, flags);
	}

	public MeterView getMeterView() {
		return _meterView;
	}

	protected StateTray getStateTray() {
		return _stateTray;
	}

	/**
	 * Calories are needed when a calorie state view is bound or the mode asks for calorie data.
	 */
	protected boolean isCalorieReceiveNeeded() {
		return _calStateView != null || getModeDelegate().isCalorieDataNeeded();
	}

	/**
	 * Torque is needed only when a torque display is bound, either the style-4 state view or one
	 * set by a subclass.
	 */
	protected boolean isTorqueReceiveNeeded() {
		return _torqueSettable != null;
	}

	/**
	 * Heart rate is checked only when the tray has a style-2 heart rate view.
	 */
	@Override
	protected boolean isHeartRateCheckingEnabled() {
		return _heartRateStateView != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		jp.co.bratavia.bu01a.App app = getApp();
		_hardwareManager = app.getHardwareManager();
		_isTorqueControlPower = isTorqueControlPower();

		// A run result left in the App starts the button in mode 2 instead of 0.
		_startButtonMode = (app.getCurrentRunResult() != null) ? 2 : 0;

		// The record finisher is installed only on a fresh start and only when the hardware
		// manager has none; the current AppMode creates it for this mode and may return null.
		if (savedInstanceState == null) {
			HardwareManager hm = getApp().getHardwareManager();
			BicycleRecordFinisher brf = hm.getBicycleRecordFinisher();
			if (brf == null) {
				AppMode appMode = AppMode.getCurrentAppMode();
				brf = appMode.createRecordFinisher(getModeDelegate().getMode());
				if (brf != null) {
					hm.setBicycleRecordFinisher(brf);
				}
			}
		}

		// No bicycle controller yet, so connection checking is started.
		if (app.getHardwareManager().getBicycleController() == null) {
		    startHardwareCheckingConnection(true);
		}
	}

	@Override
	protected int getBicycleControllerCommand() {
		return getModeDelegate().getBicycleControllerCommand();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder holder,
			ControllerResourceHolder.IdentifierListener listener, boolean created) {
		super.resourcePrepared(holder, listener, created);

		// The listener is the object returned by createResource, so the cast holds.
		_r = (RunBaseActivityResource)listener;
		// Modal alert managers are installed only when the resource was just created, so a reused
		// resource keeps its existing managers and their state.
		if (created) {
			_r.setupModalAlertManager(
				new AlertManager(2),
				new AlertManager(3));
		}
	}

	/**
	 * Must run after resourcePrepared and before onResume; it binds views and lists that later
	 * callbacks use without checks. Null meter or tray arguments fall back to the layout ids, and
	 * the tray must resolve to a view since it is used without a check. It always returns true.
	 */
	protected boolean finishSetup(
			MeterView meterView, StateTray stateTray,
			int expansionLayoutResId) {
		if (meterView == null) {
			meterView = (MeterView)findViewById(R.id.meter);
		}
		if (stateTray == null) {
			stateTray = (StateTray)findViewById(R.id.stateTray);
		}

		jp.co.bratavia.bu01a.App app = getApp();
		ModeDelegate md = getModeDelegate();
		// Each data list is taken from the App if one exists, otherwise created and registered
		// there, and then cleared, so a new run starts empty while other screens still see the
		// same list.
		if (md.isTorqueDataNeeded()) {
			_torqueDataList = app.getCurrentTorqueDataList();
			if (_torqueDataList == null) {
				app.setCurrentTorqueDataList(_torqueDataList = TorqueDataList.create(1024, 100));
			}
			_torqueDataList.clear();
		}
		if (md.isRevolutionDataNeeded()) {
			_revDataList = app.getCurrentRevolutionDataList();
			if (_revDataList == null) {
				_revDataList = RevolutionDataList.create(1024, 100);
			}
			app.setCurrentRevolutionDataList(_revDataList);
			_revDataList.clear();
		}
		if (md.isHeartRateDataNeeded()) {
			_heartRateDataList = app.getCurrentHeartRateDataList();
			if (_heartRateDataList == null) {
				app.setCurrentHeartRateDataList(_heartRateDataList =
					new HeartRateDataList(1024, 1000));
			}
			_heartRateDataList.clear();
		}
		if (md.isRawHeartRateDataNeeded()) {
			_rawHeartRateDataList = app.getCurrentRawHeartRateDataList();
			if (_rawHeartRateDataList == null) {
				app.setCurrentRawHeartRateDataList(_rawHeartRateDataList =
					new HeartRateDataList(1024, 1000));
			}
			_rawHeartRateDataList.clear();
		}
		// On a first call _calStateView is not yet assigned, so the style-3 tray check is what
		// brings in the calorie list for a calorie view.
		if (isCalorieReceiveNeeded() || stateTray.getStateViewForStyle(3) != null) {
			_calDataList = app.getCurrentCalorieDataList();
			if (_calDataList == null) {
				app.setCurrentCalorieDataList(_calDataList = CalorieDataList.create(1024, 100));
			}
			_calDataList.clear();
		}
		if (md.isEventFlagEnabled()) {
			_eventFlagDataList = app.getCurrentEventFlagDataList();
			if (_eventFlagDataList == null) {
				app.setCurrentEventFlagDataList(_eventFlagDataList = EventFlagDataList.create());
			}
			_eventFlagDataList.clear();
		}
		HardwareInfo hi = app.getHardwareManager().getHardwareInfo();
		// The sensor position count is truncated to int for the pedal pulse list, together with
		// the distance per rolling.
		int sensorPositionCount = (int)hi.getSensorPositionCount();
		if (md.isDistanceDataEnabled()) {
			_pedalPulseDataList = app.getCurrentPedalPulseDataList();
			if (_pedalPulseDataList == null) {
				app.setCurrentPedalPulseDataList(_pedalPulseDataList = new PedalPulseDataList(
					1024, 100,
					sensorPositionCount, hi.getDistancePerRolling()));
			}
			_pedalPulseDataList.clear();
		}

		setupBars();

		Values vs = getValues();
		boolean setup = true;

		// Meter Controller
		_meterView = meterView;
		IntValueSet intvs = vs.getMeterDegreeIndexValueSet();
		_isMeterSoundOn = true;
		BoolValueSet bvs = vs.getSoundSwitchValueSet();
		if (bvs != null) {
			_isMeterSoundOn = bvs.getValue();
		}
	    // setup is false when the meter view and the degree index value set do not both exist or
	    // both not exist; the result is only logged.
	    if (_meterView == null) {
	    	if (intvs != null) {
	    		setup = false;
	    	}
	    } else {
	    	if (intvs == null) {
				setup = false;
	    	} else {
		    	meterView.setDegreeIndex(intvs.getValue());
	    	}
	    	MeterView mv = _meterView;
	    	// The sound switch is shown and listened to only on meters that have that accessory.
	    	if (mv.hasSoundSwitchAccessory()) {
	    		mv.setSoundSwitchOn(_isMeterSoundOn);
	    		mv.setOnPushSoundSwitchListener(this);
	    	}
	    }
	    if (!setup) {
	        MethodLog.w("MeterViewとmeterDegreeIndexValueSetの存在状態が合っていない");
	    } else {
	        MethodLog.w("MeterViewとmeterDegreeIndexValueSetの存在状態は合っている");
	    }

	    // State Controller
	    _stateTray = stateTray;
	    stateTray.getStartButton().setMode(_startButtonMode);
	    _stateTray.setOnStartButtonClickListener(this);
	    _stateManager = new RunStateManager(this, getValues(), stateTray);
	    // Style numbers map to views: 0 time, 1 RPM, 2 heart rate, 3 calorie, 4 torque. Any of
	    // them may be null and is then skipped by the setters.
	    _calStateView = stateTray.getStateViewForStyle(3);
	    _heartRateStateView = stateTray.getStateViewForStyle(2);
	    _rpmStateView = stateTray.getStateViewForStyle(1);
	    _timeStateView = stateTray.getStateViewForStyle(0);
	    StateView v = stateTray.getStateViewForStyle(4);
	    if (v != null) {
	    	_torqueSettable = v;
	    }

	    _bannerBase = (FrameLayout)findViewById(R.id.bannerBase);
	    // The countdown controller is built only when the layout has a banner base, and only once;
	    // without it finishRecord goes straight to the finish alert.
	    if (_bannerBase != null) {
	    	_bannerView = (jp.co.bratavia.lib.widget.ImageView)_bannerBase.findViewById(R.id.banner);
    		if (_countdownCtrl == null) {
    			_countdownCtrl = new CountdownController(this, app.getSoundManager());
    			_countdownCtrl.setup(_bannerView, _bannerBase);
    		}
    		_countdownCtrl.setDummySoundEnabled(_isMeterSoundOn);
	    }

	    // 警告インターバルコントローラーを設けるか？
	    bvs = vs.getMinimumRPMEnabledValueSet();
	    if (bvs != null && bvs.getValue()) {
	    	IntValueSet minimumRPMVS = vs.getMinimumRPMValueSet();
	    	if (minimumRPMVS != null && !minimumRPMVS.isInvalid()) {
		    	_warningCtrl = new RollingWarningController(this, expansionLayoutResId);
		    	_warningCtrl.setThresholdRpm(minimumRPMVS.getValue());
		        MethodLog.w("RPM Warning Setting");
	    	}
	    }

	    // Subclass hook for debug hardware, empty here.
	    initHardwareDebug();

		return true;
	}

	protected void finishSetup(int expansionLayoutResId) {
		finishSetup(null, null, expansionLayoutResId);
	}

	protected void initHardwareDebug() {
	}

	/**
	 * Subclasses return the assistant program; null means the aggregator runs without one.
	 */
	protected ProgramAssistantList getProgramAssistantList() {
		return null;
	}

	/**
	 * Shows the pedaling caption while the RPM threshold is enabled, the aggregator is waiting to
	 * start or waiting mid-run, and the RPM is below the threshold. With threshold 30 and 20 rpm
	 * while waiting, it is shown; at 35 rpm it is cleared. Without a meter the state is simply
	 * reset.
	 */
	private void updateMeasurementStartCaption(DataAggregater dataAggregater, int rpm) {
		if (_meterView == null) {
			_isMeasurementStartCaptionShown = false;
			return;
		}
		boolean shouldShowCaption = dataAggregater.isRPMThresholdEnabled() &&
			(dataAggregater.isStartWaiting() || dataAggregater.isIntermediateWaiting()) &&
			rpm < dataAggregater.getRPMThreshold();
		if (shouldShowCaption) {
			_meterView.setCaption(R.string.rpmThresholdPedalingMessage);
			_isMeasurementStartCaptionShown = true;
		} else if (_isMeasurementStartCaptionShown) {
			_meterView.setCaption(null);
			_isMeasurementStartCaptionShown = false;
		}
	}
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder) {
		return new RunBaseActivityResource();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A result file category of -1 means none; the list is loaded only when saving is enabled.
		int holdType = getModeDelegate().getResultFileCategory();
		if (holdType != -1) {
			Values v = getValues();
			BoolValueSet bvs = v.getSaveEnabledValueSet();
			if (bvs != null && bvs.getValue()) {
				startLoadFileList(holdType, null, true);
			}
		}

		// Home button style 2 is used while a run result exists, otherwise style 1.
		getTopBar().setHomeButtonStyle(getApp().getCurrentRunResult() != null ? 2 : 1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		_pauseToStopRecordNeeded = true;

		// Does nothing if an aggregator survived the last pause.
		startHardware();

		_r.getTemperatureErrorAlertManager().setAppearer(this);
		_r.getTemperatureWarningAlertManager().setAppearer(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Values are reset on the first focus only, and not when the activity was restarted.
		if (hasFocus && _atFirst && !isActivityRestarted()) {
			resetValues();
			_atFirst = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (_countdownCtrl != null) {
			_countdownCtrl.cancel();
		}
		// Outside push/pop transitions the run is abandoned: the button goes to mode 2 and the
		// aggregator is stopped and dropped, so onResume builds a new one.
		if (_pauseToStopRecordNeeded) {
			_startButtonMode = 2;
			_stateTray.getStartButton().setMode(_startButtonMode);
			setTopBarButtonsEnabled(true);
			DataAggregater da = _dataAggregater;
			if (da != null) {
				da.stop();
				_dataAggregater = null;
			}
			getHardwareManager().getListenerController().setOnHardwareWarningListener(null);
		}
		// Both temperature managers hide their alert, lose their appearer and become unappearable
		// until startWarmingup enables them again.
		setupAlertManagerOnPause(_r.getTemperatureErrorAlertManager());
		setupAlertManagerOnPause(_r.getTemperatureWarningAlertManager());
	}

	private void setupAlertManagerOnPause(AlertManager am) {
		am.disappearAlert();
		am.setAppearer(null);
		am.setAppearableState(false);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The meter's current degree index is saved so finishSetup can restore it later.
		if (_meterView != null) {
			Values vs = getValues();
			IntValueSet vs2 = vs.getMeterDegreeIndexValueSet();
			if (vs2 != null) {
				vs2.setValue(_meterView.getDegreeIndex());
			}
		}
	}

	@Override
	protected void willPushActivity(Class nextClass) {
		_pauseToStopRecordNeeded = false;
	}

	@Override
	protected void willPopActivity(Class prevClass, boolean autoFinish) {
		_pauseToStopRecordNeeded = false;

		jp.co.bratavia.bu01a.App app = getApp();
		// Leaving backwards drops the run result, so a later entry starts the button in mode 0.
		app.setCurrentRunResult(null);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// StartButton.OnStartButtonClickListener

	@Override
	public void onStartButtonClick(StartButton button, int type) {
		switch (type) {
		// Type 0 starts warm-up, type 1 asks the running aggregator to finish, and type 2 prepares
		// a new run. In type 2 startHardware must come before resetValues, because resetValues
		// calls the aggregator and finishRecord has nulled it.
		case 0:
			startWarmingup();
			break;

		case 1:
			DataAggregater da = _dataAggregater;
			if (da != null) {
				da.finishRecord(1);
			}
			break;

		case 2:
			startHardware();
			resetValues();
			_dataAggregater.readyForRecording();
			break;
		}

		_startButtonMode = button.getMode();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	//

	private void setStateTrayClickable(boolean enabled) {
		RunStateManager sm = _stateManager;
		if (sm == null) return;

		sm.getStateTray().setStateViewClickable(enabled);
	}

	protected void setPowerSettable(IPowerSettable powerSettable) {
		_powerSettable = powerSettable;
	}

	private void setPowerSettablePower(float power) {
		if (_powerSettable != null) {
			_powerSettable.setPower(power);
		}
	}

	protected void setTorqueSettable(ITorqueSettable torqueSettable) {
		_torqueSettable = torqueSettable;
	}

	private void setTorqueSettableTorque(float torque) {
		if (_torqueSettable != null) {
			_torqueSettable.setTorque(torque);
		}
	}

	private void setStateTimeMillis(int timeMillis) {
		if (_timeStateView != null) {
			_timeStateView.setTimeMillis(timeMillis);
		}
	}

	private void setStateCalorie(float calorie) {
		if (_calStateView != null) {
			_calStateView.setCalorie(calorie);
		}
	}

	/**
	 * Target recording time from the time value set, converted from seconds by CalcTool; -1 when
	 * unset or invalid.
	 */
	protected int getRecordingTimeMillis() {
		IntValueSet times = getValues().getTimeValueSet();
		return times != null && !times.isInvalid() ?
			CalcTool.convertSecondToMillis(times.getValue()) : -1;
	}

	/**
	 * When true, the aggregator is told to become recordable at the countdown time by itself, in
	 * addition to the countdown's own start signal.
	 */
	protected boolean isBikeClockStartManaged() {
		return true;
	}

	protected boolean isTorqueControlPower() {
		return false;
	}

	/**
	 * Start countdown length, 6000 ms unless overridden; onTime's torque phases assume at least
	 * 4000 ms.
	 */
	protected int getStartCountdownTimeMillis() {
		return 6000;
	}

	/**
	 * Builds the aggregator at most once while it exists, gives it a default Delegate when it has
	 * none, and registers this activity for data, heart rate and stop callbacks. Time and calorie
	 * views show -1 until warm-up sets them to 0.
	 */
	protected void startHardware() {
		if (_dataAggregater != null) return;

		_dataAggregater = createHardwareDataAggregater();
		if (_dataAggregater.getDelegate() == null) {
			_dataAggregater.setDelegate(new Delegate());
		}
		_dataAggregater.setReceiveListener(this);
		if (isHeartRateCheckingEnabled()) {
			_dataAggregater.setOnChangeHeartRateListener(this);

			if (_heartRateStateView != null) {
				IntValueSet maxHeartRateValueSet = getValues().getMaxHeartRateValueSet();
				// An invalid max heart rate is passed as -1; an unpaired sensor shows wave value
				// -3 instead of 0.
				_heartRateStateView.setMaxHeartRate(maxHeartRateValueSet.isInvalid() ?
					-1 : maxHeartRateValueSet.getValue());
				boolean paired = _dataAggregater.isHeartRateSensorConnected();
				_heartRateStateView.setHeartRate(0.f, paired ? 0 : -3, false, true);
			}
		}
		_dataAggregater.setOnHardwareStopRecordListener(this);
		setStateTimeMillis(-1);
		setStateCalorie(-1.f);
	}

	/**
	 * Needs an aggregator from startHardware. It locks the top bar and tray, starts aggregator
	 * warm-up with the target time, and optionally schedules the recordable time at the countdown
	 * length. It then applies the limits, enables temperature alerts, starts the countdown and
	 * finally hardware warm-up, in that order.
	 */
	protected void startWarmingup() {
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"startWarmingup begin sys=%d elapsed=%d recordTime=%d bikeClockManaged=%b countdownTime=%d",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				getRecordingTimeMillis(),
				isBikeClockStartManaged(),
				getStartCountdownTimeMillis()));
		}
		_lastTimingTraceTime = -1;
		setTopBarButtonsEnabled(false);
		setStateTrayClickable(false);

		Values vs = getValues();
		_dataAggregater.startWarmingup(getRecordingTimeMillis());
		_isBikeTimedStartPending = false;
		if (isBikeClockStartManaged()) {
			_dataAggregater.scheduleRecordable(getStartCountdownTimeMillis());
			_isBikeTimedStartPending = true;
		}
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"startWarmingup scheduled sys=%d elapsed=%d pending=%b aggHardware=%d aggRecording=%d aggStart=%d",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending,
				_dataAggregater.getHardwareTime(),
				_dataAggregater.getRecordingTime(),
				_dataAggregater.getStartTime()));
		}

		// RPM THRESHOLD をここで対応
		boolean minimumRPMEnabled = false;
		BoolValueSet minimumRPMEnabledVS = vs.getMinimumRPMEnabledValueSet();
		if (minimumRPMEnabledVS != null &&
			minimumRPMEnabledVS.getValue()) {
			minimumRPMEnabled = true;
		}
		// The RPM threshold is used only when AppMode feature 8 is enabled and minimum RPM is
		// turned on.
		if (AppMode.getCurrentAppMode().isEnabled(8) &&
			minimumRPMEnabled) {
			IntValueSet rpmThreshold = vs.getRPMThresholdValueSet();
			if (rpmThreshold != null && !rpmThreshold.isInvalid()) {
				_dataAggregater.setRPMThreshold(rpmThreshold.getValue());
			}
		}
		IntValueSet maxHeartRateValueSet = vs.getMaxHeartRateValueSet();
		if (maxHeartRateValueSet != null && !maxHeartRateValueSet.isInvalid()) {
			_dataAggregater.setMaxHeartRate(maxHeartRateValueSet.getValue());
		}
		FloatValueSet calorieValueSet = vs.getCalorieValueSet();
		if (calorieValueSet != null && !calorieValueSet.isInvalid()) {
			// The target calorie is truncated to an int.
			_dataAggregater.setTargetCalorie((int)calorieValueSet.getValue());
		}

		setStateTimeMillis(0);
		setStateCalorie(0.f);
		getHardwareManager().getListenerController().setOnHardwareWarningListener(this);
		_r.getTemperatureWarningAlertManager().setAppearableState(true);
		_r.getTemperatureErrorAlertManager().setAppearableState(true);
		startCountdown(_countdownCtrl);
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"startWarmingup countdown-started sys=%d elapsed=%d pending=%b",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending));
		}
		_hardwareManager.startWarmingup();
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"startWarmingup hardware-started sys=%d elapsed=%d pending=%b",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending));
		}
	}

	/**
	 * Subclasses may override; this activity gets both time ticks and finish calls.
	 */
	protected void startCountdown(CountdownController countdownCtrl) {
		countdownCtrl.startStartCountdown(getStartCountdownTimeMillis(), 0, this, this);
	}

	private void disappearTemperatureAlert() {
		_r.getTemperatureWarningAlertManager().disappearAlert();
		_r.getTemperatureErrorAlertManager().disappearAlert();
	}

	/**
	 * Puts the UI back to the stopped state, with button mode 2 and the top bar and tray unlocked,
	 * and plays sound 4. The stop state and heart rate sensor state are copied into the resource
	 * before the aggregator is stopped and dropped, because the finish alert and result
	 * aggregation read them later. The state argument is not used.
	 */
	protected void finishRecord(int type, int state) {
		App app = getApp();

		setTopBarButtonsEnabled(true);
		_stateTray.getStartButton().setMode(2);
		_startButtonMode = 2;
		setStateTrayClickable(true);
		GraphStyleSelector.stop(getSupportFragmentManager());
		app.getSoundManager().playSoundWithIndex(4);
		if (_countdownCtrl != null) {
			_countdownCtrl.cancel();
		}
		_isBikeTimedStartPending = false;
		getHardwareManager().getListenerController().setOnHardwareWarningListener(null);
		disappearTemperatureAlert();
		if (_dataAggregater != null) {
			StopState stopState = StopState.create(getModeDelegate().getMode(), _dataAggregater.getStopState());
			_r.setStopState(stopState);
			_r.setBluetoothHeartRateSensorConnectingState(_dataAggregater.getBluetoothSensorConnectingState());
			_dataAggregater.stop();
			_dataAggregater = null;
		}
		if (_warningCtrl != null) {
			_warningCtrl.reset();
		}

		// A user stop (type 1) that the mode does not send to results ends here, with no finish
		// alert.
		if (type == 1 &&
			!isStopStateSucceed(type)) {
			return;
		}

		// Without a countdown controller the finish alert appears at once through onFinish type 3.
		if (_countdownCtrl != null) {
			_countdownCtrl.startFinish(this);
		} else {
			onFinish(null, 3);
		}
	}

	/**
	 * Clears every bound list and the meter, then sets the displays to time-0 torque and zero
	 * power. It needs a live aggregator, because the torque reset goes to it; it also drops the
	 * run result.
	 */
	protected void resetValues() {
		if (_torqueDataList != null) {
			_torqueDataList.clear();
		}
		if (_revDataList != null) {
			_revDataList.clear();
		}
		if (_heartRateDataList != null) {
			_heartRateDataList.clear();
		}
		if (_rawHeartRateDataList != null) {
			_rawHeartRateDataList.clear();
		}
		if (_calDataList != null) {
			_calDataList.clear();
		}
		if (_eventFlagDataList != null) {
			_eventFlagDataList.clear();
		}
		if (_pedalPulseDataList != null) {
			_pedalPulseDataList.clear();
		}
		if (_meterView != null) {
			_meterView.reset();
		}
		setTorqueSettableTorque(getTorqueAtTime(0));
		setPowerSettablePower(0);
		_dataAggregater.setTorque(0);

		_stateTray.initValues();

		getApp().setCurrentRunResult(null);

		if (_meterView != null && getModeDelegate().isMaxHoldInitializedOn()) {
			_meterView.setMaxHold(true);
		}
	}

	@Override
	protected boolean startErrorAlertIfNeeded(int hardwareState) {
		// When the base class shows a hardware error, temperature warnings stop and any
		// temperature alert is hidden.
		if (!super.startErrorAlertIfNeeded(hardwareState)) return false;

		getHardwareManager().getListenerController().setOnHardwareWarningListener(null);
		disappearTemperatureAlert();
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// DataAggregater.ReceiveListener

	@Override
	public void onChangeKilloCalorie(DataAggregater dataAggregater, int index, float kiloCalorie) {
		if (_calStateView != null) {
			_calStateView.setCalorie(kiloCalorie);
		}
	}

	@Override
	public void onChangePedal(DataAggregater dataAggregater, long elapsed, int index, boolean active) {
	}

	@Override
	public void onChangePower(DataAggregater dataAggregater, int index, float power) {
		setPowerSettablePower(power);
	}

	/**
	 * Each RPM sample goes to the meter, the RPM view and the warning controller, which is
	 * truncated to int, and then refreshes the start caption.
	 */
	@Override
	public void onChangeRevolution(DataAggregater dataAggregater, int index, float rpm,
			float defaultRpm, boolean intermediate) {
		if (_meterView != null) {
			_meterView.setRpm(rpm, defaultRpm, intermediate);
		}
		if (_rpmStateView != null) {
			_rpmStateView.setRPM((int)rpm);
		}
		if (_warningCtrl != null) {
			_warningCtrl.setRpm(index, (int)rpm, dataAggregater.isInterval());
		}
		updateMeasurementStartCaption(dataAggregater, (int)rpm);
	}

	@Override
	public void onChangeTime(DataAggregater dataAggregater, int index) {
		if (TRACE_TIMING) {
			// Logs once per 1000 ms of display time, or when time goes back. After a log at 2000,
			// 2900 is skipped and 3000 is logged.
			if (_lastTimingTraceTime < 0 ||
				index < _lastTimingTraceTime ||
				index - _lastTimingTraceTime >= 1000) {
				_lastTimingTraceTime = index;
				Log.w(TIMING_TAG, String.format(
					"onChangeTime sys=%d elapsed=%d displayTime=%d aggHardware=%d aggRecording=%d aggStart=%d pending=%b",
					System.currentTimeMillis(),
					SystemClock.elapsedRealtime(),
					index,
					dataAggregater.getHardwareTime(),
					dataAggregater.getRecordingTime(),
					dataAggregater.getStartTime(),
					_isBikeTimedStartPending));
			}
		}
		setStateTimeMillis(index);
		AlertManager tempManager = _r.getTemperatureErrorAlertManager();
		// The error alert hides itself once 1500 ms pass with no new temperature report, since
		// each report refreshes the alert time. A report at t and a tick at t+1600 hide it.
		if (tempManager.isAppeared()) {
			if (System.currentTimeMillis() - _r.getTemperatureAlertTime() > 1500) {
				tempManager.disappearAlert();
			}
        }
		if (_warningCtrl != null) {
			_warningCtrl.setTime(index, dataAggregater.isInterval());
		}
		updateMeasurementStartCaption(dataAggregater, (int)dataAggregater.getRpm());
	}

	@Override
	public void onChangeTorque(DataAggregater dataAggregater, int index, float torque) {
		setTorqueSettableTorque(torque);
	}

	/**
	 * Called after each receive cycle; the first cycle past the scheduled recordable time cancels
	 * the countdown and starts recording, and the cleared pending flag keeps the countdown finish
	 * from starting it again.
	 */
	@Override
	public void onFinishReceive(DataAggregater dataAggregater) {
		if (TRACE_TIMING && _isBikeTimedStartPending && dataAggregater.isRecordableScheduledDue()) {
			Log.w(TIMING_TAG, String.format(
				"onFinishReceive sys=%d elapsed=%d pending=%b due=%b aggHardware=%d aggRecording=%d aggStart=%d",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending,
				dataAggregater.isRecordableScheduledDue(),
				dataAggregater.getHardwareTime(),
				dataAggregater.getRecordingTime(),
				dataAggregater.getStartTime()));
		}
		if (_isBikeTimedStartPending && dataAggregater.isRecordableScheduledDue()) {
			if (_countdownCtrl != null) {
				_countdownCtrl.cancel();
			}
			setRecordable();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	//
	// DataAggregator.OnChangeHeartRateListener

	@Override
	public void onChangeHeartRate(DataAggregater dataAggregater, int index, float heartRate, int wave, int flag) {
		if (_heartRateStateView != null) {
			// Bit 1 and bit 2 of flag are passed on as the two booleans; when neither is set the
			// view is left alone.
			if ((flag & 3) != 0) {
				_heartRateStateView.setHeartRate(heartRate, wave,
					(flag & 1) != 0,
					(flag & 2) != 0);
			}
		}
	}

	@Override
	public void onUpdateList(DataAggregater dataAggregater, int type, int spaceMillis, int elapsedMillis) {
	}

	@Override
	public float torqueControl(DataAggregater aggregater, int time) {
		return getTorqueAtTime(time);
	}

	@Override
	public float powerControl(DataAggregater aggregater, int time) {
		return getPowerAtTime(time);
	}

	/**
	 * Target torque at a run time in ms; 0 here, and subclasses with a program override it.
	 */
	public float getTorqueAtTime(int time) {
		return 0;
	}

	public float getPowerAtTime(int time) {
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// OnHardwareWaningListener

	@Override
	public void onHardwareWarning(int reason, int value) {
		// Reason 301 is checked against 130 for an error and 120 for a warning, and 302 against
		// 110 and 100; other reasons are ignored. A 301 value converting to 125 raises only the
		// warning.
		float deg;
		switch (reason) {
		case 301:
			deg = HardwareDefine.convertRotorTemperature(value);
			if (deg >= 130f) {
				startTemperatureError();
			} else if (deg >= 120f) {
				startTemperatureWarning();
			}
			break;

		case 302:
			deg = HardwareDefine.convertStaterTemperature(value);
			if (deg >= 110f) {
				startTemperatureError();
			} else if (deg >= 100f) {
				startTemperatureWarning();
			}
			break;
		}
	}

	/**
	 * The alert time is refreshed even when nothing new is shown; a warning is never shown over an
	 * error or twice.
	 */
	private void startTemperatureWarning() {
		setTemperatureAlertTime();
		if (_r.getTemperatureErrorAlertManager().isAppeared()) {
			return;
		}
		AlertManager tem = _r.getTemperatureWarningAlertManager();
		if (tem.isAppeared()) return;
		tem.appearAlert();
	}

	/**
	 * The warning is hidden and made unappearable before the error shows, so warnings stay
	 * suppressed until the next warm-up enables them.
	 */
	private void startTemperatureError() {
		setTemperatureAlertTime();

		AlertManager tem = _r.getTemperatureErrorAlertManager();
		if (tem.isAppeared()) return;
		AlertManager temw = _r.getTemperatureWarningAlertManager();
		temw.disappearAlert();
		temw.setAppearableState(false);
		tem.appearAlert();
	}

	private void setTemperatureAlertTime() {
		_r.setTemperatureAlertTime(System.currentTimeMillis());
	}

	@Override
	public void onHardwareStopRecord(int type, int reason) {
		finishRecord(type, reason);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// CountdownController.OnTimeListener

	@Override
	public void onTime(CountdownController controller, int elapsedTime, int remainTime) {
		// Countdown torque: none while more than 4000 ms remain, maximum torque down to 500 ms,
		// then the start target. With a 6000 ms countdown, elapsed 1500 gives remaining 4500 and
		// no torque, and elapsed 3000 gives maximum torque.
		float torque = 0;
		if (remainTime > 4000) {
			// 残り4000ms超: トルクなし
		} else if (remainTime > 500) {
			// 残り4000ms以下500ms超: 最大トルク
			torque = HardwareDefine.getMaxTorque();
		} else {
			// スタートカウントダウン最後500Ｍｓ
			ModeDelegate md = getModeDelegate();
			// In the last 500 ms, a mode with increased starting torque keeps 0 here.
			// Power-controlled runs set the time-0 power and skip the torque call.
			if (!md.isStartingTorqueIncreased()) {
				if (_isTorqueControlPower) {
					_dataAggregater.setPower(getPowerAtTime(0));
					return;
				}
				torque = getTorqueAtTime(0);
			}
		}

		_dataAggregater.setTorque(torque);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// CountdownController.OnFinishListener

	@Override
	public void onFinish(CountdownController controller, int type) {
		switch (type) {
		case 1: {
			// Type 1 is the start signal. It makes recording start when the bike clock is not
			// managed, or when the scheduled start has not already done it.
			if (!isBikeClockStartManaged() || _isBikeTimedStartPending) {
				if (TRACE_TIMING) {
					Log.w(TIMING_TAG, String.format(
						"startCountdown start-signal sys=%d elapsed=%d pending=%b due=%b aggHardware=%d aggRecording=%d aggStart=%d",
						System.currentTimeMillis(),
						SystemClock.elapsedRealtime(),
						_isBikeTimedStartPending,
						_dataAggregater != null && _dataAggregater.isRecordableScheduledDue(),
						_dataAggregater != null ? _dataAggregater.getHardwareTime() : -1,
						_dataAggregater != null ? _dataAggregater.getRecordingTime() : -1,
						_dataAggregater != null ? _dataAggregater.getStartTime() : -1));
				}
				setRecordable();
			}
			break;
		}

		// Type 3 is the end of a record: the caption is cleared and a finish alert tagged
		// ALERT_TYPE_RECORD_FINISH shows the stop state text.
		case 3: {
			if (_meterView != null) {
				_meterView.setCaption(null);
			}
			_isMeasurementStartCaptionShown = false;
			AlertController ac = new AlertController();
			final Resources res = getResources();
			String caption = res.getString(R.string.stopRecord);
			String message = createFinishMessage();
			ac.setIntTag(ActivityDefine.ALERT_TYPE_RECORD_FINISH);
			ac.startWithAlertView(this, caption, message, res.getString(R.string.ok), null);
			break;
		}
		}
	}

	protected String createFinishMessage() {
		// Needs a stop state stored by finishRecord.
		return _r.getStopState().createText(getResources());
	}

	/**
	 * Needs a live aggregator. It clears the pending flag before onRecordableStarted so subclasses
	 * see the final state, then starts the RPM warning controller.
	 */
	protected void setRecordable() {
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"setRecordable begin sys=%d elapsed=%d pending=%b aggHardware=%d aggRecording=%d aggStart=%d",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending,
				_dataAggregater.getHardwareTime(),
				_dataAggregater.getRecordingTime(),
				_dataAggregater.getStartTime()));
		}
		_lastTimingTraceTime = -1;
		_dataAggregater.setRecordable();
		_isBikeTimedStartPending = false;
		onRecordableStarted();
		if (TRACE_TIMING) {
			Log.w(TIMING_TAG, String.format(
				"setRecordable end sys=%d elapsed=%d pending=%b aggHardware=%d aggRecording=%d aggStart=%d",
				System.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				_isBikeTimedStartPending,
				_dataAggregater.getHardwareTime(),
				_dataAggregater.getRecordingTime(),
				_dataAggregater.getStartTime()));
		}
		if (_warningCtrl != null) {
			_warningCtrl.start();
		}
	}

	protected void onRecordableStarted() {
	}

	@Override
	public void onButtonClick(AlertController controller, int index) {
		int tag = controller.getIntTag();
		switch (tag) {
		case ActivityDefine.ALERT_TYPE_RECORD_FINISH: {
			Class rc = getResultActivityClass();
			// Results are aggregated only when a result activity is given and the stored stop
			// state counts as success. The file list is set up for valid file categories, and flag
			// 4 is passed when the result should not be saved.
			if (rc != null && isStopStateSucceed(_r.getStopState().getStopState())) {
				setFinishToClass(rc);
				int holdType = getModeDelegate().getResultFileCategory();
				FileInfoList fileInfoList = null;
				if (AppDefine.isFileCategory(holdType)) {
					jp.co.bratavia.bu01a.App app = getApp();
					fileInfoList = app.setCurrentFileInfoList(holdType);
				}
				int resultFlags = shouldSaveResult() ?
					0: 4;
				FragmentManager fm = getSupportFragmentManager();
				AsyncProgressFragment af = AsyncProgressFragment.createForAggregating(fm,
					_r.getStopState(), _r.getBluetoothHeartRateSensorConnectingState(),
					getApp().getHardwareManager(), fileInfoList, getCurrentLabel(),
					resultFlags);
				if (af != null) {
					af.show(fm, null);
				}
			}
			break;
		}

		case ActivityDefine.ALERT_TYPE_FILE_AGGREGATE_SAVE_FAILED:
			pushActivity(getResultActivityClass());
			break;

		case ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE:
			popActivity();
			break;

		// Confirming the warning hides it and blocks further warnings for the rest of this run.
		case ActivityDefine.ALERT_TYPE_HARDWARE_TEMPERATURE_WARNING: {
			AlertManager tem = _r.getTemperatureWarningAlertManager();
			tem.disappearAlert();
			tem.setAppearableState(false);
			break;
		}

		default:
			super.onButtonClick(controller, index);
			break;
		}
	}

	protected Class getResultActivityClass() {
		return null;
	}

	protected boolean shouldSaveResult() {
		return true;
	}

	/**
	 * Type 1, a user stop, succeeds only if the mode lets user stops reach results; types 2 to 6
	 * always succeed, and any other type fails.
	 */
	protected boolean isStopStateSucceed(int stopType) {
		boolean succeed = false;
		switch (stopType) {
		case 1: {
			MethodLog.d("中断！");
			succeed = getModeDelegate().isUserRequestToResultEnabled();
			MethodLog.d("ret:%s", succeed);
			break;
		}

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			succeed = true;
			break;

		default:
			break;
		}

		return succeed;
	}

	public boolean isMeterSoundOn() {
		return _isMeterSoundOn;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	// MeterView.OnPushSoundSwitchListener

	@Override
	public void onPushSoundSwitchListener(MeterView meterView, boolean on) {
		// Repeated presses with no change do nothing; otherwise the choice is saved and applied to
		// the countdown's dummy sound.
		if (_isMeterSoundOn == on) return;

		_isMeterSoundOn = on;

		Values vs = getValues();
		BoolValueSet bvs = vs.getSoundSwitchValueSet();
		if (bvs != null) {
			bvs.setValue(on);
		}
		if (_countdownCtrl != null) {
			_countdownCtrl.setDummySoundEnabled(on);
		}
	}

    @Override
    public AlertController appearAlert(AlertManager r) {
    	AlertController ac;
        // Style 2 shows the temperature warning with an OK button and its tag. Style 3 shows a
        // spinner alert with no button labels, which onTime's 1500 ms rule or other code must
        // hide.
        switch (r.getStyle()) {
        case 2: {
        	ac = new AlertController();
        	ac.setIntTag(ActivityDefine.ALERT_TYPE_HARDWARE_TEMPERATURE_WARNING);
        	final Resources res = getResources();
            ac.startWithAlertView(this, res.getString(R.string.temperatureAlertTitle),
            	null, res.getString(R.string.ok), null);
            break;
        }

        case 3: {
        	ac = new AlertController();
        	final Resources res = getResources();
            final String message = res.getString(R.string.temperatureAlertMessage);
            ac.startWithAlertView(this, new SpinningAlertViewCreater(),
            	res.getString(R.string.temperatureAlertTitle), message, null, null);
            break;
        }

        default:
        	ac = super.appearAlert(r);
        	break;
        }
        return ac;
    }

    @Override
    public boolean onFinish(InputController controller, boolean commit) {
    	// The state manager handles input first; the base class gets it only when the state
    	// manager returns false.
    	boolean result = _stateManager.onFinish(controller, commit);
    	if (!result) {
    		result = super.onFinish(controller, commit);
    	}
    	return result;
    }

    @Override
    public void onHomeButtonClick() {
    	Class rc = getResultActivityClass();
    	App app = getApp();
    	// With a run result present and a result screen defined, home opens that screen instead of
    	// the default home action.
    	if (app.getCurrentRunResult() != null &&  rc != null) {
    		pushActivity(rc);
    	} else {
    		super.onHomeButtonClick();
    	}
    }

	/**
	 * Hook for subclasses; empty here.
	 */
	public void onStateButtonClick(int script) {
	}

}
