/*
 * Holds the result of one non-program run: a RunResult, the record data set with its data lists,
 * and a runner built on load. load reads the "RunResult" JSON node first, then each optional list
 * node with its binary data, stores them in the record set and binds them to the run result.
 * createJSON and writeData write the same parts in the same order, so the binary stream reads back
 * in sequence, and the mode of the run result decides whether the program, torque and pedal pulse
 * parts are included. reflectApp copies the result into the app, and createForSave builds a
 * resolver from the app's current state.
 */
package jp.co.bratavia.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リザルトファイルコンテンツリゾルバ。
 * プログラム以外の結果ファイルコンテンツの保持と読み込みを行うクラス
 */
public class ResultFileContentResolver extends FileContentResolver {

	///// メンバ //////////////////////////////////////////

	/** ファイルカテゴリ */
	private int _category;

	/** レコードデータセット */
	private RecordDataSet _recordDataSet;

	/** 走行結果 */
	private RunResult _runResult;

	/** トータルリザルト */
	private TotalResultRunner _resultRunner;

	/** ロード時出力ビルダー */
	private ExportBuilder _exportBuilder;


	///// 構築 //////////////////////////////////////////

	/**
	 * ロード専用コンストラクタ
	 *
	 * @param category ファイルカテゴリ
	 * @param ebuilder ロード時出力ビルダー
	 */
	protected ResultFileContentResolver(int category,
			ExportBuilder ebuilder) {

		// The export builder is kept for load, which gives it to the runner it creates and clears
		// it afterwards.
		_category = category;
		_exportBuilder = ebuilder;

		// The record set exists from construction on, so load and the getters never see a null
		// set.
		_recordDataSet = new RecordDataSet();
	}

	/**
	 * 保存専用リゾルバの構築
	 *
	 * @param category カテゴリ
	 * @param app App
	 */
	private ResultFileContentResolver(int category, App app) {
		// Chains to the load constructor with no export builder, which also creates the empty
		// record set.
		this(category, (ExportBuilder)null);

		_runResult = app.getCurrentRunResult();

		// The app's current record data is referenced rather than loaded, so the resolver saves
		// what the app holds now.
		_recordDataSet.referenceFrom(app.getCurrentRecordDataSet());

		// トルクが必要か判定して、削除
		TorqueDataList torques = _recordDataSet.getTorqueDataList();
		// The torque list is dropped when the mode for this category says torque need not be
		// saved, so createJSON and writeData skip it later.
		if( torques != null
				&& ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(_category))
					.isTorqueDataSaveNeeded() == false )
		{
			torques = null;
		}
		_recordDataSet.setTorqueDataList(torques);
	}


	///// メソッド //////////////////////////////////////////

	/**
	 * プログラム保存ニーズの取得
	 *
	 * @return true 必要
	 */
	private boolean isProgramSaveNeeded() {

		// Relies on _runResult, which is set by the save constructor or by a successful load.
		return _runResult.getModeDelegate().isProgramSaveNeeded();
	}

	/**
	 * トルクデータ保存ニーズの取得
	 *
	 * @return true 必要
	 */
	private boolean isTorqueSaveNeeded() {

		// No torque list means nothing to save.
		TorqueDataList torques = _recordDataSet.getTorqueDataList();
		if( torques== null )
			return false;

		// プログラムタイプ0の場合は保存しない
		ProgramDataList prog = _recordDataSet.getProgramDataList();
		// A program list of type 0 turns off saving torque even when a torque list exists; with no
		// program list the torque list is saved.
		if( prog != null && prog.getProgramType() == 0 )
			return false;

		return true;
	}


	//// Creatable //////////////////////////////////////////

	@Override
	public boolean load(JSONObject jobj, DataInputStream is) {

		// 実行結果のロード
		JSONObject jposchild = JSONObjectTool.getJSONObject(jobj, "RunResult");
		// A file with no "RunResult" node is rejected before any list is read.
		if( jposchild == null )
			return false;

		// 動作モード
		RunResult rresult = RunResult.create(
				AppDefine.getModeWithFileCategory(_category), jposchild);
		if( rresult == null )
			return false;
		// Marks the result as saved, since it comes from a file.
		rresult.setSaved();

		// プログラムリスト
		ProgramDataList plist = null;
		// The program list is read only when the mode of the loaded result needs it, and it is
		// read first because writeData writes it first.
		if( rresult.getModeDelegate().isProgramSaveNeeded() ) {

			JSONObject jchild = JSONObjectTool.getJSONObject(jobj, "ProgramDataList");
			if( jchild != null ) {
				// The program file category comes from the mode of this file category, and the
				// torque and power limits come from the loaded run result.
				plist = ProgramDataList.create(
					ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(_category))
						.getProgramFileCategory(),
					jchild, is, rresult.getTorqueLimit(), rresult.getPowerLimit());
				// A node that is present but fails to build makes the whole load fail, and each
				// list read below follows the same rule.
				if( plist == null )
					return false;
		 	}
		}

		// JSONにリストがない場合、RunResultが保有するデータリストを作成
		if( plist == null && rresult.isProgramDataListCreatable() ) {
			// With no program list in the file, the run result may build one itself, and a failure
			// there also fails the load.
			plist = rresult.createProgramDataList();
			if( plist == null )
				return false;
		}

		// 以下、各データリスト
		TorqueDataList torques = null;
		// The lists are read in the order writeData writes them (torque, extend, revolution, heart
		// rate, raw heart rate, pedal pulse), since each create reads its own block from the
		// stream.
		JSONObject jchild = JSONObjectTool.getJSONObject(jobj, "TorqueDataList");
		if( jchild != null ) {
			torques = TorqueDataList.create(jchild, is);
			if( torques == null )
				return false;
		}

		ExtendData extend = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "Extend");
		if( jchild != null ) {
			extend = ExtendData.create(jchild, is);
			if( extend == null )
				return false;
		}

		RevolutionDataList revs = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "RevolutionDataList");
		if( jchild != null ) {
			revs = RevolutionDataList.create(jchild, is);
			if( revs == null )
				return false;
		}

		HeartRateDataList hrs = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "HeartRateDataList");
		if( jchild != null ) {
			hrs = HeartRateDataList.create(jchild, is);
			if( hrs == null )
				return false;
		}

		HeartRateDataList rawHrs = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "RawHeartRateDataList");
		if( jchild != null ) {
			rawHrs = HeartRateDataList.create(jchild, is);
			if( rawHrs == null )
				return false;
		}

		EventFlagDataList events = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "EventFlagDataList");
		if( jchild != null ){
			// Event flags are built from JSON alone, so they take nothing from the binary stream.
			events = EventFlagDataList.create(jchild);
			if( events == null )
				return false;
		}

		PedalPulseDataList pedalPulse = null;
		jchild = JSONObjectTool.getJSONObject(jobj, "PedalPulseDataList");
		if( jchild != null ) {
			pedalPulse = PedalPulseDataList.create(jchild, is);
			if( pedalPulse == null )
				return false;
		}

		// ロードデータのセット
		_recordDataSet.setRecordDatas(events, extend,
				hrs, rawHrs, pedalPulse, plist, revs, torques);
		// The run result is updated from the filled record set before its runner is created or
		// set.
		rresult.reflectAfterLoad(_recordDataSet);

		// ランナーの構築あるいはセット
		if( _resultRunner == null )
			_resultRunner = rresult.createRunner(_exportBuilder);
		else
			rresult.setRunner(_resultRunner);

		// ロード文字列のクリア
		if( _exportBuilder != null )
			_exportBuilder.clearString();

		// リストデータの反映
		if( rresult.reflectListData(
				plist, torques, revs,
				hrs, rawHrs, events, pedalPulse, extend) == false )
			return false;

		// _runResult changes only after every step succeeds, but the record set was already
		// replaced above, even if a later step failed.
		_runResult = rresult;
		return true;
	}

	@Override
	public JSONObject createJSON() {

		// Passing null makes addChild create the root object, so "RunResult" is always its first
		// child.
		JSONObject jobj = addChild(null, "RunResult", _runResult.createJSON());
		if( jobj == null )
			return null;

		// 各リスト
		if( isProgramSaveNeeded() ) {
			// When the mode needs a program, the record set must hold a program list here.
			jobj = addChild(jobj, "ProgramDataList", _recordDataSet.getProgramDataList().createJSON());
			if( jobj == null )
				return null;
		}

		if( isTorqueSaveNeeded() ) {
			jobj = addChild(jobj, "TorqueDataList", _recordDataSet.getTorqueDataList().createJSON());
			if( jobj == null )
				return null;
		}

		ExtendData extend = _recordDataSet.getExtendData();
		if( extend != null ) {
			jobj = addChild(jobj, "Extend", extend.createJSON());
			if( jobj == null )
				return null;
		}

		RevolutionDataList revs = _recordDataSet.getRevolutionDataList();
		if( revs != null ) {
			jobj = addChild(jobj, "RevolutionDataList", revs.createJSON());
			if( jobj == null )
				return null;
		}

		HeartRateDataList hrs = _recordDataSet.getHeartRateDataList();
		if( hrs != null ) {
			jobj = addChild(jobj, "HeartRateDataList", hrs.createJSON());
			if( jobj == null )
				return null;
		}

		HeartRateDataList rawHrs = _recordDataSet.getRawHeartRateDataList();
		if( rawHrs != null ) {
			jobj = addChild(jobj, "RawHeartRateDataList", rawHrs.createJSON());
			if( jobj == null )
				return null;
		}

		EventFlagDataList events = _recordDataSet.getEventFlagDataList();
		if( events != null) {
			jobj = addChild(jobj, "EventFlagDataList", events.createJSON());
			if( jobj == null )
				return null;
		}

		PedalPulseDataList pedalPulse = _recordDataSet.getPedalPulseDataList();
		if( pedalPulse != null ) {
			jobj = addChild(jobj, "PedalPulseDataList", pedalPulse.createJSON());
			if( jobj == null )
				return null;
		}

		return jobj;
	}

	/**
	 * JSONの子への追加
	 *
	 * @param jobj 親JSONオブジェクト(nullの場合はここで作成)
	 * @param name 子ノード名
	 * @param child 子ノード
	 * @return 処理成功時JSONオブジェクト(引数で指定したもの、あるいは内部でnewしたもの)。失敗時null
	 */
	private JSONObject addChild(JSONObject jobj, String name, JSONObject child) {

		// The root object is created on the first call only, and later calls add to the same
		// object.
		if( jobj == null )
			jobj = new JSONObject();
		try {
			jobj.put(name, child);

		} catch( JSONException e ) {
			return null;
		}

		return jobj;
	}

	/**
	 * データ部の書き込み
	 */
	@Override
	public int writeData(DataOutputStream os) {

		// 各データ部出力
		if( isProgramSaveNeeded() ) {
			// Any non-zero code stops the write at once and is returned unchanged, so the parts
			// after it are left unwritten.
			int ret = _recordDataSet.getProgramDataList().save(os);
			if( ret != 0 )
				return ret;
		}

		if( isTorqueSaveNeeded() ) {

			TorqueDataList torques = _recordDataSet.getTorqueDataList();
			if( torques != null ) {
				int ret = torques.save(os);
				if( ret != 0 )
					return ret;
			}
		}

		ExtendData extend = _recordDataSet.getExtendData();
		if( extend != null ) {
			int ret = extend.save(os);
			if( ret != 0 )
				return ret;
		}

		RevolutionDataList revs = _recordDataSet.getRevolutionDataList();
		if( revs != null) {
			int ret = revs.save(os);
			if( ret != 0 )
				return ret;
		}

		HeartRateDataList hrs = _recordDataSet.getHeartRateDataList();
		if( hrs != null ) {
			int ret = hrs.save(os);
			if( ret != 0 )
				return ret;
		}

		HeartRateDataList rawHrs = _recordDataSet.getRawHeartRateDataList();
		if( rawHrs != null ) {
			int ret = rawHrs.save(os);
			if( ret != 0 )
				return ret;
		}

		PedalPulseDataList pedalPulse = _recordDataSet.getPedalPulseDataList();
		if( pedalPulse != null ) {

			// 動作モードで距離データが無効の場合は出力しない
			if( _runResult.getModeDelegate().isDistanceDataEnabled() ) {
				// Pedal pulse data goes to the stream only when the mode enables distance data.
				int ret = pedalPulse.save(os);
				if( ret != 0 )
					return ret;
			}
		}

		// 0 means every part that applies was written.
		return 0;
	}

	@Override
	public boolean addExportString(ExportBuilder ebuilder,
			FileInfo info, FileContentInfo contentInfo,
			boolean showTitle) {

		// The title line is the mode's title followed by the result category text.
		if( showTitle ) {
			ebuilder.beginLine();
			ebuilder.appendText(_runResult.getModeDelegate().getTitleStringId());
			ebuilder.appendText(R.string.file_category_result);
			ebuilder.endLine();
		}

		// ファイル名
		addFileInfoNameExportString(ebuilder, info, contentInfo);

		// 作成日時
		ebuilder.appendCreationDateTime(info.getCreation());

		// 走行結果
		_runResult.addExportString(ebuilder);

		// ユニットリスト
		if( _resultRunner != null )
			_resultRunner.appendUnitList();

		return true;
	}

	/**
	 * エクスポート文字列の生成
	 *
	 * @param ebuilder エクスポート文字列ビルダー
	 * @param reso リザルトリゾルバ。
	 * nullの場合はファイルをロードして取得する
	 * @param flist ファイルリスト
	 * @param info ファイル情報
	 * @param contentInfo ファイルコンテントインフォ
	 * @param showTitle タイトル表示有効時true
	 * @return 処理正常終了時、リゾルバ(引数で指定した場合はそのまま、nullの場合生成されたもの)。異常時nullを返す
	 */
	public static FileContentResolver addExportString(ExportBuilder ebuilder,
			FileContentResolver reso,
			FileInfoList flist, FileInfo info, FileContentInfo contentInfo,
			boolean showTitle) {

		// The builder's buffers are swapped around the load, so text written while loading goes to
		// the other buffer.
		ebuilder.swapStringBuilder();

		ExecutingResult result;
		if( reso == null ) {
			// 指定リゾルバがない場合、ロードして取得
			result = flist.loadFile(
					null, info, ebuilder);
			// When no resolver is given, the one produced by the load is used.
			reso = result.getFileContentResolver();
		} else {
			// 指定リゾルバがあるなら、そのまま内容を取得
			result = flist.loadFile(null, reso, info);
		}

		// On a failed load this returns null and the buffers are not swapped back.
		if( result.isSucceed() == false )
			return null;

		// After swapping back, the main buffer is cleared and rewritten with this result's text,
		// and the text from the load is then appended to it.
		ebuilder.swapStringBuilder();
		ebuilder.clearString();

		if( reso.addExportString(
				ebuilder, info, contentInfo, showTitle) == false )
			return null;

		ebuilder.addSubStringBufferToMain();

		return reso;
	}

	/**
	 * App反映
	 */
	@Override
	public void reflectApp(App app) {

		// The run result is set by reference, and the app's record set refers to this resolver's
		// lists instead of copying them.
		app.setCurrentRunResult(_runResult);
		app.getCurrentRecordDataSet().referenceFrom(_recordDataSet);
	}

	@Override
	public ProgramDataList getProgramDataList() {

		// This getter and the ones below read from the record set, so they return null for any
		// list it does not hold.
		return _recordDataSet.getProgramDataList();
	}

	@Override
	public TorqueDataList getTorqueDataList() {

		return _recordDataSet.getTorqueDataList();
	}

	@Override
	public RevolutionDataList getRevolutionDataList() {

		return _recordDataSet.getRevolutionDataList();
	}

	@Override
	public HeartRateDataList getHeartRateDataList() {

		return _recordDataSet.getHeartRateDataList();
	}

	@Override
	public EventFlagDataList getEventFlagDataList() {

		return _recordDataSet.getEventFlagDataList();
	}

	@Override
	public PowerAnalysisData getPowerAnalysisData() {

		ExtendData extend = _recordDataSet.getExtendData();
		// Null when the file had no extend data.
		return (extend != null) ? extend.getPowerAnalysisData() : null;
	}


	///// staticメソッド //////////////////////////////////////////

	/**
	 * Appの動作内容から新規保存用のリゾルバを生成する
	 *
	 * @param category ファイルカテゴリ
	 * @param app App
	 * @return 生成されたリゾルバ。取得失敗時nullを返す
	 */
	public static ResultFileContentResolver createForSave(int category, App app) {

		// The category must be a valid file category and also a result category; otherwise the
		// error is logged and null is returned.
		if( AppDefine.isFileCategory(category) == false
				|| AppDefine.isFileCategoryResult(category) == false ) {
			MethodLog.e("カテゴリ(%d)が結果用ではない", category);
			return null;
		}

		return new ResultFileContentResolver(category, app);
	}

}
