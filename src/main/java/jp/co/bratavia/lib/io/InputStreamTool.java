/*
 * Reads an InputStream to its end into a String, decoding with the platform default charset
 * through InputStreamReader. The three-argument form takes a reusable char buffer and
 * StringBuilder from the caller; the one-argument form allocates a 256-char buffer and a new
 * builder on each call.
 */
package jp.co.bratavia.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*===============================================
 * InputStreamのツール
 ===============================================*/
public class InputStreamTool {

    /**
     * InputStreamクラスを文字列に変換する。
     * @param in InputStream
     * @param ibuf 一時的に使用する文字読み出しバッファ
     * @param result 文字列の変換に使用するStringBuilder。処理を通過すると内容が破棄される。
     * @return 文字列。読み込みに失敗した場合は null
     */
    public static String readAsString(InputStream in,

                                      char[] ibuf, StringBuilder result) {
        InputStreamReader rd = new InputStreamReader(in);
        //結果判定
        boolean succeeded = false;

        //一時文字列
        StringBuilder sb = result;
        try {
            //リードループ
            for (; ; ) {
                // read returns at most ibuf.length chars and -1 at end of stream; ibuf must be
                // non-empty, since a zero-length buffer makes read return 0 and the loop never
                // ends.
                int status = rd.read(ibuf);
                //読み込み終了条件
                if (status < 0) {
                    //成功
                    succeeded = true;
                    //読み込みループ終了
                    break;
                }

                //読み込んだ内容を一時文字列に追加する。
                sb.append(ibuf, 0, status);
            }
        } catch (IOException e) {
        }
        //InputStreamReaderを閉じる
        try {
            // The reader is closed on both the success and the failure path, which also closes the
            // stream passed in.
            rd.close();
        } catch (IOException e) {
        }

        //返却用文字列の構築
        String ret = succeeded ? sb.toString() : null;
        // The builder is emptied before returning, so whatever the caller had in it is lost; after
        // an IOException the partial text is discarded and null is returned.
        sb.setLength(0);
        return ret;

    }

    /**
     * InputStreamクラスを文字列に変換する。
     * @param stream InputStream
     * @return 文字列。読み込みに失敗した場合は null
     */
    public static String readAsString(InputStream stream){

        //一時的に使用する文字読み出しバッファ
        char[] ibuf = new char[256];
        //文字列の変換に使用するStringBuilder。処理を通過すると内容が破棄される。
        StringBuilder result = new StringBuilder();
        //文字列に変換する。
        return readAsString(stream, ibuf, result);

    }

}
