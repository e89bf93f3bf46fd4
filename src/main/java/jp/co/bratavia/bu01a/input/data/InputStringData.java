/*
 * Free-text item with a caller-chosen input type. A new text is offered to the hosting Activity
 * when it implements OnStringValueChangeListener and is stored only when the result is 0. The
 * result also sets the failure flag, and the start value is kept for reset and change detection.
 */
package jp.co.bratavia.bu01a.input.data;

import android.app.Activity;

import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.lib.lang.StringTool;

public class InputStringData
  extends InputData
{
  private int _inputType;
  private InputController.OnStringValueChangeListener _listener;

  private String _initValue;
  private String _value;

  /**
   * 文字列による設定を作成する。
   */
  public InputStringData(int index, int viewType, int inputType, String title, String caption,
                         String initValue)
  {
    super(index, viewType, title, caption);

    _inputType = inputType;
    _initValue = initValue;
    _value = initValue;
  }

  public void resetValue()
  {
    _value = _initValue;
  }

  public int getInputType()
  {
    return _inputType;
  }

  public String getStringValue()
  {
    return _value;
  }

  public String getInitStringValue()
  {
    return _initValue;
  }

  public boolean isValueChanged()
  {
    return ! StringTool.equals(_initValue, _value);
  }

  @Override
  public int onTextValueChange(InputController controller, String text)
  {
    int rcode = 0;

    Activity activity = isAssignableFromActivityInterface(controller, InputController.OnStringValueChangeListener.class);

    // Without a listener Activity the text is accepted unchanged with code 0.
    if (activity != null)
    {
      rcode = ((InputController.OnStringValueChangeListener)activity).onStringValueChange(controller, getIndex(), text);
    }

    if (rcode == 0)
    {
      _value = text;
    }

    // Any nonzero listener code other than 1 keeps the old text but does not mark failure.
    setValueFailedWithValueChangeResult(rcode);

    return rcode;
  }

  public int getViewType()
  {
    return 1;
  }
}
