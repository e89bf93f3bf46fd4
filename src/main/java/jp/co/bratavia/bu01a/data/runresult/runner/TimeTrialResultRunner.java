/*
 * Configures the total-result runner for a time trial with a fixed summary kind and no program
 * tracking; export columns are set only when an ExportBuilder is given.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.file.ExportBuilder;

public class TimeTrialResultRunner extends TotalResultRunner
{
    /**
     * コンストラクタ
     */
    public TimeTrialResultRunner(ExportBuilder exBuilder, int maxIndex)
    {
        init(4502,
                PROGRAM_MODE_NIL, exBuilder,
                exBuilder == null ? null : new byte[]{14, 12, 7, 2, 4}, maxIndex);
    }
}
