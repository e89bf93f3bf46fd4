/*
 * Static unit conversions: fixed-point encodings of rpm and heart rate, time units, load, power
 * and torque relations, age-based heart-rate targets, calorie and joule, and dp and px scaling.
 * Most methods are pure arithmetic. The dp and px methods and createKpWithWeightWattTorque read
 * the singleton built by init(Resources), so init must run first or they throw
 * NullPointerException.
 */
package jp.co.bratavia.bu01a;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * アプリの計算系の共通ツール
 */
public final class CalcTool {

    /**
     * The float constants feed the public methods; the double copies below are private.
     */
    public static final float CAL_TO_JOULE_COE = 4.186047f;
    public static final float JOULE_TO_CAL_COE = 0.23888886f;
    private static final float KP_RPM_TO_POWER_COE = 0.9794862f;
    private static final float NM_TO_KP_COE = 0.10684902f;
    private static final float KP_TO_NM_COE = 9.359f;
    /**
     * 220 minus age gives the maximum heart rate used by createHRmax.
     */
    private static final int _CAL_HRMAX_OLD = 220;
    private static final float _CAL_75HRMAX = 0.75f;
    private static final double _CAL_TO_JOULE_COE = 4.186047;
    private static final double _KP_TO_NM_COE = 9.359;

    /**
     * Built once by init and read by the dp, px and BigDecimal methods.
     */
    private static CalcTool _i;

    private float _dpToPxCoe = 1;
    private float _pxToDpCoe = 1;
    /**
     * Divisor for createKpWithWeightWattTorque.
     */
    private BigDecimal _bd100 = new BigDecimal(100.0);

    /**
     * Inverse of convertIntRpmToShort: adding 32768 shifts the signed short to 0..65535, and
     * dividing by 128 gives rpm, e.g. -25088 + 32768 = 7680, and 7680 / 128 = 60.
     */
    public static float convertShortRpmToFloat(short rpm) {
        double f = rpm + (Short.MAX_VALUE + 1);
        return (float) (f / 128);
    }

    /**
     * Takes the 2^22-per-rpm value from convertFloatRpmToInt: adding 0x4000 and shifting right by
     * 15 rounds to 128 steps per rpm, then 0x8000 is subtracted to fit a signed short; 60 rpm =
     * 251658240 gives 7680, then -25088.
     */
    public static short convertIntRpmToShort(int rpm) {
        return (short) (((0x4000 + rpm) >> 15) - 0x8000);
    }

    public static int convertFloatRpmToInt(float rpm) {
        int irpm;
        final int maxRpm = 511;
        final int minRpm = 0;
        // 1rpm あたり 2^22 の固定小数点表現
        final int IRPMMAX = 1 << 22;
        // Clamped to 0..511 rpm; 511 * 2^22 = 2143289344 still fits in an int.
        if (rpm >= maxRpm)
            irpm = maxRpm * IRPMMAX;
        else if (rpm < minRpm)
            irpm = 0;
        else {
            long lv;
            // The product is taken in double and long before the cap, so rounding near the top
            // cannot overflow.
            if ((lv = Math.round((double) rpm * IRPMMAX)) >= maxRpm * IRPMMAX)
                lv = maxRpm * IRPMMAX;
            irpm = (int) lv;
        }
        return irpm;
    }

    /**
     * Uses 2^23 per bpm: 72 bpm gives 603979776. At 256 bpm and above the product exceeds the int
     * range, and Math.round(float) returns Integer.MAX_VALUE, the same value the 511 branch gives.
     */
    public static int convertFloatHeartRateToInt(float hr) {
        int ihr;
        final int maxHeartRate = 511;
        final int minHeartRate = 0;
        if (hr >= maxHeartRate)
            ihr = Integer.MAX_VALUE;
        else if (hr <= minHeartRate)
            ihr = 0;
        else {
            // 1bpm あたり 2^23 の固定小数点表現
            final float IHRMAX = 1 << 23;
            ihr = Math.round(hr * IHRMAX);
        }
        return ihr;
    }

    /**
     * Inverse of convertFloatHeartRateToInt; zero or negative input gives 0, e.g. 603979776 gives
     * 72.
     */
    public static float convertIntHeartRateToFloat(int ihr) {
        float fhr;
        final float minHeartRate = 0;
        if (ihr <= minHeartRate)
            fhr = minHeartRate;
        else {
            final float IHRMAX = 1 << 23;
            fhr = ihr / IHRMAX;
        }
        return fhr;
    }

    /**
     * Converts a beat interval to bpm: 800 ms gives 75; zero or negative input gives -1.
     */
    public static float createHeartRateWithMillis(int millis) {
        float heartRate;
        if (millis <= 0)
            heartRate = -1;
        else {
            final int MINUTE_MILLIS = 60 * 1000;
            heartRate = (float) MINUTE_MILLIS / millis;
        }
        return heartRate;
    }

    /**
     * Truncates toward zero after scaling, e.g. 2.5 s gives 2500.
     */
    public static int convertSecondToMillis(float second) {
        return (int) (second * 1000);
    }

    public static int convertSecondToMillis(int second) {
        return second * 1000;
    }

    public static float convertMillisToSecond(int millis) {
        return (float) millis / 1000;
    }

    /**
     * ワットとトルクから仕事量（パワーキログラム）に変換
     *
     * @param weightKg 体重（Kg）
     * @param wattTorque ワットで表現されたトルク値
     */
    public static float createKpWithWeightWattTorque(float weightKg, float wattTorque) {
        // Rounded HALF_UP to one decimal: 60 kg and 2.5 give 150 / 100 = 1.5.
        BigDecimal v = new BigDecimal(weightKg * wattTorque).divide(_i._bd100, 1, RoundingMode.HALF_UP);
        return v.floatValue();
    }

    /**
     * 体重と仕事量（パワーキログラム）からワット・トルクに変換
     *
     * @param weightKg 体重（Kg）
     * @param kpt　仕事量［Kpt］
     */
    public static float createWattTorqueWithWeightKp(float weightKg, float kpt) {
        float wattTorque = 0;
        if (weightKg > 0) {
            // Inverse of createKpWithWeightWattTorque: 1.5 and 60 kg give 150 / 60 = 2.5; a weight
            // of zero or less returns 0 instead of dividing.
            BigDecimal v = new BigDecimal(kpt * 100.0f).divide(new BigDecimal(weightKg), 1, RoundingMode.HALF_UP);
            wattTorque = v.floatValue();
        }
        return wattTorque;
    }


    public static float createPowerWithKpRpm(float kp, float rpm) {
        return kp * rpm * KP_RPM_TO_POWER_COE;
    }

    /**
     * Zero or negative power or rpm gives 0; createRpmWithPowerKp applies the same rule.
     */
    public static float createKpWithPowerRpm(float power, float rpm) {
        float kp;
        if (power <= 0 || rpm <= 0)
            kp = 0;
        else
            kp = power / (KP_RPM_TO_POWER_COE * rpm);
        return kp;
    }

    public static float createRpmWithPowerKp(float power, float kp) {
        float rpm;
        if (power <= 0 || kp <= 0)
            rpm = 0;
        else
            rpm = power / (KP_RPM_TO_POWER_COE * kp);
        return rpm;
    }


    public static float convertNmToKp(float nm) {
        return NM_TO_KP_COE * nm;
    }

    public static float convertKpToNm(float kp) {
        return KP_TO_NM_COE * kp;
    }

    /**
     * Age 40 gives 180, and create75HRmax gives 135.
     */
    public static float createHRmax(int age) {
        return _CAL_HRMAX_OLD - age;
    }

    public static float create75HRmax(int age) {
        return createHRmax(age) * _CAL_75HRMAX;
    }


    /**
     * Ages up to 18 use a fixed 150; older ages use 75% of 220 minus age, e.g. 40 gives 135.
     */
    public static float crateFinishHeartRate(int age) {
        float finishHr;
        if (age <= 18)
            finishHr = 150;
        else
            finishHr = create75HRmax(age);
        return finishHr;
    }

    public static float convertCalorieToJoule(float cal) {
        return CAL_TO_JOULE_COE * cal;
    }

    public static float convertJouleToCalorie(float joule) {
        return JOULE_TO_CAL_COE * joule;
    }

    /**
     * Dp単位をPx単位にに変換します。
     * このメソッドを利用する際は、事前にinit() が呼ばれている必要があります。
     *
     * @param dp
     * @return dpをpxに変換した結果
     */
    public static float convertFloatDpToPx(float dp) {
        // With a density of 2, 10 dp gives 20 px.
        return dp * _i._dpToPxCoe;
    }

    public static int convertIntDpToPx(int dp) {
        return Math.round(convertFloatDpToPx(dp));
    }

    /**
     * Px単位をDp単位に変換します。
     * このメソッドを利用する際は、事前にinit() が呼ばれている必要があります。
     *
     * @param px
     * @return pxをdpに変換した結果
     */
    public static float convertFloatPxToDp(float px) {
        return px * _i._pxToDpCoe;
    }

    public static int convertIntPxToDp(int px) {
        return Math.round(convertFloatPxToDp(px));
    }

    public static float convertWorkForMachine(float work) {
        return work / 0.232f;
    }

    public static double convertWorkForMachine(double work) {
        return work /  0.232d;
    }

    /***
     * リソースの表示密度から dp/px 変換係数を初期化します。
     *
     * @param resources
     */
    public static void init(Resources resources) {
        // Only the first call has effect; later calls with other Resources are ignored.
        if (_i == null) {
            _i = new CalcTool(resources);
        }
    }

    /**
     * The px-to-dp factor is the reciprocal of the display density.
     */
    private CalcTool(Resources resources) {
        DisplayMetrics metrix = resources.getDisplayMetrics();
        _dpToPxCoe = metrix.density;
        _pxToDpCoe = 1.0f / _dpToPxCoe;
    }
}
