/*
 * Adds no state to BaseActivityResource. FileCategoryMenuBaseActivity creates it as its resource.
 */
package jp.co.bratavia.bu01a.activities.base.admin;

import jp.co.bratavia.bu01a.activities.base.BaseActivityResource;

public class FileCategoryMenuBaseActivityResource extends BaseActivityResource {
}
