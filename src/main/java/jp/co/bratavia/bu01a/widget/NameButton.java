/*
 * Shows a name text and a label text inside a layout-inflated container. Each text is clickable,
 * and both forward their clicks to one listener, tagged as name or label. onFinishInflate finds
 * both children by id and makes the container their click listener. setName and setLabel fill the
 * texts afterwards, with the label passing through FileInfoList's display conversion.
 */
package jp.co.bratavia.bu01a.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 名前とラベルを表示し、それぞれのクリックを通知するボタンです。
 */
public class NameButton extends LinearLayout
                        implements View.OnClickListener
{
    /**
     * The values passed to the listener as buttonType.
     */
    public static final int BUTTON_TYPE_NAME = 0;
    public static final int BUTTON_TYPE_LABEL = 1;

    private OnClickNameButtonListener _listener;
    private TextView _nameTextView;
    private TextView _labelTextView;
    private String _label;

    //----------------------------------------------------------------------------------------------
    public NameButton(Context context)
    {
        super(context);
        _label = "";
    }

    //----------------------------------------------------------------------------------------------
    public NameButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _label = "";
    }

    //----------------------------------------------------------------------------------------------
    public NameButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        _label = "";
    }

    //----------------------------------------------------------------------------------------------
    public NameButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        _label = "";
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        _nameTextView = setupTextView(R.id.nameText);
        _labelTextView = setupTextView(R.id.labelText);
    }

    private TextView setupTextView(int id)
    {
        // The layout must contain this id. Otherwise findViewById returns null and
        // setOnClickListener throws during inflation.
        TextView textView = (TextView)findViewById(id);
        textView.setOnClickListener(this);
        return textView;
    }

    //----------------------------------------------------------------------------------------------
    public void setNameButtonListener(OnClickNameButtonListener listener)
    {
        _listener = listener;
    }

    //----------------------------------------------------------------------------------------------
    public void setName(String name)
    {
        _nameTextView.setText(name);
    }

    public void setLabel(String label)
    {
        // A null label becomes an empty string, so the display conversion never receives null.
        if (label == null)
        {
            label = "";
        }
        // Needs onFinishInflate to have run, since the text views are found there.
        _labelTextView.setText(FileInfoList.convertDisplayLabel(label, getResources()));
    }

    //----------------------------------------------------------------------------------------------
    /**
     * ボタンがクリックされたら呼び出されます。
     */
    @Override
    public void onClick(View v)
    {
        if (_listener != null)
        {
            // Any click that does not come from the name view counts as a label click; only these
            // two views have this listener.
            _listener.onButtonClick(this, (v == _nameTextView) ?
                    BUTTON_TYPE_NAME : BUTTON_TYPE_LABEL);
        }
    }

    //==============================================================================================
    public interface OnClickNameButtonListener
    {
        /**
         * buttonType is BUTTON_TYPE_NAME or BUTTON_TYPE_LABEL.
         */
        void onButtonClick(NameButton button, int buttonType);
    }
}
