/*
 * Base hardware description used by the rest of the app. It holds the category, max torque and max
 * power, and gives placeholder answers that subclasses override with real readings: fixed sensor
 * figures, 20-degree temperatures, disconnected sensors and no error. The public setters for type
 * and category only log a warning here. Subclasses change state through the protected
 * _setCategory, _setHardwareMaxTorque and _setMaxPower, each of which returns true only when the
 * stored value actually changes. Category, torque and power start at -1 until set.
 */
package jp.co.bratavia.bu01a.hardware.info;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ハードウェア情報の抽象クラス。
 * 接続中のハードウェアが既定のカテゴリに属しているかどうか確認するためのカテゴリ値を提供する
 */
abstract public class HardwareInfo {

    /**
     * -1 means no category yet; _setCategory replaces it only with a value that HardwareDefine
     * accepts.
     */
    private int _hardwareCategory = -1;

    /** Nm 単位の最大トルクを保持する。100倍して小数点以下の値は丸められている */
    private int _maxTorque = -1;

    /** watt 単位の最大パワーを保持する */
    private int _maxPower = -1;

    //--------------------------------------
    /** */
    protected HardwareInfo() {

    }

    //--------------------------------------
    /** エラーがあるかどうかを返す */
    public boolean isError() {
        return false;
    }

    //--------------------------------------
    /** 故障ビットを加える */
    public void addFailure(int bits) {

    }

    /** ハードウェアタイプ type get */
    public int getType() {
        return 0;
    }

    //--------------------------------------
    /** ハードウェアタイプ type set */
    public void setType(int type) {
        // The type cannot be stored here; subclasses that track a type override this.
        MethodLog.w("セットできない");
    }

    //--------------------------------------
    /** カテゴリを返す category get  */
    public int getCategory() {
        return _hardwareCategory;
    }

    //--------------------------------------
    /** カテゴリ category set */
    public boolean setCategory(int category) {
        MethodLog.w("セットできない");
        return false;
    }

    //--------------------------------------
    /** カテゴリ category */
    protected boolean _setCategory(int category) {
        // すでにセットされている場合は何もしない
        if (category == _hardwareCategory) {
            // Returning false tells subclasses that nothing changed, so they can skip dependent
            // updates.
            return false;
        }

        // カテゴリの値が正常か確認
        if (!HardwareDefine.isHardwareCategory(category)) {
            // An invalid category leaves the previous one, or -1, in place.
            return false;
        }
        _hardwareCategory = category;
        return true;
    }

    //--------------------------------------
    /** ハードウェア情報を設定する hardwareInfo set */
    public void setHardwareInfo(int param, int value) {

    }

    //--------------------------------------
    /** センサ位置数を返す sensorPosition get */
    public float getSensorPositionCount() {
        // Placeholder figures; RealHardwareInfo replaces the position count with the value the
        // device reports.
        return 60.0f;
    }

    //--------------------------------------
    /** ローラー回転あたりの距離を取得 distance per rolling get  */
    public float getDistancePerRolling() {
        return 6.0f;
    }

    //--------------------------------------
    /** ローターの温度を返す rotor temperture get */
    public float getRotorTemperture() {
        return 20.0f;
    }

    //--------------------------------------
    /** ローター温度計の接続を返す rotor connected? */
    public boolean isRotorThermometerConnectionSucceed() {
        return false;
    }

    //--------------------------------------
    /** スターターの温度を返す stater temperture get */
    public float getStaterTemperture() {
        return 20.0f;
    }

    //--------------------------------------
    /** スターター温度計の接続を返す stater connected? */
    public boolean isStaterThermometerConnectionSucceed() {
        return false;
    }

    //--------------------------------------
    /** 体重計センサ connected? */
    public boolean isWeightMachineSensorConnected() {
        return false;
    }

    //--------------------------------------
    /** ペダルセンサ connected? */
    public boolean isPedalSensorConnected() {
        return false;
    }

    //--------------------------------------
    /** 体重計タイプを返す weight */
    public int getWeightMachineType() {
        return -1;
    }

    //--------------------------------------
    /** 体重計 connected? */
    public boolean isWeightMachineConnected() {
        return false;
    }

    /** ペダルポジション設定済みかどうかを返す */
    public boolean isPedalPositionEnabled() {
        return false;
    }

    /**
     * Does nothing in the base class; only subclasses record this flag.
     */
    public void setPedalPositionEnabled() {
    }

    //--------------------------------------
    /** ハードウェア最大トルクを返す hardwareMaxTorque get  */
    public final int getHardwareMaxTorque() {
        return _maxTorque;
    }

    //--------------------------------------
    /** ハードウェア最大トルクを返す hardwareMaxTorque set */
    protected boolean _setHardwareMaxTorque(int metricTorque) {
        // The value is Nm multiplied by 100; for example, 12.75 Nm is stored as 1275. Returns
        // false when the value is unchanged.
        if (metricTorque == _maxTorque) {
            return false;
        }
        _maxTorque = metricTorque;
        return true;
    }

    //--------------------------------------
    /** KP単位のハードウェア最大トルクを返す kp get */
    public final float getKPMaxTorque() {
        // Converts the stored Nm × 100 value into Kp × 100, rounds it, then divides by 100 to give
        // Kp to two decimals.
        return ((float)Math.round(CalcTool.convertNmToKp(_maxTorque)) / 100);
    }

    //--------------------------------------
    /** 最大パワーを返す power get */
    public final int getMaxPower() {
        return _maxPower;
    }

    //--------------------------------------
    /** 最大パワーをセットする power set */
    protected boolean _setMaxPower(int watt) {
        // Returns false when the value is unchanged, so callers can tell whether it moved.
        if (watt == _maxPower) {
            return false;
        }
        _maxPower = watt;
        return true;
    }

    //--------------------------------------
    /** 機種設定が必要かどうかを返す machineSetting needed */
    public final boolean isDividedMachineSettingNeeded() {
        // Only category 1 needs the separate machine setting; 0, the unset -1 and any other value
        // return false.
        int category = getCategory();
        switch (category) {
            case 0: {
                return false;
            }
            case 1: {
                return true;
            }
        }
        return false;
    }
}
