/*
 * Groups the callback interfaces that HardwareListenerController delivers to, one single-method
 * interface per kind of data or event. Apart from the error listener, that controller keeps at
 * most one registered instance of each.
 */
package jp.co.bratavia.bu01a.hardware;

public class HardwareListeners
{
    public interface OnHardwareReceiveRpmListener
    {
        /**
         * pedalSpeed receives the rpm value that addRpm forwards.
         */
        void onHardwareReceiveRpm(long date, int pedalSpeed);
    }

    public interface OnHardwareReceivePedalListener
    {
        void onHardwareReceivePedal(long date, short pedalPosition, boolean pedalBrakeStopping);
    }

    public interface OnHardwareReceiveTimeListener
    {
        void onHardwareReceiveTime(long date);
    }

    public interface OnHardwareReceiveHeartRateListener
    {
        void onHardwareReceiveHeartRate(int hr, int rawHr, short hrState, boolean wiredSensorHeartRatePulseReceived, boolean bluetoothSensorConnected, boolean wiredSensorConnected);
    }

    public interface OnHardwareWarningListener
    {
        void onHardwareWarning(int state, int errorCode);
    }

    public interface OnHardwareReceiveInfoListener
    {
        void onHardwareReceiveInfo(int type, int category);
    }

    /**
     * Called after each non-empty drained batch and after each directly dispatched heart rate.
     */
    public interface OnHardwareFinishReceiveDataListener
    {
        void onHardwareFinishReceiveData();
    }

    /**
     * The only kind held in a list; it receives the first error latched since the last reset.
     */
    public interface OnHardwareErrorListener
    {
        void onHardwareError(int errorCode);
    }

    public interface OnHardwareStopRecordListener
    {
        void onHardwareStopRecord(int stopRecord, int errorCode);
    }

    public interface OnHardwareReceiveOtherDataListener
    {
        void onHardwareReceiveOtherData(int whatDataType, int value1, int value2);
    }
}
