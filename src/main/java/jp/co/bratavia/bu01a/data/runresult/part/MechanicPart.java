/*
 * Holds five mechanism settings (seat height, angle and position, handle height and position) as
 * typed entries with an enabled flag, in a fixed array whose positions match the INFO_INDEX
 * constants. Values come in from a Values set through reflect(Values) or from a saved "mechanic"
 * JSON object through reflect(JSONObject). They go out as JSON through addValues and as export
 * lines through addExportString. Both output paths skip disabled entries. The JSON reader finds
 * entries through a lazily built map that holds the same objects as the array, so either input
 * path updates the state the outputs read.
 */
package jp.co.bratavia.bu01a.data.runresult.part;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 機構設定セット
 *
 */
public final class MechanicPart {

	/**	jsonキー	*/
	private static final String JSON_DICT_KEY_MECHANIC = "mechanic";

	/**	jsonキー	*/
	private static final String JSON_KEY_SEAT_HEIGHT = "seatHeight";

	/**	jsonキー	*/
	private static final String JSON_KEY_SEAT_ANGLE = "seatAngle";

	/**	jsonキー	*/
	private static final String JSON_KEY_SEAT_POSITION = "seatPosition";

	/**	jsonキー	*/
	private static final String JSON_KEY_HANDLE_HEIGHT = "handleHeight";

	/**	jsonキー	*/
	private static final String JSON_KEY_HANDLE_POSITION = "handlePosition";


	/**	機構情報の数値を直接取得する為の配列	*/
	private MechaInfo[] _mechaInfoArray = new MechaInfo[] {
		new IntMechaInfo(JSON_KEY_SEAT_HEIGHT, R.string.seatHeight_title, R.string.seatHeight),
		new FloatMechaInfo(JSON_KEY_SEAT_ANGLE, "", R.string.seatAngle_title, R.string.seatAngle),
		new IntMechaInfo(JSON_KEY_SEAT_POSITION, R.string.seatPosition_title, R.string.seatPosition),
		new IntMechaInfo(JSON_KEY_HANDLE_HEIGHT, R.string.handleHeight_title, R.string.handleHeight),
		new IntMechaInfo(JSON_KEY_HANDLE_POSITION, R.string.handlePosition_title, R.string.handlePosition)
	};

	/** インデックス(配列内)	*/
	private static final int INFO_INDEX_SEAT_HEIGHT = 0;
	/** インデックス(配列内)	*/
	private static final int INFO_INDEX_SEAT_ANGLE = 1;
	/** インデックス(配列内)	*/
	private static final int INFO_INDEX_SEAT_POSITION = 2;
	/** インデックス(配列内)	*/
	private static final int INFO_INDEX_HANDLE_HEIGHT = 3;
	/** インデックス(配列内)	*/
	private static final int INFO_INDEX_HANDLE_POSITION = 4;


	/**	機構情報のハッシュ	*/
	private HashMap<String,MechaInfo> _mechaInfoHash;

	/**
	 * Each instance builds its own entries, and every entry starts disabled, so addValues writes
	 * an empty "mechanic" object until one of the reflect methods has run.
	 */
	public MechanicPart() {
	}

	/**
	 *	機構部分を抜き出すメソッド.
	 *
	 * @param rootObject 出力先
	 * @return JSONへの値の設定に失敗したらfalse.
	 */
	public boolean addValues(JSONObject rootObject){

		// 機構に関しての情報をまとめた辞書
		JSONObject mechanicDict = new JSONObject();

		// Entries are written in array order, and only enabled ones are written; isFloat picks the
		// float or int overload of the put helper.
		for( MechaInfo mechaInfo : _mechaInfoArray ) {
			if( mechaInfo.isEnabled() ) {
				String key = mechaInfo.getKey();
				boolean ret;
				if( mechaInfo.isFloat() ) {
					ret = JSONObjectTool.put( mechanicDict, key, mechaInfo.getFloatValue() );
				} else {
					ret = JSONObjectTool.put( mechanicDict, key, mechaInfo.getIntValue() );
				}
				// Returning on the first failed put leaves rootObject untouched, because the
				// mechanic object is attached only after every entry has succeeded.
				if(!ret){
					return false;
				}
			}
		}

		// 最後に追加.
		return JSONObjectTool.put(rootObject, JSON_DICT_KEY_MECHANIC, mechanicDict);
	}

	/**
	 * セット.
	 * @param values
	 */
	public void reflect(Values values){
		// The Values hash keys are capitalised names that differ from the JSON keys; each call
		// fills the array slot given by its index constant, so a call order between them isn't
		// needed.
		getValue(values, "SeatHeight", INFO_INDEX_SEAT_HEIGHT);
		getValue(values, "SeatAngle", INFO_INDEX_SEAT_ANGLE);
		getValue(values, "SeatPosition", INFO_INDEX_SEAT_POSITION);
		getValue(values, "HandleHeight", INFO_INDEX_HANDLE_HEIGHT);
		getValue(values, "HandlePosition", INFO_INDEX_HANDLE_POSITION);
	}

	/**
	 * 値を設定.
	 * @param values
	 * @param key ハッシュキー
	 * @param idx _mechaInfoArrayインデックス.
	 */
	private void getValue(Values values, String key, int idx){

		//Valuesから指定の情報を取得
		ValueSet valueSet = values.getValueSetWithHashKey(key);
		// An invalid set still stores its initial value in the entry, but the entry stays
		// disabled, so that value is never exported or written to JSON.
		boolean isEnabled = !valueSet.isInvalid();// 有効かどうか.無効な場合は初期値を取得.

		// MechaInfoに値をセット
		MechaInfo info = _mechaInfoArray[idx];

		// Any value type other than 1 or 2 returns before setEnabled, leaving the entry's previous
		// value and enabled flag as they were.
		int type = valueSet.getValueType();
		switch( type ) {
		case 1:	// 整数型
			IntValueSet intSet = valueSet.getIntValueSet();
			info.setIntValue( isEnabled ? intSet.getValue() : intSet.getInitValue() );
			break;
		case 2:	// 浮動小数型
			FloatValueSet floatSet = valueSet.getFloatValueSet();
			info.setFloatValue( isEnabled ? floatSet.getValue() : floatSet.getInitValue() );
			break;
		default:
			return;
		}

		// 有効かどうか.確定
		info.setEnabled(isEnabled);

		String logStr = String.format("", info.getKey(), info.isFloat() ? info.getFloatValue() : info.getIntValue());
		Log.d("Mecha", logStr);
	}



	/**
	 * Hashmapの作成.
	 *
	 * 初回に作成し、以降は作成済みのHashMapを返す.
	 * @return
	 */
	public HashMap<String,MechaInfo> getCreateMechaInfoHash(){
		// The map is built on first call and reused afterwards; it is keyed by JSON key and shares
		// its entry objects with _mechaInfoArray.
		if(_mechaInfoHash == null){
			// 初登場. 作成.
			_mechaInfoHash = new HashMap<String, MechaInfo>(_mechaInfoArray.length);
			for( MechaInfo info : _mechaInfoArray ) {
				_mechaInfoHash.put(info.getKey(), info);
			}
		}
		return _mechaInfoHash;
	}

	/**
	 * 機構情報を内部にセットします.
	 * @param rootObject
	 * @return
	 */
	public boolean reflect(JSONObject rootObject){
		// A missing or non-object "mechanic" value returns false before anything is disabled, so
		// the previous state survives a failed read.
		JSONObject mechanicDict;
		try {
			mechanicDict = rootObject.getJSONObject(JSON_DICT_KEY_MECHANIC);
		} catch (JSONException e) {
			// JSONの解析に失敗.
			return false;
		}

		// 全部無効に.
		for( MechaInfo mechaInfo : _mechaInfoArray ) {
			 // Everything is disabled first so that keys absent from the JSON stay disabled; the
			 // stored numbers themselves are not reset.
			 mechaInfo.setEnabled(false);
		}

		// ハッシュを取得.
		HashMap<String,MechaInfo> infoHash = getCreateMechaInfoHash();

		// Keys that match no entry are skipped, so extra keys in the JSON are ignored rather than
		// treated as errors.
		Iterator<String> iter = mechanicDict.keys();
		while(iter.hasNext()){
			String key = iter.next();
			// キーから対象を取得
			MechaInfo mecha = infoHash.get(key);
			if(mecha == null){
				// 対象なし.
				continue;
			}
			// Int entries are read with getInt, and float entries with getDouble narrowed to
			// float.
			boolean successIt = false;
			try {
				if(mecha.isFloat()){
					double value = mechanicDict.getDouble(key);
					mecha.setFloatValue((float)value);
				}else{
					int value = mechanicDict.getInt(key);
					mecha.setIntValue(value);
				}
				successIt = true;
			} catch (JSONException e) {
			}
			// When the double read fails for a float entry, it is retried as an int and widened,
			// for example a stored 12 becomes 12.0f.
			if(!successIt){
				// 浮動型の場合は、整数そのものを読み込めるかどうか.
				if(mecha.isFloat()){
					try {
						int value = mechanicDict.getInt(key);
						mecha.setFloatValue((float)value);
						successIt = true;
					} catch (JSONException e) {
					}
				}
			}

			// Only a successful read re-enables an entry, so one unreadable key disables just that
			// entry; the method still returns true even if no key was usable.
			if(successIt){
				// 読み込み成功.
				String logStr = String.format("", mecha.getKey(), mecha.isFloat() ? mecha.getFloatValue() : mecha.getIntValue());
				Log.d("Mecha", logStr);
				// 有効化
				mecha.setEnabled(true);
			}
		}

		return true;
	}

	/**
	 * エクスポート文字列の追加.
	 * @param builder
	 */
	public void addExportString(ExportBuilder builder){

		builder.getResources();

		// Each enabled entry becomes one parameter line of title, value text and unit; float
		// values go through ValueTool with the entry's text format, and int values through
		// Integer.toString.
		for( MechaInfo info : _mechaInfoArray ) {
			if(info.isEnabled()){
				int titleStringId = info.getTitleStringResId();
				int unitStringId = info.getUnitStringResId();
				if( info.isFloat() ) {
					String floatStr = ValueTool.createStringFloat(info.getTextFormat(), info.getFloatValue());
					builder.appendParameter1Line(titleStringId, floatStr, unitStringId);
				} else {
					builder.appendParameter1Line(titleStringId, Integer.toString(info.getIntValue()), unitStringId);
				}
			}
		}
	}


	/**
	 * 機構設定データをJSONから調べて、存在するかどうかチェック.
	 * @param rootObject
	 * @return
	 */
	public static boolean isMechanicPartJSONExists(JSONObject rootObject){
		// True only when the helper returns a non-null object for the "mechanic" key; the contents
		// are not checked.
		JSONObject mechanicDict = JSONObjectTool.getJSONObject(rootObject, JSON_DICT_KEY_MECHANIC);
		return (mechanicDict != null);
	}


	/**
	 * A non-static inner class, so entries need an enclosing MechanicPart; the base value
	 * accessors return 0 and ignore writes, and each subclass overrides only the accessor pair for
	 * its own kind.
	 */
	private abstract class MechaInfo {
		/** キー	*/
		private String _jsonKey;
		/** 有効な値であるかどうか.	*/
		private boolean _enabled;

		/** タイトルの文字列リソースID	*/
		private int _titleStrResId;
		/** 単位の文字列リソースID	*/
		private int _unitStrResId;

		public MechaInfo(String jsonKey, int titleStrResId, int unitStrResId) {
			super();
			_jsonKey = jsonKey;
			_titleStrResId = titleStrResId;
			_unitStrResId = unitStrResId;
		}

		/**
		 * A FloatMechaInfo answers 0 here, and an IntMechaInfo answers 0.0f from getFloatValue.
		 */
		public int getIntValue(){
			return 0;
		}
		public float getFloatValue(){
			return 0.0f;
		}
		public abstract String getTextFormat();

		public abstract boolean isFloat();

		public boolean isEnabled() {
			return _enabled;
		}
		public void setEnabled(boolean enabled) {
			this._enabled = enabled;
		}
		public String getKey() {
			return _jsonKey;
		}
		public int getTitleStringResId() {
			return _titleStrResId;
		}
		public int getUnitStringResId() {
			return _unitStrResId;
		}

		/**
		 * These no-ops mean that a write of the other kind is dropped; for example, setIntValue on
		 * the seat angle entry leaves its float unchanged.
		 */
		public void setIntValue(int value) {}

		public void setFloatValue(float value) {}
	}
	/**
	 * Float entry: stores a float and a text format that addExportString passes to ValueTool.
	 */
	public final class FloatMechaInfo extends MechaInfo {
		/** フォーマット	*/
		private String _textFormat;
		/** 値	*/
		private float _value;

		public FloatMechaInfo(String jsonKey, String textFormat, int titleStrResId, int unitStrResId) {
			super(jsonKey, titleStrResId, unitStrResId);
			_textFormat = textFormat;
		}

		public float getFloatValue() {
			return _value;
		}

		public void setFloatValue(float value) {
			_value = value;
		}
		public String getTextFormat(){
			return _textFormat;
		}
		public boolean isFloat(){
			return true;
		}
	}

	/**
	 * Int entry: stores an int; its text format is unused because export formats ints with
	 * Integer.toString.
	 */
	public final class IntMechaInfo extends MechaInfo {
		/** 値	*/
		private int _value;

		public IntMechaInfo(String jsonKey, int titleStrResId, int unitStrResId) {
			super(jsonKey, titleStrResId, unitStrResId);
		}

		public int getIntValue() {
			return _value;
		}

		public void setIntValue(int value) {
			_value = value;
		}
		public String getTextFormat(){
			return "";
		}
		public boolean isFloat(){
			return false;
		}
	}
}
