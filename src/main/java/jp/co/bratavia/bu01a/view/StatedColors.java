/*
 * Holds a color for each of three view states (enabled, disabled and pressed), plus a PorterDuff
 * blend mode. Instances come from fixed defaults, a ColorStateList, a color resource or XML
 * attributes. getStatedColor picks the color that matches a view's current state, while the mode
 * is only stored and returned here.
 */
package jp.co.bratavia.bu01a.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff.Mode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.WidgetTool;

/**
 * 各状態に対応した色
 */
public class StatedColors
{
    //------------------------------
    // メンバ変数
    //------------------------------
    private int _enabledColor;
    private int _disabledColor;
    private int _pressedColor;
    private Mode _mode;

    //------------------------------
    // メンバ関数
    //------------------------------
    /**
     * コンストラクタ
     */
    public StatedColors()
    {
        // Default colors used when no state list is given. The blend mode defaults to MULTIPLY
        // here, as in every constructor that takes no mode.
        _enabledColor = 0xFFFFFFFF;
        _disabledColor = 0xFF808080;
        _pressedColor = 0x80FFFFFF;
        _mode = Mode.MULTIPLY;
    }

    /**
     * コンストラクタ
     */
    public StatedColors(ColorStateList color, Mode mode)
    {
        // A one-element state set is reused for each query, and the list's default color is the
        // fallback when no entry matches that state.
        int[] statePair = new int[1];

        int c = color.getDefaultColor();
        statePair[0] = android.R.attr.state_enabled;
        _enabledColor = color.getColorForState(statePair, c);

        // A negated state attribute asks for the entry that applies when the view is not enabled.
        statePair[0] = -android.R.attr.state_enabled;
        _disabledColor = color.getColorForState(statePair, c);

        // The pressed query gives only state_pressed, without the enabled state.
        statePair[0] = android.R.attr.state_pressed;
        _pressedColor = color.getColorForState(statePair, c);

        _mode = mode;
    }

    /**
     * コンストラクタ
     */
    public StatedColors(ColorStateList color)
    {
        this(color, Mode.MULTIPLY);
    }

    /**
     * コンストラクタ
     */
    public StatedColors(Context context, int resourceId, Mode mode)
    {
        // Loads the state list through ContextCompat, which also works on older platform versions.
        this(ContextCompat.getColorStateList(context, resourceId), mode);
    }

    /**
     * コンストラクタ
     */
    public StatedColors(Context context, int resourceId)
    {
        this(context, resourceId, Mode.MULTIPLY);
    }

    /**
     * {@link #_enabledColor}を取得
     * @return {@link #_enabledColor}
     */
    public int getEnabledColor()
    {
        return _enabledColor;
    }

    /**
     * {@link #_enabledColor}を設定
     * @paran color {@link #_enabledColor}
     */
    public void setEnabledColor(int color)
    {
        _enabledColor = color;
    }

    /**
     * {@link #_disabledColor}を取得
     * @return {@link #_disabledColor}
     */
    public int getDisabledColor()
    {
        return _disabledColor;
    }

    /**
     * {@link #_disabledColor}を設定
     * @paran color {@link #_disabledColor}
     */
    public void setDisabledColor(int color)
    {
        _disabledColor = color;
    }

    /**
     * {@link #_pressedColor}を取得
     * @return {@link #_pressedColor}
     */
    public int getPressedColor()
    {
        return _pressedColor;
    }

    /**
     * {@link #_pressedColor}を設定
     * @paran color {@link #_pressedColor}
     */
    public void setPressedColor(int color)
    {
        _pressedColor = color;
    }

    /**
     * {@link #_mode}を取得
     * @return {@link #_mode}
     */
    public Mode getMode()
    {
        return _mode;
    }

    /**
     * {@link #_mode}を設定
     * @paran mode {@link #_mode}
     */
    public void setMode(Mode mode)
    {
        _mode = mode;
    }

    /**
     * 状態に合った適切な色を返す
     */
    public int getStatedColor(View view)
    {
        // Disabled takes priority over pressed. A disabled view that is pressed gets the disabled
        // color, an enabled pressed view gets the pressed color, and an enabled view that is not
        // pressed gets the enabled color.
        int color = view.isEnabled()
                    ? (view.isPressed() ? _pressedColor : _enabledColor)
                    : _disabledColor;

        return color;
    }

    /**
     * XML情報から生成
     */
    public static StatedColors create(Context context, AttributeSet attrs)
    {
        // Returns null when there are no attributes, or when there is no color list at index 0 of
        // the BackgroundColor styleable, so callers must handle null.
        if (attrs == null) return null;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundColor);
        ColorStateList c = a.getColorStateList(0);
        if (c == null)
        {
            // The array is recycled on this early return as well as on the normal path.
            a.recycle();
            return null;
        }

        // Attribute index 1 is read as an int, with -1 when absent, and converted by WidgetTool
        // with MULTIPLY passed as its second argument.
        StatedColors sc = new StatedColors(c, WidgetTool.convertPorterDuffMode(a.getInt(1, -1), Mode.MULTIPLY));
        a.recycle();

        return sc;
    }
}
