/*
 * Admin menu screen that sets itself up with its title and file category 2, and reports whether it
 * is enabled for that same category.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.admin.FileCategoryMenuBaseActivity;

/**
 * データリストメニュー測アクティビティ
 */
public final class DataListMenuActivity
extends FileCategoryMenuBaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 自身のタイトルリソースと対象となるファイルカテゴリ（リスト）を指定しセットアップ
		this.setup( R.string.sceneTitleAdminDataListMenu,
				2 );
	}
	
	//==================================================================
	/**
	 * predefined function
	 * プリファレンスのモード化されている有効リストで有効になっているかどうかのフラグを
	 * 返す
	 */
	public static boolean isActivityEnabled()
	{
		// Must stay in step with the category passed to setup in onCreate.
		return isActivityEnabledCommon( 2 );
	}

	
	//==================================================================
	/**
	 *　管理者系の実装をする場合、これを実装する必要がありますよ
	 */
	@Override
	public boolean isAdmin(){ return true; }

}
