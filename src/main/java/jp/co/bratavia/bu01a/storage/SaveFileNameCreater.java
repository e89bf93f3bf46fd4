/*
 * Chooses save file names from the accessor's style. Style 2 uses new-world load naming when
 * opening and new-world save naming when creating. Style 1 defers to the app-wide style from
 * AppEnvironment: 1 there gives the plain dot form and 2 gives new-world load naming for both open
 * and create. Other styles yield null and log an error.
 */
package jp.co.bratavia.bu01a.storage;

import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * セーブファイル名作成者
 * 
 */
public class SaveFileNameCreater extends FileNameCreater
{
	//--------------------------------------------------------------
	// IStorageFileNameCreater

	@Override
	public String createFileNameForOpen(
			StorageAccessor accessor,
			String baseName,
			String ext,
			String baseDirectory
	)
	{
		String fileName = null;
		int style = accessor.getStyle();
		switch (style)
		{

		case 1:
			// style is overwritten here, so the final error log reports the app-wide style rather
			// than the accessor's when the inner switch matches nothing.
			style = AppEnvironment.getDefault().getStorageAccessorStyle();
			switch (style)
			{
			case 1:
				fileName = createOldWorldFileName(baseName, ext);
				break;
			case 2:
				fileName = createNewWorldLoadFileName(baseName, ext);
				break;
			}
			break;

		case 2:
			fileName = createNewWorldLoadFileName(baseName, ext);
			break;
		}

		// Null also results from an extension the base helpers reject, which is logged as an
		// unsupported style too.
		if (fileName == null)
			MethodLog.e("StorageAccessorスタイル%dに未対応", style);

		return fileName;
	}

	@Override
	public String createFileNameForCreate(
			StorageAccessor accessor,
			String baseName,
			String ext,
			String baseDirectory
	)
	{
		String fileName = null;
		int style = accessor.getStyle();
		switch (style)
		{
		case 1:
			style = AppEnvironment.getDefault().getStorageAccessorStyle();
			switch (style)
			{
			case 1:
				fileName = createOldWorldFileName(baseName, ext);
				break;
				
			case 2:
				// Under the app-wide style 2, creation uses load naming, which differs from save
				// naming by also accepting apk in the dot form.
				fileName = createNewWorldLoadFileName(baseName, ext);
				break;
			}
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
	
	public SaveFileNameCreater()
	{
	}
	
}
