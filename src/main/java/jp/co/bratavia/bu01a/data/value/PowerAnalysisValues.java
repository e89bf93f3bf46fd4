/*
 * Builds the power analysis value sets. The constructor passes 8 to the base class, adds current
 * label and RPM threshold as app sets, then adds the mode sets and finishes. The time set is
 * bounded by the delegate's minimum and maximum times, with 60 as its third argument.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

public class PowerAnalysisValues extends Values {
    private PowerAnalysisValues(final ValueCenter valueCenter) {
        super(8, valueCenter);

        ModeDelegate modeDelegate = getModeDelegate();

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);

        startPreparingModeValueSet();

        addTimeValueSet((int)modeDelegate.getMinTime(), (int)modeDelegate.getMaxTime(),
                        60);
        addMechanicValueSets();
        addMaxHeartRateValueSet(valueCenter);
        // Torque here is a float set between 0.1 and 1.0 with last argument 1.0, not the shared
        // torque set used by other classes.
        addFloatValueSet(null, "Torque",
                         0.1F, 1.0F,
                         1.0F);
        // The overload with literals 0, 5 and 3 is used instead of the center-based one.
        addGraphVScaleValueSet(0,
                               5,
                               3);

        finishPreparingValueSet();
    }

    public static PowerAnalysisValues create(final ValueCenter valueCenter) {
        return new PowerAnalysisValues(valueCenter);
    }

    @Override
    public PowerAnalysisValues getPowerAnalysisValues() {
        return this;
    }
}
