/*
 * Runs one long storage, settings or run-result operation for an activity behind a progress dialog
 * that cannot be cancelled, choosing the work by a type code. The static factories first make sure
 * no AsyncProgressFragment is already in the FragmentManager, then create one, fill its
 * AsyncProgressFragmentResource with the operation's parameters and set the dialog texts.
 * asyncOperation dispatches on the type and stores the resulting ExecutingResult in that resource.
 * finish then hands the fragment to the hosting activity's OnFinishListener, and
 * startAlertIfNeeded turns the stored result into an alert. The work covers file load, save, list,
 * import, delete, CSV export with an optional HTTP upload, run aggregation, per-category backup
 * and restore, and a migration import that rolls back from a backup when a later step fails.
 */
package jp.co.bratavia.bu01a.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.set.BoolValueSet;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.content.FileContentInfo;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.content.ProgramFileContentResolver;
import jp.co.bratavia.bu01a.file.content.ResultFileContentResolver;
import jp.co.bratavia.bu01a.file.importer.ProgramDataListImporter;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.file.info.FileInfoTool;
import jp.co.bratavia.bu01a.file.info.ImportFileInfo;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.migration.MigrationImportValidator;
import jp.co.bratavia.bu01a.migration.MigrationImportVerifier;
import jp.co.bratavia.bu01a.migration.MigrationOperationReport;
import jp.co.bratavia.bu01a.migration.MigrationReportWriter;
import jp.co.bratavia.bu01a.migration.MigrationSourceType;
import jp.co.bratavia.bu01a.migration.MigrationValidationResult;
import jp.co.bratavia.bu01a.migration.StorageTreeCopier;
import jp.co.bratavia.bu01a.storage.ExportFileNameCreater;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.io.TextWriter;
import jp.co.bratavia.lib.io.storage.DocumentStorageAccessor;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.io.stream.OutputStreamAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;

// ファイルの非同期な読み込み(復帰処理を含む)、保存処理を担う
public final class AsyncProgressFragment extends AsyncDialogFragment {

	// externalな引数type
	public static final int TYPE_NIL = 0;
	/**
	 * Operation selectors stored in the resource and switched on by asyncOperation and
	 * startAlertIfNeeded. TYPE_NIL and any value without a case reach the default branch of
	 * asyncOperation, which yields result code 9.
	 */
	public static final int TYPE_LOAD_FILE = 1;
	public static final int TYPE_SAVE_FILE = 2;
	public static final int TYPE_LOAD_LIST = 3;
	public static final int TYPE_AGGREGATE = 4;
	public static final int TYPE_EXPORT = 5;
	public static final int TYPE_IMPORT_LIST = 6;
	public static final int TYPE_IMPORT_FILE = 7;
	public static final int TYPE_IMPORT_FILES = 8;
	public static final int TYPE_DELETE_MARKED_FILES = 9;
	public static final int TYPE_LOAD_PREFERENCES = 10;
	public static final int TYPE_SAVE_PREFERENCES = 11;
	public static final int TYPE_BACKUP = 12;
	public static final int TYPE_RESTORE = 13;
	public static final int TYPE_MIGRATION_IMPORT = 14;
	public static final int TYPE_MIGRATION_EXPORT = 15;

	// 引数commandMask

	public static final int COMMAND_MASK_NIL = 0;
	/**
	 * Bits ORed into commandMask and tested with & by forFileController,
	 * isFileInfoListMaxCountCheckEnabled and dontSave. Because the values are distinct powers of
	 * two they combine, e.g. 1 | 4 = 5 sets both the file-controller bit and the no-save bit.
	 */
	private static final int COMMAND_MASK_FILE_CONTROLLER = 1;	// 引数fileInfoListがFileControllerのもの
	// この値がセットされていると、読み込み成功時にFileInfoList(のmax数)のチェックを行う(この場合読み込みモードにしか影響がない)
	private static final int COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED = 2;
	/**
	 * Read only by aggregate through dontSave; when set, no result file is appended even if a list
	 * and the mode's save switch allow it.
	 */
	public static final int COMMAND_MASK_DONT_SAVE = 4;			// 集計時にセーブしない


	/**
	 * Implemented by the hosting activity. finish casts getActivity() to this type, so an activity
	 * that does not implement it gets no callback, only a logged error.
	 */
	public interface OnFinishListener {
		void onFinish(AsyncProgressFragment fragment);
	}

	/**
	 * Holds every parameter, the progress state and the result of the one operation, and is
	 * assigned in resourcePrepared. getType, getFileContentResolver and getRunResult tolerate it
	 * being null (returning 0, which equals TYPE_NIL, or null); the other getters dereference it
	 * directly and must wait for resourcePrepared.
	 */
	private AsyncProgressFragmentResource _r;

	public int getType() { return (_r != null) ? _r.getType() : 0; }
	public FileInfoList getFileInfoList() { return _r.getFileInfoList(); }
	public FileInfo getParamFileInfo() { return _r.getParamFileInfo(); }
	public ExecutingResult getResult() { return _r.getResult(); }
	/**
	 * Prefers the file info that was passed in. When none was passed, as for an append or an
	 * aggregate save, it falls back to the file info carried by the result. The result is null
	 * until asyncOperation has stored one.
	 */
	public FileInfo getResultFileInfo() {
		FileInfo info = _r.getParamFileInfo();
		if(info == null) {
			ExecutingResult result = _r.getResult();
			if(result != null) info = result.getFileInfo();
		}
		return info;
	}
	public FileContentResolver getFileContentResolver() {
		return _r != null ? _r.getFileContentResolver() : null;
	}
	public RunResult getRunResult() {
		return _r != null ? _r.getRunResult() : null;
	}
	/**
	 * Bit 1 is set by createForFileSaving when its flag is true, and by whatever mask a caller
	 * hands to createForFileLoading.
	 */
	public boolean forFileController() {
		return (_r.getCommandMask() & COMMAND_MASK_FILE_CONTROLLER) != 0;
	}

	/**
	 * Bit 2 is set by createForFileListLoading for file-controller callers and is consulted only
	 * when a TYPE_LOAD_LIST operation succeeded.
	 */
	private boolean isFileInfoListMaxCountCheckEnabled() {
		return (_r.getCommandMask() & COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED) != 0;
	}
	private boolean dontSave() {
		return (_r.getCommandMask() & COMMAND_MASK_DONT_SAVE) != 0;
	}


	/**
	 * Supplies the holder with a fresh resource. resourcePrepared later receives either this
	 * instance or a recovered one, which is why the cast there is to the same class.
	 */
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder rHolder) {
		return new AsyncProgressFragmentResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder rHolder, ControllerResourceHolder.IdentifierListener rListener, boolean recovered) {
		// The base class is prepared first, and then the listener is taken as this fragment's
		// resource; anything reading _r must run after this point.
		super.resourcePrepared(rHolder, rListener, recovered);


		_r = (AsyncProgressFragmentResource)rListener;
	}


	/**
	 * Loads the parameter file through the stored list. Only on success is the produced content
	 * resolver kept in the resource, where the caller reads it with getFileContentResolver after
	 * finish; a failed load leaves the previous resolver in place.
	 */
	private ExecutingResult loadFile() {
		ExecutingResult result = _r.getFileInfoList().loadFile(null, _r.getParamFileInfo(), null);

		if(result.isSucceed()) {
			_r.setFileContentResolver(result.getFileContentResolver());
		}
		return result;
	}

	/**
	 * Chooses the file operation from which inputs are present. With no resolver the parameter
	 * file is renamed; with a resolver and a parameter file that file is overwritten with the new
	 * name, label and content; with a resolver but no parameter file a new file is appended. In
	 * every case pending preferences are saved afterwards.
	 */
	private ExecutingResult saveFile() {
		FileInfoList fileInfoList = _r.getFileInfoList();
		FileInfo fileInfo = _r.getParamFileInfo();

		String fileName = _r.getName();
		String label = _r.getLabel();
		FileContentResolver fileContentResolver = _r.getFileContentResolver();

		ExecutingResult result;
		if(fileContentResolver == null) {	// ファイルコンテントリゾルバがない場合はリネーム
			result = fileInfoList.renameFile(fileInfo, fileName, label);
		} else {
			// 指定ファイルがある場合、それを(新しい名前・コンテントで)上書きする。
			// 指定ファイルがない場合は(新しい名前・コンテントで)保存する。
			result = fileInfo != null ?
					fileInfoList.overrideFile(fileInfo, fileName, label, fileContentResolver) :
					fileInfoList.appendFile(fileContentResolver, fileName, label, 0);
		}
		// Runs whatever the file operation returned, so preference changes flagged as needing a
		// save are written in the same background job even after a failed save.
		savePreferencesIfNeeded();

		return result;
	}

	/**
	 * Builds a new list for the stored category instead of reusing one. The list from the result
	 * replaces the resource's list only on success, so a failed load keeps whatever the setup
	 * stored.
	 */
	private ExecutingResult loadList() {
		FileInfoList fileInfoList = FileInfoList.createFileInfoList(_r.getFileCategory());

		ExecutingResult result = fileInfoList.loadList(null, true);
		if(result.isSucceed()) {
			_r.setFileInfoList(result.getFileInfoList());
		}
		return result;
	}

	/**
	 * Same pattern as loadList, but it fills an import list for the category; the resource's list
	 * changes only on success.
	 */
	private ExecutingResult importProgramList() {
		FileInfoList fileInfoList =
				FileInfoList.createImportFileInfoList(_r.getFileCategory());

		ExecutingResult result = fileInfoList.addImportFileInfoList(null);
		if(result.isSucceed()) {
			_r.setFileInfoList(result.getFileInfoList());
		}
		return result;
	}

	/**
	 * Any non-null return from importCSVFile ends the operation with that result. A null return
	 * lets the parsed program data be moved out of the importer and handed back wrapped in a
	 * success result.
	 */
	private ExecutingResult importProgramFile() {
		ProgramDataListImporter importer = ProgramDataListImporter.create(_r.getFileCategory());

		ImportFileInfo fileInfo = (ImportFileInfo)_r.getParamFileInfo();

		ExecutingResult result = importer.importCSVFile(fileInfo);
		if(result != null) return result;

		return ExecutingResult.createSucceedResult(importer.moveProgramDataList());
	}

	/**
	 * Imports each selected CSV file and appends it to the stored list under an unused name,
	 * stopping at the first failure with that failure's result. Each file owns a progress slot of
	 * 1/count split into two halves. With count = 4, file 0 reports 0 then 0.125, and file 1
	 * reports 0.25 then 0.375. With count = 0 the delta becomes float infinity, but the loop never
	 * runs, and the list is returned as a success.
	 */
	private ExecutingResult importProgramFiles() {
		ProgramDataListImporter importer = ProgramDataListImporter.create(_r.getFileCategory());

		FileInfoList fileInfoList = _r.getFileInfoList();

		int count = _r.getFileInfoCount();
		// The progress bar is enabled only when there is more than one file to show progress
		// across.
		_r.setProgressEnabled(count > 1);

		setProgress(0);
		float progressDelta = 1f / (count * 2);
		for(int i = 0; i < count; i++) {
			ImportFileInfo fileInfo = (ImportFileInfo)_r.getFileInfoAtIndex(i);

			// The same importer instance parses every file, and each parse is followed by
			// moveProgramDataList before the next file.
			ExecutingResult result = importer.importCSVFile(fileInfo);
			if(result != null) return result;

			float progress = (float)i / count;
			setProgress(progress);

			// Derives the new name from the import file's own name, letting createUnusedName avoid
			// a name already held by the list.
			String name = fileInfoList.createUnusedName(fileInfo.getName());
			result = fileInfoList.appendFile(
					ProgramFileContentResolver.createForSave(importer.moveProgramDataList()), name, null, 0);
			if(!result.isSucceed()) return result;

			setProgress(progress + progressDelta);

		}
		return ExecutingResult.createSucceedResult(fileInfoList);
	}

	/**
	 * Folds the current record data, the mode's values, the hardware info and the app's current
	 * data lists into the stored run result, and makes it the app's current run result. It then
	 * builds a result resolver for the mode's result category and appends a result file when
	 * saving is allowed. Pending preferences are saved, and the method waits on the hardware
	 * record mode before returning the save outcome.
	 */
	private ExecutingResult aggregate() {
		App app = (App)getActivity().getApplication();

		RunResult runResult = _r.getRunResult();
		ModeDelegate modeDelegate = runResult.getModeDelegate();

		runResult.reflectAfterRecord(app.getCurrentRecordDataSet(),
				ValueCenter.getDefault().getValuesWithMode(modeDelegate.getMode()),
				_r.getHardwareManager().getHardwareInfo());
		runResult.reflectListData(
				app.getCurrentProgramDataList(), app.getCurrentTorqueDataList(),
				app.getCurrentRevolutionDataList(), app.getCurrentHeartRateDataList(),
				app.getCurrentRawHeartRateDataList(),
				app.getCurrentEventFlagDataList(), app.getCurrentPedalPulseDataList(), app.getCurrentExtendData());

		app.setCurrentRunResult(runResult);
		int fileCategory = modeDelegate.getResultFileCategory();

		FileContentResolver fileContentResolver;
		// A result category of -1 yields no resolver; null is stored so getFileContentResolver
		// reports null to the caller.
		if(fileCategory == -1) {
			fileContentResolver = null;
		} else {
			fileContentResolver = ResultFileContentResolver.createForSave(fileCategory, app);
		}
		_r.setFileContentResolver(fileContentResolver);

		ExecutingResult result;

		FileInfoList fileInfoList = _r.getFileInfoList();
		// Saving needs a list and no DONT_SAVE bit, and then the mode's save-enabled value if the
		// mode has one. A list with mask 4 gives false; a list with mask 0 and no save value set
		// gives true; a list with mask 0 and the value false gives false.
		boolean saveBool = (fileInfoList != null) && !dontSave();
		if(saveBool) {
			BoolValueSet bvs = ValueCenter.getDefault().getValuesWithMode(modeDelegate.getMode()).getSaveEnabledValueSet();
			if(bvs != null) saveBool = bvs.getValue();
		}
		if(!saveBool) {
			result = ExecutingResult.createSucceedResult();
		} else {

			// Passing null lets the list generate a fresh unused name, which is recorded in the
			// resource before the append uses it.
			String fileName = fileInfoList.createUnusedName(null);
			_r.setName(fileName);

			result = fileInfoList.appendFile(fileContentResolver, fileName, _r.getLabel(), 0);
		}
		savePreferencesIfNeeded();

		// Polls every 10 ms with no timeout until the hardware's bicycle record mode is no longer
		// 3. Exceptions from sleep, interruption included, are swallowed, so the loop ends only
		// when the mode changes.
		while(_r.getHardwareManager().getBicycleRecordMode() == 3) {	// 記録モードが3の間は待つ
			try { Thread.sleep(10); } catch(Exception e){}
		}
		return result;
	}

	/**
	 * Writes the selected files as one CSV file under "OC_LABO". The file is named from the mode's
	 * export name, an underscore and the current time formatted with the dateTimeFormat string.
	 * Each file's export text is built in an ExportBuilder and flushed through a TextWriter, and
	 * four trailer lines follow the CSV text. When a connection IP is configured and writing
	 * succeeded, the closed file is uploaded as a multipart form, and the upload's outcome is
	 * shown only as a toast.
	 */
	private ExecutingResult exportFiles() {
		FileInfoList fileInfoList = _r.getFileInfoList();
		Resources res = getResources();

		StorageManager storageManager = StorageManager.getStorageManager();
		StorageAccessor accessor = storageManager.createFile("OC_LABO",

new StringBuilder(fileInfoList.getModeDelegate().createExportFileName(
		AppDefine.isFileCategoryProgram(fileInfoList.getCategory())))
		.append("_")
		.append(new SimpleDateFormat(
				res.getString(R.string.dateTimeFormat)).format(new Date()))
		.toString(), "csv", true);

		OutputStreamAccessor osa;
		try {
			// Fails with code 7, carrying the exception, before any progress is shown if the
			// output stream cannot be opened.
			osa = accessor.createOutputStreamAccessor(false);
		} catch(Exception e) {
			return ExecutingResult.createFailedResult(e, 7, null);
		}

		// Program categories pass null as ExportBuilder's second builder; other categories get a
		// second 1024-character builder.
		boolean isProgramData = AppDefine.isFileCategoryProgram(fileInfoList.getCategory());

		ExportBuilder mh = new ExportBuilder(res,
				new StringBuilder(1024), isProgramData ? null : new StringBuilder(1024),
						new SimpleDateFormat(res.getString(R.string.dateFormat)),
						new SimpleDateFormat(res.getString(R.string.timeFormat))
				);

		// The writer is given the builder's own buffers, so each mh.toString() appended below goes
		// through buffers shared with the ExportBuilder.
		TextWriter textWriter = osa.getTextWriter(true, mh.getStringBuffer(), mh.getCharBuffer());

		int count = _r.getFileInfoCount();


		_r.setProgressEnabled(count > 1);
		setProgress(0);

		FileContentInfo fileContentInfo = _r.getFileContentInfo();


		int resultCode = 0;

		FileInfo exportFileInfo = null;
		boolean addingFirst = true;
		// addingFirst is true only on index 0. Every later file is preceded by an empty line made
		// with beginLine and endLine, so two files come out as file A, a blank line, then file B.
		for(int i = 0; i < count; i++) {
			FileInfo fileInfo = _r.getFileInfoAtIndex(i);
			exportFileInfo = fileInfo;
			if(!addingFirst) {
				mh.beginLine();
				mh.endLine();
			}

			// A null return from addExportString stops the loop with code 8. exportFileInfo still
			// points at the failing file, so its name goes into the result.
			if(isProgramData) {
				if(ProgramFileContentResolver.addExportString(
						mh, null, fileInfoList, fileInfo, fileContentInfo, addingFirst) == null) {

					ExecutingResult.setException(null);
					resultCode = 8;	// ファイル内容が壊れている
					break;
				}
			} else {
				if(ResultFileContentResolver.addExportString(
						mh, null, fileInfoList, fileInfo, fileContentInfo, addingFirst) == null) {

					ExecutingResult.setException(null);
					resultCode = 8;	// ファイル内容が壊れている
					break;
				}

			}

			// Flushes this file's text and clears the builder, so each file's text is written once
			// and not carried into the next file.
			textWriter.appendString(mh.toString());

			mh.clearString();
			// Reports i/count after file i, so the last file shows (count-1)/count, e.g. 0.75 for
			// four files; 1 is set only after the upload has been started.
			setProgress((float)i / count);

			addingFirst = false;
		}

		// Keeps only the part after the last slash, so an accessor name "dir/name.csv" becomes
		// "name.csv" for the form-data file name; a name without a slash is used as is.
		String uploadName = accessor.getName();
		int slashIndex = uploadName.lastIndexOf('/');
		if(slashIndex >= 0) {
			uploadName = uploadName.substring(slashIndex + 1, uploadName.length());
		}

		String connectionIp = Preferences.getDefault().getConnectionIpAddress();
		boolean noServer = connectionIp.isEmpty();
		String serverIp = noServer ? "127.0.0.1" : connectionIp;

		// The port 8084 and the /upload path are fixed; only the host comes from preferences.
		String uploadUrl = "http://" + serverIp + ":8084/upload";

		// The trailer follows the CSV text: a blank gap, then the URI's last path segment, the
		// bare upload name and the upload URL, each on its own line. Because it is written before
		// close, it is also part of the uploaded file.
		textWriter.appendString("\n\n");
		textWriter.appendString("\n" + accessor.getUri().getLastPathSegment());
		textWriter.appendString("\n" + uploadName);
		textWriter.appendString("\n" + uploadUrl);

		// Closing before the request is built means writeTo reads the finished file, trailer
		// included, from the same accessor.
		osa.close();

		// An upload needs a configured server, no corrupt-content break (resultCode 0) and a
		// successful writer. Otherwise the local file alone is the export.
		if(!noServer && resultCode == 0 && textWriter.isSucceed()) {
			try {
				// Streams the saved file on demand. writeTo runs when OkHttp sends the request,
				// reopens the accessor, copies 8 KiB chunks until read returns -1, and closes the
				// source in finally. A null stream is raised as FileNotFoundException, which
				// OkHttp reports to onFailure.
				RequestBody fileBody = new RequestBody() {
					@Override
					public MediaType contentType() {
						return MediaType.parse("text/csv");
					}

					@Override
					public void writeTo(BufferedSink sink) throws IOException {
						InputStreamAccessor source = null;
						try {
							source = accessor.createInputStreamAccessor();
							InputStream input = source.getInputStream();
							if(input == null) throw new FileNotFoundException("InputStream is null");

							byte[] buffer = new byte[8 * 1024];
							while(true) {
								int read = input.read(buffer);
								if(read == -1) break;
								sink.write(buffer, 0, read);
							}
						} finally {
							if(source != null) source.close();
						}
					}
				};

				RequestBody requestBody = new MultipartBody.Builder()
						.setType(MultipartBody.FORM)
						.addFormDataPart("file", uploadName, fileBody)
						.build();
				Request request = new Request.Builder()
						.url(uploadUrl)
						.post(requestBody)
						.build();
				// enqueue returns at once and the callbacks run on an OkHttp thread. Toasts are
				// therefore posted to the main looper, using the application context because this
				// fragment may already have finished. The upload never changes the ExecutingResult
				// this method returns.
				new OkHttpClient().newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("export", "upload failed", e);
						Context context = App.getApp() != null ? App.getApp().getApplicationContext() : null;
						if(context != null) {
							Context toastContext = context;
							new Handler(Looper.getMainLooper()).post(() -> showToast(
									toastContext, toastContext.getString(R.string.exportFailedToServerAlertTitle) + " : " + serverIp));
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						Log.w("export", "upload response=" + response);
						// isSuccessful is true for 2xx codes. The response is closed before
						// posting so its connection is released, and the toast title is picked
						// from that flag.
						boolean succeed = response.isSuccessful();
						response.close();
						Context context = App.getApp() != null ? App.getApp().getApplicationContext() : null;
						if(context != null) {
							Context toastContext = context;
							int toastTitle = succeed ? R.string.exportSucceedToServerAlertTitle : R.string.exportFailedToServerAlertTitle;
							new Handler(Looper.getMainLooper()).post(() -> showToast(
									toastContext, toastContext.getString(toastTitle) + " : " + serverIp));
						}
					}
				});
			} catch(Exception e) {
				Log.w("export", "upload exception", e);
			}
		}

		setProgress(1);

		// A fully successful export clears exportFileInfo so no name is attached. A writer failure
		// turns success into code 4 without a name, and a code 8 break keeps the failing file's
		// name.
		if(resultCode == 0) {
			if(!textWriter.isSucceed()) resultCode = 4;
			exportFileInfo = null;
		}
		return ExecutingResult.createResult(resultCode,
				exportFileInfo != null ? exportFileInfo.getName() : null);
	}

	/**
	 * Forces the message text to black when the toast still exposes its standard view. getView can
	 * return null, in which case the toast is shown with default styling.
	 */
	private void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		View view = toast.getView();
		if(view != null) {
			TextView messageView = (TextView)view.findViewById(android.R.id.message);
			if(messageView != null) {
				messageView.setTextColor(Color.BLACK);
			}
		}
		toast.show();
	}

	/**
	 * Name of the file createTempPrefs writes before promoteTempPrefs renames it to Prefs.json.
	 */
	private static final String TEMP_PREFERENCES_FILE_NAME = "tempPrefs";
	/**
	 * Working directories for importMigrationData. prepareEmptyMigrationDirectory creates and
	 * empties both on every import, so leftovers from an earlier run are cleared before use.
	 */
	private static final String MIGRATION_IMPORT_TEMP_DIR_NAME = "bu01_migration_import_tmp";
	private static final String MIGRATION_IMPORT_BACKUP_DIR_NAME = "bu01_migration_import_backup";
	/**
	 * Stage labels recorded in the migration report when finishMigrationImport gets a failure; a
	 * successful import passes null instead.
	 */
	private static final String MIGRATION_STAGE_VALIDATE = "事前検証";
	private static final String MIGRATION_STAGE_COPY_TO_TEMP = "一時領域コピー";
	private static final String MIGRATION_STAGE_PREFS_READ = "Prefs読込";
	private static final String MIGRATION_STAGE_BACKUP = "バックアップ";
	private static final String MIGRATION_STAGE_IMPORT = "保存先反映";
	private static final String MIGRATION_STAGE_VERIFY = "結果検証";

	/**
	 * Copies the whole "bu01" tree into a new folder "OC_LABO/<timestamp>/bu01", where the
	 * timestamp runs down to milliseconds. It fails with code 3 when the source is missing and
	 * code 1 when a target folder cannot be made; otherwise it returns the copier's failure or a
	 * success.
	 */
	private ExecutingResult exportMigrationData() {
		StorageManager storageManager = StorageManager.getStorageManager();
		StorageAccessor source = storageManager.openDirectory(false, "bu01");
		if(source == null) return ExecutingResult.createFailedResult(null, 3, "bu01");

		String targetDirName = String.format("%s/%s",
				"OC_LABO",
				new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		StorageAccessor targetRoot = storageManager.createDirectory(true, targetDirName);
		if(targetRoot == null) return ExecutingResult.createFailedResult(null, 1, targetDirName);

		StorageAccessor targetBase = targetRoot.createDirectory("bu01");
		if(targetBase == null) return ExecutingResult.createFailedResult(null, 1, "bu01");

		StorageTreeCopier copier = createMigrationCopier();
		// Keeps the total at least 1, so an empty tree still gives the copier a non-zero total and
		// leaves the progress bar disabled.
		int totalCount = Math.max(1, copier.countFiles(source));
		_r.setProgressEnabled(totalCount > 1);
		setProgress(0f);

		ExecutingResult result = copier.copyDirectory(source, targetBase, totalCount);
		if(result != null) return result;

		setProgress(1f);
		return ExecutingResult.createSucceedResult();
	}

	/**
	 * Replaces the "bu01" tree with the tree under treeUri. The steps are: validate the source,
	 * copy it into an emptied temp folder, require Prefs there, sanitize the copy, back up the
	 * current tree if it has entries, clear it, copy temp into it, and for legacy sources clean up
	 * names and verify. Failures after the tree is cleared restore the backup. Every exit goes
	 * through finishMigrationImport, so a report is written for success and for each failure
	 * stage.
	 */
	private ExecutingResult importMigrationData() {
		MigrationOperationReport report = new MigrationOperationReport("import");
		FragmentActivity activity = getActivity();
		// DocumentStorageAccessor.create needs the activity, so a detached fragment fails at the
		// validate stage with code 9.
		if(activity == null) {
			return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 9, null), MIGRATION_STAGE_VALIDATE);
		}

		Uri treeUri = _r.getTreeUri();
		if(treeUri == null) return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 7, null), MIGRATION_STAGE_VALIDATE);

		StorageAccessor source = DocumentStorageAccessor.create(activity, treeUri);
		source.setFileNameCreater(new ExportFileNameCreater());
		report.setSourceUri(String.valueOf(treeUri));

		// The validator's detected type, checked count, warnings and errors go into the report
		// before the pass/fail check, so a rejected source still has its findings written.
		MigrationValidationResult validationResult = new MigrationImportValidator().validate(source);
		report.setSourceType(validationResult.getDetectedSourceType());
		report.setCheckedFileCount(validationResult.getCheckedFileCount());
		report.addWarnings(validationResult.getWarnings());
		report.addErrors(validationResult.getErrors());
		if(!validationResult.isSucceed()) {
			return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 8, "bu01"), MIGRATION_STAGE_VALIDATE);
		}

		MigrationSourceType sourceType = validationResult.getDetectedSourceType();

		StorageManager storageManager = StorageManager.getStorageManager();
		StorageAccessor live = storageManager.createDirectory(false, "bu01");
		if(live == null) return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 1, "bu01"), MIGRATION_STAGE_IMPORT);
		report.setDestinationUri(String.valueOf(live.getUri()));

		StorageAccessor temp = prepareEmptyMigrationDirectory(storageManager, MIGRATION_IMPORT_TEMP_DIR_NAME);
		if(temp == null) return finishMigrationImport(report,
				ExecutingResult.createFailedResult(null, 1, MIGRATION_IMPORT_TEMP_DIR_NAME),
				MIGRATION_STAGE_COPY_TO_TEMP);

		StorageTreeCopier tempCopier = createMigrationCopier();
		int totalCount = Math.max(1, tempCopier.countFiles(source));
		_r.setProgressEnabled(totalCount > 1);
		setProgress(0f);

		ExecutingResult result;
		// Legacy sources have their file names normalized while copying to temp; all other sources
		// are copied unchanged.
		if(sourceType == MigrationSourceType.LEGACY_ANDROID44) {
			result = tempCopier.copyDirectoryWithNormalizedFileNames(source, temp, totalCount);
		} else {
			result = tempCopier.copyDirectory(source, temp, totalCount);
		}
		if(result != null) return finishMigrationImport(report, result, MIGRATION_STAGE_COPY_TO_TEMP);

		// Prefs is read from the temp copy, not the source, and held in memory. It is applied only
		// at the very end, so a failed import leaves the running preferences untouched.
		StorageAccessor prefsFile = findMigrationPreferencesFile(temp);
		JSONObject prefsJSON = prefsFile != null ? prefsFile.getJSON(null, null) : null;
		if(prefsJSON == null) {
			return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 3, "Prefs"), MIGRATION_STAGE_PREFS_READ);
		}

		// Runs after the Prefs check; a failure here is reported under the copy-to-temp stage
		// because it works only on the temp tree.
		result = sanitizeImportedFiles(temp, report);
		if(result != null) return finishMigrationImport(report, result, MIGRATION_STAGE_COPY_TO_TEMP);

		StorageAccessor backup = prepareEmptyMigrationDirectory(storageManager, MIGRATION_IMPORT_BACKUP_DIR_NAME);
		if(backup == null) return finishMigrationImport(report,
				ExecutingResult.createFailedResult(null, 1, MIGRATION_IMPORT_BACKUP_DIR_NAME),
				MIGRATION_STAGE_BACKUP);

		// The current tree is backed up only when it has entries. hasBackup also tells
		// restoreMigrationBackup whether to roll back, and when it is false that method does
		// nothing.
		boolean hasBackup = hasChildEntries(live);
		if(hasBackup) {
			StorageTreeCopier backupCopier = createMigrationCopier();
			result = backupCopier.copyDirectory(live, backup, Math.max(1, backupCopier.countFiles(live)));
			if(result != null) return finishMigrationImport(report, result, MIGRATION_STAGE_BACKUP);
		}

		// The current tree is emptied before the copy, so files absent from the import do not
		// remain beside the imported ones.
		if(!live.removeContent()) {
			return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 4, "bu01"), MIGRATION_STAGE_IMPORT);
		}

		StorageTreeCopier restoreCopier = createMigrationCopier();
		// Reuses the source file count as the progress total, since temp holds the same tree.
		result = restoreCopier.copyDirectory(temp, live, totalCount);
		if(result != null) {
			restoreMigrationBackup(live, backup, hasBackup);
			return finishMigrationImport(report, result, MIGRATION_STAGE_IMPORT);
		}

		// For legacy sources, dotted names left in the copied tree are cleaned up, and a freshly
		// opened "bu01" is verified. Either failing restores the backup, and verification failure
		// is reported at the verify stage with code 4.
		if(sourceType == MigrationSourceType.LEGACY_ANDROID44) {
			result = cleanupLegacyNamedFiles(live, report);
			if(result != null) {
				restoreMigrationBackup(live, backup, hasBackup);
				return finishMigrationImport(report, result, MIGRATION_STAGE_IMPORT);
			}
			MigrationValidationResult verifyResult = new MigrationImportVerifier().verifyLegacyImport(storageManager.openDirectory(false, "bu01"));
			report.setVerifiedFileCount(verifyResult.getCheckedFileCount());
			report.addWarnings(verifyResult.getWarnings());
			report.addErrors(verifyResult.getErrors());
			if(!verifyResult.isSucceed()) {
				restoreMigrationBackup(live, backup, hasBackup);
				return finishMigrationImport(report, ExecutingResult.createFailedResult(null, 4, "bu01"), MIGRATION_STAGE_VERIFY);
			}
		}

		// Preferences are applied and cached file infos dropped only once the new tree is final,
		// so later list loads read the imported files.
		Preferences.getDefault().reflectSavedPreferences(prefsJSON);
		App.getApp().removeAllFileInfoCurrent();

		// The return values of these removals are ignored; any leftovers are cleared by
		// prepareEmptyMigrationDirectory on the next import.
		temp.removeContent();
		backup.removeContent();

		setProgress(1f);
		return finishMigrationImport(report, ExecutingResult.createSucceedResult(sourceType), null);
	}

	/**
	 * Records success with the result code, or failure with the stage, code and a readable
	 * message, and then writes the report. A report that cannot be written is only logged; the
	 * given result is returned unchanged either way.
	 */
	private ExecutingResult finishMigrationImport(MigrationOperationReport report, ExecutingResult result, String stage) {
		if(result.isSucceed()) {
			report.setSucceed(true, result.getResult());
		} else {
			report.setFailure(stage, result.getResult(), null, createImportFailureMessage(result));
		}
		MigrationReportWriter writer = new MigrationReportWriter();
		if(!writer.writeImportReport(StorageManager.getStorageManager(), report)) {
			MethodLog.e("migration report write failed.");
		}
		return result;
	}

	/**
	 * Uses the resources' failure text when available; without them the message is the bare code,
	 * e.g. "result=4".
	 */
	private String createImportFailureMessage(ExecutingResult result) {
		Resources res = getResources();
		if(res != null) return result.createFailedMessage(res);

		return "result=" + result.getResult();
	}

	/**
	 * Each copier reports its own copied/total fraction as progress. A zero total is skipped so
	 * the float division never yields NaN.
	 */
	private StorageTreeCopier createMigrationCopier() {
		return new StorageTreeCopier(new StorageTreeCopier.ProgressListener() {
				@Override
				public void onProgress(int totalCopied, int totalFiles) {
					if(totalFiles > 0) setProgress((float)totalCopied / totalFiles);
				}
			});
	}

	/**
	 * Tries the accessor's own Prefs/json lookup first, then scans only the direct children for
	 * "Prefs.json" or "Prefs_json". The underscore form is the same separator that
	 * splitDataFileName also accepts. Nested folders are not searched.
	 */
	private StorageAccessor findMigrationPreferencesFile(StorageAccessor root) {
		StorageAccessor preferences = root.openFile(null, "Prefs", "json");
		if(preferences != null) return preferences;

		StorageAccessor[] children = root.listFiles();
		if(children == null) return null;

		for(StorageAccessor child : children) {
			if(child == null || !child.isFile()) continue;
			String name = child.getName();
			if("Prefs.json".equals(name) || ("Prefs_json").equals(name)) return child;
		}
		return null;
	}

	/**
	 * Returns null when the folder cannot be created or cannot be emptied; a non-null result is an
	 * existing, empty directory.
	 */
	private StorageAccessor prepareEmptyMigrationDirectory(StorageManager storageManager, String dirPath) {
		StorageAccessor accessor = storageManager.createDirectory(false, dirPath);
		if(accessor == null) return null;

		if(!accessor.removeContent()) return null;
		return accessor;
	}

	/**
	 * Rewrites every file of categories 0 to 22 in place by loading it and overriding it with the
	 * same name and label. A category whose list cannot be created is skipped. A null result from
	 * the list calls becomes code 3 for loads and code 4 for overrides. Progress after category
	 * index is (index+1)/23, e.g. 1/23 after index 0. It returns null when all categories finish.
	 */
	private ExecutingResult convertLegacyImportedFiles() {
		for(int index = 0; index < 23; index++) {
			int category = index;
			FileInfoList fileInfoList = FileInfoList.createFileInfoList(category);
			if(fileInfoList == null) continue;

			ExecutingResult result = fileInfoList.loadList(null, false);
			if(result == null || !result.isSucceed()) {
				return result != null ? result : ExecutingResult.createFailedResult(null, 3, null);
			}

			Collection<FileInfo> collection = fileInfoList.getFileInfoCollection();
			if(collection == null || collection.isEmpty()) {
				setProgress((float)(index + 1) / 23);
				continue;
			}

			// Iterates a snapshot array taken before any override, not the live collection.
			FileInfo[] fileInfos = collection.toArray(new FileInfo[collection.size()]);
			for(FileInfo fileInfo : fileInfos) {
				result = fileInfoList.loadFile(null, fileInfo, null);
				if(result == null || !result.isSucceed()) {
					return result != null ? result : ExecutingResult.createFailedResult(null, 3, fileInfo.getName());
				}

				FileContentResolver contentResolver = result.getFileContentResolver();
				if(contentResolver == null) {
					return ExecutingResult.createFailedResult(null, 3, fileInfo.getName());
				}

				result = fileInfoList.overrideFile(fileInfo, fileInfo.getName(), fileInfo.getLabel(), contentResolver);
				if(result == null || !result.isSucceed()) {
					return result != null ? result : ExecutingResult.createFailedResult(null, 4, fileInfo.getName());
				}
			}

			setProgress((float)(index + 1) / 23);
		}

		return null;
	}

	/**
	 * Walks the tree depth first. Each file whose name ends in ".json" or ".dat" is split into
	 * base and extension, e.g. "abc.json" into "abc" and "json". If an accessor opened from that
	 * base and extension exists, the dotted file is removed; otherwise the file is renamed to
	 * them. Both paths add one to the converted count, and the first failed remove or rename
	 * returns code 4.
	 */
	private ExecutingResult cleanupLegacyNamedFiles(StorageAccessor root, MigrationOperationReport report) {
		StorageAccessor[] children = root.listFiles();
		if(children == null) return ExecutingResult.createFailedResult(null, 3, root.getName());

		for(StorageAccessor child : children) {
			if(child == null) continue;
			if(child.isDirectory()) {
				ExecutingResult result = cleanupLegacyNamedFiles(child, report);
				if(result != null) return result;
				continue;
			}

			String fileName = child.getName();
			String[] splitName = splitLegacyExtensionFileName(fileName);
			if(splitName == null) continue;

			StorageAccessor normalized = root.openFile(null, splitName[0], splitName[1]);
			if(normalized != null && normalized.exists()) {
				if(!child.remove()) return ExecutingResult.createFailedResult(null, 4, fileName);
				report.addConvertedCount(1);
				continue;
			}

			StorageAccessor renamed = child.rename(splitName[0], splitName[1]);
			if(renamed == null || !renamed.exists()) {
				return ExecutingResult.createFailedResult(null, 4, fileName);
			}
			report.addConvertedCount(1);
		}
		return null;
	}

	/**
	 * Cleans each directory after its subdirectories. Only a file named list.txt counts as the
	 * list. A directory with json/dat or a "list" file but no list.txt has those files removed and
	 * is skipped with a warning. Otherwise every identifier with only one of its json/dat halves
	 * loses that half. Example: a.json, a.dat, b.json and list.txt keep a and remove b.json,
	 * skipping 1.
	 */
	private ExecutingResult sanitizeImportedFiles(StorageAccessor root, MigrationOperationReport report) {
		StorageAccessor[] children = root.listFiles();
		if(children == null) return ExecutingResult.createFailedResult(null, 3, root.getName());

		for(StorageAccessor child : children) {
			if(child == null || !child.isDirectory()) continue;

			ExecutingResult result = sanitizeImportedFiles(child, report);
			if(result != null) return result;
		}

		HashMap<String, StorageAccessor> jsonFiles = new HashMap<String, StorageAccessor>();
		HashMap<String, StorageAccessor> datFiles = new HashMap<String, StorageAccessor>();
		boolean hasDataFile = false;
		boolean hasListFile = false;

		for(StorageAccessor child : children) {
			if(child == null || !child.isFile()) continue;

			String fileName = child.getName();
			if("list.txt".equals(fileName)) {
				hasListFile = true;
				continue;
			}
			if(!"list".equals(fileName)) {
				String[] splitName = splitDataFileName(fileName);
				// Unsplittable names and Prefs are skipped before hasDataFile is set, so a folder
				// holding only Prefs and list.txt is never treated as data. A file named exactly
				// "list" does set hasDataFile.
				if(splitName == null || "Prefs".equals(splitName[0])) continue;

				if("json".equals(splitName[1])) {
					jsonFiles.put(splitName[0], child);
				} else if("dat".equals(splitName[1])) {
					datFiles.put(splitName[0], child);
				}
			}
			hasDataFile = true;
		}

		if(hasDataFile && !hasListFile) {
			report.addSkippedCount(removeDataFilesInDirectory(children));
			report.addWarning(root.getName() + " 配下は list.txt がないためスキップしました。");
			return null;
		}

		HashSet<String> identifiers = new HashSet<String>();
		identifiers.addAll(jsonFiles.keySet());
		identifiers.addAll(datFiles.keySet());

		for(String identifier : identifiers) {
			StorageAccessor jsonFile = jsonFiles.get(identifier);
			StorageAccessor datFile = datFiles.get(identifier);
			// Complete pairs are kept; only identifiers missing one half are removed and counted.
			if(jsonFile != null && datFile != null) continue;

			if(jsonFile != null && !jsonFile.remove()) return ExecutingResult.createFailedResult(null, 4, jsonFile.getName());
			if(datFile != null && !datFile.remove()) return ExecutingResult.createFailedResult(null, 4, datFile.getName());

			report.addSkippedCount(1);
			report.addWarning(identifier + " は json/dat の片割れ欠損のためスキップしました。");
		}

		return null;
	}

	/**
	 * Removes json/dat files in either naming and files named "list" from one directory, keeping
	 * Prefs.json and Prefs_json. list.txt is not matched, since its extension is txt. Only
	 * successful removals are counted.
	 */
	private int removeDataFilesInDirectory(StorageAccessor[] children) {
		int count = 0;
		for(StorageAccessor child : children) {
			if(child == null || !child.isFile()) continue;
			String fileName = child.getName();
			if("Prefs.json".equals(fileName) || ("Prefs_json").equals(fileName)) continue;
			if(splitDataFileName(fileName) != null || "list".equals(fileName)) {
				if(child.remove()) count++;
			}
		}
		return count;
	}

	/**
	 * Tries the last dot first and then the last underscore. The separator must be neither the
	 * first nor the last character, and the extension must be json or dat. "abc.json" gives
	 * ["abc","json"], "abc_dat" gives ["abc","dat"], "a.b_json" falls through to ["a.b","json"],
	 * and ".json" gives null.
	 */
	private String[] splitDataFileName(String fileName) {
		if(fileName == null) return null;

		int index = fileName.lastIndexOf('.');
		if(index > 0 && index < fileName.length() - 1) {
			String ext = fileName.substring(index + 1);
			if("json".equals(ext) || "dat".equals(ext)) {
				return new String[] { fileName.substring(0, index), ext };
			}
		}

		index = fileName.lastIndexOf('_');
		if(index > 0 && index < fileName.length() - 1) {
			String ext = fileName.substring(index + 1);
			if("json".equals(ext) || "dat".equals(ext)) {
				return new String[] { fileName.substring(0, index), ext };
			}
		}
		return null;
	}

	/**
	 * Accepts only the dotted form, so "abc_json" gives null here while splitDataFileName would
	 * split it.
	 */
	private String[] splitLegacyExtensionFileName(String fileName) {
		if(fileName == null) return null;

		int index = fileName.lastIndexOf('.');
		if(index <= 0 || index >= fileName.length() - 1) return null;

		String ext = fileName.substring(index + 1);
		if("json".equals(ext) || "dat".equals(ext)) {
			return new String[] { fileName.substring(0, index), ext };
		}
		return null;
	}

	/**
	 * False for null, missing or non-directory accessors and for an unreadable listing; true only
	 * when at least one child is listed.
	 */
	private boolean hasChildEntries(StorageAccessor accessor) {
		if(accessor == null || !accessor.exists() || !accessor.isDirectory()) return false;

		StorageAccessor[] children = accessor.listFiles();
		return children != null && children.length > 0;
	}

	/**
	 * Clears the current tree and copies the backup back into it, with no progress listener. A
	 * failure to clear or copy is only logged, and the caller still returns the original failure.
	 */
	private void restoreMigrationBackup(StorageAccessor live, StorageAccessor backup, boolean hasBackup) {
		if(!hasBackup) return;

		if(!live.removeContent()) {
			MethodLog.e("restoreMigrationBackup failed to clear save root.");
			return;
		}

		StorageTreeCopier restoreCopier = new StorageTreeCopier(null);
		ExecutingResult result = restoreCopier.copyDirectory(backup, live, Math.max(1, restoreCopier.countFiles(backup)));
		if(result != null) {
			MethodLog.e("restoreMigrationBackup failed. result:%d", result.getResult());
		}
	}

	private ExecutingResult deleteMarkedFiles() {
		return _r.getFileInfoList().removeCheckedFiles();
	}

	/**
	 * Reads Prefs.json from "bu01" on the side opened with false and applies it. An absent or
	 * unreadable file is applied as null, and the operation still reports success.
	 */
	private ExecutingResult loadPreferences() {
		StorageManager storageManager = StorageManager.getStorageManager();

		StorageAccessor accessor =
				storageManager.openFile("bu01", "Prefs", "json", false);
		// A missing Prefs file is reflected as null, so the load is not started again.
		Preferences.getDefault().reflectSavedPreferences(accessor != null ? accessor.getJSON(null, null) : null);
		return ExecutingResult.createSucceedResult();
	}

	/**
	 * Reports success even when the write failed; such a failure is only logged by
	 * savePreferences_.
	 */
	private ExecutingResult savePreferences() {
		savePreferences_();
		return ExecutingResult.createSucceedResult();
	}

	/**
	 * Used by saveFile and aggregate so preferences are written only when flagged as needing a
	 * save.
	 */
	private void savePreferencesIfNeeded() {
		if(!Preferences.getDefault().isSaveNeeded()) return;

		savePreferences_();
	}

	private void savePreferences_() {
		Preferences preferences = Preferences.getDefault();

		// The save-needed flag is reset only after the atomic write succeeded, so a failed write
		// is attempted again at the next savePreferencesIfNeeded.
		if(savePreferencesAtomically()) {
			preferences.resetSaveNeeded();
		} else {
			MethodLog.e("設定保存失敗");
		}
	}

	/**
	 * Copies each requested category in the chosen direction. A backup first removes the existing
	 * "bu01" directory opened with true, and if that removal fails the result is code 7. Category
	 * 23 goes through the preference helpers; valid file categories share a 512-byte buffer and
	 * one ExportBuilder, both created lazily. Invalid categories are logged and skipped. The first
	 * failure stops the loop, and only full success drops the app's cached file infos.
	 */
	private ExecutingResult backupRestore(boolean restore) {

		if(!restore) {
			StorageManager storageManager = StorageManager.getStorageManager();

			StorageAccessor backDir = storageManager.openDirectory(true, "bu01");
			if((backDir != null) && !backDir.remove()) {
				return ExecutingResult.createFailedResult(null, 7, null);
			}
		}

		int count = _r.getFileCategoryCount();
		_r.setProgressEnabled(count > 1);

		// The factory rejects an empty category array, so count is at least 1. With four
		// categories, category i covers progress from i/4 to (i+1)/4.
		float progressDelta = 1f / count;

		byte[] fileBuffer = null;
		ExportBuilder mh = null;

		ExecutingResult result = null;
		for(int i = 0; i < count; i++) {
			float progress = (float)i / count;
			setProgress(progress);

			int fileCategory = _r.getFileCategoryAtIndex(i);
			if(fileCategory == 23) {	// 設定

				if(restore ? !restorePreferences() : !backupPreferences()) {
					// A preference failure yields code 4 with no detail text and stops processing
					// further categories.
					result = ExecutingResult.createResult(4, null);
					break;	// 設定保存/復帰失敗
				}

			} else if(AppDefine.isFileCategory(fileCategory)){

				if(fileBuffer == null) fileBuffer = new byte[512];
				if(mh == null) {
					Resources res = getResources();
					mh = new ExportBuilder(res,
							new StringBuilder(), null, null, null);
				}
				result = backupRestoreModeData(restore, fileCategory, fileBuffer, mh, progress, progressDelta);
				if(result != null) break;	// 失敗

			} else {
				MethodLog.e(StringTool.format("ファイルカテゴリ%dが不当", fileCategory));
			}
		}

		if(result == null) {

			App.getApp().removeAllFileInfoCurrent();

			result = ExecutingResult.createSucceedResult();

		}
		return result;
	}

	/**
	 * Writes the current preferences JSON to Prefs.json on the side opened with true, returning
	 * false if that file cannot be created or written.
	 */
	private boolean backupPreferences() {
		StorageAccessor out = StorageManager.getStorageManager().
				createFile("bu01", "Prefs", "json", true);
		if(out == null) return false;// 設定保存失敗(バックアップ)

		Preferences preferences = Preferences.getDefault();
		return out.putJSON(preferences.createSavedJSONObject());
	}

	/**
	 * Writes the JSON to tempPrefs.json in "bu01" and returns it, or null when it cannot be
	 * created or written. A failed write removes the partial file so it is not promoted later.
	 */
	private StorageAccessor createTempPrefs(JSONObject json) {
		StorageAccessor temp = StorageManager.getStorageManager()
				.createFile("bu01", TEMP_PREFERENCES_FILE_NAME, "json", false);
		if(temp == null) {
			MethodLog.e("temp prefs create failed");
			return null;
		}
		if(!temp.putJSON(json)) {
			MethodLog.e("temp prefs write failed uri:%s", temp.getUri());
			temp.remove();
			return null;
		}
		return temp;
	}

	/**
	 * Renames the temp file to Prefs.json; a null from rename counts as failure.
	 */
	private boolean promoteTempPrefs(StorageAccessor temp) {
		if(temp == null) return false;

		StorageAccessor live = temp.rename("Prefs", "json");
		if(live == null) {
			MethodLog.e("temp prefs rename failed");
			return false;
		}
		return true;
	}

	private void cleanupTempPrefs(StorageAccessor temp) {
		if(temp != null) temp.remove();
	}

	/**
	 * Writes preferences to a temp file and then renames it to Prefs.json, so the live file is
	 * touched only by the rename step. A failed rename removes the temp file before returning
	 * false.
	 */
	private boolean savePreferencesAtomically() {
		JSONObject json = Preferences.getDefault().createSavedJSONObject();
		if(json == null) {
			MethodLog.e("prefs json create failed");
			return false;
		}

		StorageAccessor temp = createTempPrefs(json);
		if(temp == null) return false;

		if(!promoteTempPrefs(temp)) {
			cleanupTempPrefs(temp);
			return false;
		}
		return true;
	}

	/**
	 * Reads Prefs.json from the side opened with true, writes it to the side created with false,
	 * and applies it to the running preferences. The return value depends only on reading the JSON
	 * and creating the output file.
	 */
	private boolean restorePreferences() {
		StorageManager storageManager = StorageManager.getStorageManager();

		StorageAccessor in = storageManager.openFile("bu01", "Prefs", "json", true);
		if(in == null) return false;// 設定復帰失敗(入力オープン)

		JSONObject json = in.getJSON(null, null);
		if(json == null) return false;// 設定復帰失敗(JSONオープン)

		StorageAccessor out = storageManager.createFile("bu01", "Prefs", "json", false);
		if(out == null) return false;// 設定復帰失敗(出力クリエイト)

		out.putJSON(json);
		Preferences.getDefault().reflectSavedPreferences(json);

		return true;
	}

	// バックアップ/復帰はモード単位で行う

	private ExecutingResult backupRestoreModeData(boolean restore, int fileCategory,
			byte[] cache, ExportBuilder mh,
			float baseProgress, float progressDelta) {
		// Copies one category's files from the directory opened with the restore flag to the one
		// created with its negation, so the same code serves backup and restore. A missing source
		// folder or list.txt returns null, meaning nothing to copy. Every listed file is
		// load-checked before the target is touched. phase and currentFileName name the step and
		// file in code-7 failure texts. It returns null on success.
		String phase = "init";
		String currentFileName = null;

		try {
			StorageManager storageManager = StorageManager.getStorageManager();

			phase = "createFileInfoList";
			FileInfoList fileInfoList = FileInfoList.createFileInfoList(fileCategory);
			String path = fileInfoList.getDirectoryPath();

			phase = "openSourceDirectory";
			StorageAccessor _base = storageManager.openDirectory(restore, path);
			if(_base == null) return null;	// 対象ファイル無

			phase = "openSourceList";
			StorageAccessor reader = _base.openFile(null, "list", "txt");
			if(reader == null) return null;	// 対象ファイル無

			ExecutingResult result;

			result = fileInfoList.loadList(reader, false);
			if(!result.isSucceed()) return result;	// 対象リスト読み込み失敗

			// Turns the bar on once a category has more than one file, even if backupRestore left
			// it off for a single category.
			if(fileInfoList.getCount() > 1) {
				_r.setProgressEnabled(true);
			}

			Collection<FileInfo> collection = fileInfoList.getFileInfoCollection();

			// Counts two steps per file, one load and one copy, plus two. With 3 files, total = 8,
			// base 0.5 and delta 0.25: the start shows 0.53125, after three loads 0.625, after
			// three copies 0.71875, and the end 0.75.
			int total = collection != null ? collection.size() * 2 + 2 : 2;
			float progress = baseProgress + progressDelta * 1 / total;
			setProgress(progress);
			int progressIndex = 1;

			phase = "loadFiles";
			// モード単位のデータ(可変処理)。読み込んでファイル単位で保存する
			if(collection != null) for(FileInfo fileInfo : collection) {
				currentFileName = fileInfo.getName();

				phase = "loadFiles.open";
				try {
					// Each file is loaded with a fresh load resolver only to prove it reads; the
					// loaded content is not what gets copied.
					result = fileInfoList.loadFile(_base,
							FileContentResolver.createForLoad(fileInfoList.getCategory(), null),
							fileInfo, null);
				} catch(Exception e) {
					// Keeps the first stack frame so the failure text shows where the exception
					// arose, or "unknown" when no trace exists.
					StackTraceElement[] stackTrace = e.getStackTrace();
					String frame = (stackTrace != null && stackTrace.length > 0) ? stackTrace[0].toString() : "unknown";
					MethodLog.e("backupRestoreModeData loadFiles failed. category:%d file:%s type:%s msg:%s frame:%s",
							fileCategory, currentFileName, e.getClass().getName(), e.getMessage(), frame);
					Log.e("AsyncProgressFragment",
							StringTool.format("backupRestoreModeData loadFiles exception. category:%d file:%s",
									fileCategory, currentFileName), e);
					return ExecutingResult.createFailedResult(e, 7,
							String.format("category=%d stage=%s target=%s ex=%s at=%s", fileCategory,
									"loadFiles.open", currentFileName, e.getClass().getSimpleName(), frame));
				}

				if(!result.isSucceed()) return result;	// 対象ファイル読み込み失敗

				progressIndex++;
				// progressがマイナスなら進捗更新しない
				if(baseProgress >= 0) {

					progress = baseProgress + (progressDelta * progressIndex / total);
					phase = "loadFiles.progress";
					setProgress(progress);
				}
			}

			phase = "createTargetDirectory";
			StorageAccessor _back = storageManager.createDirectory(!restore, path);
			// The target is created and emptied only after every source file loaded, so a corrupt
			// source leaves the target untouched. A null target or a failed clear gives code 4.
			if((_back == null) || !_back.removeContent()) {	// ディレクトリの内容削除
				return ExecutingResult.createFailedResult(null, 4, null);	// ディレクトリ内容削除失敗
			}

			phase = "copyFiles";
			if(collection != null) for(FileInfo fileInfo : collection) {
				String identifier = fileInfo.createStringIdentifier();

				currentFileName = fileInfo.getName();
				// The json file is copied before the dat file, and the dat copy runs only if the
				// json copy succeeded. A failure is re-wrapped keeping only its code.
				result = copyFile(_base.openFile(null, identifier, "json"),
						_back.createFile(null, identifier, "json"),
						cache, fileInfo);

				if(result == null) result = copyFile(_base.openFile(null, identifier, "dat"),
						_back.createFile(null, identifier, "dat"),
						cache, fileInfo);

				if(result != null) return ExecutingResult.createFailedResult(null, result.getResult(), null);	// ファイル単位のコピー失敗

				progressIndex++;
				// progressがマイナスなら進捗更新しない
				if(baseProgress >= 0) {
					progress = baseProgress + (progressDelta * progressIndex / total);
					setProgress(progress);
				}
			}

			phase = "saveTargetList";
			// list.txt is written last, after every json/dat pair has been copied.
			StorageAccessor writer = _back.createFile(null, "list", "txt");
			if(writer == null) return ExecutingResult.createFailedResult(null, 4, null);	// 保存先リスト作成失敗

			result = fileInfoList.saveList(writer);
			if(!result.isSucceed()) return result;	// 保存先リスト保存失敗

			setProgress(baseProgress + progressDelta);
		} catch(Exception e) {
			MethodLog.e("backupRestoreModeData failed. category:%d restore:%s stage:%s target:%s msg:%s",
					fileCategory, restore, phase, currentFileName, e.getMessage());
			return ExecutingResult.createFailedResult(e, 7,
					String.format("category=%d stage=%s target=%s", fileCategory, phase, currentFileName));
		}
		return null;
	}


	/**
	 * Returns null on success or a failure naming the file. Code 4 covers missing accessors, an
	 * output that cannot be opened and write errors; code 3 covers an input that cannot be opened
	 * and read errors. When opening the input fails, the output is still opened and closed. Every
	 * accessor that was opened is closed before returning.
	 */
	private ExecutingResult copyFile(StorageAccessor srcAccessor, StorageAccessor dstAccessor,
			byte cache[], FileInfo fileInfo) {

		if((srcAccessor == null) || (dstAccessor == null)) return ExecutingResult.createFailedResult(null, 4, null);

		MethodLog.d(String.format("copy %s -> %s", srcAccessor.getUri(), dstAccessor.getUri()));

		InputStreamAccessor iAccessor = null;
		OutputStreamAccessor oAccessor = null;

		ExecutingResult result = null;
		try {
			iAccessor = srcAccessor.createInputStreamAccessor();
		} catch(FileNotFoundException e) {
			MethodLog.e("copyFile failed to open input. from:%s file:%s msg:%s",
					srcAccessor.getUri(), fileInfo.getName(), e.getMessage());
			result = ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
		}
		try {
			oAccessor = dstAccessor.createOutputStreamAccessor(false);
		} catch(FileNotFoundException e) {
			if(result == null) result = ExecutingResult.createFailedResult(e, 4, fileInfo.getName());
		}

		if(result == null) {

			InputStream input = iAccessor.getInputStream();
			OutputStream output = oAccessor.getOutputStream();

			while(true) {
				try {
					// Reads into the caller's shared buffer and writes exactly the f bytes read,
					// stopping at end of stream (f < 0).
					int f = input.read(cache);
					if(f < 0) break;
					try {
						output.write(cache, 0, f);
					} catch(IOException e) {
						result = ExecutingResult.createFailedResult(e, 4, fileInfo.getName());
						break;
					}

				} catch(IOException e) {
					MethodLog.e("copyFile read failed. from:%s file:%s msg:%s",
							srcAccessor.getUri(), fileInfo.getName(), e.getMessage());
					result = ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
					break;
				}
			}
		}

		if(iAccessor != null) iAccessor.close();
		if(oAccessor != null) oAccessor.close();

		return result;
	}



	@Override
	protected long asyncOperation() {
		ExecutingResult result;
		// Calls one operation method per type; each returns an ExecutingResult, and the default
		// branch builds code 9.
		switch(_r.getType()) {
		case TYPE_LOAD_FILE:
			result = loadFile();
			break;
		case TYPE_SAVE_FILE:
			result = saveFile();
			break;
		case TYPE_LOAD_LIST:
			result = loadList();
			break;
		case TYPE_IMPORT_LIST:
			result = importProgramList();
			break;
		case TYPE_IMPORT_FILE:
			result = importProgramFile();
			break;
		case TYPE_IMPORT_FILES:
			result = importProgramFiles();
			break;
		case TYPE_DELETE_MARKED_FILES:
			result = deleteMarkedFiles();
			break;
		case TYPE_LOAD_PREFERENCES:
			result = loadPreferences();
			break;
		case TYPE_SAVE_PREFERENCES:
			result = savePreferences();
			break;
		case TYPE_BACKUP:
			result = backupRestore(false);
			break;
		case TYPE_RESTORE:
			result = backupRestore(true);
			break;
		case TYPE_MIGRATION_IMPORT:
			result = importMigrationData();
			break;
		case TYPE_MIGRATION_EXPORT:
			result = exportMigrationData();
			break;

		case TYPE_AGGREGATE:
			result = aggregate();
			break;
		case TYPE_EXPORT:
			result = exportFiles();
			break;
		default:
			ExecutingResult.setException(null);
			result = ExecutingResult.createResult(9, null);	// 想定外の不当障害
			break;
		}

		// Stored before returning so that finish's listener and startAlertIfNeeded can read it
		// from the resource.
		_r.setResult(result);

		return 1000;
	}

	@Override
	protected void finish() {
		// The listener is notified before the base class finishes, while this fragment and its
		// result are still reachable by the activity.
		FragmentActivity activity = getActivity();
		try {
			OnFinishListener listener = (OnFinishListener)activity;
			listener.onFinish(this);
		} catch(ClassCastException e) {
			MethodLog.e("クラス(%s)がonFinish(FileLoader)を実装していない", activity.getClass().getName());
		}

		super.finish();
	}


	public AlertController startAlertIfNeeded(FragmentActivity activity) {
		AlertController alertController = null;

		// Needs the result stored by asyncOperation, so it must be called after the operation
		// finished. A failed result always gets the failure message; a title is set only for the
		// types listed in each switch.
		ExecutingResult result = _r.getResult();
		Resources res = activity.getResources();

		int type = _r.getType();
		int title = -1, alertTag = ActivityDefine.ALERT_TYPE_NIL;
		String message = null;
		if(result.isSucceed()) {
			// On success only list loads (through the file max-count check), exports, backups,
			// restores and migrations produce alerts; other successful types leave title at -1 and
			// return null.
			switch(type) {

			case TYPE_LOAD_LIST:
				if(isFileInfoListMaxCountCheckEnabled()) {

					alertController = FileInfoTool.startFileMaxCountAlertIfNeeded(activity, _r.getFileInfoList());
				}
				break;
			case TYPE_EXPORT:
				title = R.string.exportSucceedAlertTitle;
				break;
			case TYPE_BACKUP:
			case TYPE_RESTORE:
				title = _r.getSucceedAlertTitle();
				break;
			case TYPE_MIGRATION_IMPORT:
				title = R.string.dataMigrationImportSucceedTitle;
				break;
			case TYPE_MIGRATION_EXPORT:
				title = R.string.dataMigrationExportSucceedTitle;
				break;
			}
		} else {
			switch(type) {

			// alertTag is set only for failed loads, saves and aggregations, letting the activity
			// tell those alerts apart by their int tag.
			case TYPE_LOAD_FILE:
				title = R.string.loadingAlertFailedTitle;
				alertTag = ActivityDefine.ALERT_TYPE_FILE_LOAD_FAILED;
				break;
			case TYPE_SAVE_FILE:
				title = R.string.savingAleartFailedTitle;
				alertTag = ActivityDefine.ALERT_TYPE_FILE_SAVE_FAILED;
				break;
			case TYPE_LOAD_LIST:
				title = R.string.loadingAlertFailedTitle;
				break;
			case TYPE_AGGREGATE:
				title = R.string.savingAleartFailedTitle;
				alertTag = ActivityDefine.ALERT_TYPE_FILE_AGGREGATE_SAVE_FAILED;
				break;
			case TYPE_EXPORT:
				title = R.string.exportFailedAlertTitle;
				break;
			case TYPE_IMPORT_LIST:
			case TYPE_IMPORT_FILE:
			case TYPE_IMPORT_FILES:
				title = R.string.importFailedAlertTitle;
				break;
			case TYPE_DELETE_MARKED_FILES:
				title = R.string.deleteFailedTitle;
				break;
			case TYPE_BACKUP:
			case TYPE_RESTORE:
				title = _r.getFailedAlertTitle();
				break;
			case TYPE_MIGRATION_IMPORT:
				title = R.string.dataMigrationImportFailedTitle;
				break;
			case TYPE_MIGRATION_EXPORT:
				title = R.string.dataMigrationExportFailedTitle;
				break;
			}
			message = result.createFailedMessage(res);
		}

		// A controller already returned by the max-count check suppresses the generic alert, and a
		// title of -1 means no alert.
		if((alertController == null) && (title >= 0)) {
			alertController = new AlertController();
			alertController.setIntTag(alertTag);

			alertController.startWithAlertView(activity, title >= 0 ? res.getString(title) : null, message,
					res.getString(R.string.ok));
		}
		return alertController;
	}

	//////////////////////////////////////////////////////////////////////////////

	private static AsyncProgressFragment prepareAsyncProgressFragment(FragmentManager fragmentManager) {
		// Refuses to create a second fragment while any AsyncProgressFragment is present in the
		// manager, so each factory returns null and only one operation runs per manager. The new
		// fragment gets its resource from prepareResource before the non-cancelable flags are set.
		boolean working = false;

		List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments != null) for(Fragment fragment : fragments) {
			if(fragment instanceof AsyncProgressFragment) {
				working = true;
				break;
			}
		}

		if(working) return null;

		AsyncProgressFragment apFragment = new AsyncProgressFragment();
		apFragment.prepareResource();
		apFragment.setCancelable(false);
		apFragment.setCanceledOnTouchOutside(false);

		return apFragment;
	}


	/**
	 * Shared dialog setup for the loading-style factories, with -1 passed as the second dialog
	 * value.
	 */
	private void setupForLoading() {
		_r.setupDialog(R.string.loadingDialogMessage, -1);
	}

	private void setupForSaving() {
		_r.setupDialog(R.string.savingDialogMessage, -1);
	}

	/**
	 * The caller's commandMask is stored unchanged for a file load.
	 */
	public static AsyncProgressFragment createForFileLoading(FragmentManager fragmentManager,
			FileInfoList fileInfoList, FileInfo fileInfo, int commandMask) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForLoadFile(fileInfoList, fileInfo, commandMask);

		apFragment.setupForLoading();
		return apFragment;
	}
	/**
	 * forFileController is translated into the file-controller bit that forFileController() later
	 * tests.
	 */
	public static AsyncProgressFragment createForFileSaving(FragmentManager fragmentManager,
			FileInfoList fileInfoList, FileInfo fileInfo,
			FileContentResolver fileContentResolver,
			String name, String label, boolean forFileController) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForSaveFile(fileInfoList, fileInfo, fileContentResolver,
				name, label, forFileController ? COMMAND_MASK_FILE_CONTROLLER : 0);

		apFragment.setupForSaving();
		return apFragment;
	}
	/**
	 * Here forFileController maps to the max-count check bit, not the file-controller bit, so only
	 * startAlertIfNeeded reacts to it.
	 */
	public static AsyncProgressFragment createForFileListLoading(FragmentManager fragmentManager,
			int fileCategory, boolean forFileController) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForLoadList(fileCategory, forFileController ? COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED : 0);

		apFragment.setupForLoading();
		return apFragment;
	}
	/**
	 * commandMask may carry COMMAND_MASK_DONT_SAVE to stop aggregate from appending a result file.
	 */
	public static AsyncProgressFragment createForAggregating(
			FragmentManager fragmentManager,
			StopState stopState,
			int mode, HardwareManager hardwareManager, FileInfoList aoriList, String aoriLabel,
			int commandMask) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForAggregate(stopState, mode, hardwareManager, aoriList, aoriLabel, commandMask);

		apFragment._r.setupDialog(R.string.aggregatingDialogMessage, -1);
		return apFragment;
	}

	/**
	 * Multi-file export: the files are given as an array, with no separate content info.
	 */
	public static AsyncProgressFragment createForExport(FragmentManager fragmentManager,
			FileInfoList fileInfoList, FileInfo[] fileInfos, int exportTargetType) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForExport(fileInfoList, fileInfos, exportTargetType);

		apFragment._r.setupDialog(R.string.exportDialogTitle, R.string.exportDialogMessage);
		return apFragment;

	}
	/**
	 * Single-file export with an explicit FileContentInfo, which exportFiles passes to every
	 * addExportString call.
	 */
	public static AsyncProgressFragment createForExport(FragmentManager fragmentManager,
			FileInfoList fileInfoList, FileInfo fileInfo, FileContentInfo fileContentInfo, int exportTargetType) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForExport(fileInfoList, fileInfo, fileContentInfo, exportTargetType);

		apFragment._r.setupDialog(R.string.exportDialogTitle, R.string.exportDialogMessage);
		return apFragment;
	}

	public static AsyncProgressFragment createForImportList(FragmentManager fragmentManager, int fileCategory) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForImportList(fileCategory);

		// Import dialogs reuse the export dialog's message string.
		apFragment._r.setupDialog(R.string.importDialogTitle, R.string.exportDialogMessage);
		return apFragment;

	}

	public static AsyncProgressFragment createForImportFile(FragmentManager fragmentManager,
			int fileCategory, ImportFileInfo fileInfo) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForImportFile(fileCategory, fileInfo);

		apFragment._r.setupDialog(R.string.importDialogTitle, R.string.exportDialogMessage);
		return apFragment;
	}

	public static AsyncProgressFragment createForImportFiles(FragmentManager fragmentManager,
			FileInfoList fileInfoList, Iterator<FileInfo> fileInfoIterator) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForImportFiles(fileInfoList, fileInfoIterator);

		apFragment._r.setupDialog(R.string.importDialogTitle, R.string.exportDialogMessage);
		return apFragment;
	}

	public static AsyncProgressFragment createForMarkedDelete(FragmentManager fragmentManager,
			FileInfoList fileInfoList) {

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForMarkedDelete(fileInfoList);

		apFragment._r.setupDialog(R.string.deleteDialogTitle, -1);
		return apFragment;
	}

	public static AsyncProgressFragment createForLoadPreferences(FragmentManager fragmentManager) {


		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForLoadPreferences();

		apFragment._r.setupDialog(R.string.loadingDialogMessage, -1);
		return apFragment;
	}

	public static AsyncProgressFragment createForSavePreferences(FragmentManager fragmentManager) {


		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		apFragment._r.setupForSavePreferences();

		apFragment._r.setupDialog(R.string.savingDialogMessage, -1);
		return apFragment;
	}

	// バックアップ/復帰はモード単位で行う

	private static AsyncProgressFragment createForBackupRestore(FragmentManager fragmentManager,
			boolean restore, int failedAlertTitle, int succeedAlertTitle, int... fileCategory) {

		// An empty or null category list is rejected before looking for a running fragment.
		if(fileCategory == null || fileCategory.length == 0) {
			MethodLog.e("fileCategoriesが空");
			return null;
		}

		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		// The array is cloned so that later changes by the caller do not alter the categories of
		// the running job.
		apFragment._r.setupForBackupRestore(fileCategory.clone(), restore, failedAlertTitle, succeedAlertTitle);
		apFragment._r.setupDialog(restore ? R.string.importDialogTitle : R.string.exportDialogTitle, -1);
		return apFragment;
	}

	public static AsyncProgressFragment createForBackup(FragmentManager fragmentManager,
			int failedAlertTitle, int succeedAlertTitle, int... fileCategory) {
		// A backup copies from the side opened with false to the side created with true.
		return createForBackupRestore(fragmentManager, false, failedAlertTitle, succeedAlertTitle, fileCategory);
	}

	public static AsyncProgressFragment createForRestore(FragmentManager fragmentManager,
			int failedAlertTitle, int succeedAlertTitle, int... fileCategory) {
		// A restore copies in the opposite direction, from the true side back to the false side.
		return createForBackupRestore(fragmentManager, true, failedAlertTitle, succeedAlertTitle, fileCategory);
	}

	public static AsyncProgressFragment createForMigrationImport(FragmentManager fragmentManager, Uri treeUri) {
		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		// treeUri is only stored here; a null value fails later in importMigrationData with code 7
		// at the validate stage.
		apFragment._r.setupForMigrationImport(treeUri);
		apFragment._r.setupDialog(R.string.dataMigrationImportDialogTitle, R.string.dataMigrationImportDialogMessage);
		return apFragment;
	}

	public static AsyncProgressFragment createForMigrationExport(FragmentManager fragmentManager) {
		AsyncProgressFragment apFragment = prepareAsyncProgressFragment(fragmentManager);
		if(apFragment == null) return null;

		// Needs no parameters; exportMigrationData builds its timestamped target folder when it
		// runs.
		apFragment._r.setupForMigrationExport();
		apFragment._r.setupDialog(R.string.dataMigrationExportDialogTitle, R.string.dataMigrationExportDialogMessage);
		return apFragment;
	}
}
