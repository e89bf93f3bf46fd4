/*
 * Steps through a recorded ride in fixed time slices and serves per-slice torque, rpm, power,
 * program power, heart rate, event and distance values from the lists handed to setup. Calls must
 * come in order: setup, then begin with the slice length, optionally setLimitMillis, then next
 * repeatedly (or run), reading the getters after each successful next. setup fixes which values
 * can be produced in _gettableMask. Each getter computes its value once per slice and records that
 * in _createdMask, which next clears. List lookups read the slice start (_millis), while program
 * lookups and getTimef use the slice end.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ResultRunner.java
 *
 * RunResultがListやProgramを読んで行く際に、指定時間毎に到達した時間を記録して行く
 * ための内部データ管理クラス
 *
 */
public class ResultRunner {

    /**
     * Bit flags shared by _gettableMask and _createdMask, one per value a getter can produce;
     * MASK_REAL_POWER is granted only when both the torque and revolution bits are set.
     */
    private static final int MASK_TORQUE = 0x01;
    private static final int MASK_REVOLUTION = 0x02;
    private static final int MASK_REAL_POWER = 0x04;
    private static final int MASK_PROG_POWER = 0x08;
    private static final int MASK_HEART_RATE = 0x10;
    private static final int MASK_RAW_HEART_RATE = 0x20;
    private static final int MASK_EVENT = 0x40;
    private static final int MASK_DISTANCE = 0x80;

    /**
     * Length of the run in millis; next stops once a slice would start at or past it.
     */
    private int _totalTime;
    private int _limitMillis;
    private int _unitMillis;
    /**
     * Start of the current slice in millis; list getters divide it by each list's unit time to get
     * the sample index.
     */
    private int _millis;
    /**
     * End of the current slice; next moves it forward by _unitMillis, and it has already moved
     * even when next returns false.
     */
    private int _nowMillis;
    /**
     * _nowMillis converted to seconds, used for program lookups.
     */
    private float _ftime;
    /**
     * Time of the next pending event flag, or -1 when there is no event list, which switches event
     * handling off in next.
     */
    private int _nextEventMillis;

    private RunResult _runResult;

    private ProgramAssistantList _progAssistList;
    private TorqueDataList _torqueList;
    private RevolutionDataList _revList;
    private HeartRateDataList _heartList;
    private HeartRateDataList _rawHeartList;
    private EventFlagDataList _eventList;
    private PedalPulseDataList _pedalList;
    private ExtendData _extendData;

    protected ProgramAssistantList getProgramAssistantList() { return _progAssistList; }

    /**
     * Pedal pulses summed since begin; getDistance scales this count, so distance is cumulative
     * rather than per slice.
     */
    private int _totalPedalCount;

    /**
     * True for a type 1 program; then torque comes from the torque list and the program supplies
     * program power.
     */
    private boolean _isPowerFromProgram;

    // 検索用カウンタ
    private int _eventFlagIndex;

    /**
     * Set once in setup. A getter whose bit is missing returns NaN, or 0 for heart-rate state and
     * distance.
     */
    private int _gettableMask;
    private int _createdMask;

    // 各値は取得時にのみ生成し、_createdMaskで生成済みかを管理する
    private float _torque;
    private float _rpm;
    private float _realPower;
    private float _progPower;
    private int _heartRateState;
    private float _heartRate;
    private float _rawHeartRate;
    private float _distance;

    private boolean _isEventExists;

    private boolean _isCreateCalorieNeeded;

    public void setCreateCalorieNeeded(boolean isCreate){
        _isCreateCalorieNeeded = isCreate;
    }

    /**
     * Accepts either an assistant list or a plain program list and derives the other, then
     * validates. Without a program, a torque list is required. Program type 0 supplies torque
     * itself, so any torque list is dropped. Type 1 supplies power and requires a torque list. Any
     * other type fails. Every failure returns false before any field is assigned, so an earlier
     * setup stays in effect.
     */
    public boolean setup(RunResult runResult,
                      ProgramAssistantList progAssistList,
                      ProgramDataList progPowerList,
                      TorqueDataList torqueList,
                      RevolutionDataList revList,
                      HeartRateDataList heartList,
                      HeartRateDataList rawHeartList,
                      EventFlagDataList eventList,
                      PedalPulseDataList pedalList,
                      ExtendData extendData,
                      int totalTime){
        boolean isPower = false;
        if(progAssistList != null) {
            progPowerList = progAssistList.getProgramDataList();
        }
        else if(progPowerList != null) {
            progAssistList = ProgramAssistantList.create(progPowerList);
        }

        if(progPowerList == null){
            if(torqueList != null){
                isPower = false;
            }
            else{
                MethodLog.e("progList(progAssistList)\u3068torqueList\u306e\u4e21\u65b9\u304cnull");
                return false;
            }
        }
        else{
            int type = progPowerList.getProgramType();
            if(type == 0){
                isPower = false;
                // torqueListは不要なのでnull
                torqueList = null;
            }
            else if(type == 1){
                // Power用
                isPower = true;
                if(torqueList == null){
                    MethodLog.e("progList\u304cPower\u7528\u306e\u5834\u5408\u3001torqueList\u304c\u5fc5\u8981");
                    return false;
                }
            }
            else{
                MethodLog.e("\u672a\u5bfe\u5fdc\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u30bf\u30a4\u30d7");
                return false;
            }
        }

        // A negative totalTime means the shortest of the program, torque and revolution lengths is
        // used; e.g. a 600 s program (600000) with a revolution list reporting 550000 gives
        // 550000. The checks above ensure the program or torque list is present, so min never
        // stays at Integer.MAX_VALUE.
        int useTotalTime = totalTime;
        if(useTotalTime < 0){
            int min = Integer.MAX_VALUE;
            if(progPowerList != null){
                min = CalcTool.convertSecondToMillis(progAssistList.getTotalTime());
            }
            if(torqueList != null) {
                min = updateMinTime(torqueList.getTotalTime(), min);
            }
            if(revList != null) {
                min = updateMinTime(revList.getTotalTime(), min);
            }
            useTotalTime = min;
        }

        // データ格納
        _runResult = runResult;
        _progAssistList = progAssistList;
        _torqueList = torqueList;
        _revList = revList;
        _heartList = heartList;
        _rawHeartList = rawHeartList;
        _eventList = eventList;
        _pedalList = pedalList;

        _extendData = extendData;

        _totalTime = useTotalTime;
        _isPowerFromProgram = isPower;

        // Gettable MaskをSetup
        _gettableMask = 0;
        // Bits are only ever added here, starting from zero, so each value's availability follows
        // the presence of its source list.
        setGettableMask(MASK_REVOLUTION, (revList != null));
        if(_isPowerFromProgram) {
            setGettableMask(MASK_TORQUE, (_torqueList != null));
            _gettableMask |= MASK_PROG_POWER;
        }
        else {
            // Outside power mode torque can come from the program or from the torque list; see
            // getTorque.
            setGettableMask(MASK_TORQUE, (_progAssistList != null || _torqueList != null));
        }
        // Real power is derived from torque and rpm, so it is available only when both are.
        setGettableMask(MASK_REAL_POWER, ((_gettableMask & (MASK_TORQUE | MASK_REVOLUTION)) == (MASK_TORQUE | MASK_REVOLUTION)));
        setGettableMask(MASK_HEART_RATE, (heartList != null));
        setGettableMask(MASK_RAW_HEART_RATE, (rawHeartList != null));
        setGettableMask(MASK_EVENT, (eventList != null));
        setGettableMask(MASK_DISTANCE, (pedalList != null));

        return true;
    }

    /**
     * Shorthand with no assistant list and a negative total time, so the run length is taken from
     * the shortest source.
     */
    public boolean setup(RunResult runResult,
                         ProgramDataList progPowerList,
                         TorqueDataList torqueList,
                         RevolutionDataList revList,
                         HeartRateDataList heartList,
                         HeartRateDataList rawHeartList,
                         EventFlagDataList eventList,
                         PedalPulseDataList pedalList,
                         ExtendData extendData){
        return setup(runResult, null,
                progPowerList, torqueList, revList,
                heartList, rawHeartList,
                eventList, pedalList, extendData, -1);
    }

    private void setGettableMask(int mask, boolean isEnable){
        if(isEnable){
            _gettableMask |= mask;
        }
    }

    public RunResult getRunResult() { return _runResult; }

    public int getTotalTime(){ return _totalTime; }

    public boolean isTorqueGettable(){ return ((_gettableMask & MASK_TORQUE) != 0);}
    public boolean isRevolutionGettable(){ return ((_gettableMask & MASK_REVOLUTION) != 0);}
    public boolean isPowerGettable(){ return ((_gettableMask & (MASK_REAL_POWER | MASK_PROG_POWER)) != 0);}
    public boolean isProgramPowerGettable(){ return ((_gettableMask & MASK_PROG_POWER) != 0);}
    public boolean isHeartRateGettable(){ return ((_gettableMask & MASK_HEART_RATE) != 0);}
    public boolean isRawHeartRateGettable(){ return ((_gettableMask & MASK_RAW_HEART_RATE) != 0);}
    public boolean isEventGettable(){ return ((_gettableMask & MASK_EVENT) != 0);}
    public boolean isDistanceGettable(){ return ((_gettableMask & MASK_DISTANCE) != 0);}


    /**
     * 中断時の程度をプログラムステップで求める
     * @return int ステップまでに達成したと予想される時間[millis] ProgramAssistantListがない場合は-1
     */
    public int createCompletedProgramStepMillis(){
        int retTime = 0;
        ProgramAssistantList progList = getProgramAssistantList();
        if(progList == null){
            retTime = -1;  // 事前に判断しておくべき
        }
        else{
            int totalMillis = getTotalTime();
            retTime = CalcTool.convertSecondToMillis(progList.getTotalTime());
            // If the run ended before the program did, the result is rounded down to the time of
            // the step found for the run length; e.g. with a 600 s program, a 250000 ms run, a
            // search result of 2 and getTimeAtIndex(2) of 180, the result is 180000. A search
            // result of 0 or below gives 0. A run at least as long as the program gives the full
            // program length.
            if(totalMillis < retTime){
                int completedStep = progList.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(totalMillis));
                int prevTime = 0;
                if(completedStep <= 0){
                    prevTime = 0;
                }
                else{
                    prevTime = CalcTool.convertSecondToMillis(progList.getTimeAtIndex(completedStep));
                }

                retTime = prevTime;
            }
        }

        return retTime;
    }

    /**
     * 再生を開始する
     *
     * 再生を開始する準備をします。切りのよい数字が望ましい
     *
     * @param unitMillis 間引き時間[ms] (1 ~ ...)
     *
     */
    public boolean begin(int unitMillis){
        // A non-positive slice length is rejected because next would then never advance time.
        if(unitMillis <= 0){
            MethodLog.e("unitTime\u304c\u4e0d\u5f53");
            return false;
        }
        _unitMillis = unitMillis;
        _nowMillis = 0;

        // begin clears any limit, so setLimitMillis only takes effect when called after begin.
        _limitMillis = Integer.MAX_VALUE;

        _ftime = 0.0f;

        _eventFlagIndex = 0;
        // _eventFlagIndex and _nextEventMillis start at the first event flag.
        _nextEventMillis = (_eventList != null) ? _eventList.getEventFlagTimeAtIndex(0) : -1;

        _createdMask = 0;
        _torque = 0.0f;
        _rpm = 0.0f;
        _progPower = 0.0f;
        _realPower = 0.0f;
        _heartRate = 0.0f;
        _rawHeartRate = 0.0f;

        _totalPedalCount = 0;
        _distance = 0.0f;

        _heartRateState = 0;
        _isEventExists = false;

        return true;
    }

    /**
     * 次の時間に進める
     *
     * @return true:進めた, false:進めず running中でない(limitに達した/最後に達した)
     */

    public boolean next(){
        // The slice covers [_millis, _nowMillis); e.g. with unit 1000 and total 3000, next
        // succeeds for slices starting at 0, 1000 and 2000 and fails at 3000.
        _millis = _nowMillis;
        _nowMillis += _unitMillis;

        // Cleared before the end check so cached values from the previous slice are never reused.
        _createdMask = 0;

        if(_millis >= _totalTime || _millis >= _limitMillis) return false;



        _ftime = CalcTool.convertMillisToSecond(_nowMillis);

        // event
        if(_nextEventMillis >= 0){
            // An event is flagged when the slice end reaches the next flag time. The loop then
            // skips every flag at or before _nowMillis, so several flags in one slice give a
            // single true. After the last flag, the next time is set past totalTime plus one unit,
            // which no running slice end reaches, so the flag stays false from then on.
            _isEventExists = (_nowMillis >= _nextEventMillis);
            int eventCount = _eventList.getCount();
            while(_isEventExists){
                ++_eventFlagIndex;
                if(_eventFlagIndex >= eventCount){
                    _nextEventMillis = _totalTime + (_unitMillis * 2);
                    break;
                }
                _nextEventMillis = _eventList.getEventFlagTimeAtIndex(_eventFlagIndex);
                if(_nowMillis < _nextEventMillis){
                    break;
                }
            }
        }

        if(_pedalList != null){
            int unitTime = _pedalList.getUnitTime();
            // Adds the pedal buckets whose end falls inside this slice; because slices are
            // contiguous from 0, each bucket is counted exactly once. E.g. with bucket 500 and
            // unit 200, the slices ending at 200 and 400 add nothing, the one ending at 600 adds
            // bucket 0, and the one ending at 1000 adds bucket 1.
            for(int i = _millis / unitTime, length = _nowMillis / unitTime - 1; i <= length; i++){
                _totalPedalCount += _pedalList.getPedalPulseCountAtIndex(i);
            }
        }


        return true;

    }

    public void run(){
        // Runs every slice without reading any value, then calls finish.
        while(next()){

        }
        finish();
    }


    public RevolutionDataList getRevolutionDataList(){
        return _revList;
    }

    public ExtendData getExtendData(){
        return _extendData;
    }


    public int getLimitMillis(){
        return _limitMillis;
    }

    /**
     * 停止時間を設定する
     * @param millis 停止時間[millis]
     */
    public void setLimitMillis(int millis){
        // next fails once a slice would start at or past this value, as well as past the total
        // time.
        _limitMillis = millis;
    }

    public int getNowMillis(){
        return _nowMillis;
    }

    public float getTimef(){
        return _ftime;
    }

    public int getUnitMillis(){
        return _unitMillis;
    }

    public float getTorque(){
        if((_gettableMask & MASK_TORQUE) == 0) {
            return Float.NaN;
        }
        // Computed once per slice. Outside power mode with a program, torque is looked up at the
        // slice end in seconds; otherwise the torque list sample at the slice start is used.
        if((_createdMask & MASK_TORQUE) == 0){
            if(!_isPowerFromProgram && _progAssistList != null){
                _torque = _progAssistList.searchTorqueAtTime(_ftime);
            }
            else{
                _torque = _torqueList.getFloatTorqueAtIndex(_millis / _torqueList.getUnitTime());
            }
            _createdMask |= MASK_TORQUE;
        }
        return _torque;
    }

    public float getRevolution(){
        if((_gettableMask & MASK_REVOLUTION) == 0) {
            return Float.NaN;
        }
        if((_createdMask & MASK_REVOLUTION) == 0){
            // The index is the slice start divided by the list's unit time; e.g. _millis 2500 with
            // unit 1000 reads sample 2.
            _rpm = _revList.getRpmAtIndex(_millis / _revList.getUnitTime());
            _createdMask |= MASK_REVOLUTION;
        }
        return _rpm;
    }

    public float getPower(){
        if((_gettableMask & MASK_REAL_POWER) == 0) {
            return Float.NaN;
        }
        if((_createdMask & MASK_REAL_POWER) == 0){
            // Program使用時にデータがない場合は限りなく0に近い40rpmを渡す
            float rpm = getRevolution();
            if(_isPowerFromProgram && rpm < 40.0f) rpm = 40.0f;

            _realPower = CalcTool.createPowerWithKpRpm(getTorque(), rpm);
            _createdMask |= MASK_REAL_POWER;
        }
        return _realPower;
    }

    public float getProgramPower(){
        if((_gettableMask & MASK_PROG_POWER) == 0) {
            return Float.NaN;
        }
        if((_createdMask & MASK_PROG_POWER) == 0){
            // In power mode the program's value at the slice end is read through
            // searchTorqueAtTime and reported as program power.
            _progPower = _progAssistList.searchTorqueAtTime(_ftime);
            _createdMask |= MASK_PROG_POWER;
        }
        return _progPower;
    }

    private void createHeartRate(){
        // Decodes the stored sample once per slice into both rate and state, so getHeartRate and
        // getHeartRateState share one lookup.
        if((_createdMask & MASK_HEART_RATE) != 0) return;
        short innerHeartRate = _heartList.getInnerHeartRateAtIndex(_millis / _heartList.getUnitTime());
        _heartRate = HeartRateDataList.convertHeartRateFromInnerHeartRate(innerHeartRate);
        _heartRateState = HeartRateDataList.convertHeartRateStateFromInnerHeartRate(innerHeartRate);
        _createdMask |= MASK_HEART_RATE;

    }

    private void createRawHeartRate(){
        if((_createdMask & MASK_RAW_HEART_RATE) != 0) return;
        short innerHeartRate = _rawHeartList.getInnerHeartRateAtIndex(_millis / _rawHeartList.getUnitTime());
        _rawHeartRate = HeartRateDataList.convertHeartRateFromInnerHeartRate(innerHeartRate);
        _createdMask |= MASK_RAW_HEART_RATE;
    }

    public float getHeartRate(){
        if((_gettableMask & MASK_HEART_RATE) == 0) {
            return Float.NaN;
        }
        createHeartRate();
        return _heartRate;
    }

    public float getRawHeartRate(){
        if((_gettableMask & MASK_RAW_HEART_RATE) == 0) {
            return Float.NaN;
        }
        createRawHeartRate();
        return _rawHeartRate;
    }

    public int getHeartRateState(){
        if((_gettableMask & MASK_HEART_RATE) == 0) {
            // The state is an int, so 0 stands in for NaN when heart rate is unavailable.
            return 0;
        }
        createHeartRate();

        return _heartRateState;
    }

    public boolean isEventExists(){
        return _isEventExists;
    }

    public float getDistance(){
        if((_gettableMask & MASK_DISTANCE) == 0) {
            // Returns 0 rather than NaN when there is no pedal list.
            return 0.0f;
        }
        if((_createdMask & MASK_DISTANCE) == 0){
            // Cumulative pulses since begin, times distance per rolling, divided by the sensor
            // count; e.g. 120 pulses with 2.0 per rolling and 2 sensors gives 120.0.
            _distance = _totalPedalCount * _pedalList.getDistancePerRolling() / _pedalList.getSensorCount();
            _createdMask |= MASK_DISTANCE;
        }

        return _distance;
    }

    public void finish(){

    }

    private int updateMinTime(int newVal, int minVal){
        // Returns the smaller value; on a tie the current minimum is kept.
        if(minVal <= newVal) return minVal;
        return newVal;
    }


}
