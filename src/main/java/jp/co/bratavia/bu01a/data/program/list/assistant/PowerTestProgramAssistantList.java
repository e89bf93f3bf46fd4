/*
 * Builds an assistant entry for each step of a power-test program plus one trailing entry that
 * marks the program's end, and tracks fixed and expected torques on the even entries. rebuild
 * sizes the list, gives each entry its program data and cumulative start time, sets the total time
 * and then recomputes expected torques. setTorqueWithRpm fixes the torque at one even index,
 * clears every later even torque to -1 and recomputes expected torques, so later entries inherit
 * predictions from the last fixed one. The base class's time search reads its interval boundaries
 * from the entries' start times.
 */
package jp.co.bratavia.bu01a.data.program.list.assistant;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 負荷試験プログラムのアシスタントリスト.<br>
 */
public class PowerTestProgramAssistantList extends ProgramAssistantList {
	/**	対応する負荷試験プログラムデータリスト	*/
	private PowerTestProgramDataList _progList;
	/**	アシスタントデータリスト	*/
	private List<PowerTestAssistantData> _assistList;
	/**	アシスタントデータリスト内アイテム数	*/
	private int _assistCount;
	/**	最後に負荷を設定したインデックス	*/
	private int _certainDataIndex;
	
	/**
	 * コンストラクタ.<br>
	 * @param list	対応するプログラムデータリスト
	 */
	public PowerTestProgramAssistantList(PowerTestProgramDataList list)
	{
		_progList = list;
		rebuild();
	}
	
	/**
	 * プログラムデータリストを取得する.<br>
	 * <br>
	 * このクラスのデータリストは、{@link PowerTestProgramDataList}が返される.
	 * @return	プログラムデータリスト
	 */
	@Override
	public ProgramDataList getProgramDataList() {
		return _progList;
	}
	
	/**
	 * データを構築する.<br>
	 * アシストデータはプログラムデータ数+1個作られる.<br>
	 * 0番目は{@link FirstAssistData}, 奇数番目は{@link ThroughAssistData}, それ以外の偶数番目は{@link ExpectableAssistData}になる.<br>
	 */
	@Override
	public void rebuild() {
		super.rebuild();

		int count = _progList.getCount();
		// アシストデータ数 = プログラムデータ数+1
		int userRangeCount = count + 1;
		// The list is created once and reused by later rebuilds; its size is then adjusted in
		// place.
		if(_assistList == null)
		{
			_assistList = new ArrayList<PowerTestAssistantData>(userRangeCount);
		}
		// リスト数の調整
		int listCount = _assistList.size();
		// Trimming only from the end keeps each remaining entry at its own index, so its type,
		// which depends only on position, stays correct.
		while(listCount > userRangeCount)
		{
			_assistList.remove(--listCount);
		}
		// Example: with 3 program steps, 4 entries are made: 0 First, 1 Through, 2 Expectable, 3
		// Through.
		while(listCount < userRangeCount)
		{
			PowerTestAssistantData data;
			// 0番目は初期設定アシスト
			if(listCount == 0)
			{
				data = new FirstAssistData();
			}
			// 奇数の場合は予想不可
			else if((listCount & 1) != 0)
			{
				// The torque limit is read only when the entry is created; an entry kept by a
				// later rebuild keeps the limit it was built with.
				data = new ThroughAssistData(_progList.getTorqueLimit());
			}
			// 偶数のパターンは予測可能
			else
			{
				data = new ExpectableAssistData();
			}
			_assistList.add(data);
			++listCount;
		}
		// データセットアップ処理
		float startTime = 0;
		// Start times are running sums of step times; step times 10, 20 and 30 give starts 0, 10
		// and 30, and the trailing entry gets 60.
		for(int i = 0; i < count; ++i)
		{
			// 試験データをそのまま参照する
			ProgramData progData = _progList.getProgramDataAtIndex(i);
			_assistList.get(i).setup(progData, startTime);
			startTime += progData.getTime();
		}
		// 末尾のアシストデータはプログラム終端の時刻を持つ
		_assistList.get(count).setup(null, startTime);
		setTotalTime(startTime);
		// Always the program step count plus one; it is the boundary count used by the base
		// class's search.
		_assistCount = _assistList.size();
		// 予想負荷のセットアップ
		rebuildExpectedTorques();
	}
	
	/**
	 * 予想負荷の再構成を行う.<br>
	 * {@link #rebuild()}との違いは、予想負荷を持つ偶数番目のアシストデータのみを再構成するという点.<br>
	 */
	private void rebuildExpectedTorques()
	{
		int countThreshold = _assistList.size();
		PowerTestAssistantData prevData = _assistList.get(0);
		// 2つ前の偶数番目のデータを元に、3つ目の区間から行う
		for(int i = 2; i < countThreshold; i += 2)
		{
			PowerTestAssistantData data = _assistList.get(i);
			data.setExpectedTorquesWithPrevData(prevData);
			prevData = data;
		}
	}
	
	/**
	 * リセットを行う.
	 */
	@Override
	public void reset() {
		// 0番目を指定して、以降の偶数番目の負荷を未設定に戻す
		setTorqueWithRpm(0, 0);
	}

	/**
	 * アシストデータリスト内アイテム数を取得する.<br>
	 * 
	 * @return	データリスト内アイテム数
	 */
	@Override
	public int getTimeCount() {
		return _assistCount;
	}

	/**
	 * 指定したインデックスのアシストデータリスト内アイテムの時刻を取得する.<br>
	 * インデックスがアイテム数と等しい場合は{@link #getTotalTime()}を返す.<br>
	 * 
	 * @param index	アシストデータリスト内アイテムインデックス
	 * @return	アイテムの時刻. リストが無い場合は0.<br>
	 */
	@Override
	protected float _getTimeAtIndex(int index) {
		if(_assistList == null)
		{
			return 0;
		}
		// An index one past the last entry maps to the total time.
		if(index == _assistCount)
		{
			return getTotalTime();
		}
		return _assistList.get(index).getStartTime();
	}

	/**
	 * 指定したインデックスのアシストデータを取得する.<br>
	 * 負荷設定を行う場合は偶数のインデックスしか認めない.<br>
	 * 
	 * @param index	キーとなるインデックス
	 * @return	返されるアシストデータ
	 */
	public PowerTestAssistantData getAssistantDataAtIndex(int index)
	{
		return _assistList.get(index);
	}

	/**
	 * 最後に{@link #setTorqueWithRpm(int, float)}で指定したインデックスを取得する.
	 * @return	インデックス
	 */
	public int getCertainDataIndex()
	{
		return _certainDataIndex;
	}
	
	/**
	 * 指定したインデックスのアシストデータに負荷を設定する.<br>
	 * 以降の偶数インデックスの負荷は未設定(-1)に戻される.<br>
	 * <br>
	 * @param index	インデックス.<br>
	 * 		偶数を用いる.<br>
	 * @param lengeCoef	設定値. 四捨五入して加算負荷の設定に使用される.<br>
	 * @return	設定した負荷.<br>
	 * 		失敗した場合、またはインデックスが0の場合は-1.
	 * 
	 */
	public float setTorqueWithRpm(int index, float lengeCoef)
	{
		// Only even indices inside the entry list are accepted, because only even entries hold a
		// torque that can be set.
		if(index < 0
		||(index >= _assistCount)
		|| (index & 1) != 0)
		{
			MethodLog.e("インデックス(%d)が不当", index);
			return -1;
		}
		
		// インデックス4以上では2つ前の負荷が設定済みである必要がある
		if(index >= 4)
		{
			float prevTorque = _assistList.get(index - 2).getTorque();
			if(prevTorque < 0)
			{
				// 前回の負荷が設定されていない場合はエラー
				MethodLog.e("指定したインデックス(%d)の前回の負荷がセットされていない", index);
				return -1;
			}
		}
		
		_certainDataIndex = index;
		float torque = -1;
		// Index 0 sets no torque; it only clears every later even torque, which is how reset
		// works.
		if(index == 0)
		{
			// 0番目は負荷を設定しない
		}
		else
		{
			PowerTestAssistantData data = _assistList.get(index);
			PowerTestProgramData powerTestProgData = data.getData().getPowerTestProgramData();
			// 指定値を加算負荷として試験データに設定する
			powerTestProgData.setTorqueAddWithRpm(Math.round(lengeCoef));
			// 2つ前の負荷に加算負荷を足したものを自身の負荷とする
			torque = _assistList.get(index - 2).getTorque() + powerTestProgData.getKPTorqueAdd();
			data.setTorque(torque);
		}

		// 以降の偶数インデックスの負荷を未設定に戻す
		for(int i = index + 2; i < _assistCount; i += 2)
		{
			_assistList.get(i).setTorque(-1);
		}

		// 予測部分のみの再構成
		rebuildExpectedTorques();

		return torque;
	}

	@Override
	public PowerTestProgramAssistantList getPowerTestAssitantList()
	{
		return this;
	}
	
	/**
	 * 0番のアイテムに対応するアシストデータ.<br>
	 */
	class FirstAssistData extends PowerTestAssistantData
	{
		@Override
		public void setup(ProgramData data, float startTime) {
			super.setup(data, startTime);
		}

		/**
		 * 予想負荷として自身の負荷をそのまま返す.<br>
		 */
		@Override
		public float getExpectedTorqueAtIndex(int index) {
			// Returns its own torque for every slot, so an entry built on entry 0 starts all three
			// predictions from the same value.
			return getTorque();
		}

	}
	
	/**
	 * 奇数番目のアイテムに対応するアシストデータ.<br>
	 * 負荷として負荷上限を返す.<br>
	 */
	class ThroughAssistData extends PowerTestAssistantData
	{
		/**	負荷上限	*/
		private float _limit;
		public ThroughAssistData(float limit)
		{
			_limit = limit;
		}
		/**
		 * 負荷上限を返す.
		 */
		@Override
		public float getTorque()
		{
			// Odd entries always report the torque limit, whatever their program data holds.
			return _limit;
		}
	}
	
	/**
	 * 0番以外の偶数番目のアイテムに対応するアシストデータ.<br>
	 * 前の偶数番目のデータから求めた3つの予想負荷を持つ.<br>
	 */
	class ExpectableAssistData extends PowerTestAssistantData
	{
		/**	予想負荷	*/
		private float[] _expectedTorques;
		
		public ExpectableAssistData()
		{
			// Holds three predictions, one for each added-torque slot of the program data.
			_expectedTorques = new float[3];
		}
		
		/**
		 * 設定済みの予想負荷を取得する.<br>
		 * @param index	予想負荷インデックス(0～2)
		 * @return	設定済みの予想負荷
		 */
		@Override
		public float getExpectedTorqueAtIndex(int index)
		{
			return _expectedTorques[index];
		}
		
		/**
		 * ベースにするデータから自身の予想負荷を構成する.<br>
		 * ベースの負荷が設定済みならその負荷、未設定(負値)ならベースの予想負荷に、自身の加算負荷を足す.<br>
		 * @param data	ベースにするデータ
		 * @return	常にtrue
		 */
		@Override
		public boolean setExpectedTorquesWithPrevData(PowerTestAssistantData data)
		{
			// Example: with a base torque of 100 and added torques of 5, 10 and 15, the
			// predictions are 105, 110 and 115. A base of -1 means it is unset, so its predictions
			// are carried forward and then added to.
			float baseTorque = data.getTorque();
			if(baseTorque < 0)
			{
				// 基本負荷が設定されていない場合はベースの予想負荷を引き継ぐ
				_expectedTorques[0] = data.getExpectedTorqueAtIndex(0);
				_expectedTorques[1] = data.getExpectedTorqueAtIndex(1);
				_expectedTorques[2] = data.getExpectedTorqueAtIndex(2);
			}
			else
			{
				_expectedTorques[0] = baseTorque;
				_expectedTorques[1] = baseTorque;
				_expectedTorques[2] = baseTorque;
			}
			PowerTestProgramData powerTestProgData = getData().getPowerTestProgramData();
			_expectedTorques[0] += powerTestProgData.getKPTorqueAddAtIndex(0);
			_expectedTorques[1] += powerTestProgData.getKPTorqueAddAtIndex(1);
			_expectedTorques[2] += powerTestProgData.getKPTorqueAddAtIndex(2);
			return true;
		}
	}
}
