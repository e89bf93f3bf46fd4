/*
 * Holds the state of a program file list screen outside the activity: the file list, the scroll
 * position, the label input helper and the sort type. The sort type starts at 1 until the list
 * reports a change.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.input.LabelInputHelper;
import jp.co.bratavia.lib.widget.ListViewPosition;

public class ProgramListBaseActivityResource
	extends ModeBaseActivityResource
{
	/** プログラムファイルのリスト */
	private FileInfoList _progFileInfoList;
	
	/** リストの表示位置 */
	private ListViewPosition _listViewPos = new ListViewPosition();
	
	/** ラベル入力用ヘルパー */
	private LabelInputHelper _labelInputHelper;
	
	/** ソートタイプ */
	private int _sortType = 1;
	
	
	/**
	 * 現在の画面モードにおける、プログラムのファイルリストを取得する。
	 * @return プログラムのファイルリストのインスタンス
	 */
	public FileInfoList getProgramFileInfoList() {
		return _progFileInfoList;
	}
	
	/**
	 * プログラムのファイルリストを設定する。
	 * @param fileInfoList プログラムのファイルリストのインスタンス
	 */
	public void setProgramFileInfoList(FileInfoList fileInfoList) {
		_progFileInfoList = fileInfoList;
	}
	
	public ListViewPosition getListViewPosition() {
		return _listViewPos;
	}
	
	public LabelInputHelper getLabelInputHelper() {
		// Created on first use and then reused, so the input started and the input finished both
		// go through the same helper.
		if(_labelInputHelper == null) {
			_labelInputHelper = new LabelInputHelper();
		}
		return _labelInputHelper;
	}

	/**
	 * ソート指数を返す
	 * @return 現在のソートタイプ
	 */
	public int getSortType() {
		return _sortType;
	}

	/**
	 * ソート指数を設定する。
	 * @param sortType ソートの各定数の一つ
	 */
	public void setSortType(int sortType) {
		_sortType = sortType;
	}

}
