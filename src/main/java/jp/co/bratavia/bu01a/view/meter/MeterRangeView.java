/*
 * Draws one thick arc that covers a degree range, colored by a style number. setStyle shows the
 * view for any nonzero style and hides it for 0, and setDegreeRange stores the range. Both skip
 * work when the value is unchanged and otherwise request a redraw. onDraw creates the paint lazily
 * on the first draw, insets the arc bounds by a margin just under the stroke width, and shifts
 * angles so that range degree 0 points down.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.CalcTool;

public class MeterRangeView extends View
{

  private static final float DP_WIDTH = 70; // 円の線の太さ
  private static final float DP_MARGIN = DP_WIDTH - 1; // 円の左右空白
  private RectF _rect;
  private Paint _paint;
  private float _startDegree; // 開始角度
  private float _endDegree; // 終了角度
  private int _style = 0; // 色決定のためのスタイル



  public MeterRangeView(Context context)
  {
    super(context);
  }



  public MeterRangeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }



  public MeterRangeView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }



  public MeterRangeView(Context context, AttributeSet attrs, int defStyle,
    int resId)
  {
    super(context, attrs, defStyle, resId);
  }



  /***
   * Styleを設定する。<br>
   * 0以外のStyleが設定されたときは表示される。
   *
   * @param style 色決定のためのスタイル
   */
  public void setStyle(int style)
  {
    if(_style == style)
      return;
    _style = style;

    // 0以外なら表示する
    boolean toShow = (style != 0);
    int visibility = (toShow) ? VISIBLE : INVISIBLE;
    setVisibility(visibility);

    // 色設定
    if(visibility == VISIBLE)
    {
      // Before the first draw the paint does not exist yet; onDraw applies the style color when it
      // creates the paint.
      if(_paint != null)
        _setStyledColor();
      invalidate();
    }
  }



  /***
   * Styleに見合った色を設定する。
   */
  private void _setStyledColor()
  {
    int color = MeterViewParameter.getRangeStyledColor(_style, getContext());
    _paint.setColor(color);
  }



  /***
   * 表示する角度範囲(start, end)を設定する。<br>
   *
   * @param startDegree
   *   開始角度
   * @param endDegree
   *   終了角度
   */
  public void setDegreeRange(float startDegree, float endDegree)
  {
    if((_startDegree == startDegree) && (_endDegree == endDegree))
      return;
    _startDegree = startDegree;
    _endDegree = endDegree;
    invalidate(); // 再描画の指示をする。
  }



  @Override
  protected void onDraw(Canvas canvas)
  {
    // Style 0 or an empty range draws nothing, even if the view is visible.
    if((_style == 0) || (_startDegree == _endDegree))
      return;

    if(_paint == null)
    {
      _paint = new Paint();
      _paint.setStyle(Paint.Style.STROKE);
      _paint.setStrokeWidth(CalcTool.convertFloatDpToPx(DP_WIDTH));
      _paint.setAntiAlias(true); // アンチエイリアス設定する。
      _setStyledColor(); // 最初であれば色設定する。
      _rect = new RectF();
    }
    // The stroke is centered on the rectangle edge, so with a 69 dp inset and a 70 dp stroke the
    // outer edge of the arc sits 34 dp from the view border.
    float margin = CalcTool.convertFloatDpToPx(DP_MARGIN);
    _rect.set(margin, margin,
      getWidth() - margin, getHeight() - margin);

    // 角度調節
    float minDegreeX = 90;
    float startDegree = _startDegree + minDegreeX;
    // This is a sweep length, not an end angle; a range of 30 to 120 draws from canvas angle 120
    // with a 90 degree sweep.
    float endDegree = _endDegree - _startDegree;

    canvas.drawArc(_rect, startDegree, endDegree, false, _paint);
  }



}
