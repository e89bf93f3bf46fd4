/*
 * Accumulates values read from a ResultRunner on each slice and, every summarizeTime milliseconds,
 * turns them into window averages, maxima and work exposed through the getters. setup picks the
 * collected values with a bit mask. begin resets both published results and accumulators. tick
 * runs once per advanced slice and calls summary whenever a window boundary is passed. summary
 * publishes the window and clears the accumulators, so each published value describes only the
 * latest window.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

/**
 * ResultSummarizeBuilder.java
 *
 * ステップごとのデータを作る
 *
 *
 */
public class ResultSummarizeBuilder{

    /**
     * Bits OR-ed into _heartRateStateMask for each bad heart-rate state seen in the current
     * window.
     */
    private static final byte HEART_RATE_STATE_MASK_INVALID = 0x01;
    private static final byte HEART_RATE_STATE_MASK_ERROR = 0x02;
    private static final byte HEART_RATE_STATE_MASK_SENSOR_DISCONNECT = 0x04;

    public static final int DATA_TYPE_MASK_EVENT = 0x800;

    // rpm, maxRpm
    public static final int DATA_TYPE_MASKS_ANY_RPM = 0x06;
    // work, avePower, maxPower
    public static final int DATA_TYPE_MASKS_CONTAINS_POWER = 0xb8;
    // avePower, maxPower
    public static final int DATA_TYPE_MASKS_ANY_POWER = 0x38;
    public static final int DATA_TYPE_MASKS_MAX_POWER = 0x30;

    public static final int DATA_TYPE_MASKS_ANY_WORK = 0x80;

    private int _dataTypeMask;

    private int _progIndex;
    private int _step;

    public boolean isContainRpm(){ return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_RPM) != 0);}
    public boolean isContainPower(){ return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_POWER) != 0);}
    public boolean isContainCalorie(){ return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_WORK) != 0);}

    protected int getDataTypeMask(){ return _dataTypeMask; }
    public int getProgramIndex(){ return _progIndex; }
    public void setProgramIndex(int index){ _progIndex = index; }

    public int getStep(){ return _step; }
    public void setStep(int step){ _step = step; }

    // for all
    private float _maxRpm;
    public float getMaxRpm(){ return _maxRpm; }

    private float _averageRpm;
    public float getAverageRpm(){ return _averageRpm; }

    // _maxPower = 0.0fで初期化になる
    private float _maxPower;
    public float getMaxPower(){ return _maxPower; }

    private float _averagePower;
    public float getAveragePower(){ return _averagePower; }

    private int _maxPowerTime;
    public int getMaxPowerTime(){ return _maxPowerTime; }

    private float _progMaxPower;
    public float getProgramMaxPower(){ return _progMaxPower; }

    private float _averageHeartRate;
    public float getAverageHeartRate(){ return _averageHeartRate; }

    private float _averageRawHeartRate;
    public float getAverageRawHeartRate(){ return _averageRawHeartRate; }

    private short _heartRateState;
    public short getHeartRateState(){ return _heartRateState; }

    private float _work;
    public float getWorkKJ(){ return (_work / 1000.0f); }
    public float getWorkJ(){ return _work; }

    private float _maxTorque;
    public float getMaxTorque(){ return _maxTorque;}


    private boolean _isEventExists;
    public boolean isEventExists(){ return _isEventExists; }

    // temp
    private int _summerizeTimeAdd;
    private int _nextSummarizeTime;
    private double _addedRpm;
    private double _addedPower;
    private double _addedHeartRate;
    private double _addedRawHeartRate;
    private float _tempMaxRpm;
    private float _tempMaxPower;
    private float _tempProgMaxPower;
    private float _tempMaxTorque;
    private int _addCount;  // power, rpmともに同じ
    private int _tempMaxPowerTime;
    private byte _heartRateStateMask;
    private boolean _isTempEventExists;

    public void setup(int dataTypeMask){
        _dataTypeMask = dataTypeMask;
    }

    private void resetSummary(){
        _addedRpm = 0.0;
        _addedPower = 0.0;
        _addedHeartRate = 0.0;
        _addedRawHeartRate = 0.0;
        _tempMaxRpm = 0.0f;
        _tempMaxPower = 0.0f;
        _tempProgMaxPower = 0.0f;
        _tempMaxTorque = 0.0f;
        _addCount = 0;
        _tempMaxPowerTime = 0;
        _heartRateStateMask = 0;
        _isTempEventExists = false;
    }

    public void begin(ResultRunner runner, int summarizeTime){
        _summerizeTimeAdd = summarizeTime;
        // The first window closes when the runner's slice end reaches summarizeTime; published
        // values are reset along with the accumulators.
        _nextSummarizeTime = summarizeTime;
        resetSummary();
        // summary用
        _maxRpm = 0.0f;
        _maxPower = 0.0f;
        _progMaxPower = 0.0f;
        _maxTorque = 0.0f;
        _work = 0.0f;
        _maxPowerTime = 0;
        _isEventExists = false;
    }

    // return: summalizeされたか否か
    public boolean tick(ResultRunner runner){
        int nowTime = runner.getNowMillis();

        if((_dataTypeMask & DATA_TYPE_MASKS_ANY_RPM) != 0){
            float rpm = runner.getRevolution();
            // maxRpm
            if((_dataTypeMask & 0x04) != 0 && rpm > _tempMaxRpm){
                _tempMaxRpm = rpm;
            }
            // rpm
            if((_dataTypeMask & 0x02) != 0){
                _addedRpm += rpm;
            }
        }

        if((_dataTypeMask & DATA_TYPE_MASKS_CONTAINS_POWER) != 0){
            float power = runner.getPower();
            // Power is summed whenever any power-related bit is set, since work is computed from
            // this same sum even without average power.
            _addedPower += (double)power;
            if((_dataTypeMask & DATA_TYPE_MASKS_MAX_POWER) != 0 && power > _tempMaxPower){
                _tempMaxPower = power;
                // Stores the slice end time of the window's highest power; on a tie the earlier
                // time is kept.
                _tempMaxPowerTime = nowTime;
            }
        }

        // program power
        if((_dataTypeMask & 0x40) != 0) {
            float progPower = runner.getProgramPower();
            if (progPower > _tempProgMaxPower) _tempProgMaxPower = progPower;
        }

        // torque
        if((_dataTypeMask & 0x100) != 0) {
            float torque = runner.getTorque();
            if (torque > _tempMaxTorque) _tempMaxTorque = torque;
        }

        // heart rate
        if((_dataTypeMask & 0x200) != 0){
            int state = runner.getHeartRateState();
            // Only the three negative states are recorded; any other value counts as valid.
            switch(state){
                case -1:  // invalid
                    _heartRateStateMask |= HEART_RATE_STATE_MASK_INVALID;
                    break;
                case -2:  // error
                    _heartRateStateMask |= HEART_RATE_STATE_MASK_ERROR;
                    break;
                case -3:  // sensor disconnect
                    _heartRateStateMask |= HEART_RATE_STATE_MASK_SENSOR_DISCONNECT;
                    break;
            }
            _addedHeartRate += (double)runner.getHeartRate();
        }

        // raw heart rate
        if((_dataTypeMask & 0x400) != 0){
            float raw = runner.getRawHeartRate();
            if(Float.isNaN(raw)){
                // One NaN sample makes the whole window's raw average NaN.
                _addedRawHeartRate = Double.NaN;
            }
            else {
                _addedRawHeartRate += (double) raw;
            }
        }

        if((_dataTypeMask & DATA_TYPE_MASK_EVENT) != 0){
            _isTempEventExists = runner.isEventExists();
        }

        ++_addCount;

        // With a non-positive summarizeTime no window closes automatically; summary can still be
        // called directly.
        if(_summerizeTimeAdd <= 0) return false;
        boolean isSummary = false;
        // Loops so that a tick jumping past several boundaries still catches up; e.g.
        // summarizeTime 5000 with unit 1000 closes windows at 5000, 10000 and so on, each over 5
        // ticks. Repeated calls in one tick find _addCount at 0 and publish nothing, yet tick
        // still returns true.
        while(nowTime >= _nextSummarizeTime){
            _nextSummarizeTime += _summerizeTimeAdd;

            summary(runner);
            isSummary = true;
        }

        return isSummary;
    }

    public boolean summary(ResultRunner runner){
        // Returns false without touching published values when no tick has been added since the
        // last reset.
        if(_addCount == 0) return false;

        // Summary
        _maxRpm = _tempMaxRpm;
        if((_dataTypeMask & 0x02) != 0){
            _averageRpm = (float)(_addedRpm / (double)_addCount);
        }
        _maxPower = _tempMaxPower;
        // average power
        if((_dataTypeMask & 0x08) != 0){
            _averagePower = (float)(_addedPower / (double)_addCount);
        }
        _maxPowerTime = _tempMaxPowerTime;
        _progMaxPower = _tempProgMaxPower;

        if((_dataTypeMask & DATA_TYPE_MASKS_ANY_WORK) != 0){
            // Power sum times the slice length in seconds, covering this window only; e.g. 60
            // ticks of 200 at 1000 ms give 12000, which getWorkKJ reads as 12.
            _work = (float)(_addedPower * (double)runner.getUnitMillis() / 1000.0);
        }

        if((_dataTypeMask & 0x200) != 0){
            // An average is published only for a window without bad states. Otherwise the previous
            // average stays, and the state reports the worst case found: disconnect before error
            // before invalid.
            if(_heartRateStateMask == 0){
                _averageHeartRate = (float)(_addedHeartRate / (double)_addCount);
                _heartRateState = 0;
            }
            else if((_heartRateStateMask & HEART_RATE_STATE_MASK_SENSOR_DISCONNECT) != 0){
                _heartRateState = -3;
            }
            else if((_heartRateStateMask & HEART_RATE_STATE_MASK_ERROR) != 0){
                _heartRateState = -2;
            }
            else{
                _heartRateState = -1;
            }
        }

        if((_dataTypeMask & 0x400) != 0){
            float raw = Float.NaN;
            if(!Double.isNaN(_addedRawHeartRate)) {
                raw = (float)(_addedRawHeartRate / (double) _addCount);
            }
            _averageRawHeartRate = raw;
        }

        _maxTorque = _tempMaxTorque;

        _isEventExists = _isTempEventExists;

        resetSummary();

        return true;
    }

}
