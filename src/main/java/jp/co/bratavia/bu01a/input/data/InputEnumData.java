/*
 * Choice item whose value is an integer index into the entries of an InputAdapter, either supplied
 * directly or built by EnumDefaultAdapter from a string array. The value type passed up is fixed
 * at 1, and the start value is kept for reset and change detection.
 */
package jp.co.bratavia.bu01a.input.data;

import jp.co.bratavia.bu01a.input.EnumDefaultAdapter;
import jp.co.bratavia.bu01a.input.InputAdapter;
import jp.co.bratavia.bu01a.input.InputController;

public class InputEnumData extends InputData
{
  private InputAdapter _adapter;

  private int _initValue;
  private int _value;

  /**
   * アダプタを指定して作成する。
   *
   * @param initValue 初期値
   */
  public InputEnumData(int index,
                       String title, String caption,
                       InputAdapter adapter, int initValue)
  {
    super(index, 1, title, caption);

    _adapter = adapter;

    _initValue = initValue;
    _value = initValue;
  }

  /**
   * 文字列配列から既定のアダプタで作成する。
   *
   * @param maxTextIndex EnumDefaultAdapterに渡す値。
   */
  public InputEnumData(int index,
                       String title, String caption,
                       String[] items, int initValue,
                       int maxTextIndex)
  {
    // The array is cloned, so later writes to the caller's array do not reach the adapter.
    this(index, title, caption,
         new EnumDefaultAdapter(items.clone(), maxTextIndex),
         initValue);
  }

  @Override
  public void resetValue()
  {
    _value = _initValue;
  }

  @Override
  public boolean isValueChanged()
  {
    return _value != _initValue;
  }

  @Override
  public int onIntValueChange(InputController controller, int value)
  {
    // Any index is stored and reported as 0 (success); the failure flag is left as it was.
    _value = value;

    return 0;
  }

  @Override
  public InputAdapter getAdapter()
  {
    return _adapter;
  }

  @Override
  public int getIntValue()
  {
    return _value;
  }

  @Override
  public int getInitIntValue()
  {
    return _initValue;
  }

  @Override
  public int getViewType()
  {
    // Reports display kind 4, which marks this item as a choice list rather than text, slider or
    // checkbox.
    return 4;
  }

}
