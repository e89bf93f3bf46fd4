/*
 * Keeps the LabelInputHelper that FileListActivity uses for label editing, creating it on first
 * request and returning the same instance afterwards.
 */
package jp.co.bratavia.bu01a.activities.admin;

import jp.co.bratavia.bu01a.activities.base.BaseActivityResource;
import jp.co.bratavia.bu01a.input.LabelInputHelper;

public class FileListActivityResource extends BaseActivityResource {

    private LabelInputHelper _labelInputHelper;

    public LabelInputHelper getLabelInputHelper()
    {
        if (_labelInputHelper == null)
        {
            _labelInputHelper = new LabelInputHelper();
        }
        return _labelInputHelper;
    }
}
