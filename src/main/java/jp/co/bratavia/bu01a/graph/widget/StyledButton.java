/*
 * Styles a text button for one graph kind: an integer code picks a title-and-unit label, a
 * background drawable and a text color, and pressing darkens that color. setStyle maps the code to
 * resources, caches one tinted background per code, and stores a normal color and a pressed color
 * with each channel halved. setPressed then switches between the two colors. setNarrow must be
 * called before setStyle for the shorter titles of codes 2, 4 and 5 to take effect.
 */
package jp.co.bratavia.bu01a.graph.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class StyledButton extends TextView
{
    private Drawable[] _bgDrawables;
    private ColorStateList _bgColorStateList;
    private int _textColor;
    private int _selectedTextColor;
    /**
     * Read only inside setStyle, so changing it has no visible effect until setStyle runs again.
     */
    private boolean _isNarrow;

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNarrow(boolean isNarrow) {
        _isNarrow = isNarrow;
    }

    /**
     * Codes outside -1..6 return before anything changes. Code -1 clears the text and uses the
     * grey background, and codes 4 and 6 keep the default orange background and calorie shadow
     * color.
     */
    public void setStyle(int graphInfo) {
        int titleResId = 0;
        int unitResId = 0;
        int bgResId = R.drawable.commonui_btn_graph_org;
        int shadowColorResId = R.color.graphCalShadow;
        switch (graphInfo) {
          case 0:
            titleResId = R.string.kp_title;
            unitResId = R.string.kp;
            bgResId = R.drawable.commonui_btn_graph_blu;
            shadowColorResId = R.color.graphTorqueShadow;
            break;
          case 1:
            titleResId = R.string.nm_title;
            unitResId = R.string.nm;
            bgResId = R.drawable.commonui_btn_graph_blu;
            shadowColorResId = R.color.graphTorqueShadow;
            break;
          case 6:
            titleResId = R.string.work_title;
            unitResId = R.string.work;
            break;
          case 2:
            titleResId = _isNarrow ? R.string.rpm_title_s : R.string.rpm_title;
            unitResId = R.string.rpm;
            bgResId = R.drawable.commonui_btn_graph_yel;
            shadowColorResId = R.color.graphRPMShadow;
            break;
          case 5:
            titleResId = _isNarrow ? R.string.bpm_title_s : R.string.bpm_title;
            unitResId = R.string.bpm;
            bgResId = R.drawable.commonui_btn_graph_pnk;
            shadowColorResId = R.color.graphBPMShadow;
            break;
          case 3:
            titleResId = R.string.power_title;
            unitResId = R.string.power;
            bgResId = R.drawable.commonui_btn_graph_grn;
            shadowColorResId = R.color.graphPowerShadow;
            break;
          case 4:
            titleResId = _isNarrow ? R.string.cal_title_s : R.string.cal_title;
            unitResId = R.string.cal;
            break;
          case -1:
            bgResId = R.drawable.commonui_btn_graph_gry;
            shadowColorResId = R.color.graphNilShadow;
            break;
          default:
            return;
        }

        Resources res = getContext().getResources();
        // The label is the title followed by the unit in brackets, e.g. title T and unit U give
        // T[U]; with no title, as for code -1, the text is cleared.
        setText((titleResId == 0) ? null : String.format("%s[%s]", res.getString(titleResId), res.getString(unitResId)));

        if (_bgDrawables == null) {
            // Codes -1..6 map to indices 0..7 through the shift by one below.
            _bgDrawables = new Drawable[9];
        }
        // cache slots are shifted by one so that style -1 has its own slot
        Drawable bgDrawable = _bgDrawables[graphInfo + 1];
        // Each code's drawable is loaded, wrapped and tinted only on its first use; later calls
        // reuse the cached instance with its tint already set.
        if (bgDrawable == null) {
            Context context = getContext();
            bgDrawable = ContextCompat.getDrawable(context, bgResId);
            bgDrawable = DrawableCompat.wrap(bgDrawable);
            _bgDrawables[graphInfo + 1] = bgDrawable;

            if (_bgColorStateList == null) {
                _bgColorStateList = ContextCompat.getColorStateList(context, R.color.colors_foreground_undisabled);
            }
            DrawableCompat.setTintList(bgDrawable, _bgColorStateList);
            // With MULTIPLY, the background's colors are scaled by the tint that
            // colors_foreground_undisabled gives for the view's current state.
            DrawableCompat.setTintMode(bgDrawable, PorterDuff.Mode.MULTIPLY);
        }
        setBackground(bgDrawable);

        // The colors are recomputed on every call, even when the background came from the cache.
        _textColor = ContextCompat.getColor(getContext(), shadowColorResId);
        _selectedTextColor = createSelectedTextColor(_textColor);
        setTextColor();
    }

    /**
     * Keeps alpha and halves red, green and blue separately, e.g. 0xFF80C040 becomes 0xFF406020.
     */
    private static int createSelectedTextColor(int baseColor) {
        int r = createSelectedTextColorSub(baseColor, 16);
        int g = createSelectedTextColorSub(baseColor, 8);
        int b = createSelectedTextColorSub(baseColor, 0);
        return (baseColor & 0xFF000000) | r | g | b;
    }

    private static int createSelectedTextColorSub(int baseColor, int shift) {
        // Division binds tighter than the left shift, so the channel is masked and halved before
        // it is moved back into place, e.g. channel 0xC0 at shift 8 gives 0x60 << 8 = 0x6000.
        return ((baseColor >> shift) & 0xFF) / 2 << shift;
    }

    private void setTextColor() {
        setTextColor(isPressed() ? _selectedTextColor : _textColor);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setTextColor();
    }
}
