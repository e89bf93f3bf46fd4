/*
 * Captures device-dependent settings once, from the SDK level and the model name, and exposes them
 * as queries; only the write-settings grant can change afterwards. Boolean facts are packed as
 * bits of one int through setFlag and getFlag, while the storage accessor style and USB volume
 * path are plain fields. One shared instance is made by initDefault, which must run before
 * getDefault, since getDefault returns null until then.
 */
package jp.co.bratavia.bu01a;

import android.os.Build;

import jp.co.bratavia.lib.lang.StringTool;

/**
 * アプリケーションの動作環境情報<br>
 *
 * アプリケーションレイアウトでは対応しきれず、実装で対処しないといけない部分についての情報群(?)
 */
public class AppEnvironment {

    /**
     * Each constant is a distinct bit, so the flags combine in _flags without overlapping.
     */
    private static final int IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS = 1;
    private static final int IS_WRITE_SETTING_PERMISSION_GRANTED = 1 << 1;
    private static final int IS_DATA_WRITING_PATH_FUNCTION_EXISTS = 1 << 2;
    private static final int IS_TIMEDATE_CONTROL_ENABLED = 1 << 3;
    private static final int IS_GRAPH_REVERSE_ENABLED = 1 << 4;


    private int _flags;

    /** ストレージアクセサの方式(API 22以上:2 / それ以外:1) */
    private int _storageAccessorStyle;

    private String _usbVolumePath;


    public AppEnvironment(String model){

        int sdkInt = Build.VERSION.SDK_INT;
        // API 22 or higher selects style 2, anything lower selects style 1.
        _storageAccessorStyle = (sdkInt>= 22) ? 2: 1;
        boolean isM = sdkInt >= 23;

        // From API 23 the runtime permission request exists; below it, the write-settings
        // permission is treated as granted from the start, so exactly one of these two bits is set
        // here.
        if(isM){
            setFlag(IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS, true);
        }else{
            setFlag(IS_WRITE_SETTING_PERMISSION_GRANTED, true);  // API 23未満は常に許可済とする
        }

        setFlag(IS_DATA_WRITING_PATH_FUNCTION_EXISTS, sdkInt >= 21);
        // Enabled only when the model exactly equals one hard-coded model name;
        // isSleepControlEnabled reads this same bit.
        setFlag(IS_TIMEDATE_CONTROL_ENABLED, StringTool.equals(model, "TVE1001I"));
        setFlag(IS_GRAPH_REVERSE_ENABLED, sdkInt >= 26);

        // The USB volume path depends only on the SDK level, with API 21 as the switch point.
        _usbVolumePath = (sdkInt >= 21) ? "file:///storage/usbdisk" : "file:///storage/usbcard1";

    }

    private boolean getFlag(int flag){
        return (_flags&flag)!=0;
    }

    private void setFlag(int flag, boolean isFlag){
        // Sets or clears just the given bit; for example, with _flags 0b00101, clearing 1 << 2
        // leaves 0b00001.
        _flags = isFlag ? (_flags|flag) : (_flags&(~flag));
    }

    public boolean isManifestPermissionRequestFunctionExists() {
        return getFlag(IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS);
    }

    public String[] createManifestRequestPermissionsIfNeeded(){
        if(isManifestPermissionRequestFunctionExists()){
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }

        // Below API 23 an empty array is returned, not null.
        return new String[]{};
    }

    /**
     * データ保存パス機能があるか(API 21以上)
     */
    public boolean isDataWritingPathFunctionExists() {
            return getFlag(IS_DATA_WRITING_PATH_FUNCTION_EXISTS);
    }


    /**
     * 時刻制御が有効か(特定機種のみ)
     */
    public boolean isTimeDateControlEnabled() {
        return getFlag(IS_TIMEDATE_CONTROL_ENABLED);
    }

    /**
     * Reads the time/date control bit, so sleep control and time/date control are always enabled
     * together.
     */
    public boolean isSleepControlEnabled() {
        return getFlag(IS_TIMEDATE_CONTROL_ENABLED);
    }

    /**
     * グラフを反転するか(API 26以上)
     */
    public boolean isGraphReverseEnabled(){
        return getFlag(IS_GRAPH_REVERSE_ENABLED);
    }


    /**
    WRITE_SETTINGSパーミッション権限を持っているかを取得
     */
    public boolean isWriteSettingPermissionGranted() {
        return getFlag(IS_WRITE_SETTING_PERMISSION_GRANTED);
    }

    /**
     * WRITE_SETTINGSパーミッション権限を取得済みとする
     */
    public void setWriteSettingPermissionGranted() {
        // Only sets the bit; nothing in this class clears it once set.
        setFlag(IS_WRITE_SETTING_PERMISSION_GRANTED, true);
    }

    public int getStorageAccessorStyle() {
        return _storageAccessorStyle;
    }



    /**
     * USBストレージのパス
     */
    public String getUsbVolumePath(){
        return _usbVolumePath;
    }


    private static AppEnvironment _default = null;

    public static AppEnvironment getDefault(){
        return _default;
    }

    public static void initDefault() {
        // Creating only when absent means repeat calls keep the first instance and the model it
        // was built with.
        if(_default == null){
            _default = new AppEnvironment(Build.MODEL);
        }
    }



}
