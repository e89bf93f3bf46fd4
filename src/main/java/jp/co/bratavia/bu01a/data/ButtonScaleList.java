/*
 * Keeps a fixed list of button scale titles and maps between a position and its title.
 */
package jp.co.bratavia.bu01a.data;

public class ButtonScaleList
{
  private String[] _buttonScaleArray;

  public ButtonScaleList(String[] buttonTitles)
  {
    int buttonScaleCount = buttonTitles.length;
    _buttonScaleArray = new String[buttonScaleCount];
    // Copied element by element, so later writes to the caller's array do not change this list.
    for (int i = 0; i < buttonScaleCount; i++)
    {
      _buttonScaleArray[i] = buttonTitles[i];
    }
  }

  public int getButtonScaleCount()
  {
    return _buttonScaleArray.length;
  }

  public String getButtonScaleAt(int index)
  {
    String buttonScale = null;
    // An out-of-range index returns null instead of throwing.
    try
    {
      buttonScale = _buttonScaleArray[index];
    }
    catch (Exception e)
    {
    }
    return buttonScale;
  }

  public int searchIndexWithButtonScale(String buttonScale)
  {
    int len = _buttonScaleArray.length;
    for (int i = 0; i < len; i++)
    {
      // A null title never matches; if titles repeat, the first index wins.
      if (buttonScale != null && buttonScale.equals(_buttonScaleArray[i]))
      {
        return i;
      }
    }
    return -1;
  }
}
