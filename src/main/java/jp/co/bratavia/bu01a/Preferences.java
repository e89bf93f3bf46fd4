/*
 * Wraps the app's SharedPreferences in one shared instance; initDefault creates it and getDefault
 * returns it, or null before initDefault has run. Most settings are read straight from
 * SharedPreferences with a fallback value and written with apply(). Per-mode flags use keys built
 * from the ModeDelegate name. Ageing time and roll count are held in fields instead: they are
 * loaded at construction, can be overridden from JSON, and only raise _saveNeeded when changed, so
 * a caller can save them through createSavedJSONObject and then call resetSaveNeeded. The
 * data-writing and export URIs are cached after they are first read.
 */
package jp.co.bratavia.bu01a;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeTool;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.net.UriTool;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONObject;

public class Preferences
{
	/** 回転数の測定結果を上下左右の駆動で表示するタイプ */
	public static final byte GADGET_TYPE_METER = 0;

	/** 運動の負荷量を変化させる操作機器として表示するタイプ */
	public static final byte GADGET_TYPE_EDITOR = 1;

	/** 各種状態を時間軸上に表示するタイプ */
	public static final byte GADGET_TYPE_STATE_TIME = 2;

	/** 心拍数を表示する */
	public static final byte GADGET_TYPE_STATE_HEART_RATE = 3;

	/** 負荷量変化を時間軸上に表示するタイプ */
	public static final byte GADGET_TYPE_GRAPH = 4;


 	/**
 	 * Built lazily by getCreateGadgetTypeNameArray; each index equals a GADGET_TYPE_ constant, so
 	 * the order must match those values.
 	 */
 	private static String[] _gadgetTypeNameArray;

	private SharedPreferences _pref;

	/**
	 * -1 means not loaded yet; getModel reads the stored category on its first call.
	 */
	private int _model;

	/** エージング時間(sec) */
	private long _ageingTime;

	/** 本体の連続稼働回数 */
	private long _rollCount;

	/** 現在のボタンスケール */
	private String _now_button_scale;

	/** エージング/ローリングカウント読み込みまたは保存必要判定 */
	private boolean _saveNeeded;

	/** プリファレンスへの保存データが反映済みか */
	private boolean _savedPrefsReflected;

	/** メニューから選択されるモードの設定が変更されたか */
	private boolean _isModeEnableChanged;

	/** uri */
	private Uri _dataWrightingUri;

	/** uri */
	private Uri _dataExportUri;

	/** 所有インスタンス */
	private static Preferences _prefs;


	/**
	 * Both counters fall back to zero when their keys are absent from SharedPreferences.
	 */
	private static final long
		DEFAULT_AGEING_TIME = 0L,
		DEFAULT_ROLL_COUNT = 0L;

	//参照用キー名
	private static final String
		KEY_SLEEP_TIME = "SleepTime",
		KEY_THAT_NAME = "ThatName",
		KEY_AGEING_TIME = "AgeingTime",
		KEY_ROLL_COUNT = "RollCount",
		KEY_MENU_MODE_COUNT = "MenuModeCount",
		KEY_MENU_MODE_NAME_HEADER = "MenuModeName",
		KEY_BUTTON_SCALE = "ButtonScale",
		KEY_COUNTRY_CODE = "CountryCode",
		KEY_HARDWARE_CATEGORY = "HardwareCategory",
		KEY_DATA_WRITING_PATH = "DataWritingPath",
		KEY_DATA_EXPORT_PATH = "DataExportPath",
		KEY_CONTACT_BLUETOOTH_DEVICE = "ContactBTDevice",
		KEY_CONNECTION_IP_ADDRESS = "ConnectionIpAddress";


	/**
	 * 表示ガジェットの種類名配列を取得する
	 * @return 名称セット(リソースファイル参照用)
	 */
	private static String[] getCreateGadgetTypeNameArray()
	{
		// Created on first use and reused afterwards; the entries are key fragments, so renaming
		// one makes visibility values already stored under the old name unreachable.
		if( _gadgetTypeNameArray == null ){
			_gadgetTypeNameArray = new String[]{
				"meter",// GADGET_TYPE_METER 0
				"editor",// GADGET_TYPE_EDITOR 1
				"stateTime",//GADGET_TYPE_STATE_TIME 2
				"stateHeartrate",//GADGET_TYPE_STATE_HEART_RATE 3
				"graph",//GADGET_TYPE_GRAPH 4
			};
		}

		return _gadgetTypeNameArray;
	}

	/** コンストラクタ */
	private Preferences( SharedPreferences pref )
	{
		_pref = pref;
		_model = -1;

		// Ageing time and roll count are read only here; later changes stay in the fields until a
		// caller saves them, and reflectSavedPreferences can overwrite them from JSON.
		_ageingTime = pref.getLong( KEY_AGEING_TIME, DEFAULT_AGEING_TIME );
		_rollCount = _pref.getLong( KEY_ROLL_COUNT, DEFAULT_ROLL_COUNT );
		_now_button_scale = "Normal";
	}

	/** プリファレンスインスタンスを取得する */
	public SharedPreferences getSharedPreferences()
	{
		return _pref;
	}

	/** 保存の要求 */
	public boolean isSaveNeeded()
	{
		return _saveNeeded;
	}

	/** 保存の要求をクリアする */
	public void resetSaveNeeded()
	{
		_saveNeeded = false;
	}

	/** プリファレンスへの最新データの反映 */
	public boolean isSavedPreferencesReflected()
	{
		return _savedPrefsReflected;
	}

	/** 対象のモードへの切り替えが可能かの設定が変更された時のフラグをクリアする */
	public void clearModeEnableChanged()
	{
		_isModeEnableChanged = false;
	}

	/**モードへの切り替えが可能かの設定が変更されたかを取得する */
	public boolean isModeEnableChanged()
	{
		return _isModeEnableChanged;
	}

	protected boolean isEnabled( String key )
	{
		// Missing keys read as true, so every mode, new-mode, seat-position and gadget flag counts
		// as enabled until it is explicitly set to false.
		return _pref.getBoolean( key, true );
	}

	protected void setEnabled( String key, boolean isEnable )
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putBoolean( key, isEnable );
		// apply() writes to disk asynchronously, but the in-memory SharedPreferences already holds
		// the new value for the next read.
		editor.apply();
	}

	/**
	 * モード選択とモード指定モード時の表示設定のキー名を取得する
	 * @param delegate モード定義クラス
	 * @return プリファレンスキーの文字列
	 */
	private static String getModeEnabledPreferenceKey( ModeDelegate delegate )
	{
		// Example: a delegate whose getName returns X gives the key "X.enabled".
		return delegate.getName() + ".enabled";
	}

	public boolean isModeEnabled( ModeDelegate delegate )
	{
		return isEnabled( getModeEnabledPreferenceKey( delegate ) ) ;
	}

	/**
	 * 対象のモードへの切り替えが可能かを取得する
	 * @param mode モード値
	 * @return trueなら可能 falseは切り替え不可能または不明
	 */
	public boolean isModeEnabled( int mode )
	{
		boolean result = false;

		// An unknown mode value has no delegate, so it reports false rather than the true default
		// used for missing keys.
		ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );

		//対応する定義情報が無い場合は不可
		if( delegate != null ){
			result = isModeEnabled( delegate );
		}

		return result;
	}

	public void setModeEnabled( ModeDelegate delegate, boolean isEnable )
	{
		setEnabled( getModeEnabledPreferenceKey( delegate ), isEnable );
		// Raised on every call, even when the value is unchanged; callers poll isModeEnableChanged
		// and clear it with clearModeEnableChanged.
		_isModeEnableChanged = true;
	}

	/**
	 * 対象のモードへの切り替えが可能かを設定する プログラムに定義されていないとき無視される
	 * @param mode モード値
	 * @param isEnable 設定値 trueなら可能 falseは不可能
	 */
	public void setModeEnabled( int mode, boolean isEnable )
	{
		ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );
		if( delegate == null ){
			return;
		}

		setModeEnabled( delegate, isEnable );
	}

	/**
	 * 対象のモードへの切り替えが可能かを取得する(プログラムファイル影響有り)
	 * @param delegate ModeDelegateインスタンス
	 * @return true:両方とも有効、false:プログラム未配置または非有効
	 */
	public boolean isModeExistsAndEnabled( ModeDelegate delegate )
	{
		// Both checks must pass; ModeTool's existence check runs first, and the stored flag is
		// read only if it succeeds.
		return ModeTool.isModeExists( delegate.getMode() ) && isModeEnabled( delegate );
	}

	/**
	 * 対象のモードへの切り替えが可能かを取得する(プログラムファイル影響有り)
	 * @param mode 取得するモード値
	 * @return true:両方とも有効、false:プログラム未配置または非有効
	 */
	public boolean isModeExistsAndEnabled( int mode )
	{
		boolean result = false;

		ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );

		//対応する定義情報が無い場合は不可
		if( delegate != null ){
			result = isModeExistsAndEnabled( delegate );
		}

		return result;
	}

	/**
	 * モード指定モードでの表示設定のキー名を取得する
	 * @param delegate モード定義クラス
	 * @return プリファレンスキーの文字列、定義されていなければnull
	 */
	private static String getModeNewEnabledPreferenceKey( ModeDelegate delegate ){
		// A mode without the new-enabled feature gets no key, so reads return false and writes are
		// ignored.
		if( !delegate.isNewEnabled() ){
			return null;
		}

		return delegate.getName()+ ".newEnabled";
	}

	/**
	 * 対象のモードへの切り替えが可能かを取得する
	 * @param delegate ModeDelegateインスタンス
	 * @return trueなら可能 falseは切り替え不可能または定義無し
	 */
	public boolean isModeNewEnabled( ModeDelegate delegate )
	{
		String key = getModeNewEnabledPreferenceKey( delegate );
		if( key == null ){
			return false;
		}else{
			return isEnabled( key );
		}
	}

	/**
	 * 対象のモードへの切り替えが可能かを取得する
	 * @param mode 取得するモード値
	 * @return trueなら可能 falseは切り替え不可能または不明
	 */
	public boolean isModeNewEnabled( int mode )
	{
		boolean result = false;

		ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );

		//対応する定義情報が無い場合は不可
		if( delegate != null ){
			result = isModeNewEnabled( delegate );
		}

		return result;
	}

	public void setModeNewEnabled( ModeDelegate delegate, boolean isEnable )
	{
		String key = getModeNewEnabledPreferenceKey( delegate );
		if( key == null ){
			return;
		}

		setEnabled( key, isEnable );
	}



	/**
	 * シートポジション（ライダーの着座位置）の切り替えが可能かを取得するためのキー名を取得する
	 * @param delegate モード定義クラス
	 * @return プリファレンスキーの文字列、機能が有効になっていない場合はnull
	 */
	private static String getSeatPositionEnabledPreferenceKey( ModeDelegate delegate ){
		// As with the new-enabled key, a mode without the feature yields null, so reads return
		// false and writes do nothing.
		if( !delegate.isSeatPositionEnabled() ){
			return null;
		}

		return delegate.getName()+ ".seatPositionEnabled";
	}

	/**
	 * シートポジション（ライダーの着座位置）の切り替えが可能かを取得する
	 * @param delegate ModeDelegateインスタンス
	 * @return trueは可能、falseは切り替え不可能
	 */
	public boolean isSeatPositionEnabled( ModeDelegate delegate )
	{
		String key = getSeatPositionEnabledPreferenceKey( delegate );
		if( key == null ){
			return false;
		}else{
			return isEnabled( key );
		}
	}

	/**
	 * シートポジション（ライダーの着座位置）の切り替えが可能かを取得する
	 * @param mode 機器のモード値
	 * @return trueは可能、falseは切り替え不可能
	 */
	public boolean isSeatPositionEnabled( int mode )
	{
		boolean result = false;

		ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );

		//対応する定義情報が無い場合は不可
		if( delegate != null ){
			result = isSeatPositionEnabled( delegate );
		}

		return result;
	}

	/**
	 * シートポジション（ライダーの着座位置）の切り替えが可能かを設定する
	 * @param delegate ModeDelegateインスタンス 非表示が有効になっていないものは無視される
	 * @param isEnable 設定値 trueなら可能、false不可能
	 */
	public void setSeatPositionEnabled( ModeDelegate delegate, boolean isEnable )
	{
		String key = getSeatPositionEnabledPreferenceKey( delegate );
		if( key == null ){
			return;
		}

		setEnabled( key, isEnable );
	}

	/** ミニバイクゲージの数をかならず取得する */
	public int getVisibleGadgetCount()
	{
		// Counts the gadget type names, five entries in the array, regardless of which gadgets are
		// currently visible.
		return getCreateGadgetTypeNameArray().length;
	}


	/**
	 * ミニバイクゲージの表示設定キーの名前を取得する
	 * @param delegate 得たい種類のガジェットのモード定義
	 * @param type 表示するミニバイクゲージ種類 GADGET_TYPE_XXX系の値
	 * @return 設定キー名、表示設定が有効ではないgaget_type時はnull
	 */
	private String getGadgetVisibleKey( ModeDelegate delegate, byte type )
	{
		// Null is returned when the mode cannot hide gadgets or the type falls outside the name
		// array, for example type 5 with five names.
		if( !delegate.isRunGadgetHiddenEnabled() ){
			return null;
		}

		if( type < 0 ){
			return null;
		}

		String[] nameArray = getCreateGadgetTypeNameArray();
		if( type >= nameArray.length ){
			return null;
		}

		// Example: delegate name M with GADGET_TYPE_GRAPH (4) gives the key "M.graph.enabled".
		return delegate.getName()+ "." +  nameArray[ type ] + ".enabled";
	}

	/**
	 * ミニバイクゲージの表示設定を取得する
	 * @param type 表示するミニバイクゲージ種類 GADGET_TYPE_XXX系の値
	 * @param delegate 取得するミニバイクゲージのモード定義
	 * @return 表示可 or false:非表示
	 */
	public boolean isGadgetVisible( ModeDelegate delegate, byte type )
	{
		String key = getGadgetVisibleKey( delegate, type );
		if( key == null ){
			// No key means hiding is not supported for this case, so the gadget is shown.
			return true;
		}else{
			return isEnabled( key );
		}
	}

	/**
	 * ミニバイクゲージの表示設定変更時に呼ぶ
	 * @param type 表示するミニバイクゲージ種類 GADGET_TYPE_XXX系の値
	 * @param delegate 取得するミニバイクゲージのモード定義
	 * @param isVisible 変更状態 true:表示 or false:非表示
	 */
	public void setGadgetVisible( ModeDelegate delegate, byte type, boolean isVisible )
	{
		String key = getGadgetVisibleKey( delegate, type );
		if( key == null ){
			return;
		}

		setEnabled( key, isVisible );
	}

	/**
	 * プログラムのテンプレートキーの取得
	 * @param delegate モード情報
	 * @return キー ない場合はnull
	 */
	protected static String getProgramNameSeedPreferenceKey( ModeDelegate delegate )
	{
		String key = null;

		// Only modes that use program files have a seed key; for the others, the get and set
		// methods return -1 or do nothing.
		if( delegate.isProgramFileEnabled() ){
			key = String.format( "%s.program.nameSeed", delegate.getName() );
		}

		return key;
	}

	/**
	 * プログラムの新規作成時の数をプリファレンスから取得する
	 * @param delegate ModeDelegate
	 * @param isIncrement 現在は参照されない
	 * @return プログラムデータの数 未保存時は1、-1の場合はキー無し
	 */
	public int getProgramNameSeed( ModeDelegate delegate, boolean isIncrement )
	{
		String key = getProgramNameSeedPreferenceKey( delegate );
		if( key == null ){
			return -1;
		}

		// A missing key reads -1 and is raised to 1 below, as is any stored zero or negative
		// value, so callers see at least 1 unless the mode has no key at all.
		int value = _pref.getInt( key, -1 );

		if( value <= 0 ){
			value = 1;
		}

		return value;
	}

	/**
	 * プログラムの新規作成時の数をプリファレンスにセットする
	 * @param delegate ModeDelegate
	 * @param value 整数値
	 */
	public void setProgramNameSeed( ModeDelegate delegate, int value )
	{
		String key = getProgramNameSeedPreferenceKey( delegate );
		if( key == null ){
			return;
		}

		setIntValue( key, value );
	}

	/** Agingとローリングのカウントを強制リセットする */
	public void resetAgeing()
	{
		// Each counter flags a save only when it actually changes, so resetting counters that are
		// already zero leaves _saveNeeded untouched.
		if( _rollCount != 0L ){
			_rollCount = 0L;
			_saveNeeded = true;
		}

		if( _ageingTime != 0L ){
			_ageingTime = 0L;
			_saveNeeded = true;
		}
	}

	/**
	 * プリファレンスの指定項目に数値をセットする
	 * <p>
	 * @param key プリファレンスキー
	 * @param value 整数値
	 */
	private void setIntValue( String key, int value )
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putInt( key, value );
		editor.apply();
	}

	/**
	 * プリファレンスの指定項目に数値で限界値をセットする
	 * <p>
	 * @param key プリファレンスキー
	 * @param value 整数値 正当数限界値でクリッピングされる
	 * @param min 最小値
	 * @param max 最大値
	 */
	private void setIntValue( String key, int value, int min, int max )
	{
		// Example via setSleepTime: 60 is stored as 300 and 3600 is stored as 1800.
		if( value < min ){
			value = min;
		}else if( value > max ){
			value = max;
		}

		setIntValue( key, value );
	}

	/**
	 * プリファレンスの指定項目に数値をセットする
	 * <p>
	 * @param key プリファレンスキー
	 * @param value 整数値
	 */
	private void setLongValue( String key, long value )
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putLong( key, value );
		editor.apply();
	}

	/**
	 * プリファレンスの指定項目に文字列をセットする
	 * <p>
	 * @param key プリファレンスキー
	 * @param valueStr セットする文字列
	 * @param defaultValue デフォルトの文字列
	 */
	private void setString( String key, String valueStr, String defaultValue )
	{
		// Skips the editor when the stored value, or the default if the key is absent, already
		// equals the new value.
		if( StringTool.equals( _pref.getString( key, defaultValue ), valueStr ) )
		{//変更なし
			return;
		}

		SharedPreferences.Editor editor = _pref.edit();
		editor.putString( key, valueStr );
		editor.apply();
	}

	/**
	 * スリープタイムをプリファレンスより取得する
	 * <p>
	 * 無操作の場合にスリープ状態へ移行する秒数である
	 * @return 取得された秒数 (秒)
	 */
	public int getSleepTime()
	{
		return _pref.getInt( KEY_SLEEP_TIME, 300 );//未設定時は300秒
	}

	/**
	 * スリープタイムをプリファレンスへ設定する
	 * @param sleepTime スリープタイム(秒) 300～1800でクリッピングされる
	 */
	public void setSleepTime( int sleepTime )
	{
		setIntValue( KEY_SLEEP_TIME, sleepTime, 300, 1800 );
	}

	/**
	 * 台名をプリファレンスより取得する
	 * @return 取得された名前
	 */
	public String getThatName()
	{
		return _pref.getString( KEY_THAT_NAME, "0000" );
	}

	/**
	 * 台名をプリファレンスへ設定する
	 * @param name 名前
	 */
	public void setThatName( String name )
	{
		setString( KEY_THAT_NAME, name, "0000" );
	}

	/**
	 * エージング動作時間を取得する
	 * @return 動作時間(秒)
	*/
	public long getAgeingTime()
	{
		return _ageingTime;
	}

	/**
	 * エージング動作時間を設定する
	 * @param ageing 動作時間(秒)
	 */
	public void setAgeingTime( long ageing )
	{
		// Equal values return early, so _saveNeeded only marks real changes.
		if( ageing == _ageingTime ){
			return ;
		}

		_ageingTime = ageing;
		_saveNeeded = true;
	}

	/**
	 * ローリングカウントを取得する
	 * @return 動作ローリングカウント
	 */
	public long getRollCount()
	{
		return _rollCount;
	}

	/**
	 * ローリングカウントを設定する
	 * @param rollCount ローリングカウント
	 */
	public void setRollCount( long rollCount )
	{
		if( rollCount == _rollCount ){
			return ;
		}

		_rollCount = rollCount;
		_saveNeeded = true;
	}

	/**
	 * メニューに表示するモードの情報配列を取得する
	 * @return モード値の配列
	 */
	public int[] getMenuModeArray()
	{
		int[] resultArray = null;

		// The count key is written by setMenuModeArray; an absent or non-positive count falls
		// through to ModeTool.createModeArray.
		int count = _pref.getInt( KEY_MENU_MODE_COUNT, -1 );
		if( count > 0 ){
			String beginKey = KEY_MENU_MODE_NAME_HEADER;

			List< Integer > modeList = new ArrayList< Integer >( count );
			for( int index = 0; index < count; ++index ){
				// Keys run MenuModeName0, MenuModeName1 and so on; a name that matches no delegate
				// is dropped, so the result can be shorter than count.
				String modeName = _pref.getString( StringTool.format( "%s%d", beginKey, index ), null );
				if( modeName != null ){
					ModeDelegate delegate = ModeDelegate.getModeDelegateWithName( modeName );
					if( delegate != null ){
						modeList.add(Integer.valueOf( delegate.getMode() ) );
					}
				}
			}

			// If every name was dropped, the array is empty rather than null, so the ModeTool
			// default below is not used.
			resultArray = new int[ modeList.size() ];

			int index = 0;
			for( Integer iObject : modeList ){
				resultArray[ index++ ] = iObject.intValue();
			}
		}

		if( resultArray == null ){
			resultArray = ModeTool.createModeArray();
		}

		return resultArray;
	}

	/**
	 * メニューに表示するモードのモード配列をプリファレンス取得用に変換し登録する
	 * @param array モード配列 必ず値を1つ以上含むindexが続いた配列を指定すること
	 */
	public void setMenuModeArray( int[] array )
	{
		int count = array.length;
		List< String > nameList = new ArrayList< String >( count );

		// Every mode is checked before anything is written, so one unknown value logs an error and
		// leaves the stored list as it was.
		for( int index = 0; index < count; ++index ){
			int mode = array[ index ];

			ModeDelegate delegate = ModeDelegate.getModeDelegate( mode );
			if( delegate == null ){
				MethodLog.e( StringTool.format( "setMenuModeArray() array[%d](%d)が不当", index, mode ) );
				return;
			}

			nameList.add( delegate.getName() );
		}

		String beginKey = KEY_MENU_MODE_NAME_HEADER;
		SharedPreferences.Editor editor = _pref.edit();
		// Name keys beyond the new count are left in place, but getMenuModeArray never reads past
		// the stored count.
		editor.putInt( KEY_MENU_MODE_COUNT, count );

		for( int index = 0; index < count; ++index ){
			editor.putString( StringTool.format( "%s%d", beginKey, index ), nameList.get( index ) );
		}

		// Raised so that listeners polling isModeEnableChanged rebuild the menu after the mode
		// list changes.
		_isModeEnableChanged = true;
		editor.apply();
	}

	/**
	 * ボタンサイズの設定を取得
	 * 初期値:	"Normal"
	 * @return String
	 */
	public String getButtonScale()
	{
		return _pref.getString( KEY_BUTTON_SCALE, "Normal" );
	}

	/**
	 * ボタンサイズの設定
	 * @param data String 拡大率
	 */
	public void setButtonScale( String data )
	{
		setString( KEY_BUTTON_SCALE, data, "Normal" );
	}

	/**
	 * 国コードを取得する
	 * <p>
	 * 未設定時は"ja"が返る
	 * @return 取得された国コード
	 */
	public String getCountryCode()
	{
		return _pref.getString( KEY_COUNTRY_CODE, "ja" );
	}

	/**
	 * 国コードをプリファレンスへ設定する
	 * @param countryCode 国コード
	 */
	public void setCountryCode( String countryCode )
	{
		setString( KEY_COUNTRY_CODE, countryCode, "ja" );
	}

	/**
	 * 接続状態の機器のMACアドレス取得
	 * @return macアドレス（文字列）
	*/
	public String getContactingBluetoothDeviceAddress()
	{
		return _pref.getString( KEY_CONTACT_BLUETOOTH_DEVICE, null );
	}

	/**
	 * 接続状態の機器のmacアドレスをセットする
	 * @param mac Mac
	 */
	public void setContactingBluetoothDeviceAddress( String mac )
	{
		setString( KEY_CONTACT_BLUETOOTH_DEVICE, mac, null );
	}

	/**
	 接続状態の機器のIPアドレス取得
	@return IPアドレス（文字列）
	*/
	public String getConnectionIpAddress(){
		return _pref.getString( KEY_CONNECTION_IP_ADDRESS, "" );
	}

	/**
	 * 接続機器のIPアドレスをセットする
	 * @param ipString IPアドレス
	*/
	public void setConnectionIpAddress( String ipString ){
		setString( KEY_CONNECTION_IP_ADDRESS, ipString, "" );
	}

	/**
	 * 機種分類を取得する
	 * @return 機種分類値 保存値が不正な場合は0の設定を試みる
	 */
	public int getModel()
	{
		// If AppDefine.isModel rejects the stored value, setModel(0) is tried; it stores 0 and
		// updates _model only when 0 itself is accepted.
		if( _model == -1 ){
			_model = _pref.getInt( KEY_HARDWARE_CATEGORY, 0 );

			if( !AppDefine.isModel( _model ) ){
				setModel( 0 );
			}
		}

		return _model;
	}

	/**
	 * 機種分類をプリファレンスへ設定する
	 * <p>
	 * @param value 機種分類値
	 * @return true:設定有効 false:変更なし、または機種分類値が不正
	 */
	public boolean setModel( int value )
	{
		if( !AppDefine.isModel( value ) )
		{//不正な値はセットしない
			MethodLog.e( "モデル(%d)は不当", value );
			return false;
		}

		// An unchanged value returns false without writing, so the return value tells whether
		// storage was touched.
		if( value == _model ){
			return false;
		}

		_model = value;

		setIntValue( KEY_HARDWARE_CATEGORY, value );

		return true;
	}

	/**
	 * データ書き込み先をURI形式で取得する
	 * @return Uri URIを取得する
	 */
	public Uri getDataWritingUri(){

		// Cached after the first non-empty read; an empty stored string gives null, which the
		// check above treats as not cached, so the preference is re-read on each call until a path
		// is set.
		if( _dataWrightingUri != null ){
			return _dataWrightingUri;
		}

		String uriStr = _pref.getString( KEY_DATA_WRITING_PATH, "" );
		MethodLog.d( "uriStr:%s", uriStr );

		Uri uri = null;

		if( uriStr.length() > 0 ){
			uri = Uri.parse( uriStr );
		}

		_dataWrightingUri = uri;

		return _dataWrightingUri;
	}

	/**
	 * データ書き込み先をURI型で設定する
	 * @param uri URI型のpath
	 */
	public void setDataWritingUri( Uri uri ){

		// すでに保存されていたら保存しない
		if( UriTool.equals( uri, getDataWritingUri() ) ){
			// getDataWritingUri also loads the cache, so the comparison is against the stored
			// value even on a first call.
			return;
		}

		if( uri != null && uri.equals( _dataWrightingUri ) ){
			return;
		}

		_dataWrightingUri = uri;

		// Null is stored as an empty string, which getDataWritingUri maps back to null.
		String path = "";
		if( uri != null )
		{
			path = uri.toString();
		}

		SharedPreferences.Editor editor = _pref.edit();
		editor.putString( KEY_DATA_WRITING_PATH, path );
		editor.apply();
	}

	/**
	 * データエクスポート元をURI形式で取得する
	 * @return Uri URIを取得する
	 */
	public Uri getDataExportUri(){

		// Same caching as the data-writing URI: an empty stored string gives null and is re-read
		// on the next call.
		if( _dataExportUri != null ){
			return _dataExportUri;
		}

		String uriStr = _pref.getString( KEY_DATA_EXPORT_PATH, "" );
		MethodLog.d( "uriStr:%s", uriStr );

		Uri uri = null;

		if( uriStr.length() > 0 ){
			uri = Uri.parse( uriStr );
		}

		_dataExportUri = uri;

		return _dataExportUri;
	}

	/**
	 * データエクスポート元のURI型で設定する
	 * @param uri URI型のpath
	 */
	public void setDataExportUri( Uri uri ){

		// すでに保存されていたら保存しない
		if( UriTool.equals( uri, getDataExportUri() ) ){
			return;
		}

		if( uri != null && uri.equals( _dataExportUri ) ){
			return;
		}

		_dataExportUri = uri;

		// As with the writing path, null is stored as an empty string and read back as null.
		String path = "";
		if( uri != null )
		{
			path = uri.toString();
		}

		SharedPreferences.Editor editor = _pref.edit();
		editor.putString( KEY_DATA_EXPORT_PATH, path );
		editor.apply();
	}

	/**
	 * 保存されたプリファレンス情報をこの情報に反映する
	 * @param jo 値元 JSONで設定する仕様なのでJSONObjectの情報
	 */
	public void reflectSavedPreferences( JSONObject jo )
	{
		// Set even when jo is null, so the flag records that an attempt happened, not that values
		// were loaded.
		_savedPrefsReflected = true;

		if( jo == null ){
			return;
		}

		// Keys missing from jo keep the current field values, because those values are passed as
		// the defaults.
		_ageingTime = JSONObjectTool.getLong( jo, KEY_AGEING_TIME, _ageingTime );
		_rollCount = JSONObjectTool.getLong( jo, KEY_ROLL_COUNT, _rollCount );
	}

	/**
	 * 保存するJSON要素を生成する
	 * @return 生成結果
	 */
	public JSONObject createSavedJSONObject()
	{
		JSONObject jo = new JSONObject();

		// Uses the same keys that reflectSavedPreferences reads, so the object this method builds
		// can be passed back to it unchanged.
		JSONObjectTool.put( jo, KEY_AGEING_TIME, _ageingTime );
		JSONObjectTool.put( jo, KEY_ROLL_COUNT, _rollCount );

		return jo;
	}

	/**
	 *　インスタンスを生成する
	 * @param pref プリファレンス
	 * @return 生成したインスタンス
	 */
	static public Preferences initDefault( SharedPreferences pref )
	{
		// Only the first SharedPreferences passed is used; later calls return the existing
		// instance and ignore their argument.
		if( _prefs == null ){
			_prefs = new Preferences( pref );
		}

		return _prefs;
	}


	/**
	 * インスタンスを取得する
	 * @return 所有インスタンス 未生成の場合はnull
	 */
	static public Preferences getDefault()
	{
		return _prefs;
	}


}
