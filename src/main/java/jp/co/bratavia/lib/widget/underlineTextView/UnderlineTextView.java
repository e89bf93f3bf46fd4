/*
 * A FrameLayout-based composite that shows a text view above a bottom-aligned underline view, both
 * created in onFinishInflate. Attribute values read in prepare are held as TextViewParameter and
 * LineParameter until inflation finishes, then applied and released. The underline is drawn as a
 * ColorDrawable background whose height is the line thickness, and a ColorFilterSetter built from
 * a color-state-list resource can be added. The text methods forward to the inner TextView, so
 * they work only after onFinishInflate has run.
 */
package jp.co.bratavia.lib.widget.underlineTextView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.lib.widget.ColorChangableFrameLayout;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.LineParameter;
import jp.co.bratavia.lib.widget.textview.TextView;
import jp.co.bratavia.lib.widget.textview.TextViewParameter;

/**
 * TextViewとその下に引かれる下線Viewをもつ偏狭なTextView。<br>
 * 下線色はColorFilterによる変更に対応する。
 *
 */
public class UnderlineTextView extends ColorChangableFrameLayout{


    private TextView _textView;
    private View _underlineView;

    private LineParameter _underlineParam;
    private TextViewParameter _textViewParam;


    public UnderlineTextView(Context context)
    {
        super(context);
    }

    public UnderlineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepare(context, attrs);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        prepare(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        prepare(context, attrs);
    }

    @Override
    protected void prepare(Context context, AttributeSet attrs) {
    	super.prepare(context, attrs);

        // Without attributes both parameter fields stay null; onFinishInflate then uses its fixed
        // underline defaults and leaves the text view unconfigured.
        if(attrs==null) return;
        _textViewParam = new TextViewParameter(context, attrs);

        _underlineParam = new LineParameter(context, attrs);

    }


    /**
     * Attributesによる設定後に動的に所得され追加されるViewを構成。<br>
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        //Under Line View作成
        _underlineView = new View(context);

        LayoutParams params = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        		);
        // The MATCH_PARENT height is temporary, and BOTTOM gravity matters once
        // reflectUnderlineParameter replaces it with the line width.
        params.gravity = Gravity.BOTTOM;
        addView(_underlineView, params);


        int color;
        int setterResId;
        float width;
        if(_underlineParam==null){
        	color = 0xff00ffff;
        	setterResId = -1;
        	width = 1;
        }else{
    		color = _underlineParam.getColor();
            setterResId = _underlineParam.getColorStateListResId();
            width = _underlineParam.getWidth();

            // Released once its values are copied, matching the handling of _textViewParam below.
            _underlineParam = null;
        }

        reflectUnderlineParameter(
        		color,
        		setterResId,
        		width);


        //TextView作成・設定
        _textView = new TextView(context);

        // Bottom-left gravity places the text next to the underline, which is bottom-aligned in
        // the same full-size frame.
        _textView.setGravity(Gravity.LEFT|Gravity.BOTTOM);

        LayoutParams params2 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        		);
        // Added after the underline, so FrameLayout draws the text on top of it.
        addView(_textView, params2);


        if(_textViewParam!=null){
        	_textView.reflectParameter(_textViewParam);
            _textViewParam = null;
        }
    }




    /*
     * TextViewのWarppedすべきメソッドはすべてWarppedしておく。
     */
    public void setText(String text){
        _textView.setText(text);
    }

    public void setTextColor(int color){
    	_textView.setTextColor(color);
    }

    public void setTextColor(ColorStateList list){
    	_textView.setTextColor(list);
    }

    // サイズはpx単位
    public void setTextSize(float size){
    	// Because the unit is pixels rather than scaled pixels, a value of 24 gives 24 px whatever
    	// the user's font scale is.
    	_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    /**
     * TextViewのViewParameterによる設定
     *
     */
    public void reflectParameter(TextViewParameter viewParam){
    	_textView.reflectParameter(viewParam);
    }


    // Under Line View のパラメータ設定
	public void reflectParameter(LineParameter param) {
		// The underline view must already exist, so this is usable only after onFinishInflate; the
		// given parameter is left untouched.
		reflectUnderlineParameter(
        		param.getColor(),
        		param.getColorStateListResId(),
        		param.getWidth());
	}


	public void reflectUnderlineParameter(int color, int setterResId, float width){
		//背景色(Under Line色)-単色
        Drawable background = new ColorDrawable(color);
        // A new solid background is set on every call, even when a color-state-list resource is
        // also given.
        _underlineView.setBackground(background);

        //背景色(Under Line色)-ColorSetterによる色
        if(setterResId>=0){
            // Only a non-negative resource id is looked up, so -1 selects the solid color alone.
            ColorStateList colorList =
                ContextCompat.getColorStateList(getContext(), setterResId);

            // The setter is built on this whole layout, not on the underline view.
            ColorFilterSetter setter = new ColorFilterSetter(this,
                colorList, PorterDuff.Mode.MULTIPLY);
            setBackgroundColorSetter(setter);
        }

        //下線の太さを設定
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
    			_underlineView.getLayoutParams();
        // The width is rounded to whole pixels: 1.5 becomes 2, and 0.4 becomes 0, which leaves no
        // visible line.
        params.height = Math.round(width);
    	// Setting the params again makes the view request a new layout with the changed height.
    	_underlineView.setLayoutParams(params);
	}

}
