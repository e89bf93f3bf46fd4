/*
 * Wraps a PropotionalDataList that a subclass supplies through setDataList, and passes clear,
 * count, time, JSON and save calls on to it. setDataList must run first, because the forwarding
 * methods dereference the wrapped list. createJSON takes the list's metadata JSON and adds the
 * subclass's getRevision value under "revision". The static getRevision reads that value back.
 */
package jp.co.bratavia.bu01a.data.list.base;

import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.data.list.base.propotional.PropotionalDataList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FixedPeriodDataListBase
{
	private static final String JSON_KEY_REVISION = "revision";

	private PropotionalDataList _dataList;

	protected void setDataList(PropotionalDataList dataList)
	{
		_dataList=dataList;
	}

	public void clear()
	{
		_dataList.clear();
	}

	/**
	 * リスト作成に使われたフレーム数を取得します。
	 * @return
	 */
	public int getCount() { return _dataList.getCount(); }

	/**
	 * 総時間を取得します。
	 * @return
	 */
	public int getTotalTime() { return _dataList.getTotalTime(); }

	/**
	 * リスト作成に使われた各フレームの単位時間を取得します。
	 * @return
	 */
	public final int getUnitTime() { return _dataList.getUnitTime(); }

	/**
	 * Maps a time to the index of the last frame that has fully ended by then. With unit time 100,
	 * time 250 gives 250/100-1 = 1 and time 50 gives -1. A time at or past the total time gives
	 * count-1. A zero or negative time gives 0 and is not decremented.
	 */
	public int getIndexAtMillis(int time)
	{
		int index;
		if (time<=0) index=0;
		else {
			if (time>=getTotalTime()) index=getCount();
			else index=time/getUnitTime();
			index--;
		}

		return index;
	}

	public JSONObject createJSON()
	{
		JSONObject obj=_dataList.createJSON();
		return fixJSON(obj);
	}

	/////////////////////////////////////////////////////////////////////////////////
	/**
	 * JSONObjectにrevision値をセットします。
	 * @param obj
	 * @return
	 */
	protected JSONObject fixJSON(JSONObject obj)
	{
		if (obj!=null) {
			try {
				obj.put(JSON_KEY_REVISION, getRevision());
			} catch (JSONException e) {
				// When the put fails the whole object is dropped, so callers get null rather than
				// JSON without a revision.
				obj=null;
			}
		}

		return obj;
	}

	public int save(DataOutputStream stream)
	{
		return _dataList.save(stream);
	}

	protected static int getRevision(JSONObject jsonObject)
	{
		// Stays -1 when the key is missing or its value is not an int.
		int revision=-1;

		try {
			revision=jsonObject.getInt(JSON_KEY_REVISION);
		} catch (JSONException e) {
		}

		return revision;
	}

	/////////////////////////////////////////////////////////////////////////////////
	/**
	 * 各アプリで実装します。
	 * @return
	 */
	abstract protected int getRevision();

}
