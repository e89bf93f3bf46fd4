/*
 * Immutable layout settings for one result cell: a layout id, weights for the header, value and
 * footer, and their font sizes in pixels. The two factories take font sizes either as dimension
 * resource ids or as dp, and both convert to pixels. A negative input marks a size as unset and
 * becomes -1. The weights are kept only when all three are non-negative; otherwise all three
 * become -1 and isWeightEnabled returns false.
 */
package jp.co.bratavia.bu01a.data;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.util.MethodLog;

public class ResultCellData

{
  private int _layoutId;
  private float _headerWeight;
  private float _valueWeight;
  private float _footerWeight;
  private float _headerFontPx;
  private float _valueFontPx;
  private float _footerFontPx;

  private ResultCellData(int layoutId, boolean isWeightEnabled, float headerWeight, float valueWeight, float footerWeight,
                         float headerFontPx, float valueFontPx, float footerFontPx)
  {
    // A negative layout id selects the default cell_result layout.
    _layoutId = (layoutId >= 0) ? layoutId : R.layout.cell_result;
    if (!isWeightEnabled)
    {
      // All three are set to -1, so isWeightEnabled needs to test only the header weight.
      headerWeight = valueWeight = footerWeight = -1;
    }
    _headerWeight = headerWeight;
    _valueWeight = valueWeight;
    _footerWeight = footerWeight;
    _headerFontPx = headerFontPx;
    _valueFontPx = valueFontPx;
    _footerFontPx = footerFontPx;
  }

  public int getLayoutId() { return _layoutId; }


  public boolean isWeightEnabled() { return _headerWeight >= 0; }
  public float getHeaderWeight()
  {
    return _headerWeight;
  }

  public float getValueWeight()
  {
    return _valueWeight;
  }

  public float getFooterWeight()
  {
    return _footerWeight;
  }

  public float getHeaderFontPx()
  {
    return _headerFontPx;
  }

  public float getValueFontPx()
  {
    return _valueFontPx;
  }

  public float getFooterFontPx()
  {
    return _footerFontPx;
  }

  /**
   * Counts negative weights. A count of 0 means enabled. A count of 1 or 2 logs a warning and
   * disables. A count of 3 disables without a warning. Example: (1, 2, -1) gives count 1, so the
   * weights are disabled with a warning.
   */
  private static boolean checkWeightEnabled(float headerWeight, float valueWeight, float footerWeight)
  {
    boolean ret = true;
    int minusCount = checkWeightMinus(headerWeight)
            + checkWeightMinus(valueWeight)
            + checkWeightMinus(footerWeight);
    if (minusCount == 0)
    {
    }
    else if ((minusCount == 1) || (minusCount == 2))
    {
      MethodLog.w(1, "headerWeight,valueWeight,footerWeightがすべて正、または負ではないので、無効に変更される");
      ret = false;
    }
    else
    {
      ret = false;
    }
    return ret;

  }


  /**
   * getDimensionPixelSize returns whole pixels, widened to float; a negative id gives -1.
   */
  private static float convertDimenToPixel(Resources resource, int dimenId)
  {
    if (dimenId >= 0)
    {
      return resource.getDimensionPixelSize(dimenId);
    }
    return -1;
  }

  /**
   * 0 dp is still converted; only a negative value gives -1.
   */
  private static float convertDpToPx(float dp)
  {
    if (dp >= 0)
    {
      return CalcTool.convertFloatDpToPx(dp);
    }
    return -1;
  }

  public static ResultCellData createWithFontDimens(Resources resource,
          int layoutId, float headerWeight, float valueWeight, float footerWeight,
          int headerFontId, int valueFontId, int footerFontId)
  {
    return new ResultCellData(layoutId,
            checkWeightEnabled(headerWeight, valueWeight, footerWeight),
            headerWeight, valueWeight, footerWeight,
            convertDimenToPixel(resource, headerFontId),
            convertDimenToPixel(resource, valueFontId),
            convertDimenToPixel(resource, footerFontId));
  }


  public static ResultCellData createWithFontDp(
          int layoutId, float headerWeight, float valueWeight, float footerWeight,
          float headerFontDp, float valueFontDp, float footerFontDp)
  {
    return new ResultCellData(layoutId,
            checkWeightEnabled(headerWeight, valueWeight, footerWeight),
            headerWeight, valueWeight, footerWeight,
            convertDpToPx(headerFontDp), convertDpToPx(valueFontDp), convertDpToPx(footerFontDp));
  }

  private static int checkWeightMinus(float weight)
  {
    // Zero counts as non-negative, so a weight of 0 keeps the weights enabled.
    return (weight < 0) ? 1 : 0;
  }
}
