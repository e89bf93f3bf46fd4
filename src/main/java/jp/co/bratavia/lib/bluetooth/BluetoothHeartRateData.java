package jp.co.bratavia.lib.bluetooth;

/**
 * Bluetooth心拍測定器のデータクラス
 * 
 *
 */
public class BluetoothHeartRateData {

    /**
     * Bits of the flags byte data[0]: bit 0 gives the heart-rate width, bits 1-2 the sensor
     * contact, bit 3 says energy is present, and bit 4 says an RR interval is present.
     */
    private static final byte HR_FORMAT_MASK            = 0b00000001;
    private static final byte SENSOR_CONTACT_MASK       = 0b00000110;
    private static final byte ENERGY_EXPANDED_MASK      = 0b00001000;
    private static final byte RR_INTERVAL_MASK          = 0b00010000;

    // センサー接触状態
    private boolean _sensorContacted;
    //　ENERGYEXPANDED状態
    private boolean _energyExpandedEnabled;
    // 心拍数（bpm）
    private short _heartRate;
    // ENERGY EXPANDED(kjoule)
    private short _energyExpanded;
    // R-R interval（msec）
    private short _rrInterval;

    /**
     * センサー接触状態を取得する
     * @return true:センサー接触状態　false:センサー未接触
     */
    public boolean isSensorContacted(){
        return _sensorContacted;
    }

    /**
     * ENERGY EXPANDED想定状態を取得する
     * @return true:ENERGY EXPANDED想定状態　false:ENERGY EXPANDED想定状態でない
     */
    public boolean isEnergyExpandedEnabled(){
        return _energyExpandedEnabled;
    }

    /**
     * 心拍数を取得する 単位:bpm
     * @return 心拍数
     */
    public short getHeartRate(){
        return _heartRate;
    }

    /**
     * ENERGY EXPANDEDを取得する 単位：kjoule
     * @return 単位：kjoule
     */
    public short getEnergyExpanded(){
        return _energyExpanded;
    }

    /**
     * R-R interval を取得する 単位：msec
     * @return 単位：msec
     */
    public short getRRInterval(){
        return _rrInterval;
    }

    /**
     * データを反映する
     * @param data データ
     */
    public void reflect(byte[] data){
        // Values are reset first, so an empty or short packet yields 0 rather than stale values;
        // the contact and energy flags keep their previous values on empty input.
        _heartRate = 0;
        _energyExpanded = 0;
        _rrInterval = 0;

        if (data == null || data.length == 0) {
            return;
        }
        byte dataInfo = data[0];

        // 最初のバイトの最下位ビットが0の場合は１バイトの心拍数値
        // 1の場合は2バイトの心拍数値
        int pos = 1;
        if ((dataInfo & HR_FORMAT_MASK) == 0) {
            // 1バイトの心拍数値
            if (pos < data.length) {
                _heartRate = (short)(data[pos] & 0x00ff);
            }
            pos++;
        } else {
            // エンディアン変換
            if (pos + 1 < data.length) {
                _heartRate = getShortValue(data, pos);
            }
            pos += 2;
        }

        // センサー接触状態
        _sensorContacted = ((dataInfo & SENSOR_CONTACT_MASK) == SENSOR_CONTACT_MASK);
        // ENERGY EXPANDED
        _energyExpandedEnabled = ((dataInfo & ENERGY_EXPANDED_MASK) != 0);
        if (_energyExpandedEnabled) {
            // エンディアン変換
            if (pos + 1 < data.length) {
                _energyExpanded = getShortValue(data, pos);
            }
            pos += 2;
        }
        // Only the first RR interval is read, and any further ones are ignored. The raw value is
        // in 1/1024 s: 1024 gives 1000 ms, 512 gives 500 ms.
        if (((dataInfo & RR_INTERVAL_MASK) != 0) && pos + 1 < data.length) {
            // エンディアン変換
            // 単位変換
            _rrInterval = (short) ((getShortValue(data, pos) / 1024.0) * 1000.0);
        }
    }

    /**
     * 2バイト値を取得する
     * @param data データ
     * @param pos 開始インデックス
     * @return 値
     */
    private static short getShortValue(byte[] data, int pos) {
        // エンディアン変換
        int value = (data[pos + 1]  & 0x00ff) << 8;
        // Little-endian, low byte first: bytes 0x2C, 0x01 give 0x012C = 300.
        value |= (data[pos]  & 0x00ff);
        return (short) value;
    }
}
