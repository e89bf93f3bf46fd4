/*
 * Holds per-activity state kept in a resource object: eight boolean flags packed into one short
 * bit field, the mode, the file access type, a pending file-list load request, the hardware-check
 * alert manager, a storage controller and navigation target classes. Every flag is read and
 * written through getBit and setBit, with one mask per flag. The identifier that a
 * ControllerResourceHolder passes to setIdentifier is stored and returned unchanged by
 * getIdentifier.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertManager;
import jp.co.bratavia.lib.util.MethodLog;

public class BaseActivityResource implements ControllerResourceHolder.IdentifierListener
{
	
	/**
	 * Each mask is a different single bit, from bit 0 to bit 7, so all eight flags fit in the
	 * short _bits without overlapping.
	 */
	private static final short BIT_MASK_IS_ADMIN = 1;
	private static final short BIT_MASK_AT_FIRST = 1<<1;
	private static final short BIT_MASK_IS_ACTIVITY_RESTARTED = 1<<2;				// リソースが生き残っている間はリスタートしている
	private static final short BIT_MASK_IS_STOPPING = 1<<3;
	private static final short BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED = 1<<4;
	private static final short BIT_MASK_ERROR_ALERT_EXISTS = 1<<5;
	private static final short BIT_MASK_IS_RESUME_TASK_EXISTS = 1<<6;
	private static final short BIT_MASK_POWER_RECEIVER_REGISTERED = (short)(1<<7);

	private short _bits = 0;
	{
		// AT_FIRST starts set on every new instance and is cleared only by resetAtFirst, so
		// atFirst returns true until that call.
		_bits |= BIT_MASK_AT_FIRST;
	}
	
	/**
	 * The identifier assigned by the holder; it is zero until setIdentifier is called.
	 */
	private int _rsrcId;
	
	private int _mode = AppDefine.MODE_NIL;
	private int _fileAccessType = ActivityDefine.FILE_ACCESS_TYPE_NIL;
	private boolean _pendingLoadFileListMaxCheckNeeded;		// ローデファイルリスト完了後に、ＭＡＸチェックをするかどうか

	/**
	 * -1 means no load is pending, and hasPendingLoadFileList tests for it, so passing -1 as the
	 * category to setPendingLoadFileList records nothing.
	 */
	private int _pendingLoadFileListCategory = -1;	// ユーザが選択したカテゴリ (FileName参照)
	@SuppressWarnings("rawtypes")
	private Class _pendingLoadFileListFinishToClass;			// ユーザが選択したfinishToClass
	private AlertManager _hardwareCheckingAlertManager;
	private StorageController _storageController;
	private String _parentActivityName;
	private Class _finishToClass;
	
	private boolean getBit(short mask){
		return (_bits & mask) != 0;
	}
	
	/**
	 * ~mask is an int; the compound assignment narrows the result back to short, so only the
	 * mask's own bit is cleared.
	 */
	private void setBit(short mask, boolean flag){
		if(flag) _bits |= mask;
		else _bits &= ~mask;
	}
	
	public BaseActivityResource(){
	}

	public boolean isStopping(){
		return getBit(BIT_MASK_IS_STOPPING);
	}
	public void setStopping(boolean v){
		// The alert manager may appear only while not stopping; the null check lets this run
		// before any manager is set.
		if(null != _hardwareCheckingAlertManager) _hardwareCheckingAlertManager.setAppearableState(!v);
		setBit(BIT_MASK_IS_STOPPING, v);
	}

	public boolean isResumeTaskExists(){
		return getBit(BIT_MASK_IS_RESUME_TASK_EXISTS);
	}

	public void setResumeTaskExists(boolean v){
		setBit(BIT_MASK_IS_RESUME_TASK_EXISTS, v);
	}
	
	public boolean isPowerReceiverRegistered(){
		return getBit(BIT_MASK_POWER_RECEIVER_REGISTERED);
	}
	
	public void setPowerReceiverRegistered(boolean v){
		setBit(BIT_MASK_POWER_RECEIVER_REGISTERED, v);
	}
	
	public boolean isHardwareStartCheckingErrorEnabled(){
		return getBit(BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED);
	}

	public void setHardwareStartCheckingErrorEnabled(boolean v){
		setBit(BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED, v);
	}
	
	public boolean isAdmin(){
		return getBit(BIT_MASK_IS_ADMIN);
	}

	/**
	 * Admin can only be turned on; nothing in this class clears it again.
	 */
	public void setAdmin(){
		setBit(BIT_MASK_IS_ADMIN, true);
	}

	// リソースがクリアされるまでの間は、クリエイトされた後は常にfalse
	public boolean atFirst(){
		return getBit(BIT_MASK_AT_FIRST);
	}

	public void resetAtFirst(){
		setBit(BIT_MASK_AT_FIRST, false);
	}

	public boolean isErrorAlertExists(){
		return getBit(BIT_MASK_ERROR_ALERT_EXISTS);
	}

	public void setErrorAlertExists(boolean v){
		setBit(BIT_MASK_ERROR_ALERT_EXISTS, v);
	}

	public String getParentActivityName() {
		return _parentActivityName;
	}

	public void setParentActivityName(String parentActivityName) {
		_parentActivityName = parentActivityName;
	}
	
	public AlertManager getHardwareCheckingModalAlertManager() {
		return _hardwareCheckingAlertManager;
	}

	public void setHardwareCheckingModalAlertManager(AlertManager alertManager) {
		_hardwareCheckingAlertManager = alertManager;
	}

	public boolean isActivityRestarted(){
		return getBit(BIT_MASK_IS_ACTIVITY_RESTARTED);
	}
	
	/**
	 * Like admin, this flag is only ever set here, never cleared.
	 */
	public void setActivityRestarted(){
		setBit(BIT_MASK_IS_ACTIVITY_RESTARTED, true);
	}

	@SuppressWarnings("rawtypes")
	public Class getFinishToClass() {
		return _finishToClass;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setFinishToClass(Class finishToClass) {
		_finishToClass = finishToClass;
	}
	
	public int getMode(){
		return _mode;
	}
	
	public void setMode(int mode){
		_mode = mode;
	}

	public StorageController getStorageController() {
		return _storageController;
	}
	
	// 前のストレージコントローラを破棄して指定されたタイプで新しく生成する
	// （必要に応じて）
	public StorageController prepareStorageController(byte type) {
		// Example: a controller of type 1 asked for with type 1 is reused; asked for with type 2,
		// its state listener is detached, it is dropped, and create(2) below builds the
		// replacement. With no controller yet, one is created directly.
		if(_storageController != null) {
			// 種類が違っている場合だけ新しくする
			if(_storageController.getUsageType() != type) {
				_storageController.setOnStorageStateChangeListener(null);
				_storageController = null;
			}
		}
		
		if(_storageController == null)
			_storageController = StorageController.create(type);

		return _storageController;
	}

	public int getFileAccessType() {
		return _fileAccessType;
	}

	public void setFileAccessType(int fileAccessType) {
		// Only these four constants are stored; any other value is logged as an error and the
		// previous access type stays in place.
		if(fileAccessType == ActivityDefine.FILE_ACCESS_TYPE_NIL ||
				fileAccessType == ActivityDefine.FILE_ACCESS_TYPE_READ ||
				fileAccessType == ActivityDefine.FILE_ACCESS_TYPE_WRITE ||
				fileAccessType == ActivityDefine.FILE_ACCESS_TYPE_IMPORT_LIST )
			this._fileAccessType = fileAccessType;
		else
			MethodLog.e("ファイルアクセスタイプ %d は不当", Integer.valueOf(fileAccessType));
	}

	// onResumeで、ローディングが終わっていなかったというケースのフラグ
	public void setPendingLoadFileList(int category, Class finishToClass,
			boolean maxCheckNeeded) {
		_pendingLoadFileListCategory = category;
		_pendingLoadFileListFinishToClass = finishToClass;
		_pendingLoadFileListMaxCheckNeeded = maxCheckNeeded;
	}

	public boolean hasPendingLoadFileList(){
		return _pendingLoadFileListCategory != -1;
	}
	
	public int getPendingLoadFileListCategory() {
		return _pendingLoadFileListCategory;
	}

	public Class getPendingLoadFileListFinishToClass() {
		return _pendingLoadFileListFinishToClass;
	}

	public boolean isPendingLoadFileListMaxCheckNeeded() {
		return _pendingLoadFileListMaxCheckNeeded;
	}

	/**
	 * Resets all three pending fields together, so hasPendingLoadFileList turns false and no old
	 * target class or max-check flag is left behind.
	 */
	public void clearPendingLoadFileList(){
		_pendingLoadFileListCategory = -1;
		_pendingLoadFileListFinishToClass = null;
		_pendingLoadFileListMaxCheckNeeded = false;
	}
	
	@Override
	public int getIdentifier( ControllerResourceHolder sender ) {
		return _rsrcId;
	}

	@Override
	public void setIdentifier( ControllerResourceHolder sender, int id ) {
		_rsrcId = id;
	}
}
