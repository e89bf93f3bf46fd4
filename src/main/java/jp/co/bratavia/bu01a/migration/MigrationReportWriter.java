/*
 * Saves one MigrationOperationReport as a UTF-8 text file, named by createFileName, in the
 * bu01/migration_log directory obtained from the StorageManager. Each failure returns false
 * instead of throwing, whether the directory or file cannot be obtained or an exception occurs
 * while writing. A return of true means the text was written and flushed.
 */
package jp.co.bratavia.bu01a.migration;

import java.io.OutputStream;

import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;

/**
 * Saves migration reports into the migration log directory.
 * Internal.
 */
public final class MigrationReportWriter {
	private static final String REPORT_DIRECTORY_PATH = "bu01/migration_log";

	public boolean writeImportReport(StorageManager strage, MigrationOperationReport report) {
		StorageAccessor logDir = strage.createDirectory(false, REPORT_DIRECTORY_PATH);
		if (logDir == null) {
			return false;
		}
		String fileName = report.createFileName();
		StorageAccessor file = logDir.createFileWithDisplayName(null, fileName);
		if (file == null) {
			return false;
		}
		OutputStreamAccessor writer = null;
		try {
			writer = file.createOutputStreamAccessor(false);
			OutputStream outputStream = writer.getOutputStream();
			outputStream.write(report.createText().getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block runs on success and failure alike, so the stream accessor is
			// closed even when the write throws.
			if (writer != null) {
				writer.close();
			}
		}
		return true;
	}
}
