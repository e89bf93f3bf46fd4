package jp.co.bratavia.bu01a.view;

/**
 * Power を設定する View のインターフェース
 */
public interface IPowerSettable
{
    /**
     * Marker value -1f for a power that is not valid.
     */
    float INVALID_POWER = -1f;

    void setPower(float power);
}
