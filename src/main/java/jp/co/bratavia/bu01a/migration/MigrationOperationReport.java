/*
 * Collects the outcome of one migration operation and renders it as a CRLF-separated text report.
 * Callers fill in the source type, URIs, file counts, converted and skipped totals, errors and
 * warnings, plus either a failure or a success result. createText then writes fixed header lines,
 * optional lines only for values that were set, and the error and warning lists only when they are
 * non-empty. The creation time captured in the constructor drives both the date line and the name
 * from createFileName, so both name the same moment.
 */
package jp.co.bratavia.bu01a.migration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Report accumulated while running migration operations.
 * Internal.
 */
public final class MigrationOperationReport {
	private final String _operationType;
	private final long _createdAt;
	private final ArrayList<String> _errors;
	private final ArrayList<String> _warnings;
	private MigrationSourceType _sourceType;
	private String _sourceUri;
	private String _destinationUri;
	private int _checkedFileCount;
	private int _verifiedFileCount;
	private int _convertedCount;
	private int _skippedCount;
	private boolean _succeed;
	private int _resultCode;
	private String _failureStage;
	private String _failureName;
	private String _failureMessage;

	public MigrationOperationReport(String operationType) {
		_operationType = operationType;
		_createdAt = System.currentTimeMillis();
		_errors = new ArrayList<>();
		_warnings = new ArrayList<>();
		// These defaults, together with _succeed starting false, make a report that never receives
		// a result read as failed with code -1 and type UNSUPPORTED.
		_sourceType = MigrationSourceType.UNSUPPORTED;
		_resultCode = -1;
	}

	public void setSourceType(MigrationSourceType type) {
		_sourceType = type == null ? MigrationSourceType.UNSUPPORTED : type;
	}

	public void setSourceUri(String uri) {
		_sourceUri = uri;
	}

	public void setDestinationUri(String uri) {
		_destinationUri = uri;
	}

	public void setCheckedFileCount(int count) {
		_checkedFileCount = count;
	}

	public void setVerifiedFileCount(int count) {
		_verifiedFileCount = count;
	}

	public void addConvertedCount(int count) {
		// Negative counts are clamped to zero, so addConvertedCount(-3) leaves the total unchanged
		// and the totals can only grow.
		_convertedCount += Math.max(0, count);
	}

	public void addSkippedCount(int count) {
		_skippedCount += Math.max(0, count);
	}

	public void addError(String message) {
		// Null and empty messages are dropped, so they add neither a list entry nor anything to
		// the count lines in createText.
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

	public void addErrors(List<String> messages) {
		// A null list is ignored, and each element goes through addError, so null or empty entries
		// inside the list are also dropped.
		if (messages == null) {
			return;
		}
		for (String message : messages) {
			addError(message);
		}
	}

	public void addWarnings(List<String> messages) {
		if (messages == null) {
			return;
		}
		for (String message : messages) {
			addWarning(message);
		}
	}

	public void setFailure(String stage, int resultCode, String name, String message) {
		_failureStage = stage;
		_resultCode = resultCode;
		_failureName = name;
		_failureMessage = message;
		// This always marks the report failed, but a later setSucceed call overrides both the flag
		// and the result code, so whichever of the two is called last wins.
		_succeed = false;
	}

	public void setSucceed(boolean succeed, int resultCode) {
		_succeed = succeed;
		_resultCode = resultCode;
	}

	public String createFileName() {
		// Uses millisecond precision, giving migration_result_ followed by 17 digits and .txt; two
		// reports created in the same millisecond get the same name.
		return "migration_result_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN)
				.format(new Date(_createdAt)) + ".txt";
	}

	public String createText() {
		StringBuilder builder = new StringBuilder(1024);
		builder.append("データ移行レポート\r\n");
		builder.append("日時: ").append(formatDate(_createdAt)).append("\r\n");
		builder.append("操作: ").append(_operationType).append("\r\n");
		builder.append("判定: ").append(_sourceType.name()).append("\r\n");
		builder.append("結果: ").append(_succeed ? "成功" : "失敗").append("\r\n");
		builder.append("結果コード: ").append(_resultCode).append("\r\n");
		// The source and destination lines, and the three failure lines below, appear only when
		// set, so a report that never got setFailure shows no failure lines.
		if (_sourceUri != null) {
			builder.append("読込元: ").append(_sourceUri).append("\r\n");
		}
		if (_destinationUri != null) {
			builder.append("保存先: ").append(_destinationUri).append("\r\n");
		}
		builder.append("確認ファイル数: ").append(_checkedFileCount).append("\r\n");
		builder.append("検証ファイル数: ").append(_verifiedFileCount).append("\r\n");
		builder.append("変換件数: ").append(_convertedCount).append("\r\n");
		builder.append("スキップ件数: ").append(_skippedCount).append("\r\n");
		builder.append("警告件数: ").append(_warnings.size()).append("\r\n");
		builder.append("エラー件数: ").append(_errors.size()).append("\r\n");
		if (_failureStage != null) {
			builder.append("失敗段階: ").append(_failureStage).append("\r\n");
		}
		if (_failureName != null) {
			builder.append("対象名: ").append(_failureName).append("\r\n");
		}
		if (_failureMessage != null) {
			builder.append("詳細: ").append(_failureMessage).append("\r\n");
		}
		appendList(builder, "警告", _warnings);
		appendList(builder, "エラー", _errors);
		return builder.toString();
	}

	private void appendList(StringBuilder builder, String title, List<String> items) {
		// An empty list emits no heading at all, while the count lines above still show zero for
		// it.
		if (items.isEmpty()) {
			return;
		}
		builder.append(title).append(":\r\n");
		for (String item : items) {
			builder.append("- ").append(item).append("\r\n");
		}
	}

	private String formatDate(long timeMillis) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN).format(new Date(timeMillis));
	}
}
