package jp.co.bratavia.bu01a;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.lib.io.storage.StorageAccessor;

/**
 * 処理結果を示すデータです
 * <p>
 * 処理の成否、操作対象等を保持します。
 * <p>
 * インスタンスは1度だけ生成されたらあとはget専用で使うことを前提に実装されています。
 * 簡略化の為、スレッドセーフなどの対応や、整合性チェックなどの対策も行なっていません。
 * <p>
 * インスタンスの生成や設定操作はこのクラス自身が行います。
 * 他のクラスから生成したり設定データを操作することは根本的に設計の思想と反するので
 * このクラス自信以外が扱う場合へはpublicアクセスキーワードを外して対応してください。
 */
public class ExecutingResult
{
	/** 処理の成功結果を示す値です */
	public static final int RESULT_SUCCEED = 0;

	/** 処理の失敗結果を示す値 ディレクトリー作成失敗 */
	public static final int RESULT_FAILED_CREATE_DIRECTORY = 1;

	/**
	 * 処理の失敗結果を示す値
	 * <p>
	 * 処理内容に関係しない他のディレクトリーが不正
	 */
	public static final int RESULT_FAILED_OTHER_DIRECTORY = 2;

	/** 処理の失敗結果を示す値 データ読み取り失敗 */
	public static final int RESULT_FAILED_READ_DATA = 3;

	/** 処理の失敗結果を示す値 データ書き込み失敗 */
	public static final int RESULT_FAILED_WRITE_DATA = 4;

	/**
	 * ストレージ満杯
	 */
	public static final int RESULT_FAILED_DISK_FULL = 5;

	/** ファイル名変更失敗 */
	public static final int RESULT_FAILED_RENAME = 6;

	/**
	 * 処理の失敗結果を示す値
	 * <p>
	 * 処理内容に関係しない他のファイルが不正
	 */
	public static final int RESULT_FAILED_OTHER_FILE = 7;

	/** 処理の失敗結果を示す値 データ作成失敗 */
	public static final int RESULT_FAILED_CREATE_DATA = 8;

	/**
	 * 処理の失敗結果を示す値
	 * <p>
	 * 一覧で指定すると対応するものが見つからなかった場合等
	 */
	public static final int RESULT_FAILED_OTHER = 9;



	private static Exception _exception;

	private int _result;

	private String _name;

	private Object[] _objectArray;



	/** コンストラクタ */
	private ExecutingResult( int result, String name, Object[] objects )
	{
		_result = result;
		_name = name;
		_objectArray = objects;
	}

	/** 処理成否 */
	public boolean isSucceed()
	{
		return (_result == RESULT_SUCCEED);
	}

	/** 処理結果の値を取得する */
	public int getResult()
	{
		return _result;
	}

	/**
	 * 失敗時のメッセージを生成して取得する
	 * <p>
	 * このメソッドは処理が失敗時のみの使用を想定しています。
	 * 処理結果が正常な場合の実行内容については不問とします。
	 * @param res リソース
	 * @return 生成されたメッセージ
	 */
	public String createFailedMessage( Resources res )
	{
		// The numeric result code is the format argument of the string resource; a non-null name
		// is appended in parentheses, so name "a.txt" adds "(a.txt)".
		String message = res.getString( R.string.executingResultMessage, _result );

		if( _name != null ){
			message += String.format( "(%s)", _name );
		}

		return message;
	}

	/** 操作対象数を取得する */
	public int getObjectCount()
	{
		int count = 0;

		// A null object array, as built by createResult(result, name) and both createFailedResult
		// variants, counts as zero objects.
		try{
			count = _objectArray.length;
		}
		catch (NullPointerException e ){
		}

		return count;
	}

	/**
	 * 指定のインデックスの操作対象を取得する
	 * @param index インデックス
	 * @return 該当の操作対象、範囲外指定時はnull
	 */
	public Object getObjectAtIndex( int index )
	{
		Object object = null;

		// Negative and too-large indexes both end in the catch and give null.
		try{
			object = _objectArray[ index ];
		}
		catch( ArrayIndexOutOfBoundsException e ){
		}

		return object;
	}

	/**
	 * 指定のクラスを宣言する操作対象の位置を取得する
	 * @param clazz 検索する操作対象のクラス
	 * @param occurrence 検出したい対象が複数ある場合に初めから数えて何番目かを指定する 1以上で指定すること
	 * @return 操作対象の位置
	 */
	public int searchObjectIndex( Class clazz, int occurrence )
	{
		int objectCount = getObjectCount();

		// -1 means an occurrence below 1 or no objects at all; -2, at the end, means objects exist
		// but fewer than occurrence of them match.
		if( occurrence <= 0 || objectCount <= 0 ){
			return -1;
		}else{
			for( int index = 0; index < objectCount; index++ ){
				Object object = _objectArray[ index ];
				// Null elements are skipped, and isAssignableFrom lets subclasses and implementers
				// match too. Example: objects {Integer 5, "x", Integer 7} with Integer.class and
				// occurrence 2 returns index 2.
				if( object != null && clazz.isAssignableFrom( object.getClass() ) ){
					if( --occurrence <= 0 ){
						return index;
					}
				}
			}
		}

		return -2;
	}

	/**
	 * 指定のクラスを宣言する操作対象の位置を取得する
	 * @param clazz 検索する操作対象のクラス
	 * @return 操作対象の位置
	 */
	public int searchObjectIndex( Class clazz )
	{
		return searchObjectIndex( clazz, 1 );
	}

	/**
	 * 指定のクラスを宣言する操作対象、インスタンスを検索して取得する
	 * @param clazz 検索する操作対象のクラス
	 * @return 該当の操作対象のインスタンス nullの場合検出できなかった事を意味する
	 */
	public Object searchObject( Class clazz )
	{
		Object result = null;

		int index = searchObjectIndex( clazz );

		if( index >= 0 ){
			result = _objectArray[ index ];
		}

		return result;
	}

	/**
	 * 操作対象からInteger型のデータを検索して取得する
	 * @param defaultValue 該当の操作対象が見つからない場合の値
	 * @return 該当の値
	 */
	public int getIntValue( int defaultValue )
	{
		// Only the first Integer among the objects is read.
		Object object = searchObject( Integer.class );

		return (object != null ? ((Integer)object).intValue() : defaultValue);
	}

	/**
	 * 操作対象からFileInfoListインスタンスを検索して取得する
	 * @return 該当のFileInfoListインスタンス 検索に失敗した場合はnull
	 */
	public FileInfoList getFileInfoList()
	{
		return (FileInfoList)searchObject( FileInfoList.class );
	}

	/**
	 * 操作対象からFileInfoインスタンスを検索して取得する
	 * @return 該当のFileInfoインスタンス 検索に失敗した場合はnull
	 */
	public FileInfo getFileInfo()
	{
		return (FileInfo)searchObject( FileInfo.class );
	}

	/**
	 * 操作対象からFileContentResolverインスタンスを検索して取得する
	 * @return 該当のFileContentResolverインスタンス 検索に失敗した場合はnull
	 */
	public FileContentResolver getFileContentResolver()
	{
		return (FileContentResolver)searchObject( FileContentResolver.class );
	}

	/**
	 * 操作対象からStorageAccessorインスタンスを検索して取得する
	 * @return 該当のStorageAccessorインスタンス 検索に失敗した場合はnull
	 */
	public StorageAccessor getStorageAccessor()
	{
		return (StorageAccessor)searchObject( StorageAccessor.class );
	}

	/**
	 * 操作対象からProgramDataListインスタンスを検索して取得する
	 * @return 該当のProgramDataListインスタンス 検索に失敗した場合はnull
	 */
	public ProgramDataList getProgramDataList()
	{
		return (ProgramDataList)searchObject( ProgramDataList.class );
	}

	/**
	 * メッセージの内容を判断して失敗理由を返す
	 * @param message 該当処理からの発生メッセージ
	 * @param defaultState 内容を判断して原因が見つからないときに返す値
	 * @return 失敗原因を示す値
	 */
	public static int createFailedResultState( String message, int defaultState )
	{
		// A null message, including one from a null exception, returns defaultState unchanged.
		if( message != null ){
			String msg = message.toLowerCase();

			//ストレージ満杯時は「write failed:ENOSPC（No space left on device）」とメッセージが出る
			if( msg.contains( "enospc" ) ){
				defaultState = RESULT_FAILED_DISK_FULL;
			}
		}

		return defaultState;
	}

	/**
	 * 結果を示すインスタンスを生成する
	 * @param result 処理結果を示す値 RESULT_XXX系定数を指定する
	 * @param name 処理対象名
	 * @param objects 処理に関係したもの
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createResult( int result, String name, Object... objects )
	{
		return new ExecutingResult( result, name, objects );
	}

	/**
	 * 結果を示すインスタンスを生成する
	 * @param result 処理結果を示す値 RESULT_XXX系定数を指定する
	 * @param name 処理対象名
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createResult( int result, String name )
	{
		// null goes to the varargs parameter as a null array, not as a one-element array holding
		// null.
		return createResult( result, name, null );
	}

	/**
	 * 処理成功の結果を示すインスタンスを生成する
	 * @param objects 処理に関係したもの
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createSucceedResult( Object... objects )
	{
		return createResult( RESULT_SUCCEED, null, objects );
	}

	/**
	 * 処理成功の結果を示すインスタンスを生成する
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createSucceedResult()
	{
		// Same as above: the result holds a null object array.
		return createSucceedResult( null );
	}

	/**
	 * 失敗時のインスタンス生成時に内容を判断して理由を求める
	 * @param exception 発生した例外 nullの場合は判断対象ではない、defaultStateで指定の値が返る
	 * @param defaultState 条件に一致する処理失敗理由が見つからない時の処理失敗理由を示す値 RESULT_XXX系定数を指定する
	 * @return 失敗原因を示す値
	 */
	public static int createFailedResultState( Exception exception, int defaultState )
	{
		String message = null;

		if( exception != null ){
			message = exception.getMessage();
		}

		return createFailedResultState( message, defaultState );
	}

	/**
	 * 処理失敗の結果を示すインスタンスを生成する
	 * <p>
	 * 処理に関係したものは結果に保持されない
	 * @param exception 発生した例外 nullの場合は判断対象ではない、defaultStateで指定の値が生成される
	 * @param defaultState 条件に一致する処理失敗理由が見つからない時の処理失敗理由を示す値 RESULT_XXX系定数を指定する
	 * @param name 処理対象名
	 * @param objects 処理に関係したもの
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createFailedResult( Exception exception, int defaultState, String name, Object... objects )
	{
		int result = createFailedResultState( exception, defaultState );
		// The objects are never stored, so every failed result has an object count of 0.
		return createResult( result, name, null );
	}

	/**
	 * 処理失敗の結果を示すインスタンスを生成する
	 * @param exception 発生した例外 結果のインスタンスには保持されない
	 * @param defaultState 条件に一致する処理失敗理由が見つからない時の処理失敗理由を示す値 RESULT_XXX系定数を指定する
	 * @param name 処理対象名
	 * @return 生成されたインスタンス
	 */
	public static ExecutingResult createFailedResult( Exception exception, int defaultState, String name )
	{
		return createFailedResult( exception, defaultState, name, null );
	}

	public static void setException(Exception exception) {}
}
