/*
 * Builds the intermittent test value sets. The constructor passes 7 to the base class, adds app
 * sets and then mode sets, and closes with finishPreparingValueSet; there are no run sets. The
 * delegate's minimum time, cast to int, serves as both the lower bound and the third argument of
 * the time set.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

public class IntermittentTestValues extends Values {
    private IntermittentTestValues(final ValueCenter valueCenter) {
        super(7, valueCenter);

        ModeDelegate modeDelegate = getModeDelegate();
        int minTime = (int)modeDelegate.getMinTime();

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);

        startPreparingModeValueSet();
        addGraphVScaleValueSet(valueCenter);
        addGraphStyleValueSets(valueCenter);
        addMaxHeartRateValueSet(valueCenter);
        addMechanicValueSets();
        addMeterDegreeIndexValueSet(valueCenter);
        addMinimumRPMValueSet();

        // Peak time takes fixed arguments 3, 300 and 10, and the count and interval time sets
        // below also use literals (1, 30, 10 and 3, 600, 30), so none of these depend on the
        // delegate.
        addPeakTimeValueSet(3, 300, 10);
        addTimeValueSet(minTime, (int)modeDelegate.getMaxTime(), minTime);
        addWattTorqueValueSet(valueCenter);
        addWeightValueSet(valueCenter);

        addCountValueSet(1,
                         30,
                         10);
        addIntervalTimeValueSet(3,
                                600,
                                30);

        finishPreparingValueSet();
    }

    public static IntermittentTestValues create(final ValueCenter valueCenter) {
        return new IntermittentTestValues(valueCenter);
    }

    @Override
    public IntermittentTestValues getIntermittentTestValues() {
        return this;
    }
}
