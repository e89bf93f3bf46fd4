/*
 * Supplies a two-button row, cancel and OK, whose titles are fixed when it is constructed.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.widget.SimpleButton;

public class InputButtonsDefaultController extends InputButtonsController
{
    private String _cancelButtonTitle;
    private String _okButtonTitle;

    public InputButtonsDefaultController(String cancelButtonTitle, String okButtonTitle)
    {
        _cancelButtonTitle = cancelButtonTitle;
        _okButtonTitle = okButtonTitle;
    }

    @Override
    public View createButtonsView(Context context, InputView inputView)
    {
        // The row is inflated with no parent, so the caller must attach the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_input_line_button, null);
        SimpleButton button;

        // The titles are the ones given to the constructor. InputController passes in its cancel
        // and OK titles when it builds this default row at start.
        button = (SimpleButton) view.findViewById(R.id.cancelButton);
        button.setText(_cancelButtonTitle);
        inputView.registerCancelButton(button);

        button = (SimpleButton) view.findViewById(R.id.okButton);
        button.setText(_okButtonTitle);
        inputView.registerOKButton(button);

        return view;
    }
}
