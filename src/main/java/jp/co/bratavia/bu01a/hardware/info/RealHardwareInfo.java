/*
 * Hardware info built from device replies. setHardwareInfo takes a parameter number and a raw
 * value, stores the decoded reading, and updates a failure bitmask in which bit N belongs to
 * parameter N. isError reports whether any bit is set, and the two thermometer checks read bits 6
 * and 7. Setting the type also derives and sets the category through HardwareDefine. Each
 * setHardwareInfo call rewrites the failure bit for its parameter, so a good reading clears an
 * earlier failure.
 */
package jp.co.bratavia.bu01a.hardware.info;

import jp.co.bratavia.bu01a.hardware.HardwareDefine;

/**
 * 実ハードウェア情報
 */
public final class RealHardwareInfo extends HardwareInfo {

    /**
     * Stays 0 until the device reports a type; setType skips repeated values, so the category is
     * derived once per distinct type.
     */
    private int _hardwareType = 0;

    /** センサ位置数 */
    private float _sensorPosition = 60.0f;

    /** */
    private int _weightMachineType = -1;

    /** 体重器のリードスタートが反応したかしないか */
    private boolean _isWeightMachineSensorConnected = false;

    /** ペダルセンサリードスタートが反応したかしないか */
    private boolean _isPedalSensorConnected = false;

    /** 体重器をつないだかつないでいないか */
    private boolean _isWeightMachineConnected = false;

    /** ペダルポジションが有効になったどうか */
    private boolean _isPedalPositionEnabled;

    /** */
    private float _rotorTemp;

    /** */
    private float _staterTemp;

    /** 故障表示。コマンドパラメータ番号のビットが立つ */
    private int _failureBits = 0;

    //--------------------------------------
    /** エラーがあるかどうかを返す */
    @Override
    public boolean isError() {
        return _failureBits != 0;
    }

    //--------------------------------------
    /** 故障ビットを加える */
    @Override
    public void addFailure(int bit) {
        if (HardwareDefine.isCommandParam(bit)) {
            // Sets the bit only for valid command parameters; for example, bit 6 sets 0x40. Unlike
            // setFailure, this never clears a bit.
            _failureBits |= (1 << bit);
        }
    }

    //--------------------------------------
    /** ハードウェアタイプ type get */
    @Override
    public int getType() {
        return _hardwareType;
    }

    //--------------------------------------
    /** ハードウェアタイプ type set */
    @Override
    public void setType(int type) {
        // すでにセットされている場合は何もしない
        if (type == _hardwareType) {
            // A repeated type returns here without deriving the category again.
            return;
        }

        // ハードウェアタイプのセット
        _hardwareType = type;
        // ハードウェアタイプをカテゴリタイプに変換
        int category = HardwareDefine.convertHardwareTypeToCategory(type);
        // カテゴリをセットしておく
        _setCategory(category);
    }

    /** ハードウェアタイプ weight type get */
    @Override
    public int getWeightMachineType() {
        return _weightMachineType;
    }

    /** センサ位置数を返す sensorPosition get */
    @Override
    public float getSensorPositionCount() {
        return _sensorPosition;
    }

    //--------------------------------------
    /** ローター温度を返す rotor temperture get */
    @Override
    public float getRotorTemperture() {
        return _rotorTemp;
    }

    //--------------------------------------
    /** ローター温度計の接続を返す rotor connected? */
    @Override
    public boolean isRotorThermometerConnectionSucceed() {
        // フラッグが立っていないことを確認
        return (_failureBits & (1 << 6)) == 0;
    }

    //--------------------------------------
    /** スターター温度温度を返す stater temperture get */
    @Override
    public float getStaterTemperture() {
        return _staterTemp;
    }

    //--------------------------------------
    /** スターター温度計の接続を返す stater connected? */
    @Override
    public boolean isStaterThermometerConnectionSucceed() {
        // フラッグが立っていないことを確認
        return (_failureBits & (1 << 7)) == 0;
    }

    //--------------------------------------
    /** 体重計センサ connected? */
    @Override
    public boolean isWeightMachineSensorConnected() {
        return _isWeightMachineSensorConnected;
    }

    //--------------------------------------
    /** ペダルセンサconnected?  */
    @Override
    public boolean isPedalSensorConnected() {
        return _isPedalSensorConnected;
    }

    //--------------------------------------
    /** 体重計 connected? */
    @Override
    public boolean isWeightMachineConnected() {
        return _isWeightMachineConnected;
    }

    //--------------------------------------
    /** ペダルポジション設定済みかどうかを返す */
    @Override
    public boolean isPedalPositionEnabled() {
        return _isPedalPositionEnabled;
    }

    //--------------------------------------
    /** ペダルポジション設定済みにするとき呼んで下さい */
    @Override
    public void setPedalPositionEnabled() {
        _isPedalPositionEnabled = true;
    }

    //--------------------------------------
    /**
     * ハードウェア情報を設定する hardwareInfo set
     */
    @Override
    public void setHardwareInfo(int param, int value) {
        boolean failure = false;
        switch (param) {
            case 0: {
                // ハードウェアタイプ
                setType(value);
                // カテゴリ不正値の場合エラーを立てる
                if (getCategory() == -1) {
                    // Parameter 0 fails only while the category is still -1. If a previous type
                    // already set a valid category, a later type that maps to an invalid category
                    // is rejected by _setCategory, the old category stays, and no failure is
                    // raised.
                    failure = true;
                }
                break;
            }

            // The sensor position count arrives multiplied by 100; for example, 6000 becomes 60.0.
            case 2: {
                // センサ位置数
                _sensorPosition = value / 100.0f;
                break;
            }

            case 3: {
                // 体重計タイプ
                _weightMachineType = value;
                break;
            }

            // The raw value is passed straight to the base setter, so it is taken as Nm multiplied
            // by 100.
            case 4: {
                // 最大トルク
                _setHardwareMaxTorque(value);
                break;
            }

            case 5: {
                // 最大パワー
                _setMaxPower(value);
                break;
            }

            // 65535 marks a missing thermometer. The temperature becomes -1.0 and bit 6 is set, so
            // isRotorThermometerConnectionSucceed returns false until a normal reading clears the
            // bit.
            case 6: {
                // ローター温度（0xffff は接続なし）
                if (value == 65535) {
                    failure = true;
                    _rotorTemp = -1.0f;
                } else {
                    _rotorTemp = HardwareDefine.convertRotorTemperature(value);
                }
                break;
            }

            // Same handling as the rotor; here a failure sets bit 7, which
            // isStaterThermometerConnectionSucceed reads.
            case 7: {
                // スターター温度（0xffff は接続なし）
                if (value == 65535) {
                    failure = true;
                    _staterTemp = -1.0f;
                } else {
                    _staterTemp = HardwareDefine.convertStaterTemperature(value);
                }
                break;
            }

            case 8: {
                // 状態ビット
                _isWeightMachineSensorConnected = ((value & 1) != 0);
                // Bit 0 is the weight machine sensor and bit 1 the pedal sensor.
                _isPedalSensorConnected = ((value & 2) != 0);
                // Any non-zero value flags parameter 8 as failed; for example, 2 marks the pedal
                // sensor connected and also sets failure bit 8.
                failure = (value != 0);
                break;
            }

            case 10: {
                // 体重計（0 で接続）
                _isWeightMachineConnected = (value == 0);
                // Only 0 means connected; any other value clears the flag and marks a failure.
                failure = !_isWeightMachineConnected;
                break;
            }

            // Other parameters, including 1 and 9, store nothing, and setFailure below clears
            // their bits.
            default:{
                break;
            }
        }
        // Runs for every parameter, so each reading overwrites its own failure bit.
        setFailure(param, failure);
    }

    //--------------------------------------
    /** ハードウェアエラーのセット設定を行う */
    private void setFailure(int param, boolean failure) {
        // One bit per parameter; for example, param 8 gives 0x100.
        int bitFlag = (1 << param);
        if (failure) {
            _failureBits |= bitFlag;
        }
        else {
            _failureBits &= ~bitFlag;
        }
    }

}
