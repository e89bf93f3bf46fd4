/*
 * A LinearLayout that listens for clicks on its own button rows and turns each click into a button
 * index for an ActionSheetListener. setup supplies the id table that maps each index to a view id,
 * and ActionSheetCreater builds the rows and calls it.
 */
package jp.co.bratavia.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.EventListener;

public class ActionSheet extends LinearLayout implements View.OnClickListener {
    private boolean _isCancelButtonEnabled;
    private ActionSheetListener _listener;
    /**
     * Index i holds the view id of button i, and index 0 holds the cancel button's id, matching
     * CANCEL_BUTTON_INDEX.
     */
    private int[] _idArray;

    public static final int CANCEL_BUTTON_INDEX = 0;

    public interface ActionSheetListener extends EventListener {
        void actionSheetOnButtonClick(ActionSheet actionSheet, int buttonIndex);
    }

    public ActionSheet(Context context) {
        super(context);
    }

    public ActionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setup(int[] idArray, boolean isCancelButtonEnabled) {
        _idArray = idArray;
        _isCancelButtonEnabled = isCancelButtonEnabled;
    }

    public void setListener(ActionSheetListener actionSheetListener) {
        _listener = actionSheetListener;
    }

    public boolean isCancelButtonEnabled() {
        return(_isCancelButtonEnabled);
    }

    @Override
    public void onClick(View v) {
        if(_listener != null) {
            int vid = v.getId();
            int num = _idArray.length;

            for(int idx = 0; idx < num; ++idx) {
                if(_idArray[idx] == vid) {
                    _listener.actionSheetOnButtonClick(this, idx);
                    break;
                }
            }
        }
    }
}
