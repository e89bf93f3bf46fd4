/*
 * Holds the shared naming rules for the storage file name creators. The old-world form joins base
 * name and extension with a dot. The new-world forms append some extensions to the base name with
 * an underscore. Load naming hands dat, json, csv and txt to save naming and also accepts apk in
 * the dot form.
 */
package jp.co.bratavia.bu01a.storage;

import jp.co.bratavia.lib.io.storage.IStorageFileNameCreater;
import jp.co.bratavia.lib.util.MethodLog;

public abstract class FileNameCreater implements IStorageFileNameCreater
{
	//--------------------------------------------------------------
	// Instance methods

	protected String createOldWorldFileName(String baseName, String ext)
	{
		return baseName + "." + ext;
	}
	
	protected String createNewWorldSaveFileName(String baseName, String ext)
	{
		String fileName = null;
		switch (ext)
		{
		case "dat":
		case "json":
			// For example, base "save1" with "dat" gives "save1_dat", with no dot.
			fileName = baseName + "_" + ext;
			break;
		case "csv":
		case "txt":
			fileName = createOldWorldFileName(baseName, ext);
			break;
		// Unlisted extensions return null after logging, and callers must handle that null.
		default:
			MethodLog.e("拡張子%sには対応していない", ext);
			break;
		}
		
		return fileName;
	}
	
	protected String createNewWorldLoadFileName(String baseName, String ext)
	{
		String fileName = null;
		switch (ext)
		{
		case "apk":
			fileName = createOldWorldFileName(baseName, ext);
			break;
		case "dat":
		case "json":
		case "csv":
		case "txt":
			fileName = createNewWorldSaveFileName(baseName, ext);
			break;
		default:
			MethodLog.e("拡張子%sには対応していない", ext);
			break;
		}
		
		return fileName;
	}

	//--------------------------------------------------------------
	// Constructor
	
	public FileNameCreater()
	{
	}

}
