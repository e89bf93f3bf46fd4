/*
 * Turns a view's colour attributes from XML into a ColorFilterSetter. One method reads the
 * BackgroundColor styleable and the other reads the ForegroundColor styleable. Both read index 0
 * as a colour state list and index 1 as a PorterDuff mode code, then recycle the TypedArray. Both
 * return null when no colour is given, so callers can keep their own default.
 */
package jp.co.bratavia.bu01a.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.WidgetTool;

public class LocalWidgetTool
{
    //----------------------------------------------------------------------------------------------
    public static ColorFilterSetter createFromBackgroundAttribute(
            View view, Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundColor);
        ColorStateList colors = a.getColorStateList(0);
        // A missing mode attribute reads as -1, and MULTIPLY is passed to the converter as the
        // fallback mode.
        PorterDuff.Mode colorFilterMode = WidgetTool.convertPorterDuffMode(
                a.getInt(1, -1), PorterDuff.Mode.MULTIPLY);
        // Recycled once the colours and mode have been read out, before the setter is built.
        a.recycle();
        return (colors == null) ?
                null : new ColorFilterSetter(view, colors, colorFilterMode);
    }

    //----------------------------------------------------------------------------------------------
    public static ColorFilterSetter createFromForegroundAttribute(
            View view, Context context, AttributeSet attrs)
    {
        // Same steps as the background version, applied to the ForegroundColor styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundColor);
        ColorStateList colors = a.getColorStateList(0);
        PorterDuff.Mode colorFilterMode = WidgetTool.convertPorterDuffMode(
                a.getInt(1, -1), PorterDuff.Mode.MULTIPLY);
        a.recycle();
        return (colors == null) ?
                null : new ColorFilterSetter(view, colors, colorFilterMode);
    }
}
