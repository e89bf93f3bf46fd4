/*
 * Lays out a horizontal row entirely in code from its XML attributes: an optional icon on the left
 * and a text area on the right. The text area is either one vertically centred line, or a main
 * line above a smaller sub line. setup reads the image and text parameters once, at construction.
 * onMeasure keeps the icon square by giving it the row's measured height as its width. The setters
 * recolour or retext the parts afterwards. Without attributes, only the orientation is set and no
 * children are created.
 */
package jp.co.bratavia.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ImageViewParameter;
import jp.co.bratavia.lib.widget.textview.TextViewParameter;

public class SystemFileDialogGuideCell extends LinearLayout
{
    /**
     * Null when the attributes give no image source.
     */
    private ImageView _imageView;
    /**
     * Null when the attributes give no text; setTextColor and setText need it to exist.
     */
    private TextView _textView;
    /**
     * Created only when both a text and a sub text are given.
     */
    private TextView _subTextView;

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideCell(Context context)
    {
        super(context);
        setup(context, null);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideCell(
            Context context,
            @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setup(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideCell(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public SystemFileDialogGuideCell(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    private void setup(Context context, AttributeSet attrs)
    {
        setOrientation(HORIZONTAL);
        ContextCompat.getDrawable(context, R.drawable.border_debug);
        // A cell created from code has no attributes to read, so it stays an empty horizontal row.
        if (attrs == null)
        {
            return;
        }
        Resources resources = context.getResources();

        ImageViewParameter imageViewParam = new ImageViewParameter(context, attrs);
        if (imageViewParam.hasSrc())
        {
            _imageView = new ImageView(context);
            _imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageViewParam.reflect(_imageView);
            // The width starts as MATCH_PARENT; setImageWidth replaces it with the row height
            // while measuring.
            addView(_imageView, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        TextViewParameter param = new TextViewParameter(context, attrs);
        String text = param.getText();
        String subText = param.getSubText();
        View textView = null;
        if (text != null)
        {
            _textView = new TextView(context);
            // Both text views receive the same parameters, so the sub line shares the main line's
            // styling before its own text and size are set.
            param.reflect(_textView, true);
            if (subText != null)
            {
                _subTextView = new TextView(context);
                param.reflect(_subTextView, true);
                _subTextView.setText(subText);
                float ratio = param.getSubTextRatio();
                // The sub text size is the main size scaled by the ratio, for example 40 px × 0.4
                // = 16 px.
                _subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textView.getTextSize() * ratio);
                LinearLayout textLine = new LinearLayout(context);
                textView = textLine;
                textLine.setOrientation(VERTICAL);
                _textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                _subTextView.setGravity(Gravity.TOP | Gravity.LEFT);
                textLine.addView(
                        _textView,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f - ratio));
                textLine.addView(
                        _subTextView,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, ratio));
            }
            else
            {
                _textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView = _textView;
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The left margin keeps the text clear of the icon.
            layoutParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.gadgetMargin);
            addView(textView, layoutParams);
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // On the first pass the measured height is still 0, so the row is measured once with the
        // icon at MATCH_PARENT. The width is then set from the fresh height; the new width applies
        // from the next layout pass.
        boolean isSet = setImageWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isSet)
        {
            setImageWidth();
        }
    }

    //----------------------------------------------------------------------------------------------
    private boolean setImageWidth()
    {
        // Returning true here means there is nothing to retry.
        if (_imageView == null)
        {
            return true;    // 画像が無いから何もできない。OK。
        }
        int viewHeight = getMeasuredHeight();
        if (viewHeight <= 0)
        {
            return false;   // 親ViewのMeasureが終わっていない。再実行が必要。
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                _imageView.getLayoutParams();
        // For a row measured at 48 px tall, the icon slot becomes 48 × 48. With scale type CENTER,
        // the image sits unscaled in the middle of that square.
        layoutParams.width = viewHeight;
        _imageView.setLayoutParams(layoutParams);
        return true;
    }

    //----------------------------------------------------------------------------------------------
    public void setImageColor(int colorResourceId)
    {
        // Does nothing when the cell has no icon.
        if (_imageView != null)
        {
            _imageView.setColorFilter(ContextCompat.getColor(getContext(), colorResourceId));
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setTextColor(int colorResourceId)
    {
        // Requires a cell built with a text attribute. Both lines receive the same colour.
        int color = ContextCompat.getColor(getContext(), colorResourceId);
        _textView.setTextColor(color);
        if (_subTextView != null)
        {
            _subTextView.setTextColor(color);
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setText(int textResourceId)
    {
        // Only the main line changes; the sub line keeps its text from the attributes.
        _textView.setText(textResourceId);
    }
}
