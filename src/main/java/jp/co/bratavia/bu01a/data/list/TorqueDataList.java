/*
 * Records torque per fixed period as one short holding thousandths, covering -32.768 to 32.767.
 * Callers convert with convertToRecordingTorque before addRecordingTorque, and read values back
 * with getFloatTorqueAtIndex or convertFromRecordingTorque. countSameTorqueCountAtIndex passes
 * through to the base list's counting of equal values. Both constructors are private, so lists are
 * obtained through create.
 */
package jp.co.bratavia.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

public class TorqueDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "TorqueDataList";

	private static final int	REVISION	= 1;

	//record data type (short: -32768 〜 32767 / 1000 = -32.768〜32.767)
	private static final int TORQUE_TO_RECORD	= 1000;

	//constructor
	private TorqueDataList(int totalTime, int unitTime) {
		_dataList	= ShortFixedPeriodDataList.create(totalTime,
										unitTime);

		setDataList(_dataList);
	}

	private TorqueDataList(ShortFixedPeriodDataList dataList) {
		_dataList	= dataList;
		setDataList(dataList);
	}

	//getter
	//float inside(-32768以上0x7fff以下)を取得し、再構成する
	public float getFloatTorqueAtIndex(int index) {

		// Example: a stored 1234 reads back as 1.234.
		return  (float)_dataList.getValueAtIndex(index) / (float)TORQUE_TO_RECORD;


	}

	//setter(data)
	public void addRecordingTorque(short torque) {
		//格納する
		_dataList.addValue(torque);
	}
	// (float値をshort値にする専用メソッド)
	public static short convertToRecordingTorque(float torque) {
		// Example: 0.0126 becomes round(12.6) = 13, which reads back as 0.013.
		return(short)Math.round(torque * TORQUE_TO_RECORD);

	}


	// (同じ値を持つShortTorqueの数を数える。)
	public int countSameTorqueCountAtIndex(int index) {
		// The counting rule belongs to ShortFixedPeriodDataList.countSameValueAtIndex and works on
		// the stored shorts.
		return _dataList.countSameValueAtIndex(index);
	}

	private ShortFixedPeriodDataList	_dataList;

	// (float値をshort値にする専用メソッド 戻す)
	public static float convertFromRecordingTorque(short recordTorque) {
		return  (float)recordTorque / TORQUE_TO_RECORD;
	}
	@Override
	public int getRevision() {
		return REVISION;
	}

	public static TorqueDataList create(JSONObject objectJSON, DataInputStream dataStream) {
			//check revision
			if (getRevision(objectJSON)<0) {
				return null;
			}

			//load base
			ShortFixedPeriodDataList dataList	= ShortFixedPeriodDataList.create(objectJSON, null, dataStream, null);
			if (dataList==null) {
				return null;
			}

			return new TorqueDataList(dataList);
		}

	public static TorqueDataList create(int totalTime, int unitTime) {
		return new TorqueDataList(totalTime, unitTime);
	}

}
