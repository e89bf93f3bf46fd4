/*
 * Shows the current file list on the admin screen as a checkable list view and runs delete, export
 * and import on it through the bottom bar. The Delete, Export and Import buttons are turned on or
 * off from the number of checked rows and from whether storage can be accessed. Delete goes
 * through a confirmation alert whose answer returns in onButtonClick. Export and import set a file
 * access type, call tryFileAccess, and later build an AsyncProgressFragment in startFileAccess.
 * onFinish handles finished fragments, and a completed import listing is stored in App before
 * ImportFileListActivity is pushed. Subclasses choose the list through isProgramListUsing and
 * supply the file type name for alert texts.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.LabelInputHelper;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.view.filelist.FileInfoListView;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ファイル一覧Activity（管理者モード）
 */
public abstract class FileListActivity
	extends BaseActivity
	implements FileInfoListView.OnCheckClickListener
			, FileInfoListView.OnFileInfoSelectListener
			, FileInfoListView.OnCheckedChangeListener
			, FileInfoListView.OnStartLabelChangingListener
			, AlertController.OnButtonClickListener
{
    /**
     * Each button has an index and a type: the index is used to enable or disable it in
     * setBottomBarButtonsEnabled, and the type is the code onBottomBarButtonClick receives.
     */
    private static final int BOTTOM_BAR_DELETE_BUTTON_INDEX		= 0;
    private static final int BOTTOM_BAR_DELETE_BUTTON_TYPE		= 5;
    private static final int BOTTOM_BAR_EXPORT_BUTTON_INDEX		= 1;
    private static final int BOTTOM_BAR_EXPORT_BUTTON_TYPE		= 6;
    private static final int BOTTOM_BAR_IMPORT_BUTTON_INDEX		= 2;
    private static final int BOTTOM_BAR_IMPORT_BUTTON_TYPE		= 7;
    
	/**
	 * Stays null when the App has no current list; the methods that check it treat that as no
	 * checked rows.
	 */
	private FileInfoListView		_fileInfoListView;
	private FileInfoList			_fileInfoList;
	/**
	 * Set in resourcePrepared; used by the label editing callbacks to reach the shared
	 * LabelInputHelper.
	 */
	private FileListActivityResource _resource;
	
	// Android interfaces / mustoverride
	@Override
	protected
	void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		prepareStorageController((byte) 3);

		// isImportEnabled returns false in this class, so a subclass must override it to get the
		// layout that also has the Import button.
		setContentView(isImportEnabled()
						? R.layout.activity_admin_file_list_del_exp_imp
						: R.layout.activity_admin_file_list_del_exp);

		setupBars();
		
		// ■ ファイルリスト ■
		_fileInfoList = getApp().getCurrentFileInfoList(isProgramListUsing());
		if (_fileInfoList != null)
        {
			final ModeDelegate modeDelegate = _fileInfoList.getModeDelegate();

			getTopBar().setTitleText(modeDelegate.getTitleStringId());
			
			// Checks are cleared only on a fresh start, so the checked state held in the list
			// survives recreation.
			if (savedInstanceState == null)
            {
				_fileInfoList.setAllChecked(false);
            }

			_fileInfoListView = (FileInfoListView) findViewById(R.id.fileInfoList);
			_fileInfoListView.setup(_fileInfoList, true);
			_fileInfoListView.setOnCheckClickListener(this);
			_fileInfoListView.setOnFileInfoSelectListener(this);
			_fileInfoListView.setOnCheckedChangeListener(this);
			_fileInfoListView.setOnStartLabelChangingListener(this);
			// startFileAccess passes this same sort type to createCheckedFileInfoArray, so
			// exported files come out in the order the list shows.
			_fileInfoListView.setSortType(1);
		}
		
		// The last step of onCreate, so the button state uses both the checked count and the
		// storage readiness prepared above.
		setBottomBarButtonsEnabled();
	}
	
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
	{
		return new FileListActivityResource();
	}
	
	@Override
	public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener resource, boolean isDestroyed)
	{
		super.resourcePrepared(holder, resource, isDestroyed);
		_resource = (FileListActivityResource) resource;
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// ユーザのファイル操作適用
		if (_fileInfoListView != null)
			_fileInfoListView.notifyDataSetChanged();
	}
	
	@Override
	public
	boolean onBottomBarButtonClick(final int type)
	{
		switch (type)
		{
		case BOTTOM_BAR_DELETE_BUTTON_TYPE:
			{
				final Resources res = getResources();
				final String fileTypeName = res.getString(getFileTypeStringResId());
				
				// A check that includes a locked file shows an OK-only alert and deletes nothing;
				// otherwise a Cancel/Delete confirmation is shown.
				if (_fileInfoListView.isContainsLockedOnChecked())
				{
					new AlertController().startWithAlertView(this,
								res.getString(R.string.fileLockedDeleteAlertTitle, fileTypeName),
								res.getString(R.string.fileLockedDeleteAlertMessage, fileTypeName),
								res.getString(R.string.ok),
								null);
				}
				else
				{
					AlertController controller = new AlertController();
					// The tag lets onButtonClick tell this confirmation apart from alerts it
					// passes on to the base class.
					controller.setIntTag(AlertTag.DELETE);
					controller.startWithAlertView(this,
								res.getString(R.string.fileDeleteAlertTitle, fileTypeName),
								res.getString(R.string.fileDeleteAlertMessage, fileTypeName),
								res.getString(R.string.cancel),
								new String[]{res.getString(R.string.delete)});
				}
				
				return true;
			}
		case BOTTOM_BAR_EXPORT_BUTTON_TYPE:
			// Export and import are not started here; the access type is stored, and
			// startFileAccess reads it back when tryFileAccess goes ahead.
			setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_WRITE);
			tryFileAccess();
			return true;
		case BOTTOM_BAR_IMPORT_BUTTON_TYPE:
			setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_IMPORT_LIST);
			tryFileAccess();
			return true;
		default:
			return super.onBottomBarButtonClick(type);
		}
	}
	
	@Override
	protected
	void startFileAccess()
	{
		// Any access type other than write or import list leaves the fragment null, and nothing is
		// shown.
		AsyncProgressFragment fragment = null;
		
		final FragmentManager manager = getSupportFragmentManager();

		switch (getFileAccessType())
		{
		case ActivityDefine.FILE_ACCESS_TYPE_WRITE:
			fragment = AsyncProgressFragment.createForExport(manager,
																_fileInfoList,
																_fileInfoList.createCheckedFileInfoArray(_fileInfoListView.getSortType()),
																0);
		    break;

		case ActivityDefine.FILE_ACCESS_TYPE_IMPORT_LIST:
			fragment = AsyncProgressFragment.createForImportList(manager, _fileInfoList.getCategory());
			break;
		}
		
		if (fragment != null)
		{
	    	fragment.show(manager, null);
		}
	}
	
	@Override
	public
	void onCheckClick(final FileInfoListView lv)
	{
		// The header check toggles every row, so the checked count changes and the buttons are
		// recomputed.
		_fileInfoListView.changeCheckAll();
		setBottomBarButtonsEnabled();
	}

	@Override
	public
	void onFileInfoSelect(final FileInfoListView lv, final FileInfo fileInfo)
	{
		Class activityClass = null;
		
        final int category = _fileInfoList.getCategory();

		// The file category picks the activity that opens the chosen file; a category not listed
		// is logged and the method returns before the mode is changed or anything is loaded.
		switch (category)
		{
		case 0:
		case 4:
			activityClass = jp.co.bratavia.bu01a.activities.mode.customize.ProgramActivity.class;
			break;
        case 9:
        case 16:
            activityClass = jp.co.bratavia.bu01a.activities.mode.customize.ResultActivity.class;
			break;
		case 15:
            activityClass = jp.co.bratavia.bu01a.activities.mode.power_analysis.ResultActivity.class;
			break;
		case 17:
		case 18:
            activityClass = jp.co.bratavia.bu01a.activities.mode.physical_fitness.ResultActivity.class;
			break;
		case 1:
            activityClass = jp.co.bratavia.bu01a.activities.mode.power_test.ProgramActivity.class;
			break;
		case 14:
            activityClass = jp.co.bratavia.bu01a.activities.mode.power_test.ResultActivity.class;
			break;
		case 19:
            activityClass = jp.co.bratavia.bu01a.activities.mode.power_training.ResultActivity.class;
			break;
		case 20:
            activityClass = jp.co.bratavia.bu01a.activities.mode.hrcontrol.ResultActivity.class;
			break;
		case 21:
			activityClass = jp.co.bratavia.bu01a.activities.mode.torquecontrol.ResultActivity.class;
			break;
		case 22:
			activityClass = jp.co.bratavia.bu01a.activities.mode.wattcontrol.ResultActivity.class;
			break;
		case 10:
			activityClass = jp.co.bratavia.bu01a.activities.mode.interval.ResultActivity.class;
			break;
		case 11:
			activityClass = jp.co.bratavia.bu01a.activities.mode.intermittent_test.ResultActivity.class;
			break;
		case 12:
			activityClass = jp.co.bratavia.bu01a.activities.mode.timetrial_test.ResultActivity.class;
			break;
		case 13:
			activityClass = jp.co.bratavia.bu01a.activities.mode.wingatetest.ResultActivity.class;
			break;
		default:
			MethodLog.e("ファイルカテゴリ(%d)用の処理が未実装", category);
			return;
		}
		
		// The mode is derived from the same category before the load starts.
		getBaseActivityResource().setMode(AppDefine.getModeWithFileCategory(category));

		startLoadFile(_fileInfoList, fileInfo, activityClass);
	}

	@Override
	public
	void onCheckedChange(final FileInfoListView lv, final FileInfo fileInfo)
	{
		setBottomBarButtonsEnabled();
	}
	
	@Override
	public
	boolean isAdmin()
	{
		return true;
	}

	public boolean isImportEnabled()
	{
		return false;
	}
	
	public abstract boolean isProgramListUsing();
	public abstract int getFileTypeStringResId();
	
	private
	void setBottomBarButtonsEnabled()
	{
		// Delete and Export need at least one checked row; a null view counts as none checked.
		setBottomBarButtonsEnabled(_fileInfoListView != null && _fileInfoListView.getCheckedCount() != 0);
	}
	
	private
	void setBottomBarButtonsEnabled(final boolean isEnableNeeded)
	{
		// Export needs both checked rows and usable storage, Import needs only usable storage, and
		// Delete ignores storage.
		final boolean isStorageReady = checkFileAccessTryable();
		
		final BottomBar bar = getBottomBar();
		bar.setButtonEnabled(BOTTOM_BAR_DELETE_BUTTON_INDEX, isEnableNeeded);
		bar.setButtonEnabled(BOTTOM_BAR_EXPORT_BUTTON_INDEX, isEnableNeeded && isStorageReady);
		bar.setButtonEnabled(BOTTOM_BAR_IMPORT_BUTTON_INDEX, isStorageReady);
	}

	@Override
	public void onStartLabelChanging(FileInfoListView fileInfoListView)
	{
		// The edit result comes back through onFinish(InputController, boolean).
		_resource.getLabelInputHelper().startInput(this, _fileInfoList);
	}

	@Override
	public boolean onFinish(InputController inputCtrl, boolean isCanceled)
	{
		final LabelInputHelper labelHelper = _resource.getLabelInputHelper();
		// A true result means the input belonged to the label helper and is consumed here; only a
		// confirmed, changed label clears all checks and updates the view, and other inputs go to
		// the base class.
		if (labelHelper.onFinish(inputCtrl, isCanceled))
		{
			if (!isCanceled)
			{
				if (labelHelper.isLabelChanged())
				{
					_fileInfoList.setAllChecked(false);
					_fileInfoListView.setLabel(labelHelper.getLabel());
				}
			}
			return true;
		}
		return super.onFinish(inputCtrl, isCanceled);
	}

	@Override
	public void onButtonClick(AlertController controller, int index)
	{
		if (controller.getIntTag() == AlertTag.DELETE)
		{
			// 選択ファイル削除
			if (index != 0 /* Cancel */)
			{
				final FragmentManager manager = getSupportFragmentManager();

				// Any button other than index 0 starts deleting the marked files; a null fragment
				// means nothing is shown.
				final AsyncProgressFragment fragment = AsyncProgressFragment.createForMarkedDelete(manager, _fileInfoList);
				if (fragment != null)
				{
					fragment.show(manager, null);
				}
			}
		}
		else
		{
			super.onButtonClick(controller, index);
		}
	}
	
	@Override
	public
	void onFinish(final AsyncProgressFragment alertFragment)
	{
		// Type 9 refreshes the rows and buttons. For type 6 the method returns early when
		// startAlertIfNeeded shows an alert; otherwise the resulting list is stored in App, where
		// ImportFileListActivity reads it. Every other type resets the access type to NIL before
		// the base class handles it.
		switch (alertFragment.getType())
		{
		default:
			setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
		    super.onFinish(alertFragment);
			break;
		case 9:
			_fileInfoListView.notifyDataSetChanged();
			setBottomBarButtonsEnabled();
			break;
		case 6:
			if (alertFragment.startAlertIfNeeded(this) != null) return;
			// 正常終了
			App.getApp().setCurrentImportFileInfoList(alertFragment.getFileInfoList());
			pushActivity(ImportFileListActivity.class);
			break;
		}
	}
	
	@Override
	public
	void onStorageStateChange(final StorageController controller, final int state)
	{
		super.onStorageStateChange(controller, state);
		// Storage readiness changed, so Export and Import availability is recomputed.
		setBottomBarButtonsEnabled();
	}
	
	/**
	 * Integer tags used to identify alerts in onButtonClick.
	 */
	private interface AlertTag
	{
		int DELETE				= 301;
	}
}
