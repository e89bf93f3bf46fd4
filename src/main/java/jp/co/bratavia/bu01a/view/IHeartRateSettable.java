package jp.co.bratavia.bu01a.view;

/**
 * HeartRate を設定する View のインターフェース
 */
public interface IHeartRateSettable
{
    /**
     * Takes the rate, its zone index and the two warning flags together in one call.
     */
    void setHeartRate(float heartRate, int heartRateZone, boolean isHeavy, boolean isDanger);
}
