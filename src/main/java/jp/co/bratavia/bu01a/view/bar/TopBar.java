/*
 * Builds a top bar from the bar_top layout, showing either a title text or a clock view, plus back
 * and home buttons, and reports button taps to one OnBarButtonClickListener. Constructors that
 * receive XML attributes read them into a TopBarParameter. onFinishInflate then inflates the
 * layout, applies those settings through reflectParameter and drops the parameter object. The view
 * fields are filled only by reflectParameter, so setButtonsEnabled, the title accessors and
 * setHomeButtonStyle need inflation to have finished first. The home button's look can later be
 * switched among three styles, tracked in _homeButtonStyle.
 */
package jp.co.bratavia.bu01a.view.bar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.widget.SimpleButton;
import jp.co.bratavia.lib.widget.textview.TextView;

public class TopBar extends FrameLayout implements View.OnClickListener {

    /**
     * Styles accepted by setHomeButtonStyle: NIL hides the home button, HOME shows the home image,
     * and NEXT shows the back image mirrored.
     */
    public static final int HOME_BUTTON_STYLE_NIL = 0;
    public static final int HOME_BUTTON_STYLE_HOME = 1;
    public static final int HOME_BUTTON_STYLE_NEXT = 2;

    /**
     * Settings read from XML attributes; null means every setting takes its default. It is cleared
     * once it has been applied in onFinishInflate.
     */
    private TopBarParameter _param;

    private View _clockView;
    private TextView _titleTextView;
    private View _backButton;
    private View _homeButton;

    /**
     * Last style applied to the home button, so setHomeButtonStyle can skip repeating the same
     * style; every reflectParameter call resets it to HOME.
     */
    private int _homeButtonStyle;

    private OnBarButtonClickListener _listener;

    /**
     * Without attributes, prepare is not called, so _param stays null and the bar uses the
     * TopBarParameter defaults: title hidden, no clock, both buttons shown.
     */
    public TopBar(Context context) {
        super(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prepare(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.prepare(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.prepare(context, attrs);
    }

    private void prepare(Context context, AttributeSet attrs) {
        _param = TopBarParameter.create(context, attrs);
    }

    public void setOnBarButtonClickListener(OnBarButtonClickListener listener) {
        _listener = listener;
    }

    /**
     * Needs reflectParameter to have run, since both button fields stay null until then.
     */
    public void setButtonsEnabled(boolean enabled) {
        _backButton.setEnabled(enabled);
        _homeButton.setEnabled(enabled);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Attaches the bar_top layout as a child of this bar; reflectParameter then expects it at
        // child index 0 and as a FrameLayout.
        LayoutInflater.from(this.getContext()).inflate(R.layout.bar_top, this);

        this.reflectParameter(_param);

        _param = null;
    }

    /**
     * Public, so it can be called again with other settings; each call looks the views up again
     * and re-registers the click listeners, and a null param gives the defaults.
     */
    public void reflectParameter(TopBarParameter param) {
        FrameLayout layout = (FrameLayout)this.getChildAt(0);

        _titleTextView = (TextView)layout.findViewById(R.id.title);
        // The title is shown only when the clock is off; setViewVisibility returns the shown flag,
        // so this branch runs when the clock is on.
        if (!this.setViewVisibility(_titleTextView, !TopBarParameter.isClockEnabled(param))) {
            if (_clockView == null) {
                // The clock view is inflated once and kept; later calls with the clock on only
                // make it visible again.
                _clockView = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.view_top_bar_clock, null);

                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
                lp.bottomMargin =
                        this.getResources().getDimensionPixelOffset(R.dimen.topBarBottomPadding);

                // Index 0 puts the clock before the layout's other children, so they draw on top
                // of it.
                layout.addView(_clockView, 0, lp);

            } else {
                _clockView.setVisibility(View.VISIBLE);
            }

        } else {
            if (_clockView != null) {
                _clockView.setVisibility(View.INVISIBLE);
            }

            String text = TopBarParameter.getTitleText(param);

            // A null title hides the title view and leaves its old text in place.
            if (this.setViewVisibility(_titleTextView, (text != null))) {
                _titleTextView.setText(text);
            }
        }

        _backButton = layout.findViewById(R.id.backButton);
        _backButton.setOnClickListener(this);
        this.setViewVisibility(_backButton, TopBarParameter.isBackButtonEnabled(param));

        _homeButton = layout.findViewById(R.id.homeButton);
        _homeButton.setOnClickListener(this);
        this.setViewVisibility(_homeButton, TopBarParameter.isHomeButtonEnabled(param));

        // The buttons were just reset from the layout, so the tracked style goes back to HOME
        // whatever was shown before.
        _homeButtonStyle = HOME_BUTTON_STYLE_HOME;
    }

    /**
     * Hidden views use INVISIBLE rather than GONE and keep their space; the requested flag is
     * returned so callers can branch on it.
     */
    private boolean setViewVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return visible;
    }

    public String getTitleText() {
        return _titleTextView.getText().toString();
    }

    /**
     * Null hides the title view; setText(null) is still passed on to the view.
     */
    public void setTitleText(String text) {
        this.setViewVisibility(_titleTextView, (text != null));
        _titleTextView.setText(text);
    }

    public void setTitleText(int textId) {
        this.setTitleText(this.getResources().getString(textId));
    }

    /**
     * Does nothing when the style is unchanged, when the home button is not a SimpleButton, or
     * when the style is unknown. For example, NEXT sets the back drawable and scaleX -1, drawing
     * it mirrored left to right; NIL only hides the button and keeps its current background.
     */
    public void setHomeButtonStyle(int style) {
        if (style != _homeButtonStyle) {
            if (SimpleButton.class.isAssignableFrom(_homeButton.getClass())) {
                int background = -1;
                float scaleX = 1.0f;

                switch (style) {
                    case HOME_BUTTON_STYLE_NIL:
                        background = -1;
                        scaleX = 1.0f;
                        break;
                    case HOME_BUTTON_STYLE_HOME:
                        background = R.drawable.commonui_btn_home0;
                        scaleX = 1.0f;
                        break;
                    case HOME_BUTTON_STYLE_NEXT:
                        background = R.drawable.commonui_btn_back0;
                        scaleX = -1.0f;
                        break;
                    default:
                        return;
                }

                // A background of -1 marks the NIL style, the only case that hides the button.
                _homeButton.setVisibility(background >= 0 ? View.VISIBLE : View.INVISIBLE);
                _homeButton.setScaleX(scaleX);

                if (background >= 0) {
                    ((SimpleButton)_homeButton).setBackground(
                            ContextCompat.getDrawable(this.getContext(), background));
                }

                // Recorded only after the change is applied, so a rejected style leaves the old
                // one in place.
                _homeButtonStyle = style;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 0 means the clicked view is neither button, and then no callback is made; back maps to 1
        // and home to 2.
        int action = 0;

        switch (v.getId()) {
            case R.id.backButton:
                action = 1;
                break;
            case R.id.homeButton:
                action = 2;
                break;
        }

        if (action != 0) {
            if (_listener != null) {
                _listener.onBarButtonClick(action);
            }
        }
    }

    /**
     * Returns the bar itself, which is already a FrameLayout.
     */
    public FrameLayout getLayout() {
        return this;
    }

}
