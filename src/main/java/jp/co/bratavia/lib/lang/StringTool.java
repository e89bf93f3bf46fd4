package jp.co.bratavia.lib.lang;

import java.util.Locale;

/**
 * String テクニック支援。
 */
public class StringTool
{
  /**
   * 空判定。
   *
   * @param str 対象の文字列。
   * @return 判定結果。 null,空文字列 の時に true。
   * @see String#isEmpty
   */
  public static boolean isEmpty(String str) {
    // This returns true for null, and for an empty string.
    return (str == null || str.isEmpty());
  }

  /**
   * String equals支援。
   * 同一性のみを判定する。
   * @param s1 比較1。
   * @param s2 比較2。
   * @return 判定結果。
   * @see String#equals(Object)
   */
  public static boolean equals(String s1, String s2) {
    // Two nulls are equal. Only one null is never equal.
    if (s1 == null)
      return (s2 == null);
    if (s2 == null)
      return false;
    return s1.equals(s2);
  }

  /**
   * String equalsIgnoreCase支援。
   * NULL同士の比較にはtrue。
   * 大文字小文字を無視した比較。
   * @param s1 比較1。
   * @param s2 比較2。
   * @return 判定結果。
   * @see String#equalsIgnoreCase(String)
   */
  public static boolean equalsIgnoreCase(String s1, String s2) {
    if (s1 == null)
      return (s2 == null);
    if (s2 == null)
      return false;
    return s1.equalsIgnoreCase(s2);
  }

  /**
   * String compareTo 支援。
   * 順序 Null > 文字列 （辞書順）
   * @param s1 比較1。
   * @param s2 比較2。
   * @return 比較結果。
   * @see String#compareTo(String)
   */
  public static int compareTo(String s1, String s2) {
    // Nulls sort after every string, so null compared with "a" gives 1.
    if (s1 == null)
      return (s2 == null ? 0 : 1);
    if (s2 == null)
      return -1;
    return s1.compareTo(s2);
  }

  /**
   * String.format。
   *
   * @param fmt フォーマットストリング。
   * @param args Object[] オブジェクト可変配列。
   * @return 変換結果。
   * @see String#format
   */
  public static String format(String fmt, Object... args)
  {
    // Locale.US keeps '.' as the decimal mark. For example, "%.1f" with 1.5 gives "1.5" on any
    // device locale.
    return String.format(Locale.US, fmt, args);
  }

  /**
   * ＮＵＬＬ対応の文字列長取得。
   * ＮＵＬＬ を指定すれば０を返す。
   * @param str 対象文字列。
   * @return 取得値。
   */
  public static int length(String str)
  {
    return (str == null) ? 0 : str.length();
  }

  /**
   * ＮＵＬＬ、空 判定。
   */
  static public boolean isEmpty(String[] strs) {
    // A non-empty array counts as non-empty even if it holds only nulls or empty strings.
    return strs == null || strs.length == 0;
  }
}
