/*
 * Provides the shared base for program editing screens that run in either one-probe or three-probe
 * mode. setup(boolean) picks the mode and prepares the bottom bar. It then makes sure the App
 * holds a current file info list and program data list, wires the torque list view and finally
 * configures the FileController. Edits run through a ProgramDataEditController kept in the
 * resource object, and alert and input results are routed to it by tag. Every data change ends in
 * programDataModified, and FileController results switch the save and modify buttons on or off.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.view.View;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.SlantProgramData;
import jp.co.bratavia.bu01a.data.program.edit.ProgramDataEditController;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.file.FileController;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.content.ProgramFileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.ProgramView;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.view.bar.BottomBarParameter;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.bu01a.widget.NameButton;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * プログラム編集画面のベース抽象クラス。
 */
public abstract class ProgramBaseActivity extends ModeBaseActivity
	implements FileController.OnFileControllerResultListener,
				ProgramListView.OnItemClickListener,
				ProgramListView.OnItemAddListener,
				ProgramDataEditController.OnProgramDataModifiedListener
{
	/** ボトムバーのボタン種別＠保存。1プローブモード */
	protected static final int BOTTOM_BAR_BUTTON_TYPE_SAVE_ONE = 4;
	/** ボトムバーのボタン種別＠編集。3プローブモード時のみ */
	protected static final int BOTTOM_BAR_BUTTON_TYPE_MODIFY = 5;
	/** ボトムバーのボタン種別＠保存。3プローブモード */
	protected static final int BOTTOM_BAR_BUTTON_TYPE_SAVE_THREE = 6;
	
	/** ボトムバーのボタン種別＠実行 */
	protected static final int BOTTOM_BAR_BUTTON_TYPE_EXECUTE = 7;
	
	
	/** ボトムバーの＠保存オブジェクトのインデクス。ボトムバーのボタンのインデクスを示す。 */
	protected static final int BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE = 0;
	
	/** 3プローブモード時の＠保存オブジェクトのインデクス。ボトムバーのボタンのインデクスを示す。 */
	protected static final int BOTTOM_BAR_BUTTON_INDEX_SAVE_THREE = 1;
	
	/** 編集開始確認アラートのタグ */
	private static final int ALERT_TAG_MODIFY_START = 201;
	/** プログラムデータ編集中のアラートのタグ */
	private static final int ALERT_TAG_PROGRAM_DATA_EDIT = 5;
	/** プログラムデータ編集中の入力のタグ */
	private static final int INPUT_TAG_PROGRAM_DATA_EDIT = 34;
	
	
	//- 基本 -
	private ProgramBaseActivityResource _r;
	
	/** ファイルの作成、読み込み、保存などの管理クラス */
	private FileController _fileController;
	
	/** 3プローブモードかどうか */
	private boolean _isThree;

	//- 画面UI -
	/** データリストビューへの参照 */
	private ProgramListView _programListView;
	/** ProgramViewへの参照 */
	private ProgramView _programView;
	/** グラフビューへの参照 */
	private GraphView _graphView;
	
	/**
	 * ファイル管理コントローラのインスタンスを返す。
	 * @return ファイル管理コントローラのインスタンス
	 */
	@Override
	protected FileController getFileController() {
		return _fileController;
	}
	
	/**
	 * プログラムのデータ内部容量の管理クラスを返す
	 * @return プログラムの内部容量管理クラスのインスタンス
	 */
	protected ProgramAssistantList getProgramAssistantList() {
		return _r.getProgramAssistantList();
	}
	
	/**
	 * プログラムのデータ内部容量管理クラスを設定する。
	 * @param programAssistantList プログラムのデータ内部容量管理クラスのインスタンス
	 */
	protected void setProgramAssistantList(ProgramAssistantList programAssistantList) {
		_r.setProgramAssistantList(programAssistantList);
	}
	
	/**
	 * 事前リソースクラスのインスタンスを生成する。
	 * @param resourceHolder 事前リソースクラスのインスタンスのなるActivityのコントローラー
	 * @return このActivityに関連リソースクラスのIdentifierListenerインスタンス
	 */
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder
													resourceHolder)
	{
		// The returned resource is what resourcePrepared later casts into _r, so it must stay a
		// ProgramBaseActivityResource.
		return new ProgramBaseActivityResource();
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
		// Runs after super so the base class has already stored the resource; until this line _r
		// is null and every resource getter here would fail.
		_r = (ProgramBaseActivityResource)getBaseActivityResource();
	}
	
	/**
	 * グラフビューに値を反映する。
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// _graphView stays null until setupGraphView has run with a non-null environment and found
		// a view.
		if(_graphView != null) {
			_graphView.reflectValues();
		}
	}

	/**
	 * 初期設定。1、3プローブモード共通のデータリスト設定を含む。
	 * @param isOnePin 1ピンモードの場合true
	 */
	protected void setup(boolean isOnePin) {
		// True only on a fresh start, so new data is created and the file state is reset only
		// then, not when the activity restarts.
		boolean isActivityCreated = !isActivityRestarted();
		
		//1、3プローブモードの共通UI設定
		setupBars();
		_isThree = !isOnePin;
		if(_isThree) {
			//ボトムバーで、3プローブモード時のみのボタンの設定
			BottomBar bottom = getBottomBar();
			// In admin mode the accessories are removed; otherwise buttons are filled from
			// resources only when none are attached, so an already built bar is left as it is.
			if(isAdmin())
			{
				//管理者モードの場合、アクセサリを削除する
				bottom.removeAccrssories();
			} else if(bottom.getButtonCount() == 0) {
				//ボタンがアタッチされていない場合にはリソースより設定する
				bottom.reflectParameter(BottomBarParameter.create(this,
	                    new int[]{R.string.modify,
	                    R.string.save,
	                    R.string.forNext}, -1));
			}
		}
		
		App app = getApp();
		int programFileCategory = getModeDelegate().getProgramFileCategory();
		FileInfoList currentFileInfoList
			= app.setCurrentFileInfoList(programFileCategory);
		// One-probe mode reuses any data list the App already holds and creates one only when none
		// exists; the null file info makes the later save behave as a new file.
		if(isOnePin) {
			//新規時にデータリストがない場合のみ新規作成する
			if(isActivityCreated) {
				if(app.getCurrentProgramDataList() == null) {
					ProgramDataList currentProgramDataList
						= ProgramDataList.create(programFileCategory,
													HardwareDefine.getMaxTorque(),
													HardwareDefine.getMaxPower());
					initProgramDataList(currentProgramDataList);
					//現在のプログラムデータリストを設定する
					app.setCurrentProgramDataList(currentProgramDataList);
				}
				//ファイルについては新規保存と同じ状態ににする
				app.setCurrentFileInfo(programFileCategory, null);
			}
		}
		else {		//3プローブモード
			//ファイル情報が設定済みでない時
			FileInfo currentFileInfo = app.getCurrentFileInfo(programFileCategory);
			// Three-probe mode needs a file: with none selected, the first file of the category is
			// selected and its content is expanded into the App, while an empty file list only
			// logs and leaves the App unchanged.
			if(currentFileInfo == null) {
				if(currentFileInfoList.getCount() == 0) {
					MethodLog.d("ファイルが存在しないので実行できない");
				}
				else {
					//ファイルが存在する場合にはその最初のデータをロードする
					FileInfo loadFileInfo
						= currentFileInfoList.getFirstFileInfo();
					app.setCurrentFileInfo(programFileCategory, loadFileInfo);
					//ファイルの内容をAppに展開する
					FileContentResolver resolver
						= currentFileInfoList.loadFile(null,
														loadFileInfo,
														null).getFileContentResolver();
					// loadFile may yield no resolver, in which case nothing is expanded into the
					// App.
					if(resolver != null) {
						resolver.reflectApp(app);
					}
				}
			}
		}
		
		//トルクリストの設定
		_programView = (ProgramView)findViewById(R.id.programView);
		ProgramListView proListView = _programView.getTorqueListView();
		// Must run before setupFileController, because setModifyEnabled, which that method reaches
		// in three-probe mode, dereferences _programListView; _programView must also be found
		// first since its cell height is read here.
		setupProgramListView(proListView);
		
		//ファイルコントローラの設定
		setupFileController(isActivityCreated, isOnePin);
	}
	
	
	/**
	 * 新規作成したプログラムデータリストを初期化する。サブクラスで実装する。
	 * @param programDataList プログラムのデータリスト
	 */
	protected void initProgramDataList(ProgramDataList programDataList) {
		// The default only logs an error, so a subclass that uses one-probe mode has to override
		// it to fill the newly created list.
		MethodLog.e("継承クラスで未実装");
	}

	/**
	 * 現在が1、3プローブモードかに関係なく、プログラムデータリストを返す
	 * @return データリスト
	 */
	protected ProgramDataList getProgramDataList() {
		// Read from the App on every call, so the list shown here is whatever the App currently
		// holds.
		return getApp().getCurrentProgramDataList();
	}
	
	/**
	 * トルクリストビューを返す
	 * @return トルクリストビューのインスタンスもしくはnull
	 */
	protected ProgramListView getProgramListView() {
		return _programListView;
	}
	
	private void setupProgramListView(ProgramListView view) {
		// Falls back to R.id.torqueList when the ProgramView has no torque list view of its own.
		if(view == null) {
			view = (ProgramListView)findViewById(R.id.torqueList);
		}
		_programListView = view;
		
		if(_programListView != null) {
			_programListView.setup(getModeDelegate().getTimeFormat(),
									getProgramDataList(),
									getTorqueListAddButton(),
									_programView.getCellHeight());
			
			_programListView.setOnItemClickListener(this);
			_programListView.setOnItemAddListener(this);
			// Selection starts enabled only in one-probe mode; in three-probe mode
			// setModifyEnabled(true) turns it on after editing is confirmed.
			_programListView.setSelectable(!_isThree);
		}
	}

	/**
	 * データリストにUIで追加アイテムを入力するためのボタン<br>
	 * 使用したいActivityではR.id.torqueListAddButtonをリソースに設定していること。<br>
	 * @return ボタンのインスタンス
	 */		
	protected View getTorqueListAddButton() {
		return findViewById(R.id.torqueListAddButton);
	}
	
	/**
	 * グラフビューを設定する
	 * @param environment 現在のグラフ環境
	 * @param graphView グラフビュー。nullの場合はR.id.graphViewを使う
	 */
	protected void setupGraphView(GraphEnv environment, GraphView graphView) {
		// A null environment leaves _graphView untouched; the zoom buttons come from _programView,
		// so setup must have run first.
		if(environment == null) {
			return;
		}
		
		if(graphView == null) {
			graphView = (GraphView)findViewById(R.id.graphView);
		}
		_graphView = graphView;
		if(_graphView == null) {
			return;
		}

		_graphView.setup(environment,
						null,
						null,
				        null,
				        _programView.getHZoomInButton(),
				        _programView.getHZoomOutButton(),
				        _programView.getVZoomInButton(),
				        _programView.getVZoomOutButton());
				        
		//グラフの拡大率に合わせてトルクリストの拡大率も変更する
		if(shouldApplyGraphScaleToProgramListOnSetup()) {
			// Example: with cell widths 40 at index 0 and 80 at the current gauge index, the list
			// cell height is scaled to 0.5.
			if(_programListView != null) {
			    int index = environment.getHorizontalEnv()
										.getGaugeEnvIndex();
			    float scale
			    	= getProgramListCellHeightScale(environment, index);
			    _programListView
			    		.setCellHeightScale(scale);
			}
		}
	}
	
	/**
	 * ファイルコントローラを設定し、名前ボタンと保存ボタンの状態を反映する<br>
	 * @param isActivityCreated Activityが新規生成された場合true
	 * @param isOnePin 1ピンモードの場合true
	 */
	private void setupFileController(boolean isActivityCreated, boolean isOnePin) {
		App app = getApp();
		_fileController = FileController.getCreateFileController(this);
		
		// A controller that is already set up keeps its state, so its name, file and modified flag
		// are not reset here.
		if(!_fileController.isSetupped()) {
			FileInfoList currentFileInfoList
				= app.setCurrentFileInfoList(getModeDelegate().getProgramFileCategory());
			ProgramFileContentResolver resolver
				= ProgramFileContentResolver.createForSave(app.getCurrentProgramDataList());
			if(isOnePin) {
				//1プローブ用の初期化
				String currentLabel = getCurrentLabel();
				String newPrefix = app.getCurrentDataName();
				// One-probe mode starts a new file named with an unused name built from the App's
				// current data name as a prefix; three-probe mode modifies the current program
				// file.
				_fileController.setupForNew(currentFileInfoList,
											currentFileInfoList.createUnusedName(newPrefix),
											currentLabel,
											resolver);
			}
			else {
				//3プローブ用の初期化
				_fileController.setupForModify(currentFileInfoList,
											app.getCurrentProgramFileInfo(),
											resolver,
											false);		
			}
		}
		final NameButton nameButton = (NameButton)findViewById(R.id.nameButton);
		_fileController.setupNameButton(nameButton);
		
		boolean isChanged = _fileController.isModified();
		BottomBar bottomBar = getBottomBar();
		// Three-probe mode ties save and editing to the controller's modified flag, while
		// one-probe mode always starts with save enabled.
		if(_isThree) {
			//保存部分の有効、無効状態
			setModifyEnabled(isChanged);
		}
		else {
			// 保存ボタンの状態を設定
			bottomBar.setButtonEnabled(BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE, true);
		}
	}
	
	/**
	 * 保存部分の有効、無効状態を設定する。
	 * @param enabled 保存可能にする場合true
	 */
	private void setSaveEnabled(boolean enabled) {
		BottomBar bottomBar = getBottomBar();
		
		if(_isThree)
		{	//3プロープモードのとき
			// The middle flag follows enabled and the two outer flags get the opposite, so
			// enabling save disables the other two buttons and disabling it turns them back on.
			bottomBar.setThreeButtonsEnabled(!enabled,
												enabled,
												!enabled);
		} else {	//1プロープモードのとき
			bottomBar.setButtonEnabled(BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE, enabled);
		}
	}
	
	
	/**
	 * ボトムバーのボタンがクリックされた場合に呼ばれる。
	 * @param value ボタン種別
	 * @return 処理がこのメソッド内で完了する場合true
	 */
	@Override
	public boolean onBottomBarButtonClick(int value) {
		// When startSaveIfNeeded reports that no save was started, save and editing are both
		// switched off; the click counts as handled either way.
		if(value == BOTTOM_BAR_BUTTON_TYPE_SAVE_ONE
			|| value == BOTTOM_BAR_BUTTON_TYPE_SAVE_THREE) {
			//保存
			if(!_fileController.startSaveIfNeeded()) {
				//保存が開始されなかった場合は保存と編集を無効にする
				setSaveEnabled(false);
				setModifyEnabled(false);
			}
			return true;
		}
		// Only asks for confirmation; the answer arrives in onButtonClick under
		// ALERT_TAG_MODIFY_START.
		if(value == BOTTOM_BAR_BUTTON_TYPE_MODIFY)
		{	//プログラムデータの修正
			AlertController alert = new AlertController();
			alert.setIntTag(ALERT_TAG_MODIFY_START);
			alert.startWithAlertView(this,
									 R.string.modifyStartAlertTitle,
									 0,
									 R.string.no,
									 new int[]{R.string.yes});
			return true;
		}
		
		// Run values are reset before the result file list is loaded and the run activity class is
		// started.
		if(value == BOTTOM_BAR_BUTTON_TYPE_EXECUTE)
		{
			//実行
			getValues().resetRunValues();
			startLoadFileList(getModeDelegate().getResultFileCategory(), 
								getRunActivityClass(), true);
			return true;
		}
		//その他の処理を期待する
		return super.onBottomBarButtonClick(value);
	}
	/**
	 * 戻るボタンがクリックされた場合に呼ばれる。　<br>
	 * @return 処理がメソッド内で完了する場合true
	 */
	@Override
	public boolean onBackButtonClick() {
		// When the controller does not start quitting, the back click is consumed here; the later
		// result of kind 1 then performs the base back handling.
		if(!_fileController.startQuit(false))
		{
			//終了処理が開始されない場合は、ここで処理を終える
			return true;
		}
		return super.onBackButtonClick();
	}
	/**
	 * ファイル管理処理後の結果が返される。<br>
	 * @param controller ファイルコントローラ
	 * @param kind 処理結果の種別
	 */
	@Override
	public void onFileControllerResult(FileController controller, int kind)
	{
		switch(kind)
		{
		// Kind 0 refreshes the label and disables save and editing; in one-probe non-admin use it
		// then moves on to the program activity, but only when a subclass supplies that class.
		case 0:
			setCurrentLabel(controller.getFileInfo());
			setSaveEnabled(false);
			setModifyEnabled(false);
			
			if(!_isThree
				&& !isAdmin()) {
				//保存成功のタイミングで1プローブ入力の場合
				//プログラム画面に移動
				Class programActivity = getProgramActivityClass();
				if(programActivity != null) {
					pushActivity(programActivity);
				}
			}
			break;
		// Kind 1 calls the base back handling directly, bypassing the startQuit check in
		// onBackButtonClick.
		case 1:
			setCurrentLabel(controller.getFileInfo());
			super.onBackButtonClick();
			break;
		case 2:
			// Kind 2 re-enables save and selection; any other kind is ignored.
			setModifyEnabled(true);
			break;
		}
	}
	
	/**
	 * アラートのボタンがクリックされたことを通知される。
	 * @param alert AlertControllerのインスタンス
	 * @param result 押されたボタンのインデクス
	 */
	@Override
	public void onButtonClick(AlertController alert, int result)
	{
		int intTag = alert.getIntTag();
		switch(intTag)
		{
		case ALERT_TAG_MODIFY_START:
			// Any non-zero button index starts editing; a locked file is unlocked first so that a
			// later save can proceed.
			if(result!=0)
			{
				//編集を開始する
				if(_fileController.getFileInfo().isLocked()) {
					_fileController.unlock();
				}
				setModifyEnabled(true);
			}
			break;
		case ALERT_TAG_PROGRAM_DATA_EDIT:
			// Alerts raised during an edit belong to the stored edit controller; return skips the
			// base handling.
			ProgramDataEditController c = _r.getProgramDataEditController();
			c.onButtonClick(alert, result);
			return;
		
		default:
			super.onButtonClick(alert, result);
			break;
		}
	}
	
	/**
	 * 保存部分の有効、無効状態を設定し、トルクプログラムリストの選択状態も設定する。
	 * @param enabled プログラムデータの修正状態。変更中の場合true。
	 */
	protected void setModifyEnabled(boolean enabled)
	{
		setSaveEnabled(enabled);
		// Requires _programListView to be set, which setup guarantees before any caller here can
		// run.
		_programListView.setSelectable(enabled);
	}
	
	/**
	 * トルクプログラムリストの各アイテムがクリックされたことを通知される。
	 * @param programListView プログラムリストのインスタンス
	 * @param index アイテムのインデクス
	 * @param inCellIndex セルのインデクス
	 */
	@Override
	public void onItemClick(ProgramListView programListView, int index, int inCellIndex) {

		ProgramDataList programDataList = getProgramDataList();
		// Clicking an existing item edits it in place, so isNew is false.
		onBeginEditProgramData(programDataList, index, inCellIndex, false);
	}
	
	@Override
	public boolean onFinish(InputController controller, boolean canceled)
	{
		int tag = controller.getIntTag();
		boolean result;
		
		switch(tag)
		{
		case INPUT_TAG_PROGRAM_DATA_EDIT:
			ProgramDataEditController c = _r.getProgramDataEditController();
			result = c.onFinish(controller, canceled);
			// A true result means the edit is finished, so the stored controller is dropped and
			// the list becomes selectable again in both modes.
			if(result)
			{
				//編集を終了した
				_r.setProgramDataEditController(null);
				_programListView.setSelectable(true);
			}
			break;
		default:
			result = super.onFinish(controller, canceled);
			break;
		}
		
		return result;
	}
	
	
	/**
	 * 指定したGraphEnvから、プログラムリストに与える倍率を取得する
	 * @param env グラフ環境
	 * @param hListScaleIndex 現在の拡大指数
	 */
	private float getProgramListCellHeightScale(GraphEnv env, int hListScaleIndex)
	{
		// Index 0 or below is the base zoom and gives 1; otherwise the scale is the base cell
		// width divided by the current one, as traced in setupGraphView.
		if(hListScaleIndex <= 0)
			return 1;
		
		GraphHorizontalEnv hEnv = env.getHorizontalEnv();
		float width0 = hEnv.getCellWidthAtIndex(0);
		return width0 / hEnv.getCellWidthAtIndex(hListScaleIndex);
	}
	
	protected void onBeginEditProgramData(ProgramDataList programDataList, int index, int inCellIndex, boolean isNew) {
		ProgramDataEditController c
			= ProgramDataEditController.create(
									getResources(),
									getModeDelegate().getMode(),
									programDataList,
									index,
									isNew
								);
		
		// Stored before start so that alert and input callbacks raised while starting can already
		// find the controller.
		_r.setProgramDataEditController(c);
		c.start(this);
	}
	
	private void modifyDataForDebug(ProgramDataList programDataList, int index, float eachTime) {
		SlantProgramData slantProgramData = (SlantProgramData)programDataList.getProgramDataAtIndex(index);
		slantProgramData.setTime(eachTime);
		
		int kp = (index/10%10 + 1);
		slantProgramData.setKPTorque(kp);
	}

	@Override
	public void onItemAdd(ProgramListView view) {
		CheckResult check = addItem();
		
		if(check == null)
		{
			// Refreshes the list first so the new item is counted before its position is computed.
			programDataModified(true);
			
			ProgramDataList dataList = _programListView.getProgramDataList();
			
			int index
				= convertDataIndexToCellIndex(dataList.getCount() - 1);
			_programListView.setSelection(index);
			// The converted position is both selected and passed as the edit position, with isNew
			// true and in-cell index 1.
			onBeginEditProgramData(dataList, index, 1, true);
		}
		else
		{
			// A non-null CheckResult means nothing was added; its alert explains why.
			check.startAlert(this);
		}
	}
	
	/**
	 * アイテムを追加する。
	 * @return 追加できなかった場合はその結果、追加できた場合null
	 */
	protected abstract CheckResult addItem();
	
	/**
	 * ProgramDataListのインデックスとProgramListView上のインデックス(データの個数+α)が
	 * 合わない場合に、変換を行う。基本的に、引数indexをそのまま戻す
	 * @param inIndex ProgramDataListのインデックス
	 * @return View上のインデックス
	 */
	protected int convertDataIndexToCellIndex(int inIndex)
	{
		// Identity by default; subclasses override it when the view shows extra rows beyond the
		// data items.
		return inIndex;
	}
	
	/**
	 * ProgramDataListの変化時に呼び出す。リストの変化を通知したり、保存が必要なことを伝える。
	 * @param isResetItemList リストの再表示を行う場合はtrue
	 */
	protected void programDataModified(boolean isResetItemList)
	{
		if(isResetItemList)
		{
			// Redraws the rows and reports the new item count, in that order.
			_programListView.notifyDataSetChanged();
			//データ個数の変化を伝える
			_programListView.tellProgramDataCountChanged();
		}
		
		ProgramAssistantList programAssistantList = _r.getProgramAssistantList();
		
		//内部量残量の更新
		if(programAssistantList != null)
		{
			// The assistant list is optional; when present it is rebuilt so the remaining internal
			// capacity matches the edited data.
			programAssistantList.rebuild();
		}
		// Marks the file as needing a save whether or not the list was redrawn.
		_fileController.tellSaveNeeded();
		
		if(_graphView != null) {
			_graphView.tellChangeProgramDataList();
		}
	}

	@Override
	public void onProgramDataModified(ProgramDataEditController c, int lastInputIndex) {
		
		// Refreshes before selecting so the selected position exists in the redrawn list.
		programDataModified(true);
		
		int index
			= convertDataIndexToCellIndex(lastInputIndex);
		_programListView.setSelection(index);
	}
	
	/**
	 * プログラム画面のActivityのクラスを返す。サブクラスによってオーバーライドされる想定<br>
	 * このActivityが1プローブモード時に使われる場合に使用される<br>
	 * @return Activityクラス
	 */
	protected Class getProgramActivityClass() {
		// A null result means no screen change after a successful save in one-probe mode.
		return null;
	}
	
	public Class getRunActivityClass() {
		// The run activity class passed to startLoadFileList on execute; null unless a subclass
		// overrides it.
		return null;
	}
	
	/**
	 * ProgramViewのグラフとデータリストの倍率を連動させる場合にtrue
	 */
	protected boolean shouldApplyGraphScaleToProgramListOnSetup() {
		// Subclasses return false to keep the list's cell height independent of the graph zoom
		// during setupGraphView.
		return true;
	}

	
}
