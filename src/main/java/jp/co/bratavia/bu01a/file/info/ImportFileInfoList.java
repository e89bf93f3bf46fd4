/*
 * Builds the list of importable CSV files by scanning a directory, either the one passed in or the
 * default import directory named from the mode. Each listed entry of type 1 whose name ends in
 * .csv (any case) and whose stem starts with the mode's prefix becomes an ImportFileInfo named by
 * that stem. During the scan two maps are filled, one keyed by id and one by stem, and then handed
 * to init. Ids count up from 1 through a one-element array shared with the scan.
 */
package jp.co.bratavia.bu01a.file.info;

import java.util.HashMap;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.lib.io.storage.StorageAccessor;

public class ImportFileInfoList
	extends FileInfoList
{
	private StorageAccessor openImportDirectory()
	{
		return StorageManager.getStorageManager().openDirectory(true,
			String.format("%s/Import/%s", "EXAMPLE_CO",
			getModeDelegate().getImportDirectoryName()));
	}

	protected ImportFileInfoList(int nMode)
	{
		super(nMode);
	}

	//ファイル名から".csv"拡張子を除いた文字列を返す。
	//".csv"拡張子でなければnullを返す。
	//拡張子を除いた結果が空文字か"."で始まる場合もnullを返す。
	private String trimCsvExtension(String strRow)
	{
		if (strRow == null) { return null; }

		//行は．csvで終わっていなければならない
		if (!strRow.toLowerCase().endsWith(".csv"))
		{
			return null;
		}

		//行の末尾".csv"を除く
		strRow = strRow.substring(0, strRow.length() - 4);

		//空文字か".XXX"の場合はファイルとはみなさない
		if ((strRow.length() == 0) || (strRow.startsWith(".")))
		{
			return null;
		}
		return strRow;
	}

	//ディレクトリ内のインポートファイルを追加する。
	//戻り値
	//		true		成功
	//		false		失敗
	private boolean appendImportFileInfoList(
		StorageAccessor dir,
		HashMap<Object, FileInfo> hashMIdHashShow,
		HashMap<String, FileInfo> hashMStrFNameHashShow,
		int[] lRetId)
	{
		// A null directory, for example when the default directory could not be opened, is the
		// only case that reports failure.
		if (dir == null)
		{
			return false;
		}

		//ファイルをインポート
		StorageAccessor[] files = dir.listFiles();
		// A null listing is treated as an empty directory, which still counts as success.
		if (files == null)
		{
			return true;
		}
		String strImportFileNamePrefix = getModeDelegate().getImportFileNamePrefix();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i] == null)
			{
				continue;
			}
			if (files[i].getType() != 1)
			{
				continue;
			}
			String fname = files[i].getName();
			String strRow = trimCsvExtension(fname);
			if (strRow == null)
			{
				continue;
			}
			// With no prefix from the mode every file is skipped, so the list ends up empty but
			// the scan still succeeds.
			if (strImportFileNamePrefix == null)
			{
				continue;
			}
			if (strRow.startsWith(strImportFileNamePrefix))
			{
				// Stems are unique keys, so "A.csv" and "A.CSV" both map to "A" and only the first
				// one listed is kept.
				FileInfo fi = hashMStrFNameHashShow.get(strRow);
				if (fi != null)		//すでに存在する場合
				{
					continue;
				}
				long lCreation = files[i].getLastModified();
				// The id is read here and advanced when stored below, so kept files get ids 1, 2,
				// 3 in listing order.
				ImportFileInfo ifi = new ImportFileInfo(lRetId[0],
					files[i], strRow, lCreation, 0);
				setupFileInfo(ifi, prepareCreationTextHash(), lCreation);
				hashMIdHashShow.put(lRetId[0]++, ifi);
				hashMStrFNameHashShow.put(strRow, ifi);

			}
		}
		return true;
	}
	//インポートファイル情報の一覧を構成する。
	//戻り値		一覧の構成に失敗した場合は失敗結果。
	@Override
	public ExecutingResult addImportFileInfoList(
		StorageAccessor file)
	{
		HashMap<Object, FileInfo> hashMIdHashShow = new HashMap<Object, FileInfo>();
		HashMap<String, FileInfo> hashMStrFNameHashShow
			= new HashMap<String, FileInfo>();

		// A one-element array lets the scan advance the counter in place across calls.
		int[] lRetId = new int[1];
		lRetId[0] = 1;

		StorageAccessor dir;
		if (file != null)		//外部から指定された場合
		{
			dir = file;
			if (!appendImportFileInfoList(
				dir, hashMIdHashShow, hashMStrFNameHashShow, lRetId))
			{
				// Code 2 is returned only when the directory is null.
				return ExecutingResult.createFailedResult(null, 2, null);
			}
		}
		else		//既定のディレクトリから一覧を構成する場合
		{
			dir = openImportDirectory();
			if (!appendImportFileInfoList(
				dir, hashMIdHashShow, hashMStrFNameHashShow, lRetId))
			{
				return ExecutingResult.createFailedResult(null, 2, null);
			}
		}

		init(hashMIdHashShow, hashMStrFNameHashShow, null);

		return ExecutingResult.createSucceedResult(this);
	}
}
