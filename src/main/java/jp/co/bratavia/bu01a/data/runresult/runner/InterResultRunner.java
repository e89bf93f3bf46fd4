/*
 * Shared base for interval-style runners whose program steps alternate in pairs. Each pair yields
 * one step data entry, closed when the program index moves to an odd index. The run limit is set
 * to the time at which the program steps complete. When an export builder is given, the columns
 * are step, a chosen time code, load, RPM and power.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * リザルトランナー(インターバルとかの共通のもの).
 *
 * このクラスを継承した「インターバル」「間欠」等のための基底クラス。
 *
 */
public abstract class InterResultRunner extends GraphStepDataResultRunner {

	@Override
	protected int getStepDataMaxCount(){
		ProgramAssistantList pAssList = getProgramAssistantList();
		// One entry per pair of steps, rounded up: 5 steps give (5 + 1) / 2 = 3, and 4 give 2.
		return (pAssList.getProgramDataList().getCount()+1) / 2;
	}


	public InterResultRunner() {
		super();
	}

	/**
	 * init.(他の「サマライザ」等も一緒に扱うタイプとして定義).
	 * @param infoMask itemList の指定
	 * @param sInfoMask サマライザのinfoMask指定
	 * @param itemFlag
	 * @param builder
	 */
	protected void init(int infoMask, int sInfoMask, int itemFlag, ExportBuilder builder, byte dataType){
		// dataType picks the time column; without a builder no column list is passed.
		super.init(infoMask,
				sInfoMask,
				itemFlag,
				builder,
				// 出力列: ステップ、dataType(ステップ内の秒)、負荷、回転数、パワー.
				(builder != null) ?
						new byte[] { 16, dataType, 8, 2, 4 } :
							null,
						-1);
	}

	/**
	 * begin.
	 * @param currentTime
	 * @return
	 */
	@Override
	public boolean begin(int currentTime){
		if(!super.begin(currentTime)){
			return false;
		}

		// リミットは、プログラムのステップ完了までのミリ秒にしておく.
		setLimitMillis(createCompletedProgramStepMillis());

		return true;
	}


	@Override
	protected boolean isNeedStepSummarize(){
		return true;
	}

	@Override
	protected void programIndexChanged(int prevIndex,
			int index) {
		super.programIndexChanged(prevIndex, index);

		// 奇数の添え字に切り替わったら集計する.
		if( (index & 1) != 0 ) {
			// Entering an odd index closes the pair just finished; for example, moving from 0 to 1
			// summarises the work of step 0.
			summary();
		}
	}


}
