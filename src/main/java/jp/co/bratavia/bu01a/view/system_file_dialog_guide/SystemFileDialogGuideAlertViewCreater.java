/*
 * Builds an alert view that carries a storage guide panel between the alert's message area and its
 * button row. The static factory fixes whether the guide shows internal storage or USB storage.
 * createAlertView then makes the AlertView from the inherited title, message and buttons. It
 * inflates and styles the guide, passes the storage flag on, and inserts the guide into the alert.
 */
package jp.co.bratavia.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.alert.AlertView;
import jp.co.bratavia.bu01a.view.alert.AlertViewCreater;
import jp.co.bratavia.lib.app.alert.IAlertView;

public class SystemFileDialogGuideAlertViewCreater extends AlertViewCreater
{
    /**
     * Set once by create and read in createAlertView to choose between the internal-storage guide
     * and the USB guide.
     */
    private boolean _isInternalStorage;

    //----------------------------------------------------------------------------------------------
    private SystemFileDialogGuideAlertViewCreater(boolean isInternalStorage)
    {
        super();
        _isInternalStorage = isInternalStorage;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public IAlertView createAlertView(Context context)
    {
        AlertView alertView = AlertView.create(
                context, getTitle(), getMessage(), getCancelButton(), getButtons());
        // The layout is inflated with no parent, so its root has no layout params from the XML;
        // addView below supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        SystemFileDialogGuideView guideView = (SystemFileDialogGuideView)
                LayoutInflater.from(context).inflate(R.layout.view_system_file_dialog_guide, null);
        guideView.setBackgroundResource(R.color.inputViewEdge);
        int padding = CalcTool.convertIntDpToPx(2);
        guideView.setPadding(padding, 0, padding, 0);
        guideView.setIsInternalStorage(_isInternalStorage);
        // Inserting at the index of inputButtonsFrame pushes that frame and every later child down
        // by one, so the guide sits directly above the buttons. If the frame is missing,
        // indexOfChild gives -1 and addView appends the guide at the end.
        alertView.addView(
                guideView,
                alertView.indexOfChild(alertView.findViewById(R.id.inputButtonsFrame)),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return alertView;
    }

    //----------------------------------------------------------------------------------------------
    public static SystemFileDialogGuideAlertViewCreater create(boolean isInternalStorage)
    {
        return new SystemFileDialogGuideAlertViewCreater(isInternalStorage);
    }
}
