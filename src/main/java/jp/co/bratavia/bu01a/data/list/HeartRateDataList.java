/*
 * Records heart rate per fixed period as one short. Values of zero or more are beats in 1/64
 * units, and negative values are heart-rate state codes. addHeartRate encodes a sample, the two
 * static converters decode one, and getHeartRates walks a time range and hands each decoded sample
 * to a receiver. create restores a list from JSON and a data stream, turning revision 1 samples,
 * stored in whole units, into the revision 2 form by multiplying by 64.
 */
package jp.co.bratavia.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.RevisionConverter;
import jp.co.bratavia.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONObject;

public class HeartRateDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "HeartRateDataList";
	public static final String JSON_RAW_KEY	= "RawHeartRateDataList";

	private static final int	REVISION	= 2;


	//constructor
	public HeartRateDataList(int totalTime, int unitTime) {
		_dataList	= ShortFixedPeriodDataList.create(totalTime,
										unitTime);

		setDataList(_dataList);
	}

	private HeartRateDataList(ShortFixedPeriodDataList dataList) {
		_dataList	= dataList;
		setDataList(dataList);
	}

	//getter
	public short getInnerHeartRateAtIndex(int index) {
		//格納されているshort値をそのまま返す
		return _dataList.getValueAtIndex(index);
	}

	//setter(data)
	//@@testcase
	public float addHeartRate(float heartRate, int state) {// returns rounded data
		short outsideHeartRate;

		// For fatal states the state code itself is stored;
		// convertHeartRateStateFromInnerHeartRate recovers it only when the stored short is
		// negative.
		if (AppDefine.isHeartRateStateFatal(state)==true) {
			//状態をそのまま格納する
			outsideHeartRate	= (short)state;
			heartRate			= 0.0f;

		} else {//普通の心拍
			//1/64単位に丸める
			int heartRateAsInt	= Math.round(heartRate * 64.0f);

			//0〜32767以外ならば範囲内に収める
			if (heartRateAsInt<0) {
				outsideHeartRate	= 0;
			} else if (heartRateAsInt>32767) {
				outsideHeartRate	= 32767;
			} else {
				outsideHeartRate	= (short)heartRateAsInt;
			}

            //丸めた値を返す
            heartRate = heartRateAsInt / 64.0f;
        }

		//格納する
		_dataList.addValue(outsideHeartRate);

		return heartRate;
	}

	public static interface HeartRateReceiver {
		//return false to finish
		public boolean receiveHeartRate(HeartRateDataList heartRateDataList, int totalTime, float heartRate, int state);
	}
	public int getHeartRates(int totalTime, int totalTimeEnd, HeartRateReceiver receiver) {
		// A negative start is treated as the beginning of the recording.
		if (totalTime < 0) {
			totalTime	= 0;
		}

		int unitTime	= getUnitTime();
		// The last sample starts one unit before the total time. For example, a total of 60000
		// with a unit of 1000 allows indexes up to 59.
		int totalEnd	= getTotalTime() - unitTime;

		if (totalTimeEnd > totalEnd) {
			totalTimeEnd	= totalEnd;
		}

		if (totalTime>totalTimeEnd) {
			return 0;
		}


		int	indexEnd	= totalTimeEnd / unitTime;
		int	receivedCount = 0;
		// The start index is floored, but the time passed to the receiver begins at the requested
		// time. For example, a start of 1500 with a unit of 1000 reads indexes 1 and 2 and reports
		// 1500 and 2500.
		for (int i=totalTime / unitTime; i<=indexEnd; ++i) {

			short innerHeartRate	= getInnerHeartRateAtIndex(i);
			float heartRate			= convertHeartRateFromInnerHeartRate(innerHeartRate);
			int state				= convertHeartRateStateFromInnerHeartRate(innerHeartRate);

			// A receiver that returns false stops the walk, and that sample is not counted.
			if (receiver.receiveHeartRate(this, totalTime, heartRate, state)==false) {
				break;
			}

			++receivedCount;

			totalTime	+= unitTime;
		}

		return receivedCount;
	}


	private ShortFixedPeriodDataList	_dataList;

	public static float convertHeartRateFromInnerHeartRate(short innerHeartRate) {
		return innerHeartRate < 0
						? 0.0f
						: (float)innerHeartRate / 64.0f;
	}
	public static int convertHeartRateStateFromInnerHeartRate(short innerHeartRate) {
		return innerHeartRate < 0
						? (int)innerHeartRate
						: 0;
	}

	@Override
	public int getRevision() {
		return REVISION;
	}


	public static HeartRateDataList create(JSONObject objectJSON, DataInputStream dataStream) {
		int revision	= getRevision(objectJSON);

		//check revision
		if (revision<0) {
			return null;
		}

		//リビジョン別対応
		RevisionConverter converter	= null;
		switch (revision) {
		case 1:
			//リビジョン1の値を64倍してリビジョン2の形式にする
			converter	= new RevisionConverter() {
				@Override
				public int convertRevision(int revision) {
					// Shifting left by 6 multiplies by 64, so 75 becomes 4800. Zero and negative
					// state codes pass through unchanged.
					return revision>0 ? revision << 6	: revision;
				}};

			//↓
		case REVISION:
			// Revision 1 falls through to here, so both known revisions go on to load the base
			// list.
			break;

		default:
			// Any other revision is logged and rejected.
			MethodLog.d("\u672a\u5bfe\u5fdc\u306e\u30ea\u30d3\u30b8\u30e7\u30f3(%d)",
									revision);

			return null;
		}

		//load base
		ShortFixedPeriodDataList dataList	= ShortFixedPeriodDataList.create(objectJSON, null, dataStream, converter);
		if (dataList==null) {
			return null;
		}

		return new HeartRateDataList(dataList);
	}

	public static HeartRateDataList create(int totalTime, int unitTime) {
		return new HeartRateDataList(totalTime, unitTime);
	}


}
