package jp.co.bratavia.lib.lang;

import android.content.res.Resources;

/**
 * Integer 値のテキスト変換。
 */
public class IntegerTextConverter extends PrimitiveTextConverter
{
  /** 変換モード： 近似値による丸め。 */
  public static final int CONVERT_MODE_ROUND = 0;
  /** 変換モード： 整数部抽出。 */
  public static final int CONVERT_MODE_FLOOR = 1;
  /** 変換モード： 切上げ整数部抽出。 */
  public static final int CONVERT_MODE_CEIL = 2;

  /**
   * コンストラクタ。
   *
   * @param formatStr フォーマットストリング。
   * @param convertMode 変換モード。 CONVERT_MODE_ROUND or CONVERT_MODE_FLOOR or CONVERT_MODE_CEIL
   */
  public IntegerTextConverter(String formatStr, int convertMode){
    // The format must take an integral value, such as "%d". It receives an Integer or a Long.
    _formatStr = formatStr;
    // Any value other than FLOOR or CEIL acts as ROUND.
    _convertMode = convertMode;
  }

  /**
   * コンストラクタ。
   *
   * @param rsc       リソース。
   * @param formatId フォーマットストリング。
   * @param convertMode 変換モード。 CONVERT_MODE_ROUND or CONVERT_MODE_FLOOR or CONVERT_MODE_CEIL
   */
  public IntegerTextConverter(Resources rsc, int formatId, int convertMode){
    this(rsc.getString(formatId), convertMode);
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertByte(byte num) { return convertInteger((int)num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertCharacter(char chr) { return convertInteger((int)chr); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertShort(short num) { return convertInteger((int)num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertInteger(int num)
  { return String.format(_formatStr, num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertLong(long num)
  { return String.format(_formatStr, num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertFloat(float num) {
    // Examples: FLOOR turns 2.9 into 2, CEIL turns 2.1 into 3, and ROUND turns 2.5 into 3 and -2.5
    // into -2. Values outside the int range end up at Integer.MIN_VALUE or MAX_VALUE.
    int i;
    switch(_convertMode) {
    case CONVERT_MODE_FLOOR:
      i = (int)(num);
      break;
    case CONVERT_MODE_CEIL:
      i = (int) Math.ceil(num);
      break;
    default:
      i = Math.round(num);
    }
    return convertInteger(i);
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertDouble(double num) {
    // All modes keep results beyond the int range, because they go through long.
    long l;
    switch(_convertMode) {
    case CONVERT_MODE_FLOOR:
      l = (long)(num);
      break;
    case CONVERT_MODE_CEIL:
      l = (long) Math.ceil(num);
      break;
    default:
      l = Math.round(num);
    }
    return convertLong(l);
  }

  private int _convertMode;
  /** フォーマットストリング。 */
  private String _formatStr;
}
