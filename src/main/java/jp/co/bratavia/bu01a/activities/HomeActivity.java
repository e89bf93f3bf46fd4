/*
 * Home screen that shows the selectable modes as a grid of buttons and starts the chosen mode.
 * onCreate picks the layout and column count from the current AppMode, starts the power check and
 * storage preparation, and when storage reports state -2 the saved Preferences are loaded behind a
 * progress dialog. A mode tap stores the mode in the shared resource, then either calls startMode
 * at once when a bicycle controller exists or starts a connection check, after which doResumeTask
 * calls startMode if no error remains. startMode picks the target activity for the mode and either
 * loads a file list first or pushes the activity and clears the stored mode.
 */
package jp.co.bratavia.bu01a.activities;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.admin.MenuActivity;
import jp.co.bratavia.bu01a.activities.admin.MenuConfigAdapter;
import jp.co.bratavia.bu01a.activities.base.BaseActivityResource;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivity;
import jp.co.bratavia.bu01a.activities.mode.customize.ProgramListActivity;
import jp.co.bratavia.bu01a.activities.mode.hrcontrol.TypeMenuActivity;
import jp.co.bratavia.bu01a.activities.ocl.DeviceSettingActivity;
import jp.co.bratavia.bu01a.activities.ocl.OCLMenuActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.lib.app.ControllerResourceHolder;

/**
 * ホーム画面
 */
public final class HomeActivity extends ThatNameActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, MenuConfigAdapter.OnModeTypeClickListener {
    // view
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MenuConfigAdapter mAdapter = null;

    /**
     * Null until resourcePrepared runs, so onModeTypeClick, onBottomBarButtonClick and startMode
     * depend on that callback having come first.
     */
    private BaseActivityResource resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 列数
        int mode = AppMode.getCurrentAppMode().getHomeButtonMode();

        int layoutResId;

        setLocale(Preferences.getDefault().getCountryCode());

        setButtonScale(Preferences.getDefault().getButtonScale());
        // A negative id means the app mode gives no layout for this class, so the fallback uses
        // activity_home2 for a three-column mode and activity_home for any other value.
        layoutResId = AppMode.getCurrentAppMode().getActivityRayoutResId(255, getClass());
        if (layoutResId < 0) {
            layoutResId = (mode == 3) ? R.layout.activity_home2 : R.layout.activity_home;
        }
        setContentView(layoutResId);

        setupBars();

        // recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // The home button mode is also the grid column count, e.g. mode 3 gives three columns in
        // activity_home2.
        mLayoutManager = new GridLayoutManager(this, mode);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MenuConfigAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The adapter was just built, so the flag is cleared and onRestart rebuilds the items only
        // if the flag is set again after this point.
        Preferences.getDefault().clearModeEnableChanged();

        setupLanguageButton();

        // 電力チェック開始
        startPowerCheck();

        // ストレージ準備
        prepareStorageController((byte) 2);
    }

    @Override
    public void resourcePrepared(
            ControllerResourceHolder resourceHolder,
            ControllerResourceHolder.IdentifierListener resource,
            boolean isCreated) {
        super.resourcePrepared(resourceHolder, resource, isCreated);
        // The resource must be a BaseActivityResource or this cast throws ClassCastException.
        this.resource = (BaseActivityResource) resource;
    }

    /**
     * 準備ができていなければ非同期処理開始する
     * @return 非同期処理を開始した場合 true 反映済みならfalse
     */
    private boolean startLoadPreferencesIfNeeded() {
        // Returns false with no dialog once the saved values are already applied.
        if (Preferences.getDefault().isSavedPreferencesReflected()) {
            return false;
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // 非同期ダイアログ作成
        AsyncProgressFragment mAsyncDialogFragment =
                AsyncProgressFragment.createForLoadPreferences(fragmentManager);

        // ダイアログ表示
        if (mAsyncDialogFragment != null) {
            mAsyncDialogFragment.show(fragmentManager, null);
        }

        // Returns true even when createForLoadPreferences gave null and no dialog was shown.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        App app = getApp();

        // Runs each time the home screen becomes visible again, so data left by a mode is dropped,
        // the hardware error state is reset and the bike is stopped.
        app.removeAllDataCurrent();

        HardwareManager hm = app.getHardwareManager();
        hm.getListenerController().resetError();
        hm.stopBike();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // モード有効無効切り替え対応
        Preferences pref = Preferences.getDefault();
        if (pref.isModeEnableChanged()) {
            mAdapter.buildItems();
            pref.clearModeEnableChanged();
        }
    }

    @Override
    protected void thatNameInputted(boolean isProgressRequired) {
        // 遷移
        Class clazz;
        // The flag passed after name input decides whether the OCL menu or the admin menu opens.
        if (isProgressRequired) {
            clazz = OCLMenuActivity.class;
        } else {
            clazz = MenuActivity.class;
        }

        presentActivity(clazz, 2);
    }

    @Override
    protected boolean onBottomBarButtonClick(int tag) {
        // Tags 4 and 5 both clear the stored mode before name input, so a mode from an earlier tap
        // is not carried into the admin flow; any other tag still returns true.
        switch (tag) {
            case 4:
            case 5:
                // 管理者メニューへ
                resource.setMode(AppDefine.MODE_NIL);
                startInputThatName();
                return true;

            case 6:
                // 設定画面へ
                pushActivity(DeviceSettingActivity.class);
                return true;
        }

        return true;
    }

    @Override
    public void onStorageStateChange(StorageController storage, int state) {
        super.onStorageStateChange(storage, state);
        // Only state -2 starts the Preferences load; startLoadPreferencesIfNeeded does nothing
        // once the values are applied.
        if (state == -2) {
            // Preferencesの非同期ロード
            startLoadPreferencesIfNeeded();
        }
    }

    @Override
    public void onModeTypeClick(MenuConfigAdapter adapter, int type) {
        resource.setMode(type);

        // The mode is stored before this check, so whether startMode runs now or later from
        // doResumeTask it reads the same value from resource.
        if (getApp().getHardwareManager().getBicycleController() != null) {
            // 接続済みなので

            startMode();

        } else {
            // 接続されていない場合は接続を試みる

            // リトライ
            resource.setFinishToClass(null);
            // The finish target is cleared before the retry, and the connection check is started
            // with true.
            startHardwareCheckingConnection(true);
        }
    }

    @Override
    protected boolean isHardwareErrorReceivingEnabled() {
        // Returns false, so this screen takes no hardware error notices.
        return false;
    }

    @Override
    protected int getBicycleControllerCommand() {
        // The command sent to the bicycle controller follows the mode most recently stored by
        // onModeTypeClick.
        return ModeDelegate.getModeDelegate(resource.getMode()).getBicycleControllerCommand();
    }

    @Override
    public void doResumeTask() {
        super.doResumeTask();

        // startMode runs only when no error is recorded after the resume work.
        if (!isErrorExists()) {
            // 問題なければ移動
            startMode();
        }
    }

    /**
     * モード処理開始
     */
    private void startMode() {
        int mode = resource.getMode();

        Preferences preferences = Preferences.getDefault();

        ModeDelegate delegate = ModeDelegate.getModeDelegate(mode);
        boolean isFile = delegate.isProgramFileEnabled();
        // -1 means no program file list; e.g. a mode with program files enabled starts with its
        // program category here, and some cases below set it back to -1.
        int nextFileCategory = (isFile) ? delegate.getProgramFileCategory() : -1;

        // ファイルを利用せずに遷移させるためのActivity
        Class activityClass = null;

        // モードごとの処理
        switch (mode) {
            // Torque and power control open their menu only when it is enabled and otherwise go
            // straight to the run screen.
            case AppDefine.MODE_TORQUE_CONTROL:
                // トルクコントロール
                // - 場合によってはメニュー画面を省略して直接準備画面へ
                if (jp.co.bratavia.bu01a.activities.mode.torquecontrol.MenuActivity.isActivityEnabled()) {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.torquecontrol.MenuActivity.class;
                } else {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.torquecontrol.RunActivity.class;
                }
                break;

            case AppDefine.MODE_WATT_CONTROL:
                // パワーコントロール
                // - 場合によってはメニュー画面を省略して直接準備画面へ
                if (jp.co.bratavia.bu01a.activities.mode.wattcontrol.MenuActivity.isActivityEnabled()) {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.wattcontrol.MenuActivity.class;
                } else {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.wattcontrol.RunActivity.class;
                }
                break;

            case AppDefine.MODE_HR_CONTROL:
                // 心拍コントロール
                activityClass = TypeMenuActivity.class;
                break;

            case AppDefine.MODE_CUSTOMIZE:
            case AppDefine.MODE_WATT_CUSTOMIZE:
                // カスタマイズモード
                if (preferences.isModeNewEnabled(delegate)) {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.customize.MenuActivity.class;

                    // 直接Activityへ飛ぶ
                    nextFileCategory = -1;
                } else {
                    activityClass = ProgramListActivity.class;
                }
                break;

            case AppDefine.MODE_POWER_TEST:
                // パワーテスト
                if (preferences.isModeNewEnabled(delegate)) {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.power_test.MenuActivity.class;

                    // 直接Activityへ飛ぶ
                    nextFileCategory = -1;
                } else {
                    activityClass = jp.co.bratavia.bu01a.activities.mode.power_test.ProgramListActivity.class;
                }
                break;

            case AppDefine.MODE_WINGATE:
                // WINGATEテストアシスト
                activityClass = jp.co.bratavia.bu01a.activities.mode.wingatetest.MenuActivity.class;
                break;

            case AppDefine.MODE_TIME_TRIAL:
                // TIME TIMETRIALテストアシスト
                activityClass = jp.co.bratavia.bu01a.activities.mode.timetrial_test.MenuActivity.class;
                break;

            case AppDefine.MODE_INTERMITTENT:
                // 間欠的無酸素能力評価
                activityClass = jp.co.bratavia.bu01a.activities.mode.intermittent_test.MenuActivity.class;
                break;

            case AppDefine.MODE_POWER_ANALYSIS:
                // パワー解析
                activityClass = jp.co.bratavia.bu01a.activities.mode.power_analysis.MenuActivity.class;
                break;

            case AppDefine.MODE_INTERVAL:
                // インターバルテスト
                activityClass = jp.co.bratavia.bu01a.activities.mode.interval.MenuActivity.class;
                break;

            case AppDefine.MODE_PHYSICAL_FITNESS:
            case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
                // 体力測定
                activityClass = jp.co.bratavia.bu01a.activities.mode.physical_fitness.MenuActivity.class;
                break;

            case AppDefine.MODE_POWER_TRAINING:
                // パワートレーニング
                activityClass = jp.co.bratavia.bu01a.activities.mode.power_training.TypeMenuActivity.class;
                break;

            // An unknown mode returns before any values are reset, and the mode stays stored in
            // resource.
            default:
                // 未定義モードはどうすることもできず
                return;
        }

        // 値のリセット
        ValueCenter.getDefault().getValuesWithMode(mode).resetModeValues();

        // Customize with the new screen enabled and program files on reaches the last branch,
        // since nextFileCategory is -1 and isFile is true; only that branch clears the stored
        // mode, and the two list loads keep it set.
        if (nextFileCategory != -1) {
            // 選択リストを表示させるので
            // 一度取得を試みる
            startLoadFileList(delegate.getProgramFileCategory(), activityClass, true);

        } else if (!isFile && delegate.isResultFileEnabled()) {
            // 結果ファイルリストを取得
            startLoadFileList(delegate.getResultFileCategory(), activityClass, true);

        } else {
            // Activityを push
            pushActivity(activityClass);

            // modedefaultへ戻す
            resource.setMode(AppDefine.MODE_NIL);
        }
    }

    /**
     * ボタンサイズ変更
     */
    protected void changeButtonScale() {

        // Switches between 2 and 3 columns, and any other value becomes 2; the layout chosen in
        // onCreate is kept, while the layout manager and adapter are rebuilt.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // 切り替え処理
        if (AppMode.getCurrentAppMode().getHomeButtonMode() == 2) {
            AppMode.getCurrentAppMode().setHomeButtonMode(3);
        } else {
            AppMode.getCurrentAppMode().setHomeButtonMode(2);
        }
        mLayoutManager = new GridLayoutManager(this, AppMode.getCurrentAppMode().getHomeButtonMode());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MenuConfigAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        Preferences.getDefault().clearModeEnableChanged();

    }

    /**
     * Returns true in every case without using its argument.
     */
    protected boolean setButtonScale(String country) {
        return true;
    }

    protected void setupChangeButtonScale() {
        ;
    }

}
