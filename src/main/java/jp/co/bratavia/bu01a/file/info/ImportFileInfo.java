/*
 * Holds one importable storage file: the handle is kept here, while the name, creation time and
 * flag go to the base with an empty label, and the type value is 2.
 */
package jp.co.bratavia.bu01a.file.info;

import jp.co.bratavia.lib.io.storage.StorageAccessor;

public class ImportFileInfo
	extends FileInfo
{
	private StorageAccessor _storageAccessor;		//インポート対象ファイル

	public ImportFileInfo(int lId, StorageAccessor file, String strName,
		long lCreation, int nUserFlag)
	{
		super(lId, strName, "", lCreation, nUserFlag);
		_storageAccessor = file;
	}
	@Override
	public StorageAccessor getStorageAccessor()
	{
		return _storageAccessor;
	}

	@Override
	public int getFileInfoType()
	{
		return 2;
	}
}
