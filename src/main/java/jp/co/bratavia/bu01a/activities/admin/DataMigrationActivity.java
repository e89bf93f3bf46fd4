/*
 * Runs admin data migration: import from a folder the user picks with the system document-tree
 * picker, or export through a progress fragment. Menu taps prepare a StorageController and set the
 * file access type; startFileAccess then launches the picker or queues the export. Results that
 * need a fragment or an alert are stored in pending fields. executePendingUiActions releases them,
 * either right away or from onResumeFragments once the fragment manager accepts transactions
 * again. Alert answers and storage state changes come back through onButtonClick and
 * onStorageStateChange.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.migration.MigrationSourceDetector;
import jp.co.bratavia.bu01a.storage.ExportFileNameCreater;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.io.storage.DocumentStorageAccessor;
import jp.co.bratavia.lib.io.storage.StorageAccessor;

public class DataMigrationActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Tags the save-storage setup alert so that onButtonClick can tell its answer apart from
     * others.
     */
    private static final int ALERT_TYPE_IMPORT_SAVE_STORAGE_SETUP = 20001;
    /**
     * Positions in the menu built in onCreate; if the string order there changes, these indexes
     * have to follow.
     */
    private static final int MENU_INDEX_IMPORT = 0;
    private static final int MENU_INDEX_EXPORT = 1;

    /**
     * Set while the user is being asked to configure save storage for import; cleared on cancel,
     * or when the controller reports state -2.
     */
    private boolean _pendingImportSaveStorageSetup;
    /**
     * This flag and the fields below each queue one UI action for executePendingUiActions, which
     * clears a flag before acting on it.
     */
    private boolean _pendingMigrationExport;
    private Uri _pendingImportUri;
    private boolean _pendingInvalidImportAlert;
    private boolean _pendingImportRetryGuideAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the bulk-copy layout and then overrides its title.
        this.setContentView(R.layout.activity_admin_bulk_copy);
        this.setupBars();

        this.getTopBar().setTitleText(R.string.sceneTitleAdminDataMigration);

        Adapter adapter = new Adapter(this, R.layout.cell_menu_button_narrow,
                new int[]{ R.string.import_, R.string.export });

        ListView listView = (ListView) this.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean isAdmin() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case MENU_INDEX_IMPORT: {
                // A null controller ends import silently, unlike export, which shows the USB
                // alert.
                StorageController storageController = this.prepareStorageController((byte) 2);
                if (storageController == null) {
                    return;
                }
                if (!storageController.isAccessable()) {
                    // 保存先ストレージが未設定なので、先に設定を促す
                    _pendingImportSaveStorageSetup = true;
                    // Import needs save storage to be accessible first; the answer to this alert
                    // arrives in onButtonClick.
                    this.startImportSaveStorageUnsetAlert();
                    return;
                }
                this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_READ);
                // Storage is already accessible, so startFileAccess is called directly.
                this.startFileAccess();
                break;
            }
            case MENU_INDEX_EXPORT: {
                StorageController storageController = this.prepareStorageController((byte) 3);
                if (storageController == null) {
                    this.startUsbNotConnectedAlert();
                    return;
                }
                this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_WRITE);
                final boolean ready = storageController.isAccessable();
                if (!ready) {
                    // When storage is not ready, the permission request is restarted, this
                    // activity is registered for state changes and tryFileAccess carries on. When
                    // it is ready, the export is queued at once.
                    storageController.restartPermissionRequest();
                }
                storageController.setOnStorageStateChangeListener(this);
                if (ready) {
                    this.startFileAccess();
                } else {
                    this.tryFileAccess();
                }
                break;
            }
        }
    }

    private void startMigrationImportPicker() {
        // The access type is cleared to NIL before the picker opens; the chosen folder comes back
        // through onActivityResult under this request code.
        this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        this.startActivityForResult(intent, ActivityDefine.REQUEST_CODE_MIGRATION_IMPORT_TREE);
    }

    private void startUsbNotConnectedAlert() {
        AlertController alertController = new AlertController();
        alertController.startWithAlertView(this,
                R.string.usbMemoryNotConnectedAlertTitle,
                R.string.usbMemoryNotConnectedAlertMessage, R.string.ok);
    }

    private void startImportSaveStorageUnsetAlert() {
        AlertController alertController = new AlertController();
        alertController.setIntTag(ALERT_TYPE_IMPORT_SAVE_STORAGE_SETUP);
        alertController.startWithAlertView(this,
                R.string.saveStorageUnsetAlertTitle,
                R.string.saveStorageUnsetAlertMessage,
                R.string.saveStorageUnsetAlertNegative,
                new int[]{ R.string.saveStorageUnsetAlertPositive });
    }

    @Override
    protected void startFileAccess() {
        final int fileAccessType = this.getFileAccessType();
        switch (fileAccessType) {
            case ActivityDefine.FILE_ACCESS_TYPE_READ:
                this.startMigrationImportPicker();
                break;

            case ActivityDefine.FILE_ACCESS_TYPE_WRITE:
                // Queued rather than shown directly, because this may run while the fragment
                // manager's state is saved.
                _pendingMigrationExport = true;
                this.executePendingUiActions();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled here; all others go to the base class.
        if (requestCode == ActivityDefine.REQUEST_CODE_MIGRATION_IMPORT_TREE) {
            this.handleImportTreeResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleImportTreeResult(int resultCode, Intent data) {
        // A cancelled picker or an empty result only clears the access type, with no alert.
        if (resultCode != RESULT_OK || data == null) {
            this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
            return;
        }

        Uri treeUri = data.getData();
        if (treeUri == null) {
            this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
            // Shown at once, unlike the not-a-root case below, which goes through the pending
            // queue.
            this.startInvalidImportFolderAlert();
            return;
        }

        // The picked tree is wrapped in a document accessor that uses the export file-name scheme,
        // so MigrationSourceDetector can check it for a bu01 data root.
        StorageAccessor accessor = DocumentStorageAccessor.create(this, treeUri);
        accessor.setFileNameCreater(new ExportFileNameCreater());
        if (!MigrationSourceDetector.isBu01Root(accessor)) {
            this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
            _pendingInvalidImportAlert = true;
            this.executePendingUiActions();
            return;
        }

        // Valid folder: the URI waits for executePendingUiActions, which starts the import
        // fragment.
        _pendingImportUri = treeUri;
        this.executePendingUiActions();
    }

    private void startInvalidImportFolderAlert() {
        AlertController alertController = new AlertController();
        alertController.startWithAlertView(this,
                R.string.dataMigrationInvalidImportTitle,
                R.string.dataMigrationInvalidImportMessage,
                R.string.ok);
    }

    private void startImportRetryGuideAlert() {
        AlertController alertController = new AlertController();
        alertController.startWithAlertView(this,
                R.string.sceneTitleAdminDataMigration,
                R.string.sysDialogOnceAgain,
                R.string.ok);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Releases anything queued while the activity's state was saved, for example a picker
        // result delivered before resume.
        this.executePendingUiActions();
    }

    // 状態保存後はフラグメント操作ができないので、再開時まで保留する
    private void executePendingUiActions() {
        // Returning here leaves every pending flag set, so the action runs on a later call.
        if (this.getSupportFragmentManager().isStateSaved()) {
            return;
        }

        // At most one action runs per call, in this order: invalid-folder alert, retry guide,
        // export, import. The rest waits for a later call, such as the next onResumeFragments.
        if (_pendingInvalidImportAlert) {
            _pendingInvalidImportAlert = false;
            this.startInvalidImportFolderAlert();
            return;
        }

        if (_pendingImportRetryGuideAlert) {
            _pendingImportRetryGuideAlert = false;
            this.startImportRetryGuideAlert();
            return;
        }

        if (_pendingMigrationExport) {
            _pendingMigrationExport = false;
            AsyncProgressFragment asyncProgressFragment = AsyncProgressFragment.createForMigrationExport(
                    this.getSupportFragmentManager());
            // A null fragment means nothing is shown; the export flag has already been cleared.
            if (asyncProgressFragment != null) {
                asyncProgressFragment.show(this.getSupportFragmentManager(), null);
            }
            return;
        }

        if (_pendingImportUri != null) {
            // The URI is cleared before the fragment is created, so a later call cannot start the
            // same import twice.
            Uri importUri = _pendingImportUri;
            _pendingImportUri = null;
            AsyncProgressFragment asyncProgressFragment = AsyncProgressFragment.createForMigrationImport(
                    this.getSupportFragmentManager(), importUri);
            if (asyncProgressFragment != null) {
                asyncProgressFragment.show(this.getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onButtonClick(AlertController alertController, int index) {
        if (alertController.getIntTag() == ALERT_TYPE_IMPORT_SAVE_STORAGE_SETUP) {
            switch (index) {
                case 0:
                    // Index 0 is the negative button: import is abandoned, and storage state
                    // changes no longer trigger the retry guide.
                    _pendingImportSaveStorageSetup = false;
                    return;

                default: {
                    // Positive button: the save-storage controller restarts its permission flow
                    // and reports back through onStorageStateChange.
                    StorageController storageController = this.prepareStorageController((byte) 2);
                    if (storageController != null) {
                        storageController.restartPermissionRequest();
                        storageController.setOnStorageStateChangeListener(this);
                        storageController.requestPermissions(this);
                    }
                    return;
                }
            }
        }
        // For the storage-permission alert, any button other than 0 is handed to the base class on
        // a later pass of the UI loop, after this alert's own click handling has finished.
        if (alertController.getIntTag() == ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS
                && index != 0) {
            // 親クラスの処理はアラートが閉じた後に行う
            this.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    DataMigrationActivity.super.onButtonClick(alertController, index);
                }
            });
            return;
        }
        super.onButtonClick(alertController, index);
    }

    @Override
    public void onStorageStateChange(StorageController storageController, int state) {
        // While a save-storage setup is pending, state -2 ends the wait: a toast and a queued
        // alert tell the user to try import again, and the access type is cleared. Other states go
        // to the base class.
        if (_pendingImportSaveStorageSetup && state == -2) {
            _pendingImportSaveStorageSetup = false;
            _pendingImportRetryGuideAlert = true;
            this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
            this.showHighlightedToast(R.string.sysDialogOnceAgain);
            this.executePendingUiActions();
            return;
        }

        super.onStorageStateChange(storageController, state);
    }

    private void showHighlightedToast(int resourceId) {
        // getView can return null for text toasts on newer Android versions, in which case the
        // toast keeps the system look.
        Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_LONG);
        View toastView = toast.getView();
        if (toastView != null) {
            // Opaque black background with white message text, for contrast.
            toastView.setBackgroundColor(0xFF000000);
            TextView messageView = (TextView) toastView.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setTextColor(0xFFFFFFFF);
            }
        }
        toast.show();
    }

    @Override
    public void onFinish(AsyncProgressFragment fragment) {
        super.onFinish(fragment);
        // Only fragments of type 14 or 15 clear the access type; other types leave it as it is.
        if (fragment.getType() == 15
                || fragment.getType() == 14) {
            this.setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
        }
    }
}
