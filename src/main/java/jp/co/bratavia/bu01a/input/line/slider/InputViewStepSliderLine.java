/*
 * Extends the slider row with up to three tiers of decrement/increment buttons, set up according
 * to the step count. The buttons are kept in a three-by-two grid indexed [tier][0 = decrement, 1 =
 * increment]. Absent tiers are filled with null pairs, so every lookup stays in bounds and null
 * cells are skipped. A long press asks the InputView to step the value, redraws the text and
 * slider from it, and then enables or disables the whole decrement or increment column. After a
 * drag is released, the columns are re-enabled or disabled from the InputView's min/max state for
 * this index.
 */
package jp.co.bratavia.bu01a.input.line.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.IncrementButton;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.bu01a.input.data.step.InputStepData;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;

public class InputViewStepSliderLine extends InputViewSliderLine implements OnLongPressListener
{
    /**
     * Assigned only in setup when step data exists; onLongPress and the enable helpers read it.
     */
    private IncrementButton[][] _incrementButtonArray;

    public InputViewStepSliderLine(Context context)
    {
        super(context);
    }

    public InputViewStepSliderLine(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InputViewStepSliderLine(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputViewStepSliderLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setup(InputView inputView, InputData data)
    {
        super.setup(inputView, data);

        InputStepData stepData = data.getStepData();
        if (stepData == null) {
            return;
        }

        IncrementButton[] b0 = null;
        IncrementButton[] b1 = null;
        IncrementButton[] b2 = null;

        // 段数に応じて上位の段から順に設定 (フォールスルー)
        switch (stepData.getStepCount())
        {
        // The cases fall through, so a count of 3 fills b2, b1 and b0, a count of 2 fills b1 and
        // b0, and any other count leaves all three null.
        case 3:
            b2 = _setupIncrement3Buttons(R.id.decrement3, R.id.increment3, stepData,2);
        case 2:
            b1 = _setupIncrement2Buttons(R.id.decrement2, R.id.increment2, stepData,1);
        case 1:
            b0 = _setupIncrement1Button(R.id.decrement, R.id.increment, stepData,0);
        }
        // fixButtonArray turns each null tier into a two-null row, so indexes [0..2][0..1] are
        // always valid.
        _incrementButtonArray = new IncrementButton[][]{this.fixButtonArray(b0), this.fixButtonArray(b1), this.fixButtonArray(b2)};

        // Starting state: decrement buttons are off at the minimum value and increment buttons are
        // off at the maximum.
        this.setLeftButtonEnabled(!data.isMinValue());
        this.setRightButtonEnabled(!data.isMaxValue());
    }

    private IncrementButton[] _setupIncrement3Buttons(int decrementId, int incrementId, InputStepData stepData, int index)
    {
        return new IncrementButton[]{
                _setupIncrementButton(decrementId, stepData.getDecrementTitleAtIndex(index), stepData.getDecrementCaptionAtIndex(index)),
                _setupIncrementButton(incrementId, stepData.getIncrementTitleAtIndex(index), stepData.getIncrementCaptionAtIndex(index)),
                _setupIncrementButton(incrementId, stepData.getIncrementTitleAtIndex(index), stepData.getIncrementCaptionAtIndex(index)),
        };
    }

    private IncrementButton[] _setupIncrement2Buttons(int decrementId, int incrementId, InputStepData stepData, int index)
    {
        return new IncrementButton[]{
                _setupIncrementButton(decrementId, stepData.getDecrementTitleAtIndex(index), stepData.getDecrementCaptionAtIndex(index)),
                _setupIncrementButton(incrementId, stepData.getIncrementTitleAtIndex(index), stepData.getIncrementCaptionAtIndex(index)),
        };
    }

    private IncrementButton[] _setupIncrement1Button(int decrementId, int incrementId, InputStepData stepData, int index)
    {
        return new IncrementButton[]{
                _setupIncrementButton(decrementId, stepData.getDecrementTitleAtIndex(index), stepData.getDecrementCaptionAtIndex(index)),
                _setupIncrementButton(incrementId, stepData.getIncrementTitleAtIndex(index), stepData.getIncrementCaptionAtIndex(index))
        };
    }

    /**
     * Looks up the button inside this row's layout and makes this row its long-press listener, so
     * onLongPress can find it in the grid by identity.
     */
    private IncrementButton _setupIncrementButton(int resId, String title, String caption)
    {
        IncrementButton ib = (IncrementButton)findViewById(resId);
        ib.setOnLongPressListener(this);
        ib.setText(title);
        ib.setDescription(caption);
        return ib;
    }

    @Override
    public void onLongPress(View v, int count)
    {
        // Both columns start enabled; only the column of the pressed button can be turned off, and
        // only when onStepValueChange returns true.
        boolean l = true;
        boolean r = true;
        OUTER: for (int y = 0; y < 3; y++) {
            IncrementButton[] bl = _incrementButtonArray[y];
            for (int x = 0; x < 2; x++) {
                if (v == bl[x]) {
                    // The third argument is true for the decrement column. For example, a press on
                    // tier 1's decrement (y=1, x=0) that returns true sets l to false, which
                    // disables every decrement button and enables every increment button.
                    if (getInputView().onStepValueChange(getIndex(), y, x == 0)) {
                        if (x == 0) {
                            l = false;
                        }
                        else {
                            r = false;
                        }
                    }
                    // Stops at the first button that matches, so at most one step call is made per
                    // press.
                    break OUTER;
                }
            }
        }
        // Both values are read back from the InputView; the slider update comes from code, so the
        // base onProgressChanged ignores it.
        this.updateContentView();
        this.updateSliderProgress();

        // Applies the result to all three tiers; setButtonEnabled skips null cells for tiers that
        // don't exist.
        this.setButtonEnabled(0, 0, l);
        this.setButtonEnabled(1, 0, l);
        this.setButtonEnabled(2, 0, l);
        this.setButtonEnabled(0, 1, r);
        this.setButtonEnabled(1, 1, r);
        this.setButtonEnabled(2, 1, r);
    }

    @Override
    public void sliderValueChanged()
    {
        InputView inputView = getInputView();
        int index = getIndex();
        // Recomputes both columns from the value the drag left, because a drag can move the value
        // away from a limit or onto one.
        this.setLeftButtonEnabled(!inputView.isMinValue(index));
        this.setRightButtonEnabled(!inputView.isMaxValue(index));
    }

    private void setLeftButtonEnabled(boolean value)
    {
        this.setButtonEnabledCommon(0, value);
    }

    private void setRightButtonEnabled(boolean value)
    {
        this.setButtonEnabledCommon(1, value);
    }

    /**
     * Sets column x (0 decrement, 1 increment) in every tier.
     */
    private void setButtonEnabledCommon(int x, boolean value)
    {
        this.setButtonEnabled(0, x, value);
        this.setButtonEnabled(1, x, value);
        this.setButtonEnabled(2, x, value);
    }

    private void setButtonEnabled(int y, int x, boolean value)
    {
        IncrementButton b = _incrementButtonArray[y][x];
        // Null cells belong to tiers that the step count did not create.
        if (b == null) {
            return;
        }
        b.setEnabled(value);
    }

    private IncrementButton[] fixButtonArray(IncrementButton[] buttonArray)
    {
        // A null tier becomes a fresh two-slot array of nulls.
        if (buttonArray == null) {
            return new IncrementButton[2];
        }
        return buttonArray;
    }
}
