/*
 * Base for lists of samples taken at a fixed unit time and stored in segments of bundleCount
 * values. It tracks the sample count and the total time, which is count times unit time, and
 * leaves value storage to subclasses. load reads format, count, bundle size and unit time from
 * JSON. It then has the subclass create a segment list and read each segment's values from a
 * binary stream in order, and save writes the segments in that same order. createJSON writes only
 * the metadata, so the values travel separately in the stream.
 */
package jp.co.bratavia.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.ExecutingResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PropotionalDataList
{
	private static final String JSON_KEY_COUNT = "count";
	private static final String JSON_KEY_BUNDLE_COUNT = "bundleCount";
	private static final String JSON_KEY_UNIT_TIME = "unitTime";
	private static final String JSON_KEY_FORMAT = "format";

	private int _bundleCount;
	private int _unitTime;
	private int _totalTime;
	private int _totalCount;

	protected PropotionalDataList()
	{
	}
	protected PropotionalDataList(int bundleCount, int unitTime)
	{
		_bundleCount=bundleCount;
		_unitTime=unitTime;
	}

	/**
	 * リストをクリアします。
	 */
	public void clear()
	{
		_totalCount=0;
		_totalTime=0;
	}

	/**
	 * セグメント毎のバンドル数を取得します。
	 * @return
	 */
	public int getBundleCount() { return _bundleCount; }
	/**
	 * 各フレームの単位時間を取得します。
	 * @return
	 */
	public int getUnitTime() { return _unitTime; }

	/**
	 * リスト作成に使われたフレーム数を取得します。
	 * @return
	 */
	public int getCount() { return _totalCount; }
	/**
	 * 0オリジンの検索用インデックスに変換します。範囲外であればそれぞれ…リストが空の場合-1, 最初未満なら0, 最後より先であれば最後のインデックス、に丸められます。
	 * @param index
	 * @return
	 */
	protected int fixIndex(int index)
	{
		int count=getCount();
		if (count==0) return -1;

		if (index<0) index=0;
		else if (index>=count) index=count-1;
		return index;
	}
	/**
	 * 総時間を取得します。
	 * @return
	 */
	public int getTotalTime() { return _totalTime; }
	/**
	 * 指定した時刻のインデックスを取得します。
	 * @param time
	 * @return
	 */
	public int getIndexAtTime(int time)
	{
		// Returns -1 outside [0, totalTime). With unit time 20, time 59 gives index 2.
		if (time<0 || time>=getTotalTime()) return -1;

		int index=time/getUnitTime();
		return index;
	}


	
	///////////////////////////////////////////////////////////////////////////////
	protected void incrementTotalCount()
	{
		_totalCount++;
		_totalTime+=_unitTime;
	}

	protected boolean load(JSONObject jsonObject, String key, DataInputStream stream, RevisionConverter revisionConverter)
	{
		// A non-null key selects a nested object. A null key means the given object holds the
		// fields itself.
		if (key!=null) {
			try {
				jsonObject=jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				return false;
			}
		}

		int format;
		try {
			format=jsonObject.getInt(JSON_KEY_FORMAT);
			_totalCount=jsonObject.getInt(JSON_KEY_COUNT);
			_bundleCount=jsonObject.getInt(JSON_KEY_BUNDLE_COUNT);
			_unitTime=jsonObject.getInt(JSON_KEY_UNIT_TIME);
		} catch (JSONException e) {
			return false;
		}

		// Zero bundle or unit sizes are rejected before they are used as divisors.
		if (_totalCount<0 ||
			_bundleCount<=0 ||
			_unitTime<=0) {
			return false;
		}

		if (revisionConverter==null) revisionConverter=new RevisionConverter();

		int remainCount=_totalCount;
		// Ceiling division: count 130 with bundle 64 gives 3 segments, read as 64, 64 and 2
		// values.
		int segmentNum=(_totalCount+_bundleCount-1)/_bundleCount;
		createSegmentList(format, segmentNum);
		int count;
		while (remainCount>0) {
			count=(remainCount>_bundleCount) ? _bundleCount : remainCount;
				if (!addSegment(format, stream, count, revisionConverter)) return false;
			remainCount-=count;
		}
		// Total time is derived here rather than read from the JSON.
		_totalTime=_totalCount*_unitTime;

		return true;
	}

	public JSONObject createJSON()
	{
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put(JSON_KEY_FORMAT, getFormat());
			jsonObject.put(JSON_KEY_COUNT, _totalCount);
			jsonObject.put(JSON_KEY_BUNDLE_COUNT, _bundleCount);
			jsonObject.put(JSON_KEY_UNIT_TIME, _unitTime);
		} catch (JSONException e) {
			jsonObject=null;
		}

		return jsonObject;
	}

	/**
	 * Writes segments 0 through (count-1)/bundleCount and stops at the first non-zero result,
	 * which it returns. An empty list writes nothing and returns 0.
	 */
	public int save(DataOutputStream stream)
	{
		int count=getCount();
		if (count==0) return 0;

		int endIndex=(count-1)/getBundleCount();
		int result=0;
		for (int i=0;i<=endIndex;i++) {
			result=saveSegment(stream, i);
			if (result!=0) break;
		}

		return result;
	}

	/////////////////////////////////////////////////////////////////////////
	protected abstract int getFormat();
	protected abstract void createSegmentList(int format, int segmentNum);
	protected abstract boolean addSegment(int format, DataInputStream stream, int count, RevisionConverter revisionConverter);
	protected abstract int saveSegment(DataOutputStream stream, int position);


	/////////////////////////////////////////////////////////////////////////
	protected abstract class DataSegmentBase
	{
		private int _grobalOffset;

		private int _count;

		public DataSegmentBase(int bundleCount, int segmentValue)
		{
			// Global index of this segment's first value: segment 2 with bundleCount 64 starts at
			// 128.
			_grobalOffset=bundleCount*segmentValue;
		}

		protected int getGrobalOffset() { return _grobalOffset; }

		public int getCount() { return _count; }
		protected void incrementCount() { _count++; }

		/**
		 * One past the global index of the last value held.
		 */
		public int getLastGrobalIndex() { return _grobalOffset+getCount(); }

		/**
		 * The count is set only after all reads succeed. A failed load leaves the earlier count
		 * and stops at the first bad read.
		 */
		public boolean load(DataInputStream stream, int count, RevisionConverter revisionConverter)
		{
			for (int i=0;i<count;i++) {
				if (!readAt(stream, i, revisionConverter)) return false;
			}

			_count=count;
			return true;
		}

		protected abstract boolean readAt(DataInputStream stream, int position, RevisionConverter revisionConverter);

		/**
		 * An IOException is recorded with ExecutingResult and turned into a failed state code. 0
		 * means every value was written.
		 */
		public int save(DataOutputStream stream)
		{
			try {
				for (int i=0;i<_count;i++) {
					writeAtIndex(stream, i);
				}
			} catch (IOException e) {
				ExecutingResult.setException(e);
				return ExecutingResult.createFailedResultState(e.getMessage(), 4);
			}

			return 0;
		}
		protected abstract void writeAtIndex(DataOutputStream stream, int index) throws IOException;

	}

}
