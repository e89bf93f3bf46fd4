/*
 * Extends the text-view parameters read from XML attributes with an underline LineParameter read
 * from the same attributes. The LineParameter is built once in the constructor, and
 * getUnderlineParameter returns that same object each time.
 */
package jp.co.bratavia.lib.widget.underlineTextView;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.lib.widget.LineParameter;
import jp.co.bratavia.lib.widget.textview.TextViewParameter;

/**
 * {@link jp.co.bratavia.lib.widget.underlineTextView.UnderlineTextView UnderlineTextView}の
 * 組立パラメータと構成するメンバクラス。
 *
 * TextViewParameterの利用に加え、構成クラス固有の下線パラメータを生成する。
 *
 */
public class UnderlineTextViewParameter extends TextViewParameter {

    private LineParameter _underlineParam;

    public UnderlineTextViewParameter(Context context, AttributeSet attrs) {
        super(context, attrs);

        _underlineParam = new LineParameter(context, attrs);
    }

    public LineParameter getUnderlineParameter() {
        return _underlineParam;
    }

}
