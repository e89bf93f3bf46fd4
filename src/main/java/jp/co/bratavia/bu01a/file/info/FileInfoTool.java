/*
 * Shows the alert raised when a file list has reached its maximum count. The int overload first
 * makes the application's current list follow the given mode or category, then passes that list to
 * the list overload. That overload checks isReachMaxCount and returns null below the limit. At the
 * limit it builds the alert with program or result texts, depending on the category, and inserts
 * the mode's title into the message.
 */
package jp.co.bratavia.bu01a.file.info;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.lib.app.alert.AlertController;

public class FileInfoTool
{
	/**
	 * ファイル最大数に達した旨のアラートの開始
	 * @param activity
	 * @return
	 */
	static public AlertController startFileMaxCountAlert( FragmentActivity activity, int fileCategory )
	{
		int titleStringId;
		int messageStringId;
		
		if ( AppDefine.isFileCategoryProgram( fileCategory ) )
		{
			titleStringId = R.string.loadingAlertProgramListOverTitle;
			messageStringId = R.string.loadingAlertProgramListOverMessage;
		}
		else
		{
			titleStringId = R.string.loadingAlertResultListOverTitle;
			messageStringId = R.string.loadingAlertResultListOverMessage;
		}

		Resources resources = activity.getResources();
		AlertController alertController = new AlertController();
		// The int tag marks this controller as the list-over-maximum alert type defined in
		// ActivityDefine.
		alertController.setIntTag( ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE );
		// The mode's title string is passed as the format argument of the message, so the text
		// names the mode whose list is full.
		alertController.startWithAlertView( activity, 
				resources.getString( titleStringId ), 
				resources.getString( messageStringId, resources.getString( ModeDelegate.getModeDelegate( AppDefine.getModeWithFileCategory( fileCategory ) ).getTitleStringId() ) ),
				resources.getString( R.string.ok )
		);

		return alertController;
	}

	
	
	/**
	 * ファイル最大数に達している場合にアラートを開始
	 * @param activity
	 * @return
	 */
	static public AlertController startFileMaxCountAlertIfNeeded( FragmentActivity activity, FileInfoList fileInfoList )
	{
		AlertController alertController;
		
		// 最大数に達している場合のみアラートを出す
		if ( fileInfoList.isReachMaxCount() )
		{
			alertController = startFileMaxCountAlert( activity, fileInfoList.getCategory() );
		}
		else
		{
			alertController = null;
		}
		
		return alertController;
	}

	
	
	/**
	 * ファイル最大数に達した場合は、アラートを出す。　<br>
	 * 最大数に達していない場合は　nullを返す。
	 * @param activity　アクティビティ
	 * @param modeOrCategory　モードオアカテゴリ
	 * @return　アラートコントローラー
	 */
	static public AlertController startFileMaxCountAlertIfNeeded( FragmentActivity activity, int modeOrCategory )
	{
		// カレントのファイルインフォリストを設定する
		FileInfoList fileInfoList = ((App)activity.getApplication()).setCurrentFileInfoList( modeOrCategory );
		
		// setCurrentFileInfoList runs even when no alert is shown, so the current list changes
		// whatever the count is.
		return startFileMaxCountAlertIfNeeded( activity, fileInfoList );
	}
}
