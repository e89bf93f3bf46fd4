package jp.co.bratavia.bu01a.view;

/**
 * Torque を設定する View のインターフェース
 */
public interface ITorqueSettable
{
    /**
     * Marker value -1f for a torque that is not valid.
     */
    float INVALID_TORQUE = -1f;

    void setTorque(float torque);
}
