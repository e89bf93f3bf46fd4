/*
 * Stores a power analysis run's time and torque settings along with its per-side
 * PowerAnalysisData. Time and torque come from Values after recording or from JSON after loading;
 * in both cases the data is taken from the RecordDataSet. The stored time and torque, together
 * with the base class torque limit, also build a flat program data list, so the run can be turned
 * back into a program. No result runner is produced: _createRunner only sets the export column
 * count to 5 and returns null.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.program.list.FlatProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerAnalysisRunResult extends RunResult {

    /**
     * reflectJSON rejects stored objects whose revision is below this value.
     */
    private static final int REVISION = 2;
    private static final String JSON_KEY_TIME = "time";
    private static final String JSON_KEY_TORQUE = "torque";
    private int _time;
    private float _torque;

    /**
     * Supplies the per-side rows and the trailing export block, so it must be set before
     * addExportString runs.
     */
    private PowerAnalysisData _data;

    @Override
    public float getTime() {

        return _time;
    }

    @Override
    public float getKpTorque() {

        return _torque;
    }


    /**
     * Built from the stored time, the torque and getTorqueLimit(). isProgramDataListCreatable
     * reports that this is always possible.
     */
    @Override
    public ProgramDataList createProgramDataList() {

        return FlatProgramDataList.createPowerAnalysisProgramDataList(_time, _torque, this.getTorqueLimit());
    }

    @Override
    public boolean isProgramDataListCreatable() {
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    // create, reflect
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public JSONObject createJSON() {

        JSONObject obj = super.createLocalJSON(REVISION);
        if (obj == null) {
            return null;
        }

        try {
            obj.put(JSON_KEY_TIME, _time);
            obj.put(JSON_KEY_TORQUE, _torque);
        } catch (JSONException e) {

            return null;
        }

        return super.createJSON(obj);
    }

    @Override
    protected boolean reflectJSON(final JSONObject objOuter) {

        JSONObject obj = super.getLocalJSON(objOuter);
        if (obj == null) {

            return false;
        }

        int revision;
        int time;
        double torque;
        try {
            // A local object without a "revision" key fails the load the same way as a missing
            // time or torque.
            revision = obj.getInt("revision");
            time = obj.getInt(JSON_KEY_TIME);
            torque = obj.getDouble(JSON_KEY_TORQUE);
        } catch (JSONException e) {

            return false;
        }

        // older revisions are not supported
        if (revision < REVISION) {
            return false;
        }

        // The base class is reflected only after the revision check passes, and the fields change
        // only if the base class also succeeds.
        if (!super.reflectJSON(objOuter)) {
            return false;
        }
        _time = time;
        _torque = (float) torque;
        return true;
    }

    /**
     * Passes the fixed value 8 to RunResult.
     */
    protected PowerAnalysisRunResult() {
        super(8);
    }

    @Override
    public void reflectAfterRecord(final RecordDataSet recordDataSet, final Values values, final HardwareInfo hwInfo) {

        super.reflectAfterRecord(recordDataSet, values, hwInfo);
        _data = recordDataSet.getExtendData().getPowerAnalysisData();
        _time = values.getTimeValueSet().getValue();
        _torque = values.getTorqueValueSet().getValue();
    }

    @Override
    public void reflectAfterLoad(final RecordDataSet recordDataSet) {
        _data = recordDataSet.getExtendData().getPowerAnalysisData();
    }

    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // The builder may be null here. The method returns null in every case, so this class has
        // no runner output to reflect.
        if (exportBuilder != null) {
            // Setting columnCount
            exportBuilder.setColumnCount(5);
        }
        return null;
    }

    @Override
    public boolean addExportString(final ExportBuilder exportBuilder) {

        // Writes the common time, torque and mechanical lines, then a pedal header row, five
        // per-side rows and the heart rate connection state, and finally the data's own export
        // block.
        exportBuilder.addBlankLine();

        addSecondTimeExportString(exportBuilder);

        addTorqueExportString(exportBuilder);

        addMechaExportString(exportBuilder);

        exportBuilder.beginLine();
        exportBuilder.appendText(R.string.pedal_title);
        exportBuilder.appendText("L");
        exportBuilder.appendText("R");
        exportBuilder.endLine();
        PowerAnalysisData.SideData left = _data.getLeftSideData();
        PowerAnalysisData.SideData right = _data.getRightSideData();
        appendCommon(exportBuilder, R.string.maxTorque_title, right.getMaxTorqueText(), left.getMaxTorqueText(),  R.string.nm);
        appendCommon(exportBuilder, R.string.maxTorque_direction_title, right.getMaxTorqueDirectionText(_data), left.getMaxTorqueDirectionText(_data), R.string.degree);
        appendCommon(exportBuilder, R.string.averageTorque_title, right.getAverageTorqueText(), left.getAverageTorqueText(), R.string.nm);
        appendCommon(exportBuilder, R.string.maxRpm_title, right.getMaxRpmText(), left.getMaxRpmText(), R.string.rpm);
        appendCommon(exportBuilder, R.string.averageRpm_title, right.getAverageRpmText(), left.getAverageRpmText(), R.string.rpm);
        this.addBluetoothHeartRateConnectingStateString(exportBuilder);

        exportBuilder.addBlankLine();

        // Needs _data set by reflectAfterRecord or reflectAfterLoad, or this call throws
        // NullPointerException.
        _data.addExportString(exportBuilder);
        return true;
    }

    /**
     * Writes one line: the title resource, two side values, then a unit given as a resource id
     * through appendText(int).
     */
    private void appendCommon(ExportBuilder exportBuilder, int str, String arg1, String arg2, int i) {

        exportBuilder.beginLine();
        exportBuilder.appendText(str);
        exportBuilder.appendText(arg1);
        exportBuilder.appendText(arg2);
        exportBuilder.appendText(i);
        exportBuilder.endLine();
    }

}
