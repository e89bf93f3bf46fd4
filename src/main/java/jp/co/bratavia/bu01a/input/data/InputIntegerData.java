/*
 * Integer item edited as text. Input is parsed with Integer.parseInt, then offered to the hosting
 * Activity if it implements OnIntegerValueChangeListener. The value is stored only on code 0, and
 * every attempt updates the failure flag. Display text uses the format string, "%d" when none is
 * given.
 */
package jp.co.bratavia.bu01a.input.data;

import android.app.Activity;
import android.text.InputType;

import jp.co.bratavia.bu01a.input.InputController;

/**
 * テキストによる整数数値の項目。
 *
 */
public class InputIntegerData extends InputNumberData
{
  private int _initValue;
  private int _value;

  /**
   * 整数値型データを作成する。
   */
  public InputIntegerData(int index, int viewType, String title, String caption,
                          String format, boolean valueSign, int initValue)
  {
    super(index, viewType, title, caption,
          format != null ? format : "%d", valueSign);

    _initValue = initValue;
    _value = initValue;
  }

  public void resetValue()
  {
    _value = _initValue;
  }

  public int getInputType()
  {
    // Signed items allow a minus sign; otherwise digits only.
    return isValueSigned()
      ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
      : InputType.TYPE_CLASS_NUMBER;
  }

  public String getStringValue()
  {
    return String.format(getFormat(), _value);
  }

  public int getIntValue()
  {
    return _value;
  }

  public int getInitIntValue()
  {
    return _initValue;
  }

  protected void setIntValue(int value)
  {
    // Stores the value as given, without bounds checks or rounding.
    _value = value;
  }

  public boolean isValueChanged()
  {
    return _initValue != _value;
  }

  private int callListener(InputController controller, int indexObj, int value)
  {
    Activity activity = isAssignableFromActivityInterface(controller, InputController.OnIntegerValueChangeListener.class);

    return activity != null
      ? ((InputController.OnIntegerValueChangeListener)activity).onIntegerValueChange(controller, indexObj, value)
      : 0;
  }

  @Override
  public int onTextValueChange(InputController controller, String text)
  {
    int rcode = 0;
    int value = 0;

    try
    {
      // Decimals, empty text and numbers outside int range all throw here and become code 1.
      value = Integer.parseInt(text);
    }
    catch (NumberFormatException ex)
    {
      rcode = 1;
    }

    if (rcode == 0)
    {
      // The listener sees the parsed value before it is stored, so returning nonzero rejects it.
      rcode = callListener(controller, getIndex(), value);
    }

    if (rcode == 0)
    {
      _value = value;
    }

    setValueFailedWithValueChangeResult(rcode);

    return rcode;
  }

  public int getViewType()
  {
    return 1;
  }

}
