/*
 * Shared base for numeric items that keeps the format string and whether a minus sign may be
 * typed; subclasses use these for display text and keyboard input type.
 */
package jp.co.bratavia.bu01a.input.data;

/**
 * 数値入力データの基底。書式と符号の有無を保持する。
 *
 */
public abstract class InputNumberData extends InputData
{
  private boolean _isValueSigned;
  private String _format;

  protected InputNumberData(int index, int viewType, String title, String caption,
                            String format, boolean valueSign)
  {
    super(index, viewType, title, caption);

    _format = format;
    _isValueSigned = valueSign;
  }

  /**
   * 記号付きか否か。
   */
  protected boolean isValueSigned()
  {
    return _isValueSigned;
  }

  protected String getFormat()
  {
    return _format;
  }

  public int getViewType()
  {
    return 1;
  }

}
