/*
 * Manages the FileInfo entries of one file category, indexed both by identifier and by name. It
 * also keeps a lazily built cache of distinct labels and a map that shares date strings between
 * entries. The constructor derives the mode delegate and whether the category holds programs. init
 * then installs the maps and, for program lists, loads a serial name counter from Preferences.
 * createUnusedName proposes a free name, and tellUseUnusedName advances and stores the counter
 * once that name is taken. Loading, saving, writing, renaming and removing files return a failed
 * result at this level, and overrideFile and the removal helpers are built on writeFile and
 * removeFiles. The static factories choose the concrete list for a category.
 */
package jp.co.bratavia.bu01a.file.info;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public abstract class FileInfoList
{	
	/**
	 * インフォー保存先 <br>
	 * 識別IDでファイルの検索を行う際に利用される.
	 */
	private HashMap<Object, FileInfo> _idHash;
	/**
	 * インフォー保存先 <br>
	 * 名前でファイルの検索を行う際に利用される.
	 */
	private HashMap<String, FileInfo> _nameHash;	
	/**
	 * 作成日ハッシュ
	 */
	private HashMap<String, String> _creationTextHash;
	
	/**
	 * ラベルコレクション <br>
	 * ラベルを重複させないようにする為。
	 */
	private String[] _labelArray;
	/**
	 * プログラム系ファイルの名前シード
	 */
	private int _nameSeed;
	
	private int _fileCategory;
	private ModeDelegate _modeDlg;
	/**
	 * Program categories get serial-numbered default names and a persisted seed. Other categories
	 * get names built from the current time.
	 */
	private boolean _isProgram;
	
	private SimpleDateFormat _dateFmt;
	
	
	protected FileInfoList( int category )
	{
		_fileCategory = category;
		int mode = AppDefine.getModeWithFileCategory( category );

		_modeDlg	= ModeDelegate.getModeDelegate( mode );
		_isProgram	= AppDefine.isFileCategoryProgram( category );
		// The pattern has day precision only, so files created at different times on the same day
		// get the same creation text.
		_dateFmt = new SimpleDateFormat( "yyyy.MM.dd" );
	}

	
	/**
	 * 初期化 
	 * @param idHash
	 * @param nameHash
	 */
	protected void init( HashMap<Object, FileInfo> idHash, HashMap<String, FileInfo> nameHash, HashMap<String, String> creationTextHash )
	{
		_idHash = idHash;
		_nameHash = nameHash;
		
		_creationTextHash = creationTextHash;
		
		if ( _isProgram )
		{
			// Only program lists keep a name seed. It is read from Preferences for this mode and
			// then pulled into range by fixNameSeed.
			_nameSeed = Preferences.getDefault().getProgramNameSeed( _modeDlg, _isProgram );
			fixNameSeed();
		}
	}
	
	
	/**
	 * ファイル名通し番号が正常な値になるよう矯正する
	 */
	private void fixNameSeed()
	{
		// The valid range is 1 to getMaxCount() (10000 here). Zero, negative values or 10001 reset
		// the seed to 1, so the counter wraps after the maximum.
		if ( ( _nameSeed <= 0 ) || ( _nameSeed > getMaxCount() ) )
		{
			_nameSeed = 1;
		}
	}
	
	/**
	 * ファイル名通し番号を次に進める。
	 * @return 進められた結果を取得
	 */
	private int incrementNameSeed()
	{
		// For example, a seed of 10000 becomes 10001, which fixNameSeed wraps back to 1.
		_nameSeed++;
		fixNameSeed();
		return _nameSeed;
	}
	
	/**
	 * fileInfoコレクションを取得
	 * @return コレクション
	 */
	public Collection<FileInfo> getFileInfoCollection()
	{
		// Returns the live values view of the id map, not a copy. Later additions show up in it,
		// and removing through the view also removes from the id map, though not from the name
		// map.
		return _idHash != null ? _idHash.values() : null;
	}
	
	/**
	 * 識別ＩＤハッシュを取得
	 * @return 識別ＩＤハッシュ
	 */
	protected HashMap<Object, FileInfo> prepareIDHash()
	{
		if ( _idHash == null )
		{
			// Created lazily for subclasses that fill the list without calling init with a
			// ready-made map.
			_idHash = new HashMap<Object, FileInfo>();
		}
		return _idHash;
	}
	
	/**
	 * 名前ハッシュを取得
	 * @return　名前ハッシュ
	 */
	protected HashMap<String, FileInfo> prepareNameHash()
	{
		if ( _nameHash == null )
		{
			_nameHash = new HashMap<String, FileInfo>();
		}
		return _nameHash;
	}
	
	/**
	 * 作成日ハッシュを取得
	 * @return　作成日ハッシュ
	 */
	protected HashMap<String, String> prepareCreationTextHash()
	{
		if ( _creationTextHash == null )
		{
			_creationTextHash = new HashMap<String, String>();
		}
		return _creationTextHash;
	}
	
	/**
	 * ファイル情報の設定を行う
	 */
	protected void setupFileInfo( FileInfo fileInfo, HashMap<String, String> creationTextHash, long creationDate )
	{
		Date date = new Date( creationDate );
		String dateText = _dateFmt.format( date );
		
		// The first String seen for a date is stored and reused. Later entries from the same day
		// therefore receive the identical instance instead of a new equal string.
		String tag = creationTextHash.get( dateText );
		if ( tag == null )
		{
			creationTextHash.put( dateText, dateText );
		}
		else
		{
			dateText = tag;
		}
		
		fileInfo.setCreationText( dateText );
	}
	
	/**
	 * ファイル情報を追加
	 * @param fileInfo　追加するファイル情報
	 */
	protected void appendFileInfo( FileInfo fileInfo )
	{
		// The label cache is dropped whenever an entry is added or replaced. The
		// name hash is always updated.
		if ( _idHash != null )
		{
			// An entry whose identifier equals an existing one overwrites it in the id map.
			_idHash.put( fileInfo.createIdentifier(), fileInfo );
			resetLabelCollection();
		}
		if ( _nameHash != null ) {_nameHash.put( fileInfo.getName(), fileInfo );}
	}
	
	/**
	 * ファイル情報を削除
	 * @param fileInfo 削除するファイルインフォ
	 */
	protected void removeFileInfo( FileInfo fileInfo )
	{
		// The label cache is reset only when an entry was actually removed by identifier. The name
		// key is removed in either case.
		if ( ( _idHash != null ) && ( _idHash.remove( fileInfo.createIdentifier() ) != null ) )
		{
			resetLabelCollection();
		}
		if ( _nameHash != null ) {_nameHash.remove( fileInfo.getName() );}
	}
	
	/**
	 * モードデリゲートを取得
	 * 
	 * @return
	 */
	public ModeDelegate getModeDelegate()
	{
		return _modeDlg;
	}

	/**
	 * プログラムかどうかを取得
	 * 
	 * @return プログラムかどうか
	 */
	protected boolean isProgram()
	{
		return _isProgram;
	}

	/**
	 * INFOカテゴリーを取得
	 * 
	 * @return カテゴリー
	 */
	public int getCategory()
	{
		return _fileCategory;
	}
	
	/**
	 * 最大ファイル数を取得
	 * @return　最大数
	 */
	public int getMaxCount()
	{
		// A fixed limit, used both by isReachMaxCount and as the upper bound of the program name
		// seed.
		return 10000;
	}
	
	/**
	 * プログラムインフォの個数を取得
	 * 
	 * @return　個数
	 */
	public int getCount()
	{
		return _idHash != null ? _idHash.size() : 0;
	}

	/**
	 * 最大ファイル数を規定数以上になったかどうかを取得
	 * @return
	 */
	public boolean isReachMaxCount()
	{
		return getCount() >= getMaxCount();
	}

	/**
	 * チェックされているファイルのリストを作成
	 * 
	 * @return　リスト
	 */
	public List<FileInfo> createCheckedFileInfoList()
	{
		// The capacity is the full count, as an upper bound. The result follows HashMap iteration
		// order, which is unspecified.
		List<FileInfo> list = new ArrayList<FileInfo>( getCount() );
		if ( _idHash != null )
		{
			Collection<FileInfo> fileInfoCollection = _idHash.values();
			for ( FileInfo fileInfo : fileInfoCollection )
			{
				if ( fileInfo.isChecked() )
				{
					list.add( fileInfo );
				}
			}
		}
		return list;
	}

	/**
	 * チェックされているファイルインフォリストを生成
	 * @param sortingType : ソートタイプ
	 * @return 配列の生成を行い、されていればソートにて整列されたインフォを返す
	 */
	public FileInfo[] createCheckedFileInfoArray( int sortingType )
	{
		List<FileInfo> list = createCheckedFileInfoList();
		FileInfo[] fileInfoArray = list.toArray( new FileInfo[ list.size() ] );
		
		// SORT_TYPE_INVALID, or a type for which prepareComparator returns null, leaves the array
		// in map iteration order.
		if ( sortingType != FileInfo.SORT_TYPE_INVALID )
		{
			Comparator<FileInfo> comparator = FileInfo.prepareComparator( sortingType );
			if ( comparator != null )
			{
				Arrays.sort( fileInfoArray, comparator );
			}
		}
		return fileInfoArray;
	}
	
	/**
	 * 先頭にあるプログラムインフォを取得
	 * @return
	 */
	public FileInfo getFirstFileInfo()
	{
		if ( _idHash == null )
		{
			return null;
		}
		
		Iterator<FileInfo> iterator = _idHash.values().iterator();
		return iterator.hasNext() ? _idHash.values().iterator().next() : null;
	}
	
	
	/**
	 * プログラムＩＤと合致したインフォを取得
	 * @param identifier 識別ID
	 * @return ファイルインフォを返す
	 */
	public FileInfo getFileInfoForIdentifier( Object identifier )
	{
		// The identifier must be the boxed Integer form from createIdentifier. A String from
		// createStringIdentifier would not match any key.
		return _idHash != null ? _idHash.get( identifier ) : null;
	}
	
	
	/**
	 * ファイル名でインフォを検索
	 * @param name　名前
	 * @return ファイルインフォ
	 */
	public FileInfo getFileInfoWithName( String name )
	{
		return _nameHash != null ? _nameHash.get(name) : null;
	}

	/**
	 * ラベル配列を生成<br>
	 * インスタンス用、実行データ、保存ファイルで利用される。
	 * 
	 * @param isAllInfo　全てのラベルを取得するかどうか(偽ならファイルデータのあるタイプのみ)
	 * @return ラベル配列
	 */
	protected String[] createLabelArray( boolean isAllInfo )
	{
		Collection<FileInfo> collection = getFileInfoCollection();
		if ( collection != null )
		{
			HashMap<String, String> hash = new HashMap<String, String>();

			for ( FileInfo fileInfo : collection )
			{
				if ( ! isAllInfo )
				{
					// When isAllInfo is false, only FILE_INFO_TYPE_ENTITY entries contribute, so
					// static and imported entries are skipped.
					if ( fileInfo.getFileInfoType() != FileInfo.FILE_INFO_TYPE_ENTITY )
					{
						continue;
					}
				}

				String label = fileInfo.getLabel();
				// The map works as a set, so duplicates collapse. For example, labels "A", "A" and
				// "" give two entries. A stored null label always reads back as null, so it is
				// just put again, which is harmless.
				if ( hash.get( label ) == null )
				{
					hash.put( label, label ); // NULLラベルもありえる
				}
			}

			int count = hash.size();
			// With no entries, or none of the selected type, the method returns null instead of an
			// empty array. The label cache then stays null and is rebuilt on every call.
			if ( count > 0 )
			{
				return hash.values().toArray( new String[ count ] );
			}
		}

		return null;
	}

	/**
	 * ラベル配列を準備する
	 * 
	 * @return　ラベル配列
	 */
	protected String[] prepareLabelArray()
	{
		if ( _labelArray == null )
		{
			// 全てのラベルを写す
			_labelArray = createLabelArray( true );
		}
		return _labelArray;
	}

	/**
	 * ラベル配列を作成する
	 * 
	 * @param needsSort
	 *            ソートが必要かどうか
	 * @param isAllLabel
	 *            [すべて]ラベルが必要かどうか
	 * @return ラベル配列
	 */
	public String[] createLabelArray( boolean needsSort, boolean isAllLabel )
	{
		String[] result = null;

		String[] src = prepareLabelArray();
		if ( src != null )
		{
			// The cached array is cloned so that sorting here, and later in-place conversion by
			// convertDisplayLabelArray, cannot alter the cache.
			result = src.clone();

			if ( needsSort )
			{
				Arrays.sort( result );
			}

			if ( isAllLabel )
			{
				// 長さ＋１のコレクションを生成
				String[] newResult = new String[ result.length + 1 ];

				// index 1未満は利用しない(項目を設ける為)
				int dstIndex = 1;
				// Index 0 is left null, and convertDisplayLabel turns that null into the
				// all-labels text. For example, {"A","B"} becomes {null,"A","B"}.
				for ( String text : result )
				{
					newResult[ dstIndex ] = text;
					dstIndex++;
				}

				result = newResult;
			}
		}

		return result;
	}

	/**
	 * ラベル表示名として表現
	 * 
	 * @param label
	 * @param resources
	 * @return 表示名を変更した場合でも新しい文字列を生成し返す
	 */
	static public String convertDisplayLabel( String label, Resources resources )
	{
		// Null stands for the all-labels entry and an empty string for the no-label entry. Any
		// other label is returned unchanged.
		if ( label == null )
		{
			label = resources.getString( R.string.all_label );
		}
		else if ( label.length() == 0 )
		{
			label = resources.getString( R.string.null_label );
		}
		return label;
	}

	/**
	 * ラベル表示名への変換
	 * 
	 * @param labelArray　ラベル配列
	 * @param resources　リソース
	 */
	static public void convertDisplayLabelArray( String[] labelArray, Resources resources )
	{
		// The array is converted in place and must not be null.
		for ( int i = 0, length = labelArray.length; i < length; i++ )
		{
			labelArray[ i ] = convertDisplayLabel( labelArray[ i ], resources );
		}
	}

	/**
	 * ラベル配列からラベルを探す
	 * @param labelArray　対象配列
	 * @param label　ラベル
	 * @return　見つかった場合はインデックス。見つからない場合は－１
	 */
	static public int searchLabel( String[] labelArray, String label )
	{
		for ( int i = 0, length = labelArray.length; i < length; i++ )
		{
			// Returns the index of the first match. The search is linear, so it also works on
			// unsorted arrays.
			if ( StringTool.equals( labelArray[ i ], label ) )
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * ラベル配列を元に戻す
	 */
	public void resetLabelCollection()
	{
		_labelArray = null;
	}

	/**
	 * プログラムインフォーに対しチェック状態を設定
	 * @param  fileInfo チェックするプログラムインフォー
	 * @param check チェック状態
	 */
	public void setChecked( FileInfo fileInfo, boolean check )
	{
		// Only changes an entry that is the very instance stored under its identifier. A separate
		// object with the same identifier is left untouched.
		if ( ( fileInfo.isChecked() != check ) && ( _idHash != null ) && ( fileInfo == _idHash.get( fileInfo.createIdentifier() ) ) )
		{
			fileInfo.setChecked( check );
		}
	}

	/**
	 * 全て対するチェック状態を設定
	 * @param check チェック状態
	 */
	public void setAllChecked( boolean check )
	{
		if ( _idHash == null )
		{
			return;
		}

		Collection<FileInfo> fileInfoCollection = _idHash.values();
		for ( FileInfo fileInfo : fileInfoCollection )
		{
			fileInfo.setChecked( check );
		}
	}

	/**
	 * 未使用ファイル名を生成する
	 * @param newName 元となる名前。nullなら既定の名前を生成する
	 * @return　ファイル名
	 */
	public String createUnusedName( String newName )
	{
		if ( newName == null )
		{
			if ( _isProgram )
			{
				// The seed is decremented first so that the first incrementNameSeed yields the
				// current seed. For example, with seed 5 it tries name 5, then 6, and so on,
				// skipping names already in the name map. The seed is not persisted here.
				_nameSeed--; // 現在の通し番号から試す為
				do
				{
					newName = _modeDlg.createDefaultProgramName( incrementNameSeed() );
				}
				while ( ( _nameHash != null ) && ( _nameHash.get( newName ) != null ) );
			}
			else
			{
				// Non-program names come from the current time. If the name is taken, the suffixes
				// _0, _1 and so on are tried. For example, when both the name and name_0 exist,
				// the result is name_1.
				newName = String.format( "%s", _modeDlg.createDefaultResultName( System.currentTimeMillis() ) );
				if ( ( _nameHash != null ) && ( _nameHash.get( newName ) != null ) )
				{
					int index = 0;
					do
					{
						String name = String.format( "%s_%d", newName, index++ );
						if ( ( _nameHash == null ) || ( _nameHash.get( name ) == null ) )
						{
							newName = name;
							break;
						}
					}
					while ( true );
				}
			}
		}
		else if ( ( _nameHash != null ) && ( _nameHash.containsKey( newName ) ) )
		{
			// A supplied name that already exists gets a suffix starting at _1. For example,
			// "data" with "data_1" taken becomes "data_2".
			int index = 0;
			String name;
			do
			{
				name = String.format( "%s_%d", newName, ++index );
			}
			while ( _nameHash.containsKey( name ) );
			newName = name;
		}

		return newName;
	}

	/**
	 * 生成したファイル名を利用した場合に呼び出す<br>
	 * プログラム系でのファイル名管理の為。
	 */
	public void tellUseUnusedName()
	{
		// Call this only after the name from createUnusedName has been used. For example, after
		// name 5 the seed moves to 6 and is saved for this mode, so the next call starts from 6.
		if ( _isProgram )
		{
			Preferences.getDefault().setProgramNameSeed( _modeDlg, incrementNameSeed() );
		}
	}

	/**
	 * Returns the entries sorted by sort type, keeping only those whose label equals labelIncluded
	 * when it is not null. An unknown sort type returns null.
	 */
	public FileInfo[] createSortedFileInfoArray( int sort, String labelIncluded, FileInfo[] fileInfos ) 
	{
		int size = getCount();
		if ( size == 0 )
		{
			return ( ( fileInfos == null ) || ( fileInfos.length != 0 ) ) ? new FileInfo[ 0 ] : fileInfos;
		}

		Comparator<FileInfo> comparator = FileInfo.prepareComparator( sort );
		if ( comparator == null )
		{
			return null;
		}
		
		FileInfo[] result;
		if ( labelIncluded != null )
		{
			List<FileInfo> list = new ArrayList<FileInfo>( size );
			
			// A null labelIncluded means no filter. An empty string selects only entries whose
			// label is the empty string.
			for ( FileInfo fileInfo : _idHash.values() )
			{
				if ( StringTool.equals( labelIncluded, fileInfo.getLabel() ) )
				{
					list.add( fileInfo );
				}
			}
			size = list.size();
			
			if ( ( fileInfos != null ) && ( fileInfos.length == size ) )
			{
				// toArray fills the given array when its length equals the size, so the caller's
				// own array comes back holding the sorted result.
				result = list.toArray( fileInfos );
			}
			else
			{
				result = list.toArray( new FileInfo[ size ] );
			}
		}
		else
		{
			if ( ( fileInfos == null ) || ( fileInfos.length != size ) )
			{
				fileInfos = new FileInfo[ size ];
			}
			
			// The caller's array is reused when its length equals the entry count; otherwise a new
			// array of that size replaces it.
			result = _idHash.values().toArray( fileInfos );
		}

		Arrays.sort( result, comparator );
		return result;
	}

	/**
	 * ファイルロード
	 * @param accessor アクセサー
	 * @param fileInfo データ引数
	 * @return 処理結果
	 */
	public ExecutingResult loadFile( StorageAccessor accessor, FileInfo fileInfo, ExportBuilder builder )
	{
		// Every loadFile overload ends in the four-argument version, which at this level returns
		// the not-implemented failure.
		return loadFile( accessor, null, fileInfo, builder );
	}
	
	
	/**
	 * ファイルロード
	 * @param accessor アクセサー
	 * @param fileInfo 検索データ引数
	 * @return　処理結果
	 */
	public ExecutingResult loadFile( StorageAccessor accessor, FileContentResolver resolver, FileInfo fileInfo )
	{
		return loadFile( accessor, resolver, fileInfo, null );
	}
	
	/**
	 * 実装されていないエラーが発生
	 * @return
	 */
	private ExecutingResult notImplementError()
	{
		return ExecutingResult.createFailedResult( null, 9, "このクラスでは機能しない" );
	}
	
	/**
	 * ファイルロード
	 * @param accessor アクセサー
	 * @param fileInfo 検索データ引数
	 * @return　処理結果
	 */
	public ExecutingResult loadFile( StorageAccessor accessor, FileContentResolver resolver, FileInfo fileInfo, ExportBuilder builder )
	{
		return notImplementError();
	}
	
	/**
	 * リストのロード
	 * @param accessor アクセサー
	 * @return　処理結果
	 */
	public ExecutingResult loadList( StorageAccessor accessor, boolean loadsFileAnyway  )
	{
		return notImplementError();
	}
	
	/**
	 * リストセーブ
	 * @param accessor アクセサー
	 * @return　処理結果
	 */
	public ExecutingResult saveList( StorageAccessor accessor  )
	{
		return notImplementError();
	}
	
	/**
	 * インポートファイル群から読み込み、リスト一覧に追加
	 * @param accessor アクセサー
	 * @return　処理結果
	 */
	public ExecutingResult addImportFileInfoList( StorageAccessor accessor  )
	{
		return notImplementError();
	}

	/**
	 * 指定ファイル追加
	 * @param resolver ファイル内容
	 * @param name 名前
	 * @param label ラベル
	 * @param flag フラグ
	 * @return　処理結果
	 */
	public ExecutingResult appendFile( FileContentResolver resolver, String name,  String label, int flag )
	{
		return ExecutingResult.createFailedResult( null, 9, "このクラスでは機能しない" );
	}

	/**
	 * ファイルの内容をオーバライドする
	 * @param oldinfo
	 * @param newName
	 * @param newLabel
	 * @return　処理結果。失敗した場合は名前・ラベルは元に戻される
	 */
	public ExecutingResult overrideFile( FileInfo oldinfo, String newName, String newLabel, FileContentResolver resolver )
	{
		ExecutingResult result;
		
		// これを利用することでハッシュにも保持されているファイルインフォと一致していることが保証される.
		FileInfo lastinfo = getFileInfoForIdentifier( oldinfo.createIdentifier() );
		if ( lastinfo != oldinfo )
		{
			// 上書きするファイルがリストに存在しない
			result = ExecutingResult.createResult( 9, oldinfo.getName() );
		}
		else
		{
			String oldName = oldinfo.getName();
			String oldLabel = oldinfo.getLabel();

			boolean isChangedName = ! StringTool.equals( newName, oldName );
			boolean isChangedLabel = ! StringTool.equals( newLabel, oldLabel );

			// 先に名前・ラベルを変更して書き込み、失敗した場合は元に戻す
			oldinfo.setName( newName );
			oldinfo.setLabel( newLabel );

			// needsForceWrite is true when either the name or the label changed, so the file is
			// written even if the resolver's content is the same.
			result = writeFile( oldinfo, resolver, isChangedName || isChangedLabel );

			if ( result.isSucceed() )
			{
				if ( isChangedName )
				{
					// リフレッシュ（リスト無しから始めた一覧では名前ハッシュがまだ無い）
					prepareNameHash().remove( oldName );
					prepareNameHash().put( newName, oldinfo );
				}

				if ( isChangedLabel )
				{
					// ラベルのリフレッシュ
					resetLabelCollection();
				}
			}
			else
			{
				// On failure the old name and label are put back. The name map was not touched on
				// this path, so it still holds oldName.
				oldinfo.setName( oldName );
				oldinfo.setLabel( oldLabel );
			}
		}

		return result;
	}
	
	
	/**
	 * ファイル書き込み
	 * @param fileInfo　書き込むFileInfo
	 * @param needsForceWrite 強制的に保存を行うなら真
	 * @return 処理結果
	 */
	protected ExecutingResult writeFile( FileInfo fileInfo, FileContentResolver resolver, boolean needsForceWrite )
	{
		return notImplementError();
	}

	
	/**
	 * ファイル群削除
	 * @param fileInfos 削除するファイル群
	 * @return　正常に削除された数
	 */
	public ExecutingResult removeFiles( FileInfo[] fileInfos  )
	{
		return notImplementError();
	}
	
	/**
	 * ファイルインフォを削除
	 * @param  fileInfo 削除対象
	 * @return　正常に削除された数
	 */
	public ExecutingResult removeFile( FileInfo fileInfo )
	{
		// Wraps the single entry in an array so it goes through the same path as removeFiles.
		return removeFiles( new FileInfo[] { fileInfo } );
	}
	
	/**
	 * チェックされたリストの削除を行う
	 * @return 正常に削除された数
	 */
	public ExecutingResult removeCheckedFiles()
	{
		// With an empty list or nothing checked, no removal is attempted and a success result with
		// a count of 0 is returned.
		if ( ( _idHash != null ) && ( _idHash.size() != 0 ) )
		{
	    	List<FileInfo> fileInfoList = new ArrayList<FileInfo>( _idHash.size() );
	    	for ( FileInfo fileInfo : _idHash.values() )
	    	{
	    		if ( fileInfo.isChecked() )
	    		{
	    			fileInfoList.add( fileInfo );
	    		}
	    	}
	    	
	    	int count = fileInfoList.size();
	    	if ( count != 0 )
	    	{
	    		return removeFiles( fileInfoList.toArray( new FileInfo[ count ] ) );
	    	}
	    }
		
	    return ExecutingResult.createSucceedResult( Integer.valueOf( 0 ) );
	}

	
	/**
	 * ファイル名の変更を行う
	 * @param fileInfo リネーム対象のファイルインフォ
	 * @param newName　新しい名前
	 * @param newLabel　新しいラベル
	 * @return
	 */
	public ExecutingResult renameFile( FileInfo fileInfo, String newName, String newLabel )
	{
		return notImplementError();
	}

	
	/**
	 * インポート用のファイルインフォリストを生成
	 * @param fileCategory
	 * @return
	 */
	static public FileInfoList createImportFileInfoList( int fileCategory )
	{
		// Returns null for a category that has no mode, or whose mode has no import directory
		// name.
		int mode =  AppDefine.getModeWithFileCategory( fileCategory );
		if ( mode == AppDefine.MODE_NIL )
		{
			MethodLog.e( "ファイルカテゴリ(%d)が不当", fileCategory );
			return null;
		}
		
		if ( ModeDelegate.getModeDelegate( mode ).getImportDirectoryName() == null )
		{
			MethodLog.e( "ファイルカテゴリ(%d)はインポートに対応していない", fileCategory );
			return null;
		}
		
		return new ImportFileInfoList( fileCategory );
	}
	
	
	/**
	 * ファイルインフォリストを生成
	 * @param fileCategory
	 * @return
	 */
	static public FileInfoList createFileInfoList( int fileCategory )
	{
		// Categories that AppDefine does not recognise log an error and return null.
		if ( ! AppDefine.isFileCategory( fileCategory ) )
		{
			MethodLog.e( "ファイルカテゴリ(%d)が不当", fileCategory );
			return null;
		}

		// パワーテスト用のプログラムリストはリソースから生成する
		if ( fileCategory == 1 )
		{
			return PowerTestProgramFileInfoList.create( App.getApp().getResources(), "data/PowerTest/Program/default/list.json" );
		}
		
		FileInfoList fileInfoList;
		
		// Program categories need a mode with program files enabled, and other categories need a
		// mode that produces run results. Both valid cases build an EntityFileInfoList. Every
		// other case returns null, and only the two mode checks log why.
		int mode =  AppDefine.getModeWithFileCategory( fileCategory );
		if ( mode == AppDefine.MODE_NIL )
		{
			fileInfoList = null;
		}
		else
		{
			ModeDelegate modeDlg = ModeDelegate.getModeDelegate( mode );
			if ( modeDlg == null )
			{
				fileInfoList = null;
			}
			else if ( AppDefine.isFileCategoryProgram( fileCategory ) )
			{
				if ( ! modeDlg.isProgramFileEnabled() )
				{
					MethodLog.e( StringTool.format( "モード(%d)では、プログラムファイルを使用することはできない", mode ) );
					fileInfoList = null;
				}
				else
				{
					fileInfoList = new EntityFileInfoList( fileCategory );
				}
			}
			else if ( ! modeDlg.isRunResultNeeded() )
			{
				MethodLog.e( StringTool.format( "モード(%d)では、実行データを出力することはできない", mode ) );
				fileInfoList = null;
			}
			else  // インスタンスリスト
			{
				fileInfoList = new EntityFileInfoList( fileCategory );
			}
		}

		return fileInfoList;
	}

	/**
	 * ディレクトリパスを取得
	 * 
	 * @return　ディレクトリパス
	 */
	public String getDirectoryPath()
	{
		return null;
	}

	/**
	 * パワーテスト用のプログラムファイルインフォリストを取得
	 * @return　プログラムファイルインフォリスト
	 */
	public PowerTestProgramFileInfoList getPowerTestProgramFileInfoList()
	{
		return null;
	}

}
