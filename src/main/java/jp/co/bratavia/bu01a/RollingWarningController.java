/*
 * Tracks whether the pedalling cadence stays at or above a threshold RPM and escalates when it
 * does not. start() moves the controller out of idle, and setRpm then waits for a first sample at
 * the threshold before arming. After that it times any stretch below the threshold and, through
 * _setTime, shows a warning caption after five seconds, beeps about once a second, then ends the
 * recording and locks in the over phase once the failure limit is reached. setTime advances the
 * same clock between samples, and reset() is the only way back to idle.
 */
package jp.co.bratavia.bu01a;

import jp.co.bratavia.bu01a.activities.base.run.RunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.lib.util.MethodLog;

//==============================================================
/**
 *
 *  転がり警告コントローラ
 *
 */
public class RollingWarningController
{

    /**
     * Phase values held in _phase; setRpm and setTime ignore the over phase, so only reset()
     * leaves it.
     */
    private static final byte PHASE_IDLE     = 0; // 動いていない
    private static final byte PHASE_STARTUP  = 1; // 起動中(回転開始待ち)
    private static final byte PHASE_DRIVE    = 2; // 回転中な状態
    private static final byte PHASE_WARNING  = 3; // 警告中
    private static final byte PHASE_OVER     = 4; // 警告限界超えた状態


    /**
     * Gap in elapsed milliseconds between warning sounds; the next sound is due at the elapsed
     * time of the last one plus this.
     */
    private static final int SOUND_MILLIS = 1000;

    //転がり可になってから警告状態に入るまでの経過時間(ミリ秒)
    private static final int WARNING_MILLIS = 5000;

    // 転がったままで警告状態が破られるまで時間(ミリ秒)
    private static final int FAILURE_MILLIS_TYPE_5s = 9900;
    /**
     * Failure limits count from the start of the low-RPM stretch, not from the warning, so type 1
     * leaves 4900 ms of warning after the 5000 ms grace and every other type leaves 9900 ms.
     */
    private static final int FAILURE_MILLIS_TYPE_10s = 14900;


    // owner
    private RunBaseActivity _activity;

    //現在のステータス
    private byte _phase;

    //しきい値
    private int _rpm_warning_type;
    /**
     * Starts at 40 from the constructor; setThresholdRpm replaces it only with positive values.
     */
    private int _thresholdRpm;

    //基準時間
    private int _baseMillis;

    // 次に警告音を鳴らす経過時間
    private int _soundMillis;


    //--------------------------------------------------------------
    /**
     *
     *  コンストラクタ
     *
     *
     *
     */
    public RollingWarningController(RunBaseActivity activity, int rpm_warning_type)
    {
        _thresholdRpm = 40;
        _phase = PHASE_IDLE;

        _activity = activity;
        _rpm_warning_type = rpm_warning_type;

        // reset() sets the phase to idle and clears the base time, so a new controller reacts to
        // nothing until start() is called.
        reset();
    }


    //--------------------------------------------------------------
    /**
     *
     *  リセット
     *
     *
     */
    public void reset()
    {
        _phase = PHASE_IDLE;
        // -1 means no low-RPM stretch is being timed; setTime stays inert while it is negative.
        _baseMillis = -1;
    }

    //--------------------------------------------------------------
    /**
     *
     *  しきい値RPMをセットする
     *
     *
     */
    public void setThresholdRpm(int rpm)
    {
        // Zero or negative values are ignored and the previous threshold is kept.
        if(rpm <= 0)
        {
            return;
        }
        _thresholdRpm = rpm;
    }


    //--------------------------------------------------------------
    /**
     *
     *  スタート指示
     *
     *
     */
    public void start()
    {
        // In any other phase, including over, start() has no effect; reset() must come first.
        if(_phase == PHASE_IDLE)
        {
            _phase = PHASE_STARTUP;
        }
    }

    //--------------------------------------------------------------
    /**
     *
     *  インターバルタイムをセット
     *
     *
     * @param millis
     * @param end
     */
    public void setTime(int millis, boolean end)
    {
        // A non-negative base time exists only while a low-RPM stretch is timed in the drive or
        // warning phase, so calls at other times are dropped.
        if(_baseMillis >= 0)
        {
            if(end)
            {
                // 指定時間を超えたタイミングに呼ばれた場合
                if((_phase == PHASE_DRIVE) || (_phase == PHASE_WARNING))
                {
                    // クリアしたわけではない
                    _phase = PHASE_STARTUP;
                    // Clearing the base re-arms the controller: it must see the threshold reached
                    // again in the startup phase before timing resumes.
                    _baseMillis = -1;

                    // 一番上に戻す
                    _setMeterCaption(-1);
                }
                return;
            }

            _setTime(millis);
        }
        return;
    }

    //--------------------------------------------------------------
    /**
     *
     *  回転をセット
     *
     *
     * @param millis
     * @param rpm
     * @param end
     */
    public void setRpm(int millis, int rpm, boolean end)
    {
        switch(_phase)
        {
        case PHASE_IDLE:
            // ignore.
            break;

        case PHASE_STARTUP:
            // 回転が来るのを待っている状態
            if(!end)
            {
                // Only a sample at or above the threshold arms the controller, so a rider who
                // never reaches it is never warned.
                if(rpm >= _thresholdRpm)
                {
                    _phase = PHASE_DRIVE;
                }
            }
            break;

        case PHASE_DRIVE:
        case PHASE_WARNING:
            // The end flag returns to startup as setTime does and drops any warning caption.
            if(end)
            {
                // loop 終了
                _phase = PHASE_STARTUP;
                _baseMillis = -1;

                // 一番上に戻す
                 _setMeterCaption(-1);
                break;
            }

            if(rpm < _thresholdRpm)
            {
                // 回っていない
                if(_baseMillis < 0)
                {
                    // The first low sample only records the start time, and later samples and
                    // setTime calls measure from it. Example: if the RPM drops at 1000 ms, a call
                    // at 6000 ms gives diff 5000 and enters the warning.
                    _baseMillis = millis;
                }
                else
                {
                    _setTime(millis);
                }
            }
            else
            {
                // 回っていない → 回った
                if(_phase == PHASE_WARNING)
                {
                    // Recovering above the threshold during a warning returns to drive and
                    // restores the caption; timing restarts from the next low sample.
                    _phase = PHASE_DRIVE;
                    _setMeterCaption(-1);
                }

                // 時間は初期化
                _baseMillis = -1;
            }
            break;

        case PHASE_OVER:
            // ignore
            break;
        }
    }

    private void _setTime(int millis)
    {
        int diff = millis - _baseMillis;

        // この状態で経過時間を調べる
        switch(_phase)
        {
        case PHASE_DRIVE:
            if(diff < WARNING_MILLIS)
            {
                return;
            }

            // 警告状態に移行
            _phase = PHASE_WARNING;
            // Setting the next sound time to the current diff makes the fall-through below play
            // the first warning sound at once.
            _soundMillis = diff;

            MethodLog.d("hayokoge");

            // caption
            _setMeterCaption(R.string.hrControlRpmUpMessage);

            // through
        case PHASE_WARNING:
            // 総合経過時間でチェック
            int threshold = _rpm_warning_type == 1 ? FAILURE_MILLIS_TYPE_5s : FAILURE_MILLIS_TYPE_10s;
            // Example for type 1: the RPM drops at 1000 ms and the warning starts at 6000 ms. If
            // calls land every second, it beeps at 6000 through 10000 ms, and a call at 10900 ms
            // reaches 9900 and ends the recording.
            if(diff >= threshold)
            {
                DataAggregater aggregater = _activity.getDataAggregater();
                if(aggregater != null)
                {
                    aggregater.finishRecord(5);
                }
                // 時間リセットなしに
                // 復帰できないようにする
                _baseMillis = -1;
                // With the base cleared and the phase over, neither setTime nor setRpm reacts
                // again until reset().
                _phase = PHASE_OVER;
            }
            else if(diff >= _soundMillis)
            {
                // Index 5 is the warning sound loaded by SoundManager.init. Beeps fire only when a
                // call arrives, so they are at least SOUND_MILLIS apart and their spacing depends
                // on how often callers report.
                _activity.getApp().getSoundManager().playSoundWithIndex(5);

                _soundMillis = diff +  SOUND_MILLIS;
            }
            break;

        }
    }


    //--------------------------------------------------------------
    /**
     *
     *  メータのキャプションをセットする
     *
     *
     * @param resid
     */
    private void _setMeterCaption(int resid)
    {
        MeterView meterView = _activity.getMeterView();
        // Without a meter view the caption change is skipped and only logged.
        if(meterView == null)
        {
            MethodLog.d("null");
            return;
        }
        MethodLog.d("stringId:%s", resid);
        meterView.setCaption(resid);
    }


}
