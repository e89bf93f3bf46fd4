/*
 * Keeps an in-memory index of stored entries, keyed by identifier and by name, for one directory.
 * That directory holds a "list.txt" index plus a "<id>.json"/"<id>.dat" pair for each entry.
 * loadList parses the tab-separated list (revisions 1 to 4) into fresh hashes and seeds the
 * identifier counter. saveList always writes the revision-4 layout. appendFile, removeFiles and
 * renameFile first change the hashes, then write "tempList.txt" through saveTempList, and rename
 * it to "list.txt" only when every other step succeeded. On failure they undo their in-memory
 * change and remove the temp file. writeFile stages data under the name "0" and renames it to the
 * entry's identifier at the end.
 */
package jp.co.bratavia.bu01a.file.info;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.lib.io.LineReader;
import jp.co.bratavia.lib.io.TextWriter;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * @brief リスト対応型データファイルリスト
 */
public class EntityFileInfoList extends FileInfoList {

	/** リスト情報リビジョン */
	private static final int REVISION					= 4;
	/** 一時リスト */
	private static final String TEMP_LIST_FILE_NAME		= "tempList";
	/** fileInfoのキー */
	private static final String JSON_KEY_FILE_INFO	= "FileInfo";

	/** ファイル格納パス */
	private String _dirPath;
	/** 次に割り当てる識別子 */
	private int _identifierSeed							= 1;

	/**
	 * 読み込み内容構造
	 */
	private static class LoadTemp	{
		/** リスト情報リビジョン */
		public int _revision							= 1;
		/** カラム数 */
		public int _rowCount;
		/** 区切り文字 */
		public char _delimiter;
		/** 区切り文字 */
		public String _splitter;
		/** 既定ラベル */
		public String _defaultLabel						= "";
		/** ラベル配列 */
		public String[] _labelArray;
		/** 最大識別子 */
		public int _maxIdentifier;
	}

	/**
	 * @param mode
	 */
	protected EntityFileInfoList(int mode) {
		super(mode);
	}

	/**
	 * 設定
	 * @param idHash ID
	 * @param nameHash 名前
	 * @param creationTextHash 作成日時
	 * @param maxIdentifier 次に割り当てる識別子
	 */
	private void init(
								HashMap<Object, FileInfo> idHash,
								HashMap<String, FileInfo> nameHash,
								HashMap<String, String> creationTextHash,
								int maxIdentifier) {
		// The caller passes the seed; loadList passes the largest loaded identifier plus one, so
		// new identifiers start above every identifier seen in the file.
		super.init(idHash, nameHash, creationTextHash);
		_identifierSeed					= maxIdentifier;
	}

	/**
	 * @return ディレクトリパス
	 */
	@Override
	public String getDirectoryPath() {
		// Cached once, so later mode or program changes do not alter the path of this instance.
		if (_dirPath==null) {
			_dirPath						= getModeDelegate().createDirectoryPath(isProgram());
		}
		return _dirPath;
	}

	/**
	 * 次に割り当てる識別子
	 * @return 識別子
	 */
	private int createUnassignedIdentifier() {
		// Probes upward from the seed until an identifier has no entry in the ID hash, wrapping to
		// 1 on int overflow. Example: seed 3 with ids 3 and 4 taken returns 5. The seed is left at
		// the returned value, so the next call starts its probe there. With no ID hash the seed is
		// returned unchecked.
		HashMap<Object, FileInfo> idHash		= prepareIDHash();
		if (idHash!=null) {
			while(idHash.get(_identifierSeed)!=null) {
				++_identifierSeed;
				if (_identifierSeed<=0) {
					_identifierSeed			= 1;
				}
			}
		}
		return _identifierSeed;
	}

	/**
	 * ファイル読み込み
	 * @param jsonContents jsonContents
	 * @param dis バイナリ入力
	 * @param contentResolver コンテンツリゾルバ
	 * @param exportBuilder エクスポートビルダ
	 * @return 結果
	 */
	protected FileContentResolver loadFile(
											JSONObject jsonContents,
											DataInputStream dis,
											FileContentResolver contentResolver,
											ExportBuilder exportBuilder) {
		// Without a resolver, one is created for this list's category. A load that returns false
		// yields null rather than a partly filled resolver.
		if (contentResolver==null) {
			contentResolver					= FileContentResolver.createForLoad(getCategory(), exportBuilder);
		}
		boolean result						= contentResolver.load(jsonContents, dis);
		return !result ? null : contentResolver;
	}

	/**
	 * ファイル読み込み
	 * @param access storageAccessor
	 * @param resolver コンテンツリゾルバ
	 * @param info fileInfo
	 * @param exportBuilder エクスポートビルダ
	 * @return 結果
	 */
	@Override
	public ExecutingResult loadFile(StorageAccessor access, FileContentResolver resolver, FileInfo info, ExportBuilder exportBuilder) {
		// A null accessor opens the list directory. An accessor that exists but is not a directory
		// is dropped and the load fails with code 1. An accessor that does not exist is kept as it
		// is.
		if (access==null) {
			access							= StorageManager.getStorageManager().openDirectory(false, getDirectoryPath());
		}
		else if (access.exists()) {
			if (access.isDirectory()==false) {
				access						= null;
			}
		}
		if (access==null) {
			MethodLog.e("loadFile failed to open directory. category:%d path:%s file:%s",
								getCategory(),
								getDirectoryPath(),
								info.getName());
			return ExecutingResult.createFailedResult(null, 1, null);
		}

		// The JSON and binary files of an entry share its string identifier as base name, matching
		// the names writeFile renames to.
		String id				= info.createStringIdentifier();
		StorageAccessor jsonAccess		= access.openFile(null, id, "json");
		if (jsonAccess==null) {
			MethodLog.e("loadFile missing json. dir:%s id:%s file:%s",
								access.getUri(),
								id,
								info.getName());
			return ExecutingResult.createFailedResult(null, 3, info.getName());
		}
		// When an export builder is given, its string builder and char buffer are reused for
		// reading the JSON.
		StringBuilder sb				= exportBuilder!=null ? exportBuilder.getStringBuilder() : null;
		char[] buffer					= exportBuilder!=null ? exportBuilder.getCharBuffer() : null;
		JSONObject json					= jsonAccess.getJSON(sb, buffer);
		InputStreamAccessor stream		= null;
		boolean succeed					= false;
		if (json!=null) {
			StorageAccessor binaryAccessor	= access.openFile(null, id, "dat");
			if (binaryAccessor==null) {
				MethodLog.e("loadFile missing binary. dir:%s id:%s file:%s",
									access.getUri(),
									id,
									info.getName());
				return ExecutingResult.createFailedResult(null, 3, info.getName());
			}

			try {
				stream					= binaryAccessor.createInputStreamAccessor();
			}
			catch(FileNotFoundException e) {
				MethodLog.e("loadFile failed to open binary stream. uri:%s file:%s msg:%s",
									binaryAccessor.getUri(),
									info.getName(),
									e.getMessage());
				stream					= null;
			}
			if (stream!=null) {
				DataInputStream dis			= stream.getDataInputStream();
				if (dis==null) {
					MethodLog.e("loadFile got null data stream. uri:%s file:%s",
										binaryAccessor.getUri(),
										info.getName());
				}
				else {
					// The JSON and the binary stream go to the overload above. On success the
					// resolver it returned, possibly newly created, becomes the result payload.
					FileContentResolver loaded	= loadFile(json, dis, resolver, exportBuilder);
					succeed						= loaded!=null;
					if (succeed) {
						resolver			= loaded;
					}
					else {
						MethodLog.e("loadFile resolver rejected data. dir:%s id:%s file:%s",
											access.getUri(),
											id,
											info.getName());
					}
				}
			}
		}
		else {
			MethodLog.e("loadFile failed to parse json. uri:%s file:%s",
								jsonAccess.getUri(),
								info.getName());
		}
		// The binary stream is closed whether or not parsing succeeded.
		if (stream!=null) {
			stream.close();
		}
		ExecutingResult result;
		if (!succeed) {
			MethodLog.e("loadFile returning RESULT_FAILED_READ_DATA. category:%d dir:%s file:%s",
								getCategory(),
								access!=null ? access.getUri() : "null",
								info.getName());
			// Each failure after the directory opened ends here with code 3 and the entry name,
			// apart from a missing .dat file, which returns earlier.
			ExecutingResult.setException(null);
			result							= ExecutingResult.createResult(3, info.getName());
		}
		else {
			result							= ExecutingResult.createSucceedResult(resolver);
		}
		return result;
	}

	/**
	 * ファイル情報追加
	 * @param identifier 識別子
	 * @param name 名称
	 * @param label ラベル
	 * @param creation 作成日時
	 * @param statusBits ステータスビット
	 */
	protected FileInfo addFileInfo(int identifier, String name, String label, long creation, int statusBits) {
		// Rejects an identifier or name already in the list and returns null. Otherwise the new
		// entry is registered with the shared creation-text hash and appended.
		if (isFileInfoAddable(FileInfo.createIdentifier(identifier), name)==false) {
			return null;
		}

		EntityFileInfo info					= new EntityFileInfo(identifier, name, label, creation, statusBits);
		HashMap<String, String> hash		= prepareCreationTextHash();
		setupFileInfo(info, hash, creation);
		appendFileInfo(info);
		return info;
	}

	private boolean isFileInfoAddable(Object identifier, String name) {
		// Both checks run even after the first one fails, so both duplicate messages can be logged
		// for one call.
		FileInfo dup						= getFileInfoForIdentifier(identifier);
		boolean succeed						= true;
		if (dup!=null) {
			MethodLog.e(StringTool.format("識別子(%d)が重複", identifier));
			succeed							= false;
		}
		dup									= getFileInfoWithName(name);
		if (dup!=null) {
			MethodLog.e(StringTool.format("名称(%s)が重複", name));
			succeed							= false;
		}
		return succeed;
	}

	/**
	 * ファイル情報追加
	 * @param info FileInfo
	 */
	protected boolean addFileInfo(FileInfo info) {
		// Same duplicate check as the identifier-based overload, but this one reports rejection as
		// false and reuses the caller's FileInfo object.
		boolean succeed						= isFileInfoAddable(info.createIdentifier(), info.getName());
		if (!succeed) {
			return false;
		}

		HashMap<String, String> hash		= prepareCreationTextHash();
		setupFileInfo(info, hash, info.getCreation());
		appendFileInfo(info);
		return true;
	}

	/**
	 * Splits at each delimiter character without regex and keeps empty fields. It returns null
	 * unless there are exactly `expected` fields. Example: "a,b," with expected 3 gives
	 * ["a","b",""], and with expected 2 it gives null.
	 */
	private static String[] splitLine(String s, char delimiter, int expected) {
		if ((s==null) || (expected<=0)) {
			return null;
		}
		String[] result						= new String[expected];
		int length							= s.length();
		int elementCount					= 0;
		for (int i=0, prevIndex=0; i<=length; ++i) {
			boolean shouldSplit				= false;
			if (i==length) {
				shouldSplit					= true;
			}
			else if (s.charAt(i)==delimiter) {
				shouldSplit					= true;
			}
			if (shouldSplit) {
				if (elementCount>=expected) {
					return null;
				}
				else {
					result[elementCount]	= s.substring(prevIndex, i);
					++elementCount;
					prevIndex				= i+1;
				}
			}
		}
		if (elementCount!=expected) {
			return null;
		}
		return result;
	}

	/**
	 * Like splitLine but with any field count. Empty fields are kept, trailing ones too, which
	 * String.split drops: "a\t\tb\t" gives ["a","","b",""].
	 */
	private static String[] splitLineDynamic(String s, char delimiter) {
		if (s==null) {
			return null;
		}
		List<String> list					= new ArrayList<String>();
		int length							= s.length();
		for (int i=0, prevIndex=0; i<=length; ++i) {
			boolean shouldSplit				= false;
			if (i==length) {
				shouldSplit					= true;
			}
			else if (s.charAt(i)==delimiter) {
				shouldSplit					= true;
			}
			if (shouldSplit) {
				list.add(s.substring(prevIndex, i));
				prevIndex					= i+1;
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * リスト読み込み
	 * @param access storageAccessor
	 */
	@Override
	public ExecutingResult loadList(StorageAccessor access, boolean checkModified) {
		// With no list file the list starts empty, with seed 1, and this counts as success. A file
		// that exists but cannot be opened gives code 3.
		if (access==null) {
			access							= StorageManager.getStorageManager().openFile(getDirectoryPath(), "list", "txt", false);
		}
		if (access==null) {
			init(null, null, null, 1);
			return ExecutingResult.createSucceedResult(this);
		}

		InputStreamAccessor reader;
		try {
			reader							= access.createInputStreamAccessor();
		}
		catch(FileNotFoundException e) {
			return ExecutingResult.createResult(3, null);
		}

		// IDは1から、nullはデータ無しを表す
		final HashMap<Object, FileInfo> idHash	= new HashMap<Object, FileInfo>();
		final HashMap<String, FileInfo> nameHash	= new HashMap<String, FileInfo>();
		final HashMap<String, String> creationTextHash	= new HashMap<String, String>();

		final LoadTemp loadTemp				= new LoadTemp();

		LineReader.OnLineReceiveListener listener		= new LineReader.OnLineReceiveListener() {
			@Override
			public int onLineReceive(String s, int rowIndex) {
				// temp and loadTemp are the same object; all row state lives in it.
				LoadTemp temp			= loadTemp;
				if (rowIndex!=0) {
					// リビジョン4以降は2行目がラベル行
					if ((rowIndex==1) && (temp._revision>=4)) {
						// The label row of revision 4 is the table that the label-index column of
						// each data row points into.
						temp._labelArray		= s.split(temp._splitter);
						return 0;
					}
				}
				else {
					{
						int revision			= 1;
						// values = "FileInfoList\trevision"
						final String headerText						= "FileInfoList";
						String tabSplitter							= "\\t";
						// A first line "FileInfoList\t<n>" sets the revision. If the header word
						// differs or the number does not parse, the revision stays 1. A line with
						// fewer than two tab fields leaves the default revision 1 in place.
						String[] values				= s.split(tabSplitter);
						int length					= values.length;
						if (length>=2) {
							try {
								String header		= values[0];
								if (headerText.equals(header)) {
									revision					= Integer.valueOf(values[1]);
								}
							}
							catch(Exception e) {
								revision					= 1;
							}

							// A revision outside 1..REVISION returns -3 to the reader instead of
							// 0.
							if ((revision<=0) || (revision>REVISION)) {
								return -3;
							}
							temp._revision				= revision;
						}

						// Revision 1 separates fields with commas; later revisions use tabs, given
						// as a regex because String.split takes a pattern.
						temp._splitter					= loadTemp._revision<2 ? "," : tabSplitter;
						revision				= temp._revision;
						// Expected field count per data row: 5 for revision 4, 4 for revision 3,
						// and 3 for revisions 1 and 2.
						int rows				=	revision==4 ? 5 :
													revision==3 ? 4 :
													revision==2 ? 3 :
													revision==1 ? 3 : 5;
						temp._rowCount					= rows;
					}
					// A revision-1 file has no header, so its first line falls through and is
					// parsed as data. Any other first line is taken as header only.
					if (loadTemp._revision!=1) {
						return 0;
					}
					//リビジョン1に限り処理続行
				}
				String[] values			= s.split(temp._splitter);
				// A row with the wrong field count is skipped silently. Because String.split drops
				// trailing empty fields, a row whose last fields are empty is skipped too.
				if (values.length!=temp._rowCount) {
					return 0;
				}
				int identifier;
				String name;
				long creation;
				try {
					identifier			= Integer.parseInt(values[0]);
					name				= values[1];
					// An empty name is replaced by the identifier text, so each kept entry has a
					// non-empty name key.
					if ((name==null) || name.isEmpty()) {
						name			= values[0];
					}
					creation			= Long.parseLong(values[2]);
				}
				catch (NumberFormatException e) {
					return 0;
				}
				// The maximum is taken before the duplicate and unused checks, so identifiers of
				// skipped rows still raise the seed and are not handed out again.
				if (identifier>temp._maxIdentifier) {
					temp._maxIdentifier	= identifier;
				}
				// When identifiers or names repeat, the first row wins and later rows are dropped.
				if (idHash.get(identifier)!=null) {
					return 0;
				}
				if (nameHash.get(name)!=null) {
					return 0;
				}
				String label				= temp._defaultLabel;
				int statusBits				= 0;
				int revision			= temp._revision;
				// Revision 4 reads the label index from column 4 and then falls through to case 3
				// to read the status bits from column 3. Revisions 1 and 2 keep an empty label and
				// status 0. A bad label index or status value leaves that default in place.
				switch(revision) {
					case 4:
						try {
							int labelIndex	= Integer.parseInt(values[4]);
							label			= temp._labelArray[labelIndex];
						}
						catch(Exception e) {
						}
					case 3:
						// status / label
						try {
							statusBits		= Integer.parseInt(values[3]);
						}
						catch(Exception e) {
						}
						break;
				}
				// Rows whose status bits mark them unused are not indexed, but their identifier
				// still counts toward the maximum.
				if (FileInfo.isUnused(statusBits)==false) {
					EntityFileInfo info			= new EntityFileInfo(identifier, name, label, creation, statusBits);
					idHash.put(identifier, info);
					nameHash.put(name, info);
					setupFileInfo(info, creationTextHash, creation);
				}
				return 0;
			}
		};

		boolean succeed						= LineReader.loadLines(reader.getInputStreamReader(), listener)==0;
		reader.close();
		if (!succeed) {
			return ExecutingResult.createResult(3, null);
		}

		// The seed becomes the maximum plus one. Example: identifiers 1, 2 and 7 give seed 8. An
		// empty file gives 0+1=1, and overflow resets the seed to 1.
		if (++loadTemp._maxIdentifier<=0) {
			loadTemp._maxIdentifier			= 1;
		}

		init(idHash, nameHash, creationTextHash, loadTemp._maxIdentifier);
		return ExecutingResult.createSucceedResult(this);
	}

	/**
	 * リスト書き込み
	 * @param access storageAccessor
	 */
	@Override
	public ExecutingResult saveList(StorageAccessor access) {
		OutputStreamAccessor output;
		try {
			// Failing to open the output gives code 4 together with the exception.
			output								= access.createOutputStreamAccessor(false);
		}
		catch(Exception e) {
			return ExecutingResult.createFailedResult(e, 4, null);
		}

		resetLabelCollection();
		String[] labelArray					= createLabelArray(false);
		if ((labelArray==null) || (labelArray.length==0)) {
			labelArray						= null;
		}

		// Output layout: header "FileInfoList\t4", a tab-joined label row (an empty line when
		// there are no labels), then one row per entry.
		TextWriter textWriter				= output.getTextWriter(true, null, null);

		// Header
		textWriter.appendString("FileInfoList\t");
		// Writes revision 4, equal to REVISION and the newest layout loadList accepts.
		textWriter.appendInt(4);
		textWriter.appendChar('\n');
		HashMap<String, Integer> labelHash	= null;
		if (labelArray!=null) {
			int elements					= labelArray.length;
			labelHash						= new HashMap<String, Integer>(elements);
			for (int i=0; i<elements; ++i) {
				labelHash.put(labelArray[i], i);
				if (i!=0) {
					textWriter.appendChar('\t');
				}
				textWriter.appendString(labelArray[i]);
			}
		}
		textWriter.appendChar('\n');

		// Content
		Collection<FileInfo> collection		= getFileInfoCollection();
		if (collection!=null) {
			for(FileInfo entity: collection) {
				// Only entries whose FileInfo type is 0 are written.
				if (entity.getFileInfoType()!=0) {
					continue;
				}
				entity.appendIdentifier(textWriter);
				textWriter.appendChar('\t');
				textWriter.appendString(entity.getName());
				textWriter.appendChar('\t');
				textWriter.appendLong(entity.getCreation());
				textWriter.appendChar('\t');
				textWriter.appendInt(entity.getStatusBits());
				textWriter.appendChar('\t');
				// The label column holds the label's position in the label row written above,
				// which loadList resolves back through _labelArray.
				textWriter.appendInt(labelHash.get(entity.getLabel()));
				textWriter.appendChar('\n');
			}
		}

		output.close();

		// On success the accessor is returned so callers can rename the written file.
		return textWriter.isSucceed() ?
					ExecutingResult.createSucceedResult(access) :
					ExecutingResult.createFailedResult(textWriter.getException(), 4, null, access);
	}

	/**
	 * 一時リスト保存
	 * @return 一時リストのアクセサー
	 */
	private ExecutingResult saveTempList() {
		// Writes the current list to "tempList.txt" in the list directory. Callers rename it to
		// "list.txt" once their other steps succeed and remove it when they fail. A file that
		// cannot be created gives code 4.
		StorageAccessor access				= StorageManager.getStorageManager().createFile(
														getDirectoryPath(),
														TEMP_LIST_FILE_NAME,
														"txt",
														false);
		if (access==null) {
			return ExecutingResult.createFailedResult(null, 4, null);
		}

		return saveList(access);
	}

	/**
	 * 追加
	 * @param resolver 内容
	 * @param name 名前
	 * @param label ラベル
	 * @param statusBits ステータスビット
	 * @return 結果
	 */
	@Override
	public ExecutingResult appendFile(FileContentResolver resolver, String name, String label, int statusBits) {
		// A name already in use gives code 9 before any identifier is allocated.
		FileInfo dup						= getFileInfoWithName(name);
		if (dup!=null) {
			return ExecutingResult.createResult(9, name);
		}

		int identifier						= createUnassignedIdentifier();
		// The creation time is the current wall-clock time in milliseconds.
		FileInfo info						= addFileInfo(identifier, name, label, new Date().getTime(), statusBits);
		if (info==null) {
			return ExecutingResult.createResult(9, name);
		}

		// writeFile also rewrites the list. If it fails, the entry is removed again from memory,
		// so list and files stay consistent.
		ExecutingResult result				= writeFile(info, resolver, true);
		if (result.getResult()!=0) {
			removeFileInfo(info);
		}

		return result;
	}

	/**
	 * ファイル保存
	 * @param info FileInfo
	 * @param resolver 内容
	 * @param updateList リストも更新するか
	 * @return 結果
	 */
	@Override
	protected ExecutingResult writeFile(FileInfo info, FileContentResolver resolver, boolean updateList) {
		String name							= info.getName();
		JSONObject jsonContents;
		try {
			// The resolver's JSON gets the entry's own JSON under "FileInfo". Any exception here
			// gives code 8.
			jsonContents					= resolver.createJSON();
			jsonContents.put(JSON_KEY_FILE_INFO, info.createJSON());
		}
		catch(Exception e) {
			return ExecutingResult.createResult(8, name);
		}

		StorageManager storageManager		= StorageManager.getStorageManager();
		String path							= getDirectoryPath();
		// Data is written under the fixed name "0" and renamed to the entry's identifier only
		// after the JSON, the binary and, if requested, the list have all been written.
		StorageAccessor jsonAccess			= storageManager.createFile(path, "0", "json", false);
		StorageAccessor binaryAccess		= storageManager.createFile(path, "0", "dat", false);

		int result							= 0;
		OutputStreamAccessor jsonOutput				= null;
		OutputStreamAccessor binaryOutput			= null;
		StorageAccessor listAccess			= null;
// Every failure breaks out of block L00 with a nonzero result code, skipping the renames, and the
// cleanup below then removes the staged files.
L00: {
		try {
			jsonOutput						= jsonAccess.createOutputStreamAccessor(false);
		}
		catch(Exception e) {
			jsonOutput						= null;
			result	= 4;
			break L00;
		}
		StringBuffer sb						= new StringBuffer(64);
		char[] buffer						= new char[64];
		if (jsonOutput!=null)
		{
			TextWriter textWriter			= jsonOutput.getTextWriter(true, sb, buffer);
			textWriter.appendString(jsonContents.toString());
			jsonOutput.close();
			// Cleared after closing so the cleanup after the block does not close it again.
			jsonOutput						= null;
			if (!textWriter.isSucceed()) {
				result						= 4;
				break L00;
			}
		}

		try {
			binaryOutput					= binaryAccess.createOutputStreamAccessor(false);
		}
		catch(Exception e) {
			binaryOutput					= null;
			result	= 4;
			break L00;
		}
		if (binaryOutput!=null) {
			// The resolver's writeData return value becomes the result code directly; nonzero
			// aborts the write.
			result							= resolver.writeData(binaryOutput.getDataOutputStream());
			binaryOutput.close();
			binaryOutput					= null;
			if (result != 0) {
				break L00;
			}
		}

		if (updateList) {
			// The list is saved to the temp file before any rename, so a failure here leaves the
			// existing list.txt untouched.
			ExecutingResult r					= saveTempList();
			listAccess							= r.getStorageAccessor();
			result								= r.getResult();
			if (result != 0) {
				break L00;
			}
		}
		String newName						= info.createStringIdentifier();
		jsonAccess.rename(newName, "json");
		binaryAccess.rename(newName, "dat");
		if (updateList) {
			listAccess.rename("list", "txt");
		}

		}

		if (jsonOutput!=null) {
			jsonOutput.close();
		}
		if (binaryOutput!=null) {
			binaryOutput.close();
		}
		ExecutingResult r;
		if (result!=0) {
			// On failure every staged file is deleted: "0.json", "0.dat" and the temp list.
			if (jsonAccess!=null) {
				jsonAccess.remove();
			}
			if (binaryAccess!=null) {
				binaryAccess.remove();
			}
			if (listAccess!=null) {
				listAccess.remove();
			}
			r								= ExecutingResult.createResult(result, name);
		}
		else {
			r								= ExecutingResult.createSucceedResult(info);
		}
		return r;
	}

	/**
	 * 削除
	 * @param list 削除対象
	 * @return 結果
	 */
	@Override
	public ExecutingResult removeFiles(FileInfo[] list) {
		// With no ID hash there is nothing to delete, which counts as success with zero deletions.
		HashMap<Object, FileInfo> idHash	= prepareIDHash();
		if (idHash==null) {
			return ExecutingResult.createSucceedResult(0);
		}

		List<Object> identifierList			= new ArrayList<Object>(list.length);
		for(FileInfo info: list) {
			if (info==null) {
				continue;
			}
			Object identifier				= info.createIdentifier();
			// Each non-null entry must be the very object registered under its identifier, or the
			// call returns code 7 with nothing changed. Null elements are skipped.
			if (idHash.get(identifier)!=info) {
				return ExecutingResult.createResult(7, null);
			}
			identifierList.add(identifier);
		}
		int deletions						= identifierList.size();
		if (deletions==0) {
			return ExecutingResult.createSucceedResult(0);
		}
		// Identifiers are removed from the ID hash before saving, so the temp list is written from
		// the reduced hash.
		for(Object id: identifierList) {
			idHash.remove(id);
		}

		ExecutingResult r					= saveTempList();
		StorageAccessor listAccess			= r.getStorageAccessor();
		int result							= r.getResult();
		if (result != 0) {
			FileInfo[] infoList				= list;
			// Restores the ID hash by walking the non-null inputs in step with identifierList.
			// Example: [a, null, b] maps i=0 to index 0 and i=2 to index 1.
			for(int i=0, len=infoList.length, index=0; i<len; ++i) {
				FileInfo info				= infoList[i];
				if (info==null) {
					continue;
				}
				idHash.put(identifierList.get(index), info);
				++index;
			}
			if (listAccess!=null) {
				listAccess.remove();
			}
			return ExecutingResult.createResult(result, null);
		}

		// Names and data files are removed only after the temp list was written, then the temp
		// list is renamed to "list.txt".
		HashMap<String, FileInfo> nameHash	= prepareNameHash();
		StorageAccessor access				= StorageManager.getStorageManager().openDirectory(false, getDirectoryPath());
		for(FileInfo info: list) {
			if (info==null) {
				continue;
			}
			nameHash.remove(info.getName());
			String id					= info.createStringIdentifier();
			removeFile(access, id, "json");
			removeFile(access, id, "dat");
		}
		listAccess.rename("list", "txt");

		resetLabelCollection();
		return ExecutingResult.createSucceedResult(deletions);
	}

	/**
	 * A file that does not exist is ignored.
	 */
	private void removeFile(StorageAccessor access, String id, String extension) {
		StorageAccessor delAccess					= access.openFile(null, id, extension);
		if (delAccess==null) {
			return;
		}
		delAccess.remove();
	}

	/**
	 * 名前変更<br/>保存に失敗したら名前と名前ハッシュを元に戻す
	 * @param info FileInfo
	 * @param name 名前
	 * @param label ラベル
	 * @return 結果
	 */
	@Override
	public ExecutingResult renameFile(final FileInfo info, final String name, String label) {
		MethodLog.d("renameFile begin current:%s target:%s id:%s listById:%s listByName:%s",
							info.getName(),
							name,
							info.createStringIdentifier(),
							getFileInfoForIdentifier(info.createIdentifier()),
							getFileInfoWithName(name));
		// The entry must be the object registered under its identifier, or the result is code 9.
		if (getFileInfoForIdentifier(info.createIdentifier())!=info) {
			MethodLog.e("renameFile reject by identifier mismatch current:%s target:%s id:%s listById:%s",
								info.getName(),
								name,
								info.createStringIdentifier(),
								getFileInfoForIdentifier(info.createIdentifier()));
			return ExecutingResult.createResult(9, name);
		}

		FileInfo duplicated					= getFileInfoWithName(name);
		// Renaming an entry to its current name is allowed; a name held by another entry gives
		// code 9.
		if ((duplicated!=null) && (duplicated!=info)) {
			MethodLog.e("renameFile reject by duplicate current:%s target:%s duplicate:%s",
								info.getName(),
								name,
								duplicated.getName());
			return ExecutingResult.createResult(9, name);
		}

		String oldName						= info.getName();
		HashMap<String, FileInfo> nameHash	= prepareNameHash();
		// The name and the name hash are updated before saving, so the temp list is written with
		// the new name.
		info.setName(name);
		nameHash.remove(oldName);
		nameHash.put(name, info);
		if (info.setLabel(label)) {
			resetLabelCollection();
		}

		ExecutingResult r					= saveTempList();
		StorageAccessor listAccess			= r.getStorageAccessor();
		int result							= r.getResult();
		// If saving fails, the temp list is removed and the old name and its name-hash key are
		// restored.
		if (result!=0) {
			if (listAccess!=null) {
				listAccess.remove();
			}
			info.setName(oldName);
			nameHash.remove(name);
			nameHash.put(oldName, info);
			MethodLog.e("renameFile saveTempList failed old:%s new:%s result:%d", oldName, name, result);
			return ExecutingResult.createResult(result, name);
		}
		listAccess.rename("list", "txt");
		MethodLog.d("renameFile succeed old:%s new:%s id:%s",
							oldName,
							name,
							info.createStringIdentifier());
		return ExecutingResult.createSucceedResult(info);
	}
}
