/*
 * A style picker that shows one row per style: a left radio button, a disabled StyledButton sample
 * of the style, and a right radio button. setup builds the rows, checks the starting selections,
 * and connects the OK and Cancel buttons. After that, each radio change reports both current
 * indices to OnChangeSelectListener, and the two buttons report to OnDoneCancelListener.
 * _isSettedUp is true only while setup runs, so the programmatic check calls it makes do not reach
 * the change listener. The inflated layout must contain the three group ids and the two button ids
 * that setup looks up.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.widget.StyledButton;

//==========================================================================
public class GraphStyleSelectorView extends LinearLayout
    implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener
{
    private boolean                  _isSettedUp;
    private OnChangeSelectListener  _changeSelectListener;
    OnDoneCancelListener _doneCancelListener;
    private int[] _leftButtonIdArray;
    private int[] _rightButtonIdArray;
    private int                      _leftStyleIndex;
    private int                      _rightStyleIndex;

    //----------------------------------------------------------------------
    public GraphStyleSelectorView(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------
    public GraphStyleSelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------
    public GraphStyleSelectorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //----------------------------------------------------------------------
    public GraphStyleSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------
    public void setup
        (int[]                   styleArray,
         int                     leftIndex,
         int                     rightIndex,
         OnChangeSelectListener changeSelectListener,
         OnDoneCancelListener   doneCancelListener)
    {
        // Set before any check() call so that onCheckedChanged ignores the initial selections made
        // below.
        _isSettedUp       = true;

        _changeSelectListener = changeSelectListener;
        _doneCancelListener   = doneCancelListener;

        RadioGroup   leftGroup   = (RadioGroup)findViewById(R.id.leftButtonGroup);
        LinearLayout centerGroup = (LinearLayout)findViewById(R.id.centerButtonGroup);
        RadioGroup   rightGroup  = (RadioGroup)findViewById(R.id.rightButtonGroup);

        Resources resources   = getResources();
        int       buttonHight = resources.getDimensionPixelSize(R.dimen.graphStyledButtonHeight);
        LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams
            (resources.getDimensionPixelSize(R.dimen.graphStyleEditorRadioButtonWidth),
             buttonHight);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
            (resources.getDimensionPixelSize(R.dimen.graphStyleEditorButtonWidth),
            buttonHight);

        // A transparent drawable replaces the standard radio circle, so each button's look comes
        // only from its background drawable.
        Drawable background = new ColorDrawable(0);
        int textSize        = resources.getDimensionPixelSize
                              (R.dimen.graphStyledButtonTextSize);

        int count = styleArray.length;

        _leftButtonIdArray  = new int[count];
        _rightButtonIdArray = new int[count];

        // Each row adds its left radio, sample and right radio together, so position i in both id
        // arrays refers to styleArray[i].
        for (int i = 0; i < count; i++)
        {
            int id = addRadioButton(leftGroup, background, rLp);
            _leftButtonIdArray[i] = id;

            StyledButton styledButton = new StyledButton(getContext());

            // The sample is disabled so that it only displays the style and cannot be tapped.
            styledButton.setEnabled(false);
            styledButton.setGravity(Gravity.CENTER_HORIZONTAL);
            styledButton.setFontType(0);
            styledButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            styledButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            styledButton.setStyle(styleArray[i]);

            centerGroup.addView(styledButton, lp);

            id = addRadioButton(rightGroup, background, rLp);
            _rightButtonIdArray[i] = id;
        }

        setupRadioGroup(leftGroup,  _leftButtonIdArray,  leftIndex);
        setupRadioGroup(rightGroup, _rightButtonIdArray, rightIndex);

        View v = findViewById(R.id.cancelButton);
        v.setOnClickListener(this);

        v = findViewById(R.id.okButton);
        v.setOnClickListener(this);

        // These store the raw arguments, not the values clamped by setupRadioGroup, so a negative
        // index stays stored until the user changes that side.
        _leftStyleIndex  = leftIndex;
        _rightStyleIndex = rightIndex;

        _isSettedUp = false;
    }

    //----------------------------------------------------------------------
    private int addRadioButton
        (RadioGroup g, Drawable background, LinearLayout.LayoutParams lp)
    {
        Context     c  = getContext();
        RadioButton rb = new RadioButton(c);

        rb.setButtonDrawable(background);
        rb.setBackground(ContextCompat.getDrawable(c, R.drawable.button_radio));
        // Generated ids are unique, which RadioGroup needs to track the checked button; the id
        // arrays map them back to style indices.
        int id = View.generateViewId();
        rb.setId(id);
        rb.setText(null);
        g.addView(rb, lp);
        return id;
    }

    //----------------------------------------------------------------------
    private int setupRadioGroup(RadioGroup g, int[] idArray, int i)
    {
        g.setOnCheckedChangeListener(this);

        // A negative index falls back to the first row; an index at or past the array length is
        // not clamped and throws ArrayIndexOutOfBoundsException.
        if (i < 0)
        {
            i = 0;
        }

        int id = idArray[i];

        g.check(id);

        return i;
    }

    //----------------------------------------------------------------------
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Changes that setup triggers itself are ignored, so the listener hears only selections
        // made after setup.
        if (_isSettedUp)
        {
            return;
        }

        int i;

        // Both arrays are searched; since ids are unique, at most one side updates, and the other
        // keeps its stored index. An id found in neither array, such as -1 from a cleared group,
        // changes nothing but still notifies the listener.
        if ((i = searchId(_leftButtonIdArray, checkedId)) >= 0)
        {
            _leftStyleIndex = i;
        }

        if ((i = searchId(_rightButtonIdArray, checkedId)) >= 0)
        {
            _rightStyleIndex = i;
        }

        _changeSelectListener.onChangeSelect(this, _leftStyleIndex, _rightStyleIndex);
    }

    //----------------------------------------------------------------------
    private static int searchId(int[] ids, int key)
    {
        for (int i = 0, count = ids.length; i < count; i++)
        {
            if (ids[i] == key)
            {
                return i;
            }
        }
        return -1;
    }

    //----------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        boolean isCancel;

        // Only the two buttons registered in setup are handled; clicks from any other view return
        // without notifying anyone.
        switch (v.getId())
        {
        case R.id.cancelButton:
            isCancel = true;
            break;
        case R.id.okButton:
            isCancel = false;
            break;
        default:
            return;
        }

        _doneCancelListener.onDoneCancel(this, isCancel);
    }

    //==========================================================================
    public interface OnDoneCancelListener
    {
        /**
         * isCancel is true for the cancel button and false for the OK button.
         */
        void onDoneCancel
                (GraphStyleSelectorView view, boolean isCancel);
    }

    //==========================================================================
    public interface OnChangeSelectListener
    {
        /**
         * Both indices are always reported together, the unchanged side as its last stored value.
         */
        void onChangeSelect
                (GraphStyleSelectorView view, int leftIndex, int rightIndex);
    }
}
