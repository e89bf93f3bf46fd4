/*
 * Meter accessory that wraps a ToggleButton taken as its first child once inflated. User toggles
 * are reported as push-switch events with id 0, where index 1 means on. reset and setSwitchOn
 * clear _isCallListenerEnabled around setToggleIndex, so they update the button without notifying
 * the listener. The flag is raised again as soon as setToggleIndex returns, so only a callback
 * made during that call is suppressed.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.lib.widget.ToggleButton;

public class MeterToggleButtonAccessory extends MeterAccessory
  implements ToggleButton.OnCheckedChangeListener
{

  private ToggleButton _button; // トグルボタン
  private boolean _isResettable; // リセット可能か
  private boolean _isCallListenerEnabled = true; // リスナー呼び出し



  public MeterToggleButtonAccessory(Context context)
  {
    super(context);
  }



  public MeterToggleButtonAccessory(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }



  public MeterToggleButtonAccessory(Context context,
    AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }



  public MeterToggleButtonAccessory(Context context,
    AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }



  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // The layout must put the ToggleButton at child 0; any other view type there makes this cast
    // fail.
    _button = (ToggleButton)getChildAt(0);
    _button.setOnCheckedChangeListener(this);
  }



  @Override
  public void setup(int accessoryType, boolean isResettable)
  {
    super.setup(accessoryType, isResettable);
    _isResettable = isResettable;
  }



  @Override
  public void reset()
  {
    // Only accessories set up with isResettable true return to index 0; others keep their state.
    if(_isResettable)
    {
      _isCallListenerEnabled = false;
      _button.setToggleIndex(0);
      _isCallListenerEnabled = true;
    }
  }



  @Override
  public void setSwitchOn(int index, boolean isOn)
  {
    _isCallListenerEnabled = false;
    // The index argument is not used here; isOn alone picks toggle index 1 or 0.
    _button.setToggleIndex((isOn) ? 1 : 0);
    _isCallListenerEnabled = true;
  }



  @Override
  public void onCheckedChange(ToggleButton button, int checkedIndex)
  {
    if(_isCallListenerEnabled)
    {
      // Index=1 でON、Index=0 でOFF
      callPushSwitchListener(0, (checkedIndex == 1));
    }
  }



}
