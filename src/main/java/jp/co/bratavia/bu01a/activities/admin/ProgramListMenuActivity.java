package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.admin.FileCategoryMenuBaseActivity;

/**
 * Program list menu with one extra button for bulk copy. Any extended button press opens
 * BulkCopyActivity without checking the index.
 */
public final class ProgramListMenuActivity extends FileCategoryMenuBaseActivity {
    /**
     * 画面生成時に実行される。
     * @param savedInstanceState
     *          前の状態
     * @see FileCategoryMenuBaseActivity#setup(int, int, int)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //一括コピー
        setup(
            R.string.sceneTitleAdminProgramListMenu,
            1,
            R.string.bulk_copy );
    }

    /**
     * 追加したボタンが押された時に呼ばれる。
     * @param extendButtonIndex
     *          ボタン番号
     * @see #setup(int, int, int)
     */
    @Override
    protected void onExtendItemClick(
        final int extendButtonIndex
    ) {
        //一括コピー
        pushActivity(BulkCopyActivity.class);
    }

    /**
     * 管理者権限
     * @return
     *          管理者権限
     */
    @Override
    public boolean isAdmin() {
        return true;
    }

    /**
     * このアクティビティが有効であるか。
     * @return
     *          有効な場合はtrue
     */
    public static boolean isActivityEnabled( ) {
        // Uses the same value 1 that onCreate passes to setup as the extended button count.
        return isActivityEnabledCommon(1);
    }
}
