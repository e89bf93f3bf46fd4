/*
 * Writes a firmware image from USB storage to the bike device. It searches three fixed folders on
 * the update storage for .ocl files, asks the user to pick one when there are several, and reads
 * the chosen file fully into memory. It then retries until the serial port is released and USB
 * permission is granted, and hands the image to the hardware manager. Stage and progress reports
 * arrive through the other-data listener, and the result comes through the firmware-write-finish
 * callback; both redraw the status, detail, progress and button views. The flags _startRequested
 * and _isWriting decide whether the action and back buttons start or cancel, and every terminal
 * rendering clears both.
 */
package jp.co.bratavia.bu01a.activities.ocl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.storage.StorageInfo;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.bu01a.widget.SimpleButton;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.io.stream.InputStreamAccessor;
import jp.co.bratavia.lib.usb.UsbConnectionChecker;
import jp.co.bratavia.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;
import jp.co.bratavia.lib.widget.textview.TextView;

public final class FirmwareUpdateActivity extends BaseActivity
	implements
		View.OnClickListener,
		HardwareListeners.OnHardwareReceiveOtherDataListener,
		HardwareManager.OnFirmwareWriteFinishListener,
		UsbConnectionChecker.OnFinishListener
{
	/**
	 * Both retry branches of continueStartSequence share this budget, so port-busy waits and
	 * refused starts together get 30 attempts spaced 100 ms apart, roughly three seconds, before
	 * giving up.
	 */
	private static final int MAX_START_RETRY = 30;
	private static final long START_RETRY_DELAY_MILLIS = 100L;
	/**
	 * Relative folders under the update storage root; the search order does not affect the result
	 * because candidates are sorted afterwards, and the same list is joined into the messages that
	 * show where files are looked for.
	 */
	private static final String[] FIRMWARE_DIRECTORY_CANDIDATES = new String[]
	{
		"BU01/UPDATE",
		"UPDATE",
		"BU01"
	};

	// UI
	private TextView _statusView;
	private TextView _detailView;
	private TextView _progressView;
	private View _progressFillView;
	private SimpleButton _actionButton;

	// state
	private int _normalTextColor;
	private int _failedTextColor;
	/**
	 * Set once a file has been loaded and cleared by every terminal state; together with
	 * _isWriting it makes the action button cancel instead of start.
	 */
	private boolean _startRequested;
	/**
	 * Becomes true only after startFirmwareWrite has accepted the image.
	 */
	private boolean _isWriting;
	/**
	 * Reset to 0 for each file attempt and incremented by both retry branches.
	 */
	private int _startRetryCount;
	/**
	 * Holds the entire file contents in memory.
	 */
	private byte[] _firmwareImage;
	private String _firmwareSourceLabel;
	/**
	 * Last reported progress and stage, kept so the failure detail can show where the write
	 * stopped.
	 */
	private int _lastProgress;
	private int _lastStageValue;
	/**
	 * Taken from data number 3 and shown in the success detail.
	 */
	private int _deviceId;
	/**
	 * Held only while the selection dialog is open, so the chosen index can be mapped back to a
	 * file; onFinish clears it.
	 */
	private FirmwareCandidate[] _selectableFirmwareCandidates;

	// Handlers
	private final Runnable _retryStarter = new Runnable()
	{
		@Override
		public void run()
		{
			continueStartSequence();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setup
		setLocale(Preferences.getDefault().getCountryCode());
		setContentView(R.layout.activity_ocl_firmware_update);
		setupBars();

		// get views
		_statusView = (TextView)findViewById(R.id.statusValue);
		_detailView = (TextView)findViewById(R.id.detailValue);
		_progressView = (TextView)findViewById(R.id.progressValue);
		_progressFillView = findViewById(R.id.progressFill);
		_actionButton = (SimpleButton)findViewById(R.id.actionButton);

		// event listener
		_actionButton.setOnClickListener(this);

		// load colors
		_normalTextColor = ContextCompat.getColor(this, R.color.foreground);
		_failedTextColor = ContextCompat.getColor(this, R.color.failed);

		renderReadyState();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Progress reports reach this activity only while it is started; onStop unregisters the
		// listener.
		getApp().getHardwareManager().getListenerController().setOnHardwareReceiveOtherDataListener(this);
	}

	@Override
	protected void onStop()
	{
		getApp().getHardwareManager().getListenerController().setOnHardwareReceiveOtherDataListener(null);
		// Drops a pending retry so the start sequence does not run again after the activity stops.
		_actionButton.removeCallbacks(_retryStarter);

		super.onStop();
	}

	@Override
	public boolean onBackButtonClick()
	{
		// While a start is pending or a write is running, back cancels the write instead of
		// leaving the screen.
		if (_startRequested || _isWriting)
		{
			cancelFirmwareWrite();
			return true;
		}
		else
		{
			return super.onBackButtonClick();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v != _actionButton)
			return;

		// One button serves both roles: it starts when idle and cancels otherwise.
		if (!_startRequested && !_isWriting)
			beginFirmwareWrite();
		else
			cancelFirmwareWrite();
	}

	@Override
	protected void startFileAccess()
	{
		beginFirmwareWrite();
	}

	/**
	 * Used when the update storage is not mounted. If no controller is available, a red terminal
	 * state is shown. Otherwise access is marked as read and permissions are requested, with this
	 * activity listening for storage state changes.
	 */
	private void requestUpdateStorageAccess()
	{
		final StorageController storageController = prepareStorageController((byte)4);
		if (storageController == null)
		{
			renderTerminalState(
					R.string.firmwareUpdateStatusLoadFailed,
					getString(R.string.firmwareUpdateUsbStorageUnavailableDetail),
					R.string.firmwareUpdateRetryButton,
					true);
			return;
		}

		setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_READ);

		storageController.setOnStorageStateChangeListener(this);
		storageController.requestPermissions(this);
	}

	private void beginFirmwareWrite()
	{
		// Null means storage access was just requested, so nothing more happens now. Zero files
		// lists the searched folders, one file starts at once without a dialog, and several files
		// open the selection.
		final FirmwareCandidate[] candidates = collectFirmwareCandidates();
		if (candidates == null)
			return;

		if (candidates.length == 0)
		{
			renderTerminalState(
					R.string.firmwareUpdateStatusLoadFailed,
					getString(
							R.string.firmwareUpdateNoFileDetail,
							createFirmwareDirectorySummary(FIRMWARE_DIRECTORY_CANDIDATES)),
					R.string.firmwareUpdateRetryButton);
			return;
		}

		if (candidates.length == 1)
		{
			beginFirmwareWriteWithCandidate(candidates[0]);
			return;
		}

		startFirmwareFileSelection(candidates);
	}

	/**
	 * Returns null, not an empty array, when storage is unavailable, after requesting access.
	 * Otherwise it keeps existing regular files whose names end in .ocl, ignoring case, from each
	 * existing folder.
	 */
	private FirmwareCandidate[] collectFirmwareCandidates()
	{
		final StorageManager storageManager = StorageManager.getStorageManager();
		final StorageInfo info = (storageManager == null) ? null : storageManager.getUpdateStorageInfo();
		final StorageAccessor rootAccessor = (info == null) ? null : info.getStorageAccessor();
		if (info == null || rootAccessor == null || !info.isMounted())
		{
			requestUpdateStorageAccess();
			return null;
		}

		final ArrayList<FirmwareCandidate> candidates = new ArrayList<FirmwareCandidate>();
		for (String directoryName : FIRMWARE_DIRECTORY_CANDIDATES)
		{
			final StorageAccessor directoryAccessor = rootAccessor.openDirectory(directoryName);
			if (directoryAccessor == null || !directoryAccessor.exists() || !directoryAccessor.isDirectory())
				continue;

			final StorageAccessor[] files = directoryAccessor.listFiles();
			if (files == null)
				continue;

			for (StorageAccessor file : files)
			{
				if (file == null || !file.exists() || !file.isFile())
					continue;

				final String fileName = file.getName();
				if (fileName == null || fileName.length() == 0 || !isOclFile(fileName))
					continue;

				// The folder is appended to the name, so "fw.ocl" found in BU01 and in UPDATE
				// gives two distinct entries, "fw.ocl [BU01]" and "fw.ocl [UPDATE]".
				candidates.add(new FirmwareCandidate(
						file,
						String.format(Locale.US, "%s [%s]", fileName, directoryName)));
			}
		}

		// Case-insensitive sort by display name, which gives the order of the dialog and the
		// indices used in onFinish.
		Collections.sort(candidates, new Comparator<FirmwareCandidate>()
		{
			@Override
			public int compare(FirmwareCandidate lhs, FirmwareCandidate rhs)
			{
				return lhs.displayName.compareToIgnoreCase(rhs.displayName);
			}
		});

		return candidates.toArray(new FirmwareCandidate[candidates.size()]);
	}

	private void startFirmwareFileSelection(FirmwareCandidate[] candidates)
	{
		_selectableFirmwareCandidates = candidates;

		final String[] labels = new String[candidates.length];
		for (int i = 0; i < candidates.length; ++i)
			labels[i] = candidates[i].displayName;

		final InputController inputController = InputController.create(
				getResources(),
				R.string.firmwareUpdateSelectFileTitle);
		// Single enum input preselected at index 0; the last argument is the label count capped at
		// six.
		inputController.addEnumInput(
				null,
				null,
				labels,
				0,
				Math.min(labels.length, 6));
		inputController.setIntTag(ActivityDefine.INPUT_TAG_FIRMWARE_FILE_SELECT);
		inputController.start(this);
	}

	/**
	 * A read error shows the file's display name and leaves all flags cleared. On success every
	 * per-attempt field is reset, including the retry counter, before the start sequence runs
	 * immediately.
	 */
	private void beginFirmwareWriteWithCandidate(FirmwareCandidate candidate)
	{
		try
		{
			_firmwareImage = loadStorageBytes(candidate.storageAccessor);
		}
		catch (IOException e)
		{
			renderTerminalState(
					R.string.firmwareUpdateStatusLoadFailed,
					getString(R.string.firmwareUpdateFileErrorFormat, candidate.displayName),
					R.string.firmwareUpdateRetryButton);
			return;
		}

		_firmwareSourceLabel = candidate.displayName;
		_deviceId = 0;
		_lastProgress = 0;
		_lastStageValue = 0;
		_startRequested = true;
		_isWriting = false;
		_startRetryCount = 0;

		renderWorkingState(
				R.string.firmwareUpdateStatusPreparing,
				getString(
						R.string.firmwareUpdatePreparingFormat,
						_firmwareImage.length,
						_firmwareSourceLabel));

		continueStartSequence();
	}

	/**
	 * Each run ends in one of four ways: it schedules itself again, asks for USB permission,
	 * fails, or starts the write. The early return makes a stale posted retry or a late USB check
	 * result harmless after a cancel.
	 */
	private void continueStartSequence()
	{
		if (!_startRequested)
			return;

		final HardwareManager hardwareManager = getApp().getHardwareManager();
		final UsbFtdiSerialDeviceController usbController
		= hardwareManager.getBikeDeviceController();

		if (usbController == null)
		{
			// A missing device controller reports code 200, the same code used when the USB check
			// fails.
			renderFailure(200);
			return;
		}

		// The bike is stopped on every attempt. The port counts as free only once no bicycle
		// controller remains and the port is closed.
		hardwareManager.stopBike();

		boolean canRestartNow
		= hardwareManager.getBicycleController() == null
		&& !usbController.isPortOpened();

		if (!canRestartNow)
		{
			// Example: the 30th busy check still posts a retry, while the 31st exceeds
			// MAX_START_RETRY and shows the port-busy terminal state.
			final int retryCount = ++_startRetryCount;
			if (retryCount > MAX_START_RETRY)
			{
				renderTerminalState(
						R.string.firmwareUpdateStatusPortBusy,
						getString(R.string.firmwareUpdatePortBusyDetail),
						R.string.firmwareUpdateRetryButton);
				_startRequested = false;
			}
			else
			{
				renderWorkingState(
						R.string.firmwareUpdateStatusReleasing,
						getString(R.string.firmwareUpdateReleasingFormat, retryCount, MAX_START_RETRY));
				_actionButton.postDelayed(_retryStarter, START_RETRY_DELAY_MILLIS);
			}
			return;
		}

		final boolean hasPermission
		= usbController.getDevice() != null
		&& usbController.isPermissionGranted();

		if (!hasPermission)
		{
			renderWorkingState(
					R.string.firmwareUpdateStatusRequestingUsb,
					getString(R.string.firmwareUpdateUsbPermissionDetail));

			// When it finishes, the checker calls onFinish(UsbConnectionChecker, int), and result
			// 0 re-enters this method.
			final UsbConnectionChecker checker = new UsbConnectionChecker(
					hardwareManager,
					this,
					this,
					true);

			checker.registerUsbDeviceController(usbController);
			checker.startCheckConnection();
			return;
		}

		// Any previous error is reset on the listener controller before a new write starts.
		hardwareManager.getListenerController().resetError();

		// A refused start uses the same retry counter as the port-busy wait.
		if (!hardwareManager.startFirmwareWrite(_firmwareImage, this))
		{
			final int retryCount = ++_startRetryCount;
			if (retryCount > MAX_START_RETRY)
			{
				renderTerminalState(
						R.string.firmwareUpdateStatusPortBusy,
						getString(R.string.firmwareUpdatePortBusyDetail),
						R.string.firmwareUpdateRetryButton);
				_startRequested = false;
			}
			else
			{
				renderWorkingState(
						R.string.firmwareUpdateStatusPreparing,
						getString(R.string.firmwareUpdateRetryStartDetail, retryCount));
				_actionButton.postDelayed(_retryStarter, START_RETRY_DELAY_MILLIS);
			}
			return;
		}

		// From here the button and back key cancel. The stage label comes from _lastStageValue,
		// which is still 0 from the reset.
		_isWriting = true;
		updateActionButton(R.string.firmwareUpdateCancelButton, false);
		setStatusText(R.string.firmwareUpdateStatusWriting);
		updateDetail(getString(
				R.string.firmwareUpdateStageDetailFormat,
				getStageLabel(_lastStageValue),
				getFirmwareSourceLabel()));
		updateProgress(0, 0);
	}

	/**
	 * Flags and the pending retry are cleared first so no posted retry can restart the write.
	 * onFirmwareWriteFinish does not check these flags, so a finish report arriving afterwards
	 * replaces this state.
	 */
	private void cancelFirmwareWrite()
	{
		_startRequested = false;
		_isWriting = false;
		_actionButton.removeCallbacks(_retryStarter);

		final HardwareManager hardwareManager = getApp().getHardwareManager();
		hardwareManager.stopBike();

		renderTerminalState(
				R.string.firmwareUpdateStatusCanceling,
				getString(R.string.firmwareUpdateCancelDetail),
				R.string.firmwareUpdateRetryButton);
	}

	/**
	 * Clears the selection and source label, so the detail falls back to the list of searched
	 * folders.
	 */
	private void renderReadyState()
	{
		_startRequested = false;
		_isWriting = false;
		_firmwareSourceLabel = null;
		_selectableFirmwareCandidates = null;
		setTerminalTextFailed(false);
		setStatusText(R.string.firmwareUpdateStatusReady);
		updateDetail(getString(
				R.string.firmwareUpdateSearchFolderDetail,
				createFirmwareDirectorySummary(FIRMWARE_DIRECTORY_CANDIDATES)));
		updateProgress(0, 0);
		updateActionButton(R.string.firmwareUpdateStartButton, true);
	}

	/**
	 * Working states leave the flags unchanged and show the cancel label at 0.92 alpha.
	 */
	private void renderWorkingState(int statusResId, String detailText)
	{
		setTerminalTextFailed(false);
		setStatusText(statusResId);
		updateDetail(detailText);
		updateActionButton(R.string.firmwareUpdateCancelButton, false);
	}

	private void renderTerminalState(int statusResId, String detailText, int buttonResId)
	{
		renderTerminalState(statusResId, detailText, buttonResId, false);
	}

	/**
	 * Clearing both flags here means the next button press starts again. The failed flag colours
	 * both status and detail with the failure colour.
	 */
	private void renderTerminalState(int statusResId, String detailText, int buttonResId, boolean failed)
	{
		_startRequested = false;
		_isWriting = false;

		setTerminalTextFailed(failed);
		setStatusText(statusResId);
		updateDetail(detailText);
		updateActionButton(buttonResId, true);
	}

	/**
	 * Code 101 goes to the unsupported view. Other codes reset the listener error to -1 and show
	 * the code, the last stage, the last progress and the hardware manager's debug summary, or "-"
	 * when that summary is null or empty.
	 */
	private void renderFailure(int errorCode)
	{
		// 101: the connected device does not support firmware update
		if (errorCode == 101)
		{
			renderUnsupportedState();
			return;
		}

		getApp().getHardwareManager().getListenerController().setErrorCode(-1);
		final String debugSummary = getApp().getHardwareManager().getLastFirmwareWriteDebugSummary();
		final String debugDetail = (debugSummary == null || debugSummary.length() == 0) ? "-" : debugSummary;

		renderTerminalState(
				R.string.firmwareUpdateStatusFailed,
				getString(
						R.string.firmwareUpdateErrorDetail,
						errorCode,
						getStageLabel(_lastStageValue),
						_lastProgress,
						debugDetail),
				R.string.firmwareUpdateRetryButton,
				true);
	}

	/**
	 * Raw values are stored, but the display is clamped to 0..100. The fill drawable's level runs
	 * from 0 to 10000, so progress 45 sets level 4500, -5 shows 0, and 130 shows 100.
	 */
	private void updateProgress(int stageValue, int progress)
	{
		_lastStageValue = stageValue;
		_lastProgress = progress;

		final int clampedProgress = Math.max(0, Math.min(100, progress));
		final Drawable drawable = _progressFillView.getBackground();
		if (drawable != null)
			drawable.setLevel(clampedProgress * 100);

		_progressView.setText(
				getString(
						R.string.firmwareUpdateProgressFormat,
						clampedProgress,
						getStageLabel(stageValue)));
	}

	private void setStatusText(int resId)
	{
		_statusView.setText(resId);
	}

	private void setStatusText(CharSequence text)
	{
		_statusView.setText(text);
	}

	private void updateDetail(String text)
	{
		_detailView.setText(text);
	}

	private void updateDetail(CharSequence text)
	{
		_detailView.setText(text);
	}

	private void setTerminalTextFailed(boolean failed)
	{
		final int color = failed ? _failedTextColor : _normalTextColor;
		_statusView.setTextColor(color);
		_detailView.setTextColor(color);
	}

	/**
	 * Clears both flags like a terminal state, and colours the text both through the views and
	 * through a span over the whole string.
	 */
	private void renderUnsupportedState()
	{
		_startRequested = false;
		_isWriting = false;

		setTerminalTextFailed(true);
		setStatusText(createFailedText(getString(R.string.firmwareUpdateStatusUnsupported)));
		updateDetail(createFailedText(getString(R.string.firmwareUpdateUnsupportedDetail)));
		updateActionButton(R.string.firmwareUpdateRetryButton, true);
	}

	private CharSequence createFailedText(String text)
	{
		final SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(
				new ForegroundColorSpan(_failedTextColor),
				0,
				text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * The button is always enabled; only its alpha differs, 1.0 in ready or terminal states and
	 * 0.92 while working.
	 */
	private void updateActionButton(int resId, boolean isRetryState)
	{
		_actionButton.setText(resId);
		_actionButton.setEnabled(true);
		_actionButton.setAlpha(isRetryState ? 1.0f : 0.92f);
	}

	/**
	 * Stages 0 to 7 have their own labels. Any other value falls to the default "done" label,
	 * including 8, which is used after the write and on success.
	 */
	private String getStageLabel(int stageValue)
	{
		final Resources resources = getResources();
		switch (stageValue)
		{
		case 0:
			return resources.getString(R.string.firmwareUpdateStageWaitBoot);
		case 1:
			return resources.getString(R.string.firmwareUpdateStageVersion);
		case 2:
			return resources.getString(R.string.firmwareUpdateStageErase);
		case 3:
			return resources.getString(R.string.firmwareUpdateStagePrepareWrite);
		case 4:
			return resources.getString(R.string.firmwareUpdateStageWrite);
		case 5:
			return resources.getString(R.string.firmwareUpdateStageVerify);
		case 6:
			return resources.getString(R.string.firmwareUpdateStageReset);
		case 7:
			return resources.getString(R.string.firmwareUpdateStageFinish);
		default:
			return resources.getString(R.string.firmwareUpdateStageDone);
		}
	}

	/**
	 * Before a file is chosen, the folder list stands in for the source.
	 */
	private String getFirmwareSourceLabel()
	{
		final String sourceLabel = _firmwareSourceLabel;
		return (sourceLabel == null) ? createFirmwareDirectorySummary(FIRMWARE_DIRECTORY_CANDIDATES) : sourceLabel;
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1 and skips zero-length reads. The stream is
	 * closed in the finally block even when an IOException propagates to the caller.
	 */
	private byte[] loadStorageBytes(StorageAccessor storageAccessor)
	throws IOException
	{
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStreamAccessor inputAccessor = null;

		try
		{
			inputAccessor = storageAccessor.createInputStreamAccessor();
			byte[] tempBuffer = new byte[4096];
			int readCount;

			while ((readCount = inputAccessor.getInputStream().read(tempBuffer)) >= 0)
			{
				if (readCount == 0)
					continue;

				output.write(tempBuffer, 0, readCount);
			}

			return output.toByteArray();
		}
		finally
		{
			if (inputAccessor != null)
				inputAccessor.close();

			output.close();
		}
	}

	/**
	 * Example: the three candidates give "BU01/UPDATE\nUPDATE\nBU01", and an empty array gives an
	 * empty string.
	 */
	private String createFirmwareDirectorySummary(String[] directoryCandidates)
	{
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < directoryCandidates.length; ++i)
		{
			if (i > 0)
				builder.append('\n');

			builder.append(directoryCandidates[i]);
		}

		return builder.toString();
	}

	private boolean isOclFile(String fileName)
	{
		// Locale.US keeps the lower-casing independent of the device locale, so "FW.OCL" matches.
		return fileName.toLowerCase(Locale.US).endsWith(".ocl");
	}

	/**
	 * Data number 2 carries stage and progress, 3 carries the device id and forces stage 8, and 4
	 * signals an unsupported device; other numbers are ignored.
	 */
	@Override
	public void onHardwareReceiveOtherData(int dataNo, int value1, int value2)
	{
		switch (dataNo)
		{
		case 2:
			// firmware updating: value1 = stage, value2 = progress
			updateProgress(value1, value2);
			updateDetail(getString(
					R.string.firmwareUpdateStageDetailFormat,
					getStageLabel(value1),
					getFirmwareSourceLabel()));
			break;

		case 3:
			// firmware written: value1 = device id, value2 = progress
			_deviceId = value1;
			_lastProgress = value2;
			updateProgress(8, value2);
			updateDetail(getString(R.string.firmwareUpdateDeviceDetail, _deviceId));
			break;

		case 4:
			// unsupported device
			renderUnsupportedState();
			break;
		}
	}

	@Override
	protected boolean isHardwareErrorReceivingEnabled()
	{
		// Turns off the base activity's hardware error receiving; failures on this screen are
		// shown from the write-finish callback and the USB checker.
		return false;
	}

	@Override
	public void onFirmwareWriteFinish(HardwareManager hardwareManager, final int result)
	{
		// View updates are moved onto the UI thread. Result -2 means cancelled, -1 means success
		// (shown as stage 8 at 100 percent), and any other value is passed to renderFailure as an
		// error code.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// -2: cancelled
				if (result == -2)
				{
					renderTerminalState(
							R.string.firmwareUpdateStatusCancelled,
							getString(R.string.firmwareUpdateCancelDetail),
							R.string.firmwareUpdateRetryButton);
					return;
				}

				// -1: succeeded
				if (result == -1)
				{
					updateProgress(8, 100);
					renderTerminalState(
							R.string.firmwareUpdateStatusSuccess,
							getString(
									R.string.firmwareUpdateSuccessDetail,
									_deviceId,
									_lastProgress),
							R.string.firmwareUpdateRetryButton);
					return;
				}

				renderFailure(result);
			}
		});
	}

	@Override
	public void onFinish(UsbConnectionChecker checker, int usbConnectionCheckingResult)
	{
		// Checker result 0 resumes the start sequence, 1 means permission was cancelled, and any
		// other value is reported as failure 200.
		switch (usbConnectionCheckingResult)
		{
		case 0:
			continueStartSequence();
			break;

		case 1:
			renderTerminalState(
					R.string.firmwareUpdateStatusCancelled,
					getString(R.string.firmwareUpdateUsbPermissionCancelled),
					R.string.firmwareUpdateRetryButton);
			break;

		default:
			renderFailure(200);
			break;
		}
	}

	@Override
	public boolean onFinish(InputController inputController, boolean isCanceled)
	{
		// Only this screen's selection tag is handled here; other inputs go to the base class. The
		// selected index is range-checked before use, and the stored candidates are cleared
		// whether or not the dialog was cancelled.
		if (inputController.getIntTag() == ActivityDefine.INPUT_TAG_FIRMWARE_FILE_SELECT)
		{
			if (!isCanceled && _selectableFirmwareCandidates != null)
			{
				final int selectedIndex = inputController.getIntegerValueAtIndex(0);
				if (selectedIndex >= 0 && selectedIndex < _selectableFirmwareCandidates.length)
					beginFirmwareWriteWithCandidate(_selectableFirmwareCandidates[selectedIndex]);
			}

			_selectableFirmwareCandidates = null;
			return true;
		}

		return super.onFinish(inputController, isCanceled);
	}

	/**
	 * Pairs a file accessor with the label used for sorting, the selection dialog and status
	 * messages.
	 */
	private static final class FirmwareCandidate
	{
		final StorageAccessor storageAccessor;
		final String displayName;

		FirmwareCandidate(StorageAccessor storageAccessor, String displayName)
		{
			this.storageAccessor = storageAccessor;
			this.displayName = displayName;
		}
	}
}
