/*
 * Draws a legend entry: a sample line in the left half of the layout and a text label in the right
 * half. Line width and colour, and text, text size and text colour, come from styled attributes
 * when an AttributeSet is given; otherwise they come from dp defaults converted to pixels.
 * onFinishInflate builds the children from these stored values. Each setter updates both the
 * stored value and the child view, so the text setters need onFinishInflate to have run first.
 */
package jp.co.bratavia.bu01a.view.poweranalysis;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Space;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class LineSampleView extends LinearLayout {

    private static final int DEFAULT_LINE_WIDTH = 1;
    private static final int DEFAULT_LINE_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_SIZE = 24;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    private Paint _paint;
    private float _textSize;
    private int _textColor;
    private String _text;

    private TextView _textView;

    public LineSampleView(Context context) {
        super(context);
        prepare(context, null);
    }

    public LineSampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    public LineSampleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineSampleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    private void prepare(Context context, AttributeSet attrs) {

        //ライン用Paint
        _paint = new Paint();
        // A stroke style makes drawLine use the stroke width set below.
        _paint.setStyle(Paint.Style.STROKE);

        //デフォルト値をPxに変換
        final float defaultLineSize = CalcTool.convertFloatDpToPx(DEFAULT_LINE_WIDTH);
        final float defaultTextSize = CalcTool.convertFloatDpToPx(DEFAULT_TEXT_SIZE);

        // Views created in code reach this branch, and their text stays null until setText is
        // called.
        if(attrs == null){
            //属性の指定なし
            //デフォルトの値を設定しておく
            setupPaint(defaultLineSize, DEFAULT_LINE_COLOR);

            _textSize = defaultTextSize;
            _textColor = DEFAULT_TEXT_COLOR;

            return;
        }

        //属性の読み込み
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineSample);

        //テキストの設定
        _text = typedArray.getString(R.styleable.LineSample_linesample_text);
        // Sizes are read as pixel dimensions; a missing attribute falls back to the dp default
        // converted above.
        _textSize = getParameterTextSize(typedArray,
                R.styleable.LineSample_linesample_textSize,
                defaultTextSize);

        _textColor = typedArray.getColor(R.styleable.LineSample_linesample_textColor, DEFAULT_TEXT_COLOR);

        //ライン用Paint設定
        setupPaint(getParameterTextSize(typedArray,
                R.styleable.LineSample_linesample_lineWidth,
                defaultLineSize),
                typedArray.getColor(R.styleable.LineSample_linesample_lineColor, DEFAULT_LINE_COLOR)
        );
        // Recycle only after every attribute has been read; the TypedArray must not be used after
        // this call.
        typedArray.recycle();
    }

    /**
     * TypedArrayよりサイズのパラメータを取得する
     */
    private float getParameterTextSize(TypedArray typedArray, int index, float defaultValue) {

        // -1 is returned when the attribute is absent, so any value of zero or more, including 0,
        // is used as given.
        final float selectSize = typedArray.getDimensionPixelSize(index, -1);
        if (selectSize >= 0) {
            return selectSize;
        }
        return defaultValue;
    }

    /**
     * ライン描写用のPaintを設定する
     */
    private void setupPaint(float strokeWidth, int color) {
        _paint.setStrokeWidth(strokeWidth);
        _paint.setColor(color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Horizontal orientation places the spacer and the text side by side.
        setOrientation(LinearLayout.HORIZONTAL);

        final Context baseContext = getContext();

        final LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        0,
                        LayoutParams.MATCH_PARENT);
        // Both children share this zero-width, weight-1 params, so each takes half the width; the
        // spacer reserves the left half, where dispatchDraw draws the line.
        lp.weight = 1f;
        addView(new Space(baseContext), lp);

        //テキスト生成
        _textView = new TextView(baseContext);
        _textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _textView.setText(_text);
        // The stored size is already in pixels, so px units keep it from being scaled a second
        // time.
        _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        _textView.setTextColor(_textColor);

        addView(_textView, lp);
    }

    public void setText(String text) {
        _text = text;
        _textView.setText(_text);
    }

    public void setTextSize(float textSize) {
        _textSize = textSize;
        _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
    }

    public void setTextColor(int textColor) {
        _textColor = textColor;
        _textView.setTextColor(_textColor);
    }

    public void setLineWidth(float lineWidth) {
        // Exact float comparison; an equal value returns before invalidate, so no redraw is
        // requested.
        if (lineWidth == _paint.getStrokeWidth()) {
            //同じ値が来た場合は無視
            return;
        }
        _paint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setLineColor(int lineColor) {
        if (lineColor == _paint.getColor()) {
            //同じ値が来た場合は無視
            return;
        }
        _paint.setColor(lineColor);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the line is drawn over them.
        super.dispatchDraw(canvas);

        //四辺マージン
        final float edgeMargin = getResources().getDimensionPixelOffset(
                R.dimen.edgeMargin);
        //左右マージン込の、直線の長さ
        final float lineWidth = getWidth() / 2f - edgeMargin * 2f;
        //縦ぴったり中央の、直線のY座標
        final float lineY = getHeight() / 2f;

        canvas.drawLine(edgeMargin, lineY, edgeMargin + lineWidth, lineY, _paint);
    }
}
