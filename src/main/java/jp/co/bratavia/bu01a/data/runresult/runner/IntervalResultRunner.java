/*
 * Runner for interval programs that uses the shared pairwise step summarising with fixed masks and
 * seconds-within-step as its time column.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * 「インターバル」用のリザルトランナー.
 *
 */
public final class IntervalResultRunner extends InterResultRunner {

	/**
	 * コンストラクタ.
	 */
	public IntervalResultRunner(ExportBuilder builder) {
		super();

		// 集計項目を定義.
		int infoMask = 158;


		// サマライザの集計項目.
		int sInfoMask = 142;


		init(infoMask,
				sInfoMask,
				2,
				builder,
				(byte) 15);
	}

}
