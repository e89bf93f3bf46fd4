/*
 * Copies a directory tree from one storage location to another, file by file, and reports progress
 * to an optional listener. countFiles gives the number of regular files in a tree; the caller
 * passes a total into either public copy method, which only forwards it to the listener. The copy
 * walks directories recursively, creating each subdirectory before copying into it. It stops at
 * the first failure and returns that ExecutingResult, while null means everything was copied. One
 * instance reuses a single 8 KB buffer and a copied-file counter that keeps growing across every
 * copy it makes.
 */
package jp.co.bratavia.bu01a.migration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * Internal.
 * Copies a storage tree and reports progress.
 */
public final class StorageTreeCopier {
	public interface ProgressListener {
		public abstract void onProgress(int copiedFileCount, int totalFileCount);
	}

	private enum FileCopyMode {
		PRESERVE_DISPLAY_NAME,
		NORMALIZE_FILE_NAME
	}

	private final byte[] _buffer;
	private final ProgressListener _listener;
	private int _copiedCount;

	public StorageTreeCopier(ProgressListener listener) {
		_buffer = new byte[8192];
		_listener = listener;
	}

	public int countFiles(StorageAccessor source) {
		if (source == null || !source.exists()) {
			return 0;
		}
		// A file counts as one, and a directory sums its children recursively; a missing entry or
		// a null listing adds zero.
		if (source.isFile()) {
			return 1;
		}
		StorageAccessor[] files = source.listFiles();
		if (files == null) {
			return 0;
		}
		int count = 0;
		for (StorageAccessor file : files) {
			count += countFiles(file);
		}
		return count;
	}

	public ExecutingResult copyDirectory(StorageAccessor source, StorageAccessor destination, int totalFileCount) {
		return copyDirectory(source, destination, totalFileCount, FileCopyMode.PRESERVE_DISPLAY_NAME);
	}

	public ExecutingResult copyDirectoryWithNormalizedFileNames(
			StorageAccessor source,
			StorageAccessor destination,
			int totalFileCount) {
		return copyDirectory(source, destination, totalFileCount, FileCopyMode.NORMALIZE_FILE_NAME);
	}

	private ExecutingResult copyDirectory(
			StorageAccessor source,
			StorageAccessor destination,
			int totalFileCount,
			FileCopyMode copyMode) {
		StorageAccessor[] files = source.listFiles();
		if (files == null) {
			// A null listing fails the whole copy with code 3 and the directory's name.
			return ExecutingResult.createFailedResult(
					null,
					3,
					source.getName());
		}

		for (StorageAccessor file : files) {
			if (file == null) {
				continue;
			}
			ExecutingResult result = null;
			if (file.isDirectory()) {
				StorageAccessor child = destination.createDirectory(file.getName());
				if (child == null) {
					result = ExecutingResult.createFailedResult(
							null,
							1,
							file.getName());
				} else {
					result = copyDirectory(file, child, totalFileCount, copyMode);
				}
			} else {
				result = copyFile(file, destination, totalFileCount, copyMode);
			}
			// Any non-null result from a subdirectory or a file ends the loop and is passed
			// straight up, and files already copied stay in place.
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private ExecutingResult copyFile(
			StorageAccessor source,
			StorageAccessor destination,
			int totalFileCount,
			FileCopyMode copyMode) {
		String name = source.getName();
		StorageAccessor target = createTargetFile(destination, name, copyMode);
		if (target == null) {
			return ExecutingResult.createFailedResult(
					null,
					4,
					name);
		}

		InputStreamAccessor reader = null;
		OutputStreamAccessor writer = null;
		try {
			reader = source.createInputStreamAccessor();
			writer = target.createOutputStreamAccessor(false);
			InputStream inputStream = reader.getInputStream();
			OutputStream outputStream = writer.getOutputStream();
			int readSize = 0;
			// read returns -1 only at end of stream, so a read of zero bytes writes nothing and
			// the loop continues.
			while ((readSize = inputStream.read(_buffer)) >= 0) {
				outputStream.write(_buffer, 0, readSize);
			}
		} catch (FileNotFoundException e) {
			MethodLog.e(
					"copyFile open failed. from:%s to:%s msg:%s",
					source.getUri(),
					target.getUri(),
					e.getMessage());
			return ExecutingResult.createFailedResult(
					e,
					7,
					name);
		} catch (IOException e) {
			MethodLog.e(
					"copyFile io failed. from:%s to:%s msg:%s",
					source.getUri(),
					target.getUri(),
					e.getMessage());
			return ExecutingResult.createFailedResult(
					e,
					4,
					name);
		} finally {
			// Both streams are closed on every path, including the early returns from the catch
			// blocks.
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}

		// A file is counted only after a complete copy, so with a ten-file total the listener
		// receives (3, 10) after the third file succeeds.
		++_copiedCount;
		if (_listener != null) {
			_listener.onProgress(_copiedCount, totalFileCount);
		}
		return null;
	}

	/**
	 * Creates the target file; in normalize mode the name is split into
	 * base name and extension before creation.
	 */
	private StorageAccessor createTargetFile(
			StorageAccessor parent,
			String displayName,
			FileCopyMode copyMode) {
		if (copyMode == FileCopyMode.NORMALIZE_FILE_NAME) {
			String[] splitted = splitFileName(displayName);
			if (splitted != null) {
				return parent.createFile(null, splitted[0], splitted[1]);
			}
		}
		return parent.createFileWithDisplayName(null, displayName);
	}

	private String[] splitFileName(String displayName) {
		int index = displayName.lastIndexOf('.');
		// A dot split takes precedence: report.v2.txt gives report.v2 and txt. An underscore is
		// tried only when the dot test fails, and only for json, dat, txt, csv or apk. So
		// data_json gives data and json, while data_bin gives null and the display name is used
		// unchanged.
		if (index > 0 && index < (displayName.length() - 1)) {
			return new String[] {
				displayName.substring(0, index),
				displayName.substring(index + 1)
			};
		}
		index = displayName.lastIndexOf('_');
		if (index > 0 && index < (displayName.length() - 1)) {
			String extension = displayName.substring(index + 1);
			if ("json".equals(extension)
					|| "dat".equals(extension)
					|| "txt".equals(extension)
					|| "csv".equals(extension)
					|| "apk".equals(extension)) {
				return new String[] {
					displayName.substring(0, index),
					extension
				};
			}
		}
		return null;
	}
}
