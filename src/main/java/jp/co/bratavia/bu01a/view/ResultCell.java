/*
 * Shows one result as three text views (header, value and footer), found by id once inflation
 * finishes. reflectData resizes them through layout weight and pixel font size taken from a
 * ResultCellData, and setCellData fills in their texts. Both methods need the cell to have been
 * inflated from a layout that holds those ids.
 */
package jp.co.bratavia.bu01a.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.ResultCellData;
import jp.co.bratavia.lib.widget.textview.TextView;

public class ResultCell extends LinearLayout
{
    //------------------------------
    // メンバ変数
    //------------------------------
    private TextView _header;
    private TextView _value;
    private TextView _footer;

    //------------------------------
    // メンバ関数
    //------------------------------
    /**
     * コンストラクタ
     */
    public ResultCell(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public ResultCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ResultCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResultCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /* (非 Javadoc)
     * @see android.widget.LinearLayout#onFinishInflate()
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each lookup is cast to the library TextView; a missing id leaves the field null.
        _header = findTextView(R.id.header);
        _value = findTextView(R.id.value);
        _footer = findTextView(R.id.footer);
    }

    /**
     * TextView を検索
     */
    private TextView findTextView(int id)
    {
        return (TextView)findViewById(id);
    }

    /**
     * データを反映
     */
    public void reflectData(ResultCellData data)
    {
        // A null data object leaves the current weights and sizes unchanged.
        if (data == null) return;

        setWeightTextSize(_header, data.getHeaderWeight(), data.getHeaderFontPx());
        setWeightTextSize(_value, data.getValueWeight(), data.getValueFontPx());
        setWeightTextSize(_footer, data.getFooterWeight(), data.getFooterFontPx());
    }

    /**
     * 重みとフォントサイズを設定
     */
    private void setWeightTextSize(TextView view, float weight, float textSizePx)
    {
        // A negative value means keep the current setting. For example, weight -1 with size 24
        // changes only the font, while weight 0 is applied.
        if (weight >= 0)
        {
            // The cast assumes the view sits directly in a LinearLayout. Reassigning the params
            // makes the layout measure again.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)view.getLayoutParams();
            param.weight = weight;
            view.setLayoutParams(param);
        }

        if (textSizePx >= 0)
        {
            // COMPLEX_UNIT_PX applies the size as raw pixels, with no scaling for screen density
            // or the user's font setting.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    /**
     * セルデータを設定
     */
    public void setCellData(String headerString, String valueString, String footerString)
    {
        _header.setText(headerString);
        _value.setText(valueString);
        _footer.setText(footerString);
    }
}
