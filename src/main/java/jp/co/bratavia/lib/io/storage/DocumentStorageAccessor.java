/*
 * Implements the StorageAccessor operations over a document tree reached through the Storage
 * Access Framework. Each accessor holds a DocumentFile and its slash-separated path relative to
 * the tree root. Paths become document IDs by joining them to the tree's document ID, so most
 * lookups build a document Uri directly and fall back to searching a parent's children by display
 * name. listFiles fills a SharedCache, keyed by parent path, that all accessors derived from one
 * create call share. Child accessors carry the cached type and time so exists, isFile and
 * getLastModified can answer without a provider call, while create, rename and remove drop the
 * affected cache entries.
 */
package jp.co.bratavia.lib.io.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.bratavia.lib.io.stream.DocumentOutputStreamAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class DocumentStorageAccessor extends StorageAccessor
{
	/**
	 * Marker meaning the type has not been read. Any other value (1 for file, 2 for directory, as
	 * isFile and isDirectory read it) makes exists return true without asking the provider.
	 */
	private static final int TYPE_UNKNOWN		= -1;
	/**
	 * Marker meaning no time is known, so getLastModified asks the DocumentFile; a listing row
	 * whose modified column is null is also stored as this value.
	 */
	private static final long LAST_MODIFIED_UNKNOWN = Long.MIN_VALUE;

	/**
	 * One row of a directory listing as kept in the shared cache: enough to rebuild a child
	 * accessor (document ID, path from the tree root, type code, time) without querying the
	 * provider.
	 */
	private static class CachedChildInfo
	{
		private final String _documentId;
		private final String _relativePath;
		private final int _type;
		private final long _lastModified;

		private CachedChildInfo(String documentId, String relativePath, int type, long lastModified)
		{
			_documentId = documentId;
			_relativePath = relativePath;
			_type = type;
			_lastModified = lastModified;
		}
	}

	/**
	 * Map from a directory's relative path to the children last listed for it, with "" as the tree
	 * root; every method is synchronized so accessors used from several threads share one
	 * consistent map.
	 */
	private static class SharedCache
	{
		private final HashMap<String, CachedChildInfo[]> _childInfoHash = new HashMap<String, CachedChildInfo[]>();

		private synchronized CachedChildInfo[] getChildInfoArray(String relativePath)
		{
			// Null means the directory has not been listed since its last invalidation, which
			// listFiles treats as a miss.
			return _childInfoHash.get(relativePath);
		}

		private synchronized void putChildInfoArray(String relativePath, CachedChildInfo[] childInfoArray)
		{
			// The map keeps the array passed in, so later in-place edits by
			// sharedCacheDirectoryEntry are seen by every reader of that key.
			_childInfoHash.put(relativePath, childInfoArray);
		}

		private synchronized void invalidateDirectory(String relativePath)
		{
			// Drops only the listing of this exact directory, not of its subdirectories; slashes
			// are trimmed first so "a/b/" and "/a/b" both hit the key "a/b".
			_childInfoHash.remove(normalizePath(relativePath));
		}

		private synchronized void invalidatePath(String relativePath)
		{
			String path = normalizePath(relativePath);
			// For the root the prefix stays empty and only the "" key matches; otherwise "a/b"
			// removes "a/b" and every key under "a/b/" but leaves a sibling such as "a/bc".
			String prefix = path.length() == 0 ? "" : path + "/";
			// Keys are gathered first and removed in a second loop because removing from the map
			// while iterating its keySet would throw ConcurrentModificationException.
			ArrayList<String> keyList = new ArrayList<String>();
			for (String key : _childInfoHash.keySet())
			{
				if (StringTool.equals(key, path) || (prefix.length() != 0 && key.startsWith(prefix)))
				{
					keyList.add(key);
				}
			}
			for (String key : keyList)
			{
				_childInfoHash.remove(key);
			}
		}

		private static String normalizePath(String path)
		{
			return StringTool.isEmpty(path) ? "" : trimSlash(path);
		}

		/**
		 * Example: "//a/b//" gives "a/b", and "///" gives "" because the second loop stops at
		 * startIndex; inner slashes are kept, so "a//b" is unchanged.
		 */
		private static String trimSlash(String path)
		{
			int startIndex = 0;
			int endIndex = path.length();
			while (startIndex < endIndex && path.charAt(startIndex) == '/')
			{
				++startIndex;
			}
			while (endIndex > startIndex && path.charAt(endIndex - 1) == '/')
			{
				--endIndex;
			}
			return path.substring(startIndex, endIndex);
		}
	}

	/** context */
	private Context _context;
	/** DocumentFile */
	private DocumentFile _docFile;
	/**
	 * Tree from which this accessor and all derived ones were built; when it is null, path-to-ID
	 * conversion returns null and only DocumentFile calls are used.
	 */
	private Uri _treeUri;
	/** relative item path from tree. empty means tree root directory */
	private String _dirpath;
	/** cached document type. 1:file 2:directory */
	private int _cachedType = TYPE_UNKNOWN;
	/** cached lastModified */
	private long _cachedLastModified = LAST_MODIFIED_UNKNOWN;
	/** shared directory cache. all accessors created from one tree share it */
	private SharedCache _sharedCache;


	/**
	 * The path is normalized here so _dirpath never has leading or trailing slashes, which getName
	 * and getParentRelativePath rely on.
	 */
	private DocumentStorageAccessor(Context context, DocumentFile docFile, Uri treeUri, String dirpath, SharedCache sharedCache)
	{
		_context = context;
		_docFile = docFile;
		_treeUri = treeUri;
		_dirpath = normalizeRelativePath(dirpath);
		_sharedCache = sharedCache;
	}


	private DocumentStorageAccessor createStorageAccessor(DocumentFile docFile)
	{
		// The path comes from docFile's document ID, falling back to this accessor's own _dirpath
		// when the ID cannot be mapped.
		return createStorageAccessor(docFile, createRelativePathWithDocumentFile(docFile));
	}

	private DocumentStorageAccessor createStorageAccessor(DocumentFile docFile, String relativePath)
	{
		return createStorageAccessor(docFile, relativePath, TYPE_UNKNOWN, LAST_MODIFIED_UNKNOWN);
	}

	private DocumentStorageAccessor createStorageAccessor(DocumentFile docFile, String relativePath, int type, long lastModified)
	{
		return createStorageAccessor(docFile, relativePath, type, lastModified, null);
	}

	/**
	 * Every derived accessor is built here, sharing context, tree Uri, cache and file name creator
	 * with this one and seeded with the given type and time. When a document ID is given, the
	 * matching row in the parent's cached listing, if that listing exists, is overwritten with
	 * these values.
	 */
	private DocumentStorageAccessor createStorageAccessor(DocumentFile docFile, String relativePath, int type, long lastModified, String documentId)
	{
		if (docFile == null)
		{
			// A null DocumentFile yields no accessor, since every accessor method dereferences
			// _docFile.
			MethodLog.e("DocumentFile is null. treeUri:%s", _treeUri == null ? "null" : _treeUri);
			return null;
		}

		DocumentStorageAccessor accessor = new DocumentStorageAccessor(_context, docFile, _treeUri, normalizeRelativePath(relativePath), _sharedCache);
		accessor._cachedType = type;
		accessor._cachedLastModified = lastModified;
		accessor.setFileNameCreater(getFileNameCreater());
		if (documentId != null && relativePath != null)
		{
			sharedCacheDirectoryEntry(relativePath, documentId, type, lastModified);
		}
		return accessor;
	}

	@Override
	public boolean exists()
	{
		// A known type means the document was seen in a listing or just opened or created; the
		// value is not refreshed, so only this accessor's own doRemove makes exists consult the
		// provider again.
		if (_cachedType != TYPE_UNKNOWN)
		{
			return true;
		}
		return _docFile.exists();
	}

	@Override
	public boolean canRead()
	{
		// Permissions are never cached and always go to the provider.
		return _docFile.canRead();
	}

	@Override
	public boolean canWrite()
	{
		return _docFile.canWrite();
	}

	@Override
	public boolean isFile()
	{
		if (_cachedType != TYPE_UNKNOWN)
		{
			return _cachedType == 1;
		}
		return _docFile.isFile();
	}

	@Override
	public boolean isDirectory()
	{
		if (_cachedType != TYPE_UNKNOWN)
		{
			return _cachedType == 2;
		}
		return _docFile.isDirectory();
	}

	@Override
	public int getStyle()
	{
		return 2;
	}

	@Override
	public Uri getUri()
	{
		// Whenever a tree is set this is the tree Uri, identical for every accessor from that
		// tree; getDocumentUri gives the document's own Uri.
		return _treeUri == null ? _docFile.getUri() : _treeUri;
	}

	/**
	 * DocumentFileのuri(document uri)を取得します。
	 * 
	 * @return Uriを返します。
	 */
	public Uri getDocumentUri()
	{
		return _docFile != null ? _docFile.getUri() : null;
	}

	@Override
	public String getName()
	{
		// With no display name from the provider, the last segment of the relative path is used,
		// e.g. "a/b/c.txt" gives "c.txt"; the nameless tree root gives "".
		String name = _docFile.getName();
		if (StringTool.isEmpty(name))
		{
			if (StringTool.isEmpty(_dirpath))
			{
				return "";
			}
			else
			{
				int index = _dirpath.lastIndexOf('/');
				return index < 0 ? _dirpath : _dirpath.substring(index + 1);
			}
		}
		else
		{
			return name;
		}
	}

	@Override
	public long getLastModified()
	{
		// Times from a listing are returned as they were at query time.
		if (_cachedLastModified != LAST_MODIFIED_UNKNOWN)
		{
			return _cachedLastModified;
		}
		return _docFile.lastModified();
	}

	@Override
	public StorageAccessor[] listFiles()
	{
		CachedChildInfo[] cachedChildInfoArray = _sharedCache.getChildInfoArray(_dirpath);
		if (cachedChildInfoArray != null)
		{
			// 親ディレクトリ単位でキャッシュを持つ。
			// 同一treeDocumentUriから生成されたアクセサは同じキャッシュを共有し、変更系操作で親ディレクトリ単位の無効化を行う。
			return createStorageAccessorArray(cachedChildInfoArray);
		}

		// Despite its name this holds the directory's document ID, e.g. tree ID "vol:Docs" with
		// path "a/b" gives "vol:Docs/a/b".
		String relativePath = createDocumentIdForRelativePath(_dirpath);
		if (relativePath != null && _treeUri != null)
		{
			// ファイルの種類や更新日時の取得に必要な列だけを要求する。名前は相対パスから作れる。
			String[] projection = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED };
			Cursor cursor = null;
			try
			{
				// Children are queried through the tree Uri, so the grant on the tree covers the
				// query.
				Uri queryUri = DocumentsContract.buildChildDocumentsUriUsingTree(_treeUri, relativePath);
				cursor = _context.getContentResolver().query(queryUri, projection, null, null, null);
				if (cursor == null)
				{
					return null;
				}

				ArrayList<CachedChildInfo> cachedChildInfoList = new ArrayList<CachedChildInfo>();
				ArrayList<StorageAccessor> accessorList = new ArrayList<StorageAccessor>();
				while (cursor.moveToNext())
				{
					// Column indexes follow the projection order: 0 is the ID, 1 the MIME type, 2
					// the modified time.
					String documentId = cursor.getString(0);
					if (documentId == null)
					{
						continue;
					}

					// The child's path is the part of its ID after the tree ID; an ID that does
					// not start with the tree ID maps to this directory's own path instead.
					String childRelativePath = createRelativePathWithDocumentId(documentId);
					if (childRelativePath == null)
					{
						continue;
					}

					String mimeType = cursor.isNull(1) ? null : cursor.getString(1);
					long lastModified = cursor.isNull(2) ? LAST_MODIFIED_UNKNOWN : cursor.getLong(2);
					// Any MIME type other than the directory type, including null, is counted as a
					// file (type 1).
					int type = Document.MIME_TYPE_DIR.equals(mimeType) ? 2 : 1;
					Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(_treeUri, documentId);
					// Passing the document ID makes createStorageAccessor try to update the cached
					// listing of the child's parent, which is normally absent here because this
					// listing just missed.
					DocumentStorageAccessor accessor = createStorageAccessor(DocumentFile.fromSingleUri(_context, documentUri), childRelativePath, type, lastModified, documentId);
					if (accessor != null)
					{
						accessorList.add(accessor);
						cachedChildInfoList.add(new CachedChildInfo(documentId, childRelativePath, type, lastModified));
					}
				}

				// The listing is stored only after the cursor has been fully read, so a query that
				// throws leaves no partial entry; an empty directory stores an empty array, which
				// later counts as a hit.
				_sharedCache.putChildInfoArray(_dirpath, cachedChildInfoList.toArray(new CachedChildInfo[cachedChildInfoList.size()]));
				return accessorList.toArray(new StorageAccessor[accessorList.size()]);
			}
			catch (Exception e)
			{
				// Any query failure returns null, and the finally block still closes the cursor.
				MethodLog.e("listFiles failed. uri:%s", _docFile.getUri());
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		// Without a usable tree ID, children come from DocumentFile.listFiles with paths derived
		// from their Uris and no cached type, and nothing is put in the shared cache.
		DocumentFile[] docList = _docFile.listFiles();
		if (docList == null)
		{
			return null;
		}
		StorageAccessor[] sarray = new StorageAccessor[docList.length];
		for (int index = 0; index < sarray.length; ++index)
		{
			sarray[index] = createStorageAccessor(docList[index]);
		}
		return sarray;
	}

	/**
	 * Each call builds new DocumentFile objects and accessors from the cached rows; passing each
	 * ID also writes the row back into its parent's cached array with the same values.
	 */
	private StorageAccessor[] createStorageAccessorArray(CachedChildInfo[] cachedChildInfoArray)
	{
		StorageAccessor[] accessorArray = new StorageAccessor[cachedChildInfoArray.length];
		for (int index = 0; index < accessorArray.length; ++index)
		{
			CachedChildInfo cachedChildInfo = cachedChildInfoArray[index];
			Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(_treeUri, cachedChildInfo._documentId);
			accessorArray[index] = createStorageAccessor(
				DocumentFile.fromSingleUri(_context, documentUri),
				cachedChildInfo._relativePath,
				cachedChildInfo._type,
				cachedChildInfo._lastModified,
				cachedChildInfo._documentId
			);
		}
		return accessorArray;
	}

	/**
	 * Same trimming as SharedCache.trimSlash, with null or empty giving "".
	 */
	private String normalizeRelativePath(String dirpath)
	{
		if (StringTool.isEmpty(dirpath))
		{
			return "";
		}

		int startIndex = 0;
		int endIndex = dirpath.length();
		while (startIndex < endIndex && dirpath.charAt(startIndex) == '/')
		{
			++startIndex;
		}
		while (endIndex > startIndex && dirpath.charAt(endIndex - 1) == '/')
		{
			--endIndex;
		}
		return dirpath.substring(startIndex, endIndex);
	}

	/**
	 * Examples: ("a/", "/b.txt") gives "a/b.txt", ("", "b") gives "b" and ("a", "") gives "a"; a
	 * multi-segment path such as "x/y" may be appended as is.
	 */
	private String appendRelativePath(String dirpath, String path)
	{
		String currentPath = normalizeRelativePath(dirpath);
		String targetPath = normalizeRelativePath(path);
		if (currentPath.length() == 0)
		{
			return targetPath;
		}
		if (targetPath.length() == 0)
		{
			return currentPath;
		}
		return currentPath + '/' + targetPath;
	}

	private String buildRelativePath(String path)
	{
		return appendRelativePath(_dirpath, path);
	}

	/**
	 * "a/b/c" gives "a/b", while "c" and the root both give "".
	 */
	private String getParentRelativePath()
	{
		if (StringTool.isEmpty(_dirpath))
		{
			return "";
		}

		int index = _dirpath.lastIndexOf('/');
		return index < 0 ? "" : _dirpath.substring(0, index);
	}

	/**
	 * Returns null when there is no tree Uri or getTreeDocumentId rejects it with
	 * IllegalArgumentException. The ID is built by joining strings, so it names a real document
	 * only where the provider's IDs follow that layout; callers therefore check exists and fall
	 * back to a search by display name.
	 */
	private String createDocumentIdForRelativePath(String relativePath)
	{
		if (_treeUri == null)
		{
			return null;
		}

		String treeDocumentId = null;
		try
		{
			treeDocumentId = DocumentsContract.getTreeDocumentId(_treeUri);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		if (StringTool.isEmpty(treeDocumentId))
		{
			return null;
		}

		String normalizedRelativePath = normalizeRelativePath(relativePath);
		if (normalizedRelativePath.length() == 0)
		{
			return treeDocumentId;
		}
		// Example: "vol:" with "a/b" gives "vol:a/b", whereas "vol:Docs" with "a/b" gives
		// "vol:Docs/a/b".
		if (treeDocumentId.endsWith(":"))
		{
			// 末尾が':'のtreeDocumentIdにはslashを挟まずに連結する。
			return treeDocumentId + normalizedRelativePath;
		}
		return treeDocumentId + '/' + normalizedRelativePath;
	}

	private Uri createDocumentUriForRelativePath(String relativePath)
	{
		String documentId = createDocumentIdForRelativePath(relativePath);
		if (documentId == null)
		{
			return null;
		}
		return DocumentsContract.buildDocumentUriUsingTree(_treeUri, documentId);
	}

	/**
	 * The returned DocumentFile may point to a document that does not exist, so callers check
	 * exists before use; an empty path returns this accessor's own DocumentFile.
	 */
	private DocumentFile openDirectDocumentFile(String relativePath)
	{
		String normalizedRelativePath = normalizeRelativePath(relativePath);
		if (normalizedRelativePath.length() == 0)
		{
			return _docFile;
		}

		Uri documentUri = createDocumentUriForRelativePath(normalizedRelativePath);
		if (documentUri == null)
		{
			return null;
		}
		return DocumentFile.fromSingleUri(_context, documentUri);
	}

	private DocumentFile createDocumentFile(Uri documentUri)
	{
		return documentUri == null ? null : DocumentFile.fromSingleUri(_context, documentUri);
	}

	/**
	 * Scans every child of the parent comparing display names and returns the first match with a
	 * non-null ID. Gives null on no match, no tree, or any query error, at the cost of one
	 * provider query per call.
	 */
	private DocumentFile findChildDocumentFile(String parentRelativePath, String targetName)
	{
		if (_treeUri == null)
		{
			return null;
		}

		String parentDocumentId = createDocumentIdForRelativePath(parentRelativePath);
		if (parentDocumentId == null)
		{
			return null;
		}

		String[] projection = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME };
		Cursor cursor = null;
		try
		{
			Uri queryUri = DocumentsContract.buildChildDocumentsUriUsingTree(_treeUri, parentDocumentId);
			cursor = _context.getContentResolver().query(queryUri, projection, null, null, null);
			if (cursor == null)
			{
				return null;
			}

			while (cursor.moveToNext())
			{
				String name = cursor.isNull(1) ? null : cursor.getString(1);
				if (!StringTool.equals(targetName, name))
				{
					continue;
				}

				String childDocumentId = cursor.getString(0);
				if (childDocumentId != null)
				{
					return createDocumentFile(DocumentsContract.buildDocumentUriUsingTree(_treeUri, childDocumentId));
				}
			}
		}
		catch (Exception e)
		{
			MethodLog.e("findChildDocumentFile failed. parent:%s child:%s", parentRelativePath, targetName);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The ID is read from the Uri; a Uri that getDocumentId rejects maps to this accessor's own
	 * path.
	 */
	private String createRelativePathWithDocumentFile(DocumentFile docFile)
	{
		if (docFile == null || _treeUri == null)
		{
			return _dirpath;
		}
		String documentId = null;
		try
		{
			documentId = DocumentsContract.getDocumentId(docFile.getUri());
		}
		catch (IllegalArgumentException e)
		{
			return _dirpath;
		}
		return createRelativePathWithDocumentId(documentId);
	}

	/**
	 * Reverse of createDocumentIdForRelativePath: with tree "vol:Docs", "vol:Docs/a/b" gives
	 * "a/b", "vol:Docs" gives "", and an ID outside the tree gives _dirpath.
	 */
	private String createRelativePathWithDocumentId(String documentId)
	{
		if (documentId == null || _treeUri == null)
		{
			return _dirpath;
		}

		String treeDocumentId = null;
		try
		{
			treeDocumentId = DocumentsContract.getTreeDocumentId(_treeUri);
		}
		catch (IllegalArgumentException e)
		{
			return _dirpath;
		}

		if (StringTool.equals(treeDocumentId, documentId))
		{
			return "";
		}

		String prefix = treeDocumentId + '/';
		if (documentId.startsWith(prefix))
		{
			return documentId.substring(prefix.length());
		}
		// 末尾が':'のtreeDocumentIdでは、slashを挟まずに続く部分を相対パスとする。
		if (treeDocumentId.endsWith(":") && documentId.startsWith(treeDocumentId))
		{
			return documentId.substring(treeDocumentId.length());
		}

		return _dirpath;
	}

	/**
	 * Keeps an existing cached listing in step with a newly built accessor by replacing the row
	 * whose last path segment equals the child's name. Nothing changes when the parent has no
	 * cached listing or no row of that name, because new names are not appended.
	 */
	private void sharedCacheDirectoryEntry(String relativePath, String documentId, int type, long lastModified)
	{
		if (relativePath == null || documentId == null)
		{
			return;
		}

		String childName = relativePath;
		String parentRelativePath = "";
		int separatorIndex = relativePath.lastIndexOf('/');
		if (separatorIndex >= 0)
		{
			parentRelativePath = relativePath.substring(0, separatorIndex);
			childName = relativePath.substring(separatorIndex + 1);
		}

		CachedChildInfo[] cachedChildInfoArray = _sharedCache.getChildInfoArray(parentRelativePath);
		if (cachedChildInfoArray == null)
		{
			return;
		}

		for (int index = 0; index < cachedChildInfoArray.length; ++index)
		{
			CachedChildInfo cachedChildInfo = cachedChildInfoArray[index];
			String name = cachedChildInfo._relativePath;
			int childSeparatorIndex = name.lastIndexOf('/');
			if (childSeparatorIndex >= 0)
			{
				name = name.substring(childSeparatorIndex + 1);
			}
			if (StringTool.equals(name, childName))
			{
				// The array is edited in place and the map already holds that same array, so the
				// put only stores it again.
				cachedChildInfoArray[index] = new CachedChildInfo(documentId, relativePath, type, lastModified);
				_sharedCache.putChildInfoArray(parentRelativePath, cachedChildInfoArray);
				return;
			}
		}
	}

	/**
	 * Drops the listing of the directory containing the path: "a/b/c.txt" drops "a/b", "c.txt"
	 * drops "", and the root path "" drops "" itself.
	 */
	private void invalidateParentDirectoryCache(String relativePath)
	{
		String path = normalizeRelativePath(relativePath);
		if (path.length() == 0)
		{
			_sharedCache.invalidateDirectory("");
			return;
		}

		int index = path.lastIndexOf('/');
		if (index < 0)
		{
			_sharedCache.invalidateDirectory("");
		}
		else
		{
			_sharedCache.invalidateDirectory(path.substring(0, index));
		}
	}

	/**
	 * Returns null when the base class check rejects dir. It first tries the joined path as a
	 * document ID, then walks dir one segment at a time matching display names; for dir "a/b" it
	 * finds "a" among this directory's children, then "b" among the children of "a".
	 */
	private DocumentFile openDirectoryDocumentFile(String dir)
	{
		if (!isDirectoryAccesable(dir, 2))
		{
			return null;
		}

		DocumentFile currentDocFile = openDirectDocumentFile(buildRelativePath(dir));
		if (currentDocFile != null && currentDocFile.exists() && currentDocFile.isDirectory())
		{
			return currentDocFile;
		}

		currentDocFile = _docFile;
		String currentRelativePath = _dirpath;
		for (String targetDirectoryName : dir.split("\\/"))
		{
			currentDocFile = findChildDocumentFile(currentRelativePath, targetDirectoryName);
			if (currentDocFile == null || !currentDocFile.isDirectory())
			{
				return null;
			}
			// The path advances by the requested name rather than the matched document's ID, so
			// the next search builds its parent ID from the joined path.
			currentRelativePath = appendRelativePath(currentRelativePath, targetDirectoryName);
		}
		return currentDocFile;
	}

	@Override
	public StorageAccessor openDirectory(String dir)
	{
		DocumentFile targetDocFile = openDirectoryDocumentFile(dir);
		if (targetDocFile == null)
		{
			return null;
		}

		String relativePath = buildRelativePath(dir);
		return createStorageAccessor(targetDocFile, relativePath, 2, LAST_MODIFIED_UNKNOWN);
	}

	/**
	 * Creates each missing segment in turn, each under the previous segment's Uri; existing
	 * segments must be directories. It stops at the first failure, keeping any directories already
	 * made.
	 */
	private DocumentFile createDirectoryDocumentFile(String dir)
	{
		if (!isDirectoryAccesable(dir, 2))
		{
			return null;
		}

		DocumentFile currentDocFile = _docFile;
		String currentRelativePath = _dirpath;
		String[] ary = dir.split("\\/");
		for (String targetDirectoryName : ary)
		{
			String nextRelativePath = appendRelativePath(currentRelativePath, targetDirectoryName);
			DocumentFile nextDocFile = openDirectDocumentFile(nextRelativePath);
			if (nextDocFile == null)
			{
				MethodLog.e(1, "failed to access directory:%s", nextRelativePath);
				return null;
			}
			if (!nextDocFile.exists())
			{
				try
				{
					Uri directoryUri = DocumentsContract.createDocument(
						_context.getContentResolver(),
						currentDocFile.getUri(),
						Document.MIME_TYPE_DIR,
						targetDirectoryName
					);
					nextDocFile = createDocumentFile(directoryUri);
					if (nextDocFile == null || !nextDocFile.isDirectory())
					{
						MethodLog.e(1, "failed to create directory:%s", dir);
						return null;
					}
					// The new directory changes its parent's listing, so that cached listing is
					// dropped.
					invalidateParentDirectoryCache(nextRelativePath);
					currentDocFile = nextDocFile;
				}
				catch (Exception e)
				{
					MethodLog.e(1, "failed to create directory:%s", dir);
					return null;
				}
			}
			else
			{
				if (!nextDocFile.isDirectory())
				{
					MethodLog.e(1, "path is not directory:%s", dir);
					return null;
				}
				currentDocFile = nextDocFile;
			}
			currentRelativePath = nextRelativePath;
		}
		return currentDocFile;
	}

	@Override
	public StorageAccessor createDirectory(String dir)
	{
		DocumentFile targetDocFile = createDirectoryDocumentFile(dir);
		if (targetDocFile == null)
		{
			return null;
		}

		String relativePath = buildRelativePath(dir);
		return createStorageAccessor(targetDocFile, relativePath, 2, LAST_MODIFIED_UNKNOWN);
	}

	/**
	 * Tries up to three names in order: the creator's open name, its create name if different,
	 * then the open name plus "." and ext. With the default creator, name "a" and ext "txt" these
	 * are "a.txt", then "a", then "a.txt.txt".
	 */
	@Override
	public StorageAccessor openFile(String dir, String name, String ext)
	{
		if (!isFileAccesable(name, ext))
		{
			return null;
		}

		DocumentFile targetDocFile;
		// An empty dir means this accessor itself; unlike createFile, no directory check is made
		// here.
		if (StringTool.isEmpty(dir))
		{
			targetDocFile = _docFile;
		}
		else
		{
			targetDocFile = openDirectoryDocumentFile(dir);
			if (targetDocFile == null)
			{
				return null;
			}
		}

		// Without a configured creator this accessor's own createFileNameForOpen and
		// createFileNameForCreate are used.
		IStorageFileNameCreater fileNameCreater = getFileNameCreater();
		if (fileNameCreater == null)
		{
			fileNameCreater = this;
		}

		String filename = null;
		String mimetype = createMimeType(ext);
		// 検索パターンとして複数名が必要な場合、準備する
		// 但し同じ場合は2度走らせない
		filename = fileNameCreater.createFileNameForOpen(this, name, ext, mimetype);
		String cfilename = fileNameCreater.createFileNameForCreate(this, name, ext, mimetype);
		// With an empty dir this is this accessor's own path.
		String relativeDirectory = buildRelativePath(dir);

		StorageAccessor accessor = openFileWithName(targetDocFile, relativeDirectory, filename);
		if (accessor != null)
		{
			return accessor;
		}

		if (!StringTool.equals(filename, cfilename))
		{
			accessor = openFileWithName(targetDocFile, relativeDirectory, cfilename);
			if (accessor != null)
			{
				return accessor;
			}
		}

		if (!StringTool.isEmpty(ext))
		{
			accessor = openFileWithName(targetDocFile, relativeDirectory, filename + "." + ext);
			if (accessor != null)
			{
				return accessor;
			}
		}
		return null;
	}

	/**
	 * The direct Uri is tried first, then a search by display name; on the second route the path
	 * is taken from the found document's ID.
	 */
	private StorageAccessor openFileWithName(DocumentFile parentDocFile, String parentRelativePath, String fileName)
	{
		if (StringTool.isEmpty(fileName))
		{
			return null;
		}

		String relativePath = appendRelativePath(parentRelativePath, fileName);
		DocumentFile targetDocFile = openDirectDocumentFile(relativePath);
		if (targetDocFile != null && targetDocFile.exists() && targetDocFile.isFile())
		{
			return createStorageAccessor(targetDocFile, relativePath, 1, LAST_MODIFIED_UNKNOWN);
		}

		targetDocFile = findChildDocumentFile(parentRelativePath, fileName);
		if (targetDocFile != null && targetDocFile.isFile())
		{
			relativePath = createRelativePathWithDocumentFile(targetDocFile);
			return createStorageAccessor(targetDocFile, relativePath, 1, LAST_MODIFIED_UNKNOWN);
		}
		return null;
	}

	private String createMimeType(String ext)
	{
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	/**
	 * Example with ext "txt": create name "a" gives "application/octet-stream" because it lacks
	 * ".txt", while "a.txt" gives the extension's type; an unknown extension also gives
	 * octet-stream.
	 */
	private String createMimeTypeForCreate(String ext, String filename)
	{
		String mimetype = createMimeType(ext);
		if (mimetype == null)
		{
			return "application/octet-stream";
		}

		if (!StringTool.isEmpty(ext) && !StringTool.isEmpty(filename) && !filename.endsWith("." + ext))
		{
			// 作成するファイル名の拡張子がextと一致しない場合はoctet-streamで作成する。
			return "application/octet-stream";
		}
		return mimetype;
	}

	@Override
	public StorageAccessor createFile(String dir, String name, String ext)
	{
		if (!isFileAccesable(name, ext))
		{
			return null;
		}

		DocumentFile targetDocFile;
		if (StringTool.isEmpty(dir))
		{
			// isDirectory may answer from the cached type without a provider call.
			if (!isDirectory())
			{
				MethodLog.e("cannot create file from non-directory accessor");
				return null;
			}
			targetDocFile = _docFile;
		}
		else
		{
			targetDocFile = createDirectoryDocumentFile(dir);
			if (targetDocFile == null)
			{
				return null;
			}
		}

		IStorageFileNameCreater fileNameCreater = getFileNameCreater();
		if (fileNameCreater == null)
		{
			fileNameCreater = this;
		}

		String filename = null;
		String mimetype = createMimeType(ext);
		// 検索パターンとして複数名が必要な場合、準備する
		// 但し同じ場合は2度走らせない
		// ファイル名のみなので、ここではフルパスの指定は想定してない
		filename = fileNameCreater.createFileNameForOpen(this, name, ext, mimetype);
		String cfilename = fileNameCreater.createFileNameForCreate(this, name, ext, mimetype);
		String createMimetype = createMimeTypeForCreate(ext, cfilename);
		String relativeDirectory = buildRelativePath(dir);

		// 既に存在するか調べる
		DocumentFile checkedDocFile = deleteExistingFileIfNeeded(targetDocFile, relativeDirectory, filename);
		if (!StringTool.equals(filename, cfilename))
		{
			checkedDocFile = deleteExistingFileIfNeeded(targetDocFile, relativeDirectory, cfilename);
		}
		if (checkedDocFile == null)
		{
			return null;
		}

		DocumentFile filefile;
		try
		{
			Uri fileUri = DocumentsContract.createDocument(
				_context.getContentResolver(),
				targetDocFile.getUri(),
				createMimetype,
				cfilename
			);
			filefile = createDocumentFile(fileUri);
		}
		catch (Exception e)
		{
			return null;
		}

		if (filefile == null)
		{
			MethodLog.e("createFile failed. dir:%s file:%s ext:%s treeUri:%s",
				dir, name, ext, _treeUri == null ? "null" : _treeUri);
			return null;
		}
		// The cache path uses the requested name cfilename, not a name read back from the created
		// document.
		String fileRelativePath = appendRelativePath(relativeDirectory, cfilename);
		invalidateParentDirectoryCache(fileRelativePath);
		// Also drops any listing keyed by the file's path or lying under it, such as one cached
		// for an earlier directory of that name.
		_sharedCache.invalidatePath(fileRelativePath);
		return createStorageAccessor(filefile, fileRelativePath, 1, LAST_MODIFIED_UNKNOWN);
	}

	/**
	 * Works like createFile, but uses displayName verbatim with no file name creator and no
	 * extension handling.
	 */
	@Override
	public StorageAccessor createFileWithDisplayName(String dir, String displayName)
	{
		if (StringTool.isEmpty(displayName))
		{
			return null;
		}

		DocumentFile targetDocFile;
		if (StringTool.isEmpty(dir))
		{
			if (!isDirectory())
			{
				MethodLog.e("cannot create file from non-directory accessor");
				return null;
			}
			targetDocFile = _docFile;
		}
		else
		{
			targetDocFile = createDirectoryDocumentFile(dir);
			if (targetDocFile == null)
			{
				return null;
			}
		}

		String relativeDirectory = buildRelativePath(dir);

		// 既に存在するか調べる
		targetDocFile = deleteExistingFileIfNeeded(targetDocFile, relativeDirectory, displayName);
		if (targetDocFile == null)
		{
			return null;
		}

		// 表示名は拡張子ごとそのまま使い、作成時MIME種別はoctet-streamに固定する。
		DocumentFile filefile;
		try
		{
			Uri fileUri = DocumentsContract.createDocument(
				_context.getContentResolver(),
				targetDocFile.getUri(),
				"application/octet-stream",
				displayName
			);
			filefile = createDocumentFile(fileUri);
		}
		catch (Exception e)
		{
			return null;
		}

		if (filefile == null)
		{
			MethodLog.e("createFileWithDisplayName failed. dir:%s file:%s treeUri:%s",
				dir, displayName, _treeUri == null ? "null" : _treeUri);
			return null;
		}
		String fileRelativePath = appendRelativePath(relativeDirectory, displayName);
		invalidateParentDirectoryCache(fileRelativePath);
		_sharedCache.invalidatePath(fileRelativePath);
		return createStorageAccessor(filefile, fileRelativePath, 1, LAST_MODIFIED_UNKNOWN);
	}

	/**
	 * Returns the parent to mean "go on" and null to mean "stop": null when no Uri can be built or
	 * when the name is held by something that is not a file. The result of the delete itself is
	 * not checked.
	 */
	private DocumentFile deleteExistingFileIfNeeded(DocumentFile parentDocFile, String parentRelativePath, String fileName)
	{
		if (StringTool.isEmpty(fileName))
		{
			// With no name there is nothing to look up.
			return parentDocFile;
		}

		DocumentFile existingDocFile = openDirectDocumentFile(appendRelativePath(parentRelativePath, fileName));
		if (existingDocFile == null)
		{
			return null;
		}
		if (!existingDocFile.exists())
		{
			return parentDocFile;
		}
		if (!existingDocFile.isFile())
		{
			MethodLog.e("%s is not a file:%s", parentDocFile.getUri(), fileName);
			return null;
		}
		deleteDocumentFile(existingDocFile);
		return parentDocFile;
	}

	@Override
	public InputStreamAccessor createInputStreamAccessor()
		throws FileNotFoundException
	{
		// openInputStream throws FileNotFoundException when the provider cannot open the document.
		InputStream is = _context.getContentResolver().openInputStream(_docFile.getUri());
		return InputStreamAccessor.create(is);
	}

	@Override
	public OutputStreamAccessor createOutputStreamAccessor(boolean isAppandMode)
		throws FileNotFoundException
	{
		if (_docFile == null)
		{
			MethodLog.e("DocumentFile is null. treeUri:%s", _treeUri == null ? "null" : _treeUri);
			throw new FileNotFoundException("DocumentFile is null");
		}
		// "wt" or "wa" per the ContentResolver mode strings, so an overwrite always truncates.
		String mode = "w";
		if (isAppandMode)
		{
			mode = mode + "a";
		}
		else
		{
			mode = mode + "t";
		}
		// Throws FileNotFoundException when the provider refuses the document or the mode.
		ParcelFileDescriptor fd = _context.getContentResolver().openFileDescriptor(_docFile.getUri(), mode);
		return DocumentOutputStreamAccessor.create(fd);
	}

	/**
	 * Renames an existing file within its current parent directory, with newParent as the base
	 * name and newName as the extension passed to the creator's open name. With the default
	 * creator, ("b", "txt") renames to "b.txt".
	 */
	@Override
	public StorageAccessor rename(String newParent, String newName)
	{
		if (StringTool.isEmpty(newParent))
		{
			return null;
		}
		if (!_docFile.exists() || !_docFile.isFile())
		{
			return null;
		}

		IStorageFileNameCreater fileNameCreater = getFileNameCreater();
		if (fileNameCreater == null)
		{
			fileNameCreater = this;
		}
		String ext = newName;
		String mimetype = createMimeType(ext);
		// 変更先の新しいファイル名を作成
		String filename = fileNameCreater.createFileNameForOpen(
			this,
			newParent, newName, mimetype);
		String newRelativePath = appendRelativePath(getParentRelativePath(), filename);

		// 変更先のフルパス名で存在判断
		// ここでは拡張子が既存のものか、新たに付けるものかの判断は出来ない
		// 現状の拡張子と違っていてもリネームされる
		DocumentFile targetDocFile = openDirectDocumentFile(newRelativePath);
		if (targetDocFile != null)
		{
			// A target equal to the current document means the name is unchanged, so this accessor
			// is returned as is.
			if (targetDocFile.getUri().equals(_docFile.getUri()))
			{
				return this;
			}
			// An existing document at the target name is deleted first; if that delete fails, the
			// rename is abandoned.
			if (targetDocFile.exists())
			{
				if (!deleteDocumentFile(targetDocFile))
				{
					MethodLog.e("failed to delete rename target:%s", newParent);
					return null;
				}
			}
		}
		String oldRelativePath = _dirpath;
		try
		{
			Uri renamedUri = DocumentsContract.renameDocument(
				_context.getContentResolver(),
				_docFile.getUri(),
				filename
			);
			if (renamedUri != null)
			{
				// The accessor is updated in place and keeps its cached type and time; the old and
				// new paths share one parent, so one parent invalidation covers both.
				_docFile = createDocumentFile(renamedUri);
				_dirpath = appendRelativePath(getParentRelativePath(), filename);
				invalidateParentDirectoryCache(oldRelativePath);
				_sharedCache.invalidatePath(oldRelativePath);
				_sharedCache.invalidatePath(_dirpath);
				MethodLog.d("RenameOK:%s", _docFile.getUri().toString());
				return this;
			}
		}
		catch (Exception e)
		{
			// failed
		}
		// On an exception or a null Uri, _docFile and _dirpath stay as they were, though a
		// document at the target name may already have been deleted.
		return null;
	}

	@Override
	public boolean doRemove()
	{
		String oldRelativePath = _dirpath;
		boolean isDeleted = deleteDocumentFile(_docFile);
		if (isDeleted)
		{
			// Clearing the cached type makes exists ask the provider again.
			_cachedType = TYPE_UNKNOWN;
			_cachedLastModified = LAST_MODIFIED_UNKNOWN;
			invalidateParentDirectoryCache(oldRelativePath);
			_sharedCache.invalidatePath(oldRelativePath);
		}
		return isDeleted;
	}

	/**
	 * Falls back to DocumentFile.delete when DocumentsContract.deleteDocument throws.
	 */
	private boolean deleteDocumentFile(DocumentFile documentFile)
	{
		if (documentFile == null)
		{
			return false;
		}
		try
		{
			return DocumentsContract.deleteDocument(
				_context.getContentResolver(),
				documentFile.getUri()
			);
		}
		catch (Exception e)
		{
			return documentFile.delete();
		}
	}

	/**
	 * Appends "." plus newName only when MimeTypeMap knows it as an extension: ("a", "txt") gives
	 * "a.txt", while ("a", "") gives "a".
	 */
	@Override
	public String createFileNameForOpen(StorageAccessor ac, String newParent, String newName, String mimetype)
	{
		// 開く時用のファイル名構築
		if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(newName) == null)
		{
			return newParent;
		}
		else
		{
			return newParent + "." + newName;
		}
	}

	/**
	 * Builds the root accessor with an empty path and a new SharedCache. Each call makes its own
	 * cache, so accessors from separate create calls never see each other's invalidations.
	 */
	public static DocumentStorageAccessor create(Context context, Uri treeUri)
	{
		DocumentStorageAccessor accessor = new DocumentStorageAccessor(
			context,
			DocumentFile.fromTreeUri(context, treeUri),
			treeUri,
			"",
			new SharedCache()
		);
		return accessor;
	}

	/**
	 * The create name is the bare name; ext only influences the MIME type chosen by
	 * createMimeTypeForCreate.
	 */
	@Override
	public String createFileNameForCreate(StorageAccessor ac, String newParent, String newName, String mimetype)
	{
		// 作る時用のファイル名はそのまま
		return newParent;
	}
}
