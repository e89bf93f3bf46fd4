/*
 * Chooses export file names from the accessor's style. When opening, styles 1 and 2 both use the
 * new-world load naming. When creating, style 1 uses load naming and style 2 uses save naming. Any
 * other style leaves the name null and logs an error.
 */
package jp.co.bratavia.bu01a.storage;

import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * エクスポートファイル名作成者
 * 
 */
public class ExportFileNameCreater extends FileNameCreater
{
	//--------------------------------------------------------------
	// IStorageFileNameCreater
	
	@Override
	public String createFileNameForOpen(
			StorageAccessor accessor,
			String baseName,
			String ext,
			String folder
	)
	{
		String fileName = null;
		int style = accessor.getStyle();
		switch (style)
		{
		case 1:
		case 2:
			fileName = createNewWorldLoadFileName(baseName, ext);
			break;
		}
		
		// Null here also covers an extension the base helpers reject, so the style is logged as
		// unsupported even when it was handled.
		if (fileName == null)
			MethodLog.e("StorageAccessorスタイル%dに未対応", style);
		
		return fileName;
	}

	@Override
	public String createFileNameForCreate(
			StorageAccessor accessor,
			String baseName,
			String ext,
			String folder
	)
	{
		String fileName = null;
		int style = accessor.getStyle();
		switch (style)
			{
			case 1:
				fileName = createNewWorldLoadFileName(baseName, ext);
				break;

			case 2:
				fileName = createNewWorldSaveFileName(baseName, ext);
				break;
			}
		
		if (fileName == null)
			MethodLog.e("StorageAccessorスタイル%dに未対応", style);
		
		return fileName;
	}

	
	//--------------------------------------------------------------
	// Constructor

	public ExportFileNameCreater()
	{
	}
	
}
