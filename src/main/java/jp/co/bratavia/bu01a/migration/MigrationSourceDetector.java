/*
 * Classifies a directory tree as a bu01 migration source. detect accepts only an existing
 * directory named exactly bu01 that holds a Prefs.json file, and returns UNSUPPORTED if either
 * check fails. It returns LEGACY_ANDROID44 when any directory in the tree holds a .json file and a
 * .dat file sharing one base name, and MODERN_ANDROID8 otherwise.
 */
package jp.co.bratavia.bu01a.migration;

import java.util.HashSet;

import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.lang.StringTool;

/**
 * Detects bu01 source types.
 * Internal.
 */
public final class MigrationSourceDetector {
	private MigrationSourceDetector() {
	}

	public static MigrationSourceType detect(StorageAccessor root) {
		if (!isBu01Root(root)) {
			return MigrationSourceType.UNSUPPORTED;
		}
		if (!containsPreferencesFile(root)) {
			return MigrationSourceType.UNSUPPORTED;
		}
		if (containsLegacyDataPair(root)) {
			return MigrationSourceType.LEGACY_ANDROID44;
		}
		return MigrationSourceType.MODERN_ANDROID8;
	}

	public static boolean isBu01Root(StorageAccessor root) {
		if (root == null || !root.exists() || !root.isDirectory()) {
			return false;
		}
		return StringTool.equals(root.getName(), "bu01");
	}

	private static boolean containsPreferencesFile(StorageAccessor root) {
		// Tries a direct open by base name and extension first, and only if that yields null does
		// it scan the listing for the exact display name.
		StorageAccessor prefs = root.openFile(null, "Prefs", "json");
		if (prefs != null) {
			return true;
		}
		return containsDisplayName(root, "Prefs.json");
	}

	/**
	 * Checks this directory first, then recurses depth-first into each subdirectory and stops at
	 * the first match; a null listing counts as no match.
	 */
	private static boolean containsLegacyDataPair(StorageAccessor accessor) {
		if (containsLegacyJsonDatPair(accessor)) {
			return true;
		}
		StorageAccessor[] files = accessor.listFiles();
		if (files == null) {
			return false;
		}
		for (StorageAccessor file : files) {
			if (file == null || !file.isDirectory()) {
				continue;
			}
			if (containsLegacyDataPair(file)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsLegacyJsonDatPair(StorageAccessor accessor) {
		StorageAccessor[] files = accessor.listFiles();
		if (files == null) {
			return false;
		}
		HashSet<String> jsonNames = new HashSet<>();
		HashSet<String> datNames = new HashSet<>();
		for (StorageAccessor file : files) {
			if (file == null || !file.isFile()) {
				continue;
			}
			// For example, foo.json and foo.dat in the same directory both map to the base name
			// foo and form a pair, while foo.json with foo_1.dat does not.
			String[] display = splitLegacyDisplayName(file.getName());
			if (display == null) {
				continue;
			}
			if ("json".equals(display[1])) {
				jsonNames.add(display[0]);
			} else if ("dat".equals(display[1])) {
				datNames.add(display[0]);
			}
		}
		for (String name : jsonNames) {
			if (datNames.contains(name)) {
				return true;
			}
		}
		return false;
	}

	private static String[] splitLegacyDisplayName(String displayName) {
		if (displayName == null) {
			return null;
		}
		int index = displayName.lastIndexOf('.');
		// Rejects names with no dot, a leading dot such as .json, or a trailing dot, so such names
		// never take part in a pair.
		if (index <= 0 || index >= displayName.length() - 1) {
			return null;
		}
		String extension = displayName.substring(index + 1);
		if (!("json".equals(extension) || "dat".equals(extension))) {
			return null;
		}
		return new String[] { displayName.substring(0, index), extension };
	}

	private static boolean containsDisplayName(StorageAccessor accessor, String displayName) {
		StorageAccessor[] files = accessor.listFiles();
		if (files == null) {
			return false;
		}
		for (StorageAccessor file : files) {
			if (file != null && StringTool.equals(file.getName(), displayName)) {
				return true;
			}
		}
		return false;
	}
}
