/*
 * Result runner for power training that only calls the inherited interval runner's init with fixed
 * arguments.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * パワートレーニングのリザルトランナー
 */
public final class PowerTrainingResultRunner extends InterResultRunner
{
    /**
     * コンストラクタ
     */
    public PowerTrainingResultRunner(ExportBuilder builder)
    {
        init( 158, 142,
            2, builder,
            (byte) 15 );
    }
}
