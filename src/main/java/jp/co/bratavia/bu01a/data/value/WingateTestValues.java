/*
 * Builds the settings set for the Wingate test. It calls the base constructor with the value
 * center, then registers value sets in two groups: the first after startPreparingAppValueSet and
 * the second after startPreparingModeValueSet. It closes both groups with finishPreparingValueSet.
 * The mode delegate supplies the bounds for the time value set.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

/**
 * ウィンゲイトエルゴ設定値のクラス(計画)
 */
public class WingateTestValues extends Values {

    private WingateTestValues(ValueCenter valueCenter) {
        super(5, valueCenter);

        ModeDelegate modeDelegate = getModeDelegate();

        startPreparingAppValueSet();
        {
            addCurrentLabelValueSet(valueCenter);
            addRPMThresholdValueSet(valueCenter);          // RPMのしきい値
        }
        // Read before the mode group starts. The (int) cast drops any fractional part of the
        // minimum time, and the maximum is cast the same way below.
        int minTime = (int)modeDelegate.getMinTime();

        startPreparingModeValueSet();
        {
            addGraphVScaleValueSet(valueCenter);
            addGraphStyleValueSets(valueCenter);           // グラフスタイルのリスト
            addMechanicValueSets();                        // 機械的摩擦力のリスト
            addMeterDegreeIndexValueSet(valueCenter);      // 角度選択
            addMaxHeartRateValueSet(valueCenter);          // 最大心拍数
            addMinimumRPMValueSet();                       // 最初のRPMが何未満で「こぎ始めた」とみなすか
            addWattTorqueValueSet(valueCenter);            // 設定負荷の指定(ワット)
            addWeightValueSet(valueCenter);                // 体重の指定
            addTimeValueSet(minTime, (int)modeDelegate.getMaxTime(), 30);         // 実行時間
        }
        finishPreparingValueSet();
    }

    public static WingateTestValues create(ValueCenter valueCenter) {
        return new WingateTestValues(valueCenter);
    }

    @Override
    public WingateTestValues getWingateTestValues() {
        return this;
    }

}
