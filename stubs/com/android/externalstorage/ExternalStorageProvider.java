/*
 * Serves each volume given to addVolume as a document root backed by a plain folder. For document
 * queries, opening, creating, deleting and renaming, fileOf turns a "volume:path" id into a file.
 * The volume map is static and read under the class lock, so volumes added before or after the
 * provider starts are seen alike.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Android's external-storage documents provider (part of the host system, not
 * available here). It serves the authority `com.android.externalstorage.documents` over plain
 * folders: each volume (e.g. "primary", or a removable "ABCD-1234") is one folder, and a document
 * id is "volume:relative/path", as on Android. The host adds the volumes.
 */
public class ExternalStorageProvider extends DocumentsProvider
{
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	private static final Map<String, File> VOLUMES = new LinkedHashMap<>();

	private static final String[] DEFAULT_ROOT_PROJECTION = {
		Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID,
	};
	private static final String[] DEFAULT_DOCUMENT_PROJECTION = {
		Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
		Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE,
	};

	/** Serves the folder dir as the volume id. */
	public static synchronized void addVolume(String id, File dir)
	{
		dir.mkdirs();
		VOLUMES.put(id, dir);
	}

	@Override
	public boolean onCreate()
	{
		// Does no set-up and finds no volumes, unlike Android's provider, which discovers mounted
		// storage itself; here only addVolume supplies them.
		return true;
	}

	@Override
	public Cursor queryRoots(String[] projection)
	{
		MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
		synchronized (ExternalStorageProvider.class) {
			for (String id : VOLUMES.keySet()) {
				// The root title is the bare volume id, where Android shows the volume's
				// description, and no icon or free-space columns are filled.
				result.newRow()
					.add(Root.COLUMN_ROOT_ID, id)
					.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD)
					.add(Root.COLUMN_TITLE, id)
					.add(Root.COLUMN_DOCUMENT_ID, id + ":");
			}
		}
		return result;
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException
	{
		MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
		addRow(result, documentId, fileOf(documentId));
		return result;
	}

	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
		throws FileNotFoundException
	{
		MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
		File[] children = fileOf(parentDocumentId).listFiles();
		if (children != null) {
			for (File child : children) {
				addRow(result, childId(parentDocumentId, child.getName()), child);
			}
		}
		return result;
	}

	@Override
	public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
		throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String createDocument(String parentDocumentId, String mimeType, String displayName)
		throws FileNotFoundException
	{
		File parent = fileOf(parentDocumentId);
		File file = new File(parent, displayName);
		// Like Android, a name that is taken gets " (1)", " (2)" ... before its extension.
		for (int n = 1; file.exists(); n++) {
			int dot = displayName.lastIndexOf('.');
			String name = (dot > 0 && !Document.MIME_TYPE_DIR.equals(mimeType))
				? displayName.substring(0, dot) + " (" + n + ")" + displayName.substring(dot)
				: displayName + " (" + n + ")";
			file = new File(parent, name);
		}
		try {
			boolean created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
			if (!created) {
				throw new FileNotFoundException("cannot create " + file);
			}
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return childId(parentDocumentId, file.getName());
	}

	@Override
	public void deleteDocument(String documentId) throws FileNotFoundException
	{
		if (!delete(fileOf(documentId))) {
			throw new FileNotFoundException("cannot delete " + documentId);
		}
	}

	@Override
	public String renameDocument(String documentId, String displayName) throws FileNotFoundException
	{
		File file = fileOf(documentId);
		File renamed = new File(file.getParentFile(), displayName);
		if (!file.renameTo(renamed)) {
			throw new FileNotFoundException("cannot rename " + documentId);
		}
		return childId(documentId.substring(0, documentId.lastIndexOf(file.getName())), displayName);
	}

	@Override
	public boolean isChildDocument(String parentDocumentId, String documentId)
	{
		String parent = parentDocumentId.endsWith(":") || parentDocumentId.endsWith("/")
			? parentDocumentId : parentDocumentId + "/";
		return documentId.startsWith(parent);
	}

	@Override
	public String getDocumentType(String documentId) throws FileNotFoundException
	{
		return mimeTypeOf(fileOf(documentId));
	}

	private static String childId(String parentDocumentId, String name)
	{
		return parentDocumentId.endsWith(":") || parentDocumentId.endsWith("/")
			? parentDocumentId + name : parentDocumentId + "/" + name;
	}

	private static File fileOf(String documentId) throws FileNotFoundException
	{
		int colon = documentId.indexOf(':');
		File root;
		synchronized (ExternalStorageProvider.class) {
			root = colon < 0 ? null : VOLUMES.get(documentId.substring(0, colon));
		}
		if (root == null) {
			throw new FileNotFoundException("no volume for " + documentId);
		}
		String path = documentId.substring(colon + 1);
		File file = path.isEmpty() ? root : new File(root, path);
		if (!file.exists()) {
			throw new FileNotFoundException("missing " + documentId);
		}
		return file;
	}

	private static void addRow(MatrixCursor result, String documentId, File file)
	{
		int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
			| (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
		String name = documentId.endsWith(":") ? documentId.substring(0, documentId.length() - 1) : file.getName();
		result.newRow()
			.add(Document.COLUMN_DOCUMENT_ID, documentId)
			.add(Document.COLUMN_MIME_TYPE, mimeTypeOf(file))
			.add(Document.COLUMN_DISPLAY_NAME, name)
			.add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
			.add(Document.COLUMN_FLAGS, flags)
			.add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length());
	}

	private static String mimeTypeOf(File file)
	{
		if (file.isDirectory()) {
			return Document.MIME_TYPE_DIR;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null
			: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		return type != null ? type : "application/octet-stream";
	}

	private static boolean delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
