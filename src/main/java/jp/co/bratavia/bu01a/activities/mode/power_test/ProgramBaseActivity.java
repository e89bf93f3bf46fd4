/*
 * Holds the editing steps that the new-program and existing-program screens share. setup casts the
 * list view, turns off list touches, sends interval clicks here, caches the power-test data list
 * and shows the interval time. Each edit builds a PowerTestProgramDataEditController and stores it
 * in the resource object _r, so it can be restored after a screen rotation; because of this,
 * resourcePrepared must have set _r before any click or edit. Each list cell covers two data
 * entries, so cell and data indexes are converted by halving and doubling.
 */
package jp.co.bratavia.bu01a.activities.mode.power_test;

import android.view.View;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.edit.PowerTestProgramDataEditController;
import jp.co.bratavia.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.powertest.program.PowerTestProgramListView;
import jp.co.bratavia.lib.app.ControllerResourceHolder;

/**
 * パワーテスト プログラム編集
 */
public abstract class ProgramBaseActivity extends jp.co.bratavia.bu01a.activities.base.ProgramBaseActivity implements InputController.OnFinishListener {

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder h) {
		return new ProgramBaseActivityResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder h, ControllerResourceHolder.IdentifierListener l, boolean isRestored) {
		super.resourcePrepared(h, l, isRestored);

		// The edit methods use _r without a null check, so this assignment must come before any
		// edit.
		_r = (ProgramBaseActivityResource) l;
	}
	
	// リソース保持
	private ProgramBaseActivityResource _r;


	
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_POWER_TEST;
	}


	// パワーテスト用リスト
	private PowerTestProgramListView _progListView;
	private PowerTestProgramDataList _dataList;
	
	@Override
	protected void setup(boolean isNewProgram) {
		super.setup(isNewProgram);

		// キャストして取得
		_progListView = (PowerTestProgramListView) getProgramListView();
		_progListView.setListTouchEnabled(false);
		// Interval clicks reach doOnClick through this listener.
		_progListView.setOnIntervalClickListener(this);
		
		_dataList = getProgramDataList().getPowerTestProgramDataList();
		
		setIntervalTimeText();
	}

	/**
	 * インターバル時間テキスト設定
	 */
	protected void setIntervalTimeText() {
		_progListView.setIntervalTime(_dataList.getIntervalTime());
	}

	///////////////////////////////////////////////////////////////////////////////////
	//
	// プログラム項目編集
	//
	///////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected CheckResult addItem() {
		// The current count is used as the insert position, so the new entry is always added at
		// the end. The CheckResult from insertData is passed back to the caller.
		final int size = _dataList.getCount();
		return _dataList.insertData(size,
				PowerTestProgramData.create(_dataList, size, 120f, 100, 200, 0.1f, 0.2f, 0.3f));
	}

	@Override
	protected boolean doOnClick(View v) {
		switch(v.getId()) {
		// Opens the editor with the fixed type 4 at cell 0; only the interval is edited and the
		// data position is otherwise unused.
		case R.id.intervalValue: {	// インターバル設定
			final ProgramDataList dataList = getProgramDataList();
			PowerTestProgramDataEditController c = new PowerTestProgramDataEditController(
					getResources(),
					dataList,
					4,
					convertCellIndexToDataIndex(0),	// 特に値は使わない。インターバルのみを編集する
					true);

			// コントローラーを保持して画面回転時にも復元されるようにする
			_r.setProgramDataEditController(c);
			c.start(this);
			return true;
		}

		default:
			break;
		}

		return false;
	}

	/**
	 * Two data entries share one cell: data 0 and 1 map to cell 0, and data 5 maps to cell 2.
	 */
	@Override
	protected int convertDataIndexToCellIndex(int dataIndex) {
		// データ位置からセル位置に変換する
		return dataIndex / 2;
	}

	/**
	 * The index given here is a cell index and is converted to that cell's first data entry before
	 * editing.
	 */
	@Override
	protected void onBeginEditProgramData(ProgramDataList programDataList, int index, int type, boolean isTypeLackChecking) {
		// １セルに２つのデータ
		PowerTestProgramDataEditController c = new PowerTestProgramDataEditController(
				getResources(),
				getProgramDataList(),
				type,
				convertCellIndexToDataIndex(index),
				isTypeLackChecking);
		
		// コントローラーを保持して画面回転時にも復元されるようにする
		_r.setProgramDataEditController(c);
		c.start(this);
	}

	@Override
	protected void programDataModified(boolean update) {
		// An edit can change the interval, so the interval text is refreshed after the base
		// update.
		super.programDataModified(update);
		
		// インターバル内容が変わったかもしれない
		setIntervalTimeText();
	}

	/**
	 * セルインデックスからデータインデックスに変換
	 * @param cellIndex セルインデックス
	 * @return スタートデータインデックス
	 */
	private static int convertCellIndexToDataIndex(int cellIndex) {
		// Returns the first of the cell's two entries; cell 2 gives data 4.
		return cellIndex * 2;
	}
}
