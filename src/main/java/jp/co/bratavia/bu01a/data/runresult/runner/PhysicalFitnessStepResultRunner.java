/*
 * Collects heart rate, cadence and power for a three-step physical fitness test and turns them
 * into graph data when the run ends. After begin, each next call ticks a one-second and a 100 ms
 * averaging builder. One-second averages taken after the average phase (_avTotalTime) go through
 * chkStepTotalTime into one of three step lists, and 100 ms averages feed running sums and the HR
 * max update. finish must follow, since finishStep reduces each step list to one heart-rate/power
 * point, builds the power and VO2 point and line data, then setLevel and the base finish run. The
 * export time getter override makes exported times restart after the average phase.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import java.util.List;

import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessGraphData;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessStepData;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * 体力測定(２分法)のリザルトランナー
 */
public class PhysicalFitnessStepResultRunner extends PhysicalFitnessBaseResultRunner
    implements ExportSummarizeBuilder.ITimeGetter
{

    /**
     * Length of the average phase in ms, read in setup; it stays 0 when no fitness extension data
     * is given, so step timing then starts at run start.
     */
    private int _avTotalTime;

    /** ２分法データリスト */
    private PhysicalFitnessDataList[] _wData;

    /**
     * Running sums and sample count of 100 ms averages, reset in begin and at every one-second
     * tick.
     */
    private float _pw100, _hr100, _ct100;
    /**
     * Same sums, but only for 100 ms samples where isHr100 holds; reset only in begin, so they
     * cover the whole run.
     */
    private float _sm_pw100, _sm_hr100, _sm_ct100;

    /**
     * One-second averaging builder; its ticks drive step classification in setDataList.
     */
    private ResultSummarizeBuilder _builder;
    /**
     * 100 ms averaging builder; its ticks drive setDataList100.
     */
    private ResultSummarizeBuilder _builder100;

    @Override
    public int getNowMillis(ExportSummarizeBuilder builder, ResultRunner runner)
    {
        // Subtracts the average phase only once elapsed time passes it, e.g. 150000 ms with a
        // 120000 ms phase gives 30000, while 100000 ms stays 100000.
        int ret = runner.getNowMillis();
        int avTotalTime = _avTotalTime;
        if (ret > avTotalTime) {
            ret -= avTotalTime;
        }
        return ret;
    }

    /**
     * コンストラクタ
     */
    public PhysicalFitnessStepResultRunner(ExportBuilder builder, int defaultColumnCount) {
        init(0, 0, builder,
            new byte[] {
                14,
                8,
                2,
                3,
                9,
                10,
            },
            defaultColumnCount);

        // Exported times come through getNowMillis above only when an export builder exists.
        if( builder != null ) {
            getExportSummarizeBuilder().setTimeGetter(this);
        }

        _builder = new ResultSummarizeBuilder();
        _builder.setup( 522 );
        _builder100 = new ResultSummarizeBuilder();
        _builder100.setup( 522 );
    }

    @Override
    public boolean setup(
        RunResult result,
        ProgramDataList programDataList,
        TorqueDataList torqueDataList,
        RevolutionDataList revolutionDataList,
        HeartRateDataList heartRateDataList,
        HeartRateDataList heartRateDataList2,
        EventFlagDataList eventFlagDataList,
        PedalPulseDataList pedalPulseDataList,
        ExtendData extendData) {
        super.setup(
            result,
            programDataList,
            torqueDataList,
            revolutionDataList,
            heartRateDataList,
            heartRateDataList2,
            eventFlagDataList,
            pedalPulseDataList,
            extendData);

        ExtendData physicalFitnessExDataList = null;
        if( extendData != null ) {
            physicalFitnessExDataList = extendData.getPhysicalFitnessData();
        }
        // Without extension data _avTotalTime keeps its value from an earlier setup, and setup
        // still returns true.
        if( physicalFitnessExDataList != null ) {
            // ２分法の平均合計時間を取得
            _avTotalTime = physicalFitnessExDataList
                .getPhysicalFitnessData()
                .getAverageTotalTime();
        }
        return true;
    }

    @Override
    public boolean begin(int startMode)
    {
        if( ! super.begin(startMode) ) {
            return false;
        }

        // Slot i-2 holds step i, so steps 2, 3 and 4 map to slots 0, 1 and 2, matching the indexes
        // chkStepTotalTime returns.
        _wData = new PhysicalFitnessDataList[3];
        for( int i= 2; i<=4; i++ ) {
            _wData[i-2] = new PhysicalFitnessDataList(getRunResult().getGender());
        }

        _wtData = new PhysicalFitnessDataList(getRunResult().getGender());
        _vo2Data = new PhysicalFitnessDataList(getRunResult().getGender());

        init();

        if( _builder != null ) {
            // 1秒平均集計のセットアップ
            _builder.begin( this, 1000 );
        }
        if( _builder100 != null ) {
            // 100msec平均集計のセットアップ
            _builder100.begin( this, 100 );
        }
        _pw100 = 0;
        _hr100 = 0;
        _ct100 = 0;
        _sm_pw100 = 0;
        _sm_hr100 = 0;
        _sm_ct100 = 0;

        return true;
    }

    @Override
    public boolean next() {
        if( ! super.next() ) {
            return false;
        }

        // Each builder returns true only when its interval has filled, so the data lists grow once
        // per second and once per 100 ms.
        if( _builder.tick(this) ) {
            setDataList();
        }
        if( _builder100.tick(this) ) {
            setDataList100();
        }
        return true;
    }

    @Override
    public void finish() {
        // finishStep has to run before setLevel and super.finish so the graph data is set before
        // those steps.
        finishStep();
        setLevel();
        super.finish();
    }

    /**
     * 終了
     */
    private void finishStep()
    {
        // Mean heart rate of the first step that has samples, truncated; e.g. step means of 111.6
        // and 130 bpm give 111; it is the start of the power line.
        int stepPwc = 0;
        for( int i= 2; i<=4; i++ ) {
            float hrSum = 0;
            float pwSum = 0;
            float count = 0;
            for (PhysicalFitnessStepData data : _wData[i-2].getList()) {
                hrSum += data.getBpm();
                pwSum += data.getAveragePower();
                count++;
            }

            // Each step adds one point with its mean heart rate and mean power. A step with no
            // samples adds no point.
            if (count == 0) {
                continue;
            }
            _wtData.add(
                0,
                hrSum / count,
                0,
                pwSum / count);

            if (stepPwc == 0) {
                stepPwc = (int)(hrSum / count);
            }
        }

        List<PhysicalFitnessGraphData> list;

        // ================================
        // ワットグラフ：点描画データ
        list = _wtData.getPointList();
        // Points are added in the order _wtData holds them, one per step that had samples.
        for( int i= 0; i<_wtData.getList().size(); i++ ) {
            PhysicalFitnessStepData data = _wtData.getList().get(i);

            float bpm = data.getBpm();
            float pw = data.getAveragePower();
            list.add(
                i,
                new PhysicalFitnessGraphData(
                    bpm,
                    pw));
        }
        setGraphWtPointData(_wtData.getPointList());

        // ワットグラフ：ライン描画データ
        _wtData.calcStepParameter( 0 );
        list = _wtData.getGraphList();

        // Samples the line from stepPwc up to the test heart rate in tenths of the span above 100
        // bpm, e.g. test HR 170 gives a 7 bpm step: 111, 118 and so on up to 167.
        for( float bpm= stepPwc; bpm<=getTestHr(); bpm+=(getTestHr()-100.0f)/10.0f ){
            float pw = _wtData.calcRamp(bpm);

            list.add(
                new PhysicalFitnessGraphData(
                    bpm,
                    pw));
        }
        setGraphWtData(_wtData.getGraphList());

        // ================================
        // VO2グラフ：点描画データ
        list = _vo2Data.getPointList();
        // For each step point, the power at its heart rate gives a VO2 value, which becomes both a
        // VO2 point and a sample for the VO2 line.
        for( int i= 0; i<_wtData.getList().size(); i++ ) {
            PhysicalFitnessStepData data = _wtData.getList().get(i);

            float pw = _wtData.getStepPwc(data.getBpm());
            float bpm = data.getBpm();
            float vo2 = _wtData.getVo2(pw);

            _vo2Data.add(
                0,
                bpm,
                0,
                vo2);

            list.add(
                i,
                new PhysicalFitnessGraphData(
                    bpm,
                    vo2));
        }
        setGraphVo2PointData(_vo2Data.getPointList());

        // VO2グラフ：ライン描画データ（心拍0から整数刻み）
        _vo2Data.calcStepParameter( 0 );
        list = _vo2Data.getGraphList();
        // The cast truncates after each addition, e.g. test HR 175 gives bpm 0, 17, 34 and so on
        // rather than multiples of 17.5.
        for( int bpm= 0; bpm<=getTestHr(); bpm=(int)(bpm+getTestHr()/10.0f) ){
            float vo2 = _vo2Data.calcRamp(bpm);
            list.add(
                new PhysicalFitnessGraphData(
                    bpm,
                    vo2));
        }
        setGraphVo2Data(_vo2Data.getGraphList());
    }

    private void setDataList()
    {
        // Time is measured from the end of the average phase; samples still inside that phase
        // leave both the step lists and the total time unchanged.
        final int nowTime = getNowMillis() - _avTotalTime;
        if( nowTime < 0 ) {
            return;
        }

        float hr = _builder.getAverageHeartRate();
        float rpm = _builder.getAverageRpm();
        float pw = _builder.getAveragePower();

        // 各段階の合計測定時間ごとにデータを振り分ける
        int step = chkStepTotalTime(nowTime);
        // Samples outside every step's measurement window (-1) are dropped, but the total time is
        // still updated.
        if( step >= 0 ) {
            _wData[step].add(
                nowTime,
                hr,
                rpm,
                pw);
        }

        // クリア
        _pw100 = 0;
        // One-second ticks restart the 100 ms sums, so these hold only the current second.
        _hr100 = 0;
        _ct100 = 0;

        setTotalTime((float) nowTime);
    }
    private void setDataList100()
    {
        final int nowTime = getNowMillis() - _avTotalTime;
        if( nowTime < 0 ) {
            return;
        }

        final float hr = _builder100.getAverageHeartRate();
        final float rpm = _builder100.getAverageRpm();
        final float pw = _builder100.getAveragePower();

        // Every 100 ms sample goes into the per-second sums; only those that pass isHr100 also go
        // into the run-wide sums.
        _pw100 += pw;
        _hr100 += hr;
        _ct100++;

        // HRmaxを強制的に更新
        enableHrMax(hr);

        // HRmax範囲のデータをtmpに複製
        if( isHr100() ) {
            _sm_pw100 += pw;
            _sm_hr100 += hr;
            _sm_ct100++;
        }

        setTotalTime(nowTime);
    }

    /**
     * 経過時間から、２分法の段階を判定
     */
    private int chkStepTotalTime(float nowTime) {
        // Each step keeps only its last 60 s. With steps of 180000 ms each, the windows are
        // [120000, 180000), [300000, 360000) and [480000, 540000).
        float time0 = getTotalTime(2);
        float time1 = getTotalTime(2)-60000;
        float time2 = getTotalTime(2);

        float time3 = getTotalTime(3);
        float time4 = getTotalTime(3)+time2-60000;
        float time5 = getTotalTime(3)+time2;

        float time6 = getTotalTime(4);
        float time7 = getTotalTime(4)+time5-60000;
        float time8 = getTotalTime(4)+time5;

        // Steps with a total time of zero are skipped, and any time at or after the end of step 4
        // gives -1.
        if( nowTime < time8 ) {
            if( time0 > 0 && nowTime >= time1 && nowTime < time2 ) {
                return 0;
            }
            if( time3 > 0 && nowTime >= time4 && nowTime < time5 ) {
                return 1;
            }
            if( time6 > 0 && nowTime >= time7 && nowTime < time8 ) {
                return 2;
            }
        }
        return -1;
    }

}
