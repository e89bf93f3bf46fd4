/*
 * Checks a bu01 tree after a legacy import has been converted. The root must contain Prefs_json
 * and must not contain Prefs.json. Then every directory is walked recursively, and any leftover
 * legacy-style file or doubled suffix is flagged. Directories holding new-style data must also
 * have list.txt and matched json/dat pairs. Unlike the pre-import validator, every finding here is
 * an error, and the file count is accumulated directly on the result.
 */
package jp.co.bratavia.bu01a.migration;

import java.util.HashSet;

import jp.co.bratavia.lib.io.storage.StorageAccessor;

public final class MigrationImportVerifier
{
	public MigrationValidationResult verifyLegacyImport(StorageAccessor root)
	{
		MigrationValidationResult result = new MigrationValidationResult();
		result.setDetectedSourceType(MigrationSourceType.LEGACY_ANDROID44);
		
		if (!MigrationSourceDetector.isBu01Root(root))
		{
			result.addError("保存先の bu01 フォルダを確認できません。");
			return result;
		}
		
		StorageAccessor[] rootFiles = root.listFiles();
		if (rootFiles == null)
		{
			result.addError("保存先 bu01 の一覧取得に失敗しました。");
			return result;
		}
		
		boolean prefsNewExists = false;
		boolean prefsOldExists = false;
		// Only files directly in the root are checked for Prefs; subdirectories are examined only
		// by verifyDirectory.
		for (StorageAccessor file : rootFiles)
		{
			if (file == null || !file.isFile())
			{
				continue;
			}
			
			String name = file.getName();
			if ("Prefs_json".equals(name))
			{
				prefsNewExists = true;
			}
			else if ("Prefs.json".equals(name))
			{
				prefsOldExists = true;
			}
		}
		
		if (!prefsNewExists)
		{
			result.addError("Prefs_json が作成されていません。");
		}
		if (prefsOldExists)
		{
			result.addError("Prefs.json が残っています。");
		}
		
		// The root is walked again here, so a leftover root Prefs.json is also reported as a
		// legacy-style file.
		this.verifyDirectory(root, "bu01", result);
		return result;
	}
	
	private void verifyDirectory(StorageAccessor directory, String displayPath, MigrationValidationResult result)
	{
		StorageAccessor[] files = directory.listFiles();
		if (files == null)
		{
			result.addError(displayPath + " の一覧取得に失敗しました。");
			return;
		}
		
		HashSet<String> jsonNames = new HashSet<String>();
		HashSet<String> datNames = new HashSet<String>();
		boolean hasListTxt = false;
		
		for (StorageAccessor file : files)
		{
			if (file == null)
			{
				continue;
			}
			
			if (file.isDirectory())
			{
				this.verifyDirectory(file, displayPath + "/" + file.getName(), result);
				continue;
			}
			
			// The count lives on the result, so it keeps growing across the recursive calls.
			result.setCheckedFileCount(result.getCheckedFileCount() + 1);
			String name = file.getName();
			
			if (name.endsWith(".json") || name.endsWith(".dat"))
			{
				result.addError(displayPath + " に旧形式ファイルが残っています: " + name);
			}
			// A doubled name such as "a_json_json" is also parsed below as base "a_json" with
			// json, so it can add an unpaired error too.
			if (name.endsWith("_json_json") || name.endsWith("_dat_dat"))
			{
				result.addError(displayPath + " に二重拡張子のファイルがあります: " + name);
			}
			
			if ("list.txt".equals(name))
			{
				hasListTxt = true;
			}
			else if ("list".equals(name))
			{
				result.addError(displayPath + " の list が list.txt ではありません。");
				hasListTxt = true;
			}
			
			String[] parts = this.splitNewName(name);
			// Prefs_json is kept out of the pair check, so the root needs no matching Prefs_dat.
			if (parts != null && !"Prefs".equals(parts[0]))
			{
				if ("json".equals(parts[1]))
				{
					jsonNames.add(parts[0]);
				}
				else
				{
					datNames.add(parts[0]);
				}
			}
		}
		
		// Directories without new-style data, including the root when it holds only Prefs_json,
		// skip the list.txt and pairing checks.
		if (jsonNames.isEmpty() && datNames.isEmpty())
		{
			return;
		}
		
		if (!hasListTxt)
		{
			result.addError(displayPath + " に list.txt がありません。");
		}
		
		for (String name : jsonNames)
		{
			if (!datNames.contains(name))
			{
				result.addError(displayPath + " に json だけ存在します: " + name);
			}
		}
		for (String name : datNames)
		{
			if (!jsonNames.contains(name))
			{
				result.addError(displayPath + " に dat だけ存在します: " + name);
			}
		}
	}
	
	/**
	 * Splits at the last underscore, the same way as the validator's splitNewName; for example,
	 * "x_json" gives ["x", "json"].
	 */
	private String[] splitNewName(String name)
	{
		if (name == null)
		{
			return null;
		}
		
		int pos = name.lastIndexOf('_');
		if (pos <= 0 || pos >= name.length() - 1)
		{
			return null;
		}
		
		String ext = name.substring(pos + 1);
		if (!"json".equals(ext) && !"dat".equals(ext))
		{
			return null;
		}
		
		return new String[] { name.substring(0, pos), ext };
	}
}
