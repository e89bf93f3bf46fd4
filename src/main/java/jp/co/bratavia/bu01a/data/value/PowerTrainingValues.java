/*
 * Builds the power training value sets. The constructor passes 13 to the base class, adds app sets
 * including save-enabled, then mode sets, and finishes; there are no run sets. It mirrors the
 * interval layout but adds weight and a type selector and uses different literal arguments.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;

public class PowerTrainingValues extends Values {
    private PowerTrainingValues(final ValueCenter valueCenter) {
        super(13, valueCenter);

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

        // The peak time set spans the delegate's minimum time to 3600 with 7 as its last argument;
        // the time set starts at the same minimum.
        addPeakTimeValueSet(minTime, 3600, 7);
        addTimeValueSet(minTime,
                        (int)modeDelegate.getMaxTime(),
                        minTime);
        addWeightValueSet(valueCenter);
        // PowerTrainingType is limited to 0 or 1, starting from 0.
        addIntValueSet(null, "PowerTrainingType",
                       0,
                       1,
                       0);
        addCountValueSet(2,
                         100, 5);
        addIntervalTimeValueSet(1, 3600,
                                40);
        // Bounded by HardwareDefine.getMaxTorque, but its last argument is 0.0, where the interval
        // mode uses 0.5.
        addFloatValueSet(null, "IntervalTorque",
                         0.0F,
                         HardwareDefine.getMaxTorque(),
                         0.0F);

        finishPreparingValueSet();
    }

    public static PowerTrainingValues create(final ValueCenter valueCenter) {
        return new PowerTrainingValues(valueCenter);
    }

    @Override
    public PowerTrainingValues getPowerTrainingValues() {
        return this;
    }
}
