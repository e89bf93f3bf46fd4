/*
 * Shows the program files of the current mode in a FileInfoListView and opens the subclass's
 * program screen for the chosen file. Its list, scroll position, sort type and label input helper
 * live in a ProgramListBaseActivityResource rather than in the activity. resourcePrepared must run
 * before setup, since setup reads the file list from that resource. onStart and onStop save and
 * restore the list state, and label changes go through LabelInputHelper, whose result onFinish
 * applies back to the list.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.LabelInputHelper;
import jp.co.bratavia.bu01a.view.filelist.FileInfoListView;
import jp.co.bratavia.lib.app.ControllerResourceHolder;

public abstract class ProgramListBaseActivity extends ModeBaseActivity
	implements FileInfoListView.OnFileInfoSelectListener,
				FileInfoListView.OnSortTypeChangeListener,
				FileInfoListView.OnStartLabelChangingListener
{
	//- 基本 -
	private ProgramListBaseActivityResource _r;
	
	//- UI -
	/** ファイルリストのView */
	private FileInfoListView _listView;
	
	protected ProgramListBaseActivity() {}
	
	//------------------------------------------------
	// 入力画面の基本準備
	//------------------------------------------------
	
	/**
	 * 事前リソースクラスのインスタンスを生成する。
	 * @param resourceHolder 事前リソースクラスのインスタンスのなるActivityのコントローラー
	 * @return このActivityに関連リソースクラスのIdentifierListenerインスタンス
	 */
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder
												resourceHolder)
	{
		ProgramListBaseActivityResource r
			= new ProgramListBaseActivityResource();
		return r;
	}
	
	/**
	 * 初期設定。
	 * @param layoutResId レイアウトＩＤ
	 */
	protected void setup(int layoutResId) {
		setContentView(layoutResId);
		
		//各バーの共通設定
		setupBars();

		//ファイルリスト
		_listView = (FileInfoListView)findViewById(R.id.fileInfoList);
		
		_listView.setOnSortTypeChangeListener(this);
		_listView.setOnFileInfoSelectListener(this);
		_listView.setOnStartLabelChangingListener(this);
		// The file list comes from the resource, which resourcePrepared must already have filled.
		_listView.setup(_r.getProgramFileInfoList(), false);
	}
	
	/**
	 * このActivityに関連リソースクラスを取得したことを通知する。
	 * Activityの事前準備が可能な段階で呼び出される。
	 * @param resourceHolder このリソースが結びつけられるActivityのコントローラー
	 * @param identifier リソースクラスのインスタンスに関連付けられたIdentifierListenerクラス
	 * @param isCurrent 現在のアクティビティが状態を回復されたアクティビティ出ない場合true(即ち、直に新規生成されたもの)
	 */
	@Override
	public void resourcePrepared(ControllerResourceHolder resourceHolder,
									ControllerResourceHolder.IdentifierListener identifier,
									boolean isCurrent)
	{
		super.resourcePrepared(resourceHolder, identifier, isCurrent);

		// Only a freshly created resource gets the App's current file list; a restored one keeps
		// the list it already holds.
		_r = (ProgramListBaseActivityResource)identifier;
		if(isCurrent) {
			FileInfoList fileInfoList
				= getApp().setCurrentFileInfoList(getModeDelegate().getProgramFileCategory());
			_r.setProgramFileInfoList(fileInfoList);
		}
	}
	
	//----------------------------------------------
	// 各メソッドの実装
	//----------------------------------------------
	
	@Override
	protected void onStart()
	{
		super.onStart();

		//リスト位置の復帰とソート種別の復帰
		_listView.setSortType(_r.getSortType());
		_listView.setListViewPosition(_r.getListViewPosition());
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		//リスト位置の保存
		_listView.getListViewPosition(_r.getListViewPosition());
		
		//ソートを解除する
		_listView.setSortType(0);
	}
	
	
	/**
	 * ソートが行われたことを通知される
	 * @param sortType ソートの各定数
	 */
	@Override
	public void onSortTypeChange(FileInfoListView listView, int sortType) {
		_r.setSortType(sortType);
	}
	
	/**
	 * ファイルリストの各アイテムがクリックされたことを通知される。
	 * プログラム画面にActivityを遷移させます。
	 * @param info ファイルの情報
	 */
	@Override
	public void onFileInfoSelect(FileInfoListView listView, FileInfo info) {
		//画面遷移
		FileInfoList fileInfoList = _r.getProgramFileInfoList();
		Class nextActivity = getProgramActivityClass();
		// Loading and the screen change are delegated to startLoadFile with the subclass's program
		// activity class.
		startLoadFile(fileInfoList, info, nextActivity);
		return;
	}
	
	/**
	 * ファイルリストのラベル変更が開始されたことを通知される。
	 * LabelInputHelperに入力処理を委譲します。
	 * @param listView ファイルリストのView。
	 */
	@Override
	public void onStartLabelChanging(FileInfoListView listView) {
		LabelInputHelper inputHelper = _r.getLabelInputHelper();
		// The same helper instance from the resource handles both this start and the later
		// onFinish.
		inputHelper.startInput(this, _r.getProgramFileInfoList());
	}
	
	/**
	 * InputControllerの入力が終了したことを通知される。
	 * @param controller 処理を実行したInputControllerのインスタンス
	 * @param canceled キャンセルされた場合true
	 * @return このイベントが処理された場合true
	 */
	@Override
	public boolean onFinish(InputController controller, boolean canceled) {
		LabelInputHelper inputHelper = _r.getLabelInputHelper();
		boolean result = inputHelper.onFinish(controller, canceled);
		// A false result means the event was not the label input, so it goes to the base class.
		if(!result) {
			result = super.onFinish(controller, canceled);
			return result;
		}
		
		//OKが押されたなら値反映
		if(!canceled
			&& inputHelper.isLabelChanged())
		{
			// The label is applied only when OK was pressed and the text actually changed.
			_listView.setLabel(inputHelper.getLabel());
		}

		return true;
	}

	//---------------- 以下は各サブクラスに実装を期待するメソッド --------------------
	/**
	 * プログラム画面のActivityのクラスを返す。サブクラスによってオーバーライドされる想定
	 * @return 遷移先のActivityのクラス
	 */
	abstract protected Class getProgramActivityClass();
}
