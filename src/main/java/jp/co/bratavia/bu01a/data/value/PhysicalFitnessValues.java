/*
 * Builds the physical fitness value sets. The constructor passes 11 to the base class, adds the
 * current label as the only app set, then adds age, weight, gender, fitness level, maximum heart
 * rate and sound switch as mode sets before finishPreparingValueSet.
 */
package jp.co.bratavia.bu01a.data.value;

public class PhysicalFitnessValues extends Values {
    private PhysicalFitnessValues(final ValueCenter valueCenter) {
        super(11, valueCenter);

        startPreparingAppValueSet();
        addCurrentLabelValueSet(valueCenter);

        startPreparingModeValueSet();
        addOldValueSet(valueCenter);
        addWeightValueSet(valueCenter);
        addGenderValueSet(valueCenter);
        // Unlike the named int sets in most sibling classes, this one receives valueCenter instead
        // of null; it spans 0 to 2 with last argument 0.
        addIntValueSet(valueCenter, "PhysicalFitnessLevel",
                       0,
                       2,
                       0);
        addMaxHeartRateValueSet(valueCenter);
        addSoundSwitchValueSet(valueCenter);

        finishPreparingValueSet();
    }

    public static PhysicalFitnessValues create(final ValueCenter valueCenter) {
        return new PhysicalFitnessValues(valueCenter);
    }

    @Override
    public PhysicalFitnessValues getPhysicalFitnessValues() {
        return this;
    }
}
