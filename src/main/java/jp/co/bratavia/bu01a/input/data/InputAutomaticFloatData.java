/*
 * Float item bounded by min and max that is edited as text, by an optional slider or by optional
 * step buttons. Slider positions are mapped linearly between 0..divide of InputSliderData and
 * min..max. Step presses add or subtract a step amount and clamp to the bounds. Slider and step
 * changes are stored through setFloatValue, which rounds to the display format.
 */
package jp.co.bratavia.bu01a.input.data;

import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.data.step.InputFloatStepData;
import jp.co.bratavia.bu01a.input.data.step.InputStepData;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;

/**
 * 数値の項目（auto）。
 *
 */
public final class InputAutomaticFloatData
  extends InputFloatData
  implements InputController.OnFloatValueChangeListener
{
  private float _min;
  private float _max;
  private PrimitiveTextConverter _winTextConv;
  private InputSliderData _sliderData;
  private InputFloatStepData _stepData;

  /**
   * float値の詳細付き入力データを作成する。
   *
   * @param title
   *          窓のメインテキスト用。
   * @param caption
   *          設定の表示用。
   * @param slider スライダを使うか否か。使わないならnull。スライダの値と実際の値との計算にのみ使う。
   * @param stepData ステップを使うか否か。使わないならnull。
   */
  public InputAutomaticFloatData(int index, int valueType, String title, String caption,
                                 float initValue, String format, float min, float max,
                                 PrimitiveTextConverter windowTextConv,
                                 InputSliderData slider, InputFloatStepData stepData)
   {
    // The item counts as signed when either bound is negative, which lets the text field accept a
    // minus sign.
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

  private int _getSliderValue(float num)
  {
    if (_sliderData == null)
    {
      // スライダを利用しなければこの関数は無意味。

      return 0;
    }

    // Maps min..max onto 0..divide and truncates; e.g. min 0, max 10, divide 100 and value 2.5
    // give 2.5 * 100 / 10 = 25.
    return (int)((num - _min) * _sliderData.getDivide() / (_max - _min));
  }

  public int getSliderValue()
  {
    return _getSliderValue(getFloatValue());
  }

  public int getInitSliderValue()
  {
    return _getSliderValue(getFloatInitValue());
  }

  public String getSliderText()
  {
    return _winTextConv.convertFloat(getFloatValue());
  }

  public boolean isMinValue()
  {
    return getFloatValue() <= _min;
  }

  public boolean isMaxValue()
  {
    return getFloatValue() >= _max;
  }

  public void onSliderValueChange(InputController controller, int progress, int maxProgress)
  {
    // Inverse of the slider mapping: min 0, max 10, progress 25 of 100 give 0 + 10 * 25 / 100 =
    // 2.5, which setFloatValue then rounds to the format.
    setFloatValue(_min + (_max - _min) * progress / maxProgress);
  }

  public boolean onStepValueChange(InputController controller, int stepIndex, boolean down)
  {
    if (_stepData == null)
    {
      return false;
    }

    float stepNum = _stepData.getFloatStepAtIndex(stepIndex);

    if (down)
    {
      // Negating the step lets one addition serve both directions.
      stepNum *= -1;
    }

    float newValue = getFloatValue() + stepNum;

    boolean unchanged = false;

    // Landing on or past a bound clamps the value there and returns true to report the limit; e.g.
    // value 9.5, step 1, max 10 stores 10 and returns true.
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

    setFloatValue(newValue);

    return unchanged;
  }

  public int onFloatValueChange(InputController controller, int indexObj, float value)
  {
    // Values outside min..max give result code 1 (unsuitable) and values in range give 0, the
    // codes documented on InputData.onIntValueChange.
    if (value < _min || value > _max)
    {
      return 1;
    }

    return 0;
  }
}
