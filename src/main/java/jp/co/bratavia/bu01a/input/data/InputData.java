/*
 * Abstract base for one input item: fixed index, value type, title and caption, plus a mutable
 * integer tag, custom layout id and failure flag. Type-specific accessors return neutral defaults
 * (null, 0, false), and the change handlers log an error and return 2, so each subclass overrides
 * only what its view uses. Subclass text handlers ask the hosting Activity through
 * isAssignableFromActivityInterface and record the outcome with
 * setValueFailedWithValueChangeResult, which isValueFailed then reports.
 */
package jp.co.bratavia.bu01a.input.data;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.input.InputAdapter;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.data.step.InputStepData;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 入力項目データの基底クラス。
 * 各タイプは必要なメソッドだけをオーバーライドする。
 *
 */
public abstract class InputData
{
  private int _index;
  private int _intTag;
  private int _customLayoutId = -1;
  /**
   * Written only by setValueFailedWithValueChangeResult, so it stays false until a subclass
   * reports a result.
   */
  private boolean _valueFailed;

  private int _valueType;
  private String _title;
  private String _caption;

  /**
   * @param index
   *          外で利用できるインデックス。
   */
  protected InputData(int index, int valueType, String title, String caption)
  {
    _index = index;

    _valueType = valueType;
    _title = title;
    _caption = caption;
  }

  /**
   * 作成時のインディックスを返す。
   */
  public int getIndex()
  {
    return _index;
  }

  public int getIntTag()
  {
    return _intTag;
  }

  public void setIntTag(int tag)
  {
    _intTag = tag;
  }

  /**
   * 作成時に指定された値の種類を返す。
   */
  public int getValueType()
  {
    return _valueType;
  }

  /**
   * カスタムレイアウトのID。-1なら未設定。
   */
  public int getCustomLayoutId()
  {
    return _customLayoutId;
  }

  public void setCustomLayoutId(int customLayoutId)
  {
    _customLayoutId = customLayoutId;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getCaption()
  {
    return _caption;
  }

  /**
   * セットする種類。継承先で指定する。
   */
  public int getInputType()
  {
    // Subclasses return android.text.InputType flags here; 0 means no input type is set.
    return 0;
  }

  /**
   * 表示用。
   */
  public abstract int getViewType();

  /**
   * ウィンドウ表示用、編集用に変換する。
   */
  public PrimitiveTextConverter getWindowTextConveter()
  {
    return null;
  }

  public String getName()
  {
    return null;
  }

  public InputSliderData getSliderData()
  {
    return null;
  }

  public InputStepData getStepData()
  {
    return null;
  }

  public String getSliderText()
  {
    return null;
  }

  public String getInitSliderText()
  {
    return null;
  }

  public int getMaxSliderValue()
  {
    // The slider maximum is the slider's divide count, or 0 when the item has no slider.
    InputSliderData sliderData = getSliderData();

    return sliderData != null ? sliderData.getDivide() : 0;
  }

  public int getSliderValue()
  {
    return 0;
  }

  public int getInitSliderValue()
  {
    return 0;
  }

  public boolean isMinValue()
  {
    return false;
  }

  public boolean isMaxValue()
  {
    return false;
  }

  public boolean getBoolValue()
  {
    return false;
  }

  public boolean getInitBoolValue()
  {
    return false;
  }

  public float getFloatValue()
  {
    return 0;
  }

  public float getFloatInitValue()
  {
    return 0;
  }

  public int getIntValue()
  {
    return 0;
  }

  public int getInitIntValue()
  {
    return 0;
  }

  public String getStringValue()
  {
    return null;
  }

  public String getInitStringValue()
  {
    return null;
  }

  public InputAdapter getAdapter()
  {
    return null;
  }

  public boolean isValueFailed()
  {
    return _valueFailed;
  }

  /**
   * 値を初期値に戻す。
   */
  public abstract void resetValue();

  /**
   * 初期値から変更されているかを返す。
   */
  public abstract boolean isValueChanged();

  /**
   * 戻り値:
   *  0: 成功して値を設定した時。
   *  1: 不適合な値の時。
   *  2: 未実装の時。
   */
  public int onIntValueChange(InputController controller, int value)
  {
    // Result 2 lets a caller tell an unsupported handler apart from success (0) and a rejected
    // value (1).
    MethodLog.e("未実装");

    return 2;
  }

  /**
   * 戻り値の意味はonIntValueChangeと同じ。
   */
  public int onTextValueChange(InputController controller, String value)
  {
    MethodLog.e("未実装");

    return 2;
  }

  /**
   * スライダの値が変更された時に呼ばれる。
   */
  public void onSliderValueChange(InputController controller, int progress, int max)
  {
    MethodLog.e("未実装");
  }

  /**
   * 戻り値は限界に達したかどうか。
   * 限界を超える場合は限界の値をセットしてtrueを返す。
   *
   * @param down 方向。trueなら値を減らす。
   */
  public boolean onStepValueChange(InputController controller, int stepIndex, boolean down)
  {
    MethodLog.e("未実装");

    return false;
  }

  public void onBooleanValueChange(InputController controller, boolean check)
  {
    MethodLog.e("未実装");
  }

  /**
   * Activityが指定のインタフェースを実装していればそれを返し、そうでなければnullを返す。
   */
  protected Activity isAssignableFromActivityInterface(InputController controller, Class cls)
  {
    // Takes the Activity from the controller's fragment and dereferences it directly, so this must
    // be called while the fragment is attached to an Activity.
    FragmentActivity activity = controller.getFragment().getActivity();

    // isAssignableFrom tests the Activity's runtime class, so an Activity whose class implements
    // the interface is returned.
    if (! cls.isAssignableFrom(activity.getClass()))
    {
      return null;
    }

    return activity;
  }

  /**
   * 値変更の結果から失敗状態を設定する。
   */
  protected void setValueFailedWithValueChangeResult(int rawResult)
  {
    // Only code 1 marks failure; 0 (success) and 2 (not implemented) both clear the flag.
    _valueFailed = rawResult == 1;
  }

}
