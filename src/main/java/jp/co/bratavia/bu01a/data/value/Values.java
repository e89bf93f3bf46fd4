/*
 * Base for per-mode holders that register named value sets in a key-to-set map and hand them out
 * through typed getters. A subclass constructor opens a scope with one of the startPreparing
 * methods, calls the add methods, and closes the scope with finishPreparingValueSet. App-scope
 * sets go only into the map. Mode and run sets are also collected into a list that becomes the
 * array resetModeValues and resetRunValues work on. Sets either come from a ValueCenter by key or
 * are created standalone when no center is passed, and subclasses override one mode-specific
 * getter to return themselves.
 */
package jp.co.bratavia.bu01a.data.value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.set.BoolValueSet;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.data.value.set.SavedBoolValueSet;
import jp.co.bratavia.bu01a.data.value.set.StringValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 各モードのアプリ設定とセッション設定・結果の値の保持クラスの基底クラス。
 */
public abstract class Values {
    // スコープ定数。
    private static final int SCOPE_APP = 1;

    /**
     * Marks that no building scope is open; addValueSetCommon refuses every registration while
     * this value is set.
     */
    protected static final int SCOPE_INVALID = -1;

    private static final int SCOPE_MODE = 2;
    private static final int SCOPE_RUN = 3;

    // モードデリゲート。
    private ModeDelegate _modeDlg;

    // 値の生成・取得に必要な集中管理類。
    private ValueCenter _center;

    // 値を保持するValueSetのハッシュ。
    // 登録したValueSetは全てキーに対してここに保持される。
    private HashMap<String, ValueSet> _valueSetHash;

    // ビルディング手続きで扱うスコープインデックス。
    private int _buildingScope = SCOPE_INVALID;


    // モード値の配列。要素がなければnull。
    private ValueSet[] _modeValueSetArray;

    // セッション値の配列。要素がなければnull。
    private ValueSet[] _runValueSetArray;

    // ビルディング中のモード値・セッション値のリスト。
    private List<ValueSet> _buildingValueSetList;


    /**
     * 指定モードのデータ保持クラスインスタンス化。<br>
     */
    protected Values(
        int modeId,
        ValueCenter center)
    {
        // The delegate is resolved first because createModedKey, used just below, prefixes keys
        // with its name.
        _modeDlg = ModeDelegate.getModeDelegate(modeId);
        _center = center;

        // Created before anything is registered, because every registration, including the one
        // just below, goes into this map.
        _valueSetHash = new HashMap<>(16);
        if (_modeDlg.isMinimumRpmExists()) {
            // Put straight into the map rather than through addValueSetCommon, so it needs no open
            // scope, belongs to no reset array and is never touched by resetModeValues or
            // resetRunValues; the persisted variant uses the mode-prefixed key with false as its
            // initial value.
            _valueSetHash.put(
                "MinimumRpmEnabled",
                (AppMode.getCurrentAppMode().isEnabled(16)) ?
                    // 有効時は保存される値セットを使う。
                    _center.getCreateSavedBoolValueSet(
                        createModedKey("MinimumRpmEnabled"), false, false) :
                    // 無効時は固定の値セットで対応する。
                    _center.prepateDisabledMinimumRpmEnabledValueSet());
        }
    }


    /**
     * モードデリゲート取得。
     */
    public ModeDelegate getModeDelegate() {
        return _modeDlg;
    }


    /**
     * ストレージ保存用のモード名付加等を行ったキーの作成。<br>
     * 現在はModeDelegate.getName()+"."+key<br>
     * を返す。
     * @param key 修飾するモード値のキー。
     * @return モード値のキーに修飾を行った物。
     */
    protected String createModedKey(String key) {
        // For example a delegate named A and the key SaveEnabled give A.SaveEnabled, so the same
        // key stays distinct per mode.
        return _modeDlg.getName()+"."+key;
    }


    /**
     * 設定値の準備開始。<br>
     */
    protected void startPreparingAppValueSet() { startPreparingValueSet(SCOPE_APP); }
    protected void startPreparingModeValueSet() { startPreparingValueSet(SCOPE_MODE); }
    protected void startPreparingRunValueSet() { startPreparingValueSet(SCOPE_RUN); }
    /**
     * Any scope other than the three constants is logged and ignored, leaving the current build
     * state untouched.
     */
    private void startPreparingValueSet(int scope) {
        if (scope != SCOPE_APP &&
            scope != SCOPE_MODE &&
            scope != SCOPE_RUN) {
            MethodLog.e("scope %d が不当", scope);
            return;
        }
        // Closing the previous build first commits its pending mode or run list to its array, so
        // opening a new scope without an explicit finish still keeps the earlier registrations;
        // WattCustomizeValues switches from app to mode scope this way.
        finishPreparingValueSet();  // 未着手時に実行しても問題がないので実行。
        _buildingScope = scope;     // ビルディング。
    }


    /**
     * 設定値の準備終了。<br>
     */
    protected void finishPreparingValueSet() {
        // Safe to call repeatedly: once the scope is back to SCOPE_INVALID, further calls return
        // at once.
        switch (_buildingScope) {
            case SCOPE_INVALID:
                // ビルディング中以外。
                return; // ビルディングしてないので即リターン。
            case SCOPE_APP:
                // アプリ値は配列に保持しないので処理なし。
                _buildingScope = SCOPE_INVALID;
                return;
            case SCOPE_MODE:
            case SCOPE_RUN:
                break;  // 以下の処理へ。
            // An unknown scope value discards the pending list without storing it in either array.
            default:
                MethodLog.e("スコープ(%d)の処理が未実装", _buildingScope);
                _buildingScope = SCOPE_INVALID;
                if (_buildingValueSetList != null) {
                    _buildingValueSetList.clear();  // 後始末。
                }
                return;
        }

        // モードまたはセッション値の場合。

        ValueSet[] va = null;
        // An empty or never-created list leaves the array null, which resetValueSetArray treats as
        // nothing to reset; the list is cleared so the next mode or run build starts empty.
        if (_buildingValueSetList != null &&
            _buildingValueSetList.size() != 0)
        {
            // リスト作成時でかつ要素が存在する時だけ保持。
            // 以外はnullのまま。
            va = _buildingValueSetList.toArray(
                new ValueSet[_buildingValueSetList.size()]);
            _buildingValueSetList.clear();  // リストを空にする。
        }

        // スコープに応じた配列に保持する。
        switch (_buildingScope) {
            case SCOPE_MODE:
                _modeValueSetArray = va;
                break;
            case SCOPE_RUN:
                _runValueSetArray = va;
                break;
            default:
                MethodLog.e("スコープ(%d)の処理が未実装", _buildingScope);
                break;
        }
        _buildingScope = SCOPE_INVALID;
    }


    /**
     * ハードウェアに合わせてトルクとパワーの最大値を設定する。<br>
     */
    public void configForHardware(float torqueMax, float powerMax) {
        // Torque and IntervalTorque take the torque limit and Power takes the power limit; for
        // example configForHardware(20f, 500f) moves the Torque maximum to 20 and leaves its
        // minimum as it was.
        setValues(torqueMax, "Torque", "IntervalTorque");
        setValues(powerMax, "Power");
    }

    private void setValues(float max, String... keys) {
        for (String key : keys) {
            ValueSet vs = _valueSetHash.get(key);
            // Keys that were never registered are skipped, and so is a set that is the center's
            // common set for the key; only sets this holder got another way are changed.
            if (vs == null || vs == _center.getCommonValueSet(key)) {
                // 未登録または共通の値セットの場合はスキップ。
                continue;
            }
            FloatValueSet fvs = vs.getFloatValueSet();
            // Only float-typed sets are adjusted, and setMinMax receives the current minimum, so
            // just the upper bound moves.
            if (fvs != null) {
                fvs.setMinMax(fvs.getMin(), max); // 最小値は固定。
            }
        }
    }



    /**
     * 値のセット保持設定。<br>
     * キーに対して値セットを登録し、モード・セッションのスコープではリストにも保持する。
     */
    private boolean addValueSetCommon(
        String key,
        ValueSet valueSet)
    {
        // The scope decides whether the set also joins the reset list: app-scope sets stay only in
        // the map, and with no open scope nothing is registered at all.
        boolean buildingList;
        switch (_buildingScope) {
            case SCOPE_APP:
                buildingList = false;
                break;
            case SCOPE_MODE:
            case SCOPE_RUN:
                buildingList = true;
                break;
            default:
                MethodLog.e("スコープ(%d)の処理が未実装", _buildingScope);
                return false;
        }

        if (StringTool.isEmpty(key)) {
            MethodLog.e("keyが空");
            return false;
        }
        // The first registration for a key wins; a later duplicate is logged and refused, leaving
        // the original set in the map and in any list.
        if (_valueSetHash.containsKey(key)) {
            // 既に登録。
            MethodLog.e("値のキー %s が重複", key);
            return false;
        }

        _valueSetHash.put(key, valueSet);   // 保持。
        if (buildingList) {
            // リスト作成時はリストに保持。
            if (_buildingValueSetList == null) {
                _buildingValueSetList = new ArrayList<>(16);
            }
            _buildingValueSetList.add(valueSet);
        }

        return true;    // OK。
    }

    /**
     * Registers the center's common set for the key unchanged; returns false, without logging,
     * when the center has none.
     */
    private boolean addGlobalValueSet(String key) {
        ValueSet vs = _center.getCommonValueSet(key);
        if (vs == null) {
            return false;
        }

        return addValueSetCommon(key, vs);
    }

    /**
     * With a null center a standalone set is created and the key only names it in the map;
     * otherwise the set is obtained from the center by key. A null set or a refused registration
     * both give false.
     */
    protected boolean addIntValueSet(
        ValueCenter center,
        String key,
        int min, int max, int currentValue)
    {
        IntValueSet vs;
        if (center == null) {
            vs = IntValueSet.create(min, max, currentValue);
        } else {
            vs = center.getCreateIntValueSet(key, min, max, currentValue);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }

    /**
     * Same as the overload above, but passes canLowerPriority on to whichever factory is used.
     */
    protected boolean addIntValueSet(
        ValueCenter center,
        String key,
        int min, int max, int currentValue, boolean canLowerPriority)
    {
        IntValueSet vs;
        if (center == null) {
            vs = IntValueSet.create(min, max, currentValue, canLowerPriority);
        } else {
            vs = center.getCreateIntValueSet(
                key, min, max, currentValue, canLowerPriority);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }

    /**
     * Float counterpart of addIntValueSet: a null center gives a standalone set, otherwise the
     * center supplies it by key.
     */
    protected boolean addFloatValueSet(
        ValueCenter center,
        String key,
        float min, float max, float currentValue)
    {
        FloatValueSet vs;
        if (center == null) {
            vs = FloatValueSet.create(min, max, currentValue);
        } else {
            vs = center.getCreateFloatValueSet(key, min, max, currentValue);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }

    protected boolean addFloatValueSet(
        ValueCenter center,
        String key,
        float min, float max, float currentValue, boolean canLowerPriority)
    {
        FloatValueSet vs;
        if (center == null) {
            vs = FloatValueSet.create(min, max, currentValue, canLowerPriority);
        } else {
            vs = center.getCreateFloatValueSet(
                key, min, max, currentValue, canLowerPriority);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }

    /**
     * Boolean counterpart; it takes no range, only the initial value.
     */
    protected boolean addBoolValueSet(
        ValueCenter center,
        String key,
        boolean currentValue)
    {
        BoolValueSet vs;
        if (center == null) {
            vs = BoolValueSet.create(currentValue);
        } else {
            vs = center.getCreateBoolValueSet(key, currentValue);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }

    protected boolean addBoolValueSet(
        ValueCenter center,
        String key,
        boolean currentValue, boolean canLowerPriority)
    {
        BoolValueSet vs;
        if (center == null) {
            vs = BoolValueSet.create(currentValue, canLowerPriority);
        } else {
            vs = center.getCreateBoolValueSet(key, currentValue, canLowerPriority);
        }
        if (vs == null) {
            return false;
        }
        return addValueSetCommon(key, vs);
    }


    /**
     * Calorie is a float range from 1 to 999 starting at 200, created with canLowerPriority set.
     */
    protected boolean addCalorieValueSet(ValueCenter center) {
        return addFloatValueSet(
            center, "Calorie",
            1, 999, 200, true);
    }

    /**
     * Always standalone, because null is passed as the center.
     */
    protected boolean addCountValueSet(int min, int max, int currentValue) {
        return addIntValueSet(null, "Count", min, max, currentValue);
    }

    /**
     * The string set is registered exactly as the center supplies it, with no range or initial
     * value given here.
     */
    protected boolean addCurrentLabelValueSet(ValueCenter center) {
        return addValueSetCommon(
            "CurrentLabel", center.getCurrentLabelValueSet());
    }

    protected boolean addGenderValueSet(ValueCenter center) {
        return addIntValueSet(
            center, "Gender",
            0, 1, 0);
    }

    protected boolean addGraphHScaleValueSet(ValueCenter center, int min, int max, int currentValue) {
        return addIntValueSet(center, "GraphHScale", min, max, currentValue);
    }

    /**
     * Defaults to the range 0 to 2 starting at 0.
     */
    protected boolean addGraphHScaleValueSet(ValueCenter center) {
        return addGraphHScaleValueSet(center, 0, 2, 0);
    }

    /**
     * This overload always creates a standalone set with bounds chosen by the caller, whereas the
     * ValueCenter overload below obtains a 0 to 2 set from the center.
     */
    protected boolean addGraphVScaleValueSet(int min, int max, int currentValue) {
        return addIntValueSet(null, "GraphVScale", min, max, currentValue);
    }

    protected boolean addGraphVScaleValueSet(ValueCenter center) {
        return addIntValueSet(center, "GraphVScale", 0, 2, 0);
    }

    /**
     * Both style sets are standalone with the range 0 to 8; only the initial value varies, so each
     * mode can choose its own default result graph.
     */
    protected boolean addGraphMainStyleValueSet(int currentValue) {
        return addIntValueSet(null, "GraphMainStyle", 0, 8, currentValue);
    }

    protected boolean addGraphSubStyleValueSet(int currentValue) {
        return addIntValueSet(null, "GraphSubStyle", 0, 8, currentValue);
    }

    /**
     * The && stops at the first failure, so GraphSubStyle is never attempted when GraphMainStyle
     * cannot be registered.
     */
    protected boolean addGraphStyleValueSets(ValueCenter center) {
        return addIntValueSet(center, "GraphMainStyle", 0, 8, 0) &&
            addIntValueSet(center, "GraphSubStyle", 0, 8, 2);
    }

    protected boolean addIntervalTimeValueSet(int min, int max, int currentValue) {
        return addIntValueSet(null, "IntervalTime", min, max, currentValue);
    }

    /**
     * Range 75 to 220 starting at 150, with canLowerPriority set.
     */
    protected boolean addMaxHeartRateValueSet(ValueCenter center) {
        return addIntValueSet(
            center, "MaxHeartRate",
            75, 220, 150, true);
    }


    /**
     * The chain stops at the first key the center has no common set for, or that fails to
     * register, leaving the later keys unregistered; true means all five were added.
     */
    protected boolean addMechanicValueSets() {
        return addGlobalValueSet("HandleHeight") &&
            addGlobalValueSet("HandlePosition") &&
            addGlobalValueSet("SeatAngle") &&
            addGlobalValueSet("SeatHeight") &&
            addGlobalValueSet("SeatPosition");
    }

    protected boolean addMeterDegreeIndexValueSet(ValueCenter center) {
        return addIntValueSet(
            center, "MeterDegreeIndex",
            0, 2, 0);
    }

    /**
     * Taken only from the center's common sets; MinimumRpmEnabled is registered separately by the
     * constructor.
     */
    protected boolean addMinimumRPMValueSet() {
        return addGlobalValueSet("MinimumRpm");
    }


    /**
     * 年齢値セットの用意。
     */
    protected boolean addOldValueSet(ValueCenter center) {
        // Range 13 to 80 starting at 40.
        return addIntValueSet(center, "Old", 13, 80, 40);
    }


    /**
     * ピークのためのタイミング値セットの用意。<br>
     */
    protected boolean addPeakTimeValueSet(int min, int max, int currentValue) {
        return addIntValueSet(null, "PeakTime", min, max, currentValue);
    }




    protected boolean addPowerValueSet(ValueCenter center) {
        return addGlobalValueSet("Power");
    }


    /**
     * Registers the set from the center's getRPMThresholdValueSet; this class's
     * getRPMThresholdValueSet may later replace the map entry with the center's common set.
     */
    protected boolean addRPMThresholdValueSet(ValueCenter center) {
        return addValueSetCommon(
            "RpmThreshold", center.getRPMThresholdValueSet());
    }


    /**
     * All three registrations are attempted even after a failure, and the result is true only when
     * each succeeded; for example, a refused FinishingTime still lets FinishingTorque register but
     * makes the method return false.
     */
    protected boolean addTorqueFinisherValueSets(ValueCenter center) {
        boolean f1 = addValueSetCommon(
            "TorqueFinisherRisingTorque",
            center.getTorqueFinisherRisingTorqueValueSet());
        boolean f2 = addValueSetCommon(
            "TorqueFinisherFinishingTime",
            center.getTorqueFinisherFinishingTimeValueSet());
        if (!f2) {
            f1 = false;
        }

        boolean f3 = addValueSetCommon(
            "TorqueFinisherFinishingTorque",
            center.getTorqueFinisherFinishingTorqueValueSet());
        if (!f3) {
            return false;
        }
        return f1;
    }


    /**
     * 保存フラグ保持設定。アプリモードで有効なら保存される値セットを使う。
     * @return 成否。
     */
    public boolean addSaveEnabledValueSet(ValueCenter center) {
        // When the app mode check passes, the flag is a persisted boolean under the mode-prefixed
        // key, so each mode keeps its own saved value; otherwise it is an in-memory set. Either
        // way it starts as true.
        return addValueSetCommon(
            "SaveEnabled",
            (AppMode.getCurrentAppMode().isEnabled(4)) ?
                SavedBoolValueSet.create(
                    center, createModedKey("SaveEnabled"), true) :
                BoolValueSet.create(true));
    }


    /**
     * Starts as true; a center, when given, supplies the set by key.
     */
    protected boolean addSoundSwitchValueSet(ValueCenter center) {
        return addBoolValueSet(center, "SoundSwitch", true);
    }




    /**
     * Registers the same key as the overload below but without canLowerPriority and without
     * reporting success.
     */
    protected void addTimeValueSet(int min, int max, int currentValue) {
        addIntValueSet(null, "Time", min, max, currentValue);
    }

    /**
     * 時間値セットの用意。<br>
     */
    protected boolean addTimeValueSet(
        int min, int max, int currentValue, boolean canLowerPriority)
    {
        return addIntValueSet(
            null, "Time", min, max, currentValue, canLowerPriority);
    }


    /**
     * Always standalone, with the range 0 to 2 starting at 0.
     */
    protected boolean addTimeTrialTorqueTypeValueSet() {
        return addIntValueSet(
            null, "TimeTrialTorqueType", 0, 2, 0);
    }


    protected void addTorqueValueSet(ValueCenter center) {
        addGlobalValueSet("Torque");
    }


    protected void addWattTorqueValueSet(ValueCenter center) {
        // Float range 1 to 22.6 starting at 7.5.
        addFloatValueSet(
            center, "WattTorque",
            1f, 22.6f, 7.5f);
    }


    protected void addWeightValueSet(ValueCenter center) {
        // Float range 30 to 140 starting at 60.
        addFloatValueSet(
            center, "Weight",
            30f, 140f, 60f);
    }



    /**
     * 値の一斉リセット。<br>
     */
    public void resetModeValues() { resetValues(SCOPE_MODE); }
    public void resetRunValues() { resetValues(SCOPE_RUN); }
    /**
     * A mode reset also resets the run array, while a run reset touches only the run array.
     * App-scope sets and the constructor's MinimumRpmEnabled are in neither array, so neither
     * reset changes them.
     */
    private void resetValues(int scope) {
        switch (scope) {
            case SCOPE_MODE:
                resetValueSetArray(_modeValueSetArray);
                resetValueSetArray(_runValueSetArray);  // セッション値も戻す。
                break;
            case SCOPE_RUN:
                resetValueSetArray(_runValueSetArray);
                break;
            default:
                MethodLog.e("スコープ(%d)に対応したコードが未実装", scope);
                break;
        }
    }

    /**
     * A null array means the scope registered nothing; the loop stops at the first null element
     * instead of skipping it.
     */
    private void resetValueSetArray(ValueSet[] va) {
        if (va == null) {
            return;
        }
        for (ValueSet vs : va) {
            if (vs == null) {
                break;
            }

            vs.resetValue();
        }
    }


    /**
     * キーに対する値セットの取得。
     */
    public ValueSet getValueSetWithHashKey(String key) {
        return _valueSetHash.get(key);
    }


    /**
     * タイプに応じたValueSetの取得。
     */
    protected ValueSet getValueSet(String key) {
        // Unregistered keys give null, and the typed getters below then return null as well.
        return (_valueSetHash != null) ? _valueSetHash.get(key) : null;
    }

    /**
     * The typed view comes from the set's own getIntValueSet; the Float, Bool and String variants
     * below work the same way.
     */
    protected IntValueSet getIntValueSet(String key) {
        ValueSet vs = getValueSet(key);
        return (vs != null) ? vs.getIntValueSet() : null;
    }

    protected FloatValueSet getFloatValueSet(String key) {
        ValueSet vs = getValueSet(key);
        return (vs != null) ? vs.getFloatValueSet() : null;
    }

    protected BoolValueSet getBoolValueSet(String key) {
        ValueSet vs = getValueSet(key);
        return (vs != null) ? vs.getBoolValueSet() : null;
    }

    protected StringValueSet getStringValueSet(String key) {
        ValueSet vs = getValueSet(key);
        return (vs != null) ? vs.getStringValueSet() : null;
    }






    /**
     * These mode-specific accessors return null here; the subclass for a mode overrides its own
     * accessor to return itself, so callers can reach it without a cast.
     */
    public HRControlValues getHRControlValues() { return null; }

    public IntermittentTestValues getIntermittentTestValues() { return null; }



    public TorqueControlValues getTorqueControlValues() { return null; }




    /**
     * Each getter from here on only looks up its fixed key, and returns null when this instance's
     * building steps did not register that key.
     */
    public FloatValueSet getAlphaValueSet() { return getFloatValueSet("Alpha"); }
    public FloatValueSet getCalorieValueSet() { return getFloatValueSet("Calorie"); }
    public IntValueSet getCountValueSet() { return getIntValueSet("Count"); }
    public StringValueSet getCurrentLabelValueSet() { return getStringValueSet("CurrentLabel"); }
    public IntValueSet getDistanceValueSet() { return getIntValueSet("Distance"); }

    public IntValueSet getGenderValueSet() { return getIntValueSet("Gender"); }
    public IntValueSet getGoalTypeValueSet() { return getIntValueSet("GoalType"); }
    public IntValueSet getGraphHScaleValueSet() {
        return getIntValueSet("GraphHScale");
    }
    public IntValueSet getGraphVScaleValueSet() {
        return getIntValueSet("GraphVScale");
    }
    public IntValueSet getGraphMainStyleValueSet() {
        return getIntValueSet("GraphMainStyle");
    }
    public IntValueSet getGraphSubStyleValueSet() {
        return getIntValueSet("GraphSubStyle");
    }

    public IntValueSet getHandleHeightValueSet() {
        return getIntValueSet("HandleHeight");
    }
    public IntValueSet getHandlePositionValueSet() {
        return getIntValueSet("HandlePosition");
    }
    public IntValueSet getHRControlTypeValueSet() {
        return getIntValueSet("HRType");
    }

    public IntValueSet getIntensityValueSet() { return getIntValueSet("Intensity"); }
    public IntValueSet getMaxHeartRateValueSet() {
        return getIntValueSet("MaxHeartRate");
    }
    public IntValueSet getMeterDegreeIndexValueSet() {
        return getIntValueSet("MeterDegreeIndex");
    }
    public IntValueSet getIntervalTimeValueSet() { return getIntValueSet("IntervalTime"); }
    public FloatValueSet getIntervalTorqueValueSet() {
        return getFloatValueSet("IntervalTorque");
    }

    public BoolValueSet getMinimumRPMEnabledValueSet() {
        return getBoolValueSet("MinimumRpmEnabled");
    }

    public IntValueSet getMinimumRPMValueSet() {
        return getIntValueSet("MinimumRpm");
    }

    public IntValueSet getOldValueSet() {
        return getIntValueSet("Old");
    }

    public IntValueSet getPeakTimeValueSet() {
        return getIntValueSet("PeakTime");
    }
    public IntValueSet getPhysicalFitnessLevelValueSet() {
        return getIntValueSet("PhysicalFitnessLevel");
    }
    public FloatValueSet getPowerValueSet() { return getFloatValueSet("Power"); }
    public IntValueSet getProperRpmValueSet() {
        return getIntValueSet("ProperRpm");
    }
    public IntValueSet getProperRpmRangeValueSet() {
        return getIntValueSet("ProperRpmRange");
    }

    public IntValueSet getRestingHeartRateValueSet() {
        return getIntValueSet("RestingHeartRate");
    }


    /**
     * Unlike the other getters this one can change the map: if the center's common RpmThreshold
     * set is non-null, differs from the registered one and reports isInvalidatable, it replaces
     * the map entry and is returned. Only the map entry changes, so a reset array built earlier
     * still holds the previously registered set.
     */
    public IntValueSet getRPMThresholdValueSet() {
        // 共通の値セットが差し替わっていれば、有効な場合に限り登録を差し替える。
        ValueSet currentVS = getValueSet("RpmThreshold");
        ValueSet centerVS = _center.getCommonValueSet("RpmThreshold");
        if (currentVS != centerVS &&
            centerVS != null &&
            centerVS.isInvalidatable())
        {
           _valueSetHash.put("RpmThreshold", centerVS);
            currentVS = centerVS;
        }
        return (currentVS != null) ? currentVS.getIntValueSet() : null;
    }


    public BoolValueSet getSaveEnabledValueSet() {
        return getBoolValueSet("SaveEnabled");
    }


    public FloatValueSet getSeatAngleValueSet() {
        return getFloatValueSet("SeatAngle");
    }
    public IntValueSet getSeatHeightValueSet() {
        return getIntValueSet("SeatHeight");
    }
    public IntValueSet getSeatPositionValueSet() {
        return getIntValueSet("SeatPosition");
    }

    public BoolValueSet getSoundSwitchValueSet() {
        return getBoolValueSet("SoundSwitch");
    }

    public IntValueSet getTargetHeartRateValueSet() {
        return getIntValueSet("TargetHeartRate");
    }

    public IntValueSet getTimeValueSet() { return getIntValueSet("Time"); }

    public IntValueSet getTimeTrialTorqueTypeValueSet() {
        return getIntValueSet("TimeTrialTorqueType");
    }

    public FloatValueSet getTorqueValueSet() { return getFloatValueSet("Torque"); }

    public FloatValueSet getTorqueFinisherRisingTorqueValueSet() {
        return getFloatValueSet("TorqueFinisherRisingTorque");
    }
    public FloatValueSet getTorqueFinisherFinishingTimeValueSet() {
        return getFloatValueSet("TorqueFinisherFinishingTime");
    }
    public FloatValueSet getTorqueFinisherFinishingTorqueValueSet() {
        return getFloatValueSet("TorqueFinisherFinishingTorque");
    }


    public FloatValueSet getWattTorqueValueSet() { return getFloatValueSet("WattTorque"); }

    public FloatValueSet getWorkValueSet() { return getFloatValueSet("Work"); }
    public FloatValueSet getWeightValueSet() { return getFloatValueSet("Weight"); }


    public IntValueSet getPowerTrainingValueSet() {
        return getIntValueSet("PowerTrainingType");
    }
    public PowerTrainingValues getPowerTrainingValues() { return null; }



    public TimetrialTestValues getTimetrialTestValues() { return null; }


    public PhysicalFitnessValues getPhysicalFitnessValues() { return null; }


    public PowerAnalysisValues getPowerAnalysisValues() { return null; }

    public CustomizeValues getCustomizeValues() { return null; }

    public IntervalValues getIntervalValues() { return null; }

    public PowerTestValues getPowerTestValues() { return null; }

    public WingateTestValues getWingateTestValues() { return null; }

    public StepPhysicalFitnessValues getStepPhysicalFitnessValues() { return null; }

    public WattControlValues getWattControlValues() { return null; }

    public WattCustomizeValues getWattCustomizeValues() { return null; }

}
