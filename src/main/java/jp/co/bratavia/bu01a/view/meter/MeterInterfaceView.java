/*
 * Turns touches on this view into an angle around its center and reports it to one listener. Down
 * and move events are converted, while an up event clears the remembered position. Other actions
 * are consumed without effect. Touches within 40 px of the center on both axes, and a position
 * identical to the previous one, are not reported.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MeterInterfaceView extends View implements View.OnTouchListener
{

  private OnDegreeTouchListener _listener; // 座標を通知するリスナー
  private float _x = Float.NaN; // タッチしたX座標
  private float _y = Float.NaN; // タッチしたY座標



  public static interface OnDegreeTouchListener
  {
    public void onDegreeTouch(MeterInterfaceView view, double degree);
  }



  public MeterInterfaceView(Context context)
  {
    super(context);
    init();
  }



  public MeterInterfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }



  public MeterInterfaceView(Context context, AttributeSet attrs,
    int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }



  public MeterInterfaceView(Context context, AttributeSet attrs,
    int defStyle, int resId)
  {
    super(context, attrs, defStyle, resId);
    init();
  }



  /***
   * Viewを初期化する。
   */
  private void init()
  {
    setOnTouchListener(this);
  }



  /***
   * 角度が通知される OnDegreeTouchListener を設定する。<br>
   *
   * @param listener
   *   設定する OnDegreeTouchListener を設定する。
   */
  public void setOnDegreeTouchListener(OnDegreeTouchListener listener)
  {
    _listener = listener;
  }



  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    switch(event.getAction())
    {
      case MotionEvent.ACTION_UP:
        // 指が離されたら保持している座標をリセットする。
        _x = Float.NaN;
        _y = Float.NaN;
        return true;

      case MotionEvent.ACTION_DOWN : // ここは break しない集約
      case MotionEvent.ACTION_MOVE : // 一定以上動いたら回転を通知
        break;

      default : // それ以外はなにもしない
        return true;

    }

    // タッチした座標とViewの中央座標をずらす。
    float x = event.getX() - (getWidth() / 2);
    double dx = x;

    // 中央付近（±40）は無視する。
    if((dx < 40) && (dx > -40)
      && (Math.abs(event.getY() - (getHeight() / 2)) < 40))
    {
      return true;
    }

    // タッチした座標とViewの中央座標をずらす。
    float y = event.getY() - (getHeight() / 2);
    double dy = y;

    // 上と同じ理由。
    if((dy < 40) && (dy > -40) && (dx < 40) && (dx > -40))
    {
      return true;
    }

    // まったく同じ場合は通知しない。
    if((x == _x) && (y == _y))
      return true;
    // The position is stored before the listener check, so it is remembered even while no listener
    // is set.
    _x = x;
    _y = y;

    // 座標から角度を計算する。
    if(_listener != null)
    {
      // atan2 gives degrees in (-180, 180], and adding 270 moves 0 to the bottom with angles
      // growing clockwise on screen. A touch straight above the center (dx 0, dy -100) gives -90 +
      // 270 = 180, and one straight left gives 180 + 270 = 450, which the wrap below turns into
      // 90.
      double degree = Math.atan2(dy, dx) * 360 / (Math.PI * 2)
        + 180 + 90;
      if(degree > 360)
      {
        degree -= 360;
      }
      _listener.onDegreeTouch(this, degree);
    }

    return true;
  }



}
