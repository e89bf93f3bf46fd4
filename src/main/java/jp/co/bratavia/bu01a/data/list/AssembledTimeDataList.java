/*
 * Records an assembled time per sample as one short in a ShortFixedPeriodDataList with a unit time
 * of 1. Times from 1 to 65534 are shifted by 32767 to fit the signed range, and -32768 marks an
 * invalid sample. A list either starts empty for a given total time or is restored by create from
 * JSON and a data stream. Both paths hand the list to the base through setDataList.
 */
package jp.co.bratavia.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

public class AssembledTimeDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "AssembledTimeDataList";
	private static final int	REVISION	= 1;

	//constructor
	public AssembledTimeDataList(int totalTime) {
		_dataList	= ShortFixedPeriodDataList.create(totalTime,
										1);

		setDataList(_dataList);
	}

	//getter
	@Override
	public int getCount() {
		return _dataList.getCount();
	}
	public long getAssembledTimeAtIndex(int index) {
		int data	= _dataList.getValueAtIndex(index);

		if (data==-32768) {//invalid
			return -1;
		}

		// Decoding undoes the shift: a stored -32766 reads back as 1, and a stored 32767 reads
		// back as 65534.
		return data + 32767;
	}

	//setter(data)
	public long addAssembledTime(long assembledTime) {//returns rounded data
		short recordingData;
		// Zero, negative values and values above 65534 cannot be stored, so they are recorded as
		// invalid and the caller gets -1. For example, 100 is stored as -32667.
		if (assembledTime>0 && assembledTime<=65534) {
			recordingData	= (short)(assembledTime - 32767);

		} else {
			assembledTime	= -1;
			recordingData	= -32768;//invalid
		}

		_dataList.addValue(recordingData);

		return assembledTime;
	}
	public void addInvalid() {
		_dataList.addValue((short)-32768);
	}

	private AssembledTimeDataList(ShortFixedPeriodDataList dataList) {
		_dataList	= dataList;
		setDataList(dataList);
	}

	private ShortFixedPeriodDataList	_dataList;

	@Override
	protected int getRevision() {
		return REVISION;
	}

	public static AssembledTimeDataList create(JSONObject objectJSON, DataInputStream dataStream) {
		//check revision
		if (getRevision(objectJSON)<0) {
			return null;
		}

		//load base
		ShortFixedPeriodDataList dataList	= ShortFixedPeriodDataList.create(objectJSON, null, dataStream, null);
		if (dataList==null) {
			return null;
		}

		return new AssembledTimeDataList(dataList);
	}
}
