/*
 * Records rotation speed per fixed period as one short. Samples arrive already encoded as a short
 * rpm and are decoded to float by CalcTool on read. create(int, int) builds an empty list.
 * create(JSONObject, DataInputStream) restores one and returns null on a negative revision or a
 * failed base load.
 */
package jp.co.bratavia.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

public class RevolutionDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "RevolutionDataList";
	private static final int	REVISION	= 1;

	//constructor
	public RevolutionDataList(int totalTime, int unitTime) {
		_dataList	= ShortFixedPeriodDataList.create(totalTime,
										unitTime);

		setDataList(_dataList);
	}

	private RevolutionDataList(ShortFixedPeriodDataList dataList) {
		_dataList	= dataList;
		setDataList(dataList);
	}

	//getter
	@Override
	public int getCount() {
		return _dataList.getCount();
	}
	public float getRpmAtIndex(int index) {
		// The short-to-float rule lives in CalcTool; the list stores exactly what addShortRpm
		// received.
		return CalcTool.convertShortRpmToFloat(_dataList.getValueAtIndex(index));
	}

	//setter(data)
	public void addShortRpm(short rpm) {
		// No conversion or range check is applied here, so callers must pass the CalcTool short
		// form.
		_dataList.addValue(rpm);
	}

	private ShortFixedPeriodDataList	_dataList;

	@Override
	public int getRevision() {
		return REVISION;
	}

	public static RevolutionDataList create(JSONObject objectJSON, DataInputStream dataStream) {
		//check revision
		if (getRevision(objectJSON)<0) {
			return null;
		}

		//load base
		ShortFixedPeriodDataList dataList	= ShortFixedPeriodDataList.create(objectJSON, null, dataStream, null);
		if (dataList==null) {
			return null;
		}

		return new RevolutionDataList(dataList);
	}

	public static RevolutionDataList create(int totalTime, int unitTime) {
		return new RevolutionDataList(totalTime, unitTime);
	}
}
