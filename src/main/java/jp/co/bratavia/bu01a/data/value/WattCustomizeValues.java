/*
 * Builds the value sets for the mode with id 10 in two scopes. The current label, RPM threshold
 * and save flag are registered in app scope, so they stay in the map but are never reset. The
 * graph, heart rate, RPM, meter and sound sets form the mode reset array, and opening the mode
 * scope ends the app scope without an explicit finish.
 */
package jp.co.bratavia.bu01a.data.value;

/**
 * Wカスタマイズ専用の値セット保持クラス。<br>
 */
public class WattCustomizeValues extends Values {

    private WattCustomizeValues(ValueCenter vCenter) {
        super(10, vCenter);

        startPreparingAppValueSet();

        addCurrentLabelValueSet(vCenter);


        addRPMThresholdValueSet(vCenter);


        addSaveEnabledValueSet(vCenter);


        // モード別パラメータ。

        startPreparingModeValueSet();

        addGraphVScaleValueSet(vCenter);

        // モードに合った結果グラフの初期値に設定。
        addGraphMainStyleValueSet(3);
        addGraphSubStyleValueSet(2);

        addMaxHeartRateValueSet(vCenter);

        addMinimumRPMValueSet();

        addMeterDegreeIndexValueSet(vCenter);

        addSoundSwitchValueSet(vCenter);

        finishPreparingValueSet();
    }

    /**
     * インスタンス化。<br>
     */
    public static WattCustomizeValues create(ValueCenter vCenter) {
        return new WattCustomizeValues(vCenter);
    }


    @Override
    public WattCustomizeValues getWattCustomizeValues() {
        return this;
    }
}
