/*
 * Holds the metadata of one stored file: an integer identifier, name, label, creation time and a
 * status bit set, plus a check flag and a cached date text that lists fill in. Subclasses supply
 * getFileInfoType and may override the path and storage accessor methods, which return null at
 * this level. createJSON writes the name, label, creation time and status bits under fixed keys,
 * and leaves out the identifier, the check flag and the date text. prepareComparator builds a
 * comparator for each sort type, where a negated type gives the reverse order, and caches it in a
 * static map shared by every instance.
 */
package jp.co.bratavia.bu01a.file.info;

import java.util.Comparator;
import java.util.HashMap;

import jp.co.bratavia.lib.io.TextWriter;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileInfo 
{		
	/**
	 * Created on the first call to prepareComparator. Keys are the sort types that have been
	 * requested, so negative (reversed) types get their own entries. Types that failed are never
	 * stored.
	 */
	static private HashMap<Integer, Comparator<FileInfo>> _comparatorHash;
	
	///////////////////////////////////////////////////////////////////////////
	// ステータスビットマスク
	///////////////////////////////////////////////////////////////////////////
	static public final int STATUS_BIT_MASK_UNUSED = 0x00000001;
	/**
	 * The masks are separate bits and can be combined. For example, a status of 0x3 is both unused
	 * and locked, because each check tests its own bit.
	 */
	static public final int STATUS_BIT_MASK_LOCK = 0x00000002;
	
	///////////////////////////////////////////////////////////////////////////
	// Json保持キー
	///////////////////////////////////////////////////////////////////////////
	static protected final String JSON_KEY_NAME = "name";
	static protected final String JSON_KEY_LABEL = "label";
	static protected final String JSON_KEY_CREATION = "creation";
	static private final String JSON_KEY_STATUS_BITS = "statusBits";
	
	///////////////////////////////////////////////////////////////////////////
	// ファイルインフォタイプ
	///////////////////////////////////////////////////////////////////////////
	/**
	 * ファイルデータのあるタイプ
	 */
	static public final int FILE_INFO_TYPE_ENTITY = 0;
	/**
	 * データ等固定されたタイプ
	 */
	static public final int FILE_INFO_TYPE_STATIC = 1;
	
	/**
	 * インポートされたタイプ
	 */
	static public final int FILE_INFO_TYPE_IMPORT = 2;
	
	
	///////////////////////////////////////////////////////////////////////////
	// ソートタイプ
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 無効ソートクラスＩＤ
	 */
	static public final int SORT_TYPE_INVALID = 0;
	
	/**
	 * ファイル名でソートする
	 */
	static public final int SORT_TYPE_NAME = 1;
	/**
	 * 作成日でソートする. 古い順
	 */
	static public final int SORT_TYPE_CREATION = 2;
	
	///////////////////////////////////////////////////////////////////////////
	// インスタンス変数
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 識別ID. ファイル識別や生成に利用する
	 */
	private int _identifier;
	/**
	 * ファイル名
	 */
	private String _name;
	/**
	 * ラベル.	 */
	private String _label;
	/**
	 * 生成日時
	 */
	private long _creation;
	/**
	 * ステータスビット
	 */
	private int _statusBits;
	
	/**
	 * チェックフラグ. 抽出時に用いる
	 */
	private boolean _checked;	
	
	/**
	 * 作成日テキスト. 表示の際に利用する
	 */
	private String _creationText;
	
	///////////////////////////////////////////////////////////////////////////
	// 
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 指定ビットが立っているかどうかを取得
	 * @return 指定ビットが立っているなら真
	 */
	private boolean getStatus(int statusBitMask)
	{
		// Any overlap counts as set. With _statusBits 0x3 and mask 0x2, the AND is 2, so the
		// result is true. A mask with several bits is true if any one of them is set.
		return ( _statusBits & statusBitMask) != 0;
	}

	
	/**
	 * コンストラクタ
	 * @param aIdentifier　識別ID
	 * @param aName 名前
	 * @param aLabel ラベル
	 * @param aCreation 作成日
	 */
	protected FileInfo(int aIdentifier, String aName, String aLabel, long aCreation, int aStatusBits )
	{
		// The check flag starts false and the creation text stays null until a list calls
		// setCreationText. The label is stored as given, so here it may still be null.
		_identifier = aIdentifier;
		_name = aName;
		_label = aLabel;
		_creation = aCreation;
		_statusBits = aStatusBits;
	}
	
	/**
	 * インスタンスの識別IDを生成する
	 * @return
	 */
	public Object createIdentifier()
	{
		// The int is boxed to an Integer, so the key equals the one from createIdentifier(int)
		// when used in an Object-keyed HashMap.
		return _identifier;
	}
	
	/**
	 * 識別IDを生成
	 * @param identifier 元となるＩＤ
	 * @return IDを返す
	 */
	static public Object createIdentifier(int identifier)
	{
		// Boxes the same way as the instance method, so callers can build a lookup key without
		// having an instance.
		return identifier;
	}
	
	/**
	 * 文字列として表すIDを生成
	 * @return
	 */
	public String createStringIdentifier()
	{
		return Integer.toString(_identifier);
	}
	
	/**
	 * インスタンスの識別IDを追加
	 * @param writer 出力先
	 */
	public void appendIdentifier(TextWriter writer)
	{
		writer.appendInt(_identifier);
	}
	
	/**
	 * 名前を取得
	 * @return 名前を返す
	 */
	public String getName()
	{
		return _name;
	}
	
	/**
	 * 名前を変更
	 * @param name 新しい名前
	 */
	public void setName(String name)
	{
		_name = name;
	}
	
	/**
	 * ラベルを取得
	 * @return ラベルを返す
	 */
	public String getLabel()
	{
		return _label;
	}
	
	/**
	 * ラベルを設定
	 * @param label 設定するラベル
	 * @return ラベルの変更を行ったかどうかを返す
	 */
	public boolean setLabel(String label)
	{
		// Null becomes an empty string, so a label set through this method is never null, unlike
		// one passed to the constructor.
		if ( label == null )
		{
			label = "";
		}
		
		// An unchanged label is not reassigned and the method returns false. Callers can use the
		// result to decide whether label caches need rebuilding.
		if ( StringTool.equals( label, _label ) )
		{
			return false;
		}
		_label = label;
		return true;
	}
	
	/**
	 * 生成日を取得
	 * @return 生成日を返す
	 */
	public long getCreation()
	{
		return _creation;
	}
	
	/**
	 * 作成日テキストを取得
	 * @return 作成日テキストを返す
	 */
	public String getCreationDateText()
	{
		return _creationText;
	}
	
	
	
	/**
	 * Filled in by the owning list with a shared, day-precision date string. getCreationDateText
	 * returns null until this is called.
	 */
	public void setCreationText( String creationText )
	{
		_creationText = creationText;
	}

	/**
	 * 未使用化されたかどうかを取得
	 * @return 未使用化されたかどうか
	 */
	public boolean isUnused()
	{
		return getStatus( STATUS_BIT_MASK_UNUSED );		
	}
	
	/**
	 * ロックされたかどうかを取得
	 * @return ロックされたかどうか
	 */
	public boolean isLocked()
	{
		return getStatus( STATUS_BIT_MASK_LOCK );
	}

	/**
	 * ステータスビットを取得
	 * @return ステータスビットを返す
	 */
	public int getStatusBits()
	{
		return _statusBits;
	}
	/**
	 * チェックされたかどうかを取得
	 * @return チェックされたかどうか
	 */
	public boolean isChecked()
	{
		return _checked;
	}
	
	/**
	 * チェック状態を設定
	 * @param aChecked チェック状態
	 */
	public void setChecked(boolean aChecked)
	{
		_checked = aChecked;
	}
	
	/**
	 * JSONオブジェクトを生成
	 * @return JSONOjbectを返す
	 */
	public JSONObject createJSON()
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put(JSON_KEY_NAME, _name);
			json.put(JSON_KEY_LABEL, _label);
			json.put(JSON_KEY_CREATION, _creation);
			json.put(JSON_KEY_STATUS_BITS, getStatusBits());
			
		} 
		catch (JSONException e) 
		{
			// If a JSONException occurs, the partly filled object is dropped and null is returned,
			// so callers must handle a null result.
			json = null;;
		}

		return json;
	}

	/**
	 * 作成日で比較
	 * @param info0
	 * @param info1
	 * @return info0 < info1 なら　マイナス、info0 = info1なら０、info0 > info1 ならプラスを返す
	 */
	static protected int compareCreation( FileInfo info0, FileInfo info1 )
	{
		// 比較は　info0 に対し info1で行う
		long own = info0.getCreation();
		long cmp = info1.getCreation();
		// Compares the long values directly instead of returning their difference as an int, which
		// could overflow. For example, creation 1000 against 2000 gives -1, so the older file
		// sorts first.
		return ( own == cmp ) ? 0 : ( own < cmp ) ? -1 : +1;
	}

	/**
	 * 比較を行うオブジェクトを準備.ソートタイプ毎でキャッシュしておく
	 * @return　比較用オブジェクト
	 */
	static public Comparator<FileInfo> prepareComparator( int sortType )
	{
		Integer sortTypeInteger = sortType;
		{
			// On the first call the map is only created and the lookup is skipped, because it
			// cannot hold anything yet.
			if ( _comparatorHash == null )
			{
				_comparatorHash = new HashMap<Integer, Comparator<FileInfo>>();
			}
			else
			{
				Comparator<FileInfo> comparator = _comparatorHash.get( sortTypeInteger );
				if ( comparator != null )
				{
					return comparator; 
				}
			}
		}
		
		Comparator<FileInfo> result;
		// A positive type sorts ascending, and its negation swaps the arguments to sort
		// descending. For example, -SORT_TYPE_CREATION (-2) puts the newest file first.
		switch ( sortType )
		{
			case SORT_TYPE_NAME:
			{
				result = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo lhs, FileInfo rhs) 
					{
						return StringTool.compareTo( lhs.getName(), rhs.getName() );
					}
				};
			}
			break;
			
			case -SORT_TYPE_NAME:
			{
				result = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo lhs, FileInfo rhs) 
					{
						// <-- reverse -->
						return StringTool.compareTo( rhs.getName(), lhs.getName() );
					}
				};
			}
			break;
			
			case SORT_TYPE_CREATION:
			{
				result = new Comparator<FileInfo>()
				{
					@Override
					public int compare( FileInfo lhs, FileInfo rhs )
					{
						return compareCreation( lhs, rhs );
					}
				};
			}
			break;

			case -SORT_TYPE_CREATION:
			{
				result = new Comparator<FileInfo>()
				{
					@Override
					public int compare( FileInfo lhs, FileInfo rhs )
					{
						// <-- reverse -->
						return compareCreation( rhs, lhs );
					}
				};
			}
			break;

			default:
			{
				result = null;
				// Any other type, including SORT_TYPE_INVALID, logs an error and returns null.
				// Because nothing is cached, every later call with that type logs again.
				MethodLog.e( StringTool.format( "ソートタイプ(%d)用のコードが実装されていない", sortType ) );
				break;
			}
		}
		
		if ( result != null )
		{
			_comparatorHash.put( sortTypeInteger, result );
		}
		return result;
	}

	/**
	 * ステータスビットから「ロック」されているかどうかを取得
	 * @param statusBits
	 * @return　ロックされているなら真
	 */
	static public boolean isLocked(int statusBits) 
	{
		// These static forms test a raw status value without needing a FileInfo instance, using
		// the same masks as the instance methods.
		return (statusBits & STATUS_BIT_MASK_LOCK) != 0;
	}
	
	/**
	 * ステータスビットから「未使用」かどうかを取得
	 * @param statusBits
	 * @return　未使用なら真
	 */
	static public boolean isUnused(int statusBits) 
	{
		return (statusBits & STATUS_BIT_MASK_UNUSED) != 0;
	}

	
	/**
	 * インポートファイルのパス名を生成
	 * @return
	 */
	public String createImportFilePath()
	{
		// This method and the path and accessor methods below return null at this level, so
		// callers must treat null as "no such path" for types that do not override them.
		return null;
	}
	
	/**
	 * DATファイルのパス名を取得
	 * @return
	 */
	public String getDatFilePath()
	{
		return null;
	}
	
	/**
	 * JSONファイルのパス名を取得
	 * @return JSONファイルのパス名
	 */
	public String getJsonFilePath()
	{
		return null;
	}
	
	/**
	 * ファイルへのアクセスを行う
	 * @return
	 */
	public StorageAccessor getStorageAccessor()
	{
		return null;
	}

	/**
	 * ファイルインフォタイプを取得
	 * @return
	 */
	abstract public int getFileInfoType();
}
