/*
 * A headless fragment that tracks the name, label and save state of one file being edited and runs
 * saving and quit confirmation for its activity. State lives in a FileControllerResource obtained
 * through resourcePrepared, so getCreateFileController, which calls prepareResource, and then one
 * of the setupFor methods must run before the other calls. Name and label edits go from a
 * NameButton through an InputController back to onFinish; a clash with another file's name asks
 * for confirmation through an AlertController. Saving runs in an AsyncProgressFragment. Outcomes
 * are reported to the activity when it implements OnFileControllerResultListener.
 */
package jp.co.bratavia.bu01a.file;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.widget.NameButton;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.ResourceFragment;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ファイル管理を行うViewControllerです。
 */
public final class FileController extends ResourceFragment
	implements AlertController.OnButtonClickListener,
			   AsyncProgressFragment.OnFinishListener,
			   InputController.OnFinishListener,
			   NameButton.OnClickNameButtonListener
{
	public static interface OnFileControllerResultListener
	{
		/**
		 * 処理結果
		 * @param ctrl このViewController
		 * @param result 結果
		 */
		void onFileControllerResult(FileController ctrl, int result);
	}

	/**
	 * These values also serve as the int tag of confirmation alerts, so onButtonClick can tell
	 * which dialog answered.
	 */
	public static final int RESULT_SAVE_NOT_NEEDED = 0; //保存の必要なし
	public static final int RESULT_QUIT_CONFIRMED = 1; //セーブ完了or強制破棄
	public static final int RESULT_SAVE_NEEDED = 2; //未保存

	private FileControllerResource _r;

	private NameButton _nameButton;

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
	{
		return new FileControllerResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder holder,
								 ControllerResourceHolder.IdentifierListener res, boolean created)
	{
		super.resourcePrepared(holder, res, created);
		// Every other method reads state through _r, so they can only be used after this has run.
		_r = (FileControllerResource)res;
	}

	public boolean isSetupped()
	{
		//FileInfoListが設定されているかで判断。
		return _r.getFileInfoList() != null;
	}

	/**
	 * 編集されているかどうかを返す
	 * @return 編集されていればtrue
	 */
	public boolean isModified()
	{
		return _r.isModified();
	}

	/**
	 * ファイル情報を返す。
	 * @return ファイル情報
	 */
	public FileInfo getFileInfo()
	{
		return _r.getFileInfo();
	}

	/**
	 * 名前を返す。
	 * @return 名前
	 * @see #getFileInfo()
	 */
	public String getName()
	{
		return _r.getName();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs a save that startSaveIfNeeded had to defer because no activity was attached.
		if(_r.isReserveSave()) {
			_r.setReserveSave(false);
			startSave(false);
		}
	}

	/**
	 * NameButtonの設定をする。
	 * @param nameBtn NameButton
	 */
	public void setupNameButton(NameButton nameBtn)
	{
		_nameButton = nameBtn;
		// A null button clears the reference, so later name and label changes update no view.
		if(nameBtn == null) {
			return;
		}

		nameBtn.setName(_r.getName());
		_nameButton.setLabel(_r.getLabel());

		FileInfo info = _r.getFileInfo();
		// The button is disabled for a locked file. For a new file, with no FileInfo, its enabled
		// state is left as it was.
		if(info != null) {
			_nameButton.setEnabled(!info.isLocked());
		}
		_nameButton.setNameButtonListener(this);
	}

	/**
	 * 新規を作成する設定にする。
	 * （コンテンツ自体の作成は外部で行う必要がある）<br>
	 * 
	 * @param infoListCfg FileInfoListのインスタンス
	 * @param defaultName デフォルトの名前
	 * @param defaultLabel デフォルトのラベル
	 * @param ctntRslv データを内部形式に変換・入力するためのFileContentResolver
	 */
	public void setupForNew(FileInfoList infoListCfg,
							String defaultName, String defaultLabel,
							FileContentResolver ctntRslv)
	{
		_r.setup(infoListCfg, null,
				 defaultName, defaultLabel, ctntRslv, true);
	}

	/**
	 * 既存ファイルの内容編集の設定にする。
	 * 
	 * @param infoListCfg FileInfoListのインスタンス
	 * @param fileInfo 対象となるファイル情報
	 * @param ctntRslv データを内部形式に変換・入力するためのFileContentResolver
	 * @param needsSv 保存が必要である場合はtrue
	 */
	public void setupForModify(FileInfoList infoListCfg, FileInfo fileInfo,
							   FileContentResolver ctntRslv,
							   boolean needsSv)
	{
		_r.setup(infoListCfg, fileInfo,
				 fileInfo.getName(), fileInfo.getLabel(),
				 ctntRslv, needsSv);
	}

	/**
	 * 既存ファイルの名前とラベルの編集だけの設定にする。<br>
	 * 
	 * @param infoListCfg FileInfoListのインスタンス
	 * @param fileInfo 対象となるファイル情報
	 * @param ctntRslv データを内部形式に変換・入力するためのFileContentResolver
	 */
	public void setupForNameChange(FileInfoList infoListCfg,
								   FileInfo fileInfo,
								   FileContentResolver ctntRslv)
	{
		_r.setup(infoListCfg, fileInfo,
				 fileInfo.getName(), fileInfo.getLabel(),
				 ctntRslv, false);
	}

	/**
	 * ファイル名からベース名と末尾の番号を取り出す正規表現パターン
	 */
	private static Pattern _fileNameBasePattern;


	/**
	 * ロックの解除。<br>
	 * 重複しない新しい名前が付けられ、保存が必要な状態になる。
	 * 
	 * @return ロックされた状態だった場合trueを返す。
	 * 認証後このメソッドの返値を見てコールバックの必要有無を判断すること。
	 */
	public boolean unlock()
	{
		boolean result = false;

		FileInfo fileInfo = _r.getFileInfo();
		// Clearing the FileInfo makes the next save look the new, unused name up in startSave,
		// find nothing and create a new file, so the locked one is left untouched.
		if((fileInfo != null) && fileInfo.isLocked()) {
			_r.setFileInfo(null);

			FileInfoList cfg = _r.getFileInfoList();

			//fileInfoの名前からベース名と数字の部分を取り出す。
			//数字の部分が無ければ0
			String exName = fileInfo.getName();
			if(_fileNameBasePattern == null) {
				// Group 1 is the shortest prefix and group 2 is the digits after the last
				// underscore, for example "report_3" gives "report" and 3. A name with no numeric
				// suffix does not match.
				_fileNameBasePattern = Pattern.compile("^(.*?)(?:_([0-9]+))$");
			}
			Matcher m = _fileNameBasePattern.matcher(exName);
			String baseName;
			int nnn = 0;
			if(m.matches()) {
				baseName = m.group(1);
				try {
					nnn = Integer.parseInt(m.group(2));
					// A suffix such as "_0" is raised to 1, so the first candidate becomes "_2".
					// Digits too large for an int make parseInt throw, and counting restarts from
					// 0.
					if(nnn < 1) {
						nnn = 1;
					}
				} catch(Exception ex) {
					nnn = 0;
				}
			}
			else {
				baseName = exName;
			}

			//同名のファイルが無くなるまで番号を進める
			String newName;
			for(;;) {
				// The first candidate is one past the parsed number: "report_3" tries "report_4",
				// and "report" tries "report_1". The check resets the counter to 1 if the
				// increment wraps past Integer.MAX_VALUE.
				if(++nnn <= 0) {
					nnn = 1;
				}
				newName = baseName + "_" + Integer.toString(nnn);
				if(cfg.getFileInfoWithName(newName) == null) {
					break;
				}
			}

			setName(newName);
			// The name button must already have been set through setupNameButton, because it is
			// used here without a null check.
			_nameButton.setEnabled(true);
			tellSaveNeeded();

			result = true;
		}
		return result;
	}

	/**
	 * 保存の必要有りと告げる。
	 */
	public void tellSaveNeeded()
	{
		if(_r.getFileContentResolver() == null) {
			//setup...()でFileContentResolverが設定される。
			MethodLog.e("setup()でFileContentResolverが設定されていないのに" +
						"セーブを必要とすることはできない");
			return;
		}
		_r.setSaveNeeded(true);
	}

	/**
	 * ファイルの作成、または更新を行う、<br>
	 * 主にオプションメニューでの「保存」選択時のアクションとして使う。<br>
	 * Activity終了時にはstartQuit()を使う。
	 * 
	 * @return trueで保存の必要あり、保存処理が非同期で開始される。
	 * falseで保存の必要なし
	 */
	public boolean startSaveIfNeeded()
	{
		// Modified means the save-needed flag is set or the name or label differs from its
		// default, as worked out in FileControllerResource.
		if(!_r.isModified()) {
			return false;
		}

		FragmentActivity ma = getActivity();
		if(ma == null) {
			// With no activity, the save is only reserved; onStart starts it. The method still
			// returns true, because a save is pending.
			_r.setReserveSave(true);
		}
		else {
			startSave(false);
		}
		return true;
	}

	/**
	 * ファイルの作成、または更新を確認した後に終了する。<br>
	 * 確認ダイアログが表示されるが、即座に終了する場合もある。<br>
	 *	例えば、変更が無い場合(startSaveIfNeeded()による保存後なども含む）。<br>
	 * [戻る]キー、オプションメニューの「終了」で使う。<br>
	 * 
	 * @param doSave (trueで保存→終了）
	 * @return 保存不要でそのまま終了してしまう場合はtrue
	 */
	public boolean startQuit(boolean doSave)
	{
		// Only this case returns true. Every other path leaves the decision to the save task or to
		// the alert, which report back through the result listener.
		if(!_r.isModified()) { //ファイルが変更されていなければ終了〜
			return true;
		}

		if(doSave) {
			// The finishing flag makes onFinish report RESULT_QUIT_CONFIRMED instead of
			// RESULT_SAVE_NOT_NEEDED after the save.
			startSave(true);
		}
		else {
			startAlert(
				RESULT_QUIT_CONFIRMED,
				R.string.fileCtrlSaveConfirmAlertTitle,
				R.string.fileCtrlSaveConfirmAlertMessage,
				R.string.cancel,
				R.string.fileCtrlSaveConfirmAlertDone
			);
		}
		//終了しない
		return false;
	}

	/**
	 * アラートを始める。
	 * 
	 * @param tag int tag
	 * @param titleId
	 * @param msgId
	 * @param cancelId キャンセルリソースID
	 * @param doneId ok(done)リソースID
	 */
	private void startAlert(int tag, int titleId, int msgId, int cancelId, int doneId)
	{
		AlertController ctrl = new AlertController();
		// The tag is returned by getIntTag in onButtonClick(AlertController), which uses it to
		// decide what the answer means; the cancel button is index 0 there.
		ctrl.setIntTag(tag);
		ctrl.startWithAlertView(
			getActivity(),
			titleId,
			msgId,
			cancelId,
			new int[] {doneId});
	}

	/**
	 * Taskの起動。
	 * @param doQuit
	 */
	private void startSave(boolean doQuit)
	{
		// Stored in the resource so the flag is still available when the save task calls onFinish.
		_r.setFinishing(doQuit);

		FileInfoList fsCfg = _r.getFileInfoList();

		FileInfo modifyFs = _r.getFileInfo();
		if(modifyFs == null) {
			//fsがnullの場合は名前が同じでも無視され、新規作成されるので、
			//いったんここで同じ名前が存在するか調べる。
			modifyFs = fsCfg.getFileInfoWithName(_r.getName());
		}

		// Needs an attached activity; the callers start this only when getActivity() is non-null
		// or from onStart.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AsyncProgressFragment task =
			AsyncProgressFragment.createForFileSaving(
				fm,
				fsCfg,
				modifyFs,
				_r.getFileContentResolver(),
				_r.getName(),
				_r.getLabel(),
				true
			);
		// When the factory returns null, no task is shown and no result is reported.
		if(task == null) {
			return;
		}
		task.show(fm, null);
	}

	/**
	 * NameButtonのNameButtonListener実装。<br>
	 */
	@Override
	public void onButtonClick(NameButton nameBtn, int type)
	{
		int titleId, promptId, tag;

		String name;

		switch(type) {
		// Type 1 edits the label and type 0 the name; any other type does nothing.
		default:
			return;
		case 1:
			name = _r.getLabel();
			titleId = R.string.labelChangeDialogTitle;
			promptId = R.string.labelChangeDialogTitle;
			tag = ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL;
			break;
		case 0:
			name = _r.getName();
			titleId = R.string.nameChangeDialogTitle;
			promptId = R.string.nameChangeDialogTitle;
			tag = ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME;
			break;
		}

		FragmentActivity ma = getActivity();
		InputController ic = InputController.create(
			ma.getResources(),
			titleId);
		// The tag routes the typed value back to the matching branch of onFinish(InputController).
		ic.setIntTag(tag);
		ic.addStringInput(
			1,
			null,
			getResources().getString(promptId),
			name);
		ic.start(ma);
	}

	/**
	 * InputControllerのOnFinishListener実装。<br>
	 */
	@Override
	public boolean onFinish(InputController inputCtrl, boolean cancelled)
	{
		if(cancelled) {
			return true;
		}

		boolean result;

		// A label is accepted as typed, while a name may first need confirmation if it clashes
		// with another file.
		switch(inputCtrl.getIntTag()) {
		default:
			result = true;
			break;
		case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME:
			result = onNameButtonFinish(inputCtrl, cancelled);
			break;
		case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL:
			setLabel(inputCtrl.getStringValueAtIndex(0));
			updateResult();
			result = true;
		}
		return result;
	}

	/**
	 * 名前。
	 */
	private boolean onNameButtonFinish(InputController inputCtrl, boolean cnclled)
	{
		String newName = inputCtrl.getStringValueAtIndex(0);
		// Re-entering the current name changes nothing and needs no uniqueness check.
		if(StringTool.equals(newName, _r.getName())) {	
			return true;
		}

		FileInfo fileInfo = _r.getFileInfo();
		FileInfoList cfg = _r.getFileInfoList();
		FileInfo sameNameInfo = cfg.getFileInfoWithName(newName);

		// The name is accepted if no file uses it or if the only file using it is the one being
		// edited.
		if((sameNameInfo == null) ||
		   ((fileInfo != null) && (fileInfo == sameNameInfo))) {
			//名前の表示は更新
			setName(newName);
			updateResult();

			return true;
		}

		// The input controller and the clashing name are kept in the resource until the user
		// answers the alert, which then hides the input or drops it.
		_r.setInputController(inputCtrl);
		_r.setTempName(sameNameInfo.getName());
		startAlert(
			RESULT_SAVE_NEEDED,
			R.string.fileCtrlSameNameAlertTitle,
			R.string.fileCtrlSameNameAlertMessage,
			R.string.cancel,
			R.string.fileCtrlSameNameAlertDone
		);
		// Returns false after opening the overwrite alert instead of finishing the input here.
		return false;
	}

	/**
	 * 結果を設定する。<br>
	 * 変更の有無によって内部的に決定されるので、外部からは設定する必要がない。
	 */
	private void updateResult()
	{
		// setResult reports whether the value changed, so the listener is called only on a
		// transition. A second label edit while already RESULT_SAVE_NEEDED notifies nothing.
		if(_r.setResult(_r.isModified() ? RESULT_SAVE_NEEDED : RESULT_SAVE_NOT_NEEDED)) {
			callResultListener(_r.getResult());
		}
	}

	private boolean setName(String newName)
	{
		// The button is refreshed only when the name actually changed. The return value compares
		// the name with the default name, not with the previous name.
		if(_r.setName(newName)) {
			if(_nameButton != null) {
				_nameButton.setName(newName);
			}
		}
		return _r.isNameChanged();
	}

	/**
	 * ラベル名の設定。
	 * @param label ラベル名
	 * @return デフォルトのラベルから変更されていればtrue
	 */
	private boolean setLabel(String label)
	{
		if(_r.setLabel(label)) {
			if(_nameButton != null) {
				_nameButton.setLabel(label);
			}
		}
		return _r.isLabelChanged();
	}

	/**
	 * AlertControllerのOnButtonClickListener実装。
	 */
	@Override
	public void onButtonClick(AlertController alertCtrl, int index)
	{
		// Index 0 is always the cancel button passed to startAlert, so any other index counts as
		// confirming.
		boolean cancelled = index == 0;
		int result = alertCtrl.getIntTag();

		if(result == RESULT_SAVE_NEEDED) {
			if(!cancelled) {
				// Confirming the clash adopts the stored name and reports RESULT_SAVE_NEEDED
				// directly, without changing the stored result.
				setName(_r.getTempName());
				callResultListener(FileController.RESULT_SAVE_NEEDED);

				_r.getInputController().hide();
			}
			// Cleared on both confirm and cancel, so the held input controller does not outlive
			// the dialog.
			_r.setInputController(null);
		}
		else if(!cancelled) {
			switch(result) {
			case FileController.RESULT_QUIT_CONFIRMED:
				// Confirming the quit alert means discarding changes. The result is reported
				// without saving, and the caller is left to finish.
				callResultListener(FileController.RESULT_QUIT_CONFIRMED);
				break;
			}
		}
	}

	private void callResultListener(int result)
	{
		// An activity that does not implement the listener raises ClassCastException, which is
		// caught here, so no result is delivered.
		try {
			((OnFileControllerResultListener)getActivity()).onFileControllerResult(this, result);
		} catch(ClassCastException ex) {
		}
	}

	/**
	 * このControllerが生成したAsyncProgressFragmentに対しての設定されたFinishListener。
	 */
	@Override
	public void onFinish(AsyncProgressFragment task)
	{
		//ファイル保存タスク
		if(task.getType() != 2) {
			// Only tasks of type 2 are handled here; other task types are ignored.
			return;
		}
		// When the task shows an alert, it stops here and the controller state is left unchanged.
		if(task.startAlertIfNeeded(getActivity()) != null) {
			return;
		}

		FileInfoList infoListCfg = _r.getFileInfoList();

		//新規作成で名前が変更されていない場合は
		//「未使用」ファイル名を使ったことを通知する。
		if((_r.getFileInfo() == null) &&
			!_r.isNameChanged()) {
			// A new file saved under the default name it was given tells the list that this
			// default name has now been used.
			infoListCfg.tellUseUnusedName();
		}

		FileInfo fileInfo = task.getResultFileInfo();
		_r.setFileInfo(fileInfo);
		((App)getActivity().getApplication())
			.setCurrentFileInfo(infoListCfg.getCategory(), fileInfo);

		//デフォルト名を保存（isNameChanged()に使う）
		_r.setSaveNeeded(false);
		// With the save flag cleared and the defaults set to the current name and label,
		// isModified becomes false until the next edit.
		_r.resetDefaultName();
		_r.resetDefaultLabel();

		// The listener is called even if the stored result did not change, so every finished save
		// is reported.
		_r.setResult(_r.isFinishing() ? RESULT_QUIT_CONFIRMED : RESULT_SAVE_NOT_NEEDED);
		callResultListener(_r.getResult());
	}

	public static FileController getFileController(FragmentActivity ma)
	{
		FragmentManager fm = ma.getSupportFragmentManager();
		// Returns null when no controller has been added under this tag yet.
		return (FileController)fm.findFragmentByTag("FileController");
	}

	/**
	 * Controllerを生成して返す。
	 * @param ma
	 * @return instance of FileController
	 */
	public static FileController getCreateFileController(FragmentActivity ma)
	{
		FragmentManager fm = ma.getSupportFragmentManager();

		FileController fc = (FileController)fm.findFragmentByTag("FileController");
		if(fc == null) {
			fc = new FileController();

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(fc, "FileController");
			// commit only schedules the transaction, so findFragmentByTag may not see the new
			// fragment until it has run.
			ft.commit();
		}
		// Called for both new and existing instances, so _r is available before the caller uses
		// the setupFor methods.
		fc.prepareResource();
		return fc;
	}
}
