/*
 * Holds the latest heart-rate values and state code received from the device for a reader that
 * polls once per tick. receive updates the values, and resetTick clears the per-tick flags.
 */
package jp.co.bratavia.bu01a.data.heartrate;

import jp.co.bratavia.bu01a.CalcTool;

public class HeartRateHolder {
    // Read Data
    // 心拍数[float]
    private float _heartRate;
    // 計算前の心拍数[float]
    private float _rawHeartRate;
    // 脈波受信フラグ
    private boolean _pulseReceived;
    // 心拍数計算状態
    private short _state;
    // ステート更新フラグ
    private boolean _stateChanged;

    public void setup(short state) {
        _heartRate = 0;
        _rawHeartRate = 0;
        _state = state;
        _pulseReceived = false;
    }

    public void receive(
        int heartRate, int rawHeartRate,
        short state, boolean pulseReceived ) {

        // デバイスからの受信データをFloat表現にして保持する。
        _heartRate = CalcTool.convertIntHeartRateToFloat( heartRate );
        _rawHeartRate = CalcTool.convertIntHeartRateToFloat( rawHeartRate );
        // The state-change and pulse flags only latch to true here, so several receives between
        // ticks still report any change until resetTick clears them.
        if (_state != state) {
            _stateChanged = true;
            _state = state;
        }
        if (pulseReceived == true) {
            _pulseReceived = true;
        }
    }

    public void resetTick() {
        _pulseReceived = false;
        _stateChanged = false;
    }

    public float getHeartRate() {
        return _heartRate;
    }

    public float getRawHeartRate() {
        return _rawHeartRate;
    }

    public short getState() {
        return _state;
    }

    public boolean isPulseReceived() {
        return _pulseReceived;
    }

    public boolean isStateChanged() {
        return _stateChanged;
    }

    public boolean isSensorConnected() {
    	// -3 is the same disconnected code that HeartRateCalculater sets on tick.
    	return _state != -3; // センサー切断状態でなければ接続中
    }
}
