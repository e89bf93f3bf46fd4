/*
 * Runner for customised programs that, when given an export builder, writes the columns step,
 * seconds within step, load, RPM, power and heart rate.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * カスタマイズ用リザルトランナー.
 */
public final class CustomizeResultRunner extends TotalResultRunner {

	/**
	 * コンストラクタ.
	 */
	public CustomizeResultRunner(ExportBuilder builder, int blockFlag) {
		super();

		byte[] pbArray = null;
		if( builder != null ) {
			// 出力列: ステップ、ステップ内の秒、負荷(トルクはkp、ワットは設定パワー)、回転数、パワー、心拍.
			if(blockFlag == 3) {
				pbArray = new byte[] { 16, 15, 8, 2, 4, 9 };
			} else {
				pbArray = new byte[] { 16, 15, 6, 2, 4, 9 };
			}
		}

		// 集計項目マスク, 項目フラグ, パートマスク(全部)
		init(62, 1, builder, pbArray, -1);
	}

}
