/*
 * Base for one row of an InputView. setup stores the parent InputView and the index taken from
 * InputData, then fills the optional title and caption text views. Subclasses call super.setup
 * first and then set up their own widget, so getInputView and getIndex are only meaningful after
 * setup has run. Each subclass implements resetValue to restore its widget from the InputView's
 * initial value for its index.
 */
package jp.co.bratavia.bu01a.input.line;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * InputView 内の行表示の抽象基底クラス、このクラスの派生クラスが InputView に順に保持される
 */
public abstract class InputViewLine extends LinearLayout {

    /**
     * 生成時に指定されたインデックス
     */
    private int _index;
    /**
     * Parent that receives this line's value changes; it stays null until setup runs.
     */
    private InputView _inputView;

    public InputViewLine(Context context) {
        super(context);
    }

    public InputViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputViewLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputViewLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getIndex() {
        return _index;
    }

    protected InputView getInputView() {
        return _inputView;
    }

    public abstract void resetValue();

    /**
     * InputView にこのクラスのインスタンスを追加する前に１回呼ばれる
     * @param inputView 親の InputView
     * @param data
     */
    protected void setup(InputView inputView, InputData data) {
        _inputView = inputView;
        _index = data.getIndex();

        // findViewById returns null when the inflated layout has no title view, and setupTextView
        // then does nothing.
        TextView titleView = findViewById(R.id.title);
        setupTextView(titleView, data.getTitle());

        TextView captionView = findViewById(R.id.caption);
        setupTextView(captionView, data.getCaption());
    }

    /**
     * 表示する TextView の設定、文字列の有無で表示の有無を設定、文字列があれば表示テキストの設定
     * @param textView
     * @param text
     */
    private void setupTextView(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        if (text != null) {
            textView.setText(text);
        }
        else {
            // A null text removes the view from this layout instead of showing it empty, so the
            // row takes no space for a missing title or caption.
            removeView(textView);
        }
    }
}
