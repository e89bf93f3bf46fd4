/*
 * Builds the step physical fitness value sets. The constructor passes 12 to the base class, adds
 * the current label as its app set, then adds age, weight, gender, maximum heart rate and sound
 * switch as mode sets before finishing.
 */
package jp.co.bratavia.bu01a.data.value;

public class StepPhysicalFitnessValues extends Values {
    /**
     * This constructor is public, so instances can be built directly as well as through create.
     */
    public StepPhysicalFitnessValues(final ValueCenter valueCenter) {
        super(12, valueCenter);

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);

        startPreparingModeValueSet();
        addOldValueSet(valueCenter);
        addWeightValueSet(valueCenter);
        // Gender is a plain int set limited to 0 or 1 and tied to the center, rather than one
        // added through addGenderValueSet.
        addIntValueSet(valueCenter, "Gender",
                       0,
                       1,
                       0);
        addMaxHeartRateValueSet(valueCenter);
        addSoundSwitchValueSet(valueCenter);

        finishPreparingValueSet();
    }

    public static StepPhysicalFitnessValues create(final ValueCenter valueCenter) {
        return new StepPhysicalFitnessValues(valueCenter);
    }

    @Override
    public StepPhysicalFitnessValues getStepPhysicalFitnessValues() {
        return this;
    }
}
