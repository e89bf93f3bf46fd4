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
			if(blockFlag == 3) {
				pbArray = new byte[] { };
			} else {
				pbArray = new byte[] { };
			}
		}

		// 集計項目マスク, 項目フラグ, パートマスク(全部)
		init(62, 1, builder, pbArray, -1);
	}

}
