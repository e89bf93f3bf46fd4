/*
 * Checks a chosen storage tree before import and collects errors and warnings into one result.
 * validate records the detected source type and stops early only if the root is not a bu01 folder.
 * It then scans each directory recursively. A ScanState shared by all calls gathers tree-wide
 * facts: which Prefs variants exist, whether any json/dat pair exists, and how many files there
 * are. Per-directory sets of base names in the legacy style ("name.json"/"name.dat") and the new
 * style ("name_json"/"name_dat") produce the warnings about unpaired or unlisted files and the
 * errors about names used in both styles. The tree-wide checks run after the scan ends.
 */
package jp.co.bratavia.bu01a.migration;

import java.util.HashSet;

import jp.co.bratavia.lib.io.storage.StorageAccessor;

public final class MigrationImportValidator
{
	/**
	 * One instance is passed through every recursive scanDirectory call, so its flags and count
	 * cover the whole tree.
	 */
	private static final class ScanState
	{
		private boolean _prefsOldExists;
		private boolean _prefsNewExists;
		private boolean _hasAnyJsonDatPair;
		private int _checkedFileCount;
	}
	
	public MigrationValidationResult validate(StorageAccessor root)
	{
		MigrationValidationResult result = new MigrationValidationResult();
		result.setDetectedSourceType(MigrationSourceDetector.detect(root));
		
		if (!MigrationSourceDetector.isBu01Root(root))
		{
			result.addError("bu01 フォルダが選択されていません。");
			return result;
		}
		
		ScanState state = new ScanState();
		// "bu01" is only the label used at the start of messages; subdirectories append "/name".
		this.scanDirectory(root, "bu01", state, result);
		result.setCheckedFileCount(state._checkedFileCount);
		
		// Only non-directory entries are counted, so a tree that holds only empty folders also
		// reports this error.
		if (state._checkedFileCount == 0)
		{
			result.addError("bu01 配下にファイルがありません。");
		}
		
		// Exactly one Prefs variant must exist somewhere in the tree: both variants trigger this
		// error, and neither triggers the next one.
		if (state._prefsOldExists && state._prefsNewExists)
		{
			result.addError("Prefs.json と Prefs_json が混在しています。");
		}
		
		if (!state._prefsOldExists && !state._prefsNewExists)
		{
			result.addError("Prefs が見つかりません。");
		}
		
		if (!state._hasAnyJsonDatPair)
		{
			result.addError("json/dat の組が見つかりません。");
		}
		
		// This runs after all other checks, so an unsupported source is reported together with any
		// scan errors.
		if (result.getDetectedSourceType() == MigrationSourceType.UNSUPPORTED)
		{
			result.addError("移行元データの形式を判定できません。");
		}
		
		return result;
	}
	
	private void scanDirectory(StorageAccessor directory, String displayPath, ScanState state, MigrationValidationResult result)
	{
		StorageAccessor[] files = directory.listFiles();
		// A failed listing adds an error and skips only this directory; the scan of its siblings
		// goes on.
		if (files == null)
		{
			result.addError(displayPath + " の一覧取得に失敗しました。");
			return;
		}
		
		// These sets are local to one directory, so pairs are matched only between files in the
		// same folder.
		HashSet<String> legacyJsonNames = new HashSet<String>();
		HashSet<String> legacyDatNames = new HashSet<String>();
		HashSet<String> newJsonNames = new HashSet<String>();
		HashSet<String> newDatNames = new HashSet<String>();
		boolean hasListTxt = false;
		
		for (StorageAccessor file : files)
		{
			if (file == null)
			{
				continue;
			}
			
			if (file.isDirectory())
			{
				this.scanDirectory(file, displayPath + "/" + file.getName(), state, result);
				continue;
			}
			
			state._checkedFileCount++;
			
			String name = file.getName();
			
			// Prefs files are noticed at any depth, not only at the root.
			if ("Prefs.json".equals(name))
			{
				state._prefsOldExists = true;
			}
			else if ("Prefs_json".equals(name))
			{
				state._prefsNewExists = true;
			}
			
			if ("list.txt".equals(name))
			{
				hasListTxt = true;
			}
			else if ("list".equals(name))
			{
				result.addError(displayPath + " の list が list.txt ではありません。");
				// A plain "list" file is reported as an error but still counts as a listing, so no
				// missing-list.txt warning follows.
				hasListTxt = true;
			}
			
			String[] legacyParts = this.splitLegacyName(name);
			if (legacyParts != null)
			{
				// Prefs names are kept out of the pair sets; the continue also skips the new-style
				// parse, because a legacy name such as "Prefs.json" already matched.
				if ("Prefs".equals(legacyParts[0]))
				{
					continue;
				}
				if ("json".equals(legacyParts[1]))
				{
					legacyJsonNames.add(legacyParts[0]);
				}
				else
				{
					legacyDatNames.add(legacyParts[0]);
				}
			}
			
			// New style splits at the last underscore, for example "item_dat" becomes ["item",
			// "dat"].
			String[] newParts = this.splitNewName(name);
			if (newParts != null)
			{
				if ("Prefs".equals(newParts[0]))
				{
					continue;
				}
				if ("json".equals(newParts[1]))
				{
					newJsonNames.add(newParts[0]);
				}
				else
				{
					newDatNames.add(newParts[0]);
				}
			}
		}
		
		boolean hasLegacy = !legacyJsonNames.isEmpty() || !legacyDatNames.isEmpty();
		boolean hasNew = !newJsonNames.isEmpty() || !newDatNames.isEmpty();
		// A pair needs the same base name in both sets of the same style: "a.json" with "a.dat"
		// pairs, but "a.json" with "a_dat" does not.
		boolean hasPair = this.hasPair(legacyJsonNames, legacyDatNames) || this.hasPair(newJsonNames, newDatNames);
		
		// Directories with no data files at all get none of these warnings.
		if (hasLegacy || hasNew)
		{
			if (!hasPair)
			{
				result.addWarning(displayPath + " に json/dat の組がありません。対象をスキップします。");
			}
			this.addUnpairedWarnings(result, displayPath, legacyJsonNames, legacyDatNames, "旧形式");
			this.addUnpairedWarnings(result, displayPath, newJsonNames, newDatNames, "新形式");
			if (!hasListTxt)
			{
				result.addWarning(displayPath + " に list.txt がありません。対象をスキップします。");
			}
		}
		
		if (hasPair)
		{
			state._hasAnyJsonDatPair = true;
		}
		
		// Errors when one base name appears in both styles in one directory, for example "a.json"
		// next to "a_json".
		this.addMixedNameErrors(result, displayPath, legacyJsonNames, newJsonNames, "json");
		this.addMixedNameErrors(result, displayPath, legacyDatNames, newDatNames, "dat");
	}
	
	private void addMixedNameErrors(MigrationValidationResult result, String displayPath, HashSet<String> legacyNames, HashSet<String> newNames, String ext)
	{
		for (String name : legacyNames)
		{
			if (newNames.contains(name))
			{
				result.addError(displayPath + " に旧形式と新形式の " + ext + " が混在しています: " + name);
			}
		}
	}
	
	private void addUnpairedWarnings(MigrationValidationResult result, String displayPath, HashSet<String> jsonNames, HashSet<String> datNames, String format)
	{
		for (String name : jsonNames)
		{
			if (!datNames.contains(name))
			{
				result.addWarning(displayPath + " に " + format + " の json だけ存在します。スキップ対象: " + name);
			}
		}
		
		for (String name : datNames)
		{
			if (!jsonNames.contains(name))
			{
				result.addWarning(displayPath + " に " + format + " の dat だけ存在します。スキップ対象: " + name);
			}
		}
	}
	
	/**
	 * True as soon as any json base name also has a dat file.
	 */
	private boolean hasPair(HashSet<String> jsonNames, HashSet<String> datNames)
	{
		for (String name : jsonNames)
		{
			if (datNames.contains(name))
			{
				return true;
			}
		}
		return false;
	}
	
	private String[] splitLegacyName(String name)
	{
		if (name == null)
		{
			return null;
		}
		
		int pos = name.lastIndexOf('.');
		// Rejects names with no dot, a leading dot (".json" gives position 0) or a trailing dot.
		// For example, "a.b.json" gives ["a.b", "json"].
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
	
	private String[] splitNewName(String name)
	{
		if (name == null)
		{
			return null;
		}
		
		// Same rules as splitLegacyName but at the last underscore, so "a_b_dat" gives ["a_b",
		// "dat"].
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
