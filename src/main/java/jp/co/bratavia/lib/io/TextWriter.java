/*
 * Writes text as UTF-8 to an OutputStream, collecting appended values in a StringBuffer and
 * passing them to an OutputStreamWriter through a fixed char array in chunks. Each append adds the
 * value's text and writes out the buffer once it reaches the char array's length. flush() writes
 * the remainder and flushes the writer, and close() closes it. The first exception is kept and
 * marks the writer failed, after which appends and flush do nothing, so callers check isSucceed()
 * or getException() at the end.
 */
package jp.co.bratavia.lib.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/*===============================================
 * 文字列バッファを介してデータを文字に書き出すクラス
 ===============================================*/
public class TextWriter {

    /**
     * Used for both the staging buffer's initial capacity and the char array when the caller
     * supplies neither.
     */
    public static final int DEFAULT_BUFFER_SIZE = 64;
    public static final int DEFAULT_WRITE_LENGTH = DEFAULT_BUFFER_SIZE;

    /*===============================================
     * データの変換
     ===============================================*/
    //バッファ
    protected int getBufferSize(){
        // The char array's length sets both the threshold for writing out appended text and the
        // chunk size in write().
        return _charBuf != null ? _charBuf.length : 0;
    }

    /*===============================================
     * メンバ変数
     ===============================================*/
    //ストリーム
    private OutputStreamWriter _writer;

    //バッファ
    private StringBuffer _sb;

    //バッファから書き出す際の一時的に使用するバッファ
    private char[] _charBuf;

    //成功しているかどうかの状態
    private boolean _succeed;

    //送出された例外
    //ストリーム書き込みに失敗した場合に追加される。
    private Exception _exception;

    /**
     * コンストラクタ
     */
    public TextWriter(
            OutputStream outStream,
            boolean useBOM,
            StringBuffer escWork ,
            char[] bufferWork){

        _succeed = true;

        //ストリームの作成など
        try {
            //UTF8の出力ストリームの作成
            _writer = new OutputStreamWriter(outStream, "UTF-8");
            //BOM用のbyte出力
            if(useBOM){
                //UTF8の場合
                outStream.write(new byte[]{(byte)0xef,(byte)0xbb,(byte)0xbf});
            }
        } catch (Exception e) {
            // A failure here, from the encoding or the BOM write, leaves _succeed false and skips
            // the default buffers below, so _sb and _charBuf may be null; every path that uses
            // them returns early once _succeed is false.
            setException(e);
        }

        //バッファの作成
        if(_succeed){
            // Caller-supplied buffers are used as given, so a 1024-char array means text goes out
            // about every 1024 characters.
            if(escWork == null){
                escWork = new StringBuffer(DEFAULT_BUFFER_SIZE);
            }
            if(bufferWork == null){
                bufferWork = new char[DEFAULT_BUFFER_SIZE];
            }
        }
        //バッファ
        _sb = escWork;
        //字種は情報の保持用
        _charBuf = bufferWork;

    }

    /**
     * BOM指定のコンストラクタ
     *
     * @param outStream ,
     * @param withBOM
     */
    public TextWriter(
            OutputStream outStream,
            boolean withBOM){

        this(outStream, withBOM, null, null);

    }

    /**
     * 成功しているかどうかを調べる。
     *
     * @return
     */
    public boolean isSucceed(){

        return _succeed;

    }

    /**
     * 例外を取得する。
     *
     * @return 例外が送出されてない場合はnull
     */
    public Exception getException(){

        return _exception;

    }

    /**
     * 例外を記録する。
     *
     * @param e ,
     */
    private void setException(Exception e){

        // Only the first exception is kept; later ones only clear _succeed again.
        if(_exception == null){
            _exception = e;
        }
        _succeed = false;

    }

    /**
     * 流しこんだデータを書き出す。
     */
    public void flush(){

        //成功している場合データの書き出し
        if(!isSucceed()){
            return;
        }
        // Pending text goes to the writer before the writer's own flush, so the flush pushes it
        // through to the stream.
        write(_sb);
        //書き出したバッファを初期化する。
        _sb.setLength(0);

        //書き出し。
        //データとしては次に送り出される。
        if(_writer != null){
            try {
                _writer.flush();
            } catch (IOException e) {
                setException(e);
            }
        }

    }

    /**
     * OutputStreamWriterを閉じる。
     */
    public void close(){

        //クローズ
        if(_writer != null){
            try {
                // close() runs even after a failure and records its own error like any other;
                // closing the writer also closes the OutputStream.
                _writer.close();
            } catch (IOException e) {
                setException(e);
            }
            // With _writer null, a second close() does nothing.
            _writer = null;
        }

    }

    /**
     * 内部バッファに文字列を追記する。
     * 文字列の形式としてはフォーマットを行わないStringBufferのみのものが書き出される。
     *
     * @param sbin 追記する文字列が構築されたStringBuffer
     */
    public void appendStringBuffer(StringBuffer sbin){

        //成功している場合データの書き出し
        if(!isSucceed()){
            // Pending text is written first to keep the order of appended pieces, then sbin is
            // written in chunks without copying into _sb; sbin itself is not cleared.
            return;
        }
        //これまでに溜まっていたバッファを書き出す。
        write(_sb);
        //バッファの初期化
        _sb.setLength(0);
        //StringBufferの内容を直接書き込む。
        write(sbin);

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendString(String val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            // Once the writer has failed, appends are dropped silently; a null val is appended as
            // the four characters "null".
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendChar(char val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendBoolean(boolean val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendInt(int val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendLong(long val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendFloat(float val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            // The text follows Float.toString: 1.0f gives "1.0" and 1e10f gives "1.0E10".
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * 内部バッファに文字列を追記する。
     *
     * @param val
     */
    public void appendDouble(double val) {

        //成功している場合データの書き出し
        if (!isSucceed()) {
            return;
        }
        //バッファに文字列を追加
        _sb.append(val);
        //バッファが持つ容量と比べてあふれる場合
        //char[] のバッファに変換して書き出す。
        flushBufferIfNeeded();

    }

    /**
     * バッファ管理
     * バッファの容量が処理上限を越えていた場合に書き出す。
     */
    private void flushBufferIfNeeded() {

        //バッファが多すぎる場合に文字列としてストリームに書き出す
        if (isSucceed()) {
            // Example: with a 64-char array, appending 60 characters and then 10 leaves 70 in _sb,
            // which reaches 64, so all 70 go out in chunks of 64 and 6.
            if (_sb.length() >= getBufferSize()) {
                //バッファを直接書き出す。
                write(_sb);
                //バッファを初期化する。
                _sb.setLength(0);
            }
        }

    }

    /**
     * 文字列バッファを書き出す。
     * @param sb
     */
    private void write(StringBuffer sb){

        int total = sb.length();
        int length;
        int bufferLength = getBufferSize();
        // Each pass copies at most bufferLength chars into _charBuf and writes them.
        for (int start = 0; start < total; start += bufferLength) {
            //書き出す文字数を決める。
            length = total - start;
            if (length > bufferLength) {
                length = bufferLength;
            }
            //char[]に文字列をコピーする。
            sb.getChars(start, start + length, _charBuf, 0);
            //char[]から書き出す。
            try {
                _writer.write(_charBuf, 0, length);
            } catch (IOException e) {
                //エラー発生を記録して処理を終える。
                setException(e);
                // The first IOException stops the loop, so the remaining chunks are dropped and
                // the failure is recorded.
                break;
            }
        }

    }


}
