/*
 * Holds the outcome of checking a migration import candidate: the detected source type, the number
 * of files checked, and lists of errors and warnings. Success depends only on the error list being
 * empty, so warnings never make a result fail.
 */
package jp.co.bratavia.bu01a.migration;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation result for migration import candidates.
 * Internal.
 */
public final class MigrationValidationResult {
	private final ArrayList<String> _errors;
	private final ArrayList<String> _warnings;
	private MigrationSourceType _sourceType;
	private int _checkedFileCount;

	public MigrationValidationResult() {
		_errors = new ArrayList<>();
		_warnings = new ArrayList<>();
		_sourceType = MigrationSourceType.UNSUPPORTED;
	}

	public boolean isSucceed() {
		return _errors.isEmpty();
	}

	public void setDetectedSourceType(MigrationSourceType type) {
		// A null type is stored as UNSUPPORTED, so getDetectedSourceType never returns null.
		_sourceType = type == null ? MigrationSourceType.UNSUPPORTED : type;
	}

	public MigrationSourceType getDetectedSourceType() {
		return _sourceType;
	}

	public void setCheckedFileCount(int count) {
		_checkedFileCount = count;
	}

	public int getCheckedFileCount() {
		return _checkedFileCount;
	}

	public void addError(String message) {
		if (message == null || message.length() == 0) {
			return;
		}
		_errors.add(message);
	}

	public void addWarning(String message) {
		if (message == null || message.length() == 0) {
			return;
		}
		_warnings.add(message);
	}

	public List<String> getErrors() {
		// Returns the internal list itself, not a copy, so changes made through it alter this
		// result and its isSucceed answer.
		return _errors;
	}

	public List<String> getWarnings() {
		return _warnings;
	}
}
