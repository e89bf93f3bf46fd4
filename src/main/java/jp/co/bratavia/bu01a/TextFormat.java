/*
 * Collects the format strings passed to String.format for displayed values, grouped by quantity,
 * plus one integer scale constant. Patterns with %d need an integer argument and %.Nf patterns
 * need a float or double; mixing them throws IllegalFormatConversionException at format time.
 */
package jp.co.bratavia.bu01a;

//==============================================================
/**
 *
 *  テキストフォーマット
 *  フォーマット変更の必要性が極めて低い値はここでセット
 *
 */
public interface TextFormat
{
    //==============================================================
    /* RPM 関連 */
    //==============================================================
    public static final String RPM = "%d";

    //回転計の小数点表示用
    public static final String RPMf = "%.0f";

    /**
     * One decimal place with half-up rounding, so 62.47 is shown as 62.5.
     */
    public static final String RPM_10f = "%.1f";

    public static final String TEMPERATURE = "%.1f";

    //==============================================================
    /* pwr,トルク 関連 */
    //==============================================================
    // パワーのフォーマット
    public static final String POWERf = "%.1f";

    // パワー入力値のフォーマット(小数点表示)
    public static final String POWER_INPUTf = "%.0f";

    // パワー入力値のフォーマット
    public static final String POWER_INTf = "%.0f";


    ///  kgあたりワット
    public static final String POWER_PER_WEIGHTf = "%.2f";

    public static final String TORQUEf = "%.1f";

    // トルク入力値のフォーマット(小数点表示)
    public static final String TORQUE_INTf = "%.0f";


    public static final String WATT_TORQUEf = "%.1f";

    ///  kgあたり平均パワー
    public static final String AVERAGE_POWER_RATIOf = "%.1f";


    //体重のフォーマット
    public static final String WEIGHTf = "%.1f";

    /**
     * Three decimal places, so 0.1236 becomes 0.124.
     */
    public static final String ALPHAf = "%.3f";

    public static final String OXYGEN_VOLUME = "%.1f";

    public static final String SEAT_ANGLE = "%.1f";

    //=== デフォルト表示 関連 ===
    // 心拍数
    public static final String BPM = "%d";

    public static final String OLD = "%d";

    public static final String CALORIE = "%d";

    public static final String CALORIEf = "%.0f";

    /**
     * Used by ValueTool.createHeartRateString; it rounds to a whole number, so 72.5 becomes 73.
     */
    public static final String BPMf = "%.0f";

    public static final String DEGREEf = "%.0f";

    public static final String TIME_MINUTE = "%d";

    public static final String TIME_SECOND = "%d";

    public static final String TIME_SECONDf = "%.0f";

    /**
     * Plain %f defaults to six decimal places, so 12.5 becomes 12.500000.
     */
    public static final String TIME_RAW_SECONDf = "%f";

    public static final String TIME_10f = "%.1f";

    // 出力距離
    public static final String OUTPUT_DISTANCEf = "%.1f";

    // 入力距離をそのまま文字列に変換
    public static final String INPUT_DISTANCE = "%d";

    public static final String WORK_KJ_PER_TIMEf = "%.2f";

    public static final String WORK_KJf = "%.1f";

    public static final String WORK_KJ_INPUTf = "%.0f";

    public static final String WORK_J_PER_WEIGHTf = "%.2f";

    public static final String WORK_ML_PER_WEIGHT = "%.2f";

    public static final String WORK_ML_PER_MIN_WEIGHT = "%.2f";

    public static final String WORK_L_PER_MIN = "%.2f";

    public static final String COUNT = "%d";

    /**
     * The only int constant; every other member is a format string.
     */
    public static final int WEIGHT_SCALE = 1;

}
