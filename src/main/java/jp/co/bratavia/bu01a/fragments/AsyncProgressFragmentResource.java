package jp.co.bratavia.bu01a.fragments;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.file.content.FileContentInfo;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.hardware.HardwareManager;

/**
 * 実行途中に進捗を表示するタイプの処理実行クラス.
 */
public class AsyncProgressFragmentResource extends AsyncDialogFragmentResource {

	/**
	 * The operation type, 1–15, is set by each setup method; the last call wins. Fields from
	 * earlier setups are not cleared.
	 */
	private int _type;
	/** 実行結果. */
	private ExecutingResult _result;

	/**
	 * A value of -1 means unset; only setupForBackupRestore assigns these.
	 */
	private int _succeedAlertTitle = -1;
	private int _failedAlertTitle = -1;


	/** ファイル保存/読み込みを担当するクラス.
	 * @see #setupForSaveFile
	 */
	private FileContentResolver _rslv;

	/** 保存や読み込みの操作に使用する唯一のパラメータとなる<code>FileInfo</code>オブジェクト.
	 * @see #setupForLoadFile
	 * @see #setupForSaveFile
	 * @see #setupForImportFile
	 */
	private FileInfo _fileInfo;
	/** ファイル保存や読み込み、出力などに使用する<code>FileInfo</code>配列.
	 * @see #setupForExport
	 * @see #setupForImportFiles
	 */
	private FileInfo[] _fileInfoArray;
	/** <code>FileInfo</code>オブジェクトをまとめて収容するコンテナ.
	 * @see #setupForLoadFile
	 * @see #setupForSaveFile
	 * @see #setupForAggregate
	 * @see #setupForExport
	 * @see #setupForImportFiles
	 * @see #setupForMarkedDelete
	 */
	private FileInfoList _fileInfoList;


	/** ファイルカテゴリを収容する配列.
	 * @see #setupForLoadList
	 * @see #setupForImportList
	 * @see #setupForImportFile
	 * @see #setupForImportFiles
	 * @see #setupForBackupRestore
	 */
	private int[] _fileCategories;


	/** 出力操作に使用する<code>FileContentInfo</code>オブジェクト.
	 * @see #setupForExport
	 */
	private FileContentInfo _ctntInfo;

	/** 保存時に使用するファイル名、もしくはファイル名の時に使用する表示名. */
	private String _name;
	/** エクスポート時に付加するラベル. */
	private String _label;

	/** コマンドマスク. */
	private int _commandMask;
	/** ストップ状態. */
	private StopState _stopState;
	/** ハードウェアマネージャ. */
	private HardwareManager _hwManager;
	/** 集計時の実行情報. */
	private RunResult _runResult;

	/** フォルダツリーのＵＲＩ.
	 * @see #setupForMigrationImport
	 */
	private Uri _treeUri;


	/**
	 * 保存/読み込みフォルダ内の任意のファイルをロード.
	 * @param fileInfoList ロードファイルを格納するFileInfoList.
	 * @param fileInfo ロード対象のファイル情報.
	 */
	public void setupForLoadFile( FileInfoList fileInfoList, FileInfo fileInfo, int commandMask  ) {
		// Type 1 is loading a single file.
		_type = 1;

		_fileInfoList = fileInfoList;
		_fileInfo = fileInfo;

		_commandMask = commandMask;
	}

	/**
	 * 保存/読み込みフォルダ内の一覧を読み込む.
	 * @param category ファイルカテゴリ.
	 */
	public void setupForLoadList( int category, int commandMask )
	{
		// Type 3 is loading a list; one category is wrapped in an array so the index getters work.
		_type = 3;

		_fileCategories = new int[]{ category };
		_commandMask = commandMask;
	}

	/**
	 * ファイル保存.
	 * @param fileInfoList 保存ファイルを格納するFileInfoList.
	 * @param fileInfo 保存対象。新規ファイルを示す<code>FileInfo</code>でもよい.
	 * @param rslv ファイル保存にあたって使用する<code>FileContentResolver</code>オブジェクト.
	 * @param name ファイル名又は表示ファイル名.
	 * @param commandMask コマンドマスク.
	 */
	public void setupForSaveFile(
		FileInfoList fileInfoList, FileInfo fileInfo,
		FileContentResolver rslv, String name, String label,
		int commandMask )
	{
		// Type 2 is saving; fileInfo may describe a new file.
		_type = 2;

		_fileInfoList = fileInfoList;
		_fileInfo = fileInfo;

		_rslv = rslv;
		_name = name;
		_label = label;

		_commandMask = commandMask;
	}

	/**
	 * 集計処理.
	 * @param stopState 集計情報をまとめたもの.
	 * @param resultType 実行種別.
	 * @param hwManager ハードウェア情報.
	 * @param fileInfoList 読み込み/書き出し時のパラメータ.
	 * @param label 集計時に関連付けるラベル.
	 * @param commandMask コマンドマスク.
	 */
	public void setupForAggregate(
		StopState stopState,
		int resultType,
		HardwareManager hwManager,
		FileInfoList fileInfoList,
		String label,
		int commandMask )
	{
		_type = 4;

		_stopState = stopState;
		_hwManager = hwManager;

		_fileInfoList = fileInfoList;

		// A null label is stored as an empty string.
		_label = (label == null) ? "" : label;
		_runResult = RunResult.create( stopState, resultType );

		_commandMask = commandMask;

		//コマンドマスクのビット4が立っていなければ、保存済みとして扱う.
		if( (commandMask & 4) == 0 ) {
			_runResult.setSaved();
		}
	}

	/**
	 * 一括出力.
	 * @param fileInfoList 出力情報を持ったリスト.
	 * @param fileInfoAry 出力対象の<code>FileInfo</code>配列.
	 * @param commandMask コマンドマスク.
	 */
	public void setupForExport(
		FileInfoList fileInfoList,
		FileInfo[] fileInfoAry, int commandMask )
	{
		_type = 5;
		_fileInfoList = fileInfoList;
		_fileInfoArray = fileInfoAry;
		_commandMask = commandMask;
	}
	/**
	 * 出力.
	 * @param fileInfoList 出力情報を持ったリスト.
	 * @param fileInfo 対象ファイルの<code>FileInfo</code>.
	 * @param ctntInfo 出力対象の<code>FileContentInfo</code>.
	 * @param commandMask コマンドマスク.
	 */
	public void setupForExport(
		FileInfoList fileInfoList,
		FileInfo fileInfo,
		FileContentInfo ctntInfo,
		int commandMask )
	{
		_type = 5;

		_fileInfoList = fileInfoList;
		// A single file is wrapped in a one-element array so the count and index getters serve
		// both export forms.
		_fileInfoArray = new FileInfo[]{ fileInfo };
		_ctntInfo = ctntInfo;

		_commandMask = commandMask;
	}

	/**
	 * 一括読み込み.
	 * @param category ファイルカテゴリ.
	 */
	public void setupForImportList( int category )
	{
		_type = 6;
		_fileCategories = new int[]{ category };
	}

	/**
	 * ファイル読み込み.
	 * @param category ファイルカテゴリ.
	 * @param fileInfo 読み込み対象のファイル情報.
	 */
	public void setupForImportFile( int category, FileInfo fileInfo )
	{
		_type = 7;
		_fileInfo = fileInfo;
		_fileCategories = new int[]{ category };
	}

	/**
	 * ファイル群読み込みタスクの設定.
	 * @param fileInfoList 対象となるFileInfoListを格納.
	 * @param fileInfos 各ファイル情報.
	 */
	public void setupForImportFiles(
			FileInfoList fileInfoList,
			Iterator<FileInfo> fileInfos )
	{
		_type = 8;

		_fileInfoList = fileInfoList;

		List<FileInfo> infoList = new ArrayList<FileInfo>();
		// This drains the iterator; it cannot be reused by the caller afterwards.
		while( fileInfos.hasNext() ) {
			infoList.add( fileInfos.next() );
		}

		_fileInfoArray = new FileInfo[ infoList.size() ];
		_fileInfoArray =  infoList.toArray( _fileInfoArray );

		// The category comes from the list, so fileInfoList must not be null.
		_fileCategories = new int[]{ fileInfoList.getCategory() };
	}

	/**
	 * ファイルの削除マークを付けたファイルの削除を実行.
	 * @param wkFileInfoList データ読込み用のFileInfoList、及び、読み込み結果を格納するための格納先.
	 */
	public void setupForMarkedDelete( FileInfoList wkFileInfoList )
	{
		_type = 9;
		_fileInfoList = wkFileInfoList;
	}

	/**
	 * 設定情報読込み.
	 */
	public void setupForLoadPreferences()
	{
		_type = 10;
	}
	/**
	 * 設定情報保存.
	 */
	public void setupForSavePreferences()
	{
		_type = 11;
	}


	/**
	 * バックアップリストアを行う.
	 * @param categories 対象カテゴリの一覧をまとめた配列.
	 * @param isLoad リストア時、すなわち読み込み時に<code>true</code>を指定.
	 * @param succeedAlertTitle 成功時のメッセージのタイトルのＩＤ.
	 * @param failedAlertTitle 失敗時のメッセージのタイトルのＩＤ.
	 */
	public void setupForBackupRestore(
			int[] categories,
			boolean isLoad,
			int succeedAlertTitle,
			int failedAlertTitle )
	{
		// Type 13 is restore (load) and type 12 is backup (save).
		_type = isLoad ? 13 : 12;

		// A negative ID selects the default import or export title.
		if( succeedAlertTitle < 0 ) {
			succeedAlertTitle = isLoad ?
					R.string.importSucceedAlertTitle :
					R.string.exportSucceedAlertTitle;
		}
		_succeedAlertTitle = succeedAlertTitle;

		if( failedAlertTitle < 0 ) {
			failedAlertTitle = isLoad ?
					R.string.importFailedAlertTitle :
					R.string.exportFailedAlertTitle;
		}
		_failedAlertTitle = failedAlertTitle;

		// The array is kept as given; later changes by the caller show through.
		_fileCategories = categories;
	}

	/**
	 * 移行用のインポート処理を設定.
	 * @param treeUri ツリーのＵＲＩ.
	 */
	public void setupForMigrationImport( Uri treeUri )
	{
		_type = 14;
		_treeUri = treeUri;
	}

	/**
	 * エクスポートの移行処理.
	 */
	public void setupForMigrationExport()
	{
		_type = 15;
	}

	public int getSucceedAlertTitle() {
		return _succeedAlertTitle;
	}
	public int getFailedAlertTitle() {
		return _failedAlertTitle;
	}
	/**
	 * 処理の実行結果を取得.
	 * @return 実行結果.
	 */
	public ExecutingResult getResult() {
		return _result;
	}
	/**
	 * チェック結果を設定.
	 * @param result 実行結果.
	 */
	public void setResult( ExecutingResult result ){
		_result = result;
	}

	/** 起動タイプを取得. */
	public int getType() {
		return _type;
	}

	/** <code>FileContentResolver</code>取得. */
	public FileContentResolver getFileContentResolver() { return _rslv; }
	/** <code>FileContentResolver</code>設定. */
	public void setFileContentResolver(FileContentResolver rslv) { _rslv = rslv; }

	/** <code>FileInfoList</code>を取得. */
	public FileInfoList getFileInfoList() { return _fileInfoList; }
	/** <code>FileInfoList</code>を設定. */
	public void setFileInfoList(FileInfoList fileInfoList) { _fileInfoList = fileInfoList; }
	/** <code>FileInfo</code>の指定数を取得. */
	public int getFileInfoCount()
	{
		// A null array counts as 0 files.
		int count = 0;
		try {
			count = _fileInfoArray.length;
		}
		catch( NullPointerException e )
		{
		}
		return count;
	}
	/** 指定したインデックスの<code>FileInfo</code>を取得. */
	public FileInfo getFileInfoAtIndex( int index )
	{
		// An index out of range gives null.
		FileInfo fileInfo = null;
		try {
			fileInfo = _fileInfoArray[index];
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
		}
		return fileInfo;
	}

	/** <code>setupForXxxxx</code>メソッドに渡された<code>FileInfo</code>オブジェクトを返す. */
	public FileInfo getParamFileInfo() {
		return _fileInfo;
	}
	/** <code>FileContentInfo</code>オブジェクト取得. */
	public FileContentInfo getFileContentInfo() { return _ctntInfo; }

	/** ファイルカテゴリの数を取得. */
	public int getFileCategoryCount()
	{
		// Returns 0 when no categories are set.
		return (_fileCategories != null) ? _fileCategories.length : 0;
	}

	/** 指定したインデックスのファイルカテゴリを取得. */
	public int getFileCategoryAtIndex( int index )
	{
		// Gives -1 for a bad index or when no categories are set.
		int category = -1;
		try {
			category = _fileCategories[index];
		}
		catch( Exception e )
		{
		}
		return category;
	}

	/** ファイル名又は表示ファイル名を取得. */
	public String getName() { return _name; }
	/** ファイル名又は表示ファイル名を設定. */
	public void setName( String name ) { _name = name; }

	/** 出力ラベルを取得. */
	public String getLabel() { return _label; }
	/** 出力ラベルを設定. */
	public void setLabel( String label ) { _label = label; }

	/** 集計時のストップ状況を表すパラメータが入った<code>StopState</code>オブジェクトを取得. */
	public StopState getStopState() { return _stopState; }

	/** 集計時のハードウェア情報を表すパラメータが入った<code>HardwareManager</code>を取得. */
	public HardwareManager getHardwareManager() { return _hwManager; }

	/** 集計時の実行情報.
	 * 本クラスのローカル変数<code>_runResult</code>を取得.
	 */
	public RunResult getRunResult() { return _runResult; }

	/** ファイルカテゴリを取得. */
	public int getFileCategory() { return getFileCategoryAtIndex( 0 ); }

	/** コマンドマスクを取得. */
	public int getCommandMask() { return _commandMask; }


	/** ツリーのＵＲＩを取得. */
	public Uri getTreeUri() { return _treeUri; }

}
