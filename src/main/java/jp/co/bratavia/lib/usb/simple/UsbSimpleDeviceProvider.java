/*
 * Provider whose one working hook builds a UsbSimpleDeviceController for a given UsbManager and
 * device identifier. It reports device type 0 and returns null from setupUsbDeviceControllers.
 */
package jp.co.bratavia.lib.usb.simple;

import android.hardware.usb.UsbManager;

import java.util.List;

import jp.co.bratavia.lib.usb.UsbDeviceController;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;
import jp.co.bratavia.lib.usb.UsbDeviceManager;
import jp.co.bratavia.lib.usb.UsbDeviceProvider;

public class UsbSimpleDeviceProvider extends UsbDeviceProvider {
    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public UsbDeviceController[] setupUsbDeviceControllers(UsbDeviceManager deviceManager, List<UsbDeviceController> activeControllers) {
        return null;
    }

    @Override
    public UsbDeviceController createDeviceController(UsbManager usbManager, UsbDeviceIdentifier usbDeviceIdentifier) {
        // A new controller is built on every call, and none is kept here.
        return (new UsbSimpleDeviceController(usbManager, usbDeviceIdentifier));
    }
}
