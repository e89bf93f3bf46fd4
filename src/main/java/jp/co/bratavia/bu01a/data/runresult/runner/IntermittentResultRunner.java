/*
 * Runner for intermittent programs that uses the shared interval-style step summarising, with a
 * caller-chosen summarizer mask.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * 「間欠」用のリザルトランナー.
 *
 */
public final class IntermittentResultRunner extends InterResultRunner {

	/**
	 * コンストラクタ.
	 */
	public IntermittentResultRunner(ExportBuilder builder, int sInfoMask) {
		super();

		// 未指定ならサマライザの標準マスク.
		if(sInfoMask == 0x00){
			// A mask of 0 selects the same summarizer mask the interval runner uses.
			sInfoMask =	142;
		}


		// 集計項目を定義.
		int infoMask = 158;


		init(infoMask,
				sInfoMask,
				2,
				builder,
				(byte) 15);
	}

}
