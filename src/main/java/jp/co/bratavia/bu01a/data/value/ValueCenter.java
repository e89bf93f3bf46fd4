/*
 * Keeps one process-wide registry of adjustable settings: shared value sets keyed by ValueDefines
 * strings, plus one per-mode Values bundle built on first request and cached by mode name. The
 * constructor reads the hardware category for the stored model, records its torque and power
 * limits in HardwareDefine, and pre-creates the sets for torque, power, handle, seat and RPM. Mode
 * bundles get this center in their create calls and are scaled with HardwareDefine's limits when
 * built. configForHardware later rescales the shared sets and every cached bundle. createDefault
 * must run before getDefault returns anything but null.
 */
package jp.co.bratavia.bu01a.data.value;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.set.BoolValueSet;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.data.value.set.SavedBoolValueSet;
import jp.co.bratavia.bu01a.data.value.set.SavedFloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.SavedIntValueSet;
import jp.co.bratavia.bu01a.data.value.set.SavedStringValueSet;
import jp.co.bratavia.bu01a.data.value.set.StringValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.util.MethodLog;

public class ValueCenter
{
    private SharedPreferences _sharedPreferences;
    /**
     * Per-mode bundles keyed by ModeDelegate.getName(); entries are added only by
     * getValuesWithModeDelegate and are never removed.
     */
    private HashMap<String, Values> _valuesHash;
    /**
     * Shared value sets keyed by ValueDefines keys; the first create call for a key fixes its
     * type, range and initial value.
     */
    private HashMap<String, ValueSet> _commonValueSetHash;
    
    private static ValueCenter _default;
    
    private ValueCenter(Context context)
    {
        _sharedPreferences = context.getSharedPreferences("Values", Context.MODE_PRIVATE);
        
        _valuesHash = new HashMap<String, Values>(14);
        _commonValueSetHash = new HashMap<String, ValueSet>(32);
        
        // The limits go into HardwareDefine before the torque and power sets are built, so those
        // sets and any bundle created later start from the same maxima.
        int category = HardwareDefine.getHardwareCategoryWithModel(Preferences.getDefault().getModel());
        
        float maxTorque = HardwareDefine.getCategoryMaxTorque(category);
        float maxPower = HardwareDefine.getCategoryMaxPower(category);

        HardwareDefine.setMaxTorque(maxTorque);
        HardwareDefine.setMaxPower(maxPower);
        
        getCreateFloatValueSet(ValueDefines.HASH_KEY_TORQUE, 0f, maxTorque, 1.0f);
        getCreateFloatValueSet(ValueDefines.HASH_KEY_POWER, 0f, maxPower, 0.0f);

        // The five handle and seat sets must exist from here on, because
        // setMachineValueSetsValidation looks them up without a null check.
        getCreateIntValueSet(ValueDefines.HASH_KEY_HANDLE_HEIGHT, 0, 740, 0, false);
        getCreateIntValueSet(ValueDefines.HASH_KEY_HANDLE_POSITION, 0, 193, 0, false);

        getCreateFloatValueSet(ValueDefines.HASH_KEY_SEAT_ANGLE, -10.0f, 10.0f, 0.0f, false);
        getCreateIntValueSet(ValueDefines.HASH_KEY_SEAT_HEIGHT, 0, 850, 0, false);
        getCreateIntValueSet(ValueDefines.HASH_KEY_SEAT_POSITION, 0, 136, 0, false);
        
        // Only the RPM threshold among these startup sets is a Saved set, built with this center
        // and its key; it ranges 0..100 and starts at 40.
        getCreateSavedIntValueSet(ValueDefines.HASH_KEY_RPM_THRESHOLD, 0, 100, 40, true);
        
        MethodLog.d("getCreateIntValueSet");
        // The minimum RPM set lives only in memory, ranging 40..300 and starting at 40;
        // getMinimumRPMValueSet depends on its creation here.
        getCreateIntValueSet(ValueDefines.HASH_KEY_MINIMUM_RPM, 40, 300, 40, true);
    }
    
    /**
     * The preferences file named "Values", opened once in the constructor.
     */
    public SharedPreferences getPreferences()
    {
        return _sharedPreferences;
    }
    
    /**
     * Rescaling happens in two steps: the shared torque, interval-torque and power sets get new
     * maxima, then each bundle already cached is told the same limits. Bundles built later are not
     * touched here; they are configured when created.
     */
    public void configForHardware(float maxTorque, float maxPower)
    {
        
        setValues(maxTorque, ValueDefines.HASH_KEY_TORQUE, ValueDefines.HASH_KEY_INTERVAL_TORQUE);
        setValues(maxPower, ValueDefines.HASH_KEY_POWER);
        
        for(Values values: _valuesHash.values())
        {
            values.configForHardware(maxTorque, maxPower);
        }
    }
    
    /**
     * Keys that are absent, or whose set has no float view, are skipped quietly. Each min stays
     * the same; for example a torque set of 0..60 given 80 becomes 0..80.
     */
    private void setValues(float maxValue, String... hashKeys)
    {
        for(String hashKey: hashKeys)
        {
            ValueSet valueSet = _commonValueSetHash.get(hashKey);
            
            if(valueSet != null)
            {
                FloatValueSet floatValueSet = valueSet.getFloatValueSet();
                if(floatValueSet != null)
                {
                    Log.d("Change Value", String.format("Grobal %s %f -> %f", hashKey, floatValueSet.getMax(), maxValue));
                    floatValueSet.setMinMax(floatValueSet.getMin(), maxValue);
                }
            }
        }
    }
    
    /**
     * Category 1 leaves all five handle and seat sets valid. Category 0, and any other category
     * after an error is logged, leaves only handle height, seat height and seat position valid.
     * Handle position and seat angle are then marked invalid.
     */
    public void setMachineValueSetsValidation(int newInstallationCategory)
    {
        
        final String mechineValueSetKeys[] = new String[]
        {
            ValueDefines.HASH_KEY_HANDLE_HEIGHT,
            ValueDefines.HASH_KEY_HANDLE_POSITION,
            
            ValueDefines.HASH_KEY_SEAT_ANGLE,
            ValueDefines.HASH_KEY_SEAT_HEIGHT,
            ValueDefines.HASH_KEY_SEAT_POSITION,
        };
        
        // keys that are set back to valid for the given hardware category
        String validKeys[];
        
        switch(newInstallationCategory)
        {
        case 0:
            validKeys = new String[]
            {
                ValueDefines.HASH_KEY_HANDLE_HEIGHT,
                ValueDefines.HASH_KEY_SEAT_HEIGHT,
                ValueDefines.HASH_KEY_SEAT_POSITION,
            };
            break;
            
        case 1:
            validKeys = mechineValueSetKeys;
            break;
            
        default:
        {
            MethodLog.e("ハードウェアカテゴリ%d用の実装がなされていない", newInstallationCategory);
            validKeys = new String[]
            {
                ValueDefines.HASH_KEY_HANDLE_HEIGHT,
                ValueDefines.HASH_KEY_SEAT_HEIGHT,
                ValueDefines.HASH_KEY_SEAT_POSITION,
            };
            break;
        }
        }
        
        // Marking every machine key invalid first and then clearing the chosen ones means a key
        // left out of validKeys ends up invalid, whatever its earlier state.
        setMachineValueSetsValidation(mechineValueSetKeys, true);
        setMachineValueSetsValidation(validKeys, false);
    }
    
    private void setMachineValueSetsValidation(String mechineValueSetKeys[], boolean invalid)
    {
        
        for(String mechineValueSetKey: mechineValueSetKeys)
        {
            ValueSet valueSet = getCommonValueSet(mechineValueSetKey);
            
            // The initial flag and the current flag are both set, so a set later reset to its
            // initial state keeps this validity.
            valueSet.setInitInvalid(invalid);
            valueSet.setInvalid(invalid);
        }
    }
    
    /**
     * Returns the cached bundle if there is one. Otherwise one is built for the delegate's mode,
     * sized from HardwareDefine's current maxima and cached under the mode name. An unsupported
     * mode logs an error and returns null, and nothing is cached for it.
     */
    public Values getValuesWithModeDelegate(ModeDelegate modeDelegate)
    {
        String modeName = modeDelegate.getName();
        Values values = _valuesHash.get(modeName);
        
        if(values != null)
        {
            return values;
        }
        
        switch(modeDelegate.getMode())
        {
        case AppDefine.MODE_TORQUE_CONTROL:
            values = TorqueControlValues.create(this);
            break;

        case AppDefine.MODE_WATT_CONTROL:
            values = WattControlValues.create(this);
            break;

        case AppDefine.MODE_HR_CONTROL:
            values = HRControlValues.create(this);
            break;

        case AppDefine.MODE_CUSTOMIZE:
            values = CustomizeValues.create(this);
            break;

        case AppDefine.MODE_POWER_TEST:
            values = PowerTestValues.create(this);
            break;
            
        case AppDefine.MODE_WINGATE:
            values = WingateTestValues.create(this);
            break;

        case AppDefine.MODE_TIME_TRIAL:
            values = TimetrialTestValues.create(this);
            break;

        case AppDefine.MODE_INTERMITTENT:
            values = IntermittentTestValues.create(this);
            break;

        case AppDefine.MODE_POWER_ANALYSIS:
            values = PowerAnalysisValues.create(this);
            break;

        case AppDefine.MODE_INTERVAL:
            values = IntervalValues.create(this);
            break;

        case AppDefine.MODE_WATT_CUSTOMIZE:
            values = WattCustomizeValues.create(this);
            break;

        case AppDefine.MODE_PHYSICAL_FITNESS:
            values = PhysicalFitnessValues.create(this);
            break;

        case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
            values = StepPhysicalFitnessValues.create(this);
            break;
            
        case AppDefine.MODE_POWER_TRAINING:
            values = PowerTrainingValues.create(this);
            break;
            
        default:
            MethodLog.e("モード%s用の処理が実装されていない", modeName);
            return null;
        }
        
        values.configForHardware(HardwareDefine.getMaxTorque(), HardwareDefine.getMaxPower());
        _valuesHash.put(modeName, values);
        return values;
    }
    
    /**
     * Returns null when ModeDelegate knows no delegate for the mode; the typed getters below call
     * straight through on the result, so they assume the mode is supported.
     */
    public Values getValuesWithMode(int mode)
    {
        ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(mode);
        
        if(modeDelegate == null)
        {
            return null;
        }
        
        return getValuesWithModeDelegate(modeDelegate);
    }

    public TorqueControlValues getTorqueControlValues()
    {
        return getValuesWithMode(AppDefine.MODE_TORQUE_CONTROL).getTorqueControlValues();
    }

    public WattControlValues getWattControlValues()
    {
        return getValuesWithMode(AppDefine.MODE_WATT_CONTROL).getWattControlValues();
    }

    public HRControlValues getHRControlValues()
    {
        return getValuesWithMode(AppDefine.MODE_HR_CONTROL).getHRControlValues();
    }

    public CustomizeValues getCustomizeValues()
    {
        return getValuesWithMode(AppDefine.MODE_CUSTOMIZE).getCustomizeValues();
    }

    public WattCustomizeValues getWattCustomizeValues()
    {
        return getValuesWithMode(AppDefine.MODE_WATT_CUSTOMIZE).getWattCustomizeValues();
    }

    public IntervalValues getIntervalValues()
    {
        return getValuesWithMode(AppDefine.MODE_INTERVAL).getIntervalValues();
    }

    public PowerTrainingValues getHighPowerValues()
    {
        return getValuesWithMode(AppDefine.MODE_POWER_TRAINING).getPowerTrainingValues();
    }

    public PowerAnalysisValues getPowerAnalysisValues()
    {
        return getValuesWithMode(AppDefine.MODE_POWER_ANALYSIS).getPowerAnalysisValues();
    }
    
    public PowerTestValues getPowerTestValues()
    {
        return getValuesWithMode(AppDefine.MODE_POWER_TEST).getPowerTestValues();
    }

    public WingateTestValues getWingateTestValues()
    {
        return getValuesWithMode(AppDefine.MODE_WINGATE).getWingateTestValues();
    }

    public IntermittentTestValues getIntermittentTestValues()
    {
        return getValuesWithMode(AppDefine.MODE_INTERMITTENT).getIntermittentTestValues();
    }

    public TimetrialTestValues getTimetrialTestValues()
    {
        return getValuesWithMode(AppDefine.MODE_TIME_TRIAL).getTimetrialTestValues();
    }

    public PhysicalFitnessValues getPhysicalFitnessValues()
    {
        return getValuesWithMode(AppDefine.MODE_PHYSICAL_FITNESS).getPhysicalFitnessValues();
    }

    public StepPhysicalFitnessValues getStepPhysicalFitnessValues()
    {
        return getValuesWithMode(AppDefine.MODE_STEP_PHYSICAL_FITNESS).getStepPhysicalFitnessValues();
    }

    public ValueSet getCommonValueSet(String hashKey)
    {
        return _commonValueSetHash.get(hashKey);
    }
    
    private void setCommonValueSet(String hashKey, ValueSet valueSet)
    {
        _commonValueSetHash.put(hashKey, valueSet);
    }
    
    /**
     * Get-or-create: when the key already exists, min, max and init are ignored and the existing
     * set is returned unchanged. The same rule holds for each getCreate overload except the next
     * one.
     */
    public IntValueSet getCreateSavedIntValueSet(String key, int min, int max, int init)
    {
        ValueSet valueSet = getCommonValueSet(key);
        
        if(valueSet == null)
        {
            valueSet = SavedIntValueSet.create(this, key, min, max, init);
            setCommonValueSet(key, valueSet);
        }
        
        return valueSet.getIntValueSet();
    }
    
    /**
     * Unlike the other getters, an existing set that cannot be invalidated is replaced when
     * initInvalid is true. The replacement is marked valid and takes over the old value: a plain
     * set holding 55 becomes an invalidatable set that still reads 55.
     */
    public IntValueSet getCreateSavedIntValueSet(String key, int min, int max, int init, boolean initInvalid)
    {
        ValueSet valueSet = getCommonValueSet(key);
        
        if(valueSet == null)
        {
            valueSet = SavedIntValueSet.create(this, key, min, max, init, initInvalid);
            setCommonValueSet(key, valueSet);
        }
        else if(initInvalid == true &&
                valueSet.isInvalidatable() == false)
        {
            // replace with an invalidatable set, keeping the current value
            int backupValue = valueSet.getIntValueSet().getValue();
            valueSet = SavedIntValueSet.create(this, key, min, max, init, initInvalid);
            if(valueSet != null)
            {
                valueSet.setInvalid(false);
                valueSet.getIntValueSet().setValue(backupValue);
                setCommonValueSet(key, valueSet);
            }
        }

        return valueSet.getIntValueSet();
    }
        
    public FloatValueSet getCreateSavedFloatValueSet(String key, float min, float max, float init)
    {
        ValueSet valueSet = getCommonValueSet(key);
                
        if(valueSet == null)
        {
            valueSet = SavedFloatValueSet.create(this, key, min, max, init);
            setCommonValueSet(key, valueSet);
        }
                
        return valueSet.getFloatValueSet();
    }
    
    public BoolValueSet getCreateSavedBoolValueSet(String key, boolean init, boolean validInit)
    {
        ValueSet valueSet = getCommonValueSet(key);
    
        if(valueSet == null)
        {
            valueSet = SavedBoolValueSet.create(this, key, init, validInit);
            setCommonValueSet(key, valueSet);
        }
    
        return valueSet.getBoolValueSet();
    }
    
    public IntValueSet getCreateIntValueSet(String key, int min, int max, int init)
    {
        ValueSet valueSet = getCommonValueSet(key);
        
        if(valueSet == null)
        {
            valueSet = IntValueSet.create(min, max, init);
            setCommonValueSet(key, valueSet);
        }
            
        return valueSet.getIntValueSet();
    }
    
    public IntValueSet getCreateIntValueSet(String key, int min, int max, int init, boolean validInit)
    {
        ValueSet valueSet = getCommonValueSet(key);
            
        if(valueSet == null)
        {
            valueSet = IntValueSet.create(min, max, init, validInit);
            setCommonValueSet(key, valueSet);
        }
                
        return valueSet.getIntValueSet();
    }
    
    public FloatValueSet getCreateFloatValueSet(String key, float min, float max, float init)
    {
        ValueSet valueSet = getCommonValueSet(key);
                
        if(valueSet == null)
        {
            valueSet = FloatValueSet.create(min, max, init);
            setCommonValueSet(key, valueSet);
        }
        
        return valueSet.getFloatValueSet();
    }
    
    public FloatValueSet getCreateFloatValueSet(String key, float min, float max, float init, boolean validInit)
    {
        ValueSet valueSet = getCommonValueSet(key);
            
        if(valueSet == null)
        {
            valueSet = FloatValueSet.create(min, max, init, validInit);
            setCommonValueSet(key, valueSet);
        }
                
        return valueSet.getFloatValueSet();
    }

    public BoolValueSet getCreateBoolValueSet(String key, boolean init)
    {
        ValueSet valueSet = getCommonValueSet(key);
            
        if(valueSet == null)
        {
            valueSet = BoolValueSet.create(init);
            setCommonValueSet(key, valueSet);
        }
            
        return valueSet.getBoolValueSet();
    }
    
    public BoolValueSet getCreateBoolValueSet(String key, boolean init, boolean validInit)
    {
        ValueSet valueSet = getCommonValueSet(key);
            
        if(valueSet == null)
        {
            valueSet = BoolValueSet.create(init, validInit);
            setCommonValueSet(key, valueSet);
        }
            
        return valueSet.getBoolValueSet();
    }
    
    public StringValueSet getCreateSavedStringValueSet(String key, String init)
    {
        ValueSet valueSet = getCommonValueSet(key);
        
        if(valueSet == null)
        {
            valueSet = SavedStringValueSet.create(this, key, init);
            setCommonValueSet(key, valueSet);
        }

        return valueSet.getStringValueSet();
    }
    
    /**
     * The current label is a saved string that starts empty.
     */
    public StringValueSet getCurrentLabelValueSet()
    {
        return getCreateSavedStringValueSet(ValueDefines.HASH_KEY_CURRENT_LABEL, "");
    }
    
    /**
     * The enable flag is an in-memory bool that starts false; the true argument goes to the create
     * call as validInit.
     */
    public BoolValueSet prepateDisabledMinimumRpmEnabledValueSet()
    {
        return getCreateBoolValueSet(ValueDefines.HASH_KEY_MINIMUM_RPM_ENABLED, false, true);
    }

    /**
     * These two getters read keys made in the constructor, so they do not create anything and
     * return non-null once the instance exists.
     */
    public IntValueSet getMinimumRPMValueSet()
    {
        return getCommonValueSet(ValueDefines.HASH_KEY_MINIMUM_RPM).getIntValueSet();
    }
    
    public IntValueSet getRPMThresholdValueSet()
    {
        return getCommonValueSet(ValueDefines.HASH_KEY_RPM_THRESHOLD).getIntValueSet();
    }

    /**
     * Rising and finishing torque are saved floats from 0.0 to 1.0 starting at 0.5; the finishing
     * time takes its range and start from AppDefine.
     */
    public FloatValueSet getTorqueFinisherRisingTorqueValueSet()
    {
        return getCreateSavedFloatValueSet(ValueDefines.HASH_KEY_TORQUE_FINISHER_RISING_TORQUE, 0.0f, 1.0f, 0.5f);
    }
    
    public FloatValueSet getTorqueFinisherFinishingTimeValueSet()
    {
        return getCreateSavedFloatValueSet(ValueDefines.HASH_KEY_TORQUE_FINISHER_FINISHING_TIME, AppDefine.MIN_TORQUE_FINISHER_FINISHING_TIME, AppDefine.MAX_TORQUE_FINISHER_FINISHING_TIME, AppDefine.INIT_TORQUE_FINISHER_FINISHING_TIME);
    }
    
    public FloatValueSet getTorqueFinisherFinishingTorqueValueSet()
    {
        return getCreateSavedFloatValueSet(ValueDefines.HASH_KEY_TORQUE_FINISHER_FINISHING_TORQUE, 0.0f, 1.0f, 0.5f);
    }
    
    public static ValueCenter getDefault()
    {
        return _default;
    }

    /**
     * Each call builds a new instance and replaces the default, so earlier caches and sets stop
     * being reachable through getDefault.
     */
    public static ValueCenter createDefault(Context context)
    {
        _default = new ValueCenter(context);
        return _default;
    }
}
