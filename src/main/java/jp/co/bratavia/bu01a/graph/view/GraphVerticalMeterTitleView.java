/*
 * Hosts one text label turned -90 degrees so that it reads upward along a tall, narrow frame. Only
 * the two- and three-argument constructors call prepare() to build the label from the layout's
 * attributes. onLayout then sizes and shifts the label on every pass so that the rotated text
 * fills the frame.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import jp.co.bratavia.lib.widget.textview.TextView;
import jp.co.bratavia.lib.widget.textview.TextViewParameter;

public class GraphVerticalMeterTitleView extends FrameLayout {
    private TextView _textView;
    private FrameLayout.LayoutParams _lp;
    private TextViewParameter _textViewParam;
    public GraphVerticalMeterTitleView(Context context) {
        super(context);
    }


    public GraphVerticalMeterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }


    public GraphVerticalMeterTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }


    public GraphVerticalMeterTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void prepare(Context context, AttributeSet attrs) {
        _textViewParam = new TextViewParameter(context, attrs);
        // The null check keeps repeated calls from adding a second label.
        if (_textView == null) {
            _textView = new TextView(getContext());
            _textView.setRotation(-90);
            _textViewParam.reflect(_textView, false);
            // With the -90 rotation, end-aligned text ends toward the top of the frame.
            _textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
            _lp = new LayoutParams(0, 0);
            _lp.gravity = Gravity.BOTTOM;
            addView(_textView, _lp);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (_textView != null) {
            // the text is rotated, so its width and height are swapped
            int hei = bottom - top;
            int wid = right - left;
            // The label is laid out bottom-aligned, rotated about its own centre, and then moved
            // so that its centre meets the frame's centre. For a 40x200 frame, the label is
            // 200x40, its centre sits at (100,180), and ofs = -100+20 = -80, which moves the
            // centre to (20,100).
            float ofs = - hei / 2.0f + wid / 2.0f;
            _textView.setTranslationX(ofs);
            _textView.setTranslationY(ofs);
            // The label's params get the frame's width and height swapped, so that after rotation
            // it covers the frame.
            _lp.width = hei;
            _lp.height = wid;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setText(String text) {
        _textView.setText(text);
    }

    public void setTextColor(int color) {
        _textView.setTextColor(color);
    }
}
