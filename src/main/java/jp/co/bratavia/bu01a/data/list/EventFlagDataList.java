/*
 * Keeps a growing list of event times in milliseconds, split into segments of 128 ints that the
 * DispersedDataList base walks through getSegmentCount, getSegmentAtIndex and prepareSegment.
 * addEventFlag asks the base for the segment that takes the next entry, which may create one
 * through prepareSegment, and then writes the time into it. Range reads go through
 * getDispersedDatas, which calls receiveDispersedData on this object. That method forwards each
 * time to the receiver that getEventFlagDatas stored in a field. createJSON adds a revision to the
 * base output, and loadWithJSON rebuilds the segments from a flat "array".
 */
package jp.co.bratavia.bu01a.data.list;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.list.base.dispersed.DispersedDataList;
import jp.co.bratavia.lib.org.json.JSONArrayTool;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFlagDataList extends DispersedDataList {
	private final static int SEGMENT_ARRAY_SIZE	= 128;//1セグメントに何個格納するか
	private final static int INIT_SEGMENT_CAPACITY	= 128;//セグメントは何個から始めるか

	//JSON
	public static final String	JSON_KEY	= "EventFlagDataList";
	private static final int	REVISION	= 1;

	private static final String	JSON_KEY_REVISION = "revision";

	public interface EventFlagDataReceiver {
		public void receiveEventFlagData(int totalMillis);
	}

	//constructor
	private EventFlagDataList() {
		super(SEGMENT_ARRAY_SIZE);
		// Resets the base state and drops all segments so a new list starts with no events.
		clear();
	}

	@Override
	public void clear() {
		super.clear();

		_segmentList.clear();
	}

	@Override
	protected int getSegmentCount() {
		return _segmentList.size();
	}
	@Override
	protected DispersedDataList.Segment getSegmentAtIndex(int segmentIndex) {
		return _segmentList.get(segmentIndex);
	}

	public void addEventFlag(int totalMillis) {
		EventFlagSegment segment	= (EventFlagSegment)addCommon(totalMillis);

		segment.addEventFlag(totalMillis);
	}
	@Override
	protected DispersedDataList.Segment prepareSegment(int segmentCount) {//add segment
		// Appending keeps segment positions in _segmentList equal to the segment indexes the base
		// passes to getSegmentAtIndex.
		EventFlagSegment segment	= new EventFlagSegment(segmentCount);

		_segmentList.add(segment);

		return segment;
	}
	public int getEventFlagTimeAtIndex(int index) {//return -1 if no more index
		if (index<0 || index>=getCount()) {
			return -1;
		}

		// Example: index 300 is found in segment 2 at slot 44.
		return _segmentList.get(index / SEGMENT_ARRAY_SIZE)
												.get(index % SEGMENT_ARRAY_SIZE);
	}
	//イベントがないなら何もせずに0を返す。1以上ありうる
	public int getEventFlagDatas(int startIndex, int endIndex, EventFlagDataReceiver receiver) {
		// The base callback carries no receiver, so the receiver is parked in a field; it stays
		// there after return until the next call replaces it.
		_receiver	= receiver;

		// Returns the count from the base; it is 0 when no events fall in the range.
		return getDispersedDatas(startIndex, endIndex, this);
	}

	@Override
	public JSONObject createJSON() {
		JSONObject objectJSON	= super.createJSON();
		if (objectJSON==null) {
			return null;

		} else if (JSONObjectTool.put(
							objectJSON, JSON_KEY_REVISION, REVISION)==false) {
			return null;
		}

		return objectJSON;
	}
	public boolean loadWithJSON(JSONObject objectJSON) {
		int revision;
		try {
			revision	= objectJSON.getInt(JSON_KEY_REVISION);
		} catch (JSONException e) {
			return false;
		}

		// Events are expected as one JSON array under "array", with one element per event.
		JSONArray arrayJSON	= JSONObjectTool.getJSONArray(objectJSON, "array");
		if (arrayJSON==null) {
			return false;
		}

		List<EventFlagSegment>	segmentList	= new ArrayList<EventFlagSegment>(INIT_SEGMENT_CAPACITY);

		int	eventCountTotal			= arrayJSON.length();
		// Example: 300 events make three segments of 128, 128 and 44, loaded from offsets 0, 128
		// and 256.
		for (int eventCountHadReceived=0; eventCountHadReceived<eventCountTotal; eventCountHadReceived+=SEGMENT_ARRAY_SIZE) {
			EventFlagSegment segment	= new EventFlagSegment(SEGMENT_ARRAY_SIZE);

			//充填する
			int countToSet	= eventCountTotal - eventCountHadReceived;
			if (countToSet>SEGMENT_ARRAY_SIZE) {
				countToSet	= SEGMENT_ARRAY_SIZE;
			}

			// On failure, false is returned before _segmentList is replaced, so the list keeps its
			// previous segments.
			if (segment.loadSegment(countToSet, eventCountHadReceived, arrayJSON)==false) {
				return false;
			}

			segmentList.add(segment);
		}

		// The new segments replace the old ones only after every segment has loaded.
		_segmentList	= segmentList;

		return true;
	}
	@Override//DispersedDataList.Receiver
	public void receiveDispersedData(DispersedDataList list, int segmentIndex, int startIndex, int amount) {
		EventFlagSegment segment	= _segmentList.get(segmentIndex);

		// Delivers the slots in [startIndex, startIndex + amount) of one segment, in order.
		int endIndex	= startIndex + amount;

		for (int i=startIndex; i<endIndex; ++i) {
			//_receiverのデータを得る
			_receiver.receiveEventFlagData(segment.get(i));
		}
	}

	protected class EventFlagSegment extends Segment {
		public EventFlagSegment(int arraySize) {
			super();

			_array	= new int[arraySize];
		}

		@Override
		protected int getArraySize() {
			return _array==null ? 0 : _array.length;
		}
		@Override
		protected boolean getFromJSONArray(JSONArray jsonArray, int index) {
			try {
				// Each event is written by createJSON as a one-element array, so the time is read
				// from position 0 and stored at slot index.
				_array[index]	= jsonArray.getInt(0);
			} catch (JSONException e) {
				return false;
			}

			return true;
		}

		@Override
		public int getTimeAtIndex(int index) {
			return _array[index];
		}

		public int get(int index) {
			return _array[index];
		}

		public void addEventFlag(int time) {
			// The base decides which slot the new time occupies.
			int index	= addCommon(time);

			_array[index]	= time;
		}

		@Override
		protected JSONArray createJSON(int count) {//return null if failed
			// Builds the one-element array for the entry at slot count; null tells the base that
			// serialization failed.
			JSONArray arrayJSON	= new JSONArray();

			if (JSONArrayTool.put(arrayJSON, _array[count])==false) {
				return null;
			}

			return arrayJSON;
		}

		private int[] _array;
	}


	private List<EventFlagSegment>	_segmentList	= new ArrayList<EventFlagSegment>(INIT_SEGMENT_CAPACITY);
	private EventFlagDataReceiver	_receiver;

	public static EventFlagDataList create() {
		return new EventFlagDataList();
	}

	public static EventFlagDataList create(JSONObject objectJSON) {
		EventFlagDataList list	= new EventFlagDataList();

		// A JSON object that fails to load yields null instead of a partly filled list.
		if (list.loadWithJSON(objectJSON)==false) {
			return null;
		}

		return list;
	}


}
