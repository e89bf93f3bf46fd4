/*
 * Manages where the app keeps save data, exports and update packages, through one process-wide
 * instance built by init and fetched with getStorageManager. Init builds a MediaStateManager and
 * StorageInfoManager and registers StorageInfo entries typed 2 (save), 3 (export) and 4 (update).
 * On setup style 1 these are static entries backed by File paths, whose mount state comes from the
 * output of the mount command. On setup style 2 they are dynamic entries backed by document-tree
 * Uris restored from Preferences. Volumes are keyed by a hint string taken from a file or content
 * Uri path; media broadcasts update those states, clear or rebuild accessors and notify listeners,
 * while callers open or create files through the save or export accessor.
 */
package jp.co.bratavia.bu01a.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.lib.io.storage.DocumentStorageAccessor;
import jp.co.bratavia.lib.io.storage.FileStorageAccessor;
import jp.co.bratavia.lib.io.storage.IStorageFileNameCreater;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class StorageManager {
	/**
	 * Matches a content tree path on the primary volume, with the colon either raw or
	 * percent-encoded, and serves as the fallback when the volume-id pattern does not match.
	 */
	private static final Pattern PRIMARY_CONTENT_TREE_REGEX =
		Pattern.compile("^\\/tree\\/primary(?:%3A|\\:)(.*)$");
	/**
	 * Fixed directory registered as the static save volume in setupForFile.
	 */
	private static final String SDCardDirPath = "/storage/sdcard1";

	private Context _context;
	/**
	 * When false, no receiver is registered, export and update entries are null, and
	 * createUpdatePackageStorageAccessor returns null.
	 */
	private boolean _isRealFileSystem;
	private MediaStateManager _mediaStateManager;
	private StorageInfoManager _storageInfoManager;
	private SaveFileNameCreater _saveFileNameCreater;
	private ExportFileNameCreater _exportFileNameCreater;
	private StorageInfo _saveStorageInfo;
	private StorageInfo _exportStorageInfo;
	private StorageInfo _updateStorageInfo;
	private List<OnChangeMediaStateListener> _changeMediaStateListeners;

	/**
	 * Compiled lazily on the singleton by the static createHintWithVolumePath, so that method
	 * relies on init having set _storageManager.
	 */
	private Pattern _contentRegex;
	private Pattern _fileRegex;

	public static interface OnChangeMediaStateListener {
		/**
		 * 
		 * @param storageManager
		 * @param storageInfo
		 * @param mediaState
		 * @param oldState
		 */
		public void onChangeMediaState(
			StorageManager storageManager, StorageInfo storageInfo,
			MediaState mediaState, int oldState
		);
	}

	/**
	 * 
	 * @param listener
	 */
	public void addOnChangeMediaStateListener(
		OnChangeMediaStateListener listener
	) {
		// Null listeners are dropped here, so the notification loop never meets one.
		if (listener == null) {
			return;
		}
		if (_changeMediaStateListeners == null) {
			_changeMediaStateListeners =
				new ArrayList<OnChangeMediaStateListener>();
		}
		_changeMediaStateListeners.add(listener);
	}

	/**
	 * 
	 * @param listener
	 */
	public void removeOnChangeMediaStateListener(
		OnChangeMediaStateListener listener
	) {
		if (listener == null) {
			return;
		}
		if (_changeMediaStateListeners == null) {
			return;
		}
		_changeMediaStateListeners.remove(listener);
	}

	/**
	 * 
	 * @param storageInfo
	 * @param mediaState
	 * @param oldState
	 */
	private void callOnChangeMediaStateListener(
		StorageInfo storageInfo, MediaState mediaState, int oldState
	) {
		if (_changeMediaStateListeners != null) {
			// Listeners run in registration order; the list allows duplicates, so a listener added
			// twice is called twice.
			for (OnChangeMediaStateListener listener : _changeMediaStateListeners) {
				listener.onChangeMediaState(
					this, storageInfo, mediaState, oldState
				);
			}
		}
	}

	/**
	 * 
	 * @return
	 */
	public MediaStateManager getMediaStateManager() {
		return _mediaStateManager;
	}

	/**
	 * 
	 * @return
	 */
	public StorageInfo getSaveStorageInfo() {
		return _saveStorageInfo;
	}

	/**
	 * 
	 * @return
	 */
	public StorageInfo getExportStorageInfo() {
		return _exportStorageInfo;
	}

	/**
	 * 
	 * @return
	 */
	public StorageInfo getUpdateStorageInfo() {
		return _updateStorageInfo;
	}

	/**
	 * 更新パッケージ（APKファイル）用のストレージアクセサを生成。
	 * @return
	 */
	public StorageAccessor
	createUpdatePackageStorageAccessor() {
		if (!_isRealFileSystem) {
			return null;
		}

		StorageInfo storageInfo = _updateStorageInfo;
		StorageAccessor accessor = (storageInfo != null) ?
			storageInfo.getStorageAccessor() : null;
		if (accessor == null) {
			return null;
		}
		// Opens a file under the update storage with prefix "bu01" and suffix "apk"; on success
		// the update entry's state and accessor are cleared, so a later call returns null until
		// setUpdateMediaUri is called again.
		accessor = accessor.openFile(null, "bu01", "apk");
		if (accessor != null) {
			clearUpdateMediaUri();
		}

		return accessor;
	}

	/**
	 * 
	 * @param action
	 * @param uri
	 */
	public void
	mediaConnectionReceived(String action, Uri uri) {
		String hint;

		// ディレクトリでもファイルでも取得は大体uri=file:///storage/（ボリューム名）/
		// ここで言うファイル名とは空文字列
		// なので、ディレクトリの場合は末尾にスラッシュが付かない
		// storage直下が通知対象の場合は、/storage/付きになる（これもスラッシュなし）

		hint = createHintWithVolumePath(uri);
		// Null Uris, unsupported schemes and paths that fit neither pattern give no hint, and the
		// broadcast is ignored.
		if (hint == null) {
			return;
		}
		MediaState mediaState =
			_mediaStateManager.getCreateMediaState(hint, true);

		// Captured before the action is applied so listeners receive both the new MediaState and
		// the previous state value.
		byte oldState = mediaState.getState();

		// アクションを用いてマウントに変化があったかチェック
		if (!mediaState.setStateWithIntentAction(action)) {
			// 変化無し
			return;
		}

		StorageInfo storageInfo =
			_storageInfoManager.getStorageInfoWithHint(hint);
		if (storageInfo != null) {
			// Dynamic entries hold document accessors that depend on the volume, so unmounting
			// clears them and mounting rebuilds them; static entries keep their file accessor and
			// only take the new state on mount.
			if (storageInfo.isDynamic()) {
				if (!mediaState.isMounted()) {
					if (storageInfo.getType() == 3) {
						// エクスポート先SDカードの領域を保持しているならクリアーしてアンマウントされる
						clearExportDocumentPreference();
					}
					// Besides the entry itself, the stored writing Uri in Preferences is cleared
					// and setSaveMediaUri is called with null, so the save location must be chosen
					// again.
					if (storageInfo.getType() == 2) {
						// セーブ先SDカードの領域を保持しているならクリアー
						_saveStorageInfo.setMediaState(null);
						_saveStorageInfo.setStorageAccessor(null);

						Preferences.getDefault().setDataWritingUri(null);
						getStorageManager().setSaveMediaUri(null);
					}
					storageInfo.setMediaState(null);
					storageInfo.setStorageAccessor(null);
				} else {
					storageInfo.setMediaState(mediaState);
					// Attaches the state first, then rebuilds the accessor from the entry's stored
					// Uri.
					recreateDynamicStorageAccessor(storageInfo);
				}
			} else {
				if (mediaState.isMounted()) {
					storageInfo.setMediaState(mediaState);
				}
			}
		}

		// Listeners are notified even when no StorageInfo has this hint, in which case they
		// receive a null storageInfo.
		callOnChangeMediaStateListener(storageInfo, mediaState, oldState);
	}

	/**
	 * 
	 * @param storageInfo
	 */
	private void recreateDynamicStorageAccessor(StorageInfo storageInfo) {
		// ダイナミックストレージのみ対応
		if (storageInfo == null || !storageInfo.isDynamic()) {
			return;
		}

		// uriを持っている、またはアクセスしたことがあるDocumentFileと見做す
		Uri storedUri = storageInfo.getMediaUri();
		// The save entry falls back to the writing Uri persisted in Preferences when it holds no
		// Uri of its own.
		if (storedUri == null) {
			if (storageInfo.getType() == 2) {
				storedUri = Preferences.getDefault().getDataWritingUri();
			}
		}
		if (storedUri == null) {
			return;
		}
		StorageAccessor accessor =
			DocumentStorageAccessor.create(_context, storedUri);
		if (accessor != null) {
			// A Uri whose document no longer exists leaves the entry without an accessor.
			if (!accessor.exists()) {
				return;
			}
			// Export and update entries name files with the export creator; every other type uses
			// the save creator.
			switch (storageInfo.getType()) {
				case 3:
				case 4:
					accessor.setFileNameCreater(_exportFileNameCreater);
					break;

				default:
					accessor.setFileNameCreater(_saveFileNameCreater);
					break;
			}
			storageInfo.setStorageAccessor(accessor);
		}
	}

	private void
	clearExportDocumentPreference() {
		Preferences preference = Preferences.getDefault();

		Uri storedUri = preference.getDataExportUri();
		if (storedUri == null) {
			return;
		}
		// Releases the persisted read and write grant; a SecurityException is shown as a toast
		// instead of being thrown, and the preference is cleared either way.
		if (_context != null) {
			try {
				_context.getContentResolver().releasePersistableUriPermission(
					storedUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				);
			} catch (SecurityException e) {
				Toast toast = Toast.makeText(_context, e.toString(), Toast.LENGTH_SHORT);
				// テキスト色を黒にする
				View toastView = toast.getView();
				// Toast.getView can return null on newer platform versions, in which case the text
				// is shown without recolouring.
				if (toastView != null) {
					TextView messageView =
						(TextView)toastView.findViewById(android.R.id.message);
					if (messageView != null) {
						messageView.setTextColor(Color.BLACK);
					}
				}
				toast.show();
			}
		}
		preference.setDataExportUri(null);
	}

	/**
	 * 
	 * @param mediaStateManager
	 * @param storageInfoManager
	 */
	private void
	setupForFile(
		MediaStateManager mediaStateManager, StorageInfoManager storageInfoManager
	) {
		// Registers type 2 at the fixed SD card path, and types 3 and 4 both at the USB volume
		// path from AppEnvironment, so those two share one hint.
		AppEnvironment env = AppEnvironment.getDefault();

		StorageAccessor accessor;

		File sdCardDir = new File(SDCardDirPath);
		// Uri.fromFile gives the path /storage/sdcard1, whose hint is "sdcard1".
		String hint = createHintWithVolumePath(Uri.fromFile(sdCardDir));
		accessor = FileStorageAccessor.create(sdCardDir);
		accessor.setFileNameCreater(_saveFileNameCreater);
		StorageInfo storageInfo = StorageInfo.createStatic(
			(byte) 2, hint, accessor);
		storageInfoManager.registerStorageInfo(storageInfo);

		Uri volumeUri = Uri.parse(env.getUsbVolumePath());
		File volumeDir = new File(volumeUri.getPath());
		hint = createHintWithVolumePath(volumeUri);
		accessor = FileStorageAccessor.create(volumeDir);
		accessor.setFileNameCreater(_exportFileNameCreater);
		storageInfo = StorageInfo.createStatic(
			(byte) 3, hint, accessor);
		storageInfoManager.registerStorageInfo(storageInfo);

		accessor = FileStorageAccessor.create(volumeDir);
		accessor.setFileNameCreater(_exportFileNameCreater);
		storageInfo = StorageInfo.createStatic(
			(byte) 4, hint, accessor);
		storageInfoManager.registerStorageInfo(storageInfo);

		// マウント状況を取得
		int storageInfoCount = storageInfoManager.getStorageInfoCount();

		BufferedReader reader = null;
		try {
			// Each output line is checked against each entry that still has no MediaState; an
			// entry whose hint occurs in the line is marked mounted, so the first matching line
			// wins, and types 3 and 4 receive their state from the same line.
			Process process = Runtime.getRuntime().exec("mount");
			reader = new BufferedReader(
				new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				MethodLog.d(line);

				for (int i = 0; i < storageInfoCount; i ++) {
					storageInfo = storageInfoManager.getStorageInfoAtIndex(i);
					if (storageInfo.getMediaState() != null) {
						continue;
					}
					String hint2 = storageInfo.getHint();
					if (!line.contains(hint2)) {
						continue;
					}
					storageInfo.setMediaState(
						mediaStateManager.setStateMounted(
							hint2, (storageInfo.getType() != 1))
					);
				}
			}
		} catch (Exception e) {
			// nop
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// nop
			}
		}
	}

	/**
	 * 
	 * @param mediaStateManager
	 * @param storageInfoManager
	 * @param context
	 */
	private void
	setupForDocumentFile(
		 MediaStateManager mediaStateManager, StorageInfoManager storageInfoManager,
		Context context
	) {
		Preferences preference = Preferences.getDefault();

		Uri storedUri;
		StorageInfo saveStorageInfo;
		StorageInfo exportStorageInfo;
		String extStorageDir;
		String extStorageDir2;

		// データの保存状況を確認する
		storedUri = preference.getDataWritingUri();
		// Null when no save Uri was stored, so the save entry is then registered without a hint.
		extStorageDir = null;
		if (storedUri != null) {
			extStorageDir = createHintWithVolumePath(storedUri);
		}
		MethodLog.d(
			"uri:%s hint:%s",
			(storedUri != null) ? storedUri : "null",
			(extStorageDir != null) ? extStorageDir : "null"
		);
		saveStorageInfo = StorageInfo.createDynamic(
			(byte) 2, extStorageDir);
		storageInfoManager.registerStorageInfo(saveStorageInfo);

		// Export and update entries start without a hint; they gain a volume only through
		// setMediaUri.
		exportStorageInfo = StorageInfo.createDynamic(
			(byte) 3, null);
		storageInfoManager.registerStorageInfo(exportStorageInfo);

		StorageInfo updateStorageInfo = StorageInfo.createDynamic(
			(byte) 4, null);
		storageInfoManager.registerStorageInfo(updateStorageInfo);

		// 内部、セーブSDカード他
		// 外部、OTG等をすべて取得する
		MediaState mediaState;
		// Returns one app directory per shared volume, with null entries for volumes that are
		// unavailable; each non-null one becomes a mounted MediaState keyed by its hint, e.g.
		// /storage/1234-ABCD/Android/data/app/files gives "1234-ABCD".
		File[] extStorageDirs = context.getExternalFilesDirs(null);
		for (File dir : extStorageDirs) {
			if (dir == null) {
				continue;
			}
			extStorageDir2 = createHintWithExternalFileDir(dir.getAbsolutePath());
			mediaState = mediaStateManager.getMediaState(extStorageDir2);
			if (mediaState == null) {
				mediaState = mediaStateManager.getCreateMediaState(
					extStorageDir2, true
				);
			}
			mediaState.setStateMounted();
			// When a mounted volume has the saved Uri's hint, the save entry takes its state, and
			// its accessor is rebuilt from the Uri; a failed rebuild is only logged and leaves the
			// entry without an accessor.
			if (StringTool.equals(extStorageDir, extStorageDir2)) {
				saveStorageInfo.setMediaState(mediaState);
				StorageAccessor accessor =
					DocumentStorageAccessor.create(context, storedUri);
				if (accessor == null) {
					MethodLog.e(
						"restore save uri failed to create accessor. uri:%s hint:%s",
						storedUri, extStorageDir
					);
				} else {
					accessor.setFileNameCreater(_saveFileNameCreater);
					saveStorageInfo.setStorageAccessor(accessor);
					MethodLog.d("save hint:%s", extStorageDir);
				}
			}
		}

		// エクスポート先を確認
		storedUri = preference.getDataExportUri();
		// The export Uri is restored only if its document still exists and its volume was found
		// mounted above; otherwise the stored preference is dropped.
		if (storedUri != null) {
			boolean isDocumentFileAvailable;
			StorageAccessor accessor =
				DocumentStorageAccessor.create(context, storedUri);
			isDocumentFileAvailable = false;
			if (accessor != null) {
				if (accessor.exists()) {
					isDocumentFileAvailable = true;
				}
			}
			if (isDocumentFileAvailable) {
				String exportDir = createHintWithVolumePath(storedUri);
				mediaState = mediaStateManager.getMediaState(exportDir);
				if (mediaState != null && mediaState.isMounted()) {
					accessor.setFileNameCreater(_exportFileNameCreater);
					exportStorageInfo.setMediaState(mediaState);
					exportStorageInfo.setStorageAccessor(accessor);
				} else {
					// マウントされていない
					preference.setDataExportUri(null);
				}
			} else {
				// DocumentFileが使えないので情報を削除
				preference.setDataExportUri(null);
			}
		}

		// マウントされていなければ再セットアップが必要
		if (!saveStorageInfo.isMounted()) {
			// A save Uri whose volume was not found among the mounted directories is discarded, so
			// the user must pick it again.
			preference.setDataWritingUri(null);
		}
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public static String
	createHintWithVolumePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		String hint = null;
		String path = uri.getPath();

		switch (scheme) {
			// /storage/(xxxxxxxx-xxxx)
			// /storage/(emulated/0)
			case "file":
				// The greedy capture takes everything after /storage/, e.g. /storage/1234-ABCD
				// gives "1234-ABCD" and /storage/emulated/0 gives "emulated/0".
				if (_storageManager._fileRegex == null) {
					_storageManager._fileRegex = Pattern.compile("^\\/storage\\/(.*).*$");
				}
				hint = getMatchingString(_storageManager._fileRegex, path);
				break;

			// /tree/(xxxxxxxx-xxxx):(*)
			// /tree/primary:(*)
			// ID形式は真面目にaaaa-bbbb形式か未確認
			case "content":
			{
				if (_storageManager._contentRegex == null) {
					// Captures only the volume id, e.g. /tree/1234-ABCD:Documents gives
					// "1234-ABCD".
					_storageManager._contentRegex =
						Pattern.compile("^\\/tree\\/((?:[0-9]|[A-Z]|[a-z])+\\-(?:[0-9]|[A-Z]|[a-z])+)(?:%3A|\\:)(.*)$");
				}
				hint = getMatchingString(_storageManager._contentRegex, path);
				if (hint == null) {
					// The primary tree maps to "emulated/0", the same hint that file paths and app
					// directories give for the internal volume, so the hints compare equal.
					if (PRIMARY_CONTENT_TREE_REGEX.matcher(path).find()) {
						hint =
							getMatchingString2(PRIMARY_CONTENT_TREE_REGEX, path);
					}
				}
				break;
			}

			default:
				MethodLog.e("スキーム%sには非対応", scheme);
				break;
		}

		return hint;
	}

	/**
	 * 
	 * @param pattern
	 * @param path
	 * @return
	 */
	private static String
	getMatchingString(Pattern pattern, String path) {
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			// The pattern is anchored at both ends, so replaceFirst swaps the whole path for group
			// 1 and leaves just the captured text.
			return matcher.replaceFirst("$1");
		}
		return null;
	}

	/**
	 * 
	 * @param pattern
	 * @param path
	 * @return
	 */
	private static String
	getMatchingString2(Pattern pattern, String path) {
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			// Returns a constant rather than a capture, because this pattern's group holds the
			// subpath and not a volume name.
			return "emulated/0";
		}
		return null;
	}

	/**
	 * 
	 * @param path
	 * @return
	 */
	public static String
	createHintWithExternalFileDir(String path) {
		if (path == null) {
			return null;
		}
		// Paths that do not match come back unchanged; the greedy group runs to the last
		// "/Android/", e.g. /storage/emulated/0/Android/data/app/files gives "emulated/0".
		return path.replaceFirst(
			"^\\/storage\\/(.*)\\/Android\\/.*$", "$1"
		);
	}

	/**
	 * 
	 * @param context
	 * @param isRealFileSystem
	 */
	private void _init(Context context, boolean isRealFileSystem) {
		_context = context;
		_isRealFileSystem = isRealFileSystem;
		AppEnvironment env = AppEnvironment.getDefault();

		StorageInfo saveStorageInfo;

		// ファイル名作成オブジェクトの生成
		_saveFileNameCreater = new SaveFileNameCreater();
		_exportFileNameCreater = new ExportFileNameCreater();

		// MediaStateManagerの生成
		MediaStateManager mediaStateManager = new MediaStateManager();
		// StorageInfoManagerの生成
		StorageInfoManager storageInfoManager = StorageInfoManager.create(
			mediaStateManager, _saveFileNameCreater
		);

		// 実ファイルシステムを使うかどうか
		if (isRealFileSystem) {
			// Style 1 uses File paths, while style 2 uses document trees and only runs on API 21
			// or later; any other style, or an older API, registers no entries here.
			switch (env.getStorageAccessorStyle()) {
				case 1:
					setupForFile(mediaStateManager, storageInfoManager);
					break;

				case 2:
					if (Build.VERSION.SDK_INT >= 21) {
						setupForDocumentFile(
							mediaStateManager, storageInfoManager, context
						);
					}
					break;
			}
			_saveStorageInfo = storageInfoManager.getStorageInfoWithType(
				2
			);
			_exportStorageInfo = storageInfoManager.getStorageInfoWithType(
				3
			);
			_updateStorageInfo = storageInfoManager.getStorageInfoWithType(
				4
			);
		} else {
			// Without a real file system, only the save entry, looked up as type 1, is kept, and
			// export and update stay null.
			saveStorageInfo = storageInfoManager.getStorageInfoWithType(
				1
			);
			_saveStorageInfo = saveStorageInfo;
			_exportStorageInfo = null;
			_updateStorageInfo = null;
		}
		// Both managers are stored before the receiver is registered, because
		// mediaConnectionReceived reads these fields.
		_mediaStateManager = mediaStateManager;
		_storageInfoManager = storageInfoManager;

		if (_isRealFileSystem) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Only file-scheme media intents match, which is why broadcast hints always come from
			// the file branch of createHintWithVolumePath.
			filter.addDataScheme("file");
			context.registerReceiver(new MediaConnectionReceiver(), filter);
		}
	}

	/**
	 * 
	 * @param uri1
	 * @param uri2
	 * @return
	 */
	private boolean
	isSame(Uri uri1, Uri uri2) {
		// Identical references, including two nulls, count as the same Uri.
		if (uri1 == uri2) {
			return true;
		}
		if (uri1 != null && uri2 != null) {
			if (uri1.equals(uri2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param storageInfo
	 * @param uri
	 * @param fileNameCreater
	 * @return
	 */
	private boolean
	setMediaUri(
		StorageInfo storageInfo, Uri uri, IStorageFileNameCreater fileNameCreater
	) {
		if (storageInfo != null) {
			if (storageInfo.isDynamic()) {
				// Rebuilds only when the Uri changed or no accessor exists; the same Uri with a
				// live accessor returns true without doing any work.
				if (!isSame(uri, storageInfo.getMediaUri())
					|| storageInfo.getStorageAccessor() == null) {
					MediaState mediaState =
						_mediaStateManager.getMediaState(
							createHintWithVolumePath(uri)
						);
					// The Uri's volume must already have a MediaState, from setup or a broadcast;
					// otherwise nothing changes and false is returned.
					if (mediaState == null) {
						return false;
					}

					StorageAccessor accessor =
						DocumentStorageAccessor.create(_context, uri);
					if (accessor == null) {
						MethodLog.e(
							"setMediaUri failed to create accessor. type:%d uri:%s",
							storageInfo.getType(), uri
						);
						return false;
					}
					if (!accessor.exists()) {
						MethodLog.e(
							"setMediaUri accessor does not exist. type:%d uri:%s",
							storageInfo.getType(), uri
						);
						return false;
					}

					accessor.setFileNameCreater(fileNameCreater);

					storageInfo.setMediaState(mediaState);
					storageInfo.setStorageAccessor(accessor);
				}
				// True whenever a dynamic entry was given; null or static entries give false.
				return true;
			}
		}

		return false;
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public boolean
	setSaveMediaUri(Uri uri) {
		return setMediaUri(_saveStorageInfo, uri, _saveFileNameCreater);
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public boolean
	setExportMediaUri(Uri uri) {
		return setMediaUri(_exportStorageInfo, uri, _exportFileNameCreater);
	}

	/**
	 * 
	 * @param isExport
	 * @return
	 */
	private StorageAccessor
	getStorageAccessor(boolean isExport) {
		StorageInfo storageInfo;
		storageInfo =
			(isExport) ? _exportStorageInfo : _saveStorageInfo;
		// Returns null when the chosen entry is null or currently has no accessor, which the open
		// and create methods below pass on.
		return (storageInfo != null) ? storageInfo.getStorageAccessor() : null;
	}

	/**
	 * 更新パッケージ（APKファイル）用のストレージへのUri設定。
	 * @param uri
	 * @return
	 */
	public boolean
	setUpdateMediaUri(Uri uri) {
		// Update packages use the export file-name creator, matching
		// recreateDynamicStorageAccessor for type 4.
		return setMediaUri(_updateStorageInfo, uri, _exportFileNameCreater);
	}

	/**
	 * 更新パッケージ（APKファイル）用のストレージへのUri設定クリアー。
	 */
	public void clearUpdateMediaUri() {
		_updateStorageInfo.setMediaState(null);
		_updateStorageInfo.setStorageAccessor(null);
	}

	/**
	 * 
	 * @param isExport
	 * @param name
	 * @return
	 */
	public StorageAccessor
	openDirectory(boolean isExport, String name) {
		StorageAccessor accessor =
			getStorageAccessor(isExport);
		if (accessor == null) {
			return null;
		}

		accessor = accessor.openDirectory(name);

		return accessor;
	}

	/**
	 * 
	 * @param isExport
	 * @param name
	 * @return
	 */
	public StorageAccessor
	createDirectory(boolean isExport, String name) {
		StorageAccessor accessor =
			getStorageAccessor(isExport);
		if (accessor == null) {
			return null;
		}

		accessor = accessor.createDirectory(name);

		return accessor;
	}

	/**
	 * 
	 * @param folderName
	 * @param prefix
	 * @param suffix
	 * @param isExport
	 * @return
	 */
	public StorageAccessor
	openFile(
		String folderName, String prefix, String suffix, boolean isExport
	) {
		StorageAccessor accessor =
			getStorageAccessor(isExport);
		if (accessor == null) {
			return null;
		}

		accessor = accessor.openFile(folderName, prefix, suffix);

		return accessor;
	}

	/**
	 * 
	 * @param folderName
	 * @param prefix
	 * @param suffix
	 * @param isExport
	 * @return
	 */
	public StorageAccessor
	createFile(
		String folderName, String prefix, String suffix, boolean isExport
	) {
		StorageAccessor accessor =
			getStorageAccessor(isExport);
		if (accessor == null) {
			MethodLog.d("StorageManager createFile acc null");
			return null;
		}

		accessor = accessor.createFile(folderName, prefix, suffix);

		return accessor;
	}

	/**
	 * 初期化。
	 * @param context
	 * @param isRealFileSystem
	 * @return
	 */
	public static boolean
	init(Context context, boolean isRealFileSystem) {
		// Only the first call builds the instance; later calls return false and keep the first
		// context and flag.
		if (_storageManager != null) {
			return false;
		}

		_storageManager = new StorageManager();
		_storageManager._init(context, isRealFileSystem);

		return true;
	}

	/**
	 * StorageManagerを取得。
	 * @return
	 */
	public static StorageManager
	getStorageManager() {
		return _storageManager;
	}

	private static class MediaConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only from _init, after _storageManager is assigned, so
			// the singleton is set when broadcasts arrive.
			_storageManager.mediaConnectionReceived(intent.getAction(), intent.getData());
	    }
	}

	/**
	 * Set once by init and read through getStorageManager and the static helpers.
	 */
	private static StorageManager _storageManager;
}
