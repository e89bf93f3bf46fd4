/*
 * Shows a text button that fills in defaults around its XML attributes. It takes the label text
 * from the SimpleButton styleable and uses a default background drawable when none is set. It also
 * applies a default text colour list, and a half-alpha MULTIPLY colour filter when no background
 * colour setter exists. prepare overrides the superclass hook: it applies its own defaults before
 * calling the superclass's prepare, and checks for a background colour setter only after that
 * call.
 */
package jp.co.bratavia.bu01a.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.textview.TextView;

public class SimpleButton extends TextView
{
    //----------------------------------------------------------------------------------------------
    public SimpleButton(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------------------------------
    public SimpleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public SimpleButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void prepare(Context context, AttributeSet attrs)
    {
        // Index 0 of the SimpleButton styleable is the text; a missing attribute reads as null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleButton);
        String text = a.getString(0);
        a.recycle();

        prepare(context, attrs, text);
        super.prepare(context, attrs);

        // The default filter is added only when the superclass's prepare produced no background
        // colour setter.
        if (getBackgroundColorStateSetter() == null)
        {
            // 背景色未設定の場合、デフォルトの色を設定。
            ColorStateList colorStateList = ContextCompat.getColorStateList(
                    getContext(), R.color.colors_half_alpha);
            setBackgroundColorStateSetter(
                    new ColorFilterSetter(this, colorStateList, PorterDuff.Mode.MULTIPLY));
        }
    }

    private void prepare(Context context, AttributeSet attrs, String text)
    {
        // A background given in XML is kept.
        if (getBackground() == null)
        {
            setBackground(ContextCompat.getDrawable(context, R.drawable.commonui_btn_ftr0_0));
        }
        // In the layout editor, it returns after the background and skips the colour and text.
        if (isInEditMode())
        {
            return;
        }
        setTextColor(ContextCompat.getColorStateList(
                context, R.color.colors_simple_button_text_default));
        setText(text);
    }
}
