/*
 * Collects per-step maximum cadence and power during a stepped power test and, when an export
 * builder is given, a per-step CSV summary. begin resets the step list and sets the run limit to
 * the end of the program steps; next ticks _stepBuilder while aggregation is on;
 * programIndexChanged and the last failing next close a step through summaryBuilder. finish swaps
 * in the step CSV buffer, fills untaken steps with NaN results and marks whether cadence rose into
 * the next step. createStepResultList turns the collected steps into a result list afterward.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResult;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResultList;
import jp.co.bratavia.bu01a.data.program.list.assistant.PowerTestAssistantData;
import jp.co.bratavia.bu01a.data.program.list.assistant.PowerTestProgramAssistantList;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * パワーテスト
 */
public final class PowerTestResultRunner extends TotalResultRunner
{
    /**
     * Collects the maxima of the current step; summary closes a step and the results are read from
     * getMaxRpm and getMaxPower.
     */
    private ResultSummarizeBuilder _stepBuilder;
    /**
     * One result per program step in step order; created in begin, so it is null until then.
     */
    private List<PowerTestStepResult> _tempList;

    /** ステップ集計ＣＳＶ出力構築クラス */
    private StepExportBuilder _stepExportBuilder;
    /**
     * Spare buffer swapped with the export builder's buffer in finish.
     */
    private StringBuilder _tempStringBuilder;

    /**
     * Columns per step, the length of the layout array; it stays 0 without an export builder.
     */
    private int _listColumnCount;
    private int _defaultColumnCount;
    /**
     * コンストラクタ
     */
    public PowerTestResultRunner(ExportBuilder builder, int defaultColumnCount) {
        _defaultColumnCount = defaultColumnCount;
        byte[] data = null;
        // The column layout and step CSV builder exist only with an export builder; otherwise init
        // gets a null layout.
        if( builder != null ) {
            data = new byte[]{
                16,
                15,
                8,
                2,
                4,
                9,
                10,
                11,
            };
            _listColumnCount = data.length;

            _stepExportBuilder = new StepExportBuilder(defaultColumnCount, _listColumnCount);
            _tempStringBuilder = new StringBuilder();
        }
        init( 0, 2, builder, data, defaultColumnCount);

        _stepBuilder = new ResultSummarizeBuilder();
        _stepBuilder.setup( 30 );
    }

    @Override
    public boolean begin(int startMode)
    {
        if( ! super.begin( startMode) ) {
            return false;
        }

        // The step builder restarts on every begin with an interval of 0.
        _stepBuilder.begin( this, 0 );
        // The list is reused on later begins and sized to the program step count on the first.
        if( _tempList != null ) {
            _tempList.clear();
        } else {
            _tempList = new ArrayList<>(getProgramAssistantList().getProgramDataList().getStepCount());
        }

        if( _stepExportBuilder != null ) {
            _stepExportBuilder.begin(
                getProgramAssistantList().getProgramDataList());
            _tempStringBuilder.setLength(0);
            getExportBuilder().setColumnCount(_listColumnCount);
        }

        // ランナーが停止される時間を指定する
        setLimitMillis( createCompletedProgramStepMillis() );

        return true;
    }

    /**
     * ステップが切り替わった時に呼び出される
     */
    @Override
    protected void programIndexChanged(int newIndex, int calcLimitMillis) {
        super.programIndexChanged(newIndex, calcLimitMillis);
        summaryBuilder(calcLimitMillis);
    }

    /**
     * 奇数インデックスの時にステップの集計結果を確定する
     */
    private void summaryBuilder(int newIndex)
    {
        // Only odd values close a step: value n reads assistant data at n-1, e.g. 1 reads index 0
        // and 3 reads index 2, matching the i*2 indexing in finish.
        if( (newIndex & 1) == 0 ) {
            // 偶数時は無視
            return;
        }
        // ステップ切り替わり時の Max 集計
        if( !_stepBuilder.summary( this ) ) {
            return;
        }

        PowerTestProgramAssistantList powerTestAssitant = getProgramAssistantList().getPowerTestAssitantList();
        PowerTestAssistantData stepData = powerTestAssitant.getAssistantDataAtIndex(newIndex - 1);
        _tempList.add( PowerTestStepResult.create(
            stepData.getData().getTime(),
            stepData.getTorque(),
            _stepBuilder.getMaxRpm(),
            _stepBuilder.getMaxPower()) );

        // ユーザのＣＳＶデータ集計
        if( _stepExportBuilder != null ) {
            _stepExportBuilder.summaryStep(
                getExportBuilder(),
                powerTestAssitant.getProgramDataList(),
                newIndex);
        }
    }

    @Override
    public boolean next() {
        if( ! super.next() ) {
            // When the run ends this closes the step still open, e.g. index 4 gives 5, which is
            // odd and is summarized, while an odd index gives an even value, which is ignored.
            summaryBuilder(getProgramIndex()+1);
            return false;
        }

        // 集計
        if (isAggregateEnabled()) {
            if( _stepBuilder != null ) {
                _stepBuilder.tick(this);
            }
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();

        if( _stepExportBuilder != null ) {
            // バッファを結果ビルダに受け渡して、バッファをテンポラリにする
            ExportBuilder exportBuilder = getExportBuilder();
            _stepExportBuilder.finish(
                exportBuilder,
                _tempStringBuilder);

            // The step CSV is written into the spare buffer, which then becomes the export buffer
            // while the old export buffer is kept as the next spare.
            StringBuilder tmp = exportBuilder.getStringBuilder();
            exportBuilder.setStringBuilder(_tempStringBuilder);
            _tempStringBuilder = tmp;

            int columnCount;
            // E.g. 8 columns per step and 3 valid steps give 24, raised to the default count when
            // that is larger.
            columnCount = _listColumnCount * _stepExportBuilder.getValidStepCount();
            if( columnCount < _defaultColumnCount ) {
                columnCount = _defaultColumnCount;
            }
            getExportBuilder().setColumnCount(columnCount);
        }

        // 未実施のステップは NaN で埋める
        PowerTestProgramAssistantList powerTestAssitant = getProgramAssistantList().getPowerTestAssitantList();
        int completeStep = powerTestAssitant.getProgramDataList().getStepCount();
        // Steps never reached get NaN maxima with their program time and torque, so the list
        // always has one entry per program step.
        for (int i = _tempList.size(); i < completeStep; i++) {
            PowerTestAssistantData stepData = powerTestAssitant.getAssistantDataAtIndex(i*2);
            _tempList.add( PowerTestStepResult.create(
                stepData.getData().getTime(),
                stepData.getTorque(),
                Float.NaN,
                Float.NaN) );
        }

        int count = _tempList.size();
        // Each result is flagged when the next step's max cadence is higher; a NaN next value
        // leaves the flag of the earlier result unset.
        if (count > 1) {
            PowerTestStepResult prev = _tempList.get(0);
            for (int i = 1; i < count; i++) {
                PowerTestStepResult next = _tempList.get(i);

                float nextMaxPw = next.getMaxRpm();
                if( !Float.isNaN(nextMaxPw) ) {
                    prev.setNextMaxRpmIsGraterThanThis(prev.getMaxRpm() < nextMaxPw);
                }

                prev = next;
            }
        }
    }

    @Override
    protected int getUnitRepeatCount()
    {
        // Without step export one unit is written; with it, one unit per valid step, at least one.
        if( _stepExportBuilder == null ) {
            return 1;
        }
        int validStepCount = _stepExportBuilder.getValidStepCount();
        if( validStepCount==0 ) {
            validStepCount = 1;
        }
        return validStepCount;
    }

    /**
     * ステップ集計データの作成
     */
    public PowerTestStepResultList createStepResultList(float calcWattParam) {
        // Returns null before begin has run; otherwise the current list is copied into an array.
        if( _tempList != null ) {
            return PowerTestStepResultList.create( _tempList.toArray(new PowerTestStepResult[_tempList.size()]), calcWattParam);
        }
        return null;
    }
}
