package jp.co.bratavia.bu01a.file.content;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * Base for loading, saving and exporting one file's content. createForLoad picks the subclass by
 * category. The getters default to null, so callers must check for null for each data type.
 */
abstract public class FileContentResolver {

	///// staticメソッド //////////////////////////////////////////

	/**
	 * エクスポート文字列に、ファイル名を追加する
	 *
	 * @param ebuilder エクスポート文字列ビルダー
	 * @param info ファイル情報
	 * @param contentInfo ファイルコンテンツ情報
	 */
	public static void addFileInfoNameExportString(
			ExportBuilder ebuilder,
			FileInfo info, FileContentInfo contentInfo) {

		// The name is chosen in this order: the content info name, then the file info name, then
		// an empty string, so appendParameter1Line never receives null.
		String name = null;
		if( contentInfo != null )
			name = contentInfo.getName();

		if( name == null ) {
			if( info != null )
				name = info.getName();
		}

		if( name == null )
			name = "";

		ebuilder.appendParameter1Line(R.string.fileName, name);
	}

	/**
	 * ロード用のファイルコンテンツリゾルバの生成
	 *
	 * @param category ファイルカテゴリ
	 * @param ebuilder エクスポート文字列ビルダー
	 * @return ファイルコンテンツリゾルバ。不正時nullになる
	 */
	public static FileContentResolver createForLoad(int category,
			ExportBuilder ebuilder) {

		// An invalid category is logged and yields null, so callers of createForLoad must handle
		// null.
		if( !AppDefine.isFileCategory(category) ) {
			MethodLog.e("ファイルカテゴリ(%d)が不当", category);
			return null;
		}

		// Program categories get the hardware maximum torque and power as limits and never use
		// ebuilder. Every other valid category is treated as a result file.
		if( AppDefine.isFileCategoryProgram(category) ) {
			return new ProgramFileContentResolver(
				category,
				HardwareDefine.getMaxTorque(),
				HardwareDefine.getMaxPower()
			);
		}

		return new ResultFileContentResolver(category, ebuilder);
	}


	///// abstract //////////////////////////////////////////

	// ロード処理系

	/**
	 * JSONとバイナリからのロード
	 *
	 * 本クラス内では何もせず、falseを返す。
	 *
	 * @param jobj JSONオブジェクト
	 * @param is バイナリI/O
	 * @return 正常時true
	 */
	public boolean load(JSONObject jobj, DataInputStream is) {
		// Subclasses override this. A resolver that does not override it fails every load.
		return false;
	}

	/**
	 * 出力JSONオブジェクトの生成。
	 * 不正時nullとする
	 *
	 * @return JSONオブジェクト
	 */
	abstract public JSONObject createJSON();

	/**
	 * 保持データの出力
	 *
	 * @param os バイナリ出力
	 * @return 0のみ正常
	 */
	abstract public int writeData(DataOutputStream os);

	/**
	 * エクスポート文字列の追加。
	 * 書き込み内容はファイル情報+コンテントデータとなる
	 *
	 * @param ebuilder エクスポート文字列ビルダー
	 * @param info ファイル情報
	 * @param contentInfo ファイルコンテンツ情報
	 * @param showTitle タイトル表示有効時true
	 *
	 * @return 正常時true
	 */
	abstract public boolean addExportString(
			ExportBuilder ebuilder, FileInfo info,
			FileContentInfo contentInfo, boolean showTitle);

	/**
	 * App反映
	 *
	 * @param app App
	 */
	abstract public void reflectApp(App app);


	// ファイル内容取得

	/**
	 * プログラムリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public ProgramDataList getProgramDataList() {return null;}

	/**
	 * パワー解析データの取得
	 *
	 * @return デフォルトはnull
	 */
	public PowerAnalysisData getPowerAnalysisData() {return null;}

	/**
	 * トルクデータリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public TorqueDataList getTorqueDataList() {return null;}

	/**
	 * ペダル回転数データリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public RevolutionDataList getRevolutionDataList() {return null;}

	/**
	 * イベントフラグリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public EventFlagDataList getEventFlagDataList() {return null;}

	/**
	 * 心拍数データリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public HeartRateDataList getHeartRateDataList() {return null;}

	/**
	 * 消費カロリーデータリストの取得
	 *
	 * @return デフォルトはnull
	 */
	public CalorieDataList getCalorieDataList() {return null;}

}
