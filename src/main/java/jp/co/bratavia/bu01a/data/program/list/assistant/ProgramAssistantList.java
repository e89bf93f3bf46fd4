/*
 * Maps a time in a program to the index of the time interval that holds it, and to the torque at
 * that time. Subclasses supply the interval boundaries through getTimeCount and _getTimeAtIndex,
 * and the search assumes they ascend. _search uses a binary search and caches the last interval it
 * found, so repeated nearby lookups are cheap. rebuild and recycle drop that cache, which is why
 * subclasses call super.rebuild whenever the boundaries change. create chooses the subclass from
 * the list's category.
 */
package jp.co.bratavia.bu01a.data.program.list.assistant;

import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * プログラムロガーアシスト用のプログラムリストの抽象クラス.<br>
 * <br>
 * プログラムリストに備わっていないメソッドを本クラスに追加する.<br>
 *
 */
public abstract class ProgramAssistantList {
	/**	検索できなかった場合の結果(時間区間が不足)	*/
	private static final int SEARCH_RESULT_FATAL = -3;
	/**	指定した時刻が先頭より前だった場合の結果	*/
	private static final int SEARCH_RESULT_BEFORE = -1;
	/**	指定した時刻が終端より後だった場合の結果	*/
	private static final int SEARCH_RESULT_AFTER = -2;
	
	/**	全体の時間	*/
	private float _totalTime;
	/**	キャッシュに使用しているデータインデックス	*/
	private int _cachedIndex = -1;
	/**	キャッシュしている区間の開始点	*/
	private float _cachedStartTime;
	/**	キャッシュしている区間の終了点	*/
	private float _cachedEndTime;
	
	/**
	 * 全体の時間を取得する.<br>
	 * @return	全体時間
	 */
	public float getTotalTime()
	{
		return _totalTime;
	}
	
	/**
	 * 全体の時間を設定する.<br>
	 * @param totalTime	全体時間
	 */
	protected void setTotalTime(float totalTime)
	{
		_totalTime = totalTime;
	}
	
	/**
	 * データの再構成などを行う.<br>
	 *
	 */
	public void rebuild()
	{
		// The cached interval may not match the new boundaries, so it is marked invalid.
		_cachedIndex = -1;
	}
	
	/**
	 * データのリサイクルを行う.<br>
	 * <br>
	 * プログラムデータリストのrecycleも行う.<br>
	 *
	 */
	public void recycle()
	{
		getProgramDataList().recycle();
		_cachedIndex = -1;
		_totalTime = 0;
	}
	
	/**
	 * リセットを行う.<br>
	 * <br>
	 * デフォルト実装では何もしない.<br>
	 *
	 */
	public void reset()
	{
		
	}
	
	/**
	 * プログラムデータリストを取得する.<br>
	 * @return	プログラムデータリスト
	 */
	public abstract ProgramDataList getProgramDataList();
	
	/**
	 * 時間区間数を取得する.<br>
	 * @return	時間区間数
	 */
	public abstract int getTimeCount();
	
	/**
	 * 指定したインデックスの時刻を取得する.<br>
	 * @param index	時間区間インデックス.
	 * @return	インデックスに対応する区間の開始時刻.<br>
	 * 		範囲外のインデックスの場合は-1.<br>
	 */
	public float getTimeAtIndex(int index)
	{
		if(index < 0 || index >= getTimeCount())
		{
			return -1;
		}
		return _getTimeAtIndex(index);
	}
	
	/**
	 * 指定したインデックスの時刻を取得する(派生クラス向け).<br>
	 * @param index	開始時間の引き出しキーになるインデックス
	 * @return	開始時間
	 */
	protected abstract float _getTimeAtIndex(int index);
	
	/**
	 * 指定した時刻からインデックスを得る.<br>
	 * 前回の結果をキャッシュし、キャッシュ区間内ならそのまま返し、それ以外は二分検索を行う.<br>
	 * 
	 * @param time	時刻.<br>
	 * @param floor	インデックス算出方針. true 区間の開始側のインデックスを返す. false 区間の終了側のインデックスを返す.<br>
	 * @return	指定時刻に対するインデックス値.<br>
	 * 		時間区間数が2未満の場合は-3.<br>
	 * 		timeが先頭の時刻より小さい場合は-1.<br>
	 * 		timeが終端の時刻と等しい場合は終端インデックス-1.<br>
	 * 		timeが終端の時刻より大きい場合は-2.<br>
	 */
	private int _search(float time, boolean floor)
	{
		// At least two boundaries are needed to form one interval; with fewer, the result is -3.
		int lastIndex = getTimeCount() - 1;
		if(lastIndex <= 0)
		{
			return SEARCH_RESULT_FATAL;
		}
		int lower;
		int upper;
		if(_cachedIndex >= 0)
		{
			float startTime = _getTimeAtIndex(_cachedIndex);
			if(startTime == time)
			{
				return _cachedIndex;
			}
			// Example: with boundaries 0, 10, 30, 60 and interval 1 (10 to 30) cached, time 20
			// gives 1 for floor and 2 for ceil, without a search.
			if(time >= _cachedStartTime && time <= _cachedEndTime)
			{
				return floor ? _cachedIndex : _cachedIndex + 1;
			}
			// キャッシュ位置を境に検索範囲を絞り込む
			if(time < startTime)
			{
				upper = _cachedIndex;
				lower = -1;
			}
			else
			{
				lower = _cachedIndex;
				upper = -1;
			}
		}
		else
		{
			lower = -1;
			upper = -1;
		}

		if(lower < 0)
		{
			lower = 0;
			float startTime = _getTimeAtIndex(0);
			if(time == startTime)
			{
				createCache(0);
				return 0;
			}
			if(time < startTime)
			{
				return SEARCH_RESULT_BEFORE;
			}
		}
		if(upper < 0)
		{
			upper = lastIndex;
			float endTime = _getTimeAtIndex(upper);
			// A time equal to the final boundary returns the start of the last interval for both
			// floor and ceil; with 0, 10, 30, 60, time 60 gives 2.
			if(time == endTime)
			{
				--upper;
				createCache(upper);
				return upper;
			}
			if(time > endTime)
			{
				// Over
				return SEARCH_RESULT_AFTER;
			}
		}

		// 二分検索
		while(true)
		{
			// Adjacent bounds enclose the interval. Example: time 40 over 0..3 tests index 1 (10)
			// and then index 2 (30), ending with floor 2 and ceil 3.
			int diff = upper - lower;
			if(diff <= 1)
			{
				createCache(lower);
				return floor ? lower : upper;
			}
			int middle = lower + (diff / 2);
			float middleTime = _getTimeAtIndex(middle);
			// An exact match on a boundary returns that boundary's index, whether floor or ceil
			// was asked for.
			if(time == middleTime)
			{
				createCache(middle);
				return middle;
			}
			if(time < middleTime)
			{
				upper = middle;
			}
			else
			{
				lower = middle;
			}
		}
	}

	/**
	 * 時刻indexに対して区間時刻をキャッシュする.<br>
	 *
	 * @param index	キャッシュするインデックス
	 */
	private void createCache(int index)
	{
		_cachedIndex = index;
		_cachedStartTime = _getTimeAtIndex(index);
		
		index += 1;
		if(index >= getTimeCount())
		{
			// The last boundary has no next one, so its interval has zero length.
			_cachedEndTime = _cachedStartTime;
		}
		else
		{
			_cachedEndTime = _getTimeAtIndex(index);
		}
	}
	
	/**
	 * 指定した時刻からインデックスを得る.<br>
	 * <br>
	 * @param time	時刻
	 * @return	指定時刻に対応するインデックス.<br>
	 * 		{@link #_search(float, boolean)}を参照.<br>
	 */
	public int searchFloorIndexAtTime(float time)
	{
		return _search(time, true);
	}
	
	/**
	 * 指定した時刻からインデックスを得る.<br>
	 * <br>
	 * @param time	時刻
	 * @return	指定時刻に対応するインデックス.<br>
	 * 		{@link #_search(float, boolean)}を参照.<br>
	 */
	public int searchCeilIndexAtTime(float time)
	{
		return _search(time, false);
	}
	
	/**
	 * 指定した時刻から負荷を得る.<br>
	 * 
	 * @param time	時刻.<br>
	 * @return	トルク. 取得できない場合は-1.<br>
	 */
	public float searchTorqueAtTime(float time)
	{
		ProgramDataList list = getProgramDataList();
		int index = searchFloorIndexAtTime(time);
		// -3 (too few boundaries) and -1 (before the start) give no torque.
		if(index == SEARCH_RESULT_FATAL || index == SEARCH_RESULT_BEFORE)
		{
			return -1;
		}
		if(index == SEARCH_RESULT_AFTER)
		{
			// 終端を過ぎている場合は最後のデータの負荷
			return list.getProgramDataAtIndex(list.getCount() - 1).getKPTorque();
		}
		ProgramData data = list.getProgramDataAtIndex(index);
		float torque = data.getKPTorque();
		// Without a slant, the torque stays constant across the whole interval.
		if(data.isSlantEnabled() == false)
		{
			return torque;
		}
		
		float previousTorque;
		if(index == 0)
		{
			// index == 0 の場合、前のインデックスが存在しないので、0として処理する.
			previousTorque = 0;
		}
		else
		{
			previousTorque = list.getProgramDataAtIndex(index - 1).getKPTorque();
		}
		// 前のデータの負荷から自身の負荷へ線形補間する
		float startTime = getTimeAtIndex(index);
		float timeDiff = time - startTime;
		// Example: previous torque 50, this step's torque 100, step time 20, time 5 past the
		// step's start gives 50 + 5 * 50 / 20 = 62.5.
		return previousTorque + (timeDiff * (torque - previousTorque)) / data.getTime();
	}

	/**
	 * プログラムデータリストからプログラムアシストデータリストを作成する.<br>
	 * <br>
	 * @param list	設定するプログラムデータリスト
	 * @return	プログラムデータリストに応じた派生クラス. 対応していないカテゴリの場合はnull.
	 */
	public static ProgramAssistantList create(ProgramDataList list)
	{
		ProgramAssistantList assistList = null;
		// Category 1 gets the power-test list. The other listed categories get the slant list, and
		// any other category is logged and gives null.
		switch(list.getCategory()) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			assistList = new SlantProgramAssistantList(list);
			break;
		case 1:
			assistList = new PowerTestProgramAssistantList(list.getPowerTestProgramDataList());
			break;
		default:
			MethodLog.e("プログラムデータリストに対応したコードが実装されていない");
			break;
		}
		return assistList;
	}

	/**
	 * 負荷試験の場合のアシストリストを取得する.<br>
	 * 対応するプログラムデータリストが負荷試験ではない場合nullとなる.<br>
	 * 
	 */
	public PowerTestProgramAssistantList getPowerTestAssitantList()
	{
		// Only the power-test subclass returns itself here; every other list returns null.
		return null;
	}
}
