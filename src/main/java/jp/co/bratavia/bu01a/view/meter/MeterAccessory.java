/*
 * Abstract base for meter accessory views. It holds an accessory type recorded by setup and one
 * push-switch listener. Subclasses report switch changes through callPushSwitchListener, which
 * passes this view to the listener as the source. The reset and setSwitchOn hooks do nothing here,
 * so subclasses override them.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class MeterAccessory extends FrameLayout
{

  private int _accessoryType; // タイプ
  private OnPushSwitchListener _onPushSwitchListener;



  public static interface OnPushSwitchListener
  {
    public void onPushSwitch(MeterAccessory accessory, int id, boolean isOn);
  }



  public MeterAccessory(Context context)
  {
    super(context);
  }



  public MeterAccessory(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }



  public MeterAccessory(Context context, AttributeSet attrs,
    int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }



  public MeterAccessory(Context context, AttributeSet attrs,
    int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }



  public int getAccessoryType()
  {
    return _accessoryType;
  }



  protected final OnPushSwitchListener getOnPushSwitchListener()
  {
    return _onPushSwitchListener;
  }



  /**
   * This version records only the type and ignores isResettable, so subclasses that need the flag
   * must keep it themselves.
   */
  public void setup(int type, boolean isResettable)
  {
    _accessoryType = type;
  }



  public final void setOnPushSwitchListener(OnPushSwitchListener listener)
  {
    _onPushSwitchListener = listener;
  }



  /**
   * Empty by default; only subclasses that support resetting give it a body.
   */
  public void reset()
  {
  }



  public void setSwitchOn(int type, boolean isOn)
  {
  }



  /**
   * With no listener set the call does nothing, so subclasses may report changes before any
   * listener is attached.
   */
  protected void callPushSwitchListener(int num, boolean isOn)
  {
    if(_onPushSwitchListener != null)
      _onPushSwitchListener.onPushSwitch(this, num, isOn);
  }



}
