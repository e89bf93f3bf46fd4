/*
 * Builds the value sets for the customize screen. The constructor passes 3 and the center to the
 * base class, then registers sets in three runs, app, mode and run, each opened by its
 * startPreparing call, and finishes with finishPreparingValueSet. create is the only way to
 * construct it, and getCustomizeValues returns this so callers holding the base type get typed
 * access.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.appmode.AppMode;

public class CustomizeValues extends Values {
    private CustomizeValues(final ValueCenter valueCenter) {
        super(3, valueCenter);

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);
        addSaveEnabledValueSet(valueCenter);

        // The torque finisher sets join the app sets only when the current app mode's id is 2; any
        // other id leaves them out.
        if (AppMode.getCurrentAppMode().getId() == 2) {
            addTorqueFinisherValueSets(valueCenter);
        }

        startPreparingModeValueSet();
        addGraphHScaleValueSet(valueCenter);
        addGraphVScaleValueSet(valueCenter);
        addGraphStyleValueSets(valueCenter);
        addMaxHeartRateValueSet(valueCenter);
        addMeterDegreeIndexValueSet(valueCenter);
        addSoundSwitchValueSet(valueCenter);

        startPreparingRunValueSet();
        addMinimumRPMValueSet();

        finishPreparingValueSet();
    }

    public static CustomizeValues create(final ValueCenter valueCenter) {
        return new CustomizeValues(valueCenter);
    }

    @Override
    public CustomizeValues getCustomizeValues() {
        return this;
    }
}
