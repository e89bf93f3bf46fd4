/*
 * Wingate result runner built on step-graph results. It tracks program indices in flat mode and
 * produces a step summary at each 5000 ms boundary.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * Wingateの結果
 */
public class WingateResultRunner extends GraphStepDataResultRunner
{
    private int _nextStepSummarizeTime;

    /**
     * コンストラクタ
     */
    public WingateResultRunner(ExportBuilder exBuilder, int exMaxCol)
    {
        init(60,
                14,
                TotalResultRunner.PROGRAM_MODE_FLAT, exBuilder,
                exBuilder == null ? null : new byte[]{14, 2, 4}, exMaxCol);
    }

    /**
     * 結果用の場合のみステップを集計する
     */
    @Override
    protected boolean isNeedStepSummarize()
    {
        // Step summaries are collected only when there is no export builder.
        return forResult();
    }

    // ----
    @Override
    protected int getStepDataMaxCount()
    {
        // 5000ミリ秒ごとに集計する
        return CalcTool.convertSecondToMillis(
                getProgramAssistantList().getTotalTime()) / 5000;
    }

    // ----
    /**
     * 開始
     */
    @Override
    public boolean begin(int startMillis)
    {
        if (super.begin(startMillis) == false) { return false; }
        // The first boundary is at 5000 ms.
        _nextStepSummarizeTime = 5000;
        return true;
    }

    @Override
    public boolean next()
    {
        if (super.next() == false) { return false; }
        // The while catches up when one sample jumps over several boundaries. Going from 4900 to
        // 15100 ms calls summary three times and leaves the next boundary at 20000.
        while (getNowMillis() >= _nextStepSummarizeTime) {
            summary();
            _nextStepSummarizeTime += 5000;
        }
        return true;
    }
}
