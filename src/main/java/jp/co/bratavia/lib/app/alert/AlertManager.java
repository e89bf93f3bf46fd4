/*
 * Separates wanting an alert from being able to show one. appearAlert and disappearAlert record
 * the wish in _alertNeeded and act at once only while display is allowed. setAppearer and
 * setAppearableState call delayedControlCommon, which, when the manager becomes able to show,
 * shows or hides the alert to match the wish. appearAlert checks only _appearState, so an appearer
 * must be set before the state is switched on.
 */
package jp.co.bratavia.lib.app.alert;

/**
 * AlertManagerクラス<br>
 *
 * アラートの表示要求と表示可能状態を管理し、
 * 表示可能になった時点でIAlertAppearerを通してアラートを表示します。<br>
 */
public class AlertManager
{
    /**
     * ハードウェア要求中
     * value : {@value}
     */
    public static final int STYLE_HARDWARE_CHECKING = 1;

    /**
     * 温度警告中
     * value : {@value}
     */
    public static final int STYLE_TEMERTURE_WARNING = 2;

    /**
     * 温度エラー中
     * value : {@value}
     */
    public static final int STYLE_TEMERTURE_ERROR = 3;

    private static final boolean LOG_ENABLED = false;

    private AlertController _alert;

    private boolean _alertNeeded;

    private int _style;

    private boolean _appearState;
    private IAlertAppearer _appearer;

    public AlertManager(int style)
    {
        _style = style;
    }

    public int getStyle()
    {
        return _style;
    }

    public void appearAlert()
    {
        _alertNeeded = true;

        // Not allowed yet: the request is remembered and served when display becomes possible.
        if (_appearState == false) {
            return;
        }

        // Prevents a second alert while one is already held.
        if (_alert == null) {
            _alert = _appearer.appearAlert(this);
        }
    }

    public void disappearAlert()
    {
        _alertNeeded = false;

        if (_alert == null) {
            return;
        }

        // While display is blocked, the shown alert stays up and is kept. It is hidden later by
        // delayedControlCommon.
        if (_appearState == false) {
            return;
        }

        _alert.hide();
        _alert = null;
    }

    public boolean isAppearable()
    {
        return _appearState && ((_appearer != null) ? true : false);
    }
    public boolean isAppeared()
    {
        // True while an alert is shown or still pending.
        return ((_alert != null) || _alertNeeded);
    }

    public void setAppearer(IAlertAppearer appearer)
    {
        if (appearer == _appearer) {
            return;
        }

        boolean before = isAppearable();
        _appearer = appearer;
        delayedControlCommon(before);
    }

    public void setAppearableState(boolean appearState)
    {
        if (appearState == _appearState) {
            return;
        }
        boolean before = isAppearable();
        _appearState = appearState;
        delayedControlCommon(before);
    }

    public void delayedControlCommon(boolean before)
    {
        // Acts only on a change from not appearable to appearable.
        if (before || !isAppearable()) { //表示可能状態になった時だけ処理する
            return;
        }

        boolean mustAppeared = _alertNeeded; // 表示アラートは必要ですか。

        boolean appeared = (_alert != null); // 表示アラートはありますか。

        // For example, needed and nothing shown leads to appear, while not needed but still held
        // leads to hide. When the two agree, nothing happens.
        if (mustAppeared ^ appeared) { //アラート表示が、必要であるかないかの問いが、
                                       // アラートが表示中であるかと違っていたら。

            if (mustAppeared == true) { //アラートが必要
                // であれば表示して保持
                _alert = _appearer.appearAlert(this);
            }
            else {  //アラートが必要でなければ隠して保持手放し
                _alert.hide();
                _alert = null;
            }
        }
    }

    public interface IAlertAppearer
    {
        /**
         * Call back。
         * アラートを表示します。
         *
         * @param mgr アラートマネージャ
         * @return 表示したAlertContoller
         */
        public AlertController appearAlert(AlertManager mgr);

    }

    private void dLog(String message)
    {
    }
}
