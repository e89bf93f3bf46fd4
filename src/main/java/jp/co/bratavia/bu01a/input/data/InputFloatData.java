/*
 * Float item edited as text. Input is parsed, then offered to the hosting Activity if it
 * implements OnFloatValueChangeListener. The value is stored only when both steps succeed, and the
 * outcome sets the failure flag. Display text and rounded values use the format string, which is
 * "%f" when none is given.
 */
package jp.co.bratavia.bu01a.input.data;

import android.app.Activity;
import android.text.InputType;

import jp.co.bratavia.bu01a.input.InputController;

/**
 * テキストによる浮動小数点数の項目。
 *
 */
public class InputFloatData extends InputNumberData
{
  private float _initValue;
  private float _value;

  /**
   * 浮動小数点項目を作る。
   */
  public InputFloatData(int index, int viewType, String title, String caption,
                        String format, boolean valueSign, float initValue)
  {
    super(index, viewType, title, caption,
          format != null ? format : "%f", valueSign);

    _initValue = initValue;
    _value = initValue;
  }

  public void resetValue()
  {
    _value = _initValue;
  }

  public int getInputType()
  {
    // Decimal input is always allowed; the minus sign only when the item is signed.
    return isValueSigned()
      ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
      : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
  }

  public String getStringValue()
  {
    return String.format(getFormat(), _value);
  }

  public float getFloatValue()
  {
    return _value;
  }

  public float getFloatInitValue()
  {
    return _initValue;
  }

  protected void setFloatValue(float value)
  {
    // Round-tripping through the format rounds to display precision, e.g. "%.1f" turns 2.345 into
    // 2.3; the default "%f" keeps six decimal places.
    _value = Float.parseFloat(String.format(getFormat(), value));
  }

  public boolean isValueChanged()
  {
    return _initValue != _value;
  }

  private int callListener(InputController controller, int indexObj, float value)
  {
    Activity activity = isAssignableFromActivityInterface(controller, InputController.OnFloatValueChangeListener.class);

    // When the Activity does not implement the listener, the value is accepted with code 0.
    return activity != null
      ? ((InputController.OnFloatValueChangeListener)activity).onFloatValueChange(controller, indexObj, value)
      : 0;
  }

  @Override
  public int onTextValueChange(InputController controller, String text)
  {
    int rcode = 0;
    float value = 0;

    try
    {
      value = Float.parseFloat(text);
    }
    catch (NumberFormatException ex)
    {
      // Unparsable text gives code 1, skips the listener and keeps the previous value.
      rcode = 1;
    }

    if (rcode == 0)
    {
      rcode = callListener(controller, getIndex(), value);
    }

    if (rcode == 0)
    {
      _value = value;
    }

    // The flag is updated on every call, so a later valid entry clears an earlier failure.
    setValueFailedWithValueChangeResult(rcode);

    return rcode;
  }

  public int getViewType()
  {
    return 1;
  }

}
