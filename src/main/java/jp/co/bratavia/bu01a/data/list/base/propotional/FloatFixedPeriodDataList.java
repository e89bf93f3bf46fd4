/*
 * Stores float samples taken at a fixed unit time, in DataSegment blocks of bundleCount values
 * each, addressed by a global sample index. New values are appended with addValue. Stored lists
 * are rebuilt through the base class's load, which reads JSON metadata and then has addSegment
 * read each block from a binary stream. save writes the blocks back in order.
 */
package jp.co.bratavia.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 比例周期で管理されるFLOATのリストを生成します。
 *
 */
public class FloatFixedPeriodDataList extends PropotionalDataList
{
	private static final int FORMAT = 1;

	private List<DataSegment> _segmentList;

	/**
	 * Leaves _segmentList null. load creates it through createSegmentList before adding segments.
	 */
	private FloatFixedPeriodDataList()
	{
	}
	private FloatFixedPeriodDataList(int bundleCount, int unitTime)
	{
		super(bundleCount, unitTime);

		_segmentList=new ArrayList<DataSegment>(10);
	}

	public void clear()
	{
		super.clear();
		_segmentList.clear();
	}

	/**
	 * Out-of-range indexes are clamped to the first or last sample, and an empty list returns -1.
	 * With bundleCount 50, index 120 reads segment 2 at offset 20.
	 */
	public float getValueAtIndex(int index)
	{
		index=fixIndex(index);
		if (index<0) return -1;

		return _segmentList.get(index/getBundleCount()).getValueAtGrobalIndex(index);
	}

	/**
	 * The short argument is widened to float when stored. A new segment starts whenever count is a
	 * multiple of bundleCount: with bundleCount 50, the 51st value opens segment 1.
	 */
	public void addValue(short value)
	{
		int i;
		int bundleCount=getBundleCount();
		DataSegment list;
		i=getCount()/bundleCount;
		if (i>=_segmentList.size()) {
			list=new DataSegment(bundleCount, i);
			_segmentList.add(list);
		} else list=_segmentList.get(i);
		list.addValue(value);
		// Count and total time are raised only after the value is stored, so the segment number
		// for the next add is correct.
		incrementTotalCount();
	}


	@Override
	protected void createSegmentList(int format, int segmentNum)
	{
		_segmentList=new ArrayList<DataSegment>(segmentNum);
	}
	@Override
	protected boolean addSegment(int format, DataInputStream stream,
			int count, RevisionConverter revisionConverter)
	{
		// The segment number is the current list size, which gives this block the global offset of
		// its position.
		DataSegment list=new DataSegment(getBundleCount(), _segmentList.size());
		if (!list.load(stream, count, revisionConverter)) return false;
		_segmentList.add(list);
		return true;
	}

	@Override
	protected int saveSegment(DataOutputStream stream, int position)
	{
		return _segmentList.get(position).save(stream);
	}


	/////////////////////////////////////////////////////////////////////////////
	public static FloatFixedPeriodDataList create(JSONObject jsonObject, String key, DataInputStream stream, RevisionConverter revisionConverter)
	{
		FloatFixedPeriodDataList list=new FloatFixedPeriodDataList();
		// A null converter is replaced with the default one before load is called.
		if (!list.load(jsonObject, key, stream, revisionConverter==null ? new RevisionConverter() : revisionConverter)) return null;

		return list;
	}
	public static FloatFixedPeriodDataList create(int bundleCount, int unitTime)
	{
		FloatFixedPeriodDataList list=new FloatFixedPeriodDataList(bundleCount, unitTime);
		return list;
	}

	@Override
	protected int getFormat()
	{
		return FORMAT;
	}





	/////////////////////////////////////////////////////////////////////////
	private class DataSegment extends DataSegmentBase
	{
		private float[] _array;

		public DataSegment(int bundleCount, int segmentValue)
		{
			super(bundleCount, segmentValue);
			_array=new float[bundleCount];
		}

		public float getValueAtGrobalIndex(int index) { return _array[index-getGrobalOffset()]; }

		public void addValue(float value)
		{
			_array[getCount()]=value;
			incrementCount();
		}

		@Override
		protected boolean readAt(DataInputStream stream, int position, RevisionConverter revisionConverter)
		{
			try {
				// If a read or conversion fails, false is returned and load stops at this segment.
				_array[position]=(short)revisionConverter.convertRevision(stream.readShort());
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void writeAtIndex(DataOutputStream stream, int index) throws IOException
		{
			// Values are written in index order, from 0 up to the segment's count.
			stream.writeFloat(_array[index]);
		}
	}
}
