/*
 * Describes one application variant: a fixed id, app-name string resources, a bitmask of optional
 * features, and the mode, admin-menu, maintenance-menu and backup-category id lists. A single
 * static current instance is chosen by id or by model number. setCurrentAppModeWithModel maps a
 * model number to an id and passes it to setCurrentAppMode, which builds a new subclass instance
 * only when the id changes. Subclasses pass their lists to the protected constructor and may
 * override the record-finisher and layout hooks, whose base versions return null and -1 to mean
 * the default.
 */
package jp.co.bratavia.bu01a.appmode;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.bratavia.lib.util.MethodLog;

public abstract class AppMode {
    // モード番号
    public static final int ID_FUZIN_RAIZIN = 1;
    public static final int ID_POSEIDON = 2;
    // ボタン2行構成
    public static final int IS_BUTTON_2LINES = 2;
    // ボタン3行構成
    public static final int IS_BUTTON_3LINES = 3;

    /**
     * カロリー
     */
    public static final int IS_CALORIE_ENABLED = 0x2;
    /**

     心拍計
     */
    public static final int IS_HEART_RATE_SENSOR_ENABLED = 0x1;
    /**
     最低回転数
     */
    public static final int IS_MINIMUM_RPM_ENABLED = 0x10;
    /**
     回転数 しきい値
     */
    public static final int IS_RPM_THRESHOLD_ENABLED = 0x8;

    /**
     設定の保存
     */
    public static final int IS_SAVE_ENABLED_VALUE_SET_ENABLED = 0x4;

    private int _id; // モード番号
    private int _appNameId; // アプリ名文字列リソースID
    private int _superAppNameId; // 上位アプリ名文字列リソースID
    /**
     * For example, IS_CALORIE_ENABLED | IS_HEART_RATE_SENSOR_ENABLED is 0x2 | 0x1 = 0x3, which
     * enables both of those features.
     */
    private int _enabledMask; // 各機能の有効・無効
    private int[] _modeIdArray; // モードIDの配列
    private int[] _adminMenuItemIdArray; // 管理者メニュー項目IDの配列
    private int[] _maintenanceMenuItemIdArray; // メンテナンスメニュー項目IDの配列
    private int[] _programBackupCategories; // プログラム設定バックアップカテゴリIDの配列
    private int _button_mode; // ホームボタンモード

    private int _modeExistsMask; // 実際にあるモードの集合（IDを1 << idとしたもの）

    protected AppMode(int id, int appNameId, int superAppNameId, int enabledMask,
                      int[] modeIdArray, int[] adminMenuItemIdArray, int[] maintenanceMenuItemIdArray,
                      int[] programBackupCategories) {
        _id = id;
        _appNameId = appNameId;
        _superAppNameId = superAppNameId;
        _enabledMask = enabledMask;
        _modeIdArray = modeIdArray;
        _adminMenuItemIdArray = adminMenuItemIdArray;
        _maintenanceMenuItemIdArray = maintenanceMenuItemIdArray;
        _programBackupCategories = programBackupCategories;

        // Every mode starts with the two-line home button layout; setHomeButtonMode can change it
        // later on the same instance.
        _button_mode = IS_BUTTON_2LINES;

        // A null list leaves the mask at 0, so isModeExists is false for every id; for ids {0, 1,
        // 3} the mask becomes 1 | 2 | 8 = 11.
        if (modeIdArray != null) {
            for (int modeId : _modeIdArray) {
                _modeExistsMask |= (1 << modeId);
            }
        }
    }

    public int getId() {
        return _id;
    }

    public int getAppNameId() {
        return _appNameId;
    }

    public int getSuperAppNameId() {
        return _superAppNameId;
    }

    /**
     * True when any bit of the argument is set in the mask, so passing several flags OR'd together
     * asks whether at least one of them is enabled.
     */
    public boolean isEnabled(int enabled) {
        return (_enabledMask & enabled) != 0;
    }

    public int getModeExistsMask() {
        return _modeExistsMask;
    }

    public boolean isModeExists(int modeId) {
        return (_modeExistsMask & (1 << modeId)) != 0;
    }

    /**
     * Returns a copy, so a caller can reorder or edit the result without touching this mode's own
     * array.
     */
    public int[] createModeIdArray() {
        return _modeIdArray.clone();
    }

    public int[] createAdminMenuItemIdArray() {
        return _adminMenuItemIdArray.clone();
    }

    public int[] createMaintenanceMenuItemIdArray() {
        return _maintenanceMenuItemIdArray.clone();
    }

    public int[] createProgramBackupCategories() {
        return _programBackupCategories.clone();
    }

    /**
     * Process-wide current mode; null until a call to setCurrentAppMode succeeds.
     */
    private static AppMode _currentAppMode;

    public static AppMode getCurrentAppMode() {
        return _currentAppMode;
    }

    public static AppMode setCurrentAppMode(int id) {
        // Reuses the existing instance when the id matches, so state set on it, such as the home
        // button mode, is kept.
        if (_currentAppMode == null || _currentAppMode.getId() != id) {
            switch (id) {
                case ID_FUZIN_RAIZIN:
                    _currentAppMode = new FRAppMode();
                    break;
                case ID_POSEIDON:
                    _currentAppMode = new PoseidonAppMode();
                    break;
                default:
                    // An unknown id logs an error and returns null, and the current mode stays as
                    // it was.
                    MethodLog.e("id(%d)は不当", id);
                    return null;
            }
        }
        return _currentAppMode;
    }

    public static AppMode setCurrentAppModeWithModel(int model) {
        // A value that is not a model is logged and treated as model 0, which maps to the FR mode
        // below.
        if (!AppDefine.isModel(model)) {
            MethodLog.e("model(%d)はモデルではない", model);
            model = 0;
        }
        int id;
        switch (model) {
            case 0:
            case 1:
                id = ID_FUZIN_RAIZIN;
                break;
            case 2:
                id = ID_POSEIDON;
                break;
            // Models that AppDefine accepts but this switch does not list also fall back to the FR
            // id, so setCurrentAppMode always receives a known id from here.
            default:
                MethodLog.e("model(%d)用の処理が未実装", model);
                id = ID_FUZIN_RAIZIN;
                break;
        }
        return setCurrentAppMode(id);
    }

    public void setHomeButtonMode(int home_button_mode){
        this._button_mode = home_button_mode;
    }

    public int getHomeButtonMode() {
        return _button_mode;
    }

    /**
     * Base hook: a null result tells the caller to use its default finisher; PoseidonAppMode
     * overrides it for model 3.
     */
    public BicycleRecordFinisher createRecordFinisher(int model) {
        return null; // nullはデフォルトと解釈
    }

    /**
     * Base hook: -1 tells the caller to use its default layout for the activity.
     */
    public int getActivityRayoutResId(int model, Class<?> activityClass) {
        return -1; // -1はデフォルトと解釈
    }
}
