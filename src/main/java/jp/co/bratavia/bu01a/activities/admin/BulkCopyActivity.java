/*
 * Lets an administrator export the current app mode's program data to storage, or import it back
 * from there. A tap on the two-item menu records the access type and asks the base class to try
 * file access. startFileAccess then looks for an existing "list.txt" in each backup category and
 * either raises an alert or starts the job. Confirmations come back through onButtonClick, keyed
 * by the alert's int tag, which re-checks storage before executeBackupRestore shows the progress
 * fragment. The category list is read once from the current app mode and then cached.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.alert.AlertController;

/**
 * ファイル一括コピー　アクティビティ
 */
public class BulkCopyActivity
extends BaseActivity
implements AdapterView.OnItemClickListener
{
	
	//==================================================================
	/**
	 *　管理者系の実装をする場合、これを実装する必要がありますよ
	 */
	@Override
	public boolean isAdmin(){ return true; }

	
	// アラートのタグ
	private static final int TAG_ALERT_BACKUP = 1201;
	/**
	 * Both tags route confirmation answers in onButtonClick; alerts with any other tag fall
	 * through to the base class handler.
	 */
	private static final int TAG_ALERT_RESTORE = 1202;
	
	/**
	 * Lazily filled by getFileCategories; null means it has not been read yet.
	 */
	private int[] _fileCategories;
	
	//==================================================================
	//==================================================================
	// 準備
	
	// バックアップ・リストアのモードリスト
	private int[] getFileCategories()
	{
		// Built on the first call only, so a change of app mode after that is not seen by this
		// activity instance.
		if( this._fileCategories==null ){
			this._fileCategories = AppMode.getCurrentAppMode().createProgramBackupCategories();
		}
		return this._fileCategories;
	}
	
	//==================================================================
	// アクティビティ life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.prepareStorageController((byte) 3);

		
		this.setContentView(R.layout.activity_admin_bulk_copy);

		this.setupBars();


		// Row 0 is export and row 1 is import; onItemClick maps positions by this order, so
		// reordering the array changes which job a row starts.
		Adapter adapter = new Adapter( this, R.layout.cell_menu_button_narrow,
				new int[]{ R.string.export, R.string.import_ }
		);

		ListView listView = (ListView)this.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	

	//==================================================================
	// アクション

	
	@Override
	protected void startFileAccess()
	{
		
		final int accessType = this.getFileAccessType();
		
		// Any other access type does nothing here.
		switch(accessType){
		// インポート
		case ActivityDefine.FILE_ACCESS_TYPE_READ:

			// ロードの時、バックアッップファイルが無い場合には、アラートだす
			if ( !this.checkExistsBackupedFiles() ){
				// Nothing is started; the user has to put backup files in place and tap import
				// again.
				AlertController alertController = new AlertController();
				alertController.startWithAlertView(this,
						R.string.backupProgramMissingAlertTitle,
						R.string.backupProgramMissingAlertMessage, R.string.ok);
				break;
			}

			{
				// バックアッップファイルがある場合には、本当にいいの？　ダイアログだす
				AlertController alertController = new AlertController();
				// Button 0 is cancel and button 1 is OK, matching the index check in
				// onButtonClick.
				alertController.setIntTag( TAG_ALERT_RESTORE );
				alertController.startWithAlertView( this,
						R.string.restoreProgramAgreementAlertTitle,
						R.string.restoreProgramAgreementAlertMessage,
						R.string.cancel, new int[] { R.string.ok } );
			}
			
			break;
		
		// エクスポート
		case ActivityDefine.FILE_ACCESS_TYPE_WRITE:

			// エクスポートの場合、すでにファイルが存在している場合初めから
			// やり直しをするかどうかのダイアログ出す
			if ( this.checkExistsBackupedFiles() ){
				// Existing backup files would be overwritten, so export waits for the user to
				// confirm through the TAG_ALERT_BACKUP alert.
				AlertController alertController = new AlertController();
				alertController.setIntTag( TAG_ALERT_BACKUP );
				alertController.startWithAlertView( this,
						R.string.overwriteAlertTitle,
						R.string.overwriteAlertMessage,
						R.string.cancel, new int[]{ R.string.ok } );
				break;
			}

			// No earlier backup was found, so the export starts at once without a dialog.
			this.executeBackupRestore( false );
			break;
		
		}
	}
	

	//==================================================================
	// USBがつながっていない場合のアラートを出すかどうかを判定して必要あればアラートを出す
	private boolean startUsbNotConnctedAlertIfNeeded()
	{
		// true 使用可能、false 使用不可能
		boolean  storageIsAlive = this.checkFileAccessTryable();
		// Returns true only when the alert was shown, so callers stop their action on true.
		if ( storageIsAlive ){
			return false;
		}
		
		AlertController alertController = new AlertController();
		alertController.startWithAlertView(this,
				R.string.usbMemoryNotConnectedAlertTitle,
				R.string.usbMemoryNotConnectedAlertMessage, R.string.ok );
		return true;
	}
	
	
	
	//==================================================================
	// view actions
	
	//　メニューボタンクリック
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		final int accessType;
		// Position 0 is export (WRITE) and 1 is import (READ); any other position is ignored.
		switch(position){
		// エクスポート
		case 0:
			accessType = ActivityDefine.FILE_ACCESS_TYPE_WRITE;
			break;
		// インポート
		case 1:
			accessType = ActivityDefine.FILE_ACCESS_TYPE_READ;
			break;
		default:
			return;
		}

		// USBがつながっていない場合はアラートを出す
		if (this.startUsbNotConnctedAlertIfNeeded()){
			return;
		}
		
		// The type is stored before tryFileAccess so that startFileAccess can read it back through
		// getFileAccessType.
		this.setFileAccessType( accessType );
		this.tryFileAccess();
		
	}

	
	//==================================================================
	// バックアップ●リストア
	
	//==================================================================
	/**
	 * バックアップ・リストア　すでにバックアップファイルがあるかどうか
	 */
	private boolean checkExistsBackupedFiles()
	{
		// ストレージアクセサー取得
		StorageManager storageManager = StorageManager.getStorageManager();
		int[] fileCategories = this.getFileCategories();
		ModeDelegate factory;
		String directoryPath;
		String fileName;
		
		// Returns true at the first category whose list file opens; with an empty category array
		// it returns false.
		for( int category : fileCategories ){
			// list ファイル存在確認
			// モードに関係なくリスト形式は共通ファイル
			factory = ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(category));
			// The directory comes from the mode mapped from each category, so categories belonging
			// to different modes are probed in their own folders.
			directoryPath = factory.createDirectoryPath(true);
			
			fileName = "list";
			
			// ストレージオープン
			if ( storageManager.openFile( directoryPath, fileName, "txt", true ) != null){
				// 一つでもあれば、存在あり
				return true;
			}
		}
		
		return false;
	}

	
	//==================================================================
	private void executeBackupRestore( final boolean isRestore )
	{
		final int[] fileCategories = this.getFileCategories();

		// 実行
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		AsyncProgressFragment progressFragment;
		if( isRestore ){
			progressFragment = AsyncProgressFragment.createForRestore( fragmentManager,
					R.string.backupSucceedAlertTitle, R.string.backupFailedAlertTitle,
					fileCategories );
		} else {
			progressFragment = AsyncProgressFragment.createForBackup( fragmentManager,
					R.string.backupSucceedAlertTitle, R.string.backupFailedAlertTitle,
					fileCategories );
		}
		
		// A null fragment from the factory means nothing is shown and no job runs.
		if( progressFragment!=null ){
			progressFragment.show(fragmentManager, null);
		}
	}
	
	
	
	//==================================================================
	@Override
	public void onButtonClick(AlertController alertController, int index)
	{
		final int intTag = alertController.getIntTag();
		
		switch(intTag){
		case TAG_ALERT_BACKUP:
		case TAG_ALERT_RESTORE:
			// キャンセル・OK
			// キャンセル（０） ーー＞はじめ
			if ( index == 0 ) {
				// Index 0 is cancel; the user goes back to the menu with nothing done.
				break;
			}

			// USBがつながっていない場合はアラートを出す
			if ( this.startUsbNotConnctedAlertIfNeeded() ){
				break;
			}
			
			// Reached only after OK and a passing storage re-check, since storage may be removed
			// while the dialog is open; the tag picks restore for TAG_ALERT_RESTORE and backup
			// otherwise.
			this.executeBackupRestore( intTag==TAG_ALERT_RESTORE );
			
			break;
		default:
			// Alerts not raised by this activity's confirmations are handled by the base class.
			super.onButtonClick(alertController, index);
			break;
		}
	}
	

}
