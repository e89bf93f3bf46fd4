package jp.co.bratavia.lib.app.alert;

import android.content.Context;

/**
 * IAlertViewCreaterインターフェース<br>
 *
 * AlertViewを生成する際はコンテキストを指定する必要があるため、<br>
 * インターフェースを通して遅延生成を実現する為に作成しました。<br>
 * このインターフェースでAlertViewを設定し、AlertControllerに持たせることで<br>
 * AlertControllerが必要に応じてAlertViewを取得できるようにしています。<br>
 */
public interface IAlertViewCreater
{
    /**
     * AlertViewの生成に必要なパラメータをセットします。<br>
     *
     * @param title title.
     * @param message message.
     * @param cancelButton cancel button text.
     * @param buttons variable buttons text.
     */
    public void setup(String title, String message, String cancelButton, String... buttons);

    /**
     * Must answer before the view exists; AlertController turns it into cancel index 0, or -1 when
     * there is no cancel button.
     */
    public boolean isCancelButtonEnabled();

    /**
     * AlertViewを生成します。
     *
     * @param context 生成に使用するコンテキスト
     * @return 生成したAlertView
     */
    public IAlertView createAlertView(Context context);
}
