/*
 * Builds the torque control value sets. The constructor passes 0 to the base class and, unlike
 * most siblings, starts no app group, so RPM threshold is added among the mode sets. It ends with
 * a time set bounded by the delegate and then finishPreparingValueSet.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

public class TorqueControlValues extends Values {
    private TorqueControlValues(final ValueCenter valueCenter) {
        super(0, valueCenter);

        ModeDelegate modeDelegate
                 = getModeDelegate();

        startPreparingModeValueSet();
        addCalorieValueSet(valueCenter);
        addGraphVScaleValueSet(valueCenter);
        addGraphStyleValueSets(valueCenter);
        addMaxHeartRateValueSet(valueCenter);
        addMeterDegreeIndexValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);
        addMinimumRPMValueSet();
        addTorqueValueSet(valueCenter);
        // The time set uses the same 2400 and true arguments as in heart-rate control.
        addTimeValueSet((int)modeDelegate.getMinTime(),
                        (int)modeDelegate.getMaxTime(), 2400, true);

        finishPreparingValueSet();
    }

    public static TorqueControlValues create(final ValueCenter valueCenter) {
        return new TorqueControlValues(valueCenter);
    }

    @Override
    public TorqueControlValues getTorqueControlValues() {
        return this;
    }
}
