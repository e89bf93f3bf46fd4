/*
 * Admin screen that shows the machine's total running time and pedal roll count from Preferences.
 * Its bottom bar buttons restore or back up the operating status through external storage.
 * Pressing a bottom bar button stores the file access type and calls tryFileAccess, and
 * startFileAccess shows a restore or backup progress fragment chosen by that type. The two buttons
 * start disabled. onStorageStateChange enables them when storage is accessible or a permission
 * request has started, and only if a file access can be tried. A finished fragment of type 13
 * redraws the list.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.view.list.CommonSeparatedView;
import jp.co.bratavia.bu01a.view.list.OperatingStatusListCell;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 稼働状況ダンプ画面
 */
public class OperatingStatusActivity extends BaseActivity
	implements StorageController.OnStorageStateChangeListner
{
	private Adapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		prepareStorageController((byte) 3);

		setContentView(R.layout.activity_admin_operating_status);

		setupBars();

		// リストビュー等の準備
		_adapter = new Adapter(this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(_adapter);

		// ボトムバーは一旦不可にしておき、マウントされたら可にする。
		setBottomBarEnabled(false);
	}

	@Override
	protected void startFileAccess()
	{
		FragmentManager fm = getSupportFragmentManager();
		AsyncProgressFragment f;

		// The type comes from onBottomBarButtonClick through setFileAccessType.
		switch (getFileAccessType())
		{
			case ActivityDefine.FILE_ACCESS_TYPE_READ:
				f = AsyncProgressFragment.createForRestore(fm,
					R.string.statusRestoreSucceedAlertTitle,
					R.string.statusRestoreFailedAlertTitle,
					23);
				break;

			case ActivityDefine.FILE_ACCESS_TYPE_WRITE:
				f = AsyncProgressFragment.createForBackup(fm,
					R.string.statusBackupSucceedAlertTitle,
					R.string.statusBackupFailedAlertTitle,
					23);
				break;

			// No fragment is shown when the type is neither read nor write.
			default:
				MethodLog.e("ファイルアクセスタイプが正しくセットされていない");
				return;
		}

		f.show(fm, null);
	}

	@Override
	public void onFinish(AsyncProgressFragment f)
	{
		super.onFinish(f);

		// getView reads the rows from Preferences, so the redraw shows the current values.
		if (f.getType() == 13)
		{
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean onBottomBarButtonClick(int buttonType)
	{
		int cmd;

		// Button 6 maps to read and button 5 to write; all other buttons go to the base class.
		switch (buttonType)
		{
			case 6:
				cmd = ActivityDefine.FILE_ACCESS_TYPE_READ;
				break;

			case 5:
				cmd = ActivityDefine.FILE_ACCESS_TYPE_WRITE;
				break;

			default:
				return super.onBottomBarButtonClick(buttonType);
		}

		// The type is stored before tryFileAccess because startFileAccess reads it back through
		// getFileAccessType.
		setFileAccessType(cmd);

		tryFileAccess();

		return true;
	}

	/**
	 * 外部ストレージの状態が変化したときの処理.
	 * @param storageController ストレージの状況を管理するクラス.
	 * @param state ストレージの状態.
	 */
	@Override
	public void onStorageStateChange(StorageController storageController, int state)
	{
		super.onStorageStateChange(storageController, state);

		// Either condition allows the buttons, subject to the further check in
		// setBottomBarEnabled.
		boolean enabled = storageController.isAccessable() || storageController.isPermissionRequestStartale();

		setBottomBarEnabled(enabled);
	}

	private void setBottomBarEnabled(boolean enabled)
	{
		// Both the storage state and checkFileAccessTryable must be true.
		enabled &= checkFileAccessTryable(); // 稼働状況取り込み/バックアップともにドライブ選択または許可設定がなされば利用可能

		BottomBar bottomBar = getBottomBar();
		// Bar buttons 0 and 1 are always toggled together.
		bottomBar.setButtonEnabled(0, enabled);
		bottomBar.setButtonEnabled(1, enabled);
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}

	/**
	 * リストビューに追加するための簡易実装。
	 */
	private class Adapter extends BaseAdapter
	{
		private Context _context;

		/**
		 * 表示用部品 (リソース).
		 */
		private CommonSeparatedView.DisplayResource _dispRsrc;

		/**
		 * コンストラクタ.
		 * @param context コンテキスト.
		 */
		public Adapter(Context context)
		{
			_context = context;
		}

		@Override
		public int getCount()
		{
			// Two rows: total time and roll count.
			return COUNT;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			OperatingStatusListCell cell;
			if (view == null)
			{
				cell = (OperatingStatusListCell) LayoutInflater.from(_context)
					.inflate(R.layout.cell_operating_status, null);

				if (_dispRsrc == null)
				{
					_dispRsrc = cell.createDisplayResource();
				}

				cell.setDisplayResource(_dispRsrc);
			}
			else
			{
				cell = (OperatingStatusListCell) view;
			}

			int titleResId;
			String value = null;

			Preferences prefs = Preferences.getDefault();

			switch (position)
			{
				case INDEX_TOTAL_TIME: // 本体稼働時間
				{
					titleResId = R.string.maintenanceTotalTimeTitle;

					long time = prefs.getAgeingTime();

					// Splits the milliseconds into days, hours, minutes and seconds: 90061000 ms
					// gives 1 day, 1 hour, 1 minute and 1 second, shown as 1:01:01:01. Only the
					// days field is unpadded.
					int days = (int)(time / DateUtils.DAY_IN_MILLIS);
					time %= DateUtils.DAY_IN_MILLIS;

					int hour = (int)(time / DateUtils.HOUR_IN_MILLIS);
					time %= DateUtils.HOUR_IN_MILLIS;

					int minute = (int)(time / DateUtils.MINUTE_IN_MILLIS);
					time %= DateUtils.MINUTE_IN_MILLIS;

					int second = (int)(time / DateUtils.SECOND_IN_MILLIS);

					value = StringTool.format("%d:%02d:%02d:%02d", days, hour, minute, second);

					break;
				}

				case INDEX_ROLL_COUNT: // ペダル回転数
				{
					titleResId = R.string.maintenanceRollCountTitle;

					long rollCount = prefs.getRollCount();

					// The count is formatted through a string resource.
					value = getResources().getString(R.string.maintenanceRollCount, rollCount);

					break;
				}

				default:
				{
					// Positions past the known rows get the title -1 and a null value.
					titleResId = -1;
					break;
				}
			}

			cell.setTitleWithResourceId(titleResId);
			cell.setValue(value);

			return cell;
		}

		/**
		 * Row positions. COUNT follows the last one, so a new row needs an index before COUNT and
		 * a case in getView.
		 */
		private static final int INDEX_TOTAL_TIME = 0;
		private static final int INDEX_ROLL_COUNT = INDEX_TOTAL_TIME + 1;

		private static final int COUNT = INDEX_ROLL_COUNT + 1;
	}
}
