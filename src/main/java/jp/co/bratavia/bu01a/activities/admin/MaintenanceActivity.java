/*
 * Shows a maintenance menu whose items come from the current app mode and, when one is picked,
 * overlays a StateView in _stateBase that displays live bike data. onStart installs a maintenance
 * control delegate on the bicycle controller, registers this activity for heart-rate, info, pedal
 * and end-of-batch callbacks, and starts warm-up. onStop removes the overlay, the delegate and the
 * listeners; willPopActivity clears the delegate and stops the bike. The receive callbacks only
 * cache values and set bits in _receiveMask, and onHardwareFinishReceiveData then pushes just the
 * flagged values to the shown StateView and clears the mask.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateHolder;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.hardware.HardwareListenerController;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.maintenance.MaintenanceHardwareBicycleControlDelegate;
import jp.co.bratavia.bu01a.view.maintenance.StateView;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.alert.AlertController;

/**
 * 保守点検のアクティビティ
 */
public final class MaintenanceActivity extends BaseActivity
    implements AdapterView.OnItemClickListener,
    HardwareListeners.OnHardwareReceiveHeartRateListener,
    HardwareListeners.OnHardwareReceiveInfoListener,
    HardwareListeners.OnHardwareReceivePedalListener,
    HardwareListeners.OnHardwareFinishReceiveDataListener {
    /** メニュー項目ID。心拍数 */
    public static final int MENU_ITEM_ID_HEART_RATE = 0;
    /** メニュー項目ID。センサ接続状态 */
    public static final int MENU_ITEM_ID_SENSOR = 1;
    /** メニュー項目ID。ペダル回転状態 */
    public static final int MENU_ITEM_ID_PEDAL = 2;
    /** メニュー項目ID。温度 */
    public static final int MENU_ITEM_ID_TEMPERATURE = 3;
    /** メニュー項目ID。 運転状况 */
    public static final int MENU_ITEM_ID_OPERATING_STATUS = 4;
    /** メニュー項目ID。 電池情報 */
    public static final int MENU_ITEM_ID_BATTERY_STATUS = 5;
    /** メニュー項目ID。 本体情報 */
    public static final int MENU_ITEM_ID_SYSTEM_INFO = 6;

    /** 受信マスク。 心拍数 */
    private static final int IS_HEART_RATE_RECEIVED = 1;
    /** 受信マスク。 ペダル位置 */
    private static final int IS_PEDAL_POS_RECEIVED = 2;
    /** 受信マスク。 ローター温度 */
    private static final int IS_ROTOR_TEMPERATURE_RECEIVED = 4;
    /** 受信マスク。 ステータ温度 */
    private static final int IS_STATER_TEMPERATURE_RECEIVED = 8;
    /** 受信マスク。 センサ接続状態 */
    private static final int IS_SENSOR_CONNECTED_RECEIVED = 16;


    /** ステートビュー */
    private StateView _stateView;
    /** ステートビューのベースビュー */
    private FrameLayout _stateBase;
    /** メニュー項目IDの一覧 */
    private int[] _idArray;
    /** タイトルテキストID */
    private int[] _titleTextIdArray;
    /** OKボタンID */
    private int _okButtonId = -1;
    /** 心拍数データ保持 */
    private HeartRateHolder _hrHolder;
    /** ペダル位置 */
    private short _pedalPos = -1;
    /** ロータ温度 */
    private float _rotorTemp = -1f;
    /** ステータ温度 */
    private float _staterTemp = -1f;
    /** センサー接続状態 */
    private int _sensorConnection = 0x0003;

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * 心拍数をチェックするか否かを返します。
     *
     * @return 心拍数チェックの有無
     */
    @Override
    public boolean isHeartRateCheckingEnabled() {
        // Heart-rate checking follows whether onCreate created _hrHolder, which happens only when
        // the app mode's menu includes MENU_ITEM_ID_HEART_RATE.
        return (_hrHolder != null) ? true : false;
    }


    //----------------------------------------------------------------------------------------------------------------//
    /**
     * 生成時の処理を行います。
     *
     * @param savedInstanceState 前回保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_maintenance);
        setupBars();
        // _stateBase is the container that startMode adds each StateView to and that hideStateView
        // removes it from.
        _stateBase = (FrameLayout) findViewById(R.id.stateBase);

        //---- タイトルテキストID設定
        _titleTextIdArray = new int[]{
            R.string.maintenanceMenuItemHeartRate,
            R.string.maintenanceMenuItemSensor,
            R.string.maintenanceMenuItemPedal,
            R.string.maintenanceMenuItemTemperature,
            R.string.sceneTitleAdminOperatingStatus,
            R.string.maintenanceMenuItemBatteryInfo,
            R.string.maintenanceMenuItemSystemInfo,
        };

        //---- リストアイテム設定
        AppMode appMode = AppMode.getCurrentAppMode();
        // The app mode decides which items appear and in what order; _idArray maps each list
        // position to a MENU_ITEM_ID value, which onItemClick passes to startMode.
        _idArray = appMode.createMaintenanceMenuItemIdArray();
        final int LEN = _idArray.length;
        boolean existsHrMode = false;
        int[] titleIds = new int[LEN];
        for ( int i = 0; i < LEN; ++i ){
            int index = _idArray[ i ];
            if ( index == MENU_ITEM_ID_HEART_RATE ){
                existsHrMode = true;
            }
            // Each id indexes _titleTextIdArray, whose order follows the MENU_ITEM_ID constants 0
            // to 6; for example an app mode array {2, 5} lists the pedal title and then the
            // battery info title.
            titleIds[ i ] = _titleTextIdArray[ index ];
        }

        //---- 心拍数項目がある場合のみ心拍データ保持を生成
        if ( existsHrMode == true ){
            // Created only here, so a non-null _hrHolder means the heart-rate item is listed;
            // startMode's heart-rate branch relies on this when it uses _hrHolder without a null
            // check.
            _hrHolder = new HeartRateHolder();
        }

        //---- Listビューの設定
        ListView listView = (ListView)findViewById(R.id.list);
        // The adapter shows titleIds in the same order as _idArray, so one click position indexes
        // both.
        Adapter adapter = new Adapter(this, R.layout.cell_menu_button_narrow, titleIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 電源情報を受信したことを知らせます。
     * @param data 受信した電源情報
     * @param isPluggedAC AC電源接続の有無
     */
    @SuppressWarnings("MagicNumber")
    @Override
    protected void receivePower(final Intent data, final boolean isPluggedAC){
        super.receivePower(data, isPluggedAC);
        // Battery values are drawn only while an overlay is shown; otherwise only the base class
        // handles the intent.
        if ( _stateView == null ){
            return;
        }

        //---- ステートビューを設定する
        int level = data.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = data.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A fraction rather than a percentage: level 45 with scale 100 gives 0.45.
        float percent = ( (float) level ) / scale;
        int health = data.getIntExtra(
                                      BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int status = data.getIntExtra(
                                      BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        _stateView.setBatteryState(percent, health, status);
    }

    /**
     * 開始時の処理を行います。
     */
    @SuppressWarnings("MagicNumber")
    @Override
    protected void onStart() {
        super.onStart();
        HardwareManager hwMan = getApp().getHardwareManager();
        BicycleController bc = hwMan.getBicycleController();
        if ( bc != null ){
            // The maintenance delegate stays installed while this screen is visible; onStop and
            // willPopActivity set it back to null.
            bc.setControlDelegate(new MaintenanceHardwareBicycleControlDelegate());
        }

        //---- リスナーの設定
        HardwareListenerController listener = hwMan.getListenerController();
        if ( _hrHolder != null ){
            // The holder is seeded from the listener controller's current heart-rate state before
            // this activity registers for heart-rate callbacks.
            _hrHolder.setup(listener.getHeartRateState());
        }
        // The four callbacks form one update cycle: the three receive listeners set bits in
        // _receiveMask and the finish listener flushes them to the view.
        listener.setOnHardwareReceiveHeartRateListener(this);
        listener.setOnHardwareReceiveInfoListener(this);
        listener.setOnHardwareReceivePedalListener(this);
        listener.setOnHardwareFinishReceiveDataListener(this);

        //---- ウォームアップ開始
        if ( bc != null ){
            // Like the delegate setup, warm-up is skipped when there is no bicycle controller.
            bc.startWarmingup();
        }
    }

    /**
     * 停止時の処理を行います。
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Removing the overlay first leaves _stateView null, so any later view update in
        // receivePower or onHardwareFinishReceiveData is skipped.
        hideStateView();
        HardwareManager hwMan = getApp().getHardwareManager();
        BicycleController bc = hwMan.getBicycleController();
        if ( bc != null ){
            bc.setControlDelegate(null);
        }
        HardwareListenerController listener = hwMan.getListenerController();
        // Each listener set in onStart is cleared here with null.
        listener.setOnHardwareReceiveHeartRateListener(null);
        listener.setOnHardwareReceiveInfoListener(null);
        listener.setOnHardwareReceivePedalListener(null);
        listener.setOnHardwareFinishReceiveDataListener(null);
    }


    //----------------------------------------------------------------------------------------------------------------//
    /**
     * 指定されたモードを開始します。
     *
     * @param idx 処理モード
     */
    @SuppressWarnings("MagicNumber")
    private void startMode(final int idx) {
        // Maps a menu id to the content layout for a new overlay; operating status opens its own
        // activity instead, and an unknown id returns without showing anything.
        int layoutId = 0;
        switch (idx) {
            case (MENU_ITEM_ID_HEART_RATE):
            layoutId = R.layout.view_maintenance_heart_rate;
            break;
            case (MENU_ITEM_ID_OPERATING_STATUS):{
                    // Returns before any overlay is built, so neither _stateView nor _okButtonId
                    // changes for this item.
                    pushActivity(OperatingStatusActivity.class);
                    return;
            }
            case (MENU_ITEM_ID_PEDAL):
            layoutId = R.layout.view_maintenance_pedal_position;
            break;
            case (MENU_ITEM_ID_SENSOR):
            layoutId = R.layout.view_maintenance_sensor_connection;
            break;
            case (MENU_ITEM_ID_TEMPERATURE):
            layoutId = R.layout.view_maintenance_temperature;
            break;
            case (MENU_ITEM_ID_BATTERY_STATUS):
            layoutId = R.layout.view_maintenance_battery_info;
            break;
            case (MENU_ITEM_ID_SYSTEM_INFO):
            layoutId = R.layout.view_maintenance_system_info;
            break;
            default:
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh StateView is inflated on each selection and dropped in hideStateView; its OK
        // button id is stored so onClick can tell that button from other clicks.
        _stateView = (StateView) inflater.inflate(
                                                  R.layout.view_maintenance_state, null);
        // Indexing by idx works because _titleTextIdArray follows the MENU_ITEM_ID order.
        _stateView.setTitle(_titleTextIdArray[idx]);
        _stateView.setContentViewWithLayoutId(layoutId);
        _okButtonId = _stateView.setOkButtonOnClickListener(this);

        //---- ペダル位置ビューの調整
        HardwareManager hwm = getApp().getHardwareManager();
        Resources res = getResources();
        // The sensor position count and the window and content sizes are applied to every overlay,
        // whichever item was chosen.
        int cnt = (int) hwm.getHardwareInfo().getSensorPositionCount();
        int w = res.getDimensionPixelSize(R.dimen.maintenanceWindowWidth);
        int h = res.getDimensionPixelSize(
                                          R.dimen.maintenancePedalPositionContentHeight);
        _stateView.setPedalPositionCount(cnt, w, h);

        //---- 心拍数、ステータ、ローター温度を設定
        if ( _hrHolder != null ){
            // The heart-rate display first starts at 0 with the holder's state; the heart-rate
            // branch below then overwrites it with the latest values.
            _stateView.setHeartRate(0f, _hrHolder.getState(), false, true);
        }
        // Temperatures are seeded from the last cached readings, or the initial -1f if none
        // arrived, because onHardwareFinishReceiveData pushes only values flagged since its
        // previous flush.
        _stateView.setStaterTemperature(_staterTemp);
        _stateView.setRotorTemperature(_rotorTemp);

        //---- StateViewをベースに追加
        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
                                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.MATCH_PARENT);
        _stateBase.addView(_stateView, param);
        _stateBase.setVisibility(View.VISIBLE);

        //---- モードごとの処理
        switch (idx) {
            case (MENU_ITEM_ID_BATTERY_STATUS):
            // Battery info starts a power check; its result comes in through receivePower, which
            // fills the overlay now that _stateView is set.
            startPowerCheck();
            break;
            case (MENU_ITEM_ID_HEART_RATE):{
                    boolean isPulse = _hrHolder.isPulseReceived();
                    // A reading counts as valid when a pulse was received or the holder reports a
                    // state change; onHardwareFinishReceiveData uses the same rule.
                    boolean isValid = (isPulse == true
                                       || (_hrHolder.isStateChanged()
                                           != false)) ?  true : false;
                    _stateView.setHeartRate(_hrHolder.getHeartRate(),
                                            _hrHolder.getState(), isPulse, isValid);
            }
            break;
            case (MENU_ITEM_ID_SYSTEM_INFO):
            HardwareManager hwMan = getApp().getHardwareManager();
            // System info is filled once from the hardware info when the overlay opens and is not
            // refreshed by the receive callbacks.
            _stateView.setup(hwMan.getHardwareInfo());
            break;
            default:
        }
    }

    /**
     * アクティビティを終了します。
     *
     * @param interruptClass 割り込むアクティビティのクラス。無い場合にはnullを指定する
     * @param hasAnimation アニメーションの有無
     */
    @Override
    protected void popActivity(final Class interruptClass, final boolean hasAnimation) {
        super.popActivity(interruptClass, hasAnimation);
    }

    /**
     * ステートビューを隠します。
     */
    private void hideStateView() {
        // Returns early when no overlay is shown, so onStop and the OK button can both call it.
        if ( _stateView == null ){
            return;
        }
        _stateBase.removeView(_stateView);
        _stateBase.setVisibility(View.INVISIBLE);
        // Nulling the field is what makes receivePower and onHardwareFinishReceiveData skip view
        // updates afterwards.
        _stateView = null;
    }

    /**
     * アクティビティを終了する前に呼び出されます。
     *
     * @param _class 終了されるアクティビティクラス
     * @param hasAnimation アニメーションの有無
     */
    @Override
    protected void willPopActivity(final Class _class, final boolean hasAnimation) {
        super.willPopActivity(_class, hasAnimation);
        HardwareManager hwMan = getApp().getHardwareManager();
        BicycleController bc = hwMan.getBicycleController();
        if ( bc != null ){
            // Leaving the screen clears the maintenance delegate and stops the bike, undoing the
            // delegate and warm-up set up in onStart.
            bc.setControlDelegate(null);
        }
        hwMan.stopBike();
    }


    //----------------------------------------------------------------------------------------------------------------//
    /**
     * アダプタービューの項目が選択されたことを知らせます。
     * @param parent アダプタービュー
     * @param view ビュー
     * @param position 選択位置
     * @param id ID
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes _idArray, which holds the app mode's item ids in list order.
        startMode(_idArray[ position ]);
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
            case (ActivityDefine.ALERT_TYPE_MAINTENANCE_ERROR):
            // A maintenance error alert closes this screen back to the class from
            // getBackActivityClass without animation; any other tag goes to the base class.
            popActivity(getBackActivityClass(), false);
            break;
            default:
            super.onButtonClick(alert, index);
            break;
        }
    }


    //----------------------------------------------------------------------------------------------------------------//
    /**
     * ハードウェアから心拍数を受信したことを知らせます。
     * @param hr 心拍数
     * @param pos センサーの位置
     * @param _tick TICK
     * @param isPulse 脈拍信号を受信したか否か
     * @param enabledSensor 有効な信号が送信されたか否か
     * @param noData データを受信しなかったか否か
     */
    @Override
    public void onHardwareReceiveHeartRate(final int hr, final int pos, final short _tick, final boolean isPulse,
                                           final boolean enabledSensor, final boolean noData) {
        if ( _hrHolder != null ){
            // The sample is stored even when no overlay is shown; the bit below is set even
            // without a holder, but onHardwareFinishReceiveData reads it only when _hrHolder is
            // non-null.
            _hrHolder.receive(hr, pos, _tick, isPulse);
        }
        _receiveMask |= IS_HEART_RATE_RECEIVED;
    }

    /**
     * ハードウェアからペダルの情報を受信したことを知らせます。
     * @param _tick    TICK
     * @param pos      ペダルの情况
     * @param isError  エラーか否か
     */
    @Override
    public void onHardwareReceivePedal(final long _tick, final short pos, final boolean isError) {
        _receiveMask |= IS_PEDAL_POS_RECEIVED;
        // A later position in the same batch overwrites an earlier one, so only the last one
        // received is drawn.
        _pedalPos = pos;
    }

    /**
     * ハードウェアから情報を受信したことを知らせます。
     * @param which 情報種別
     * @param value データ値
     */
    @SuppressWarnings("MagicNumber")
    @Override
    public void onHardwareReceiveInfo(final int which, final int value) {
        // The which codes handled are 7, 6 and 8, tagged by the code's own comments as stator
        // temperature, rotor temperature and sensor connection; any other code is ignored and sets
        // no bit.
        switch (which) {
            case (7):{
                //---- ステータ温度
                _receiveMask |= IS_STATER_TEMPERATURE_RECEIVED;
                // Raw values are converted through HardwareDefine before caching, so _staterTemp
                // and _rotorTemp hold converted temperatures.
                _staterTemp = HardwareDefine.convertStaterTemperature(value);
            }
            break;
            case (6):{
                //---- ローター温度
                _receiveMask |= IS_ROTOR_TEMPERATURE_RECEIVED;
                _rotorTemp = HardwareDefine.convertRotorTemperature(value);
            }
            break;
            case (8):{
                //---- センサー接続状態
                _receiveMask |= IS_SENSOR_CONNECTED_RECEIVED;
                // The connection value is cached as received and passed unchanged to
                // setSensorConnection.
                _sensorConnection = value;
            }
            break;
            default:

        }
    }

    /**
     * ハードウェアからすべての情報を受信が完了したことを知らせます。
     */
    @Override
    public void onHardwareFinishReceiveData() {
        int mask = _receiveMask;
        // An empty batch returns here, before resetTick, so the heart-rate tick is reset only
        // after at least one value arrived.
        if ( mask == 0 ){
            return;
        }
        // Without an overlay nothing is drawn, yet the mask is still cleared below, so that batch
        // is not replayed later; startMode reseeds only the temperatures and heart rate.
        if ( _stateView != null ){
            if ( _hrHolder != null ){
                // Each flag pushes one cached value; for example a batch with pedal and stator
                // data gives mask 2 | 8 = 10, so only setPedalPosition and setStaterTemperature
                // run.
                if ( (mask & IS_HEART_RATE_RECEIVED) != 0 ){
                    boolean isPulse = _hrHolder.isPulseReceived();
                    boolean isValid = (isPulse == true
                                       || (_hrHolder.isStateChanged() != false)) ?  true : false;
                    _stateView.setHeartRate(_hrHolder.getHeartRate(),
                                            _hrHolder.getState(), isPulse, isValid);
                }
            }
            if ( (_receiveMask & IS_PEDAL_POS_RECEIVED) != 0 ){
                _stateView.setPedalPosition(_pedalPos);
            }
            if ( (_receiveMask & IS_STATER_TEMPERATURE_RECEIVED) != 0 ){
                _stateView.setStaterTemperature(_staterTemp);
            }
            if ( (_receiveMask & IS_ROTOR_TEMPERATURE_RECEIVED) != 0 ){
                _stateView.setRotorTemperature(_rotorTemp);
            }
            if ( (_receiveMask & IS_SENSOR_CONNECTED_RECEIVED) != 0 ){
                _stateView.setSensorConnection(_sensorConnection);
            }
        }

        //---- マスクをクリアする
        _receiveMask = 0;
        if ( _hrHolder != null ){
            // The holder's tick is reset once per flushed batch.
            _hrHolder.resetTick();
        }
    }

    /** 受信マスク */
    private int _receiveMask;

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * OKボタンクリックの処理を行います。
     * @param view ボタンビュー
     */
    @Override
    public void onClick(final View view) {
        // _okButtonId is the id returned when the current overlay was built; a match closes the
        // overlay, and other clicks go to the base class.
        if ( view.getId() == _okButtonId ){
            hideStateView();
            return;
        }
        super.onClick(view);
    }

    /**
     * ハードウェアエラーを受信するか否かを返します。
     * @return <code>false</code>を返す
     */
    @Override
    protected boolean isHardwareErrorReceivingEnabled() {
        // Returning false tells the base class not to deliver hardware errors to this screen.
        return false;
    }

    /**
     * 管理者モードか否かを返します。
     * @return 管理者モードの場合<code>true</code>を返す
     */
    @Override
    public boolean isAdmin() {
        // Marks the screen as an admin screen for the base class.
        return true;
    }
}
