/*
 * Stores and reads a screen-transition direction as an int extra on an Android Intent, under a key
 * name held in one static field that every caller shares. The setter turns a boolean into FORWARD
 * or BACKWARD, and the getter reads the value back. Both use the key name current at the time of
 * the call, so renaming the key between a put and a get makes the earlier value unreadable.
 */
package jp.co.bratavia.lib.content;

import android.content.Intent;

/*===============================================
 * Intent ツール
 ===============================================*/
public class IntentTool {

    /*===============================================
     * 定数定義など
     ===============================================*/
    /**
     * 画面遷移指定無し
     */
    public static final int INTENT_DIRECTION_NIL = 0;
    /**
     * 順方向の画面遷移
     */
    public static final int INTENT_DIRECTION_FORWARD = 1;
    /**
     * 逆方向の画面遷移
     */
    public static final int INTENT_DIRECTION_BACKWARD = 2;

    //Intentに画面遷移の向きを入れる際に使用するキー名の初期値
    private static String _intentDirectionName = "IntentDirection";

    //Intentに画面遷移の向きを入れる際に使用するキー名を設定します。
    public static void setIntentDirectionName(String intentDirectionName) {
        // An empty name is ignored, so the key keeps its previous value.
        if (intentDirectionName.isEmpty()) {
            return;
        }
        _intentDirectionName = intentDirectionName;
    }

    //Intentに画面遷移の向きを入れる際に使用するキー名を返します。
    public static String getIntentDirectionName() {
        return _intentDirectionName;
    }

    /**
     * このIntentがもつ画面遷移の向きを返します。
     * 現在起動している画面を基準とした画面遷移の向きです。
     *
     * @param intent intentオブジェクト
     * @return 以下のいずれかを返します。
     * INTENT_DIRECTION_NIL:画面遷移指定無し
     * INTENT_DIRECTION_FORWARD:順方向の画面遷移
     * INTENT_DIRECTION_BACKWARD:逆方向の画面遷移
     */
    public static int getIntentDirection(Intent intent) {
        // Any Intent without this extra, including one written under an older key name, yields
        // INTENT_DIRECTION_NIL (0).
        return intent.getIntExtra(_intentDirectionName, INTENT_DIRECTION_NIL);
    }

    /**
     * Intentに画面遷移の向きを設定します
     *
     * @param intent  intentオブジェクト
     * @param forward 順方向の画面遷移の場合はtrue、逆方向の場合はfalse
     */
    public static void setIntentDirection(Intent intent, boolean forward) {
        intent.putExtra(_intentDirectionName, forward ? INTENT_DIRECTION_FORWARD : INTENT_DIRECTION_BACKWARD);
    }

}
