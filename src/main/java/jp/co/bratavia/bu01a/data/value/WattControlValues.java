/*
 * Builds the value sets for the mode with id 1. The private constructor opens a mode scope and
 * registers calorie, graph, heart rate, meter, RPM and power sets, plus a time range taken from
 * the mode delegate that starts at 2400. Finishing the scope makes them the mode reset array;
 * create is the only way to instantiate.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

/**
 * ワットコントロール専用の値セット保持クラス。<br>
 */
public class WattControlValues extends Values {

    private WattControlValues(ValueCenter vCenter) {
        super(1, vCenter);

        ModeDelegate dlg = getModeDelegate();

        startPreparingModeValueSet();

        addCalorieValueSet(vCenter);

        addGraphVScaleValueSet(vCenter);

        // モードに合った結果グラフの初期値に設定。
        addGraphMainStyleValueSet(3);
        addGraphSubStyleValueSet(2);

        addMaxHeartRateValueSet(vCenter);

        addMeterDegreeIndexValueSet(vCenter);

        addRPMThresholdValueSet(vCenter);

        addMinimumRPMValueSet();

        addTimeValueSet(
            (int) dlg.getMinTime(), (int) dlg.getMaxTime(),
            2400, true);

        addPowerValueSet(vCenter);

        finishPreparingValueSet();
    }

    /**
     * インスタンス化。<br>
     */
    public static WattControlValues create(ValueCenter vCenter) {
        return new WattControlValues(vCenter);
    }

    @Override
    public WattControlValues getWattControlValues() {
        return this;
    }

}
