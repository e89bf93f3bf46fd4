/*
 * Lazily creates and caches shared text converters and +/- step definitions for numeric input,
 * reached through one instance. getDefault returns null until initDefault has run. Each getter
 * builds its object on the first call and returns that same instance afterwards.
 * getTimeTextConverterWithTimeFormat picks a converter from a numeric time-format code.
 */
package jp.co.bratavia.bu01a;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.input.data.step.InputFloatStepData;
import jp.co.bratavia.bu01a.input.data.step.InputIntegerStepData;
import jp.co.bratavia.lib.lang.FloatTextConverter;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * Instances come only from initDefault, because the constructor is private.
 */
public class CommonResources {

    /**
     * Null until initDefault runs.
     */
    private static CommonResources _default;

    /**
     * Each field stays null until its getter first runs.
     */
    private PrimitiveTextConverter _integerTextConverter;
    private PrimitiveTextConverter _minuteTimeTextConverter;
    private PrimitiveTextConverter _minuteSecondTextConverter;
    private PrimitiveTextConverter _floatSecond10TimeTextConverter;
    private PrimitiveTextConverter _plusMinusIntTextConverter;
    private PrimitiveTextConverter _torqueTextConverter;

    private InputIntegerStepData _oneIntStepData;
    private InputIntegerStepData _oneTenIntStepData;
    private InputIntegerStepData _oneHundredIntStepData;
    private InputFloatStepData _oneTenFloatStepData;
    private InputFloatStepData _oneTenTenFloatStepData;

    private InputFloatStepData _oneTenOneFloatStepData;

    /**
     * The Resources argument is not kept.
     */
    private CommonResources(Resources rsrcs) {
    }

    public static CommonResources getDefault() {
        return _default;
    }

    public PrimitiveTextConverter getIntegerTextConverter() {
        if (_integerTextConverter == null)
            _integerTextConverter = new IntegerTextConverter();
        return _integerTextConverter;
    }

    /**
     * Seconds are shown as a plain integer, so this returns the same cached instance as
     * getIntegerTextConverter.
     */
    public PrimitiveTextConverter getSecondTimeTextConverter() {
        return getIntegerTextConverter();
    }

    public PrimitiveTextConverter getMinuteTimeTextConverter() {
        if (_minuteTimeTextConverter == null)
            _minuteTimeTextConverter = new MinuteTimeTextConveter();
        return _minuteTimeTextConverter;
    }

    public PrimitiveTextConverter getMinuteSecondTimeTextConverter() {
        if (_minuteSecondTextConverter == null)
            _minuteSecondTextConverter = new MinuteSecondTimeTextConveter();
        return _minuteSecondTextConverter;
    }

    /**
     * Torque uses a separate instance with the same one-decimal format, so the two caches are
     * independent.
     */
    public PrimitiveTextConverter getFloatSecond10TimeTextConverter() {
        if (_floatSecond10TimeTextConverter == null)
            _floatSecond10TimeTextConverter = new FloatTextConverter("%.1f");
        return _floatSecond10TimeTextConverter;
    }

    public PrimitiveTextConverter getTorqueTextConverter() {
        if (_torqueTextConverter == null)
            _torqueTextConverter = new FloatTextConverter("%.1f");
        return _torqueTextConverter;
    }

    public PrimitiveTextConverter getPlusMinusIntegerTextConverter() {
        if (_plusMinusIntTextConverter == null) {
            // The fully qualified name is needed because the simple name IntegerTextConverter
            // resolves to the private nested class below.
            _plusMinusIntTextConverter = new jp.co.bratavia.lib.lang.IntegerTextConverter("±%d", 0);
        }
        return _plusMinusIntTextConverter;
    }

    /**
     * Each group of five arguments is two labels, two texts and one step size; here there is a
     * single step of 1.
     */
    public InputIntegerStepData getOneIntegerStepData() {
        if (_oneIntStepData == null)
            _oneIntStepData = InputIntegerStepData.create("+", "+1", "-", "-1", 1);
        return _oneIntStepData;
    }

    /**
     * Two groups, with steps of 1 and 10; the hundred variant adds a third group of 100.
     */
    public InputIntegerStepData getOneTenIntegerStepData() {
        if (_oneTenIntStepData == null)
            _oneTenIntStepData = InputIntegerStepData.create("+", "+1", "-", "-1", 1, "+", "+10", "-", "-10", 10);
        return _oneTenIntStepData;
    }

    public InputIntegerStepData getOneHundredIntegerStepData() {
        if (_oneHundredIntStepData == null)
            _oneHundredIntStepData = InputIntegerStepData.create("+", "+1", "-", "-1", 1, "+", "+10", "-", "-10", 10, "+", "+100", "-", "-100", 100);
        return _oneHundredIntStepData;
    }

    public InputFloatStepData getOneTenFloatStepData() {
        if (_oneTenFloatStepData == null)
            _oneTenFloatStepData = InputFloatStepData.create("+", "+1", "-", "-1", 1f, "+", "+10", "-", "-10", 10f);
        return _oneTenFloatStepData;
    }

    /**
     * Two groups, with steps of 0.1 and 1.
     */
    public InputFloatStepData getOneTenOneFloatStepData() {
        if (_oneTenOneFloatStepData == null)
            _oneTenOneFloatStepData = InputFloatStepData.create("+", "+0.1", "-", "-0.1", 0.1f, "+", "+1", "-", "-1", 1f);
        return _oneTenOneFloatStepData;
    }

    /**
     * Three groups, with steps of 0.1, 1 and 10.
     */
    public InputFloatStepData getOneTenTenFloatStepData() {
        if (_oneTenTenFloatStepData == null)
            _oneTenTenFloatStepData = InputFloatStepData.create("+", "+0.1", "-", "-0.1", 0.1f, "+", "+1", "-", "-1", 1f, "+", "+10", "-", "-10", 10f);
        return _oneTenTenFloatStepData;
    }

    /**
     * Codes 0, 2, 3, 4, 6 and 7 show seconds as an integer, 1 shows whole minutes and 5 shows
     * minutes and seconds.
     */
    public PrimitiveTextConverter getTimeTextConverterWithTimeFormat(int timeFormat) {
        PrimitiveTextConverter conv;
        switch (timeFormat) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                conv = getIntegerTextConverter();
                break;
            case 1:
                conv = getMinuteTimeTextConverter();
                break;
            case 5:
                conv = getMinuteSecondTimeTextConverter();
                break;
            // An unknown code is logged and returns null, so callers must handle null.
            default:
                MethodLog.e("未対応の時間フォーマット");
                conv = null;
                break;
        }
        return conv;
    }

    public static CommonResources initDefault(Resources rsrcs) {
        if (_default == null)
            _default = new CommonResources(rsrcs);
        return _default;
    }

    /**
     * Formats a number through the second_u string resource; float and double input is rounded
     * first.
     */
    private static class SecondUnitTimeTextConverter extends PrimitiveTextConverter {

        private Resources _rsrcs;

        public SecondUnitTimeTextConverter(Resources rsrcs) {
            _rsrcs = rsrcs;
        }

        @Override
        public String convertInteger(int value) {
            return _rsrcs.getString(R.string.second_u, value);
        }

        @Override
        public String convertLong(long value) {
            return _rsrcs.getString(R.string.second_u, value);
        }

        @Override
        public String convertFloat(float value) {
            return convertInteger(Math.round(value));
        }

        @Override
        public String convertDouble(double value) {
            return convertLong(Math.round(value));
        }

    }

    /**
     * Shows seconds as whole minutes.
     */
    private static class MinuteTimeTextConveter extends PrimitiveTextConverter {

        @Override
        public String convertInteger(int second) {
            // Integer division truncates toward zero, so 125 seconds shows "2" and 59 shows "0".
            int minute = second / 60;
            return Integer.toString(minute);
        }

        @Override
        public String convertShort(short value) {
            return convertInteger(value);
        }

        @Override
        public String convertByte(byte value) {
            return convertInteger(value);
        }

        @Override
        public String convertCharacter(char value) {
            return convertInteger(value);
        }

        @Override
        public String convertLong(long second) {
            long minute = second / 60;
            return Long.toString(minute);
        }

        @Override
        public String convertFloat(float value) {
            return convertInteger(Math.round(value));
        }

        @Override
        public String convertDouble(double value) {
            return convertLong(Math.round(value));
        }

    }

    /**
     * Float and double input is rounded to the nearest whole number before formatting, so 2.5
     * shows as 3.
     */
    private static class IntegerTextConverter extends PrimitiveTextConverter {

        @Override
        public String convertFloat(float value) {
            return convertInteger(Math.round(value));
        }

        @Override
        public String convertDouble(double value) {
            return convertLong(Math.round(value));
        }

    }

    /**
     * Shows seconds as two-digit minutes and seconds, e.g. 125 becomes 02'05".
     */
    private static class MinuteSecondTimeTextConveter extends PrimitiveTextConverter {

        @Override
        public String convertInteger(int second) {
            int minute = second / 60;
            int lsecond = second % 60;
            return String.format("%02d'%02d\"", minute, lsecond);
        }

        @Override
        public String convertShort(short value) {
            return convertInteger(value);
        }

        @Override
        public String convertByte(byte value) {
            return convertInteger(value);
        }

        @Override
        public String convertCharacter(char value) {
            return convertInteger(value);
        }

        @Override
        public String convertLong(long second) {
            long minute = second / 60;
            long lsecond = second % 60;
            return String.format("%02d'%02d\"", minute, lsecond);
        }

        /**
         * Float input is truncated, while double input is rounded: 59.7 as a float shows 00'59",
         * but as a double it shows 01'00".
         */
        @Override
        public String convertFloat(float value) {
            return convertInteger((int) value);
        }

        @Override
        public String convertDouble(double value) {
            return convertLong(Math.round(value));
        }

    }
}
