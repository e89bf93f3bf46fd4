/*
 * Builds the time-trial test value sets. The constructor passes 6 to the base class, adds current
 * label and RPM threshold as app sets, then adds the shared mode sets followed by trial-specific
 * ones (alpha, distance, goal type, time and work), and finishes with no run sets.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

public class TimetrialTestValues extends Values {
    private TimetrialTestValues(final ValueCenter valueCenter) {
        super(6, valueCenter);

        ModeDelegate modeDelegate = getModeDelegate();

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);

        startPreparingModeValueSet();
        // Graph style sets receive null here, while sibling classes pass valueCenter.
        addGraphStyleValueSets(null);
        addGraphVScaleValueSet(valueCenter);
        addMaxHeartRateValueSet(valueCenter);
        addMechanicValueSets();
        addMeterDegreeIndexValueSet(valueCenter);
        addMinimumRPMValueSet();
        addPowerValueSet(valueCenter);
        addTimeTrialTorqueTypeValueSet();
        addTorqueValueSet(valueCenter);

        // Alpha takes 0.001 to 9.999 with 0.042, distance 30 to 100000 with 1000, and goal type 0
        // to 2 with 0.
        addFloatValueSet(null, "Alpha",
                         0.001F, 9.999F,
                         0.042F);
        addIntValueSet(null, "Distance",
                       30,
                       100000,
                       1000);
        addIntValueSet(null, "GoalType",
                       0, 2, 0);
        // The time set is bounded by the delegate's times, with 600 as its third argument.
        addTimeValueSet((int)modeDelegate.getMinTime(),
                        (int)modeDelegate.getMaxTime(),
                        600);
        addFloatValueSet(null, "Work",
                         1.0F, 10000.0F,
                         100.0F);

        finishPreparingValueSet();
    }

    public static TimetrialTestValues create(final ValueCenter valueCenter) {
        return new TimetrialTestValues(valueCenter);
    }

    @Override
    public TimetrialTestValues getTimetrialTestValues() {
        return this;
    }
}
