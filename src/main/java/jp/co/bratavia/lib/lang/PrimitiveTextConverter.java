package jp.co.bratavia.lib.lang;

/**
 * プリミティブラッパークラス（Byte, Integer, Float - - -)のテキスト変換。
 */
public class PrimitiveTextConverter
{
  /**
   * バイト値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertByte(byte num) { return Byte.toString(num); }
  /**
   * 文字値をテキストへ変換。
   *
   * @param chr 元値。
   * @return 作成結果。
   */
  public String convertCharacter(char chr) { return Character.toString(chr); }
  /**
   * ショート値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertShort(short num) { return Short.toString(num); }
  /**
   * 整数値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertInteger(int num) { return Integer.toString(num); }
  /**
   * ロング値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertLong(long num) { return Long.toString(num); }
  /**
   * フロート値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertFloat(float num) { return Float.toString(num); }
  /**
   * ダブル値をテキストへ変換。
   *
   * @param num 元値。
   * @return 作成結果。
   */
  public String convertDouble(double num) { return Double.toString(num); }
  /**
   * 論理値をテキストへ変換。
   *
   * @param bl 元値。
   * @return 作成結果。
   */
  public String convertBoolean(boolean bl) { return Boolean.toString(bl); }
}
