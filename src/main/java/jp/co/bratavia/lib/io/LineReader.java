package jp.co.bratavia.lib.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*===============================================
 * テキストファイルを行ごとに読み込むクラス
 ===============================================*/
public class LineReader {

    /**
     * Any value other than RESULT_SUCCEED stops reading, and loadLines returns that value.
     */
    public interface OnLineReceiveListener{
        /**
         * LineReceveを入力する。
         *
         * @param line  ライン
         * @param index インデックス
         * @return 処理状況
         */
        public int onLineReceive(String line, int index);
    }

    //成功を表す結果値
    public static final int RESULT_SUCCEED = 0;//成功
    //ファイルが見つからない値
    public static final int RESULT_FILE_NOT_FOUND = -1;//ファイルが見つからない状態
    //読み込み時のIO エラーの結果値
    public static final int RESULT_IO_ERROR = -2;//リード中のエラー発生
    //LineListenerがうけとったデータが足りない値
    public static final int RESULT_DATA_MISSING = -3;//ファイルの中身が足りない状態

    /*===============================================
     * 行読み出しメソッド
     ===============================================*/
    /**
     * 行ごとにデータを読む
     *
     * @param iisr     InputStreamReader
     * @param listener インターフェース
     * @return 以下のうちいずれかの値を示す。
     * RESULT_SUCCEED、読み込み中にIO例外が発生した場合はRESULT_IO_ERROR、
     * リスナーが0以外を返した場合はその値。
     */
    public static int loadLines(InputStreamReader iisr, OnLineReceiveListener listener) {

        //接続
        BufferedReader br = new BufferedReader(iisr);
        //IO例外の発生時true
        boolean io_exception = false;

        //ライン読み込み時の結果
        int result = RESULT_SUCCEED;

        //行のインデックス
        int lineIndex = 0;
        //行の読み込み
        for (; ; ) {
            // readLine removes LF, CR or CRLF. A blank line is delivered as "" and still takes an
            // index.
            try {
                //次の行をリードする。
                String line = br.readLine();
                //文字列がnullになった場合は定義により読み込みが終了する。
                if (line == null) break;
                //UTF8BOMを除去
                boolean trimmed =
                        (lineIndex == 0 && "UTF-8".equals(java.nio.charset.Charset.forName(iisr.getEncoding()).name()) && line.length() >= 1 && line.charAt(0) == '\uFEFF');
                // Only the first line is checked, and only when the reader's encoding is UTF-8 (it
                // reports the historical name "UTF8").
                String lineProc = trimmed ? line.substring(1) : line;
                //ラインの読み込み
                int ret = listener.onLineReceive(lineProc, lineIndex);
                // The line that stopped reading does not advance lineIndex.
                if (ret != RESULT_SUCCEED) {
                    //結果の記録
                    result = ret;
                    //処理の中止
                    break;
                }
                //次の行に移動
                lineIndex++;
            } catch (IOException e) {
                //読み込み途中で例外を発生させた場合の処理。
                io_exception = true;
                break;
            }
        }
        try {
            // Closing the BufferedReader also closes iisr and its stream, even when the listener
            // stopped early.
            br.close();
        } catch (IOException e) {
        }

        //IO エラーの場合は結果を上書きする。
        if (io_exception) {
            // An IO error takes priority over the listener's result.
            result = RESULT_IO_ERROR;
        }

        //戻る
        return result;

    }

}
