/*
 * Formats numbers with one format string, given directly or read from resources. char, short and
 * int are widened to float, and long to double, before formatting. byte and boolean use the base
 * class's plain conversion.
 */
package jp.co.bratavia.lib.lang;

import android.content.res.Resources;

/**
 * Float 値のテキスト変換。
 */
public class FloatTextConverter extends PrimitiveTextConverter
{
  /**
   * コンストラクタ。
   */
  public FloatTextConverter(String formatStr){
    // Every overridden method passes a float or double, so the format needs a floating conversion
    // such as %f; an integer conversion like %d makes String.format throw.
    _formatStr = formatStr;
  }

  /**
   * コンストラクタ。
   *
   * @param rsc       リソース。
   * @param formatId フォーマットストリング。
   */
  public FloatTextConverter(Resources rsc, int formatId){
    // Resources.getString throws if formatId names no string resource.
    _formatStr = rsc.getString(formatId);
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertCharacter(char chr) { return convertFloat((float)chr); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertShort(short num) { return convertFloat((float)num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertInteger(int num) { return convertFloat((float)num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertLong(long num) { return convertDouble((double)num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertFloat(float num)
  { return String.format(_formatStr, num); }

  /**
   * @{inheritDoc}
   */
  @Override
  public String convertDouble(double num)
  { return String.format(_formatStr, num); }

  /** フォーマットストリング。 */
  private String _formatStr;
}
