/*
 * Base for an input popover's button row. Subclasses build the view, and other-button presses do
 * not finish the input unless this is overridden.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.view.View;

// 横並びボタンを生成するクラス

public abstract class InputButtonsController
{
    public abstract View createButtonsView(Context context, InputView inputView);

    public boolean onOtherButtonPushed(InputController inputController, int tag)
    {
        return false;
    }

    public void viewDestroyed()
    {
    }
}
