/*
 * Serves as the abstract base for the app's screens and ties each Activity's lifecycle to a
 * BaseActivityResource kept by ControllerResourceHolder, so per-screen state survives recreation.
 * Lifecycle callbacks start and stop the charging checks, hardware-error listening, storage-state
 * listening and the modal connection spinner. Most of their outcomes appear as AlertController
 * alerts, and each alert's int tag routes its button presses back through onButtonClick.
 * Navigation helpers build intents that carry the admin flag, the parent class name and the mode,
 * which the next screen's resourcePrepared reads back. File loads run in AsyncProgressFragment and
 * end in onFinish, which updates App state and then pushes the remembered finish-to Activity. Most
 * members dereference _r, so they work only between resourcePrepared and onDestroy.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.data.LocaleList;
import jp.co.bratavia.bu01a.file.FileController;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.view.bar.OnBarButtonClickListener;
import jp.co.bratavia.bu01a.view.bar.TopBar;
import jp.co.bratavia.lib.app.ActivityTool;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.app.alert.AlertManager;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * Activityの基本クラス。
 *
 */
public abstract class BaseActivity extends AppCompatActivity
    implements StorageController.OnStorageStateChangeListner,
        AlertController.OnButtonClickListener,
        ControllerResourceHolder.ResourcePreparer,
        AsyncProgressFragment.OnFinishListener,
        HardwareListeners.OnHardwareErrorListener,
        InputController.OnFinishListener,
        AlertManager.IAlertAppearer,
        OnBarButtonClickListener,
        HardwareManager.OnStartingFinishListener,
        View.OnClickListener
{
    /**
     * Delay before a lost-power alert appears. Unplugging and replugging a charger within 500 ms
     * only cancels the pending runnable, so no alert is shown.
     */
    private static final long POWER_DISCONNECT_ALERT_DELAY_MS = 500L;

    /**
     * Per-screen state held by ControllerResourceHolder. It is assigned in resourcePrepared and
     * set to null in onDestroy, so members that dereference it without a check fail outside that
     * window.
     */
    private BaseActivityResource _r;

    /**
     * Both bars are filled in by setupBars and stay null until it runs; the bar helpers below
     * check for null before use.
     */
    private TopBar _topBar;
    private BottomBar _bottomBar;

    //Intentに渡す変数名
    private static final String MODE_INTENT_KEY = "mode";
    /**
     * Extra keys written by createIntent and read back by the next screen's resourcePrepared; both
     * sides depend on the same strings.
     */
    private static final String IS_ADMIN_INTENT_KEY = "isAdmin";
    private static final String PARENT_ACTIVITY_NAME_INTENT_KEY = "parentActivity";
    private int _layout_id;

    /**
     * アプリケーション情報を取得する
     */
    public App getApp()
    {
        // The cast throws ClassCastException if the application object is not an App.
        return (App)super.getApplication();
    }

    /**
     * 状態保存オブジェクトを取得する
     */
    protected BaseActivityResource getBaseActivityResource()
    {
        return _r;
    }

    /**
     * 画面のスリープ時間を設定する
     */
    protected void setScreenOffTime()
    {
        AppEnvironment env = AppEnvironment.getDefault();
        // The system setting is written only when the write-settings permission is granted and
        // sleep control is enabled; otherwise it is left untouched. The preference is in seconds,
        // so a sleep time of 30 is stored as 30000 ms.
        if (env.isWriteSettingPermissionGranted() && env.isSleepControlEnabled())
        {
            Settings.System.putInt(
                //コンテンツプロバイダから取得するため、第一引数は
                //getApplicationContext()を渡しても良い。
                this.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT,
                //ミリ秒単位なので変換
                Preferences.getDefault().getSleepTime()*1000);
        }
    }

    /**
     * システムUIのフラグをセットする
     */
    private void setSystemUIFlags()
    {
        //全画面表示
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Called from onResume and again whenever the window regains focus, so the immersive flags
        // are applied again after a dialog or other window took focus.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 画面をスリープさせないフラグをセットする
     */
    private void setKeepScreenOn(boolean set)
    {
        // Keep-screen-on is set in onCreate and when the charging alert is dismissed. It is
        // cleared while the charging alert is shown, so the screen can sleep after the timeout
        // written by setScreenOffTime.
        Window win = getWindow();
        if (set)
        {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 充電状態のチェックを行う。
     */
    protected final void startPowerCheck()
    {
        // Registering with a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which gives the current plug state at once. checkFlag
        // false sends it down the delayed-alert path in receivePower.
        Intent st = registerReceiver(
            null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        receivePower(st, false);
    }

    private boolean isCharging(Intent intent)
    {
        // EXTRA_PLUGGED reads as -1 when the extra is absent. Any value other than the AC, USB or
        // wireless constants counts as not charging.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
            || plugged == BatteryManager.BATTERY_PLUGGED_USB
            || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    private void cancelPendingPowerDisconnectAlert()
    {
        // Removes only the pending disconnect runnable, and has no effect when nothing is posted.
        _powerAlertHandler.removeCallbacks(_powerDisconnectAlertRunnable);
    }

    private void schedulePowerDisconnectAlert()
    {
        // Cancelling first keeps at most one runnable queued. Repeated disconnect events therefore
        // restart the 500 ms delay instead of stacking alerts.
        cancelPendingPowerDisconnectAlert();
        _powerAlertHandler.postDelayed(
            _powerDisconnectAlertRunnable, POWER_DISCONNECT_ALERT_DELAY_MS);
    }

    private void startPowerDisconnectAlertIfNeeded()
    {
        // Runs when the delayed runnable fires. It returns early if onDestroy already cleared _r,
        // or if an error or charging alert is already shown.
        if (_r == null || _r.isErrorAlertExists())
        {
            return;
        }
        // The sticky battery state is read again when the runnable fires, so a charger that was
        // reconnected during the delay suppresses the alert.
        Intent st = registerReceiver(
            null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (st == null || isCharging(st))
        {
            return;
        }
        // The alert is marked as present before it is shown, so receivePower, onHardwareError and
        // startErrorAlertIfNeeded do not open a second one. onButtonClick clears the mark.
        _r.setErrorAlertExists(true);
        AlertController alert = new AlertController();
        alert.setIntTag(ActivityDefine.ALERT_TYPE_POWER_CHARGING);
        alert.startWithAlertView(
            this,
            R.string.batteryChargeAlertTitle,
            R.string.batteryChargeAlertMessage,
            R.string.ok);
        // While the alert is up the screen may sleep, using the configured timeout.
        setKeepScreenOn(false);
        setScreenOffTime();
    }

    //充電状態をチェックする。
    protected void receivePower(Intent intent, boolean checkFlag)
    {
        // Handles both the sticky intent from startPowerCheck (checkFlag false) and broadcasts
        // from PowerConnectReceivier (checkFlag true). Other actions fall through the switch
        // untouched.
        if (intent == null){ return; }
        String action = intent.getAction();
        if (action == null){ return; }
        switch (action)
        {
            case Intent.ACTION_BATTERY_CHANGED:
            case Intent.ACTION_POWER_CONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
                //条件が常に偽のため、この分岐は実行されない
                if (!checkFlag && checkFlag)
                {
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB
                        || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    if (!isCharging && !_r.isErrorAlertExists())
                    {
                        _r.setErrorAlertExists(true);
                        AlertController alert = new AlertController();
                        alert.setIntTag(ActivityDefine.ALERT_TYPE_POWER_CHARGING);
                        alert.startWithAlertView(
                            this,
                            R.string.batteryChargeAlertTitle,
                            R.string.batteryChargeAlertMessage,
                            R.string.ok);
                        setKeepScreenOn(false);
                        setScreenOffTime();
                    }
                    break;
                }
                // An intent without EXTRA_PLUGGED reads as -1 and continues below as not charging.
                // The scheduled runnable checks the sticky battery state again before alerting, so
                // such an intent cannot raise the alert by itself.
                if (isCharging(intent))
                {
                    cancelPendingPowerDisconnectAlert();
                    break;
                }
                // Nothing is scheduled once an alert is up, or after onDestroy has cleared _r.
                if (_r != null && !_r.isErrorAlertExists())
                {
                    schedulePowerDisconnectAlert();
                }
                break;
        }
    }

    /**
     * Adminユーザかどうかを取得する
     */
    protected boolean isAdmin()
    {
        // Returns false instead of throwing before resourcePrepared or after onDestroy.
        return _r!=null && _r.isAdmin();
    }

    /**
     * Activityの初回起動かどうかを取得する。
     */
    protected boolean atFirst()
    {
        return _r!=null && _r.atFirst();
    }

    /**
     * Activityが再起動されたかどうかを取得する。
     */
    protected boolean isActivityRestarted()
    {
        return _r!=null && _r.isActivityRestarted();
    }

    /**
     * エラーが起きているかどうかを取得する。
     */
    protected boolean isErrorExists()
    {
        // An error code of -1 means no error; any code of 0 or more counts as an error. Unlike the
        // getters above, this requires _r to be set.
        return _r.isErrorAlertExists() || 0<=this.getErrorCode();
    }

    /**
     * エラーコードを取得する。
     */
    protected int getErrorCode()
    {
        // The code lives in the App's HardwareManager, not in this Activity, so a code recorded on
        // one screen is still seen by the next.
        return getApp().getHardwareManager().getListenerController().getErrorCode();
    }
    //
    //生成~破棄
    //

    /**
     * Activityの生成。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requests this Activity's resource, restored from savedInstanceState when present. This
        // Activity is passed as the ResourcePreparer, whose createResource and resourcePrepared
        // callbacks supply and receive the BaseActivityResource.
        ControllerResourceHolder.getDefault().getCreateControllerResource(
            null, this, savedInstanceState);

        setKeepScreenOn(true);
        //画面の向きを固定
        setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * ResourceHolderを使用したコントローラーの保持。
     * このメソッドがBaseActivityResourceを返す。
     */
    @Override
    public ControllerResourceHolder.IdentifierListener createResource(
        ControllerResourceHolder resHolder)
    {
        // Called through the ResourcePreparer interface when the holder needs a new resource for
        // this screen.
        return new BaseActivityResource();
    }

    /**
     * Resourcesの生成完了。
     */
    @Override
    public void resourcePrepared(ControllerResourceHolder resHolder,
        ControllerResourceHolder.IdentifierListener resource,
        boolean created)
    {
        // created is true when a new resource was built and false when one was restored after
        // recreation. Only the first case reads the launching Intent, so its extras are applied
        // once.
        _r = (BaseActivityResource)resource;

        if (created){
            //初回起動時のみの処理
            Intent intent = getIntent();

            //直前のActivityを取得
            String parentActivityName = intent.getStringExtra(PARENT_ACTIVITY_NAME_INTENT_KEY);
            if (parentActivityName != null)
            {
                _r.setParentActivityName(parentActivityName);
                MethodLog.d("parent %s", parentActivityName);
            }

            //adminフラグを取得する
            boolean isAdmin = this.isAdmin() || intent.getBooleanExtra(IS_ADMIN_INTENT_KEY, false);
            if (isAdmin)
            {
                _r.setAdmin();
            }

            //modeフラグを取得する
            int mode = intent.getIntExtra(MODE_INTENT_KEY, AppDefine.MODE_NIL);
            // MODE_NIL means the Intent carried no mode, and the resource keeps whatever mode it
            // already had.
            if (mode != AppDefine.MODE_NIL)
            {
                _r.setMode(mode);
            }
        }
        else
        {
            //復帰処理の場合
            _r.setActivityRestarted();
        }
    }

    /**
     * 開始処理。
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The value is pushed on every onStart. Screens that override isHeartRateCheckingEnabled
        // turn heart-rate pulses on, and all other screens turn them off.
        getApp().getHardwareManager().setHeartRatePulseEnabled(this.isHeartRateCheckingEnabled());

        // A StorageController exists only after prepareStorageController has run. Listening to it
        // is tied to onStart and onStop.
        StorageController ctrl = _r.getStorageController();
        //ストレージコントローラがある場合はステート監視をスタートさせる。
        if (ctrl != null){
            ctrl.setOnStorageStateChangeListener(this);
        }

    }

    /**
     * 再開処理。
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        setSystemUIFlags();

        // Reattaches the modal connection spinner created by startHardwareCheckingConnection, so
        // it can appear on this window again after onPause detached it.
        AlertManager modalManager = _r.getHardwareCheckingModalAlertManager();
        if (modalManager != null)
        {
            modalManager.setAppearer(this);
        }
    }

    private void setPowerReceiver(boolean start)
    {
        // The registration state lives in _r, so a repeated call with the same value does nothing
        // and register and unregister stay paired.
        if (start != _r.isPowerReceiverRegistered())
        {
            _r.setPowerReceiverRegistered(start);
            if (_powerReceiver == null)
            {
                _powerReceiver = new PowerConnectReceivier(this);
            }
            if (start)
            {
                registerReceiver(_powerReceiver, _powerReceiver.getIntentFilter());
            }
            else
            {
                unregisterReceiver(_powerReceiver);
            }
        }
    }

    /**
     * ポーズから復帰した場合。
     */
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        // The stopping flag gates onHardwareError and onStartingFinish: results that arrive while
        // the Activity is paused are deferred rather than shown.
        _r.setStopping(false);

        // Order matters here. The receiver catches connect and disconnect broadcasts from this
        // point on, and startPowerCheck then reads the current state once.
        setPowerReceiver(true);

        //チェック
        startPowerCheck();

        // The listener is added only for screens that opt in; onPause removes it under the same
        // condition.
        if (isHardwareErrorReceivingEnabled())
        {
            getApp().getHardwareManager().getListenerController().addOnHardwareErrorListener(this);
        }

        // Runs work that onStartingFinish deferred because the Activity was stopping when the
        // connection check ended. The flag is cleared first so the work runs once.
        if (_r.isResumeTaskExists())
        {
            _r.setResumeTaskExists(false);
            this.doResumeTask();
        }
    }

    /**
     * フォーカス変更の通知。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            setSystemUIFlags();
        }

        // Catches an error recorded while this window lacked focus. startErrorAlertIfNeeded
        // ignores codes below 0, so a normal state of -1 shows nothing.
        if (this.isHardwareErrorReceivingEnabled() && !_r.isErrorAlertExists())
        {
            this.startErrorAlertIfNeeded(getApp().getHardwareManager().getListenerController().getErrorCode());
        }
    }

    /**
     * ポーズへ移行する
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Mirrors onResumeFragments: the pending power alert is cancelled, the listener and
        // receiver are removed, and the modal appearer is detached so nothing is shown on a paused
        // window.
        _r.setStopping(true);

        cancelPendingPowerDisconnectAlert();

        if (this.isHardwareErrorReceivingEnabled())
        {
            getApp().getHardwareManager().getListenerController().removeOnHardwareErrorListener(this);
        }

        setPowerReceiver(false);

        AlertManager modalManager = _r.getHardwareCheckingModalAlertManager();
        if (modalManager != null)
        {
            modalManager.setAppearer(null);
        }
    }

    /**
     * 停止へ移行する
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        StorageController ctrl = _r.getStorageController();
        //ストレージコントローラがある場合はステート監視を停止させる。
        if (ctrl != null){
            ctrl.setOnStorageStateChangeListener(null);
        }
    }

    /**
     * インスタンスステートの保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Hands _r to the holder, keyed in outState, so that onCreate after recreation gets the
        // same resource back with created false.
        super.onSaveInstanceState(outState);

        //生データ保存
        ControllerResourceHolder.getDefault().registerResource(
            outState, _r);
    }

    /**
     * Activityの破棄。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPendingPowerDisconnectAlert();

        // Only a finishing Activity releases its resource. During a recreation the resource stays
        // in the holder for the new instance.
        if (isFinishing())
        {
            //終了しているなら解放
            ControllerResourceHolder.getDefault().releaseResource(_r);
        }

        // From here on, methods that dereference _r throw, while the guarded getters return false.
        _r = null;
    }

    //プロセスkillの場合などは呼ばれない可能性があるが、少しでも可能性があるならやらないよりましです。
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // Runs when the object is garbage collected and passes whatever _r still holds, which
            // is null if onDestroy already ran.
            ControllerResourceHolder.getDefault().releaseResource(_r);
        }
        finally
        {
            super.finalize();
        }
    }

    //
    //ActivityResult関連
    //
    /**
     * ActivityResult受信
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Storage関係であればストレージコントローラに委譲する。

        StorageController storageController =  _r.getStorageController();
        // Activity results are forwarded only when a StorageController was prepared; otherwise
        // they are dropped after the super call.
        if (storageController != null){
            storageController.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    //
    //Permission関連
    //
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StorageController ctrl = _r.getStorageController();
        // Permission results follow the same rule: they reach the StorageController only when one
        // was prepared.
        if (ctrl != null)
        {
            ctrl.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    //
    //画面遷移処理
    //

    private Class getActivityClass(String activityName)
    {
        // Resolves the fully qualified class name stored by createIntent. A null or unknown name
        // yields null instead of an exception.
        if (activityName == null){ return null; }
        Class cls = null;
        try
        {
            cls = Class.forName(activityName);
        }
        catch (ClassNotFoundException ignore)
        {
        }
        return cls;
    }

    /**
     * 親Activityクラスを取得する。
     */
    public Class getParentActivityClass()
    {
        // Null when this screen was started without a parent-name extra.
        return getActivityClass(_r.getParentActivityName());
    }

    /**
     * 戻るボタンがクリックされた場合のイベントハンドラ。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back key press is consumed, even when onBackButtonClick finds no parent, so the
        // system never finishes the Activity on back.
        switch (keyCode){
            //バック
            case KeyEvent.KEYCODE_BACK:
                onBackButtonClick(); return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //
    //フッタ関連
    //
    protected void setupBars(TopBar topBar, BottomBar bottomBar)
    {
        // A null argument falls back to the default ids. Either bar may still be missing from the
        // layout, and then its field stays null.
        if (topBar == null)
        {
            topBar = (TopBar)findViewById(R.id.topBar);
        }
        if (topBar != null)
        {
            topBar.setOnBarButtonClickListener(this);
        }
        _topBar = topBar;
        if (bottomBar == null)
        {
            bottomBar = (BottomBar)findViewById(R.id.bottomBar);
        }
        _bottomBar = bottomBar;
        if (bottomBar != null)
        {
            bottomBar.setOnBarButtonClickListener(this);
        }
    }

    protected void setupBars(int topResId, int bottomResId)
    {
        // A negative id becomes a null argument, which the overload above resolves with
        // R.id.topBar or R.id.bottomBar.
        setupBars(
            (TopBar)(topResId>=0 ? findViewById(topResId) : null),
            (BottomBar)(bottomResId>=0 ? findViewById(bottomResId) : null));
    }

    protected void setupBars()
    {
        setupBars(null, null);
    }

    protected TopBar getTopBar()
    {
        return _topBar;
    }

    protected void setTopBarButtonsEnabled(boolean enabled)
    {
        if (_topBar != null)
        {
            _topBar.setButtonsEnabled(enabled);
        }
    }

    public void setTopBarTitle(int titleResId)
    {
        if (_topBar != null)
        {
            _topBar.setTitleText(titleResId);
        }
    }

    //BottomBarのゲッター
    protected BottomBar getBottomBar()
    {
        return _bottomBar;
    }

    @Override
    public final boolean onBarButtonClick(int buttonId)
    {
        switch (buttonId)
        {
        // Button ids: 1 is back, 2 is home, 3 is debug, and 4 to 7 open bottom-bar screens. Any
        // other id returns false.
        case 1:
            return onBackButtonClick();
        case 2:
            onHomeButtonClick();
            return true;
        case 3:
            // When a subclass does not handle the debug button or a bottom-bar button, the
            // placeholder alert is shown instead of nothing happening.
            if (!onBottomBarDebugButtonClick())
            {
                startUnimplementedAlert();
            }
            return true;
        case 4:
        case 5:
        case 6:
        case 7:
            if (!onBottomBarButtonClick(buttonId))
            {
                startUnimplementedAlert();
            }
            return true;
        }
        return false;
    }

    protected void onHomeButtonClick()
    {
        // Tagged so that onButtonClick handles it. There, any button index other than 0 confirms
        // and pops back to HomeActivity.
        AlertController alert = new AlertController();
        alert.setIntTag(ActivityDefine.ALERT_TYPE_RETURN_HOME);
        alert.startWithAlertView(
            this,
            R.string.homeReturnAlertTitle,
            0,
            R.string.no,
            new int[]{R.string.yes});
    }

    /**
     * 戻るボタンのデフォルト動作。親アクティビティに戻る。
     * @return 戻ることができる場合はtrue,できない場合falseを返す。
     */
    public boolean onBackButtonClick()
    {
        // Pops one level only (isFinishTo false) to the class recorded at launch, and returns
        // false when none was recorded.
        Class activityClass = this.getBackActivityClass();
        if (activityClass != null){
            this.popActivity(activityClass, false);
            return true;
        }
        return false;
    }

    /**
     * BottomBarのボタンがクリックされた場合の処理
     */
    protected boolean onBottomBarButtonClick(int buttonId)
    {
        // Subclasses map ids 4 to 7 to screens through getBottomBarButtonActivityClass; a null
        // class means the button is unhandled.
        Class activityClass = this.getBottomBarButtonActivityClass(buttonId);
        if (activityClass == null){ return false; }
        this.pushActivity(activityClass);
        return true;
    }

    /**
     * BottomBarのデバッグボタンがクリックされた場合の処理
     */
    protected boolean onBottomBarDebugButtonClick()
    {
        return false;
    }

    public void setBottomBarDebugButton(String title)
    {
    }

    /**
     * OnClick時のイベントハンドラ。最初にdoOnClickがコールされる。
     * falseの場合Consumeされない。
     */
    @Override
    public void onClick(View view){
        if (doOnClick(view)){
            return;
        }
    }
    //継承先の実装
    /**
     * 自クラスのOnClick時のイベントハンドラ
     * @return trueが返る場合はこのイベントが処理されたことを表す。
     */
    protected boolean doOnClick(View view){
        return false;
    }

    /**
     * ハードウェアの接続チェックで使用するコマンドを取得する
     */
    protected int getBicycleControllerCommand()
    {
        // Passed to HardwareManager.startCheckConnection; subclasses override it to send a
        // different command.
        return 3;
    }

    /**
     * 心拍数をチェックするか否かを返します。
     * @return 心拍数を表示する画面がオーバーライドして<code>true</code>を返す
     */
    protected boolean isHeartRateCheckingEnabled() {
        return false;
    }

    /**
     * ハードウェアエラーを受信するか否かを返します。
     * @return 受信しない画面がオーバーライドして<code>false</code>を返す
     */
    protected boolean isHardwareErrorReceivingEnabled() {
        return true;
    }

    /**
     * 戻るボタンがクリックされた場合のActivityクラス。
     * 通常はこのActivityの親アクティビティとなる。
     */
    protected Class getBackActivityClass(){
        // Resolves the parent class name from the launching Intent and logs an error when none was
        // recorded.
        Class cls = this.getParentActivityClass();
        if (cls == null){
            MethodLog.e("親アクティビティが記録されていない");
        }
        return cls;
    }

    /**
     * BottomBarのボタンから呼び出されるActivityVクラス。
     * 通常はオーバーライドする
     */
    protected Class getBottomBarButtonActivityClass(int buttonId){
        return null;
    }

    /**
     * インテントを生成する。
     */
    protected Intent createIntent(Class activityClass, boolean isBack)
    {
        // Forward moves (isBack false) add the admin flag and this class name, so the target can
        // come back here. Back moves omit them, and the target keeps the values it already
        // restored. The mode is sent in both directions when it is set.
        Intent intent = new Intent(this, activityClass);
        if (!isBack)
        {
            //backの場合は取得する必要が無い。
            intent.putExtra(IS_ADMIN_INTENT_KEY, _r.isAdmin());

            //自アクティビティを渡す
            intent.putExtra(PARENT_ACTIVITY_NAME_INTENT_KEY, this.getClass().getName());
        }
        int mode = _r.getMode();
        if (mode != AppDefine.MODE_NIL)
        {
            intent.putExtra(MODE_INTENT_KEY, mode);
        }
        return intent;
    }

    /**
     * 次のアクティビティへ遷移する。
     */
    protected void pushActivity(Class activityClass)
    {
        // The subclass hook runs first, then the resource's at-first flag is reset, and only then
        // does the transition start.
        this.willPushActivity(activityClass);
        _r.resetAtFirst();
        ActivityTool.pushActivity(
            this,
            createIntent(activityClass, false));
    }

    /**
     * 次のアクティビティへ遷移する直前に実行する処理。
     * 来るActivityの指定による処理を継承先に設定することができる。
     */
    protected void willPushActivity(Class activityClass){
    }

    /**
     * finishToしたActivityへ次のアクティビティで遷移する。
     */
    protected boolean pushFinishToActivity()
    {
        // The stored target is cleared before the push, so a second call finds nothing and returns
        // false.
        Class toClass = _r.getFinishToClass();
        if (toClass == null){ return false; }

        _r.setFinishToClass(null);
        this.pushActivity(toClass);
        return true;
    }

    /**
     * finishToしたActivityを取得する。
     */
    protected Class getFinishToClass()
    {
        return _r.getFinishToClass();
    }

    /**
     * finishToするActivityを設定する。
     */
    protected void setFinishToClass(Class activityClass)
    {
        _r.setFinishToClass(activityClass);
    }

    /**
     * HomeActivityまでbackする
     */
    protected boolean popActivityToHome()
    {
        // Returns false on HomeActivity itself; callers then fall back, for example to another
        // startPowerCheck.
        if (this.getClass() == HomeActivity.class){ return false; }

        this.popActivity(HomeActivity.class, true);

        return true;
    }

    /**
     * 以前のアクティビティへ遷移する。
     */
    protected void popActivity(Class activityClass, boolean isFinishTo)
    {
        this.willPopActivity(activityClass, isFinishTo);
        Intent intent = createIntent(activityClass, true);

        if (isFinishTo)
        {
            //指定のActivityまで全て破棄
            ActivityTool.dismissActivity(
                this, intent, 1);
        }
        else
        {
            //１つだけ破棄
            ActivityTool.popActivity(this, intent);
        }
    }

    /**
     * 戻り先のアクティビティへ遷移する。
     */
    protected void popActivity()
    {
        // Does nothing when no back class is recorded.
        Class activityClass = this.getBackActivityClass();
        if (activityClass == null){ return; }
        this.popActivity(activityClass, false);
    }

    /**
     * 以前のアクティビティへ遷移する直前に実行する処理。
     * 来るActivityの指定による処理を継承先に設定することができる。
     */
    protected void willPopActivity(Class activityClass, boolean isFinishTo){
    }

    /**
     * 指定のアクティビティへ遷移を開始する。二重遷移
     */
    protected void presentActivity(Class activityClass, int requestCode)
    {
        // Opens the target for a result with requestCode. The results come back through
        // onActivityResult, which forwards them to the StorageController.
        _r.resetAtFirst();
        ActivityTool.presentActivity(
            this,
            createIntent(activityClass, false),
            requestCode);
    }

    /**
     * 自分を破棄して指定のアクティビティへ遷移を開始する。二重遷移
     */
    protected void dismissActivity(Class activityClass, int requestCode)
    {
        // Uses the back-style intent, so neither the admin flag nor the parent name is added.
        ActivityTool.dismissActivity(
            this,
            createIntent(activityClass, true),
            requestCode);
    }

    //
    //FileAccss関係
    //

    /**
     * ストレージコントローラの取得
     */
    protected StorageController getStorageController()
    {
        return _r.getStorageController();
    }

    protected StorageController prepareStorageController(byte type)
    {
        // When type 2 yields no controller, the save-storage alert is started here, so callers
        // such as startLoadFileList only need to return.
        StorageController strg = _r.prepareStorageController(type);
        if (strg == null && type == 2)
        {
            this.startSaveStorageUnsetAlert();
        }
        return strg;
    }

    /**
     * ファイルアクセスが可能かどうかを判定する
     */
    protected boolean checkFileAccessTryable()
    {
        StorageController ctrl = _r.getStorageController();
        if (ctrl == null){return false;}

        // True when access works now or a permission request can still be started; tryFileAccess
        // follows the same two branches.
        return ctrl.isAccessable() || ctrl.isPermissionRequestStartale();
    }

    /**
     * ファイルアクセスを開始する。
     * ストレージコントローラが無い場合は処理されない。
     */
    protected void tryFileAccess()
    {
        StorageController ctrl = _r.getStorageController();
        if (ctrl == null){return ;}
        // startFileAccess is a subclass hook. When permissions are requested instead, the result
        // returns through onRequestPermissionsResult and the storage-state callback.
        if (ctrl.isAccessable()){
            startFileAccess();
        }
        else if (ctrl.isPermissionRequestStartale()){
            ctrl.requestPermissions(this);
        }
    }

    protected void startFileAccess()
    {
    }

    /**
     * 保存ストレージが設定されていないというアラートを開始する
     */
    private void startSaveStorageUnsetAlert()
    {
        // onButtonClick treats index 0 as the negative button, which drops any pending list load.
        // Any other index restarts the storage permission request.
        AlertController alert = new AlertController();
        alert.setIntTag(ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_SAVE_STORAGE_UNSET);
        alert.startWithAlertView(
            this,
            R.string.saveStorageUnsetAlertTitle,
            R.string.saveStorageUnsetAlertMessage,
            R.string.saveStorageUnsetAlertNegative,
            new int[]{R.string.saveStorageUnsetAlertPositive});
    }

    /**
     * ファイルアクセスタイプを取得する。
     */
    public int getFileAccessType(){
        return _r.getFileAccessType();
    }
    /**
     * ファイルアクセスタイプを設定する。
     */
    public void setFileAccessType(int accessType){
        _r.setFileAccessType(accessType);
    }

    /**
     * ストレージステートの変更通知
     */
    @Override
    public void onStorageStateChange(
        StorageController sender,
        int state)
    {
        // The states come from StorageController: -1 asks for permissions, -2 means storage is
        // ready, -3 and -4 show the SD-card and media alerts, and -5 and -6 show and hide the USB
        // waiting alert. Other values are ignored.
        switch (state){
        case -1:
            /*パーミッションチェック*/
            sender.requestPermissions(this);
            break;
        case -2:
            /*準備OK*/
            {
                // A list load deferred by startLoadFileList is replayed with its saved category,
                // target and max-check flag. Otherwise startFileAccess runs only when a file
                // access type other than FILE_ACCESS_TYPE_NIL was set.
                if (_r.hasPendingLoadFileList())
                {
                    //未処理のリストロードがある場合。
                    startLoadFileList(
                        _r.getPendingLoadFileListCategory(),
                        _r.getPendingLoadFileListFinishToClass(),
                        _r.isPendingLoadFileListMaxCheckNeeded());
                }
                else
                {
                    if (_r.getFileAccessType() != ActivityDefine.FILE_ACCESS_TYPE_NIL){
                        startFileAccess();
                    }
                }
            }
            break;
        case -3:
            sender.startSDCardInsertAlert(this);
            break;
        case -4:
            sender.startInvalidMediaSelectionAlert(this);
            break;
        case -5:
            sender.showUSBWaitingAlert(this);
            break;
        case -6:
            sender.hideUSBWaitingAlert();
            break;
        }
    }

    /**
     * ファイル読み込み
     * @param finishToClass ファイル読み込み後に遷移するActivityクラス
     */
    protected boolean startLoadFile(
        FileInfoList fileInfoList,
        FileInfo fileInfo,
        Class finishToClass)
    {
        // Returns false without storing the target when the fragment cannot be created. On
        // success, onFinish pushes the target after loading.
        FragmentManager fm = this.getSupportFragmentManager();
        AsyncProgressFragment fragment =
            AsyncProgressFragment.createForFileLoading(
                fm, fileInfoList, fileInfo, 0);
        if (fragment == null){ return false; }

        this.setFinishToClass(finishToClass);
        fragment.show(fm, null);
        return true;
    }

    /**
     * ファイルリスト読み込みの開始
     * @param category ファイルカテゴリ
     * @param finishToClass ファイル読み込み後に遷移するActivityクラス
     * @param needMaxCheck ロード後に最大下降数のチェックが必要
     */
    protected void startLoadFileList(int category, Class finishToClass, boolean needMaxCheck)
    {
        // Category 1 skips the storage checks; any other category needs type 2 storage to be
        // accessible first.
        if (category != 1)
        {
            StorageController controller = prepareStorageController((byte) 2);
            if (controller == null)
            {
                return;
            }
            if (!controller.isAccessable())
            {
                // Saved so that state -2 in onStorageStateChange can restart this exact load once
                // access is granted; the alert's negative button clears it.
                _r.setPendingLoadFileList(category, finishToClass, needMaxCheck);
                startSaveStorageUnsetAlert();
                return;
            }
        }
        // Any earlier pending request is cleared before starting, so a replayed load does not run
        // twice.
        _r.clearPendingLoadFileList();
        FragmentManager fm = this.getSupportFragmentManager();
        AsyncProgressFragment fragment =
            AsyncProgressFragment.createForFileListLoading(
                fm, category, needMaxCheck);
        if (fragment == null){ return; }

        this.setFinishToClass(finishToClass);
        fragment.show(fm, null);
    }

    //
    //AsyncProgressFinish
    //
    /**
     * ファイルアクセス完了通知を受け取る。
     */
    @Override
    public void onFinish(AsyncProgressFragment sender)
    {
        // Fragments that belong to the FileController are handed back to it, so getFileController
        // must return a controller for them.
        if (sender.forFileController())
        {
            getFileController().onFinish(sender);
            return;
        }

        // When the fragment shows an error alert, no App state is updated and no navigation
        // happens.
        if (sender.startAlertIfNeeded(this) != null){ return; }

        App app = this.getApp();

        // Type 3 stores the loaded list. Type 1 sets the current file and applies its content to
        // the app. Type 4 stores a run result and, when the run was saved, the current file. Other
        // types go straight to navigation.
        switch (sender.getType())
        {
        case 3:
            //ファイルのリストを取得した場合。
            app.setCurrentFileInfoList(sender.getFileInfoList());
            break;
        case 1:
            {
                //ファイルの読み込みを行った場合。カレント設定を変更する。
                FileInfoList fileInfoList = sender.getFileInfoList();
                FileInfo fileInfo = sender.getResultFileInfo();
                app.setCurrentFileInfo(fileInfoList.getCategory(), fileInfo);
                //読み込んだ内容をアプリに反映する
                sender.getFileContentResolver().reflectApp(app);
            }
            break;
        case 4:
            {
                app.setCurrentRunResult(sender.getRunResult());

                FileInfoList fileInfoList = sender.getFileInfoList();
                //セーブしていな場合はnullが返る
                if (fileInfoList != null)
                {
                    app.setCurrentFileInfo(
                        fileInfoList.getCategory(), sender.getResultFileInfo());
                }
            }
            break;
        }

        //ActivityをPushする
        this.pushFinishToActivity();
    }

    //
    //ハードウェアチェック
    //
    public void startHardwareCheckingConnection(boolean withAlert)
    {
        // Kept so that the hardware alert's retry button restarts the check with the same setting.
        _r.setHardwareStartCheckingErrorEnabled(withAlert);

        // One AlertManager is created per resource and reused. Its spinner is shown before the
        // check starts and removed in onStartingFinish.
        AlertManager alertManager = _r.getHardwareCheckingModalAlertManager();
        if (alertManager == null)
        {
            alertManager = new AlertManager(1);
            boolean stopping = _r.isStopping();
            //stoppingの場合はnullを設定しておき、アラートを表示しようとしても
            //無理やり表示させない。
            //stoppingでない場合はthisを応答先として表示させる。
            if (!stopping)
            {
                alertManager.setAppearer(this);
            }
            // While stopping, no appearer is set and appearing is disabled; onResume later
            // attaches this Activity as the appearer.
            alertManager.setAppearableState(!stopping);
            _r.setHardwareCheckingModalAlertManager(alertManager);
        }
        alertManager.appearAlert();

        HardwareManager manager = getApp().getHardwareManager();
        manager.setBicycleRecordFinisher(null);
        manager.startCheckConnection(
            this,
            this,
            this.getBicycleControllerCommand(),
            withAlert);
    }

    @Override
    public final void onStartingFinish(HardwareManager sender, int errorCode)
    {
        // Assumes startHardwareCheckingConnection already created the manager. The spinner is
        // closed before any early return, so it never stays up.
        _r.getHardwareCheckingModalAlertManager().disappearAlert();

        //エラーアラートが出ている場合は何もしない。
        if (_r.isErrorAlertExists()){ return; }

        //キャンセルの場合
        if (errorCode == -2){ return; }

        //エラーがあるなら後は勝手にアラートが出てくれる
        //正常でもgetErrorCodeは-1を返すようにするので-1の場合は正常フラグが立っていることを意味する。

        //errorCodeを設定して後はAlertに任せる
        getApp().getHardwareManager().getListenerController().setErrorCode(errorCode);

        // The code set above, -1 when normal, is what doResumeTask reads, whether it runs now or
        // later from onResumeFragments.
        if (_r.isStopping())
        {
            //モーダル消えた時点でstoppingになっている可能性があるので、
            //復帰まで待機させる。

            //再開タスクがあることを記録しておく。
            _r.setResumeTaskExists(true);
        }
        else
        {
            //復帰して、タイミングが合っているので同期的に実行される。
            doResumeTask();
        }
    }

    protected void doResumeTask()
    {
        if (_r.isErrorAlertExists())
        {
            //複数処理の場合を考慮
            return;
        }
        int errorCode = getApp().getHardwareManager().getListenerController().getErrorCode();
        // On error the finish-to target is dropped, so the screen stays where it is under the
        // error alert. On success (-1) the screen remembered by setFinishToClass is opened.
        if (errorCode >= 0)
        {
            _r.setFinishToClass(null);
            this.startErrorAlertIfNeeded(errorCode);
        }
        else
        {
            this.pushFinishToActivity();
        }
    }

    @Override
    public AlertController
        appearAlert(AlertManager alert)
    {
        // Called by AlertManager when it may show its alert. It returns a spinner alert with no
        // button title, which disappearAlert later closes.
        AlertController alertController = new AlertController();
        //Spinnerを回転させる
        SpinningAlertViewCreater creater = new SpinningAlertViewCreater();
        alertController.startWithAlertView(
            this,
            creater,
            R.string.deviceConnectAlertTitle,
            R.string.deviceConnectAlertMessage,
            0, null);

        return alertController;
    }

    @Override
    public void onHardwareError(int errorCode)
    {
        //既にエラーがある場合はチェック
        //または停止中の場合は同期させた方が良いので何もしない。
        if (!_r.isErrorAlertExists() && !_r.isStopping())
        {
            // Reads the current code from the listener controller instead of the argument, which
            // is the same source doResumeTask and onWindowFocusChanged use.
            startErrorAlertIfNeeded(getApp().getHardwareManager().getListenerController().getErrorCode());
        }
    }

    /**
     * Returns true only when a new alert was started. A negative code, a destroyed Activity or an
     * alert already showing all give false.
     */
    protected boolean startErrorAlertIfNeeded(int errorCode)
    {
        //エラーがあるならアラートを開始する
        if (errorCode >= 0 && _r != null && !_r.isErrorAlertExists())
        {
            _r.setErrorAlertExists(true);

            AlertController alert = new AlertController();
            alert.setIntTag(ActivityDefine.ALERT_TYPE_ERROR);
            Resources res = this.getResources();
            // Its single button is handled by the ALERT_TYPE_ERROR case of onButtonClick, which
            // resets the error code and returns home.
            alert.startWithAlertView(
                this,
                res.getString(R.string.errorAlertTitle),
                this.createErrorMessage(errorCode),
                res.getString(R.string.deviceNotConenctAlertReturnHomeButton));

            return true;
        }

        return false;
    }

    private String createErrorMessage(int errorCode)
    {
        // The error letter is computed as 'A' plus the category, an int code point, and the
        // remainder is padded to two digits. For example, 312 gives category 3 and prints "D12",
        // 301 prints "D01", and 2705 gives category 27 and prints "?05".
        Object eStr = '?';
        //カテゴリが26以上の場合は?になる
        int category = errorCode / 100;
        if (category < 26)
        {
            eStr = 'A' + category;
        }

        String errorCodeStr = StringTool.format("%c%02d", eStr, errorCode % 100);

        return this.getResources().getString(R.string.errorAlertMessage, errorCodeStr);
    }

    //
    //アラートインタフェースを実装
    //
    @Override
    public void onButtonClick(
        AlertController sender,
        int buttonIndex)
    {
        // Alerts are routed by their int tag. File and storage tags are forwarded to their
        // controllers, and the rest are handled here.
        switch (sender.getIntTag())
        {
        case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_QUIT_CONFIRM:
        case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_OVERRIDE_CONFIRM:
        case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_ILLEGAL_CHARACTER:
            getFileController().onButtonClick(sender, buttonIndex);
            break;
        case ActivityDefine.ALERT_TYPE_POWER_CHARGING:
            // Dismissing the charging alert resets the shared error code, turns keep-screen-on
            // back on and returns home. On HomeActivity itself it runs the power check again, so
            // the alert comes back after the delay if the device is still unplugged.
            getApp().getHardwareManager().getListenerController().setErrorCode(-1);
            _r.setErrorAlertExists(false);
            setKeepScreenOn(true);
            if (!this.popActivityToHome())
            {
                this.startPowerCheck();
            }
            break; 
        case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_WRITE_SETTING:
        case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_PERMISSIONS:
        case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS:
        case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_INVALID_STORAGE:
            {
                StorageController ctrl = _r.getStorageController();
                if (ctrl != null){
                    ctrl.onButtonClick(sender, buttonIndex);
                }
            }
            break;
        case ActivityDefine.ALERT_TYPE_ERROR:
            //異常発生時に出すアラート。
            getApp().getHardwareManager().getListenerController().setErrorCode(-1);
            _r.setErrorAlertExists(false);
            // Same reset as the charging alert. stopBike is called only when a pop to HomeActivity
            // actually happened.
            if (!popActivityToHome())
            {
                startPowerCheck();
            }
            else
            {
                this.getApp().getHardwareManager().stopBike();
            }
            break;
        case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_SAVE_STORAGE_UNSET:
            //保存ストレージが設定されていない。
            if (buttonIndex != 0)
            {
                //続行
                //保存ストレージを要求する・・
                StorageController ctrl = _r.getStorageController();
                if (ctrl != null){
                    // The listener is reattached before the request, so that the -2 ready state
                    // can replay the pending list load.
                    ctrl.restartPermissionRequest();
                    ctrl.setOnStorageStateChangeListener(this);
                    ctrl.requestPermissions(this);
                }
            }
            else
            {
                //確定保留
                _r.clearPendingLoadFileList();
            }
            break;
        case ActivityDefine.ALERT_TYPE_RETURN_HOME:
            if (buttonIndex != 0)
            {
                this.popActivityToHome();
            }
            break;
        //接続エラーアラートからの遷移
        case ActivityDefine.ALERT_TYPE_HARDWARE:
            // Index 0 retries the connection check with the remembered alert setting; any other
            // index returns home.
            if (buttonIndex == 0){
                this.startHardwareCheckingConnection(_r.isHardwareStartCheckingErrorEnabled());
            }
            else
            {
                this.popActivityToHome();
            }
            break;
        }
    }

    @Override
    public boolean onFinish(InputController sender, boolean isCanceled)
    {
        // Stays true for every tag handled here; the file-controller tags return their own result
        // directly.
        boolean ok = true;
        switch (sender.getIntTag())
        {
            case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME:
            case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL:
                return getFileController().onFinish(sender, isCanceled);
            case ActivityDefine.INPUT_TAG_LANGUAGE_SELECT:
                if (!isCanceled && sender.isValueChanged())
                {
                    // The single enum input holds a position in the App locale list, in the same
                    // order that countryDialog used to build the names.
                    Locale locale = App.getApp().getLocaleList().getLocaleAt(
                        sender.getIntegerValueAtIndex(0));
                    if (setLocale(locale))
                    {
                        // The empty Configuration only triggers onConfigurationChanged, which
                        // restarts the Activity when the language button exists, so layouts are
                        // inflated again with the new resources.
                        onConfigurationChanged(new Configuration());
                    }
                }
                break;
            default:
                MethodLog.e("IntTagが未対応");
                break;
        }
        return ok;
    }

    protected FileController getFileController()
    {
        // Screens that start file-controller fragments, alerts or inputs must override this,
        // because the base returns null.
        return null;
    }

    protected void startUnimplementedAlert()
    {
        // An untagged placeholder alert with a single OK button.
        new AlertController().startWithAlertView(
            this,
                "未実装",
            null,
            "OK",
            null);
    }

    //
    //PowerConnectionRecevier
    //
    private static class PowerConnectReceivier extends BroadcastReceiver
    {
        private IntentFilter _filter;

        /**
         * Holds the Activity strongly. It is registered in onResumeFragments and unregistered in
         * onPause through setPowerReceiver.
         */
        private BaseActivity _activity;

        public PowerConnectReceivier(
            BaseActivity activity)
        {
            _activity = activity;
        }

        public IntentFilter getIntentFilter()
        {
            // The filter is built once on first use and reused for every later registration.
            if (_filter == null)
            {
                _filter = new IntentFilter();
                _filter.addAction(Intent.ACTION_POWER_CONNECTED);
                _filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            }
            return _filter;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // checkFlag true marks the intent as a live broadcast rather than the sticky read from
            // startPowerCheck.
            _activity.receivePower(intent, true);
        }
    }

    /**
     * Main-looper handler, so the delayed alert runs on the UI thread. The runnable is kept in one
     * field so removeCallbacks can find it.
     */
    private final Handler _powerAlertHandler = new Handler(Looper.getMainLooper());
    private PowerConnectReceivier _powerReceiver;
    private final Runnable _powerDisconnectAlertRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startPowerDisconnectAlertIfNeeded();
        }
    };

    //
    //Languageボタン
    //
    private LinearLayout _languageButton;
    private LinearLayout _changeButtonScale;
    //

    protected void setupLanguageButton()
    {
        // Needs setupBars to have found a top bar. Once the button exists, later calls do nothing.
        if (_topBar == null) return;

        if (_languageButton != null) { return; }

        //多国語データをプリファレンスから読み込む
        setLocale(Preferences.getDefault().getCountryCode());

        //ボタンの表示テキスト変更
        FrameLayout layout =
            (FrameLayout)_topBar.getLayout().getChildAt(0);

        Context context = this;
        //ボタンをレイアウトに追加する
        View view = LayoutInflater
            .from(context)
            .inflate(R.layout.view_language_button, layout);
        //表示状況に合わせて見た目調整
        TextView tv = (TextView)view.findViewById(R.id.language_name);
        Locale loc = Locale.getDefault();
        LocaleList list =  getApp().getLocaleList();
        // The button shows the name of the next locale in the list and wraps around. With 3
        // locales and the current one at index 2, index 3 wraps to 0.
        int index = list.searchIndexWithLocale(loc) + 1;
        if(index >= list.getLocaleCount())
        {
            index = 0;
        }
        loc = list.getLocaleAt(index);
        // Each language name is rendered in that locale's own language.
        String LangName = loc.getDisplayLanguage(loc);
        tv.setText(LangName);

        _languageButton = (LinearLayout)view.findViewById(R.id.language_views);
        _languageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                countryDialog();
            }
        });
    }

    protected boolean setLocale(String lang)
    {
        // Builds a language-only Locale from the stored code, which the overload then compares
        // with the current default.
        return setLocale(new Locale(lang));
    }

    protected boolean setLocale(Locale loc)
    {
        Locale oldLocale = Locale.getDefault();
        // An equal locale returns false, so callers skip the restart.
        if (oldLocale.equals(loc))
        {
            return false;
        }
        //デフォルトのロケールを変更する
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.setLocale(loc);
        Context appContext = this.getApplicationContext();
        Resources appResource = this.getResources();
        appResource.updateConfiguration(
            config, appContext.getResources().getDisplayMetrics());
        // Only getLanguage() is persisted below, so a Locale such as ja_JP is saved as ja and
        // later restored by setupLanguageButton as a language-only Locale.
        Locale locale = Locale.getDefault();
        MethodLog.d("loc:%s lang:%s", locale.toString(), locale.getLanguage());

        //設定を保存する
        Preferences.getDefault().setCountryCode(locale.getLanguage());
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (_languageButton != null)
        {
            // Restarts the Activity that holds the button by finishing it and starting its own
            // Intent. Nothing happens when the button was never set up.
            Activity activity = (Activity)_languageButton.getContext();
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
            return;
        }
    }

    /**
     * 国選択ダイアログ
     */
    protected void countryDialog()
    {
        Locale oldLocale = Locale.getDefault();

        LocaleList localeList = getApp().getLocaleList();
        int localeCount = localeList.getLocaleCount();

        // Stays 0 when the current default locale is not in the list, so the first entry is
        // preselected.
        int selectedIndex = 0;

        //ロケールリストから多国語名のリストを生成
        String[] localeNames = new String[localeCount];
        for (int si = 0;si < localeCount; si++)
        {
            Locale locale = localeList.getLocaleAt(si);
            localeNames[si] = locale.getDisplayLanguage(locale);
            if (oldLocale.equals(locale))
            {
                selectedIndex = si;
            }
        }

        // The top bar's context must be a FragmentActivity. The choice comes back through onFinish
        // with INPUT_TAG_LANGUAGE_SELECT. This dialog opens only from the language button, which
        // exists only when a top bar was found.
        FragmentActivity topAdtivity = (FragmentActivity) _topBar.getContext();
        Resources res = topAdtivity.getResources();

        InputController inputController = InputController.create(
                res,
                R.string.countrySelect);
        inputController.setIntTag(ActivityDefine.INPUT_TAG_LANGUAGE_SELECT);

        inputController.addEnumInput("", "", localeNames, selectedIndex, 100);

        inputController.setOKButtonTitle(
                res,
                R.string.countrySelect_OK);
        inputController.setCancelButtonTitle(
                res,
                R.string.countrySelect_Cancel);

        inputController.start(topAdtivity);
    }
}
