/*
 * Holds the top bar settings read from a TopBar XML element and exposes them through static
 * getters that accept null. create reads the styled attributes and returns null when every setting
 * it checks matches its default, so a null parameter stands for the all-default bar. TopBar reads
 * the title, clock and back and home flags through these getters when it builds its views.
 */
package jp.co.bratavia.bu01a.view.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

public class TopBarParameter {

    /**
     * Defaults that the getters return for a null parameter and that create uses when an attribute
     * is absent.
     */
    private static final boolean DEFAULT_IS_CLOCK_ENABLED = false;

    private static final boolean DEFAULT_IS_BACK_BUTTON_ENABLED = true;
    private static final boolean DEFAULT_IS_HOME_BUTTON_ENABLED = true;
    private static final boolean DEFAULT_IS_LAYOUT_BUTTON_ENABLED = true;

    /**
     * -1 is the fallback pixel size passed to getDimensionPixelSize when no button width is given.
     */
    private static final int DEFAULT_BUTTON_WIDTH = -1;

    private String _titleText;

    private boolean _clockEnabled;

    private boolean _backButtonEnabled;
    private boolean _homeButtonEnabled;
    private boolean _layoutButtonEnabled;

    private int _buttonWidth;
    private String _buttonText;

    /**
     * Private, so instances come only from create.
     */
    private TopBarParameter(
            String titleText,
            boolean clockEnabled,
            boolean backButtonEnabled,
            boolean homeButtonEnabled,
            boolean layoutButtonEnabled,
            int buttonWidth,
            String buttonText) {

        _titleText = titleText;

        _clockEnabled = clockEnabled;

        _backButtonEnabled = backButtonEnabled;
        _homeButtonEnabled = homeButtonEnabled;
        _layoutButtonEnabled = layoutButtonEnabled;

        _buttonWidth = buttonWidth;
        _buttonText = buttonText;
    }

    /**
     * A null param yields a null title, which TopBar treats as no title.
     */
    public static String getTitleText(TopBarParameter param) {
        return ((param == null) ? null : param._titleText);
    }

    public static boolean isClockEnabled(TopBarParameter param) {
        return ((param == null) ? DEFAULT_IS_CLOCK_ENABLED : param._clockEnabled);
    }

    public static boolean isBackButtonEnabled(TopBarParameter param) {
        return ((param == null) ? DEFAULT_IS_BACK_BUTTON_ENABLED : param._backButtonEnabled);
    }

    public static boolean isHomeButtonEnabled(TopBarParameter param) {
        return ((param == null) ? DEFAULT_IS_HOME_BUTTON_ENABLED : param._homeButtonEnabled);
    }

    public static boolean isLyaoutButtonEnabled(TopBarParameter param) {
        return ((param == null) ? DEFAULT_IS_LAYOUT_BUTTON_ENABLED : param._layoutButtonEnabled);
    }

    /**
     * Reads seven attributes and recycles the TypedArray before deciding; absent strings come back
     * null and absent flags take the defaults above.
     */
    public static TopBarParameter create(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

        // Indices into the TopBar styleable
        String	titleText = a.getString(6);

        boolean clockEnabled =
                a.getBoolean(3, DEFAULT_IS_CLOCK_ENABLED);

        boolean backButtonEnabled =
                a.getBoolean(0, DEFAULT_IS_BACK_BUTTON_ENABLED);
        boolean homeButtonEnabled =
                a.getBoolean(4, DEFAULT_IS_HOME_BUTTON_ENABLED);
        boolean layoutButtonEnabled =
                a.getBoolean(5,
                        DEFAULT_IS_LAYOUT_BUTTON_ENABLED);

        int buttonWidth =
                a.getDimensionPixelSize(2, DEFAULT_BUTTON_WIDTH);
        String buttonText = a.getString(1);

        a.recycle();

        // An object is built only if there is a title, the clock is on or a button flag is off;
        // button width and button text do not enter this test.
        if ((titleText != null)
                || clockEnabled
                || !backButtonEnabled
                || !homeButtonEnabled
                || !layoutButtonEnabled) {

            return new TopBarParameter(
                    titleText,
                    clockEnabled,
                    backButtonEnabled,
                    homeButtonEnabled,
                    layoutButtonEnabled,
                    buttonWidth,
                    buttonText);

        } else {
            return null;
        }
    }

}
