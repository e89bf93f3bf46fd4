/*
 * Adds summarizing to ResultRunner. A ResultSummarizeBuilder aggregates values for the result, and
 * an optional ExportSummarizeBuilder builds export rows; begin, next and finish drive both.
 * Subclasses choose the setup through init, which must run before begin. On each next, the program
 * mode decides whether the current sample is aggregated, tracking the program index at the current
 * time and reporting changes through programIndexChanged, which passes a step number to the export
 * builder. Having an export builder makes the runner an export runner; otherwise it is a result
 * runner.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.runresult.part.PowerPart;
import jp.co.bratavia.bu01a.data.runresult.part.RpmPart;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * サマリー対応
 * グラフ対応は派生クラスが実装
 */
public abstract class TotalResultRunner extends ResultRunner
{
    /** プログラムインデックスを使用せず、常に集計するモード */
    protected static final int PROGRAM_MODE_NIL = 0;

    /** プログラムインデックスを追跡して、常に集計するモード */
    protected static final int PROGRAM_MODE_FLAT = 1;

    /** 運動と休憩が交互に並ぶプログラムで、休憩を除いて集計する */
    protected static final int PROGRAM_MODE_WITH_REST = 2;

    // ----
    private int _programMode;

    // ----
    // 集計担当
    private ResultSummarizeBuilder _builder;

    // エクスポート行担当（と集計)
    private ExportSummarizeBuilder _exportSummarizeBuilder;

    // 集計が有効かどうか
    private boolean _isAggregateEnabled;

    // 現在のプログラムインデックス(進行していない場合は-1)
    private int _progIndex;


    /**
     * コンストラクタ
     */
    protected TotalResultRunner() { }

    // ----
    // 結果用かどうか
    protected boolean forResult()
    {
        // Result use and export use are told apart only by whether an export builder exists.
        return _exportSummarizeBuilder == null;
    }

    // ----
    // エクスポート用かどうか
    protected boolean forExport()
    {
        return _exportSummarizeBuilder != null;
    }

    /**
     * 設定
     */
    protected void init(int summarizeKind, int programMode,
            ExportBuilder exBuilder, byte[] exInfo, int maxExportCount)
    {
        // A summarizeKind of 0 leaves _builder null, and the summary getters then return 0 or
        // null.
        if (summarizeKind != 0) {
            _builder = new ResultSummarizeBuilder();
            _builder.setup(summarizeKind);
        }
        _programMode = programMode;
        // Export is set up only when both the builder and the column info are given. The column
        // count is raised to at least the info length, so maxExportCount -1 with 5 entries gives
        // 5.
        if (exBuilder != null && exInfo != null) {
            int exColCount = exInfo.length;
            if (maxExportCount < exColCount) {
                maxExportCount = exColCount;
            }
            exBuilder.setColumnCount(maxExportCount);

            _exportSummarizeBuilder = new ExportSummarizeBuilder();
            _exportSummarizeBuilder.setup(exBuilder, exInfo);
        }

        // ResultRunner is asked to produce calorie values if either builder needs them.
        boolean isCa;
        if (_builder != null && _builder.isContainCalorie()) {
            isCa = true;
        }
        else {
            if (_exportSummarizeBuilder != null &&
                    _exportSummarizeBuilder.isContainCalorie()) {
                isCa = true;
            }
            else {
                isCa = false;
            }
        }
        setCreateCalorieNeeded(isCa);
    }

    /**
     * エクスポートビルダーの取得
     */
    public ExportSummarizeBuilder getExportSummarizeBuilder()
    {
        return _exportSummarizeBuilder;
    }

    /**
     * エクスポートビルダーの取得
     */
    public ExportBuilder getExportBuilder()
    {
        return _exportSummarizeBuilder != null ?
                _exportSummarizeBuilder.getExportBuilder() : null;
    }

    /**
     * サマリー時の最大パワー
     */
    public float getSummarizeMaxPower()
    {
        return _builder != null ? _builder.getMaxPower() : 0.0f;
    }

    /**
     * サマリー時の仕事量
     */
    public float getSummarizeWork()
    {
        return _builder != null ? _builder.getWorkJ() : 0.0f;
    }


    /**
     * エクスポートビルダーから単位一覧の行を追加する
     */
    public void appendUnitList()
    {
        if (_exportSummarizeBuilder != null) {
            _exportSummarizeBuilder.appendUnitList(getUnitRepeatCount());
        }
    }

    // ----
    /**
     * 開始
     * 開始できない場合はfalse
     */
    @Override
    public boolean begin(int startMillis)
    {
        if (super.begin(startMillis) == false) { return false; }

        if (_builder != null) {
            _builder.begin(this, -1);
        }

        // -1 means no program has been seen yet, so the first real index found counts as a change.
        _progIndex = -1;

        if (_exportSummarizeBuilder != null) {
            _exportSummarizeBuilder.begin(this, startMillis);
        }

        return true;
    }

    // ----
    /**
     * 次のデータを呼び出す
     * Programのインデックス番号の変化を探し、集計が有効な時だけ集計する。
     */
    @Override
    public boolean next()
    {
        boolean isNext = super.next();
        // When the data runs out, the export builder is asked to write the last row before false
        // is returned.
        if (isNext == false) {
            if (_exportSummarizeBuilder != null) {
                // 最後の行を作成させる
                _exportSummarizeBuilder.summary(this);
            }
        }
        // Evaluated on every call, the final one included, so isAggregateEnabled reflects the
        // latest position for subclasses.
        _isAggregateEnabled = checkAggregateEnabled();
        if (isNext == false) { return false; }

        // Samples outside aggregation still advance the run but reach neither builder.
        if (_isAggregateEnabled == false) { return true; }

        if (_builder != null) {
            _builder.tick(this);
        }

        if (_exportSummarizeBuilder != null) {
            _exportSummarizeBuilder.tick(this);
        }

        return true;
    }

    private boolean checkAggregateEnabled()
    {
        // NIL never looks at the program list and always aggregates. FLAT tracks the index and
        // always aggregates. WITH_REST treats odd indices as rest. _progIndex starts at -1 and -1
        // & 1 is 1, so WITH_REST also skips samples until a program index is found.
        switch (_programMode) {
        default:
        case PROGRAM_MODE_NIL:
            break;

        case PROGRAM_MODE_FLAT:
            setProgramIndexIfNeeded();
            break;

        case PROGRAM_MODE_WITH_REST:
            setProgramIndexIfNeeded();
            if ((_progIndex & 1) != 0) {
                return false; // 休憩では更新しない
            }
            break;
        }
        return true;
    }

    private void setProgramIndexIfNeeded()
    {
        // Looks up the floor index at the current second. A negative result or an unchanged index
        // leaves the state as it is.
        int now = getNowMillis();
        int nowProgIndex = getProgramAssistantList().searchFloorIndexAtTime(
                CalcTool.convertMillisToSecond(now));

        if (nowProgIndex == _progIndex) { return; }
        if (nowProgIndex < 0) { return; }

        // The callback runs before the field is updated, so getProgramIndex still returns the old
        // index inside programIndexChanged.
        programIndexChanged(_progIndex, nowProgIndex);
        _progIndex = nowProgIndex;
    }

    /**
     * 現在のプログラムインデックスを取得する
     */
    protected int getProgramIndex() { return _progIndex; }

    /**
     * 継承先で変化を監視して処理で使用する
     */
    protected void programIndexChanged(int oldIndex, int newIndex)
    {
        if (_exportSummarizeBuilder != null) {
            _exportSummarizeBuilder.setProgramIndex(newIndex);

            // ステップ値を算出する
            int stepVal = newIndex;
            // The loop body runs once and only gives the switch a break target. NIL keeps the raw
            // index, and FLAT adds 1, so index 0 is step 1. WITH_REST maps even index 4 to step 3.
            // An odd index returns before setStep, so the export builder gets the new program
            // index but keeps its previous step.
            do {
                switch (_programMode) {
                default:
                case PROGRAM_MODE_NIL:
                    break; // 何もしない

                case PROGRAM_MODE_FLAT:
                    stepVal = newIndex + 1; // 休憩がないので、インデックス+1が実STEP
                    break;

                case PROGRAM_MODE_WITH_REST:
                    // 休憩時は集計しないので、まず偶数でなければ休憩
                    if ((stepVal & 1) != 0) { return; }
                    stepVal = (stepVal / 2) + 1; // 実STEPはこのやり方でわかる
                    break;
                }
                break;
            } while (true);

            _exportSummarizeBuilder.setStep(stepVal);
        }
    }

    // ----
    /**
     * 終了
     */
    @Override
    public void finish()
    {
        // The summary builder is finalized first, then the export row, and the base finish runs
        // last.
        if (_builder != null) {
            _builder.summary(this);
        }

        if (_exportSummarizeBuilder != null) {
            // 行をここで作成して終わる
            _exportSummarizeBuilder.summary(this);
        }

        super.finish();
    }

    // ----
    /**
     * 集計が有効かどうかを返す。継承先で使用する。
     */
    protected boolean isAggregateEnabled()
    {
        return _isAggregateEnabled;
    }

    // ----
    // 単位の繰り返し回数があれば派生クラスが設定する
    protected int getUnitRepeatCount()
    {
        // 1 means the unit list is written once.
        return 1;
    }

    // ----
    public RpmPart setRpmPart(RpmPart rpmPart)
    {
        // Returns null when there is no summary builder or rpm is not part of its summary.
        // Otherwise it fills the given part, or a new one if none is given, with the average and
        // maximum.
        if (_builder == null || _builder.isContainRpm() == false) { return null; }
        if (rpmPart == null) {
            rpmPart = new RpmPart();
        }

        rpmPart.setup(_builder.getAverageRpm(), _builder.getMaxRpm());
        return rpmPart;
    }

    public PowerPart setPowerPart(PowerPart powerPart)
    {
        if (_builder == null || _builder.isContainPower() == false) { return null; }
        if (powerPart == null) {
            powerPart = new PowerPart();
        }

        // The time of maximum power is kept in milliseconds and handed to the part in seconds.
        powerPart.setup(_builder.getAveragePower(), _builder.getMaxPower(),
                CalcTool.convertMillisToSecond(_builder.getMaxPowerTime()));
        return powerPart;
    }

    // ----
    /**
     * 最大トルクを取得する
     */
    public float createMaxTorque()
    {
        return _builder != null ? _builder.getMaxTorque() : 0.0f;
    }

    // ----
    public ResultGraphDataList createGraphDataList()
    {
        // Returns no graph by default; subclasses that draw graphs override this.
        return null;
    }
}
