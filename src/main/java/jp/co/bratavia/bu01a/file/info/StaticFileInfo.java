/*
 * Describes a program kept in the app assets: a name, label, creation value and status bits, plus
 * paths to its JSON and dat files. create builds one from a JSON object, adding the directory path
 * in front of the file names, and createArray applies it to each element of a JSON array, giving
 * ids by position starting at 1. Its type value of 1 sends these entries down the asset path in
 * the list's loadFile.
 */
package jp.co.bratavia.bu01a.file.info;

import java.util.HashMap;

import jp.co.bratavia.lib.org.json.JSONArrayTool;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONArray;
import org.json.JSONObject;

//静的ファイル(アセット)のファイル情報
public class StaticFileInfo
	extends FileInfo
{
	//JSONキー
	private static final String JSON_KEY_JSON_FILE_NAME = "jsonFileName";				//jsonファイル名
	private static final String JSON_KEY_DAT_FILE_NAME = "datFileName";				//datファイル名
	private static final String JSON_KEY_STATUS = "status";	//ステータスビット表記
	/** ステータス文字列-ステータスビット 変換マップ */
	private static HashMap<String, Integer> _statusNameToMaskHash;

	private String _jsonFilePath;		//jsonファイルパス
	private String _datFilePath;		//datファイルパス

	//インスタンス生成
	public StaticFileInfo(int id, String name, String label, long creation, int statusBits,
		String jsonFilePath, String datFilePath)
	{
		super(id, name, label, creation, statusBits);
		_jsonFilePath = jsonFilePath;
		_datFilePath = datFilePath;
	}
	//jsonファイルパスを取得する
	@Override
	public String getJsonFilePath() { return _jsonFilePath; }
	//datファイルパスを取得する
	@Override
	public String getDatFilePath() { return _datFilePath; }

	//JSONオブジェクトからインスタンスを生成する
	//p.	id		ID
	//p.	json	JSONオブジェクト
	//p.	dirPath	ファイル名の前に付けるディレクトリパス(nullなら付けない)
	//Returns		インスタンス(失敗の場合null)
	public static StaticFileInfo create(int id, JSONObject json, String dirPath)
	{
		//nullチェック
		if (json == null)
		{
			MethodLog.e("jsonがnull");
			return null;
		}

		// A missing name only sets this flag; the other fields are still read, and null is
		// returned at the end.
		boolean creatable = true;		//生成判定

		//名前を取得
		String strName = JSONObjectTool.getString(json, "name");
		if (strName == null)
		{
			MethodLog.e("nameが未定義");
			creatable = false;
		}

		//ラベルを取得
		String strLabel = JSONObjectTool.getString(json, "label");
		// A missing label becomes empty, and a missing creation value becomes 0.
		if (strLabel == null) { strLabel = ""; }

		//生成年月日
		long lCreation = JSONObjectTool.getLong(json, "creation", 0L);

		//json,datファイルのファイル名を取得
		String jsonFilePath = JSONObjectTool.getString(json, JSON_KEY_JSON_FILE_NAME);
		String datFilePath = JSONObjectTool.getString(json, JSON_KEY_DAT_FILE_NAME);

		// With dirPath "programs", "a.json" becomes "programs/a.json"; a missing file name stays
		// null and gets no prefix.
		if (dirPath != null)
		{
			if (jsonFilePath != null)
			{
				jsonFilePath = dirPath+ "/" + jsonFilePath;
			}
			if (datFilePath != null)
			{
				datFilePath = dirPath + "/" + datFilePath;
			}
		}

		// The status bits are set to 2 here and are not taken from the JSON.
		int statusBits = 2;		//ファイルステータス

		if (!creatable)
		{
			return null;
		}
		return new StaticFileInfo(id, strName, strLabel, lCreation, statusBits,
			jsonFilePath, datFilePath);
	}
	//JSONオブジェクト配列からファイル情報配列を生成する
	//p.	jsonArray	JSONオブジェクト配列
	//p.	dirPath		ファイル名の前に付けるディレクトリパス
	//Returns			配列(失敗の場合null)。生成できなかった要素はnull。
	public static StaticFileInfo[] createArray(JSONArray jsonArray, String dirPath)
	{
		//nullチェック
		if (jsonArray == null)
		{
			MethodLog.e("arrayがnull");
			return null;
		}

		int length = jsonArray.length();
		// The result has the same length as the input; elements that are not objects, or cannot be
		// created, stay null.
		StaticFileInfo[] fileInfos = new StaticFileInfo[length];
		for(int i = 0; i < length; i++)
		{
			JSONObject json = JSONArrayTool.getJSONObject(jsonArray, i);
			if (json == null)
			{
				MethodLog.e("StaticFileInfo用JSON配列(インデックス:%d)が辞書ではない", i);
				continue;
			}

			//生成する
			StaticFileInfo fileInfo = create(i + 1, json, dirPath);
			fileInfos[i] = fileInfo;
		}

		return fileInfos;
	}

	@Override
	public int getFileInfoType() { return 1; }
}
