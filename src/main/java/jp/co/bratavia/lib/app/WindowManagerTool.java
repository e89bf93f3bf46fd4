package jp.co.bratavia.lib.app;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * WindowManagerToolクラス<br>
 *
 * {@link android.view.WindowManager}クラスが提供している一部の機能を補完します。
 * <br>
 */
public class WindowManagerTool
{
    /**
     * Holds the first size measured; callers only ever get copies, so they cannot change it.
     */
    private static Point _screenSize;

    /**
     * スクリーンサイズを取得します。
     * 一度取得したサイズはキャッシュされ、以降はそのコピーを返します。
     *
     * @param activity your activity
     * @param dest 使用されません。
     * @return screen size instance.
     */
    public static Point createScreenSize(Activity activity, Point dest)
    {
        Point size;
        // Later calls return this cached size whatever activity is passed, and dest is never used.
        if (_screenSize != null) {
            size = new Point(_screenSize);
        }
        else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            size = new Point();
            // getRealSize gives the full display size, including areas taken by system bars.
            display.getRealSize(size);

            _screenSize = new Point(size);
        }

        return size;
    }
}
