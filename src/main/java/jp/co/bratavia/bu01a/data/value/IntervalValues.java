/*
 * Builds the interval mode value sets. The constructor passes 9 to the base class, adds app sets,
 * including save-enabled, then mode sets, and calls finishPreparingValueSet with no run sets. Both
 * the peak time and the time sets start at the delegate's minimum time, cast to int.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

public class IntervalValues extends Values {
    private IntervalValues(final ValueCenter valueCenter) {
        super(9, valueCenter);

        ModeDelegate modeDelegate = getModeDelegate();
        int minTime = (int)modeDelegate.getMinTime();

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);
        addSaveEnabledValueSet(valueCenter);

        startPreparingModeValueSet();
        addGraphVScaleValueSet(valueCenter);
        addGraphStyleValueSets(valueCenter);
        addMaxHeartRateValueSet(valueCenter);
        addMechanicValueSets();
        addMeterDegreeIndexValueSet(valueCenter);
        addMinimumRPMValueSet();
        addTorqueValueSet(valueCenter);

        addPeakTimeValueSet(minTime, 3600, 20);
        addTimeValueSet(minTime,
                        (int)modeDelegate.getMaxTime(),
                        minTime);

        addCountValueSet(2,
                         100, 8);
        addIntervalTimeValueSet(1, 3600,
                                20);
        // IntervalTorque is a float set from 0.0 up to whatever HardwareDefine.getMaxTorque
        // returns, with 0.5 as its last argument, so its upper bound follows the hardware
        // definition rather than a literal.
        addFloatValueSet(null, "IntervalTorque",
                         0.0F,
                         HardwareDefine.getMaxTorque(),
                         0.5F);

        finishPreparingValueSet();
    }

    public static IntervalValues create(final ValueCenter valueCenter) {
        return new IntervalValues(valueCenter);
    }

    @Override
    public IntervalValues getIntervalValues() {
        return this;
    }
}
