package jp.co.bratavia.bu01a.view;

/**
 * Rpm range を設定する View のインターフェース
 */
public interface IRpmRangeSettable
{
    /**
     * Sets both bounds in one call, minimum first, then maximum.
     */
    void setRpmRange(float minRpm, float maxRpm);
}
