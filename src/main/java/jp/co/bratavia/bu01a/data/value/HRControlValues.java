/*
 * Holds the heart-rate-control value sets and derives a target heart rate from them. The private
 * constructor passes 2 to the base class and registers mode sets, then run sets, then calls
 * finishPreparingValueSet. resetRunValues and setTargetHeartRate both read the HR control type set
 * and hand intensity data to HRControlCalcTool. isIntensityEnabled is a static check on a
 * heart-rate type id.
 */
package jp.co.bratavia.bu01a.data.value;

import jp.co.bratavia.bu01a.activities.mode.hrcontrol.HRControlCalcTool;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;

public class HRControlValues extends Values {
    private HRControlValues(final ValueCenter valueCenter) {
        super(2, valueCenter);

        // The delegate's minimum and maximum times, narrowed with (int) casts, bound the time set
        // added below.
        ModeDelegate modeDelegate
                 = getModeDelegate();
        startPreparingModeValueSet();
        addCalorieValueSet(valueCenter);
        addGenderValueSet(valueCenter);
        addGraphVScaleValueSet(valueCenter);
        addGraphMainStyleValueSet(0);
        addGraphSubStyleValueSet(5);
        addMaxHeartRateValueSet(valueCenter);
        addTimeValueSet((int)modeDelegate.getMinTime(),
                        (int)modeDelegate.getMaxTime(), 2400, true);

        addIntValueSet(null, "HRType",
                       0,
                       3,
                       0);
        addSoundSwitchValueSet(valueCenter);
        addIntValueSet(null, "TargetHeartRate",
                       75,
                       220,
                       100);

        startPreparingRunValueSet();
        addOldValueSet(valueCenter);
        // Intensity is registered with 40, 65 and 60; setTargetHeartRate later sends this set's
        // getMin and getMax to the calc tool.
        addIntValueSet(null, "Intensity",
                       40,
                       65,
                       60);
        addIntValueSet(null, "ProperRpm",
                       40,
                       240,
                       60);
        addIntValueSet(null, "ProperRpmRange",
                       0,
                       10,
                       5);
        addIntValueSet(null, "RestingHeartRate",
                       50,
                       220,
                       70);
        addIntValueSet(null, "HRType",
                       0,
                       3,
                       0);

        finishPreparingValueSet();
    }

    /**
     * The calc tool runs after the base reset, so its initialisation of the intensity set for the
     * current HR control type is the last step applied.
     */
    @Override
    public void resetRunValues() {
        super.resetRunValues();
        HRControlCalcTool.
            initIntensityValueSet(getHRControlTypeValueSet().getValue(),
                                  getIntensityValueSet());
    }

    /**
     * Collects the control type, the age from the old-value set, the resting rate, and the
     * intensity value with its bounds, and passes them with the target set to
     * createTargetHeartRate. It returns that same target set, so the caller reads whatever the
     * tool left in it.
     */
    public IntValueSet setTargetHeartRate() {
        IntValueSet intensityValueSet       = getIntensityValueSet();
        IntValueSet targetHeartRateValueSet = getTargetHeartRateValueSet();
        HRControlCalcTool.
            createTargetHeartRate(getHRControlTypeValueSet().getValue(),
                                  getOldValueSet().getValue(),
                                  getRestingHeartRateValueSet().getValue(),
                                  intensityValueSet.getValue(),
                                  intensityValueSet.getMin(),
                                  intensityValueSet.getMax(),
                                  targetHeartRateValueSet);
        return targetHeartRateValueSet;
    }

    /**
     * Only id 0 disables intensity; for example 0 gives false, while 1, 2 or 3 give true.
     */
    public static boolean isIntensityEnabled(final int heartRateId) {
        return (heartRateId != 0);
    }

    public static HRControlValues create(final ValueCenter valueCenter) {
        return new HRControlValues(valueCenter);
    }

    @Override
    public HRControlValues getHRControlValues() {
        return this;
    }
}
