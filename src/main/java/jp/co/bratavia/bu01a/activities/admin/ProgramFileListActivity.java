/*
 * Program-file variant of the shared file list: it shows the program category label, reads the
 * program list, and allows import only when that list's mode names an import directory.
 */
package jp.co.bratavia.bu01a.activities.admin;

import jp.co.bratavia.bu01a.R;

public final class ProgramFileListActivity extends FileListActivity {
    @Override
    public boolean isImportEnabled() {
        return getApp().getCurrentFileInfoList(isProgramListUsing()).getModeDelegate().getImportDirectoryName() != null;
    }

    @Override
    public int getFileTypeStringResId() {
        return R.string.file_category_program;
    }

    @Override
    public boolean isProgramListUsing() {
        return true;
    }
}
