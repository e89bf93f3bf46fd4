/*
 * Shows a storage explanation image together with a matching description text, inside a
 * layout-inflated panel. onFinishInflate looks up the two children by id. setIsInternalStorage,
 * which must be called after inflation, picks the image by storage kind and by the saved country
 * code. It then puts one description string into both the image's content description and the text
 * view.
 */
package jp.co.bratavia.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;

public class SystemFileDialogGuideView extends LinearLayout
{
    private ImageView _guideImage;
    private TextView _guideImageDescription;

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideView(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Either lookup may find nothing; setIsInternalStorage checks both for null, so a layout
        // lacking one of the children still works.
        _guideImage = (ImageView)findViewById(R.id.guideImage);
        _guideImageDescription = (TextView)findViewById(R.id.guideImageDescription);
    }

    //----------------------------------------------------------------------------------------------
    public void setIsInternalStorage(boolean isInternalStorage)
    {
        // Only the exact code "en" selects the English images; any other value falls back to the
        // _jp images.
        String language = Preferences.getDefault().getCountryCode();
        int imageResourceId;
        int stringResourceId;
        if (isInternalStorage)
        {
            imageResourceId = language.equals("en") ?
                    R.drawable.storage_explain_int_en : R.drawable.storage_explain_int_jp;
            stringResourceId = R.string.sysDialogGuideImageDescInternal;
        }
        else
        {
            imageResourceId = language.equals("en") ?
                    R.drawable.storage_explain_usb_en : R.drawable.storage_explain_usb_jp;
            stringResourceId = R.string.sysDialogGuideImageDescUsb;
        }
        // The description is not chosen by the country code; it comes from string resources, so it
        // follows the app's resource locale.
        String description = getResources().getString(stringResourceId);
        if (_guideImage != null)
        {
            _guideImage.setImageResource(imageResourceId);
            // Gives accessibility services the same text that the description view shows.
            _guideImage.setContentDescription(description);
        }
        if (_guideImageDescription != null)
        {
            _guideImageDescription.setText(description);
        }
    }
}
