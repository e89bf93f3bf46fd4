/*
 * Keeps a power test's weight and the step and aggregated result lists built from a
 * PowerTestResultRunner. reflectRunnerResult creates the step list from the runner using the
 * weight, then aggregates it against the torque limit. The weight must therefore already be set by
 * reflectAfterRecord or reflectJSON. Max power and torque at max power are read from the
 * aggregated list and are 0 until that list exists. getTextValue exposes them under extra names,
 * and addExportString writes them as export lines, including the torque in both kp and Nm.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestAggregatedList;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResultList;
import jp.co.bratavia.bu01a.data.runresult.runner.PowerTestResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パワーテストRunResult
 */
public class PowerTestRunResult extends RunResult {

    /**
     * Passed to createLocalJSON. Only the weight is persisted; the lists are rebuilt by
     * reflectRunnerResult.
     */
    private static final int REVISION = 1;
    private static final String JSON_KEY_WEIGHT = "weight";

    private float _weight;

    private PowerTestAggregatedList _aggList;
    private PowerTestStepResultList _stepResultList;

    /**
     * Answers three extra names and passes everything else, including null, to the base class.
     * "PowerTestMaxPower" is answered by the base class's "MaxPower" entry.
     */
    @Override
    public String getTextValue(final String name) {
        if (name != null) {
            switch (name) {
                case "HighPowerTrainingTorque":
                    return getTorqueAtMaxPowerString();
                case "MiddlePowerTrainingTorque":
                    return getMiddlePowerTrainingTorqueString();
                case "PowerTestMaxPower":
                    return super.getTextValue("MaxPower");
                default:
                    break;
            }
        }

        return super.getTextValue(name);
    }

    @Override
    public float getMaxPower() {
        // Returns 0 until reflectRunnerResult has built the aggregated list.
        return _aggList != null ? _aggList.getMaxPower() : 0.0f;
    }

    public float getTorqueAtMaxPower() {
        // The torque recorded at max power in the aggregated list, in kp as labelled by the
        // export.
        return _aggList != null ? _aggList.getMaxTorque() : 0.0f;
    }

    public String getTorqueAtMaxPowerString() {
        return ValueTool.createStringFloat("%.1f", getTorqueAtMaxPower());
    }

    /**
     * The middle training torque is 60% of the torque at max power. For example, 20.0 gives
     * "12.0".
     */
    public String getMiddlePowerTrainingTorqueString() {
        return ValueTool.createStringFloat("%.1f", getTorqueAtMaxPower()*0.6f);
    }

    @Override
    public float getWeight() {

        return _weight;
    }

    public PowerTestStepResultList getStepResultList() {
        return _stepResultList;
    }

    public PowerTestAggregatedList getAggregatedList() {
        return _aggList;
    }

    //////////////////////////////////////////////////////////////////////////////
    // constructor
    //////////////////////////////////////////////////////////////////////////////
    public PowerTestRunResult() {
        // Passes the fixed value 4 to RunResult.
        super(4);
    }

    //////////////////////////////////////////////////////////////////////////////
    // override methods
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public void reflectAfterRecord(final RecordDataSet recordDataSet, final Values values, final HardwareInfo hwInfo) {

        super.reflectAfterRecord(recordDataSet, values, hwInfo);
        // This weight is later handed to createStepResultList, so it must be captured before the
        // runner result is reflected.
        _weight = values.getWeightValueSet().getValue();
    }

    @Override
    protected Class getRunnerClass() {

        return PowerTestResultRunner.class;
    }

    @Override
    protected TotalResultRunner _createRunner(final ExportBuilder exportBuilder) {

        // The runner class must match getRunnerClass, because reflectRunnerResult casts to
        // PowerTestResultRunner.
        return new PowerTestResultRunner(exportBuilder, 8);
    }

    @Override
    protected void reflectRunnerResult(final TotalResultRunner runner) {

        super.reflectRunnerResult(runner);
        // The step list depends on _weight, and the aggregated list is built from that step list
        // and the base class torque limit, so this order is required.
        _stepResultList = ((PowerTestResultRunner) runner).createStepResultList(_weight);
        _aggList = new PowerTestAggregatedList(_stepResultList, getTorqueLimit());
    }

    //////////////////////////////////////////////////////////////////////////////
    // json
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public JSONObject createJSON() {

        JSONObject objInner = super.createLocalJSON(REVISION);
        if (objInner == null) {
            return null;
        }

        // If JSONObjectTool.put reports a failure, the whole object is dropped.
        if (!JSONObjectTool.put(objInner, JSON_KEY_WEIGHT, _weight)) {

            return null;
        }

        return super.createJSON(objInner);
    }

    @Override
    protected boolean reflectJSON(final JSONObject objOuter) {

        JSONObject objInner = super.getLocalJSON(objOuter);
        if (objInner == null) {

            return false;
        }

        double weight;
        try {
            // The weight is parsed into a local. The field changes only after the base class has
            // also accepted the outer object.
            weight = objInner.getDouble(JSON_KEY_WEIGHT);
        } catch (JSONException e) {

            return false;
        }

        if (!super.reflectJSON(objOuter)) {
            return false;
        }

        _weight = (float) weight;
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    // export
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean addExportString(final ExportBuilder exportBuilder) {

        // Writes weight, mechanical info, max power, torque at max power, max power per weight,
        // the high and middle training torques, and the heart rate state, then ends with a blank
        // line.
        exportBuilder.addBlankLine();

        addWeightExportString(exportBuilder);

        addMechaExportString(exportBuilder);

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.powerTestResultMaxPower_exportTitle);
        exportBuilder.appendText(getMaxPowerString());
        exportBuilder.appendText(R.string.power);
        exportBuilder.endLine();

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.powerTestResultMaxPowerTargetTorque_title);

        // Kp
        float torqueKp = getTorqueAtMaxPower();
        // The same kp value is converted with CalcTool, so both units appear on one line.
        exportBuilder.appendText(ValueTool.createStringFloat("%.1f", torqueKp));
        exportBuilder.appendText(R.string.kp);

        // Nm
        float torqueNm = CalcTool.convertKpToNm(torqueKp);
        exportBuilder.appendText(ValueTool.createStringFloat("%.1f", torqueNm));
        exportBuilder.appendText(R.string.nm);
        exportBuilder.endLine();

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.powerTestResultMaxPowerPerWeight_title);
        exportBuilder.appendText(getMaxPowerPerWeightString());
        exportBuilder.appendText(R.string.powerPerWeight);
        exportBuilder.endLine();

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.powerTestResultHighPowerTrainingTorque_title);
        // The high training torque is the torque at max power itself, formatted to one decimal
        // like the other values.
        exportBuilder.appendText(getTorqueAtMaxPowerString());
        exportBuilder.appendText(R.string.kp);
        exportBuilder.endLine();

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.powerTestResultMiddlePowerTrainingTorque_title);
        exportBuilder.appendText(getMiddlePowerTrainingTorqueString());
        exportBuilder.appendText(R.string.kp);
        exportBuilder.endLine();

        // Ｂｌｕｅｔｏｏｔｈ使用時の状態
        this.addBluetoothHeartRateConnectingStateString(exportBuilder);

        exportBuilder.addBlankLine();

        return true;
    }
}
