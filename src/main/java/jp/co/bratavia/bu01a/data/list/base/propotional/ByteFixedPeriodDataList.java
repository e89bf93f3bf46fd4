/*
 * Stores byte samples taken at a fixed unit time, in DataSegment blocks of bundleCount values
 * each, addressed by a global sample index. Values are appended with addValue. Alternatively, they
 * are loaded by the base class's load, which reads JSON metadata and then asks addSegment to read
 * each block from a binary stream. save writes them back block by block.
 */
package jp.co.bratavia.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 比例周期で管理されるBYTEのリストを生成します。
 *
 */
public class ByteFixedPeriodDataList extends PropotionalDataList
{
	private static final int FORMAT = 1;

	private List<DataSegment> _segmentList;

	/**
	 * Leaves _segmentList null. load creates it through createSegmentList before any segment is
	 * added.
	 */
	private ByteFixedPeriodDataList()
	{
	}
	private ByteFixedPeriodDataList(int bundleCount, int unitTime)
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
	 * With bundleCount 64, index 130 reads segment 2 at offset 130-128 = 2.
	 */
	public byte getValueAtIndex(int index)
	{
		index=fixIndex(index);
		if (index<0) return -1;

		return _segmentList.get(index/getBundleCount()).getValueAtGrobalIndex(index);
	}

	/**
	 * The segment number is count/bundleCount, so a new segment is appended exactly when the last
	 * one fills. With bundleCount 64, the 65th value (count 64) starts segment 1.
	 */
	public void addValue(byte value)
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
		// Raises count and total time after the store, which keeps the next segment calculation in
		// step.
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
		// The list size is used as the segment number, so the global offset matches the segment's
		// position in the list.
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
	public static ByteFixedPeriodDataList create(JSONObject jsonObject, String key, DataInputStream stream, RevisionConverter revisionConverter)
	{
		ByteFixedPeriodDataList list=new ByteFixedPeriodDataList();
		if (!list.load(jsonObject, key, stream, revisionConverter)) return null;

		return list;
	}
	public static ByteFixedPeriodDataList create(int bundleCount, int unitTime)
	{
		ByteFixedPeriodDataList list=new ByteFixedPeriodDataList(bundleCount, unitTime);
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
		private byte[] _array;

		public DataSegment(int bundleCount, int segmentValue)
		{
			super(bundleCount, segmentValue);
			_array=new byte[bundleCount];
		}

		public byte getValueAtGrobalIndex(int index) { return _array[index-getGrobalOffset()]; }

		public void addValue(byte value)
		{
			_array[getCount()]=value;
			incrementCount();
		}

		@Override
		protected boolean readAt(DataInputStream stream, int position, RevisionConverter revisionConverter)
		{
			try {
				// Each byte goes through the converter. Any read failure returns false, which
				// makes load stop.
				_array[position]=(byte)revisionConverter.convertRevision(stream.readByte());
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void writeAtIndex(DataOutputStream stream, int index) throws IOException
		{
			stream.writeByte(_array[index]);
		}
	}

}
