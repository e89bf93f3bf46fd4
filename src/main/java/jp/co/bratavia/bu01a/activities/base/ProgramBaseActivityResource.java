/*
 * Keeps ProgramBaseActivity's state outside the activity itself: the assistant list that tracks
 * internal capacity and the controller for the edit in progress. The activity stores that
 * controller when editing starts and clears it when the edit input finishes.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.data.program.edit.ProgramDataEditController;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;

public class ProgramBaseActivityResource
	extends ModeBaseActivityResource
{
	/** プログラムのデータ内部容量管理クラス */
	private ProgramAssistantList _progAssistList;
	
	/** プログラム編集コントローラ */
	private ProgramDataEditController _progEditCtrl;
	
	
	/**
	 * プログラムのデータ内部容量管理クラスを取得する。
	 * @return プログラムのデータ内部容量管理クラスのインスタンス
	 */
	public ProgramAssistantList getProgramAssistantList()
	{
		return _progAssistList;
	}
	
	/**
	 * プログラムのデータ内部容量管理クラスを設定する。
	 * @param programAssistantList プログラムのデータ内部容量管理クラスのインスタンス
	 */
	public void setProgramAssistantList(ProgramAssistantList programAssistantList)
	{
		_progAssistList = programAssistantList;
	}
	
	public ProgramDataEditController getProgramDataEditController()
	{
		return _progEditCtrl;
	}
	
	public void setProgramDataEditController(ProgramDataEditController controller)
	{
		_progEditCtrl = controller;
	}
}
