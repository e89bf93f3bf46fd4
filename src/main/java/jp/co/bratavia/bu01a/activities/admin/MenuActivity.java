/*
 * Builds the administrator menu from the current app mode's item ids, dropping the program and
 * data list entries when their activities report themselves disabled, and routes each tap to a
 * settings activity, an alert, or a hardware or storage flow. Items that need a bike connection
 * start a connection check when no bicycle controller exists, using the screen resource stored by
 * resourcePrepared. The software update item prepares storage and requests permissions;
 * startFileAccess then finds an update package on mounted storage and hands its content URI to an
 * ACTION_VIEW intent with the APK MIME type. onButtonClick turns the date and sleep alerts into
 * system settings screens.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.AppEnvironment;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivity;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivityResource;
import jp.co.bratavia.bu01a.activities.ocl.FirmwareUpdateActivity;
import jp.co.bratavia.bu01a.activities.ocl.OCLMenuActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.storage.StorageInfo;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.io.storage.DocumentStorageAccessor;
import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.util.ListTool;

/**
 * 管理者メニューアクティビティ
 */
public final class MenuActivity extends ThatNameActivity
    implements AdapterView.OnItemClickListener {
    /** メニューID。有効化・制限解除 */
    public static final int MENU_ID_ENABLE_SETTER = 0;
    /** メニューID。スリープ設定 */
    public static final int MENU_ID_SLEEP = 1;
    /** メニューID。保守点検 */
    public static final int MENU_ID_MAINTENANCE = 2;
    /** メニューID。プログラム一覧 */
    public static final int MENU_ID_PROGRAM_LIST = 3;
    /** メニューID。データ一覧 */
    public static final int MENU_ID_DATA_LIST = 4;
    /** メニューID。データ設定 */
    public static final int MENU_ID_DATA_CONFIG = 5;
    /** メニューID。メニュー設定 */
    public static final int MENU_ID_MENU_CONFIG = 6;
    /** メニューID。最低回転数設定 */
    public static final int MENU_ID_MINIMUM_RPM = 7;
    /** メニューID。日付設定 */
    public static final int MENU_ID_DATETIME_SETTING = 8;
    /** メニューID。音設定 */
    public static final int MENU_ID_SOUND_SETTING = 9;
    /** メニューID。ソフトウェアアップデート */
    public static final int MENU_ID_UPDATE = 10;
    /** メニューID。ファームウェアバージョンアップ */
    public static final int MENU_ID_FARM_UPDATE = 11;
    /** メニューID。接続設定 */
    public static final int MENU_ID_CONNECTION_SETTING = 12;
    /** メニューID。トルクフィニッシャーの設定 */
    public static final int MENU_ID_TORQUE_FINISHER_SETTING = 13;
    /** メニューID。ファームウェアアップデート */
    public static final int MENU_ID_BIKE_FIRMWARE_UPDATE = 14;
    /** メニューID。データ移行 */
    public static final int MENU_ID_DATA_MIGRATION = 15;

    /** 一覧の項目ID */
    private int[] _idArray;

    /** 画面リソース */
    private ThatNameActivityResource resource;

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * 生成時の処理を行います。
     *
     * @param savedInstanceState 前回保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);
        setupBars();
        // Titles are indexed by MENU_ID value, so this array's order must follow the constants 0
        // to 15.
        int[] titles = {
            R.string.sceneTitleAdminEnableSetter,
            R.string.sceneTitleAdminSleepSetting,
            R.string.sceneTitleAdminMaintenance,
            R.string.sceneTitleAdminProgramListMenu,
            R.string.sceneTitleAdminDataListMenu,
            R.string.sceneTitleAdminDataConfig,
            R.string.sceneTitleAdminMenuConfig,
            R.string.sceneTitleAdminMinimumRPMSetting,
            R.string.sceneTitleAdminDateTimeSetting,
            R.string.sceneTitleAdminSoundSetting,
            R.string.sceneTitleAdminUpdate,
            R.string.sceneTitleAdminFirmUpdate,
            R.string.sceneTitleAdminConnectionSetting,
            R.string.sceneTitleTorqueFinisherSetting,
            R.string.sceneTitleAdminBikeFirmwareUpdate,
            R.string.sceneTitleAdminDataMigration,
        };
        AppMode appMode = AppMode.getCurrentAppMode();
        // The app mode supplies which ids appear and in what order; each id must lie in 0 to 15 to
        // index titles.
        int[] appModeIdArray = appMode.createAdminMenuItemIdArray();
        final int LEN = appModeIdArray.length;
        List<Integer> entrys = new ArrayList<>(LEN);
        List<Integer> ids = new ArrayList<>(LEN);

        //---- エントリーを作成する
        for ( int idx : appModeIdArray ){
            boolean isGood;
            switch (idx) {
                case (MENU_ID_PROGRAM_LIST):
                // Program and data list items are kept only when their activity classes report
                // themselves enabled; every other id is kept.
                isGood = ProgramListMenuActivity.isActivityEnabled();
                break;
                case (MENU_ID_DATA_LIST):
                isGood = DataListMenuActivity.isActivityEnabled();
                break;
                default:
                isGood = true;
                break;
            }
            if ( isGood != false ){
                // entrys and ids grow in step, so list position i maps to menu id ids.get(i).
                entrys.add(titles[ idx ]);
                ids.add(idx);
            }
        }
        // _idArray is what onItemClick uses to turn a click position back into a menu id.
        _idArray = ListTool.toArray(ids, (int[]) null);

        //---- エントリー数をチェックしてタイトルリソースを決定する
        int[] resTitles = null;
        // 0x10 is 16, the length of titles, so resTitles is set only when every menu entry
        // survived the filter; otherwise null is passed to ListTool.toArray.
        if ( entrys.size() == 0x10 ){
            resTitles = titles;
        }

        //---- Listビューの設定
        Adapter adapter = new Adapter(
            this, R.layout.cell_menu_button_narrow,
            ListTool.toArray(entrys, resTitles));
        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //---- debugボタン設定
        setBottomBarDebugButton("Acmeメニュー");
    }

    /**
     * 画面情報を準備したことを通知します。
     * @param _contents 画面情報
     * @param listener IDリスナー
     * @param isDefined 画面情報が定義されているか否か
     */
    @Override
    public void resourcePrepared(final ControllerResourceHolder _contents,
                                 final ControllerResourceHolder.IdentifierListener listener,
                                 final boolean isDefined) {
        super.resourcePrepared(_contents, listener, isDefined);
        // The listener is kept as the screen resource; onItemClick calls setFinishToClass on it,
        // so the maintenance and firmware paths need this method to have run first.
        resource = (ThatNameActivityResource) listener;
    }

    /**
     * 戻るボタンを処理します。
     * @return 戻るボタンを処理したか否か
     */
    @Override
    public boolean onBackButtonClick() {
        // The back button always dismisses to HomeActivity and reports the press as handled.
        dismissActivity(HomeActivity.class, 2);
        return true;
    }

    /**
     * ボトムバーのボタンがクリックされたことを知らせます。
     *
     * @param id ボタンＩｄ
     * @return ボタン処理を行ったか否か
     */
    @Override
    protected boolean onBottomBarButtonClick(int id) {
        // Every bottom bar button id leads to startChangeThatName, whichever button was pressed.
        startChangeThatName();
        return true;
    }

    /**
     * ボトムバーのデバッグボタンをクリックしたことを知らせます。
     *
     * @return デバッグボタン処理を行ったか否か
     */
    @Override
    protected boolean onBottomBarDebugButtonClick() {
        //---- デバッグ用メニュー画面へ遷移する
        presentActivity(OCLMenuActivity.class, 0);
        // The debug button pushes no admin screen; it presents OCLMenuActivity and reports the
        // click as handled.
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * アダプタービュー内のアイテムがクリックされた時の処理を行います。
     * @param parent アダプタービュー
     * @param view ビュー
     * @param position 位置情报
     * @param id ID
     */
    @SuppressWarnings("MagicNumber")
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position maps through _idArray, filled in onCreate in list order, so filtered-out items
        // never shift the ids.
        int idx = _idArray[ position ];
        Class classForSerializable;
        switch (idx) {
            case (MENU_ID_ENABLE_SETTER):
            classForSerializable = ModeEnableSettingActivity.class;
            break;
            case (MENU_ID_SLEEP):
            // When the environment disallows sleep control, an alert tagged
            // ALERT_TYPE_SLEEP_TIME_SETTING is shown instead; its button opens the system display
            // settings in onButtonClick.
            if ( AppEnvironment.getDefault().isSleepControlEnabled()
                 == false ){
                //---- この機種ではスリープ設定が行えない
                AlertController alert = new AlertController();
                alert.setIntTag(ActivityDefine.ALERT_TYPE_SLEEP_TIME_SETTING);
                alert.startWithAlertView(
                                         this, R.string.sleepTimeSettingAlertTitle,
                                         R.string.sleepTimeSettingAlertMessage,
                                         R.string.ok);
                return;
            }
            classForSerializable = SleepSettingActivity.class;
            break;
            case (MENU_ID_MAINTENANCE):
            classForSerializable = MaintenanceActivity.class;
            // With a bicycle controller present the maintenance screen is pushed directly; without
            // one the resource records MaintenanceActivity as its finish target and a connection
            // check starts instead.
            if ( getApp().getHardwareManager().getBicycleController()
                != null ){
                break;
            }
            resource.setFinishToClass(MaintenanceActivity.class);
            startHardwareCheckingConnection(false);
            return;
            case (MENU_ID_PROGRAM_LIST):
            classForSerializable = ProgramListMenuActivity.class;
            break;
            case (MENU_ID_DATA_LIST):
            classForSerializable = DataListMenuActivity.class;
            break;
            case (MENU_ID_DATA_CONFIG):
            classForSerializable = DataConfigActivity.class;
            break;
            case (MENU_ID_MENU_CONFIG):
            classForSerializable = MenuConfigActivity.class;
            break;
            case (MENU_ID_MINIMUM_RPM):
            classForSerializable = MinimumRPMSettingActivity.class;
            break;
            case (MENU_ID_DATETIME_SETTING):
            if ( AppEnvironment.getDefault().isTimeDateControlEnabled()
                 == false ){
                // The alert's tag makes onButtonClick open the system date settings when its
                // button is pressed.
                AlertController alert = new AlertController();
                alert.setIntTag(ActivityDefine.ALERT_TYPE_TIME_SETTING);
                alert.startWithAlertView(this,
                                         R.string.timeSettingAlertTitle,
                                         R.string.timeSettingAlertMessage,
                                         R.string.ok);
                return;
            }
            classForSerializable = DateTimeSettingActivity.class;
            break;
            case (MENU_ID_SOUND_SETTING):
            classForSerializable = SoundSettingActivity.class;
            break;
            case (MENU_ID_UPDATE):
            // The update item pushes no activity: it prepares storage, marks read access and asks
            // for permissions with this activity listening for storage state changes; the package
            // handling lives in startFileAccess.
            StorageController sc = prepareStorageController((byte) 4);
            setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_READ);
            sc.setOnStorageStateChangeListener(this);
            sc.requestPermissions(this);
            return;
            case (MENU_ID_FARM_UPDATE):
            if ( getApp().getHardwareManager().getBicycleController()
                == null ){
                // Unlike the maintenance item, no finish target is set here, and two toasts from
                // string resources are shown after the connection check starts.
                resource.setFinishToClass(null);
                startHardwareCheckingConnection(false);
                final Resources resources = getResources();
                showToast(this, resources.getString(R.string.sysDialogOnceAgain));
                showToast(this, resources.getString(R.string.sysDialogPleasePermission));
                return;
            }
            classForSerializable = FirmUpdateActivity.class;
            break;
            case (MENU_ID_TORQUE_FINISHER_SETTING):
            classForSerializable = TorqueFinisherSettingActivity.class;
            break;
            case (MENU_ID_CONNECTION_SETTING):
            classForSerializable = SettingConnectionActivity.class;
            break;
            case (MENU_ID_BIKE_FIRMWARE_UPDATE):
            classForSerializable = FirmwareUpdateActivity.class;
            break;
            case (MENU_ID_DATA_MIGRATION):
            classForSerializable = DataMigrationActivity.class;
            break;
            default:
            // Only ids outside the handled cases reach here, and they lead to
            // startUnimplementedAlert below.
            classForSerializable = null;
            break;
        }

        //---- 遷移処理
        if ( classForSerializable == null ){
            startUnimplementedAlert();
        } else {
            pushActivity(classForSerializable);
        }
    }

    /**
     * 黒文字のトーストを表示します。
     * @param context コンテキスト
     * @param word 表示テキスト
     */
    @SuppressWarnings({"checkstyle:LocalVariableName","AvoidInlineConditionals","MagicNumber"})
    private void showToast(final Context context, final String word){
        Toast toast = Toast.makeText(context, word, Toast.LENGTH_SHORT);
        final View view = toast.getView();
        // getView can return null, so the black text color is applied only when the default
        // message TextView is found; the toast is shown either way.
        final TextView text = (view != null) ? (TextView) view.findViewById(android.R.id.message) : null;
        if ( text != null)
        {
            text.setTextColor(Color.BLACK);
        }
        toast.show();
    }

    /**
     * ファイルアクセスを開始します。
     */
    @Override
    protected void startFileAccess() {
        final StorageManager manager = StorageManager.getStorageManager();
        StorageInfo updateInfo = manager.getUpdateStorageInfo();
        // A missing storage info, a missing accessor or an unmounted medium each give the USB
        // not-connected alert.
        if ( updateInfo == null || updateInfo.getStorageAccessor() == null
             || updateInfo.isMounted() == false ){
            //---- USBストレージはマウントされていない
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.usbMemoryNotConnectedAlertTitle,
                                     R.string.usbMemoryNotConnectedAlertMessage,
                                     R.string.ok);
            return;
        }
        //---- 更新ファイル取得
        StorageAccessor updateAccessor = manager.createUpdatePackageStorageAccessor();
        if ( updateAccessor == null ){
            //---- 更新ファイルが存在しない
            manager.clearUpdateMediaUri();
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.adminUpdateFailedAlertTitle,
                                     R.string.adminUpdateNotExistsPackageAlertMessage,
                                     R.string.ok, null);
            return;
        }

        //---- 取得したアクセッサからURIを取得
        Uri uri;
        if ( updateAccessor instanceof DocumentStorageAccessor ){
            // Document storage exposes its URI through getDocumentUri; every other accessor uses
            // getUri.
            uri = ((DocumentStorageAccessor) updateAccessor).getDocumentUri();
        } else {
            uri = updateAccessor.getUri();
        }
        if ( uri == null ){
            //---- 更新ファイルが存在しない
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.adminUpdateFailedAlertTitle,
                                     R.string.adminUpdateNotExistsPackageAlertMessage,
                                     R.string.ok, null);
            return;
        }
        String scheme = uri.getScheme();
        if ( scheme == null ){
            //---- 取得したURIのスキームが無い
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.adminUpdateFailedAlertTitle,
                                     R.string.adminUpdateNotExistsPackageAlertMessage,
                                     R.string.ok, null);
            return;
        }
        // Only content URIs go to the view intent; file, missing and unknown schemes all give the
        // same failure alert.
        if ( "file".equalsIgnoreCase(scheme) ){
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.adminUpdateFailedAlertTitle,
                                     R.string.adminUpdateNotExistsPackageAlertMessage,
                                     R.string.ok, null);
            return;
        } else if ( "content".equalsIgnoreCase(scheme) ){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                                  "application/vnd.android.package-archive");
            // The read grant lets the receiving app open the content URI, and NEW_TASK starts it
            // in its own task.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            //---- 更新Uriは不要になったので破棄
            manager.clearUpdateMediaUri();
        } else {
            //---- 不明なスキーム
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                                     this, R.string.adminUpdateFailedAlertTitle,
                                     R.string.adminUpdateNotExistsPackageAlertMessage,
                                     R.string.ok, null);
            return;
        }

    }

    /**
     * アラートのボタンがアクションされたことを知らせます。
     * @param alert アラートコントローラー
     * @param index ボタンのインデックス
     */
    @Override
    public void onButtonClick(final AlertController alert, final int index) {
        int tag = alert.getIntTag();
        switch (tag) {
            // Each alert tag set in onItemClick maps to a system settings screen; any other tag
            // goes to the base class.
            case (ActivityDefine.ALERT_TYPE_TIME_SETTING):{
                    //---- 日付設定変更
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_DATE_SETTINGS);
                    startActivity(intent);
            }
            break;
            case (ActivityDefine.ALERT_TYPE_SLEEP_TIME_SETTING):{
                    //---- スリープ設定変更
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    startActivity(intent);
            }
            break;
            default:
            super.onButtonClick(alert, index);
            break;
        }
    }

    /**
     * 管理者モードか否かを返します。
     * @return 管理者モードの場合<code>true</code>を返す
     */
    @Override
    public boolean isAdmin() {
        // Marks this menu as an admin screen for the base class.
        return true;
    }

    /**
     * ハードウェアエラーを受信するか否かを返します。
     * @return <code>false</code>を返す
     */
    @Override
    protected boolean isHardwareErrorReceivingEnabled() {
        // Returning false tells the base class not to deliver hardware errors to this menu.
        return false;
    }
}
