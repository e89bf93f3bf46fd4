/*
 * Running screen for the watt-control mode. onCreate builds the live graph from the watt-control
 * values, points the power editor at the stored target power, and builds a
 * PowerRevolutionRangeController from the hardware's maximum torque and power. That controller
 * turns the target into an RPM range on the meter. When the user changes the target,
 * onChangeTarget rounds it, stores the adjusted value, and recomputes the range only if the stored
 * value moved. getPowerAtTime gives the aggregater a power derived from the current RPM.
 */
package jp.co.bratavia.bu01a.activities.mode.wattcontrol;

import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.PowerRevolutionRangeController;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.WattControlValues;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.view.RunView;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerEditor;

/**
 * 出力制御モード 走行画面
 */
public class RunActivity
	extends GraphRunBaseActivity
	implements
		PowerEditor.OnChangeTargetListener,
		DataAggregater.TorqueControlDelegate
{

	/**
	 * Created in onCreate. It maps a target power to the meter's RPM range and maps a measured RPM
	 * back to a power.
	 */
	private PowerRevolutionRangeController _rangeCtrl;
	/**
	 * The stored watt-control target power. It is the single value shown in the editor and used
	 * for the RPM range.
	 */
	private FloatValueSet _powerValueSet;
	private float _maxTorque;

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WATT_CONTROL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watt_control_run);

		App app = getApp();

		WattControlValues wattControlValues = ValueCenter.getDefault().getWattControlValues();

		// Clears the current program data list so that no program from an earlier mode is carried
		// into this run.
		app.setCurrentProgramDataList(null);

		_powerValueSet = wattControlValues.getPowerValueSet();
		ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_WATT_CONTROL);
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
				GraphEnv.createDefaultCommandMask() | 2,
				wattControlValues
				);
		graphEnv.setupLayers(new GraphLayerEnv[] {
			GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
			GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
			GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
			GraphLayerEnv.createCursorLayerEnv(4, graphEnv),
			});
		setGraphEnv(graphEnv);

		finishSetup(0);

		RunView runView = getRunView();

		PowerEditor powerEditor = runView.getRunEditor().getPowerEditor();
		// The editor starts from the stored target, and its buttons follow the value's limit
		// state.
		powerEditor.setTarget(_powerValueSet.getValue());
		powerEditor.setButtonMode(_powerValueSet.getValueLimitState());
		powerEditor.setOnChangeWattListener(this);
		setPowerSettable(powerEditor);

		HardwareInfo hardwareInfo = getApp().getHardwareManager().getHardwareInfo();
		_maxTorque = hardwareInfo.getKPMaxTorque();

		_rangeCtrl = new PowerRevolutionRangeController(_maxTorque, hardwareInfo.getMaxPower());
		_rangeCtrl.setRpmRangeSettable(runView.getMeterView());
		// Applies the initial target so the meter shows an RPM range before the user changes
		// anything.
		setReflectRPMRange();
	}

	private void setReflectRPMRange() {
		_rangeCtrl.setRpmRangeWithPower(_powerValueSet.getValue());
	}

	@Override
	public float getPowerAtTime(int time) {
		// The time argument is not used. The power comes from the aggregater's current RPM through
		// the range controller.
		return _rangeCtrl.createPowerWithRpm(getDataAggregater().getRpm());
	}

	@Override
	public float onChangeTarget(PowerEditor view, float targetPower) {
		// A requested 152.6 becomes 153 here. setAdjustedValue then returns the value actually
		// stored, which may differ from 153.
		int intWatt = Math.round(targetPower);

		float oldPower = _powerValueSet.getValue();
		float newPower = _powerValueSet.setAdjustedValue(intWatt);
		view.setButtonMode(_powerValueSet.getValueLimitState());

		// When the adjusted value equals the old one, the range is left alone.
		if (oldPower != newPower) {
			setReflectRPMRange();
		}

		// Returning the stored value rather than the requested one lets the editor show what was
		// actually kept.
		return newPower;
	}

	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	@Override
	protected boolean isTorqueControlPower() {
		return true;
	}

	@Override
	protected boolean isTorqueReceiveNeeded() {
		return true;
	}
}
