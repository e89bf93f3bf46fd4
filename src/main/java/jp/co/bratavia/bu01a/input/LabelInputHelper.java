/*
 * Shows a single-choice dialog of the labels in a FileInfoList and remembers the chosen position
 * between uses. startInput builds the dialog starting at the saved cursor; the owner later passes
 * the finished controller to onFinish, which records the picked label and whether the position
 * changed.
 */
package jp.co.bratavia.bu01a.input;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.file.info.FileInfoList;

public class LabelInputHelper {

    private boolean _isLabelChanged;
    private String _label;
    private String[] _labelArray;
    private int _cursor;

    public void startInput(FragmentActivity ownerActivity, FileInfoList infoList) {
	//  ラベルデータが何も無い場合にはダイアログを出さない
	String[] labelArray = infoList.createLabelArray(true, true);
	// When there are no labels, no dialog is shown and no state changes.
	if (labelArray == null) {
	    return;
	}
	//  ダイアログ作成
	Resources res = ownerActivity.getResources();
	// Copied so that converting to display text leaves _labelArray holding the raw labels that
	// onFinish hands back.
	String[] array = labelArray.clone();
	FileInfoList.convertDisplayLabelArray(array, res);
	final int labelCount = array.length;
	// Shows between 3 and 8 rows; for example, 2 labels give 3 rows and 12 labels give 8.
	final int displayCount = (labelCount < 3 ? 3 :
				  (labelCount > 8 ? 8 : labelCount));
	// A saved cursor past the visible rows or the labels moves to the last one. For example,
	// cursor 10 with 8 rows becomes 7.
	final int cursorPosition = Math.min((_cursor < displayCount ? _cursor : displayCount-1),
					    labelCount-1);
	final InputController ctrl = InputController.create(
	    res, R.string.labelChangeDialogTitle);
	ctrl.setIntTag(ActivityDefine.INPUT_TAG_CHOOSE_LABEL);
	ctrl.addEnumInput(null, null,
			  array, cursorPosition, displayCount);
	ctrl.start(ownerActivity);
	_labelArray = labelArray;
	_cursor = cursorPosition;
    }

    /**
     * Returns true for the label tag, cancelled or not, and false for any other tag; a cancel
     * leaves the label and the change flag as they were.
     */
    public boolean onFinish(InputController ctrl, boolean isCanceled) {
	int intTag = ctrl.getIntTag();
	switch (intTag) {
	case ActivityDefine.INPUT_TAG_CHOOSE_LABEL: {
	    if (!isCanceled) {
		final int cursor = ctrl.getIntegerValueAtIndex(0);
		_isLabelChanged = (cursor != _cursor);
		_cursor = cursor;
		_label = _labelArray[cursor];
	    }
	} return true;
	}
	return false;
    }

    public boolean isLabelChanged() {
	return _isLabelChanged;
    }

    public String getLabel() {
	return _label;
    }
    
}//LabelInputHelper
