/*
 * Builds display strings for numbers, heart rates and title-with-unit labels. The number helpers
 * return null for NaN. While the shared static debug flag is set, they ignore the format and print
 * the full value, so output changes for every caller at once. String.format here uses the default
 * locale, so the decimal separator follows the device settings.
 */
package jp.co.bratavia.bu01a;

import android.content.res.Resources;

public class ValueTool
{

    /**
     * Static, so one setting applies to every caller; it is changed only through setDebug.
     */
    private static boolean _isDebug;

    //--------------------------------------------------------------
    /**
     *
     *  Float文字列を作成する
     *
     * @param fmt
     * @param value
     * @return
     */
    public static String createStringFloat(String fmt, float value)
    {
        // NaN yields null rather than text, so callers must handle a null result.
        if(Float.isNaN(value))
        {
            return null;
        }

        if(_isDebug)
        {
            // Debug output ignores fmt: 72.5 with "%.0f" would print "73" but prints "72.5" here.
            return Float.toString(value);
        }
        else
        {
            return String.format(fmt, value);
        }
    }

    //--------------------------------------------------------------
    /**
     *
     *  Double文字列を作成する
     *
     * @param fmt
     * @param value
     * @return
     */
    public static String createStringDouble(String fmt, double value)
    {
        if(Double.isNaN(value))
        {
            return null;
        }

        // Same debug bypass as the float version, using Double.toString.
        if(_isDebug)
        {
            return Double.toString(value);
        }
        else
        {
            return String.format(fmt, value);
        }

    }


    //--------------------------------------------------------------
    /**
     *
     *  心拍数文字列を作成する
     *
     * @param bpm
     * @param bpm_code
     * @return
     */
    public static String createHeartRateString(float bpm, int bpm_code)
    {
        String bpm_Str;
        // Negative codes replace the number: -3 gives "-", -2 gives "E" and -1 gives "0". Any
        // other code formats bpm with BPMf, which yields null for NaN. Placing default before case
        // -1 does not change which case matches.
        switch(bpm_code)
        {
        case -3:
            bpm_Str = "-";
            break;
        case -2:
            bpm_Str = "E";
            break;
        default:
            bpm_Str = ValueTool.createStringFloat(TextFormat.BPMf, bpm);
            break;
        case -1:
            bpm_Str = "0";
            break;
        }
        return bpm_Str;
    }

    //--------------------------------------------------------------
    /**
     *
     *  タイトルと単位を一つにした文字列を作成する
     *
     * @param title
     * @param unit
     * @return
     */
    public static String createTitleUnitText(String title, String unit)
    {
        // Either part may be null: ("Power", "W") gives "Power[W]", (null, "W") gives "[W]", and
        // two nulls give an empty string.
        if(title == null)
        {
            if(unit == null)
            {
                return "";
            }
            return String.format("[%s]", unit);
        }
        if(unit == null)
        {
            return title;
        }
        return String.format("%s[%s]", title, unit);
    }

    //--------------------------------------------------------------
    /**
     *
     *  リソースのストリングIDから、タイトルと単位を一つにした文字列を作成する
     *
     * @param res
     * @param title_resid
     * @param unit_resid
     * @return
     */
    public static String createTitleUnitText(Resources res, int title_resid, int unit_resid)
    {
        String title;
        // A negative resource id stands for a missing part and becomes null, so the string
        // overload leaves that part out.
        if(title_resid < 0)
        {
            title = null;
        }
        else
        {
            title = res.getString(title_resid);
        }

        String unit;
        if(unit_resid < 0)
        {
            unit = null;
        }
        else
        {
            unit = res.getString(unit_resid);
        }

        return ValueTool.createTitleUnitText(title, unit);
    }


    /**
     * 現在デバッグモードかどうかを返す
     *
     * @return
     */
    public static boolean isDebug()
    {
        return _isDebug;
    }

    /**
     * デバッグモードの設定を設定
     *
     *
     * @param value
     */
    public static void setDebug(boolean value)
    {
        _isDebug = value;
    }
}
