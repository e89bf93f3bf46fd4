package jp.co.bratavia.bu01a.file.content;

/**
 * ファイルコンテンツ情報
 */
public class FileContentInfo {


	///// メンバ //////////////////////////////////////////

	/** ファイル名(nullの場合はファイル情報の名前を使う) */
	private String _name;


	///// メソッド //////////////////////////////////////////

	/**
	 * ファイル名の取得。
	 * nullの場合がある
	 */
	public String getName() {
		// Null is allowed here; addFileInfoNameExportString then falls back to the FileInfo name.
		return _name;
	}

	/**
	 * ファイル名のセット
	 *
	 * @param name ファイル名
	 */
	public void setName(String name) {
		_name = name;
	}

}
