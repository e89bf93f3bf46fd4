/*
 * Holds the outcome of a physical fitness run: the _old value, gender, weight, a level that is
 * only used for program type 11, result texts and graph point lists. After recording,
 * reflectAfterRecord copies the subject values and the physical fitness data. After loading,
 * reflectJSON restores _old, gender, weight and level, and reflectAfterLoad reattaches the data.
 * reflectRunnerResult then copies the runner's texts and lists, picks one set of texts by whether
 * _old is above 18, and derives the graph axis ranges. addExportString reads those same fields, so
 * it needs reflectRunnerResult to have run first.
 */
package jp.co.bratavia.bu01a.data.runresult;

import android.content.res.Resources;

import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.PhysicalFitnessData;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessGraphData;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessStepData;
import jp.co.bratavia.bu01a.data.runresult.runner.PhysicalFitnessBaseResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.PhysicalFitnessResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.PhysicalFitnessStepResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalFitnessRunResult extends RunResult {

    /**
     * Shown in place of any runner text that is null or equals "NaN" (see chkString), and returned
     * by getNanString.
     */
    private static final String ResultNaNString = "---";

    /**
     * Passed to createLocalJSON as this class's revision.
     */
    private static final int REVISION = 1;

    /**
     * Only these four values are written to JSON. The result texts, graph lists and axis ranges
     * are not stored.
     */
    private static final String JSON_KEY_OLD = "old";
    private static final String JSON_KEY_GENDER = "gender";
    private static final String JSON_KEY_WEIGHT = "weight";
    private static final String JSON_KEY_LEVEL = "level";

    private int _old;
    private int _gender;
    private float _weight;
    private PhysicalFitnessData _data;

    /**
     * String resource id supplied by the runner. A value of 0 means there is no level, which
     * getResultLevel maps to the NaN text resource.
     */
    private int _resultLevel;

    private String _totalTimeText;
    private String _testHrText;

    /**
     * Set only when _old is above 18, together with the four text fields below it.
     */
    private boolean _isHr100;
    private String _vo2_75hrmaxText;
    private String _vo2_75hrmax_weightText;
    private String _vo2_maxText;
    private String _pwc_75hrmaxText;

    /**
     * Set only when _old is 18 or less.
     */
    private String _pwc150Text;

    private String _training_paramText;
    private String _diet_paramText;
    /**
     * For the wt point list, x is the heart rate and y is the wt value, as read in setWtMinMax.
     */
    private List<PhysicalFitnessGraphData> _gpaphWtBpmData;
    private List<PhysicalFitnessGraphData> _gpaphWtBpmPointData;
    private List<PhysicalFitnessGraphData> _gpaphVo2BpmData;
    private List<PhysicalFitnessGraphData> _gpaphVo2BpmPointData;
    private List<PhysicalFitnessStepData> _timeData;
    /**
     * Axis bounds for the two graphs, filled by setWtMinMax and setVo2MinMax from the point lists.
     */
    private float _BpmMax, _BpmMin, _wtPwMax, _wtPwMin,_vo2PwMax,_vo2PwMin;

    /**
     * The value 11 selects PhysicalFitnessResultRunner and enables the level; any other value
     * selects the step runner.
     */
    private int _progType;

    /**
     * Taken from Values only when _progType is 11. Otherwise it stays 0 unless reflectJSON
     * restores a stored level.
     */
    private int _level;

    /**
     * t goes to RunResult and is also kept locally to choose the runner and the level handling.
     */
    public PhysicalFitnessRunResult(int t) {
        super(t);
        _progType = t;
    }

    //////////////////////////////////////////////////////////////////////////////
    // create, reflect
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public JSONObject createJSON() {

        // When the base class yields no local object, nothing is serialized and null is returned.
        JSONObject obj = super.createLocalJSON(REVISION);
        if (obj == null) {

            return null;
        }

        // A failed put drops the whole object instead of returning partial JSON.
        try {
            obj.put(JSON_KEY_OLD, _old);
            obj.put(JSON_KEY_GENDER, _gender);
            obj.put(JSON_KEY_WEIGHT, _weight);
            obj.put(JSON_KEY_LEVEL, _level);
        } catch (JSONException e) {

            return null;
        }

        return super.createJSON(obj);
    }
    @Override
    protected boolean reflectJSON(JSONObject objOuter) {

        // All four keys are parsed into locals before the base class is reflected. A missing or
        // bad key therefore returns false with neither this object nor the base changed.
        JSONObject objInner = super.getLocalJSON(objOuter);
        if (objInner == null) {
            return false;
        }

        int old, gender,level;
        double weight;
        try {
            old = objInner.getInt(JSON_KEY_OLD);
            gender = objInner.getInt(JSON_KEY_GENDER);
            weight = objInner.getDouble(JSON_KEY_WEIGHT);
            level = objInner.getInt(JSON_KEY_LEVEL);
        } catch (JSONException e) {
            return false;
        }

        // Fields are assigned only after the base class accepts the outer object.
        if (!super.reflectJSON(objOuter)) {
            return false;
        }

        _old = old;
        _gender = gender;
        _weight = (float) weight;
        _level = level;

        return true;
    }
    @Override
    protected Class getRunnerClass() {

        // Uses the same mapping as _createRunner: type 11 gets PhysicalFitnessResultRunner, and
        // any other type gets the step runner.
        return _progType == 11 ? PhysicalFitnessResultRunner.class : PhysicalFitnessStepResultRunner.class;
    }

    @Override
    public void reflectAfterRecord(final RecordDataSet recordDataSet, final Values values, final HardwareInfo hwInfo) {

        super.reflectAfterRecord(recordDataSet, values, hwInfo);
        // Captures this recording's physical fitness data and the subject values entered for it.
        _data = recordDataSet.getExtendData().getPhysicalFitnessData();
        _old = values.getOldValueSet().getValue();
        _gender = values.getGenderValueSet().getValue();
        _weight = values.getWeightValueSet().getValue();

        // program type 11 is the non-step physical fitness test
        if(_progType == 11){
            _level =values.getPhysicalFitnessLevelValueSet().getValue();
        }
    }

    @Override
    public void reflectAfterLoad(final RecordDataSet recordDataSet) {

        // Only the data is reattached here; the other fields come from reflectJSON.
        _data = recordDataSet.getExtendData().getPhysicalFitnessData();
    }

    @Override
    protected TotalResultRunner _createRunner(final ExportBuilder exportBuilder) {

        if(_progType == 11) {
            // The runner class chosen here must match getRunnerClass.
            return new PhysicalFitnessResultRunner(exportBuilder, 3);
        }
        else{
            return new PhysicalFitnessStepResultRunner(exportBuilder, 3);
        }
    }

    @Override
    protected void reflectRunnerResult(final TotalResultRunner runner) {

        super.reflectRunnerResult(runner);
        // Both runner types must extend PhysicalFitnessBaseResultRunner, or this cast throws
        // ClassCastException.
        PhysicalFitnessBaseResultRunner tmp = (PhysicalFitnessBaseResultRunner) runner;
        _gpaphWtBpmData = tmp.getGraphWtData();
        _gpaphWtBpmPointData = tmp.getGraphWtPointData();
        _gpaphVo2BpmData = tmp.getGraphVo2Data();
        _gpaphVo2BpmPointData = tmp.getGraphVo2PointData();
        _timeData = tmp.getTimeData();
        // Each text passes through chkString, so a missing or "NaN" value becomes "---".
        _testHrText = chkString(tmp.getTestHRmaxText());
        _totalTimeText = chkString(tmp.getTotalTimeText());
        _resultLevel = tmp.getResultLevel();


        // When _old is above 18, the VO2, PWC, training and diet texts are taken; otherwise only
        // the PWC150 text is taken. Fields in the group that is not taken keep their earlier
        // values, which are null on a new object.
        if (_old > 18) {

            _vo2_75hrmaxText = chkString(tmp.getVo2_75HRmaxText());
            _vo2_75hrmax_weightText = chkString(tmp.getVo2_75HRmaxWeightText());
            _vo2_maxText = chkString(tmp.getVo2_maxText());
            _isHr100 = tmp.isHr100();
            _pwc_75hrmaxText = chkString(tmp.getPWC_75HRmaxText());
            _training_paramText = chkString(tmp.getTrainingParamText());
            _diet_paramText = chkString(tmp.getDietParamText());
        } else {
            _pwc150Text = chkString(tmp.getPWC150Text());
        }
        // Ranges are computed last, from the point lists just copied, so getGraphWtPointData and
        // getGraphVo2PointData must not return null.
        setWtMinMax();
        setVo2MinMax();
    }

    /**
     * Maps null and the exact string "NaN" to getNanString(); any other text is returned
     * unchanged. For example, "NaN" becomes "---" and "12.3" stays "12.3".
     */
    private String chkString(String tmpString) {
        if (tmpString == null) {
            return getNanString();
        } else if (tmpString.equals("NaN")) {
            return getNanString();
        }
        return tmpString;
    }

    /**
     * Scans the wt point list for the min and max of x (heart rate) and y (wt). An empty list, or
     * any point with a NaN coordinate, falls back to 50–200 for heart rate and 0–200 for wt. For
     * example, points (100,80) and (140,150) give heart rate 100–140 and wt 80–150.
     */
    private void setWtMinMax() {

        if (_gpaphWtBpmPointData.size() == 0) {
            _BpmMax = 200;
            _BpmMin = 50;
            _wtPwMax = 200;
            _wtPwMin = 0;
        } else {

            // Max values start at 0 and min values at Integer.MAX_VALUE, so a max never ends below
            // 0.
            _BpmMax = 0;
            _BpmMin = 2147483647;
            _wtPwMax = 0;
            _wtPwMin = 2147483647;

            for (int i = 0; i < _gpaphWtBpmPointData.size(); i++) {
                float y = _gpaphWtBpmPointData.get(i).getY(); // wt
                float x = _gpaphWtBpmPointData.get(i).getX(); // hr
                // A NaN point overwrites any partial range with the defaults and stops the scan.
                if (Float.isNaN(y)||Float.isNaN(x)) {
                    _BpmMax = 200;
                    _BpmMin = 50;
                    _wtPwMax = 200;
                    _wtPwMin = 0;
                    break;
                } else {
                    if (y < _wtPwMin) {
                        _wtPwMin = y;
                    }
                    if (y > _wtPwMax) {
                        _wtPwMax = y;
                    }
                    if (x < _BpmMin) {
                        _BpmMin = x;
                    }
                    if (x > _BpmMax) {
                        _BpmMax = x;
                    }
                }
            }
        }
    }

    /**
     * Only the y range is kept; x is read just to detect NaN. An empty list or any NaN point gives
     * 0–3. For example, y values 1.2 and 2.5 give 1.2–2.5.
     */
    private void setVo2MinMax() {
        if (_gpaphVo2BpmPointData.size() != 0) {
            // The labelled block lets the NaN case leave the loop. Nothing follows the loop inside
            // the block, so this acts like a plain break.
            loop1:
            {
                _vo2PwMax = 0;
                _vo2PwMin = 2147483647;
                for (int i = 0; i < _gpaphVo2BpmPointData.size(); i++) {
                    float y = _gpaphVo2BpmPointData.get(i).getY();
                    float x = _gpaphVo2BpmPointData.get(i).getX(); // hr

                    if (Float.isNaN(y)||Float.isNaN(x)){
                        _vo2PwMax = 3;
                        _vo2PwMin = 0;
                        break loop1;
                    } else {
                        if (y < _vo2PwMin) {
                            _vo2PwMin = y;
                        }
                        if (y > _vo2PwMax) {
                            _vo2PwMax = y;
                        }

                    }

                }
            }
        } else {
            _vo2PwMax = 3;
            _vo2PwMin = 0;
        }
    }

    @Override
    public boolean addExportString(ExportBuilder exportBuilder) {

        // Each line passes through appendCommon as title, value and unit. _gender and _level index
        // the genders and physicalLevel arrays directly, so they must be valid positions in them.
        exportBuilder.addBlankLine();
        Resources res = exportBuilder.getResources();
        String[] table = res.getStringArray(R.array.physicalFitnessResultTable);
        String[] gender = res.getStringArray(R.array.genders);
        String[] level = res.getStringArray(R.array.physicalLevel);

        appendCommon(exportBuilder, R.string.genderTitle, gender[_gender], "");
        appendCommon(exportBuilder, R.string.old_title, getOldText(), res.getString(R.string.old));
        appendCommon(exportBuilder, R.string.weightTitle, getWeightText(), res.getString(R.string.weight));

        if(_progType == 11){

            // The level line appears only for type 11, matching where _level is set from Values.
            appendCommon(exportBuilder, R.string.bobyLevelTitle, level[_level], "");
        }

        appendCommon(exportBuilder, R.string.testTime, _totalTimeText, res.getString(R.string.second));
        appendCommon(exportBuilder, R.string.hrTitle, _data.getAverageHrText(), res.getString(R.string.bpm));
        // _resultLevel goes straight to res.getString as a string resource id.
        appendCommon(exportBuilder, R.string.testTitle, res.getString(_resultLevel), "");

        // Uses the same split on _old as reflectRunnerResult. Units come from fixed positions in
        // physicalFitnessResultTable.
        if (_old > 18) {

            appendCommon(exportBuilder, R.string.physicsFitness_vo2_75hrmax, _vo2_75hrmaxText, table[2]);
            appendCommon(exportBuilder, R.string.physicsFitness_vo2_75hrmax_weight, _vo2_75hrmax_weightText, table[6]);
            appendCommon(exportBuilder, R.string.physicsFitness_vo2_max, _vo2_maxText, table[10]);
            appendCommon(exportBuilder, R.string.physicsFitness_pwc_75hrmax, _pwc_75hrmaxText, table[14]);
            appendCommon(exportBuilder, R.string.physicsFitness_training_param, _training_paramText, table[18]);
            appendCommon(exportBuilder, R.string.physicsFitness_diet_param, _diet_paramText, table[22]);
        } else {

            // For _old of 18 or less, the PWC150 text is written under the pwc_75hrmax title and
            // its table[14] unit.
            appendCommon(exportBuilder, R.string.physicsFitness_pwc_75hrmax, _pwc150Text, table[14]);

        }
        this.addBluetoothHeartRateConnectingStateString(exportBuilder);

        exportBuilder.addBlankLine();
        return true;
    }

    /**
     * Writes one export line: the title resource, the value text, then the unit text, where an
     * empty string is passed when there is no unit.
     */
    private void appendCommon(ExportBuilder exportBuilder, int str, String arg1, String arg2) {
        exportBuilder.beginLine();
        exportBuilder.appendText(str);
        exportBuilder.appendText(arg1);
        exportBuilder.appendText(arg2);
        exportBuilder.endLine();
    }

    /**
     * Writes five plain text cells as one export line.
     */
    private void appendCulumn5(ExportBuilder exportBuilder, String arg1, String arg2, String arg3, String arg4, String arg5) {
        exportBuilder.beginLine();
        exportBuilder.appendText(arg1);
        exportBuilder.appendText(arg2);
        exportBuilder.appendText(arg3);
        exportBuilder.appendText(arg4);
        exportBuilder.appendText(arg5);
        exportBuilder.endLine();
    }

    //////////////////////////////////////////////////////////////////////////////
    // get
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public int getOld() {

        return _old;
    }

    @Override
    public int getGender() {

        return _gender;
    }

    @Override
    public int getLevel(){

        return _level;
    }

    @Override
    public float getWeight() {

        return _weight;
    }

    public String getOldText() {

        return Integer.toString(_old);
    }

    public String getWeightText() {

        return ValueTool.createStringFloat("%.1f", _weight);
    }

    public List<PhysicalFitnessGraphData> getGraphWtData() {
        return _gpaphWtBpmData;
    }

    public List<PhysicalFitnessGraphData> getGraphVo2Data() {
        return _gpaphVo2BpmData;
    }

    public List<PhysicalFitnessGraphData> getGraphWtPointData() {
        return _gpaphWtBpmPointData;
    }

    public List<PhysicalFitnessGraphData> getGraphVo2PointData() {
        return _gpaphVo2BpmPointData;
    }

    public String getVo2_75hrmaxText() {
        return _vo2_75hrmaxText;
    }

    public String getVo2_75hrmax_weightText() {
        return _vo2_75hrmax_weightText;
    }

    public String getVo2_maxText() {
        return _vo2_maxText;
    }

    public String getPwc_75hrmaxText() {
        return _pwc_75hrmaxText;

    }

    public String getPwc150Text() {
        return _pwc150Text;
    }

    public String getTraining_paramText() {
        return _training_paramText;
    }

    public String getDiet_paramText() {
        return _diet_paramText;
    }

    /**
     * Returns the runner's resource id, or physicsFitness_NaN_param while it is 0.
     */
    public int getResultLevel() {
        if (_resultLevel == 0){
            return R.string.physicsFitness_NaN_param;
        }
        return _resultLevel;
    }

    public boolean isHr100() {
        return _isHr100;
    }

    /**
     * The bound getters are meaningful only after reflectRunnerResult has called setWtMinMax and
     * setVo2MinMax.
     */
    public float getWtMax() {
        return _wtPwMax;
    }
    public float getWtMin() {
        return _wtPwMin;
    }

    public float getBpmMax() {
        return _BpmMax;
    }

    public float getBpmMin() {
        return _BpmMin;
    }

    public float getVo2Max() {
        return _vo2PwMax;
    }

    public float getVo2Min() {
        return _vo2PwMin;
    }

    /**
     * Exposes the "---" placeholder so callers can detect or show missing values.
     */
    public String getNanString(){

        return ResultNaNString;
    }

}
