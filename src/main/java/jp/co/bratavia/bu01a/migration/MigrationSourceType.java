package jp.co.bratavia.bu01a.migration;

/**
 * Source format of migration input.
 * Internal.
 */
public enum MigrationSourceType {
	/** Layout containing paired .json/.dat data files */
	LEGACY_ANDROID44,

	/** Layout without paired .json/.dat data files */
	MODERN_ANDROID8,

	/** Unknown or unsupported layout */
	UNSUPPORTED
}
