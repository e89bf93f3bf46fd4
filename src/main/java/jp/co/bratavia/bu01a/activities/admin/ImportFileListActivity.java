/*
 * Shows the files that FileListActivity stored in App for import and lets the admin import the
 * checked files in bulk or import a single tapped file. The work runs in AsyncProgressFragment. A
 * finished single-file import of type 7 with a program list stores that list and the file name in
 * App, then opens the New activity for its category. Leaving the screen clears the import list in
 * App, and storage becoming unusable pops the screen.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.Arrays;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.file.info.ImportFileInfo;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.filelist.FileInfoListView;
import jp.co.bratavia.lib.util.MethodLog;

public final class ImportFileListActivity
	extends BaseActivity
	implements FileInfoListView.OnCheckClickListener
			, FileInfoListView.OnFileInfoSelectListener
			, FileInfoListView.OnCheckedChangeListener
{
    /**
     * The layout's bottom bar has one button, Import, at index 0 with type 4.
     */
    private static final int BOTTOM_BAR_IMPORT_BUTTON_INDEX = 0;
    private static final int BOTTOM_BAR_IMPORT_BUTTON_TYPE = 4;

	private FileInfoListView _fileInfoListView;
	private FileInfoList _fileInfoList;

	// Android interfaces / mustoverride
	@Override
	protected
	void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_file_list_imp);
		
		setupBars();

		// ■ ファイルリスト ■
		_fileInfoList =  getApp().getCurrentImportFileInfoList();

		if (_fileInfoList != null)
        {
	        // The mode comes from the list's own delegate, so the bars match the imported
	        // category.
	        getBaseActivityResource().setMode(_fileInfoList.getModeDelegate().getMode());
			final ModeDelegate modeDelegate = _fileInfoList.getModeDelegate();

			getTopBar().setTitleText(modeDelegate.getTitleStringId());
			
			if (savedInstanceState == null)
            {
				_fileInfoList.setAllChecked(false);
            }

			_fileInfoListView = (FileInfoListView) findViewById(R.id.fileInfoList);
			// Import entries show no label column, and the date column is titled as the modify
			// date.
			_fileInfoListView.setLabelEnabled(false);
			_fileInfoListView.setDateTitle(R.string.modifyDate);
			_fileInfoListView.setup(_fileInfoList, true);
			_fileInfoListView.setOnCheckClickListener(this);
			_fileInfoListView.setOnFileInfoSelectListener(this);
			_fileInfoListView.setOnCheckedChangeListener(this);
			_fileInfoListView.setSortType(1);
		}
		
		setBottomBarButtonsEnabled();

		prepareStorageController((byte) 3);
	}

	/**
	 * Clears the list that FileListActivity stored before pushing this screen.
	 */
	@Override
	protected
	void willPopActivity(final Class backActivityClass, final boolean isPopByBackButton)
	{
		// 設定をクリア
		App.getApp().setCurrentImportFileInfoList(null);
	}

	@Override
	public
	boolean onBottomBarButtonClick(final int type)
	{
		switch (type)
		{
		case BOTTOM_BAR_IMPORT_BUTTON_TYPE:
	        {
	        	final FragmentManager manager = getSupportFragmentManager();

		    	// Checked files, in the displayed sort order, are imported into the current
		    	// program list, which getCurrentFileInfoList(true) returns.
		    	AsyncProgressFragment.createForImportFiles(manager,
		    												App.getApp().getCurrentFileInfoList(true),
		    												Arrays.asList(_fileInfoList.createCheckedFileInfoArray(_fileInfoListView.getSortType())).iterator()
		    												).show(manager, null);
	        }
	    	return true;
		}
		// Other button types are reported as unhandled without consulting the base class.
		return false;
	}
	
	private void setBottomBarButtonsEnabled()
	{
		getBottomBar().setButtonEnabled(BOTTOM_BAR_IMPORT_BUTTON_INDEX, _fileInfoListView != null && _fileInfoListView.getCheckedCount() != 0);
	}

	@Override
	public
	void onCheckClick(final FileInfoListView lv)
	{
		_fileInfoListView.changeCheckAll();
		setBottomBarButtonsEnabled();
	}

	@Override
	public
	void onFileInfoSelect(final FileInfoListView lv, final FileInfo fileInfo)
	{
		final FragmentManager manager = getSupportFragmentManager();
		// Entries must be ImportFileInfo, or this cast throws.
		AsyncProgressFragment.createForImportFile(manager,
													_fileInfoList.getCategory(),
													(ImportFileInfo) fileInfo)
    							.show(manager, null);
	}

	@Override
	public
	void onCheckedChange(final FileInfoListView lv, final FileInfo fileInfo)
	{
		setBottomBarButtonsEnabled();
	}
	
	@Override
	public
	void onStorageStateChange(final StorageController controller, final int eventCode)
	{
		super.onStorageStateChange(controller, eventCode);
		
		// ストレージが無効になったら自動的に画面を戻す
		if (!checkFileAccessTryable())
		{
			// The listener is detached first so no later storage events reach a screen that is
			// being popped.
			controller.setOnStorageStateChangeListener(null);
			popActivity();
		}
	}

	@Override
	public
	void onFinish(final AsyncProgressFragment alertFragment)
	{
		switch (alertFragment.getType())
		{
		// With a program list the method returns before super.onFinish, even for a category with
		// no New activity, which is only logged; a null list falls through to the base handling.
		case 7:
			final ProgramDataList programList = alertFragment.getResult().getProgramDataList();
			
			if (programList != null)
            {
				final App app = App.getApp();
				app.setCurrentProgramDataList(programList);
				app.setCurrentDataName(alertFragment.getParamFileInfo().getName());
				
				Class activityClass = null;
				
				switch (programList.getCategory())
				{
				case 0:
				case 4:
					activityClass = jp.co.bratavia.bu01a.activities.mode.customize.NewActivity.class;
					break;

				case 1:
					activityClass = jp.co.bratavia.bu01a.activities.mode.power_test.NewActivity.class;
					break;
					
				default:
					MethodLog.e("ファイルカテゴリ(%d)に対応するクラスが用意されていない", programList.getCategory());
					break;
				}
				
				if (activityClass != null)
                {
					pushActivity(activityClass);
                }
				
            	return;
            }
			break;
		}
		
		super.onFinish(alertFragment);
	}
	
	@Override
	public
	boolean isAdmin()
	{
		return true;
	}
}
