/*
 * Holds one program data list and moves it between a file and the app. A load resolver starts with
 * only a category and a limit, and load then builds the list from the "ProgramDataList" JSON node
 * plus the binary stream. A save resolver wraps an existing list, and createJSON and writeData
 * write out its JSON node and its binary part. reflectApp hands the list to the app, and the
 * static addExportString loads a file when no resolver is given and writes the list as export
 * text.
 */
package jp.co.bratavia.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFileContentResolver extends FileContentResolver {


	///// メンバ //////////////////////////////////////////

	/** プログラムデータリスト */
	private ProgramDataList _progDataList;

	/** ファイルカテゴリ */
	private int _category;

	/** リミットデータ(MAX) */
	private float _limit;


	///// 構築 //////////////////////////////////////////

	/**
	 * プログラムのロード用リゾルバ構築
	 *
	 * @param category ファイルカテゴリ
	 * @param maxTorque 最大トルク
	 * @param maxPower 最大パワー
	 */
	protected ProgramFileContentResolver(int category,
			float maxTorque, float maxPower) {

		// The category is kept so load can pass it to ProgramDataList.create; the list is null
		// until load succeeds.
		_category = category;

		// カテゴリ4はパワーをリミットとする
		if( category == 4 )
			_limit = maxPower;
		else
			_limit = maxTorque;
	}

	/**
	 * 保存用リゾルバの構築
	 *
	 * @param proglist プログラムリスト
	 */
	private ProgramFileContentResolver(ProgramDataList proglist) {

		// The category and limit come from the list itself, so a save resolver always matches the
		// data it wraps.
		_progDataList = proglist;
		_category = _progDataList.getCategory();
		_limit = _progDataList.getTorqueLimit();
	}


	///// Creatable(ロード) //////////////////////////////////////////

	/**
	 * JSONからのロード
	 */
	@Override
	public boolean load(JSONObject jobj, DataInputStream is) {

		// If the file has no "ProgramDataList" node, load fails before anything is read from the
		// binary stream.
		JSONObject jposchild = JSONObjectTool.getJSONObject(jobj, "ProgramDataList");
		if( jposchild == null )
			return false;

		// The one limit is passed as both the torque limit and the power limit; a null result
		// marks the load as failed.
		_progDataList = ProgramDataList.create(_category, jposchild, is, _limit, _limit);
		return ( _progDataList != null );
	}

	/**
	 * JSONの生成
	 */
	@Override
	public JSONObject createJSON() {

		// Returns null when no list is held or the list yields no JSON, so a caller never gets an
		// empty wrapper object.
		JSONObject jposchild = null;
		if( _progDataList != null )
			jposchild = _progDataList.createJSON();
		if( jposchild == null )
			return null;

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("ProgramDataList", jposchild);

		} catch( JSONException e ) {
			return null;
		}

		return jobj;
	}

	/**
	 * データ部の作成
	 */
	@Override
	public int writeData(DataOutputStream os) {

		// With no list there is nothing to write; the error is recorded with a null exception and
		// reported as 8, since only 0 means success.
		if( _progDataList == null ) {
			ExecutingResult.setException(null);
			return 8;
		}

		return _progDataList.save(os);
	}

	@Override
	public boolean addExportString(ExportBuilder ebuilder,
			FileInfo info, FileContentInfo contentInfo,
			boolean showTitle) {

		// Delegates to the list, which writes the file info and its own content.
		return _progDataList.addExportString(ebuilder, info, contentInfo, showTitle);
	}


	////// App反映 //////////////////////////////////////////

	/**
	 * App反映
	 *
	 * @param app App
	 */
	@Override
	public void reflectApp(App app) {

		// Passes the list by reference, so the app and this resolver then hold the same object.
		app.setCurrentProgramDataList(_progDataList);
	}


	//// ゲッター //////////////////////////////////////////

	/**
	 * プログラムデータリストの取得
	 */
	@Override
	public ProgramDataList getProgramDataList() {
		return _progDataList;
	}


	///// staticメソッド //////////////////////////////////////////

	/**
	 * プログラムリゾルバによるエクスポート文字列の生成
	 *
	 * @param ebuilder エクスポート文字列ビルダー
	 * @param reso リゾルバ。nullの場合はファイルをロードして取得する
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

		ExecutingResult result;
		// A null resolver means the file is loaded here and the resolver it produces is used;
		// otherwise the given resolver is filled from the file.
		if( reso == null ) {
			// 指定リゾルバが無い場合は、ロードして取得
			result = flist.loadFile(null, info, ebuilder);
			reso = result.getFileContentResolver();
		} else {
			// 指定リゾルバがあるなら、そのまま内容を取得
			result = flist.loadFile(null, reso, info);
		}

		// Returns null on a failed load, before the builder is touched.
		if( result.isSucceed() == false )
			return null;

		// エクスポート出力
		ebuilder.clearString();

		// The builder was cleared just before this, so only this resolver's export text remains,
		// not any text left from loading.
		if( reso.addExportString(ebuilder,
				info, contentInfo, showTitle) == false )
			return null;

		return reso;
	}

	/**
	 * プログラムデータリストから生成して返す。(新規保存)
	 *
	 * @param proglist プログラムデータリスト
	 * @return ファイルコンテンツリゾルバ
	 */
	public static ProgramFileContentResolver createForSave(ProgramDataList proglist) {
		// Used for new saves; the list must be non-null because the constructor reads its category
		// and limit at once.
		return new ProgramFileContentResolver(proglist);
	}

}
