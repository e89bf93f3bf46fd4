/*
 * Reads a meter view's title style, two accessory types, range style and caption flag from layout
 * attributes into a holder, and maps a range style to a colour. create() is the only way to build
 * an instance, and it may return null. Callers therefore read the fields through static getters
 * that take the holder as an argument. These getters fall back to the NIL constants or false when
 * the holder is null. getRangeStyledColor() needs no instance and resolves the RPM or BPM range
 * colour resource.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.util.MethodLog;

public class MeterViewParameter {
    
    // タイトルスタイル
    public static final int TITLE_STYLE_NIL = 0;
    public static final int TITLE_STYLE_RPM = 1;
    public static final int TITLE_STYLE_BPM = 2;
    
    // 付加機能
    public static final int ACCESSORY_TYPE_NIL        = 0;
    public static final int ACCESSORY_TYPE_MAX_HOLD   = 1;
    public static final int ACCESSORY_TYPE_SOUND_SWITCH   = 2;
    
    // 目盛りの時の範囲のスタイル
    public static final int RANGE_STYLE_NIL = 0;
    public static final int RANGE_STYLE_RPM = 1;
    public static final int RANGE_STYLE_BPM = 2;
    
    // タイトルスタイル
    private int _titleStyle;

    // 付加機能
    private int _accessoryType;
    private int _accessoryType2;

    // 目盛りスタイル
    private int _rangeStyle;

    // キャプション表示
    private boolean  _isCaptionEnabled;

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    private MeterViewParameter(
        int titleStyle,
        int accessoryType,
        int accessoryType2,
        int rangeStyle,
        boolean isCaptionEnabled
    ) {
        _titleStyle = titleStyle;
        _accessoryType = accessoryType;
        _accessoryType2 = accessoryType2;
        _rangeStyle = rangeStyle;
        _isCaptionEnabled = isCaptionEnabled;
    }

    //--------------------------------------------------------------------------
    // Getter
    //--------------------------------------------------------------------------
    public static int getTitleStyle(MeterViewParameter param) {
        // The getters are static rather than instance methods so that a null from create() can be
        // passed straight in. In that case each getter returns its NIL constant, which is 0.
        return param != null ? param._titleStyle : TITLE_STYLE_NIL;
    }
    
    public static int getAccessoryType(MeterViewParameter param) {
        return param != null ? param._accessoryType : ACCESSORY_TYPE_NIL;
    }
    
    public static int getAccessoryType2(MeterViewParameter param) {
        return param != null ? param._accessoryType2 : ACCESSORY_TYPE_NIL;
    }

    public static int getRangeStyle(MeterViewParameter param) {
        return param != null ? param._rangeStyle : RANGE_STYLE_NIL;
    }
    
    public static boolean isCaptionEnabled(MeterViewParameter param) {
        return param != null ? param._isCaptionEnabled : false;
    }

    //--------------------------------------------------------------------------
    // CreateFromData
    //--------------------------------------------------------------------------
    public static MeterViewParameter create(Context context, AttributeSet attrs) {
        TypedArray a;
        {
            // The indices read below are positions within R.styleable.MeterView. Every read
            // defaults to 0 or false, and the all-default check further down relies on exactly
            // those defaults.
            a = context.obtainStyledAttributes(attrs, R.styleable.MeterView);
        }
        // MeterView の属性インデックス
        int titleStyle = a.getInt(4, 0);
        int accessoryType = a.getInt(1, 0);
        int accessoryType2 = a.getInt(2, 0);
        int rangeStyle = a.getInt(3, 0);
        boolean isCaptionEnabled = a.getBoolean(0, false);
        // The TypedArray is recycled only after all five values have been copied out, because it
        // must not be used once it goes back to the pool.
        a.recycle();
        
        // A layout that sets none of the attributes gets null and reads back the NIL values.
        if (titleStyle==0 && accessoryType==0 && accessoryType2==0 && rangeStyle==0 && isCaptionEnabled==false)
            return null;
        
        return new MeterViewParameter(
            titleStyle,
            accessoryType,
            accessoryType2,
            rangeStyle,
            isCaptionEnabled
        );
    }
    
    //--------------------------------------------------------------------------
    // Static
    //--------------------------------------------------------------------------
    public static int getRangeStyledColor(int rangeStyle, Context context){
        // A colorId of 0 means no colour. NIL leaves it at 0 silently, while any value other than
        // the three known styles logs an error and also leaves it at 0.
        int colorId = 0;
        {
            if      (rangeStyle == RANGE_STYLE_NIL) {}
            else if (rangeStyle == RANGE_STYLE_RPM) colorId = R.color.meterRPMRange;
            else if (rangeStyle == RANGE_STYLE_BPM) colorId = R.color.meterBPMRange;
            else MethodLog.e("スタイル(%d)が不当", rangeStyle);
        }
        
        int color = 0;
        {
            // With no resource to look up, the method returns 0, which as an ARGB int is fully
            // transparent. For example, rangeStyle 5 logs an error and yields 0.
            if (colorId != 0)
                color = ContextCompat.getColor(context, colorId);
        }
        return color;
    }
}
