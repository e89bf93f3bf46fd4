/*
 * Result-file variant of the shared file list, labelled with the result category and reading the
 * non-program list.
 */
package jp.co.bratavia.bu01a.activities.admin;

import jp.co.bratavia.bu01a.R;

public final class ResultFileListActivity extends FileListActivity {
    @Override
    public int getFileTypeStringResId() {
        return R.string.file_category_result;
    }

    @Override
    public boolean isProgramListUsing() {
        return false;
    }
}
