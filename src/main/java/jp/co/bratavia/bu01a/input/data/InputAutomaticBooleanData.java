/*
 * Holds a checkbox-style on/off value next to the value it was created with, so the item can
 * report an edit and be reset; the controller passes each new check state in through
 * onBooleanValueChange.
 */
package jp.co.bratavia.bu01a.input.data;

import jp.co.bratavia.bu01a.input.InputController;

/**
 * チェックボタン型のデータ。
 *
 */
public final class InputAutomaticBooleanData extends InputData
{
  private String _name;
  private boolean _initValue;
  private boolean _value;

  /**
   * 作成。
   */
  public InputAutomaticBooleanData(int index, int valueType,
                                   String title, String caption, String name, boolean initValue)
  {
    super(index, valueType, title, caption);

    _name = name;
    _initValue = initValue;
    _value = initValue;
  }

  public void resetValue()
  {
    _value = _initValue;
  }

  public String getName()
  {
    return _name;
  }

  public boolean getBoolValue()
  {
    return _value;
  }

  public boolean getInitBoolValue()
  {
    return _initValue;
  }

  /**
   * True only while the current state differs from the constructor's value; resetValue makes it
   * false again.
   */
  public boolean isValueChanged()
  {
    return _initValue != _value;
  }

  public void onBooleanValueChange(InputController controller, boolean checkedValue)
  {
    // Reporting the state the item already has returns early without touching the value.
    if (checkedValue == _value)
    {
      return;
    }

    _value = checkedValue;
  }

  /**
   * The base class marks this as the display kind; 3 is what this checkbox item reports.
   */
  public int getViewType()
  {
    return 3;
  }

}
