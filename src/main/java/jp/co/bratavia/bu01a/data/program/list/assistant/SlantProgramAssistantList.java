/*
 * Stores a non-power-test program's interval boundaries in an array: 0 followed by the running sum
 * of the step times. So n steps give n+1 boundaries, and the last one is the total time; for
 * example, steps of 10 and 20 give 0, 10, 30. The base class's time and torque searches read these
 * boundaries.
 */
package jp.co.bratavia.bu01a.data.program.list.assistant;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;

/**
 * 負荷試験以外のプログラムデータリストに対応するアシスタントリスト.<br>
 */
public class SlantProgramAssistantList extends ProgramAssistantList {
	/**	各区間の開始時刻	*/
	private float[] _timeArray;
	/**	時系列の数	*/
	private int _timeCount;
	/**	プログラムデータリスト	*/
	private ProgramDataList _progDataList;
	
	/**
	 * コンストラクタ.<br>
	 * @param list	プログラムデータリスト
	 */
	public SlantProgramAssistantList(ProgramDataList list)
	{
		_progDataList = list;
		rebuild();
	}
	
	@Override
	public ProgramDataList getProgramDataList() {
		return _progDataList;
	}

	@Override
	public void rebuild() {
		super.rebuild();
		ProgramDataList list = getProgramDataList();
		int count = list.getCount();
		List<Float> timeList = new ArrayList<Float>(count + 1);
		float time = 0;
		timeList.add(time);
		for(int i = 0; i < count; ++i)
		{
			ProgramData data = list.getProgramDataAtIndex(i);
			time += data.getTime();
			timeList.add(time);
		}
		setTotalTime(time);
		_timeCount = timeList.size();
		// The array is kept when its length is unchanged and is replaced only when the step count
		// changes.
		if(_timeArray == null || _timeArray.length != _timeCount)
		{
			_timeArray = new float[_timeCount];
		}
		for(int i = 0; i < _timeCount; ++i)
		{
			_timeArray[i] = timeList.get(i);
		}
	}

	@Override
	public void recycle() {
		super.recycle();
		// A count of zero makes searches return -3 until the next rebuild.
		_timeCount = 0;
	}

	@Override
	public int getTimeCount() {
		return _timeCount;
	}

	@Override
	protected float _getTimeAtIndex(int index) {
		return _timeArray[index];
	}
}
