package jp.co.bratavia.lib.app.alert;

/**
 * IAlertViewCreaterMakerインターフェース<br>
 *
 * {@link IAlertViewCreater}を生成するためのインターフェースです。
 */
public interface IAlertViewCreaterMaker
{
    /**
     * Request the create {@link IAlertViewCreater} interface.
     *
     * @return Instance of implemented {@link IAlertViewCreater} interface.
     */
    public IAlertViewCreater createAlertViewCreater();
}
