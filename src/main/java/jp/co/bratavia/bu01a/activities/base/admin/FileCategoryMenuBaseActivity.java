/*
 * Builds an admin menu with one row per enabled mode that supports the chosen file type (program
 * or result), followed by any extra rows a subclass passes to setup. setup keeps the mode file
 * categories in _fileCategoryArray, in the same order as the list rows. onItemClick uses that
 * array both to open the matching file list activity and to tell mode rows from extra rows. setup
 * looks up the list view and bars, so it must run after onCreate has set the layout.
 */
package jp.co.bratavia.bu01a.activities.base.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.admin.MenuActivity;
import jp.co.bratavia.bu01a.activities.admin.ProgramFileListActivity;
import jp.co.bratavia.bu01a.activities.admin.ResultFileListActivity;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeTool;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.ControllerResourceHolder;

public abstract class FileCategoryMenuBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected static final int TYPE_PROGRAM = 1;
	protected static final int TYPE_RESULT = 2;

	private int[] _fileCategoryArray;
	private int _type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_file_category_list_menu);
	}

	@Override
	protected Class getBackActivityClass() {
		return MenuActivity.class;
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder owner) {
		return new FileCategoryMenuBaseActivityResource();
	}

	@Override
	public boolean isAdmin() {
		return true;
	}

	/**
	 * Returns false for any type other than TYPE_PROGRAM or TYPE_RESULT.
	 */
	private static boolean isModeEnabled(ModeDelegate mode, int _type) {
		switch(_type) {
		case TYPE_PROGRAM:
			return mode.isProgramFileEnabled();

		case TYPE_RESULT:
			return mode.isResultFileEnabled();
		}

		return false;
	}

	/**
	 * Returns true as soon as one mode that exists and is enabled in Preferences supports the
	 * type. Returns false when none does, including when the mode array is empty.
	 */
	protected static boolean isActivityEnabledCommon(int _type) {
		final Preferences pref = Preferences.getDefault();
		for(int b : ModeTool.createModeArray()) {
			final ModeDelegate mode = ModeDelegate.getModeDelegate(b);
			if(pref.isModeExistsAndEnabled(mode)) {
				if(isModeEnabled(mode, _type)) {
					return true;
				}
			}
		}

		return false;
	}

	protected void setup(int titleId, int type, int ... extendIds) {
		_type = type;

		final ModeDelegate[] list = ModeTool.createEnabledModeDelegateArray();
		int parseLen = 0;
		// Unsupported modes are nulled in place and counted, so the second pass can size the
		// arrays and skip them.
		for(int i=0;i<list.length;i++) {
			if(!isModeEnabled(list[i], type)) {
				list[i] = null;
				++parseLen;
			}
		}

		final int len = list.length - parseLen;
		// Example: 4 enabled modes with 1 unsupported and 2 extendIds give len 3, 5 rows and 3
		// categories. Rows 3 and 4 reach onExtendItemClick as 0 and 1.
		final int[] _resources = new int[len + extendIds.length];
		final int[] catList = new int[len];

		int ndx = 0;
		for(ModeDelegate b : list) {
			if(b != null) {
				_resources[ndx] = b.getTitleStringId();
				switch(_type) {
				case TYPE_PROGRAM:
					catList[ndx] = b.getProgramFileCategory();
					break;

				case TYPE_RESULT:
					catList[ndx] = b.getResultFileCategory();
					break;

				default:
					catList[ndx] = -1;
					break;
				}

				++ndx;
			}
		}

		for(int a : extendIds) {
			_resources[ndx++] = a;
		}

		setupBars();
		getTopBar().setTitleText(titleId);
		_fileCategoryArray = catList;

		final ListView lis = (ListView)findViewById(R.id.list);
		lis.setAdapter(new Adapter(this, R.layout.cell_menu_button_medium, _resources));
		lis.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final int[] cats = _fileCategoryArray;
		// Rows past the mode categories are the extendIds rows, indexed from zero.
		if(position >= cats.length) {
			onExtendItemClick(position - cats.length);
		}
		else {
			Class activity;
			switch(_type) {
			case TYPE_PROGRAM:
				activity = ProgramFileListActivity.class;
				break;

			case TYPE_RESULT:
				activity = ResultFileListActivity.class;
				break;

			default:
				activity = null;
				break;
			}

			startLoadFileList(cats[position], activity, false);
		}
	}

	// override
	protected void onExtendItemClick(int position) {
	}
}
