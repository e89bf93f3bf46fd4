/*
 * Records pedal pulse counts per fixed period as one byte each, together with two settings kept
 * outside the samples: a sensor count and a distance per rolling. Both constructors pass the byte
 * list to the base through setDataList. fixJSON adds the two settings to the JSON the base builds,
 * and create(JSONObject, DataInputStream) reads them back before loading the samples from the
 * stream.
 */
package jp.co.bratavia.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.ByteFixedPeriodDataList;

import org.json.JSONException;
import org.json.JSONObject;

public class PedalPulseDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "PedalPulseDataList";
	private static final int	REVISION	= 1;

	private static final String	JSON_KEY_SENSOR_COUNT		= "sensorCount";
	private static final String	JSON_KEY_DISTANCE_PER_ROLLING	= "distancePerRolling";

	//constructor
	public PedalPulseDataList(int totalTime, int unitTime, int sensorCount, float distancePerRolling) {
		// Delegates to the private constructor so that new and restored lists set their fields the
		// same way.
		this(ByteFixedPeriodDataList.create(totalTime,
							unitTime),
				sensorCount,
				distancePerRolling);
	}
	private PedalPulseDataList(ByteFixedPeriodDataList dataList, int sensorCount, float distancePerRolling) {
		_dataList	= dataList;

		setDataList(dataList);

		_sensorCount				= sensorCount;
		_distancePerRolling	= distancePerRolling;
	}

	//getter
	public int getSensorCount() {
		return _sensorCount;
	}
	public float getDistancePerRolling() {
		return _distancePerRolling;
	}
	@Override
	public int getCount() {
		return _dataList.getCount();
	}
	public byte getPedalPulseCountAtIndex(int index) {
		return _dataList.getValueAtIndex(index);
	}

	//setter(data)
	public void addPedalPulseCount(byte Pedalquantity) {
		//格納する

		_dataList.addValue(Pedalquantity);

	}

	@Override
	protected JSONObject fixJSON(JSONObject superJSON) {
		// The base fills its part first, and the two settings are added on top of it.
		superJSON	= super.fixJSON(superJSON);

		// org.json rejects non-finite doubles with a JSONException, so a NaN distance makes this
		// return null.
		try {
			superJSON.put(JSON_KEY_SENSOR_COUNT, _sensorCount);
			superJSON.put(JSON_KEY_DISTANCE_PER_ROLLING, (double)_distancePerRolling);//JSONで対応してないのでdoubleに
		} catch (JSONException e) {
			return null;
		}

		return superJSON;
	}

	private ByteFixedPeriodDataList	_dataList;
	private int						_sensorCount;
	private float					_distancePerRolling;

	@Override
	protected int getRevision() {
		return REVISION;
	}

	//@@testcase
	public static PedalPulseDataList create(JSONObject objectJSON, DataInputStream dataStream) {
		//check revision
		if (getRevision(objectJSON)<0) {
			return null;
		}

		//load sensor count
		int sensorCount;
		float distancePerRolling;
		// If either setting is missing or not numeric, create returns null before the stream is
		// touched.
		try {
			sensorCount			= objectJSON.getInt(JSON_KEY_SENSOR_COUNT);
			distancePerRolling	= (float)objectJSON.getDouble(JSON_KEY_DISTANCE_PER_ROLLING);//JSONで対応してないのでdouble
		} catch (JSONException e) {
			return null;
		}

		//load base
		ByteFixedPeriodDataList dataList	= ByteFixedPeriodDataList.create(objectJSON, null, dataStream, null);
		if (dataList==null) {
			return null;
		}

		return new PedalPulseDataList(dataList, sensorCount, distancePerRolling);
	}

	public static PedalPulseDataList create(int totalTime, int unitTime, int sensorCount, float distancePerRolling) {
		return new PedalPulseDataList(totalTime, unitTime, sensorCount, distancePerRolling);
	}

}
