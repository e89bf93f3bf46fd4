/*
 * Holds the process-wide state shared across screens: the single App instance set in onCreate, the
 * selected program and run-record file lists and their selected entries, the record data set and
 * result objects, plus the hardware, Bluetooth, heart-rate and sound managers. onCreate must run
 * before getApp() or any getter is used, since it builds the static helpers and managers in a
 * fixed order and registers a receiver that tells the hardware manager when the ergometer's USB
 * device is detached. File lists live in two slots chosen by whether a category counts as program,
 * and a selected entry can only be set once its slot's list exists. Most record-data getters and
 * setters forward to one RecordDataSet, which removeAllDataCurrent clears in place.
 */
package jp.co.bratavia.bu01a;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;

import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.ButtonScaleList;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.IndexConverter;
import jp.co.bratavia.bu01a.data.LocaleList;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.storage.StorageManager;
import jp.co.bratavia.bu01a.view.alert.AlertViewCreater;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.app.alert.IAlertViewCreater;
import jp.co.bratavia.lib.app.alert.IAlertViewCreaterMaker;
import jp.co.bratavia.lib.bluetooth.BluetoothDeviceManager;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * アプリケーションオブジェクトを流用して、
 * 各所で使用する汎用オブジェクトを共通して保持するためのクラス。
 * ＜使い方＞
 * getApp()などの用意からの各種オブジェクトの参照取得や管理はApp内で行う。
 * ＜補足＞
 * 状態・設定値・参照を保持しておくクラスであり、
 * ロジック・Viewは入れない方針。
 */
public class App  extends Application
                    implements BluetoothDeviceManager.DeviceFilter,
                                IAlertViewCreaterMaker
{

/* [Variables] */
    /** グローバルなインスタンス */
    private static         App                 _app = null;

    /** 現在選択中の「プログラム」ファイル情報リスト */
    private FileInfoList _currentProgramFileInfoList;

    /** 現在選択中の「プログラム」ファイル情報 */
    private FileInfo _currentProgramFileInfo;

    /** 現在選択中の「実走記録」ファイル情報リスト */
    private FileInfoList _currentResultFileInfoList;

    /** 現在選択中の「実走記録」ファイル情報 */
    private FileInfo _currentResultFileInfo;

    /** 現在選択中のデータ名 */
    private String _currentDataName;

    /** 現在選択中の「インポート対象」ファイル情報リスト */
    private FileInfoList _currentImportFileInfoList;

    /** 記録データ(各種データリストの寄せ集め) */
    private RecordDataSet _recordDataSet;

    /** 現在の消費カロリーデータ */
    private CalorieDataList _currentCalorieDataList;


    /**
     * Result of the latest run, held apart from _recordDataSet and set back to null by
     * removeAllDataCurrent.
     */
    private RunResult _currentRunResult;

    /** USBデバイス(エルゴメーター)を管理するクラス */
    private HardwareManager _hardwareManager;

    /** Bluetoothデバイス(PM or HRM)の接続管理 */
    private BluetoothDeviceManager _deviceManager;

    /** 心拍リアルタイム取得用 */
    private BTHeartRateManager _heartRateManager;


    /** 効果音管理クラス */
    private SoundManager _soundManager;

    /** ボタンの大きさリスト */
    private ButtonScaleList _buttonScaleList;

    /** システム言語リスト */
    private LocaleList _localeList;

/* [Methods] */

    public static App getApp(){
        // Returns null until onCreate has assigned the instance.
        return _app;
    }

    /**
     * 起動時の初期化
     */
    @Override
    public void onCreate(){
        super.onCreate();
        // Assigned before any other setup, so getApp() returns this instance from here on, even
        // while the rest of onCreate is still running.
        _app = this;

        Context context = getApplicationContext();
        Resources res = getResources();

        // Builds the shared AppEnvironment from the device model; repeat calls keep the first
        // instance.
        AppEnvironment.initDefault();   //アプリ環境

        CalcTool.init(res);
        //端末特有設定全取得
        Preferences prefs = Preferences.initDefault(PreferenceManager.getDefaultSharedPreferences(this));
        // The app mode is chosen from the stored model; the heart-rate check further down reads
        // this mode, so this call has to come before that check.
        AppMode.setCurrentAppModeWithModel(prefs.getModel());

        // デバッグ OFF
        ValueTool.setDebug(false);

        StorageManager.init(getApplicationContext(), true);

        CommonResources.initDefault(res);

        // 必要な設定値を読み込み
        IndexConverter.initDefault(res);


        //effects sound
        _soundManager = new SoundManager();
        _soundManager.init(context);

        _localeList = new LocaleList(AppDefine.COUNTRY_CODE);
        _buttonScaleList = new ButtonScaleList(AppDefine.BUTTON_SCALE);

        // Registers this App as the alert view factory, so AlertController obtains each creator
        // through createAlertViewCreater at the end of this class.
        AlertController.registerAlertViewCreaterMaker(this);

        // モード情報
        ModeDelegate.init(res);

        //値Center
        ValueCenter.createDefault(context);

        //ステート情報
        ControllerResourceHolder.createDefaultControllerResourceHolder("bu01a", 16);

        // 記録データセット
        _recordDataSet = new RecordDataSet();


        // The hardware manager is built before its identifier is set and before the detach
        // receiver is registered, because that receiver calls it.
        _hardwareManager = new HardwareManager(getApplicationContext());

        // エルゴメーターのUSB識別情報(ベンダーID, プロダクトID, クラス)
        UsbDeviceIdentifier identify
            = new UsbDeviceIdentifier(1027, 24597, 2);
        // The vendor and product IDs given here must stay in step with the literal pair compared
        // in the detach receiver below; changing one without the other stops detach notices from
        // reaching the hardware manager.
        _hardwareManager.setBicycleDeviceIdentifier(identify);

       _deviceManager = new BluetoothDeviceManager(context);
       // Passing this App as the filter means Bluetooth devices are accepted or rejected by
       // isEnabled further down in this class.
       _deviceManager.setDeviceFilter(this);

        // 心拍計(Bluetooth)の管理
        if(AppMode.getCurrentAppMode().isEnabled(1)){
            // Created only when isEnabled(1) is true for the current app mode; otherwise
            // _heartRateManager stays null and getHeartRateManager returns null.
            _heartRateManager = new BTHeartRateManager(_deviceManager, _hardwareManager, context);
        }

        // USB抜け用
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered from the application object, so detach broadcasts are received whichever
        // screen is showing.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null action is ignored; only the USB detach action is handled and any other
                // action falls through to the empty default.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        if (intent.getExtras() != null) {
                            // The detached device comes from the EXTRA_DEVICE extra; a missing
                            // extras bundle or a null device skips the check.
                            UsbDevice device = (UsbDevice) intent.getExtras().get(UsbManager.EXTRA_DEVICE);
                            if  (device != null) {
                                // Only a device with the same vendor and product IDs as the
                                // ergometer identifier triggers deviceDetached; removal of any
                                // other USB device is ignored, and the identifier's class value is
                                // not compared here.
                                if(device.getVendorId() == 1027
                                        && device.getProductId() == 24597) {
                                   _hardwareManager.deviceDetached();
                                }
                            }
                        }
                        break;

                    default:
                }
            }
        }, filter);


    }


    /**
     * ブルートゥースデバイスの接続管理用意
     */
    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return _deviceManager;
    }

    /**
     * ブルートゥースのHRデバイスのインスタが取得
     */
    public BTHeartRateManager getHeartRateManager() {
        // Null when the current app mode did not enable heart-rate support at startup.
        return _heartRateManager;
    }


    public HardwareManager getHardwareManager() {
        return _hardwareManager;
    }
    /**
     * 現在の各種情報を破棄(中断)<br>
     * ファイル情報、データ全て破棄する。
     */
    public void removeAllCurrent(){
        // File state and data state are held in separate fields, so clearing them in this order
        // gives the same result as the reverse.
        removeAllFileInfoCurrent();
        removeAllDataCurrent();
    }

    /**
     * 現在のファイル情報関係を全て破棄
     * ファイル情報、２種類のファイル情報リストから全て破棄する。
     */
    public void removeAllFileInfoCurrent(){

        // Each list is nulled together with its selected entry, so no selected FileInfo is left
        // without its list; the data name and the import list are cleared as well.
        _currentProgramFileInfoList = null;
        _currentProgramFileInfo = null;

        _currentResultFileInfoList = null;
        _currentResultFileInfo = null;

        _currentImportFileInfoList = null;

        _currentDataName = null;
    }

    /**
     * 現在のデータ関係を全て破棄
     * 記録データセット、消費カロリーデータ、実走結果
     */
    public void removeAllDataCurrent(){

        // The record data set is cleared in place rather than set to null, so the forwarding
        // getters below keep working after a reset; the calorie list and run result are dropped
        // outright.
        _recordDataSet.clear();
        _currentCalorieDataList = null;
        _currentRunResult = null;
    }

    /**
     * 現在選択中のファイルの一覧を取得
     *
     * ＜補足＞
     * まだ一度も読み込んだことの無い場合、nullが返ります。
     *
     * @param isProgram
     *            プログラムファイルの一覧か、実走記録ファイルの一覧かを指定する
     *      true: プログラムファイルの一覧      /false: 実走記録ファイルの一覧
     * @return　ファイル一覧、nullの可能性あり
     */
    public FileInfoList getCurrentFileInfoList(boolean isProgram) {
        // true picks the program slot, false the run-record slot; either may be null if the int
        // overload of setCurrentFileInfoList has not loaded it yet.
        return isProgram ? _currentProgramFileInfoList : _currentResultFileInfoList;
    }

    /**
     * ファイル一覧をセットする。
     * ＜補足＞
     * 今まで読み込んだことの無いデータの場合、ファイル一覧を読み込みセットする。
     * @param category
     *            セットするファイル一覧のカテゴリを指定<br>
     *            AppDefine.FILE_CATEGORY_* の値
     * @return セットしたファイル一覧/エラー発生時はnull
     */
    public FileInfoList setCurrentFileInfoList(int category){
        // Values that AppDefine does not accept as a file category are logged and give null
        // without touching any state.
        if(!AppDefine.isFileCategory(category)){
            MethodLog.e("カテゴリ(%d)が不当", category);
            return null;
        }

        // Every valid category that is not a program category shares the run-record slot, so two
        // such categories replace each other there.
        boolean isProgram = AppDefine.isFileCategoryProgram(category);

        // セーブ用のファイル一覧を取得
        FileInfoList fileInfoList = isProgram ? _currentProgramFileInfoList : _currentResultFileInfoList;

        //既にセット済みの場合、そのまま返す
        if((fileInfoList != null) && (fileInfoList.getCategory() == category)){
            // A held list is reused only when its category equals the request exactly; a different
            // category in the same slot forces a fresh load that then replaces it.
            return fileInfoList;
        }

        // ファイル一覧を新規作成
        fileInfoList = FileInfoList.createFileInfoList(category);
        // ファイル一覧の新規作成に失敗した場合、null値を返す
        if(fileInfoList == null){
            // Creation failure returns null and leaves both slots as they were.
            return null;
        }

        //ファイル一覧取得
        if(fileInfoList.loadList(null, true) == null){
            // If loadList returns null the new list is discarded and the list already in the slot
            // is kept.
            return null;
        }

        //セット
        if(isProgram){
            _currentProgramFileInfoList = fileInfoList;
        }else{
            _currentResultFileInfoList = fileInfoList;
        }

        return fileInfoList;
    }

    /**
     * ファイル一覧をセットする。
     * ＜補足＞
     * プログラムを保存する場合は、プログラム保存用のファイル一覧に、
     * 実走記録ファイルを保存する場合は、実走記録ファイル保存用のファイル一覧にセットする。
     *
     * @param fileInfoList
     *            セットするファイル一覧
     */
    public void setCurrentFileInfoList(FileInfoList fileInfoList) {

        //既にカレントの一覧の場合
        if(fileInfoList == _currentProgramFileInfoList || fileInfoList == _currentResultFileInfoList){
            // Identity check only: passing a list already held in either slot does nothing, even
            // if its category would place it in the other slot.
            return;
        }

        // The category picks the slot as in the int overload, but here no category validity check
        // is made and no list is loaded; the given object is stored as is.
        if(AppDefine.isFileCategoryProgram(fileInfoList.getCategory())){
            _currentProgramFileInfoList = fileInfoList;
        }else{
            _currentResultFileInfoList = fileInfoList;
        }

    }

    /**
     * 現在選択中のインポートファイル一覧を取得
     * @return　インポートファイル一覧、nullの可能性あり
     */
    public FileInfoList getCurrentImportFileInfoList() {
        return _currentImportFileInfoList;
    }

    /**
     * インポート対象のファイル一覧をセットする。
     * @param fileInfoList
     *            セットするファイル一覧
     */
    public void setCurrentImportFileInfoList(FileInfoList fileInfoList) {
        // No checks are made; passing null clears the import list, as removeAllFileInfoCurrent
        // also does.
        _currentImportFileInfoList = fileInfoList;
    }

    /**
     * 現在選択中のデータ名を取得
     * @return データ名
     */
    public String getCurrentDataName() {
        return _currentDataName;
    }

    /**
     * 現在選択中のデータ名をセットする。
     * @param name
     *            データ名
     */
    public void setCurrentDataName(String name) {
        this._currentDataName = name;
    }

    /**
     * すでにファイル一覧がロードされているかを判定<br>
     * ファイル一覧のカテゴリが一致するファイル一覧が、既に現在の一覧にカレントセットされているか。
     * @param category
     *            取得対象のファイルカテゴリを指定<br>
     *            AppDefine.FILE_CATEGORY_* の値
     * @return ファイル一覧取得済：true/その他：false
     */
    public boolean isCurrentFileInfoListLoaded(int category){

        //プログラムの場合
        if(_currentProgramFileInfoList != null){
            // Returns true when either slot holds a list whose category equals the argument
            // exactly.
            if(_currentProgramFileInfoList.getCategory() == category){
                return true;
            }
        }

        //データの場合
        if(_currentResultFileInfoList != null){
            if(_currentResultFileInfoList.getCategory() == category){
                return true;
            }
        }

        return false;
    }

    /**
     * 現在選択中のファイル情報を取得
     * @param category
     *            取得対象のファイルカテゴリを指定<br>
     *            AppDefine.FILE_CATEGORY_* の値
     * @return　ファイル情報、nullの可能性あり、不当カテゴリの場合もnull
     */
    public FileInfo getCurrentFileInfo(int category) {
        // An invalid category gives null just like an unset entry, so the return value alone
        // cannot tell the two cases apart.
        if(!AppDefine.isFileCategory(category)){
            return null;
        }
        return AppDefine.isFileCategoryProgram(category) ? _currentProgramFileInfo : _currentResultFileInfo;
    }

    public FileInfo getCurrentProgramFileInfo() {
        return _currentProgramFileInfo;
    }

    public FileInfo getCurrentResultFileInfo() {
        return _currentResultFileInfo;
    }

    /**
     * ファイル情報をセットしてよいかを判定する。
     * ＜補足＞
     * ファイル情報をセットする場合、ファイル一覧がセット済みかを確認する。
     * @param fileInfoList ファイル一覧
     * @param fileInfo　ファイル情報
     * @return　有効時：true / 無効時：false
     * 有効：ファイル情報がnull、またはファイル一覧がセット済み
     * 無効：ファイル一覧が未セットのままファイル情報をセットしようとした
     */
    private boolean setCurrentFileInfo(FileInfoList fileInfoList, FileInfo fileInfo){

        //クリアだけなので処理を抜ける
        if(fileInfo == null){
            // This helper only validates and never assigns; a null entry always passes so callers
            // can clear their selection even with no list loaded.
            return true;
        }

        // A non-null entry is refused, with an error log, while the matching list slot is empty;
        // the caller then leaves its current entry unchanged.
        if(fileInfoList == null){
            MethodLog.e("カレントファイル情報リストがセットされていないのにカレントファイル情報をセットしようとした");
            return false;
        }

        return true;
    }

    /**
     * プログラムファイル情報をセットする。
     * @param fileInfo　プログラムファイル情報
     *             nullを指定するとクリアを意味する
     */
    public void setCurrentProgramFileInfo(FileInfo fileInfo) {

        // Only the presence of the program list is checked; the entry is not verified to belong to
        // that list.
        if(setCurrentFileInfo(_currentProgramFileInfoList, fileInfo)){
            _currentProgramFileInfo = fileInfo;
        }

    }

    /**
     * 実走データファイル情報をセットする。
     * @param fileInfo　実走データファイル情報
     *             nullを指定するとクリアを意味する
     */
    public void setCurrentResultFileInfo(FileInfo fileInfo) {

        // Same rule as the program setter, checked against the run-record list slot.
        if(setCurrentFileInfo(_currentResultFileInfoList, fileInfo)){
            _currentResultFileInfo = fileInfo;
        }

    }

    /**
     * ファイル情報をセットする。
     * ＜補足＞
     * プログラムを保存する場合は、プログラム保存用のファイル情報にセットする。
     * 実走記録を保存する場合は、実走記録保存用のファイル情報にセットする。
     * setCurrentProgramFileInfo()とsetCurrentResultFileInfo()にふり分けるだけのメソッド
     * @param category
     *            セットするファイルカテゴリを指定<br>
     *            AppDefine.FILE_CATEGORY_* の値
     * @param fileInfo
     *            セットするファイル情報
     */
    public void setCurrentFileInfo(int category, FileInfo fileInfo) {

        // Invalid categories are logged and ignored, leaving both selected entries as they were.
        if(!AppDefine.isFileCategory(category)){
            MethodLog.e("ファイルカテゴリ(%d)が不当", category);
            return;
        }

        // Non-program categories go to the run-record entry, matching how the list slots are
        // chosen.
        if(AppDefine.isFileCategoryProgram(category)){
            setCurrentProgramFileInfo(fileInfo);
        }else{
            setCurrentResultFileInfo(fileInfo);
        }

    }

    public RecordDataSet getCurrentRecordDataSet() {
        return _recordDataSet;
    }

    /**
     * 消費カロリー
     */
    public CalorieDataList getCurrentCalorieDataList() {
        // Stored in its own field, not in _recordDataSet; null until set and again after
        // removeAllDataCurrent.
        return _currentCalorieDataList;
    }

    /**
     * 消費カロリー
     */
    public void setCurrentCalorieDataList(CalorieDataList data) {
        _currentCalorieDataList = data;
    }

    /**
     * ペダルパルスデータリスト
     */
    public PedalPulseDataList getCurrentPedalPulseDataList() {
        // This and the following getter/setter pairs store nothing in App itself; each one reads
        // or writes the matching entry of the shared record data set.
        return _recordDataSet.getPedalPulseDataList();
    }

    public void setCurrentPedalPulseDataList(PedalPulseDataList dataList) {
        _recordDataSet.setPedalPulseDataList(dataList);
    }

    /**
     * 心拍データリスト
     */
    public HeartRateDataList getCurrentHeartRateDataList() {
        return _recordDataSet.getHeartRateDataList();
    }

    public void setCurrentHeartRateDataList(HeartRateDataList dataList) {
        _recordDataSet.setHeartRateDataList(dataList);
    }

    /**
     * 生の心拍データリスト
     */
    public HeartRateDataList getCurrentRawHeartRateDataList() {
        // The processed and raw heart-rate lists are separate entries of the record set, so
        // setting one leaves the other unchanged.
        return _recordDataSet.getRawHeartRateDataList();
    }

    public void setCurrentRawHeartRateDataList(HeartRateDataList dataList) {
        _recordDataSet.setRawHeartRateDataList(dataList);
    }

    /**
     * アクティブプログラムデータリスト
     */
    public ProgramDataList getCurrentProgramDataList() {
        return _recordDataSet.getProgramDataList();
    }

    public void setCurrentProgramDataList(ProgramDataList dataList) {
        _recordDataSet.setProgramDataList(dataList);
    }

    /**
     * ケイデンスデータリスト
     */
    public RevolutionDataList getCurrentRevolutionDataList() {
        return _recordDataSet.getRevolutionDataList();
    }

    public void setCurrentRevolutionDataList(RevolutionDataList dataList) {
        _recordDataSet.setRevolutionDataList(dataList);
    }

    /**
     * パワーデータリスト
     */
    public TorqueDataList getCurrentTorqueDataList() {
        return _recordDataSet.getTorqueDataList();
    }

    public void setCurrentTorqueDataList(TorqueDataList dataList) {
        _recordDataSet.setTorqueDataList(dataList);
    }

    /**
     * イベントフラグデータリスト
     */
    public EventFlagDataList getCurrentEventFlagDataList() {
        return _recordDataSet.getEventFlagDataList();
    }

    public void setCurrentEventFlagDataList(EventFlagDataList dataList) {
        _recordDataSet.setEventFlagDataList(dataList);
    }

    /**
     * 拡張データ
     */
    public ExtendData getCurrentExtendData() {
        return _recordDataSet.getExtendData();
    }

    public void setCurrentExtendData(ExtendData data) {
        _recordDataSet.setExtendData(data);
    }


    public RunResult getCurrentRunResult() {
        return _currentRunResult;
    }


    public void setCurrentRunResult(RunResult data) {
         _currentRunResult = data;
    }

    public SoundManager getSoundManager() {
        return _soundManager;
    }

    public ButtonScaleList getButtonScaleList(){
        return _buttonScaleList;
    }

    public LocaleList getLocaleList(){
        return _localeList;
    }

    /**
     * 名前に「Polar」を含むデバイスだけを対象とする
     */
    @Override
    public boolean isEnabled(BluetoothDeviceManager deviceManager, BluetoothDevice device) {

        // A device whose name is unavailable is rejected.
        String name = device.getName();
        if(name == null){
            return false;
        }

     // Case-sensitive substring match against a fixed brand string; a name passes if it contains
     // that string anywhere.
     return  name.contains("Polar");
    }

    /**
     * アラートビュー生成クラスを作成
     * @return IAlertViewCreater
     */
    @Override
    public IAlertViewCreater createAlertViewCreater() {
        // A new AlertViewCreater is built on every call rather than one shared instance.
        return new AlertViewCreater();
    }

    private void screenOff(){
    }

}
