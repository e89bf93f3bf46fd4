/*
 * A concrete device controller with no behavior of its own: its constructor hands the UsbManager
 * and device identifier straight to UsbDeviceController.
 */
package jp.co.bratavia.lib.usb.simple;

import android.hardware.usb.UsbManager;

import jp.co.bratavia.lib.usb.UsbDeviceController;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;

public class UsbSimpleDeviceController extends UsbDeviceController {
    public UsbSimpleDeviceController(UsbManager usbManager, UsbDeviceIdentifier usbDeviceIdentifier) {
        super(usbManager, usbDeviceIdentifier);
    }
}
