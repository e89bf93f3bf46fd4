/*
 * Shows a check box whose label and checked state come from the line's InputData, and reports
 * every change of checked state to the parent InputView under this line's index. onFinishInflate
 * must find the check box and attach this view as its listener before setup or resetValue touch
 * it. resetValue puts back the initial checked state that the InputView holds for this index.
 */
package jp.co.bratavia.bu01a.input.line;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.lib.widget.CheckBox;

/**
 * チェックボックスとテキスト表示のビュー
 */
public class InputViewCheckBoxLine
        extends InputViewLine
        implements CompoundButton.OnCheckedChangeListener
{
    private CheckBox _checkBox;

    public InputViewCheckBoxLine(Context context) {
        super(context);
    }

    public InputViewCheckBoxLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputViewCheckBoxLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputViewCheckBoxLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void resetValue() {
        // The value comes from the InputView, not from the data passed to setup, so a reset
        // returns to whatever the InputView holds for this index.
        boolean initValue = getInputView().getInitBoolValue(getIndex());
        _checkBox.setChecked(initValue);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _checkBox = findViewById(R.id.checkbox);

        //チェック状態の変化をこのビューで受け取る
        _checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setup(InputView inputView, InputData data) {
        super.setup(inputView, data);

        _checkBox.setText(data.getName());
        _checkBox.setChecked(data.getBoolValue());
    }

    /**
     * getIndex, set in setup, tells the InputView which line's boolean changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //チェックされたので、値が書き換わったことを親に通知

        getInputView().onBooleanValueChange(getIndex(), isChecked);
    }
}
