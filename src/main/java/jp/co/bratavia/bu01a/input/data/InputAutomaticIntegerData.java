/*
 * Integer item bounded by min and max, edited as text, by an optional slider or by optional step
 * buttons. Slider positions are mapped linearly between 0..divide of InputSliderData and min..max,
 * using long arithmetic for the intermediate products. Step presses add or subtract an integer
 * step and clamp to the bounds, returning true when a bound is reached. Values are stored through
 * setIntValue without rounding.
 */
package jp.co.bratavia.bu01a.input.data;

import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.data.step.InputIntegerStepData;
import jp.co.bratavia.bu01a.input.data.step.InputStepData;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;

/**
 * 数値の項目（auto）。
 *
 */
public class InputAutomaticIntegerData
  extends InputIntegerData
  implements InputController.OnIntegerValueChangeListener
{
  private int _min;
  private int _max;
  private PrimitiveTextConverter _winTextConv;
  private InputSliderData _sliderData;
  private InputIntegerStepData _stepData;

  /**
   * 整数値の詳細付き入力データを作成する。
   *
   * @param title
   *          窓のメインテキスト用。
   * @param caption
   *          設定の表示用。
   * @param slider スライダを使うか否か。使わないならnull。スライダの値と実際の値との計算にのみ使う。
   * @param stepData ステップを使うか否か。使わないならnull。
   */
  public InputAutomaticIntegerData(int index, int valueType, String title, String caption,
                                   int initValue, String format, int min, int max,
                                   PrimitiveTextConverter windowTextConv,
                                   InputSliderData slider, InputIntegerStepData stepData)
   {
    // Either bound being negative makes the item signed, so the keyboard offers a minus sign.
    super(index, valueType, title, caption,
          format, min < 0 || max < 0, initValue);

    _min = min;
    _max = max;
    _winTextConv = windowTextConv;
    _sliderData = slider;
    _stepData = stepData;
  }

  public int getViewType()
  {
    // スライダを利用しない場合はテキスト入力の表示になる。

    return _sliderData == null ? 1 : 2;
  }

  public PrimitiveTextConverter getWindowTextConveter()
  {
    return _winTextConv;
  }

  public InputSliderData getSliderData()
  {
    return _sliderData;
  }

  public InputStepData getStepData()
  {
    return _stepData;
  }

  private int _getSliderValue(int num)
  {
    if (_sliderData == null)
    {
      // スライダを利用しなければこの関数は無意味。

      return 0;
    }

    // The long cast keeps (num - min) * divide from overflowing int; e.g. min -50, max 50, divide
    // 20 and value 0 give 50 * 20 / 100 = 10.
    return (int)((long)(num - _min) * _sliderData.getDivide() / (_max - _min));
  }

  public int getSliderValue()
  {
    return _getSliderValue(getIntValue());
  }

  public int getInitSliderValue()
  {
    return _getSliderValue(getInitIntValue());
  }

  public String getSliderText()
  {
    return _winTextConv.convertInteger(getIntValue());
  }

  /**
   * Compares for equality with the bound rather than <=, so the value counts as the minimum only
   * when it equals min exactly.
   */
  public boolean isMinValue()
  {
    return getIntValue() == _min;
  }

  public boolean isMaxValue()
  {
    return getIntValue() == _max;
  }

  public void onSliderValueChange(InputController controller, int progress, int maxProgress)
  {
    // Widening to long keeps range times progress from overflowing; e.g. min -50, max 50, progress
    // 10 of 20 give -50 + 100 * 10 / 20 = 0.
    setIntValue((int)(_min + (long)(_max - _min) * progress / maxProgress));
  }

  public boolean onStepValueChange(InputController controller, int stepIndex, boolean down)
  {
    if (_stepData == null)
    {
      return false;
    }

    int stepNum = _stepData.getIntegerStepAtIndex(stepIndex);

    if (down)
    {
      stepNum *= -1;
    }

    int newValue = getIntValue() + stepNum;

    boolean unchanged = false;

    // Hitting or passing a bound stores the bound and returns true; e.g. value 45, step 10, max 50
    // stores 50.
    if (newValue <= _min)
    {
      unchanged = true;

      newValue = _min;
    }
    else
    if (newValue >= _max)
    {
      unchanged = true;

      newValue = _max;
    }

    setIntValue(newValue);

    return unchanged;
  }

  public int onIntegerValueChange(InputController controller, int indexObj, int value)
  {
    // Out-of-range values give result code 1 and in-range values give 0.
    if (value < _min || value > _max)
    {
      return 1;
    }

    return 0;
  }
}
