/*
 * A text entry row: setup sets the input type and text from InputData, and resetValue restores the
 * InputView's initial string for this index. No change listener is attached, so the current text
 * is read through getEditText.
 */
package jp.co.bratavia.bu01a.input.line;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.lib.widget.EditText;

/**
 * テキスト入力とテキスト表示のビュー
 */
public class InputViewTextLine extends InputViewLine {

    private EditText _editText;

    public InputViewTextLine(Context context) {
        super(context);
    }

    public InputViewTextLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputViewTextLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputViewTextLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        _editText = findViewById(R.id.edit);
        // Every instance inflates the field with the same R.id.edit, so a fresh generated id keeps
        // several text lines in one InputView from sharing an id.
        _editText.setId(generateViewId());
    }

    @Override
    public void resetValue() {
        CharSequence initValue = getInputView().getInitStringValue(getIndex());
        _editText.setText(initValue);
    }

    @Override
    public void setup(InputView inputView, InputData data) {
        super.setup(inputView, data);

        // The input type is set before the text so the initial value is shown under that type.
        _editText.setInputType(data.getInputType());
        _editText.setText(data.getStringValue());
    }

    public EditText getEditText() {
        return _editText;
    }

}
