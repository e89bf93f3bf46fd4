/*
 * Walks one save, export or update storage through a permission flow that ends once that storage
 * is mounted and has an accessor, and reports progress to one listener. Reports are either a media
 * state value or a negative command code. _phase moves from write settings to runtime permissions
 * to storage (document tree) permission to PHASE_OVER. Each check phase either advances and calls
 * requestPermissions again or shows an alert. That alert's button, in onButtonClick, sets the
 * matching REQUEST phase, so the next requestPermissions call opens the system screen, whose
 * result re-enters through onRequestPermissionsResult or onActivityResult. While a listener is
 * set, media changes arrive from StorageManager through onChangeMediaState; commands sent with no
 * listener wait in _nextCommand until one is set.
 */
package jp.co.bratavia.bu01a.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.bratavia.bu01a.view.system_file_dialog_guide.SystemFileDialogGuideAlertViewCreater;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class StorageController
	implements StorageManager.OnChangeMediaStateListener
{
	// ==================================================================================================
	public static final int COMMAND_PERMISSION_REQUEST = -1;
	/**
	 * Commands go through the same onStorageStateChange call as media state values such as 2, and
	 * isStateCommand lists all six; this one is sent from PHASE_OVER once the storage is
	 * accessible.
	 */
	public static final int COMMAND_ACCESS_STARTABLE = -2;
	public static final int COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT = -3;
	public static final int COMMAND_INVALID_MEDIA_SELECTION_ALERT = -4;
	public static final int COMMAND_SHOW_USB_WAITING_ALERT = -5;
	public static final int COMMAND_HIDE_USB_WAITING_ALERT = -6;

	// ==================================================================================================
	private static final byte PHASE_INIT = 0;
	/**
	 * Phases come in pairs: a CHECK phase tests and may show an alert, and a REQUEST phase opens
	 * the system screen and first sets the phase back to its CHECK phase, so the returning result
	 * is tested again.
	 */
	private static final byte PHASE_CHECK_WRITE_SETTINGS = 2;
	private static final byte PHASE_REQUEST_WRITE_SETTINGS = 3;
	private static final byte PHASE_CHECK_PERMISSIONS = 4;
	private static final byte PHASE_REQUEST_PERMISSIONS = 5;
	private static final byte PHASE_CHECK_STORAGE_PERMISSION = 6;
	private static final byte PHASE_REQUEST_STORAGE_PERMISSION = 7;
	private static final byte PHASE_OVER = 8;

	/**
	 * Bits kept in _flags and read and written through getFlag and setFlag.
	 */
	private static final int FLAG_LISTENER_ADDED = 1;
	private static final int FLAG_USB_WAITING_ALERT_SHOWN = 2;
	private static final int FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS = 4;
	private static final int FLAG_PERMISSION_REQUEST_STARTABLE = 8;

	// ==================================================================================================
	public static StorageController create(byte usageType)
	{
		// Picks the manager's StorageInfo for the usage type; any other type is logged and gives
		// null.
		StorageInfo storageInfo;
		StorageManager manager = StorageManager.getStorageManager();
		switch( usageType )
		{
		case StorageInfo.TYPE_EXPORT: { storageInfo = manager.getExportStorageInfo(); } break;
		case StorageInfo.TYPE_SAVE  : { storageInfo = manager.getSaveStorageInfo  (); } break;
		case StorageInfo.TYPE_UPDATE: { storageInfo = manager.getUpdateStorageInfo(); } break;
		default:
			MethodLog.e("StorageController type %d は不当", usageType);
			return null;
		}
		// Only save falls back to a new dynamic StorageInfo with no hint or accessor, so create
		// never gives null for save; export or update with no registered info gives null.
		if( storageInfo == null )
		{
			if( usageType != StorageInfo.TYPE_SAVE )
			{
				return null;
			}
			storageInfo = StorageInfo.createDynamic(StorageInfo.TYPE_SAVE, null);
		}
		return new StorageController(usageType, storageInfo);
	}

	/**
	 * _storageInfo must be set before checkPermissionRequestStartable runs, because that call
	 * reads it through isAccessable; the FUNCTION_EXISTS flag is read from AppEnvironment only
	 * here.
	 */
	private StorageController(byte usageType, StorageInfo storageInfo)
	{
		_usageType = usageType;
		_storageInfo = storageInfo;

		AppEnvironment ae = AppEnvironment.getDefault();
		setFlag(FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS, ae.isManifestPermissionRequestFunctionExists() || ae.isDataWritingPathFunctionExists());

		checkPermissionRequestStartable();
	}

	/**
	 * Unregisters from StorageManager; the call sits in finally so it also runs when
	 * super.finalize throws.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			super.finalize();
		}
		catch(Exception exception)
		{
			throw exception;
		}
		finally
		{
			setStorageControllerListener(false);
		}
	}

	/**
	 * Returns early when registration already matches beSet, so add and remove each run once and
	 * FLAG_LISTENER_ADDED mirrors the manager's listener list.
	 */
	private void setStorageControllerListener(boolean beSet)
	{
		if( beSet == getFlag(FLAG_LISTENER_ADDED) )
		{
			return;
		}
		StorageManager manager = StorageManager.getStorageManager();
		if( beSet )
		{
			manager.addOnChangeMediaStateListener(this);
		}
		else
		{
			manager.removeOnChangeMediaStateListener(this);
		}
		setFlag(FLAG_LISTENER_ADDED, beSet);
	}

	private boolean getFlag(int flag)
	{
		return (_flags & flag) != 0;
	}

	private void setFlag(int flag, boolean set)
	{
		if( set )
		{
			_flags |= flag;
		}
		else
		{
			_flags &= ~flag;
		}
	}

	// ==================================================================================================
	public boolean forSave()
	{
		return _usageType == StorageInfo.TYPE_SAVE;
	}

	public boolean forExport()
	{
		return _usageType == StorageInfo.TYPE_EXPORT;
	}

	public boolean forUpdate()
	{
		return _usageType == StorageInfo.TYPE_UPDATE;
	}

	// ==================================================================================================
	public byte getUsageType()
	{
		return _usageType;
	}

	// ==================================================================================================
	private boolean isPermissionRequestFunctionExists()
	{
		return getFlag(FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS);
	}

	// ------------------------------------------------------------------------------------------------
	public boolean isPermissionRequestStartale()
	{
		return getFlag(FLAG_PERMISSION_REQUEST_STARTABLE);
	}

	// ------------------------------------------------------------------------------------------------
	public boolean isAccessable()
	{
		// A dynamic save info made with no accessor stays inaccessible until setStorageAccessor
		// gives it one, even when its media state is mounted.
		MediaState mediaState = _storageInfo.getMediaState();
		if( mediaState == null )
		{
			MethodLog.d("mediaState null");
		}
		else
		{
			MethodLog.d("mediaState.state %d storageAccessor exists:%b", mediaState.getState(), _storageInfo.getStorageAccessor() != null);
		}
		// state 2 = mounted
		return mediaState != null && mediaState.getState() == 2 && _storageInfo.getStorageAccessor() != null;
	}

	// ------------------------------------------------------------------------------------------------
	private boolean checkPermissionRequestStartable()
	{
		// Gives true only when a request function exists, this storage is not yet accessible and
		// some other medium is external and mounted; when the outer test fails, false is returned
		// and the flag keeps its previous value.
		boolean result = false;

		if( isPermissionRequestFunctionExists() && !isAccessable() )
		{
			StorageManager sm = StorageManager.getStorageManager();

			MediaState saveMediaState = null;
			// Export and update controllers skip the medium that holds the save storage, so it
			// cannot count as a choice; for save, saveMediaState stays null and nothing is
			// skipped.
			if( !forSave() )
			{
				StorageInfo si = sm.getSaveStorageInfo();
				if( si != null )
				{
					saveMediaState = si.getMediaState();
				}
			}
			Enumeration<MediaState> mediaStateList = sm.getMediaStateManager().getMediaStateEnumeration();
			result = false;
			while( mediaStateList.hasMoreElements() )
			{
				MediaState ms = mediaStateList.nextElement();
				if( ms.isExternal() && ms != saveMediaState && ms.isMounted() )
				{
					result = true;
					break;
				}
			}
			setFlag(FLAG_PERMISSION_REQUEST_STARTABLE, result);
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------------
	public void setOnStorageStateChangeListener(OnStorageStateChangeListner listener)
	{
		// Registering first matters, because changeState ignores calls while unregistered; a null
		// listener only unregisters. Then the waiting alert is synced, the current state (0 when
		// there is no media state) is pushed, and a pending command or the save flow follows.
		_listener = listener;
		setStorageControllerListener(_listener != null);
		if( _listener != null )
		{
			setAlertState(_storageInfo.isWaitNeeded());

			byte mediaState;
			MediaState ms = _storageInfo.getMediaState();
			if( ms != null )
			{
				mediaState = ms.getState();
			}
			else
			{
				mediaState = 0;
			}

			changeState(mediaState);
			// A held command wins over starting the save flow; it is cleared before sending so a
			// listener that triggers another send does not see it again.
			if( _nextCommand != 0 )
			{
				int command = _nextCommand;
				_nextCommand = 0;
				sendState(command);
			}
			else
			if( forSave() )
			{
				// Save goes ahead when mounted or when a folder can be picked through the
				// data-writing-path function. Otherwise the listener is asked to show the
				// insert-media alert; for example state 0 with no such function sends
				// COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT.
				if( mediaState == 2 || AppEnvironment.getDefault().isDataWritingPathFunctionExists() )
				{
					startCheckIfNeeded();
				}
				else
				{
					sendState(COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT);
				}
			}
		}
	}

	private void startCheckIfNeeded()
	{
        // Only from PHASE_INIT, so a flow already under way is not restarted by another listener
        // set.
        if( _phase == PHASE_INIT )
        {
        	sendState(COMMAND_PERMISSION_REQUEST);
        }
	}

	// ------------------------------------------------------------------------------------------------
	public void restartPermissionRequest()
	{
		// Skips PHASE_INIT and drops any held command, so the next requestPermissions call starts
		// at the write-settings check.
		_phase = PHASE_CHECK_WRITE_SETTINGS;
		_nextCommand = 0;
	}

	// ------------------------------------------------------------------------------------------------
	public void requestPermissions(FragmentActivity activity)
	{
		// Recursive calls advance through every phase whose check already passes and stop at the
		// first alert, system screen or PHASE_OVER result. For example, with write settings
		// granted, nothing missing and the storage accessible, one call goes INIT,
		// CHECK_WRITE_SETTINGS, CHECK_PERMISSIONS, CHECK_STORAGE_PERMISSION, OVER and sends
		// COMMAND_ACCESS_STARTABLE.
		MethodLog.d("Activity:%s", activity.toString());
		switch( _phase )
		{
		case PHASE_INIT:
			_phase = PHASE_CHECK_WRITE_SETTINGS;
			// fall through

		case PHASE_CHECK_WRITE_SETTINGS:
			// While the alert is up the phase stays CHECK_WRITE_SETTINGS; only its button in
			// onButtonClick moves it to PHASE_REQUEST_WRITE_SETTINGS.
			if( !isWriteSettingsEnabled(activity) )
			{
				AlertController alertController = new AlertController();
				alertController.setIntTag(ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_WRITE_SETTING);
				alertController.startWithAlertView(activity, R.string.writeSettingsAlertTitle, R.string.writeSettingsAlertMessage, R.string.ok);
			}
			else
			{
				AppEnvironment ae = AppEnvironment.getDefault();
				ae.setWriteSettingPermissionGranted();
				_phase = PHASE_CHECK_PERMISSIONS;
				requestPermissions(activity);
			}
			break;

		case PHASE_REQUEST_WRITE_SETTINGS:
        	// The phase goes back before the settings screen opens, so onActivityResult re-enters
        	// at the write-settings check.
        	_phase = PHASE_CHECK_WRITE_SETTINGS;
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	    	intent.setData(Uri.parse("package:" + activity.getPackageName()));
	    	activity.startActivityForResult(intent, ActivityDefine.REQUEST_CODE_MANIFEST_WRITE_SETTINGS);
			break;

		case PHASE_CHECK_PERMISSIONS:
			// Keeps only the permissions not yet granted, for use by PHASE_REQUEST_PERMISSIONS;
			// null means nothing is missing, so the flow moves on to the storage check.
			_permissions = createPermissions(activity);
			if( _permissions == null )
			{
				_phase = PHASE_CHECK_STORAGE_PERMISSION;
				requestPermissions(activity);
			}
			else
			{
				AlertController alertController = new AlertController();
				alertController.setIntTag(ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_PERMISSIONS);
				alertController.startWithAlertView(activity, R.string.permissionsAlertTitle, R.string.permissionsAlertMessage, R.string.ok);
			}
			break;

		case PHASE_REQUEST_PERMISSIONS:
			// The result comes back through onRequestPermissionsResult, which re-enters at
			// CHECK_PERMISSIONS and works out the missing list again.
			_phase = PHASE_CHECK_PERMISSIONS;
			ActivityCompat.requestPermissions(activity, _permissions, ActivityDefine.REQUEST_CODE_MANIFEST_PERMISSIONS);
			break;

		case PHASE_CHECK_STORAGE_PERMISSION:
			AppEnvironment ae = AppEnvironment.getDefault();
			boolean dataWritingPathFunctionExists = ae.isDataWritingPathFunctionExists();
			// When not accessible and no document-tree selection exists, the phase resets to INIT
			// and the insert-media alert is requested. Otherwise a guide alert names internal
			// storage for save and USB memory for export or update.
			if( isAccessable() )
			{
				_phase = PHASE_OVER;
				requestPermissions(activity);
			}
			else {
				if( !dataWritingPathFunctionExists )
				{
					_phase = PHASE_INIT;
		        	sendState(COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT);
				}
				else
				{
					AlertController alertController = new AlertController();
					alertController.setIntTag(ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS);
					Resources res = activity.getResources();
					String mediaName = res.getString(forSave() ? R.string.internalStorage : R.string.usbMemory);
					alertController.startWithAlertView(activity, SystemFileDialogGuideAlertViewCreater.create(forSave()),
							res.getString(R.string.storagePermissionAlertTitle, mediaName),
							res.getString(R.string.storagePermissionAlertMessage, mediaName),
							res.getString(R.string.ok));
				}
			}
			break;

		case PHASE_REQUEST_STORAGE_PERMISSION:
			_phase = PHASE_CHECK_STORAGE_PERMISSION;
            // The picked tree comes back to onActivityResult under
            // REQUEST_CODE_STORAGE_PERMISSIONS.
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), ActivityDefine.REQUEST_CODE_STORAGE_PERMISSIONS);
			break;

		case PHASE_OVER:
			// If the storage is still not accessible, the flow restarts from INIT when tree
			// selection is available, which runs the check phases again in the same call.
			if( isAccessable() )
			{
				sendState(COMMAND_ACCESS_STARTABLE);
			}
			else
			{
				AppEnvironment ae2 = AppEnvironment.getDefault();
				if( !ae2.isDataWritingPathFunctionExists() )
				{
					_phase = PHASE_INIT;
					sendState(COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT);
				}
				else
				{
					_phase = PHASE_INIT;
					requestPermissions(activity);
				}
			}
			break;
		}
	}

	/**
	 * Starts at PHASE_INIT (0) by default.
	 */
	private byte _phase;
	private String[] _permissions;
	/**
	 * 0 means no held command; every command is negative, so 0 never stands for one.
	 */
	private int _nextCommand;

	public void onButtonClick(AlertController alertController, int buttonIndex)
	{
		// Each tagged alert acts only while the phase still matches its CHECK phase, so a button
		// on a stale alert changes nothing. Otherwise it sets the REQUEST phase and sends
		// COMMAND_PERMISSION_REQUEST.
		switch( alertController.getIntTag() )
		{
		case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_WRITE_SETTING: // write settings request
			if( _phase == PHASE_CHECK_WRITE_SETTINGS )
			{
				_phase = PHASE_REQUEST_WRITE_SETTINGS;
				sendState(COMMAND_PERMISSION_REQUEST);
			}
			break;

		case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_PERMISSIONS: // runtime permissions request
			if( _phase == PHASE_CHECK_PERMISSIONS )
			{
				_phase = PHASE_REQUEST_PERMISSIONS;
				sendState(COMMAND_PERMISSION_REQUEST);
			}
			break;

		case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS: // storage permission request
			if( _phase == PHASE_CHECK_STORAGE_PERMISSION )
			{
				_phase = PHASE_REQUEST_STORAGE_PERMISSION;
				sendState(COMMAND_PERMISSION_REQUEST);
			}
			break;
		case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_INVALID_STORAGE: // invalid media selected
			// Only save asks again after an invalid-media alert; for export and update that alert
			// just closes.
			if( forSave() )
			{
				sendState(COMMAND_PERMISSION_REQUEST);
			}
			break;
		}
	}

	private void setAlertState(boolean show)
	{
		// Sends show or hide only on a change, so repeated media events with the same wait state
		// send nothing.
		if( show == getFlag(FLAG_USB_WAITING_ALERT_SHOWN) )
		{
			return;
		}
		setFlag(FLAG_USB_WAITING_ALERT_SHOWN, show);
		sendState(show ? COMMAND_SHOW_USB_WAITING_ALERT : COMMAND_HIDE_USB_WAITING_ALERT);
	}

	// ==================================================================
	private StorageInfo _storageInfo;
	/**
	 * The spinning alert shown by showUSBWaitingAlert, or null when none is up.
	 */
	private AlertController _alertController;
	private OnStorageStateChangeListner _listener;

	private byte _usageType;
	// - state -----------------------------------------------
	private int _state;
	/**
	 * Bitset of the FLAG_ constants.
	 */
	private int _flags;

	public int getState()
	{
		return _state;
	}

	public void startSDCardInsertAlert(FragmentActivity activity)
	{
		AlertController alertController = new AlertController();
		// A standalone alert with no int tag and -1 passed for the button; it leaves _phase
		// untouched.
		alertController.startWithAlertView(activity, R.string.sdCardMissingAlertTitle, R.string.sdCardMissingAlertMessage, -1, null);
	}

	private String[] createPermissions(Context context)
	{
		AppEnvironment ae = AppEnvironment.getDefault();
		// Null either when no request function exists or when every listed permission is already
		// granted.
		if( !isPermissionRequestFunctionExists() )
		{
			return null;
		}

		String[] permissions = ae.createManifestRequestPermissionsIfNeeded();

		List<String> permissionList = null;
		// Keeps only the permissions not granted; for example three listed with one denied gives a
		// one-element array.
		for( String permission : permissions )
		{
			if( ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED )
			{
				if( permissionList == null )
				{
					permissionList = new ArrayList<>();
				}
				permissionList.add(permission);
			}
		}
		if( permissionList == null )
		{
			return null;
		}
		return permissionList.toArray(new String[permissionList.size()]);
	}

	public void onRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        // Other request codes are ignored.
        if( requestCode != ActivityDefine.REQUEST_CODE_MANIFEST_PERMISSIONS )
        {
            return;
        }
        // A denial ends the flow for export and update without re-entering. Save always re-enters,
        // and an empty grantResults re-enters at once. For example, save with one denial re-enters
        // at CHECK_PERMISSIONS, finds that permission still missing and shows the permissions
        // alert again.
        for( int grantResult : grantResults )
        {
            if( grantResult != PackageManager.PERMISSION_GRANTED )
            {
                if( !forSave() )
                {
                	return;
                }
                else if( _phase == PHASE_REQUEST_PERMISSIONS )
                {
                    break;
                }
            }
        }
        requestPermissions(activity);
	}

	// -------------------------------------------------------------------------------------
	private boolean isWriteSettingsEnabled(Context context)
	{
		// Below Android M (API 23) write settings count as granted; the canWrite call is kept in
		// its own M-only method.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : isWriteSettingsEnabled_(context);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean isWriteSettingsEnabled_(Context context)
	{
		return Settings.System.canWrite(context);
	}

	public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent intent)
    {
    	switch( requestCode )
    	{
        case ActivityDefine.REQUEST_CODE_MANIFEST_WRITE_SETTINGS: // write settings
        	// The phase is CHECK_WRITE_SETTINGS here, so re-entering tests canWrite again.
        	requestPermissions(activity);
        	break;

	    case ActivityDefine.REQUEST_CODE_STORAGE_PERMISSIONS: // document tree selection
	        // A null intent or uri is logged and returns with the phase left at
	        // CHECK_STORAGE_PERMISSION.
	        if( resultCode == Activity.RESULT_OK )
	        {
	        	if( intent == null )
	        	{
					MethodLog.e("storage permission result has null data. forSave:%s forExport:%s forUpdate:%s", forSave(), forExport(), forUpdate());
					return;
	        	}

	        	Uri uri = intent.getData();
	        	if( uri == null )
	        	{
					MethodLog.e("storage permission result has null uri. forSave:%s forExport:%s forUpdate:%s", forSave(), forExport(), forUpdate());
					return;
	        	}

	        	StorageManager sm = StorageManager.getStorageManager();

            	String externalStorageHint = "emulated/0";
        		// For save, a tree whose volume hint is not "emulated/0" still goes ahead and only
        		// gets a long toast as a warning; getView is checked for null before its text is
        		// made black.
        		if( forSave() )
        		{
    				if( !StorageManager.createHintWithVolumePath(uri).equals(externalStorageHint) )
		        	{
    	            	String message = "注意！外部ストレージが選択されています";

    	            	Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
    	            	View view = toast.getView();
    	            	if( view != null )
    	            	{
    	            		TextView textView = (TextView) view.findViewById(android.R.id.message);
    	            		if( textView != null )
    	            		{
	    	            		textView.setTextColor(Color.BLACK);
    	            		}
    	            	}
    	            	toast.show();
		        	}
        		}

	        	if( forExport() )
	        	{
		        	Uri saveUri = sm.getSaveStorageInfo().getMediaUri();
		        	String saveHint = saveUri != null ? saveUri.toString() : null;
		        	String exportHint = uri != null ? uri.toString() : null;
		            // Export is refused when there is no save uri, when the picked tree's hint is
		            // "emulated/0", or when the normalized picked uri matches the save uri string.
		            // Each refusal sends the invalid-media command and returns without re-entering
		            // the flow.
		            if( saveHint == null || exportHint == null || StorageManager.createHintWithVolumePath(uri).equals(externalStorageHint) )
		            {
		            	sendState(COMMAND_INVALID_MEDIA_SELECTION_ALERT);
		            	return;
		            }
		            exportHint = uri != null ? uri.normalizeScheme().toString() : null;
		            if( StringTool.equals(exportHint, saveHint) )
		            {
		            	sendState(COMMAND_INVALID_MEDIA_SELECTION_ALERT);
		            	return;
		            }

		            // Nothing is stored when the manager refuses the export uri. The persistable
		            // grant keeps read and write access to the tree after restarts, and a
		            // SecurityException is logged and thrown on.
		            if( !StorageManager.getStorageManager().setExportMediaUri(uri) )
	            	{
		            	return;
	            	}
	            	Preferences.getDefault().setDataExportUri(uri);
	            	try
	            	{
	        			activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            	}
	            	catch(SecurityException se)
	            	{
	            		MethodLog.e("takePersistableUriPermission failed(export) uri:%s msg:%s", uri, se.getMessage());
	            		throw se;
	            	}

	        	}
	        	else
	        	if( forUpdate() )
	        	{
	            	// Update only hands the uri to the manager; nothing is stored in Preferences
	            	// and no persistable grant is taken.
	            	sm.setUpdateMediaUri(uri);
	        	}
	        	else
	        	{
		            // For save the uri is stored and granted before the manager's save uri is set,
		            // so a failed grant leaves the manager unchanged.
		            Preferences.getDefault().setDataWritingUri(uri);
	            	try
	            	{
	        			activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            	}
	            	catch(SecurityException se)
	            	{
	            		MethodLog.e("takePersistableUriPermission failed(save) uri:%s msg:%s", uri, se.getMessage());
	            		throw se;
	            	}

	        		sm.setSaveMediaUri(uri);
	        	}

	            // Re-enters at CHECK_STORAGE_PERMISSION; if the new uri makes the storage
	            // accessible, this reaches PHASE_OVER and sends COMMAND_ACCESS_STARTABLE.
	            requestPermissions(activity);
	        }
	        else
	        {
	        	// On cancel only save resets to PHASE_INIT, so startCheckIfNeeded can begin again;
	        	// export and update stay at CHECK_STORAGE_PERMISSION.
	        	if( forSave() )
	        	{
		        	_phase = PHASE_INIT;
	        	}
	        }
	        break;
    	}
    }

	private void changeState(int state)
	{
		// Ignores a repeat of the stored state and any call while unregistered, so _state only
		// changes while registered.
		if( state == _state || !getFlag(FLAG_LISTENER_ADDED) )
		{
			return;
		}
		_state = state;
		if( _listener != null )
		{
			sendState(_state);
		}
	}

	private void sendState(int state)
	{
		// With no listener, only commands are held, the newest replacing any earlier one; media
		// state values are dropped.
		if( _listener != null )
		{
			_listener.onStorageStateChange(this, state);
		}
		else
		if( isStateCommand(state) )
		{
			// keep the command until a listener is set
			_nextCommand = state;
		}
	}

    public void startInvalidMediaSelectionAlert(FragmentActivity activity)
    {
    	if( activity == null )
    	{
    		return;
    	}

        AlertController alertController = new AlertController();
        alertController.setIntTag(ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_INVALID_STORAGE);
        Resources res = activity.getResources();
        boolean isForSave = forSave();
        int message1Res = isForSave ? R.string.internalStorage : R.string.usbMemory;
        int message2Res = isForSave ? R.string.usbMemory : R.string.internalStorage;
        alertController.startWithAlertView(activity, res.getString(R.string.invalidMediaSelectAlertTitle, res.getString(message1Res)),
        		res.getString(R.string.invalidMediaSelectAlertMessage, res.getString(message2Res)),
        		res.getString(R.string.ok));
    }

    public void showUSBWaitingAlert(FragmentActivity activity)
	{
		// At most one spinning alert is shown; nothing happens while one is up or when activity is
		// null.
		if( _alertController == null && activity != null)
		{
			_alertController = new AlertController();
			_alertController.startWithAlertView(activity,
					new SpinningAlertViewCreater(),
					R.string.usbMemoryCheckAlertTitle,
					R.string.usbMemoryCheckAlertMessage,
					-1);
		}
	}

    public void hideUSBWaitingAlert()
	{
		if( _alertController == null )
		{
			return;
		}
		// The reference is cleared so the next showUSBWaitingAlert creates a fresh alert.
		_alertController.hide();
		_alertController = null;
	}

	// Resets the save destination when a previously mounted save medium is no longer mounted.
	private void handleSaveStorageUnmounted(MediaState mediaState, int previousState)
	{
		// Acts only for save when the previous state was mounted and the media state is now null
		// or not mounted; for example previous 2 with a null media state clears the stored and
		// managed save uri, resets to INIT and asks again.
		if( !forSave() || !MediaState.isMounted((byte)previousState) || mediaState != null && mediaState.isMounted() )
		{
			return;
		}
		Preferences.getDefault().setDataWritingUri(null);
		StorageManager.getStorageManager().setSaveMediaUri(null);
		_phase = PHASE_INIT;
    	sendState(COMMAND_PERMISSION_REQUEST);
	}

	// ==================================================================
	@Override
	public void onChangeMediaState(StorageManager storageManager, StorageInfo storageInfo, MediaState mediaState, int previousState)
	{
		// The waiting alert follows every storage info's event, not just this one's, and only this
		// controller's own info can trigger the save reset. The reported state is taken from the
		// event's media state, with 0 for null.
		setAlertState(storageInfo != null && storageInfo.isWaitNeeded());
		if( storageInfo == _storageInfo )
		{
			handleSaveStorageUnmounted(mediaState, previousState);
		}
		checkPermissionRequestStartable();
		changeState(mediaState != null ? mediaState.getState() : 0);
	}

	public static boolean isStateCommand(int state)
	{
		// Exactly the six negative COMMAND_ constants count as commands.
		switch(state)
		{
		case COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT:
		case COMMAND_INVALID_MEDIA_SELECTION_ALERT:
		case COMMAND_ACCESS_STARTABLE:
		case COMMAND_PERMISSION_REQUEST:
		case COMMAND_SHOW_USB_WAITING_ALERT:
		case COMMAND_HIDE_USB_WAITING_ALERT:
			return true;
		}
		return false;
	}

	// ==================================================================
	public interface OnStorageStateChangeListner
	{
		/**
		 * state is either a media state value or one of the negative COMMAND_ codes.
		 */
		public void onStorageStateChange(StorageController storageController, int state);
	}
}
