/*
 * Builds the power test value sets. The constructor passes 4 to the base class and adds app sets,
 * then mode sets. It then adds weight and mechanic as run sets, unlike the classes that add them
 * to the mode group, and finishes with finishPreparingValueSet.
 */
package jp.co.bratavia.bu01a.data.value;

public class PowerTestValues extends Values {
    private PowerTestValues(final ValueCenter valueCenter) {
        super(4, valueCenter);

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);
        addRPMThresholdValueSet(valueCenter);

        startPreparingModeValueSet();
        addMaxHeartRateValueSet(valueCenter);
        addGraphStyleValueSets(valueCenter);
        addGraphVScaleValueSet(valueCenter);
        addGenderValueSet(valueCenter);
        addMeterDegreeIndexValueSet(valueCenter);
        addMinimumRPMValueSet();
        addSoundSwitchValueSet(valueCenter);

        startPreparingRunValueSet();
        addWeightValueSet(valueCenter);
        addMechanicValueSets();

        finishPreparingValueSet();
    }

    public static PowerTestValues create(final ValueCenter valueCenter) {
        return new PowerTestValues(valueCenter);
    }

    @Override
    public PowerTestValues getPowerTestValues() {
        return this;
    }
}
