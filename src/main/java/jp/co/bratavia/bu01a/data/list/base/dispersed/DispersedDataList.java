/*
 * Base for a time-ordered list kept as a run of fixed-capacity segments, where each node's time
 * comes from getTimeAtIndex. Subclasses own segment storage through getSegmentCount,
 * getSegmentAtIndex and prepareSegment. addCommon hands back the last segment, or a new one from
 * prepareSegment once the last is full. Range queries first binary-search the segments by time,
 * then search inside the end segments, and report each contiguous slice to an
 * IDispersedDataReceiver. createJSON flattens all nodes into one array next to a format number.
 */
package jp.co.bratavia.bu01a.data.list.base.dispersed;

import jp.co.bratavia.lib.org.json.JSONArrayTool;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大量のデータを可変長で格納するためのリストの基底クラスです。
 *
 */
public abstract class DispersedDataList implements IDispersedDataReceiver
{
	/**
	 * The negative search codes -2 and -3 mean the time lies before the first node or after the
	 * last, so they can never be mistaken for a valid index.
	 */
	protected static final int SEARCH_RESULT_FATAL=-1;
	protected static final int SEARCH_RESULT_INNER=0;
	protected static final int SEARCH_RESULT_BEFORE=-2;
	protected static final int SEARCH_RESULT_AFTER=-3;
	private static final int FORMAT = 1;
	protected static final String JSON_KEY_ARRAY = "array";
	private static final String JSON_KEY_FORMAT = "format";

	/**
	 * 各セグメントの配列サイズです。
	 */
	private int _segmentArraySize;

	/**
	 * clear sets both to -1, which means no cached position.
	 */
	private int _cachedSegmentIndex;
	private int _cachedTimeIndex;

	/**
	 * コンストラクタです。
	 * @param segmentArraySize 各セグメントが保持するノード数
	 */
	public DispersedDataList(int segmentArraySize)
	{
		_segmentArraySize=segmentArraySize;
	}

	/**
	 * リストを空にします。
	 */
	public void clear()
	{
		_cachedSegmentIndex=-1;
		_cachedTimeIndex=-1;
	}

	/**
	 * リストの要素数を取得します。
	 * @return
	 */
	public int getCount()
	{
		// Every segment except the last is counted as full. With segment size 100 and 3 segments
		// whose last holds 40, the count is 2*100+40 = 240.
		int segmentCount=getSegmentCount();
		if (segmentCount==0) return 0;
		if (segmentCount==1)
			return (getSegmentAtIndex(segmentCount-1).getCount());
		else return (((segmentCount-1)*_segmentArraySize)+getSegmentAtIndex(segmentCount-1).getCount());
	}

	/**
	 * リストに含まれるセグメントの数を取得します。
	 * @return
	 */
	abstract protected int getSegmentCount();

	abstract protected Segment prepareSegment(int size);

	/**
	 * リストのインデックスによりセグメントを取得します。
	 * @param index
	 * @return
	 */
	abstract protected Segment getSegmentAtIndex(int index);

	/**
	 * The configured capacity is passed to prepareSegment only when there are no segments yet or
	 * the last one is full.
	 */
	protected Segment addCommon(int time)
	{
		int segmentCount=getSegmentCount();
		Segment segment;

		if (segmentCount==0) {
			segment=prepareSegment(_segmentArraySize);
		} else {
			segment=getSegmentAtIndex(segmentCount-1);
			if (segment.isFull()) {
				segment=prepareSegment(_segmentArraySize);
			}
		}

		return segment;
	}

	/**
	 * 指定の時間からセグメントのインデックスを取得します。
	 * @param time
	 * @param round
	 * @param cachedIndex
	 * @return
	 */
	private int _searchSegmentIndexAtTime(int time, boolean round, int cachedIndex)
	{
		// Returns -1 when there are no segments. For a time before the first segment, round false
		// gives 0 and round true gives SEARCH_RESULT_BEFORE. For a time after the last segment,
		// round false gives SEARCH_RESULT_AFTER and round true gives the last index.
		int segmentCount;
		segmentCount=getSegmentCount();
		if (segmentCount==0) return -1;

		int start,end;
		Segment segment;

		// A non-negative cache index limits the binary search to the side of that segment where
		// the time falls.
		if (cachedIndex>=0) {
			segment=getSegmentAtIndex(cachedIndex);
			if (time<segment.getStartTime()) {
				start=0; end=cachedIndex-1;
				if (end<0) return (round ? SEARCH_RESULT_BEFORE : 0);
			} else
			if (time<segment.getEndTime()) return cachedIndex;
			else {
				start=cachedIndex+1; end=segmentCount-1;
				if (start>=segmentCount) return (round ? segmentCount-1 : SEARCH_RESULT_AFTER);
			}
		} else {
			start=0; end=segmentCount-1;
			segment=getSegmentAtIndex(start);
			if (time<segment.getStartTime()) return (round ? SEARCH_RESULT_BEFORE : 0);
			// With a single segment, segment already holds it, so the end-time check below uses
			// the same segment.
			if (end>0) segment=getSegmentAtIndex(end);
			//今見ている時間はそのノードより未来
			if (time>=segment.getEndTime()) return (round ? segmentCount-1 : SEARCH_RESULT_AFTER);
		}

		if (start==end) return start;

		// A segment matches when its start time <= time < its last node's time. A time equal to
		// that last time moves the search to the right.
		for (;;) {
			int middle=(start+end)/2;
			segment=getSegmentAtIndex(middle);

			if (time<segment.getStartTime()) end=middle-1;
			else if (time<segment.getEndTime()) return middle;
			else start=middle+1;
		}
	}


	/**
	 * リストをJSONObjectに変換します。
	 */
	public JSONObject createJSON()
	{
		// Nodes from all segments go into one flat array in order. Segment boundaries are not
		// written.
		JSONArray jsonArray=new JSONArray();

		Segment segment;
		int segmentCount=getSegmentCount();
		for (int i=0;i<segmentCount;i++) {
			segment=getSegmentAtIndex(i);
			segment.addToJSONArray(jsonArray);
		}

		JSONObject jsonObject=new JSONObject();
		// Returns null if either put fails.
		if (!JSONObjectTool.put(jsonObject, JSON_KEY_FORMAT, FORMAT) ||
			!JSONObjectTool.put(jsonObject, JSON_KEY_ARRAY, jsonArray)) {
			return null;
		}

		return jsonObject;
	}

	/**
	 * The default receiver ignores every range it is given.
	 */
	@Override
	public void receiveDispersedData(DispersedDataList list, int segumentIndex, int index, int count)
	{
	}

	/**
	 * Returns the total node count reported, or 0 when the range is empty or either search fails.
	 * The start time is searched without rounding, which resolves to the later node. The end time
	 * is searched with rounding, which resolves to the earlier node.
	 */
	protected int getDispersedDatas(int startTime, int endTime, IDispersedDataReceiver receiver)
	{
		if (startTime>=endTime) return 0;

		int segmentIndex=_searchSegmentIndexAtTime(startTime, false, -1);
		if (segmentIndex<0) return 0;
		int segmentIndex0=_searchSegmentIndexAtTime(endTime, true, -1);
		if (segmentIndex0<0) return 0;

		Segment segment=getSegmentAtIndex(segmentIndex);
		int index=segment.searchIndexAtTime(startTime, false, -1);
		if (index<0) return 0;
		int index0=getSegmentAtIndex(segmentIndex0).searchIndexAtTime(endTime, true, -1);
		if (index0<0) return 0;

		int count;
		// Both ends fall in one segment and the range is inclusive: index 3 through index0 7 gives
		// 5 nodes.
		if (segmentIndex==segmentIndex0) {
			count=index0-index+1;
			receiver.receiveDispersedData(this, segmentIndex, index, count);
			return count;
		}

		// The first segment contributes from index to its end, segments in between contribute in
		// full, and the last segment contributes 0 through index0.
		int count1=segment.getCount()-index;
		count=count1;
		receiver.receiveDispersedData(this, segmentIndex, index, count1);

		for (int i=segmentIndex+1;i<segmentIndex0;i++) {
			Segment segmentS=getSegmentAtIndex(i);
			count1=segmentS.getCount();
			count+=count1;
			receiver.receiveDispersedData(this, i, 0, count1);
		}

		count1=index0+1;
		count+=count1;
		receiver.receiveDispersedData(this, segmentIndex0, 0, count1);

		return count;
	}



	/////////////////////////////////////////////////////////////////////////
	public abstract class Segment
	{
		/**
		 * Number of nodes loaded or added. -1 marks a segment whose load failed, and isValid
		 * reports that.
		 */
		private int _count;

		protected Segment()
		{
		}

		/**
		 * Reads arraySize node arrays from jsonArray beginning at startIndex, so a flat array can
		 * be split back into segments. A missing or rejected entry marks the segment invalid.
		 */
		public boolean loadSegment(int arraySize, int startIndex, JSONArray jsonArray)
		{
			JSONArray jsonStruct;
			for (int i=0;i<arraySize;i++) {
				int aindex=i+startIndex;
				if ((jsonStruct=JSONArrayTool.getJSONArray(jsonArray, aindex))==null ||
					!getFromJSONArray(jsonStruct, aindex)) {
					_count=-1;
					return false;
				}
			}

			_count=arraySize;
			return true;
		}
		protected abstract JSONArray createJSON(int index);
		protected abstract boolean getFromJSONArray(JSONArray jsonArray, int index);

		/**
		 * セグメントが有効かどうかを取得します。
		 * @return
		 */
		public boolean isValid() { return _count>=0; }

		public int getCount(){ return _count; }
		public abstract int getTimeAtIndex(int index);
		/**
		 * Both return -1 for an empty segment. The end time is the last node's own time, not one
		 * past it.
		 */
		public int getStartTime() { return (_count==0) ? -1 : getTimeAtIndex(0); }
		public int getEndTime() { return (_count==0) ? -1 : getTimeAtIndex(_count-1); }

		/**
		 * Returns the slot index before the count is incremented. The time argument is not used
		 * here.
		 */
		protected int addCommon(int time)
		{
			return _count++;
		}

		/**
		 * セグメントがいっぱいかどうかをチェックします。
		 * @return
		 */
		public boolean isFull()
		{
			return (_count==getArraySize());
		}
		protected abstract int getArraySize();

		/**
		 * Returns -1 when empty. With one node it returns 0 only on an exact match. Otherwise it
		 * returns BEFORE or AFTER outside [first, last] and INNER inside, with both bounds
		 * included.
		 */
		public int checkInnerTime(int time)
		{
			switch (_count)
			{
			case 0:
				return -1;
			case 1:
			{
				int time1=getTimeAtIndex(0);
				if (time1==time) return 0;
				return ((time>=time1) ? SEARCH_RESULT_AFTER : SEARCH_RESULT_BEFORE);
			}
			}

			if (time<getTimeAtIndex(0)) return SEARCH_RESULT_BEFORE;
			if (time>getTimeAtIndex(_count-1)) return SEARCH_RESULT_AFTER;
			return SEARCH_RESULT_INNER;
		}

		/**
		 * Returns -1 when empty. Rounding resolves toward the earlier node and no rounding toward
		 * the later one. With times 10, 20, 30 and time 25, the loop narrows to start 1 and end 2,
		 * then returns 1 when rounding and 2 otherwise.
		 */
		public int searchIndexAtTime(int time, boolean round, int cachedIndex)
		{
			if (_count==0) return -1;

			int start,end;
			int timeIndex;
			float time0;
			if (cachedIndex>=0) {
				time0=getTimeAtIndex(cachedIndex);
				if (time<time0) {
					start=0; end=cachedIndex-1;
					if (end<0) return (round ? SEARCH_RESULT_BEFORE : 0);
				} else
				if (time>time0) {
					start=cachedIndex+1;
					if (start>=_count) return (round ? _count-1 : SEARCH_RESULT_AFTER);
					end=_count-1;
				} else return cachedIndex;
			}
			else {
				if (time<getTimeAtIndex(0)) return (round ? SEARCH_RESULT_BEFORE : 0);
				// A time equal to the last node's time counts as beyond it here. That gives the
				// last index when rounding and AFTER when not.
				end=(_count>1) ? _count-1 : 0;
				//今見ている時間はそのノードより未来
				if (time>=getTimeAtIndex(end)) return (round ? end : SEARCH_RESULT_AFTER);

				start=0;
			}

			if (start==end) return start;

			for (;;) {
				timeIndex=(start+end)/2;
				// Adjacent start and end mean the time lies strictly between two nodes, so the
				// rounding flag picks one of them.
				if (timeIndex==start) return (round ? start : end);
				time0=getTimeAtIndex(timeIndex);

				if (time<time0) end=timeIndex;
				else if (time>time0) start=timeIndex;
				else return timeIndex;
			}
		}

		/**
		 * Stops and returns false at the first null node array, and entries added before that stay
		 * in jsonArray.
		 */
		public boolean addToJSONArray(JSONArray jsonArray)
		{
			int count=getCount();
			for (int i=0;i<count;i++) {
				JSONArray jsonStruct=createJSON(i);
				if (jsonStruct==null) return false;
				jsonArray.put(jsonStruct);
			}

			return true;
		}
	}

}
