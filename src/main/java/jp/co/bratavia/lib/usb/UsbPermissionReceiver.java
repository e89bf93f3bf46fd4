/*
 * Listens for one USB permission broadcast action and passes the device and the granted flag to
 * the listener supplied at construction. getIntentFilter supplies the filter for registering this
 * receiver, and onReceive checks the same action constant.
 */
package jp.co.bratavia.lib.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPermissionReceiver extends BroadcastReceiver
{
	public static interface OnUsbPermissionReceiveListener
	{
		void onReceiveUsbPermission( UsbDevice device, boolean granted );
	}

	private OnUsbPermissionReceiveListener _listener;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public UsbPermissionReceiver( OnUsbPermissionReceiveListener listener )
	{
		_listener = listener;
	}

	private IntentFilter _intentFilter;

	public IntentFilter getIntentFilter()
	{
		// Built on first call and reused afterward, so each caller gets the same filter instance.
		if( _intentFilter == null )
		{
			_intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
		}

		return _intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( action.equals(ACTION_USB_PERMISSION) == false )
		{
			// Broadcasts with any other action are ignored.
			return;
		}

		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if( device == null )
		{
			// The listener is not called when the intent carries no device.
			return;
		}

		// If the granted extra is missing, the result is treated as denied.
		_listener.onReceiveUsbPermission( device,
		                                  intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) );
	}

}
