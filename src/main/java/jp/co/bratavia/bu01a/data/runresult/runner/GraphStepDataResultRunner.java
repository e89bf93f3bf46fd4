/*
 * Adds per-step result data on top of TotalResultRunner when a subclass asks for it. A second
 * ResultSummarizeBuilder runs beside the main aggregation and yields one ResultGraphStepData each
 * time a subclass calls summary(). Calls must follow this order: init creates the step summarizer,
 * begin resets the list and starts it, next ticks it, and summary() closes a step. finish then
 * closes the last step or pads the list to the expected count, and sets each step's power ratio.
 * createGraphDataList turns the list into graph data.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * リザルトランナー.
 *
 */
public abstract class GraphStepDataResultRunner extends TotalResultRunner {

	/**
	 * Null when the subclass needs no step summary; every step path checks it before use.
	 */
	private ResultSummarizeBuilder _sBuilder;

	/** ステップのデータ	*/
	private List<ResultGraphStepData> _stepDataList;


	/**
	 * コンストラクタ.
	 */
	public GraphStepDataResultRunner() {
		super();
	}

	/**
	 * init.(他の「サマライザ」等も一緒に扱うタイプとして定義).
	 * @param infoMask itemList の指定
	 * @param sInfoMask サマライザのinfoMask指定
	 * @param itemFlags
	 * @param builder
	 * @param pbArray
	 * @param partMask
	 */
	protected void init(int infoMask,
			int sInfoMask,
			int itemFlags,
			ExportBuilder builder, byte[] pbArray, int partMask){
		// ステップデータは常に集計する.
		super.init(infoMask | 0x10,
				itemFlags,
				builder, pbArray, partMask);

		// Bit 0x10 is forced into the main mask, and the step summarizer exists only when the
		// subclass asks for it.
		if( isNeedStepSummarize() ){
			_sBuilder = new ResultSummarizeBuilder();
			_sBuilder.setup(sInfoMask);
		}
	}

	/**
	 * ステップデータリストの取得.
	 * @return nullの可能性はある（最初のbeginまでは）.
	 */
	protected List<ResultGraphStepData> getStepDataList(){
		// Returns the live list, not a copy.
		return _stepDataList;
	}

	/**
	 * ステップデータの数を得る.
	 * @return
	 */
	public int getStepDataCount(){
		if(_stepDataList != null){
			return _stepDataList.size();
		}
		return 0;
	}

	/**
	 * ステップデータの取得.
	 * @param index
	 * @return
	 */
	public ResultGraphStepData getStepDataAtIndex(int index){
		// A null list or an out-of-range index is caught, and null is returned.
		try{
			return _stepDataList.get(index);
		}catch (Exception e) {
		}
		return null;
	}

	@Override
	public boolean begin(int currentTime){
		if(!super.begin(currentTime)){
			return false;
		}

		// 内部ステップデータを初期化する.
		if(_sBuilder != null){
			// リザルトグラフリストを生成(再利用可能).
			if(_stepDataList != null){
				// The list is cleared and reused when begin runs again.
				_stepDataList.clear();
			}else{
				_stepDataList = new ArrayList<ResultGraphStepData>(10);
			}

			// 集計開始をする.
			_sBuilder.begin(this, 0);
		}

		return true;
	}

	@Override
	public boolean next(){
		if(!super.next()){
			return false;// 次へ失敗.
		}

		// The step summarizer ticks only when the base runner reports aggregation as enabled.
		if(_sBuilder != null && isAggregateEnabled()){
			// チック.
			_sBuilder.tick(this);
		}

		return true;
	}

	/**
	 * 指定の集計の完了
	 */
	protected void summary(){

		if(_sBuilder == null){
			// 集計なし
			return;
		}

		// A failed summary adds no entry, so the list can end up shorter than the step count.
		if(!_sBuilder.summary(this)){
			return;
		}

		// データを生成.
		ResultGraphStepData stepData = new ResultGraphStepData(_sBuilder.getMaxRpm(),
				_sBuilder.getAverageRpm(),
				_sBuilder.getMaxPower(),
				_sBuilder.getAveragePower(),
				_sBuilder.getWorkJ());

		_stepDataList.add(stepData);
	}


	/**
	 * 集計の終了処理.
	 */
	@Override
	public void finish(){
		super.finish();

		// The list is null when no step summary was set up or begin never succeeded.
		if(_stepDataList == null){
			// ステップデータ集計がない.
			return;
		}

		if(_sBuilder != null){
			// サマライズのとり忘れをサブリストに追加.

			ProgramAssistantList pAssList = getProgramAssistantList();
			// Reaching the program's total time means the last step has not been closed yet, so it
			// is summarised here.
			if(getNowMillis() >= CalcTool.convertSecondToMillis(pAssList.getTotalTime())){
				// トータルの最後まで到達.=まだ集計して無いという意味.
				summary();
			}else{
				// トータルの最後ではない場合.
				int maxCount = getStepDataMaxCount();
				// Stopped early: NaN entries pad the list up to the expected count, for example 3
				// entries with a maximum of 5 gain 2. A list already at or above the maximum gains
				// none.
				int size = _stepDataList.size();
				// 最大カウントになるよう、データを追加する.
				for(int i= size; i < maxCount; i++ ){
					ResultGraphStepData stepData = new ResultGraphStepData(Float.NaN,
							Float.NaN,
							Float.NaN,
							Float.NaN,
							Float.NaN);
					_stepDataList.add(stepData);
				}
			}
		}

		// 共通再計算.
		// 最大パワーをセットして動作.
		float maxPower = getSummarizeMaxPower();
		// Every entry, including padded ones, gets its power ratio against the overall summarised
		// max power.
		for(ResultGraphStepData stepData : _stepDataList){
			stepData.setAveragePowerRatioWithMaxPower(maxPower);
		}

	}

	/**
	 * ステップデータの最大数.
	 * @return
	 */
	protected abstract int getStepDataMaxCount();

	/**
	 * ステップ集計が必要なのかどうか.
	 * @return 必要ならtrue.
	 */
	protected abstract boolean isNeedStepSummarize();

	/**
	 * リザルトデータリストを作成.
	 * @return
	 */
	@Override
	public final ResultGraphDataList createGraphDataList(){

		// 一式作成
		if(_stepDataList == null){
			// ない.
			return null;// nullを返す.
		}
		// データ生成.
		ResultGraphStepData[] stepGraphDataArray = _stepDataList.toArray(
				new ResultGraphStepData[_stepDataList.size()]);
		// The list is copied into an array, so later changes to the list do not affect the
		// returned data.
		return ResultGraphDataList.create(stepGraphDataArray);
	}


}
