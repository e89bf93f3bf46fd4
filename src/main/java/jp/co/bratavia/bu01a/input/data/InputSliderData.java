/*
 * Immutable slider settings: the number of divisions, which becomes the slider maximum, and
 * optional unit text. Instances come only from the create factories, which reject a non-positive
 * divide.
 */
package jp.co.bratavia.bu01a.input.data;

import android.content.res.Resources;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * スライダーの設定用クラス。
 *
 */
public class InputSliderData
{
  private int _divide;
  private String _unitText;

  private InputSliderData(int divide, String unitText)
  {
    _divide = divide;
    _unitText = unitText;
  }

  public int getDivide()
  {
    return _divide;
  }

  public String getUnitText()
  {
    return _unitText;
  }

  /**
   * divideが正でなければnullを返す。
   */
  public static InputSliderData create(int divide, String unitText)
  {
    // A null result leaves the automatic number items without a slider, so they fall back to text
    // input.
    if (divide <= 0)
    {
      MethodLog.e("divide(%d)は正の数でなければならない", divide);

      return null;
    }

    return new InputSliderData(divide, unitText);
  }

  public static InputSliderData create(int divide, Resources resources, int unitTextId)
  {
    // A negative resource id means no unit text.
    String unitText = unitTextId >= 0? resources.getString(unitTextId) : null;

    return create(divide, unitText);
  }
}
