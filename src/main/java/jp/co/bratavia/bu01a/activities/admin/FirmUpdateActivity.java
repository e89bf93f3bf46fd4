/*
 * Lets an admin pick a file through the system document picker and watch text sent back by the
 * bicycle hardware. On resume it makes sure a HardwareBicycleController is present and registers a
 * raw-bytes listener. The listener decodes bytes as UTF-8 and posts them to the main thread, where
 * they appear as a toast and in a rolling log of at most 12 lines. The listener is removed on
 * pause and stop, and _isReceiving blocks double registration. When no controller exists, a
 * connection check is started, and doResumeTask closes the screen if one still hasn't appeared.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivity;
import jp.co.bratavia.bu01a.hardware.BicycleIO;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.HardwareBicycleController;

/**
 * ファームアップ用Activity。
 */
public final class FirmUpdateActivity
	extends ThatNameActivity
{
	private static final int REQUEST_OPEN_FILE = 1001;
	/**
	 * Caps the number of non-empty received lines kept in _logBuffer; the oldest lines are dropped
	 * first.
	 */
	private static final int MAX_LOG_LINES = 12;
	private final ArrayDeque<String> _logBuffer = new ArrayDeque<>();

	private boolean _isReceiving;
	/**
	 * The picker opens by itself only on the first onResume; returning from the picker calls
	 * onResume again, and without this flag the picker would reopen every time.
	 */
	private boolean _isFilePickerStarted;
	/**
	 * Set when a connection check starts; doResumeTask finishes the activity if the flag is still
	 * set and no controller is available.
	 */
	private boolean _isWaitingHardwareConnection;
	private Handler _mainHandler;
	private TextView _receiveMessageView;
	private HardwareBicycleController _bicycleController;
	private BicycleIO.OnBicycleIoRawBytesListener _rawBytesListener;

	@Override
	protected
	void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_firm_update);
		setupBars();

		// Listener callbacks post through this handler so the toast and TextView updates run on
		// the main thread.
		_mainHandler = new Handler(Looper.getMainLooper());
		_receiveMessageView = (TextView) findViewById(R.id.farm_update_log);
	}

	@Override
	protected
	void onResume()
	{
		super.onResume();

		ensureHardwareConnection();

		if (!_isFilePickerStarted)
		{
			_isFilePickerStarted = true;
			startFileSelection();
		}
	}

	@Override
	protected
	void onPause()
	{
		// Both onPause and onStop call stopReceiving; it only clears the flag and removes the
		// listener.
		stopReceiving();
		super.onPause();
	}

	@Override
	protected
	void onStop()
	{
		stopReceiving();
		super.onStop();
	}

	public
	void onSelectFileButtonClick(final View v)
	{
		startFileSelection();
	}

	@Override
	protected void doResumeTask()
	{
		super.doResumeTask();

		final HardwareManager hardwareManager = getApp().getHardwareManager();
		// Once a controller exists, waiting ends and receiving starts; if none exists while
		// waiting, the screen closes.
		if (hardwareManager.getBicycleController() != null)
		{
			_isWaitingHardwareConnection = false;
			startHardwareReceiving(hardwareManager);
			return;
		}

		if (_isWaitingHardwareConnection)
		{
			finish();
		}
	}

	@Override
	protected
	void onActivityResult(final int requestCode,
							final int resultCode,
							final Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_OPEN_FILE:
			// An OK result with a Uri shows the path and checks the ".ocl" suffix; a null Uri and
			// a non-OK result each get their own message.
			if (resultCode == Activity.RESULT_OK &&
						data != null)
			{
                final Uri uri = data.getData();
                if (uri != null)
                {
                	final String fName = uri.getPath().toString();
					showToast(this, fName);
					if (!fName.endsWith(".ocl"))
                    {
        				showToast(this, getString(R.string.adminFirmUpdateUnsupportedFile));
        			_bicycleController.write(0x52, 12345);
                    }
                }
                else
                {
    				showToast(this, getString(R.string.adminFirmUpdateFileNotSelected));
                }
			}
			else
			{
				showToast(this, getString(R.string.adminFirmUpdateSelectionCancelled));
			}
			break;

	    default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private
	void startFileSelection()
	{
		// Any MIME type can be chosen; the suffix is checked only after the result comes back.
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		
	    // FLAG_GRANT_PERSISTABLE_URI_PERMISSION
	    // ：再起動時も使用可能なUriパーミッション取得
	    // FLAG_GRANT_READ_URI_PERMISSION
	    // ：読み込みのみ
	    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		try
		{
			startActivityForResult(intent, REQUEST_OPEN_FILE);
		}
		catch (final ActivityNotFoundException e)
		{
			// When no app can handle the picker, the exception text is shown as a toast.
			showToast(this, e.toString());
		}
	}

	private void ensureHardwareConnection()
	{
		final HardwareManager hardwareManager = getApp().getHardwareManager();
		if (hardwareManager.getBicycleController() != null)
		{
			startHardwareReceiving(hardwareManager);
			return;
		}

		// Already waiting, so the toasts and the connection check are not repeated.
		if (_isWaitingHardwareConnection)
		{
			return;
		}

		_isWaitingHardwareConnection = true;
		final Resources res = getResources();
		showToast(this, res.getString(R.string.sysDialogOnceAgain));
		showToast(this, res.getString(R.string.sysDialogPleasePermission));
		startHardwareCheckingConnection(false);
	}

	private void startHardwareReceiving(final HardwareManager hardwareManager)
	{
		final BicycleController controller = hardwareManager.getBicycleController();
		// Only a HardwareBicycleController takes raw-bytes listeners; with any other controller
		// receiving stays off.
		if (!(controller instanceof HardwareBicycleController))
		{
			return;
		}
		_bicycleController = (HardwareBicycleController) controller;
		startReceiving(_bicycleController);
	}

	private void startReceiving(final HardwareBicycleController controller)
	{
		// Registering is skipped when already receiving, so the listener is never added twice.
		if (_isReceiving || controller == null)
		{
			return;
		}

		_isReceiving = true;
		// The listener is created once and reused, so stopReceiving can remove the same instance
		// that was added.
		if (_rawBytesListener == null)
		{
			_rawBytesListener = (rawBytes, rawPos) ->
			{
				// rawPos is the count of valid bytes; for example rawPos 5 decodes bytes 0 to 4,
				// and zero or a negative value is ignored.
				if (rawPos <= 0)
				{
					return;
				}
				final String message = new String(rawBytes, 0, rawPos, StandardCharsets.UTF_8);
				showReceivedMessage(message);
			};
		}
		controller.addBicycleIoRawBytesListener(_rawBytesListener);
	}

	private void showReceivedMessage(final String message)
	{
		_mainHandler.post(() ->
		{
			showToast(FirmUpdateActivity.this, message);
			appendLog(message);
		});
	}

	private void appendLog(final String message)
	{
		if (message == null)
		{
			return;
		}
		// Splits on LF or CRLF; for example "OK\r\n\r\nDONE" yields "OK", an empty line that is
		// skipped, and "DONE".
		final String[] lines = message.split("\\r?\\n");
		for (final String line : lines)
		{
			if (line.isEmpty())
			{
				continue;
			}
			_logBuffer.addLast(line);
			// With 10 lines buffered and 4 new lines, the 2 oldest are removed to keep 12.
			while (_logBuffer.size() > MAX_LOG_LINES)
			{
				_logBuffer.removeFirst();
			}
		}
		updateLogView();
	}

	private void updateLogView()
	{
		if (_receiveMessageView == null)
		{
			return;
		}
		final StringBuilder builder = new StringBuilder();
		for (final String line : _logBuffer)
		{
			if (builder.length() > 0)
			{
				builder.append('\n');
			}
			builder.append(line);
		}
		_receiveMessageView.setText(builder.toString());
	}

	private void stopReceiving()
	{
		_isReceiving = false;
		// _bicycleController is kept after removal, so a later resume can register again.
		if (_bicycleController != null && _rawBytesListener != null)
		{
			_bicycleController.removeBicycleIoRawBytesListener(_rawBytesListener);
		}
	}

	private void showToast(final Context context, final String message)
	{
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// If the toast's standard message TextView is found, its text is made black.
		final TextView messageView = (TextView) toast.getView().findViewById(android.R.id.message);
		if (messageView != null)
		{
			messageView.setTextColor(Color.BLACK);
		}
		toast.show();
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}
}
