package jp.co.bratavia.lib.io.stream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;

import jp.co.bratavia.lib.io.TextWriter;

/**
 * ストリームアクセッサー。 取得したストリームの保持も行う。
 */
abstract public class StreamAccessor
{
  /**
   * InputStreamReader取得。
   * UTF-8 のReaderを取得。
   * @return 取得結果。
   * @see java.io.InputStreamReader
   */
  public InputStreamReader getInputStreamReader()
  {
    // This always asks for UTF-8. The base class returns null for every stream, and each subclass
    // overrides only the kinds it supports.
    return getInputStreamReader("UTF-8");
  }

  /**
   * InputStream取得。
   * このストリームは close() によって取得されたReaderやDataInputStream 
   * も一緒にcloseされる。
   * @return ストリーム。削除前ならnon-null。
   * @see java.io.InputStream
   */
  public InputStream getInputStream()
  { return null; }

  /**
   * InputStreamReader取得。
   * このストリームは close() によって取得されたInputStream やDataInputStream 
   * も一緒にcloseされる。
   * @param   charset バイト変換に対するCharset名、UTF-8、Shift_JIS など。
   * @return 取得結果。
   * @see java.io.InputStreamReader
   */
  public InputStreamReader getInputStreamReader(String charset)
  { return null; }

  /**
   * DataInputStream取得。
   * インスタンスはメンバとして保持される。
   * このストリームは close() によって貸与されたInputStreamReader も一緒にクローズされる。
   * @return インスタンス。
   * @see java.io.DataInputStream
   */
  public DataInputStream getDataInputStream()
  { return null; }

  /**
   * ファイルへの同期。
   *
   * @throws SyncFailedException 同期失敗。
   */
  public void sync() throws SyncFailedException
  { }

  /**
   * 出力データのバッファクリア。
   *
   * @throws IOException I/Oエラー。
   */
  public void flush() throws IOException
  { }

  /**
   * ストリームのクローズ。
   * 保持しているストリームを全てクローズ。
   * @return クローズ時に発生したI/O例外。
   */
  abstract public IOException close();

  /**
   * OutputStream取得。
   *
   * @return 取得結果。
   * @see java.io.OutputStream
   */
  public OutputStream getOutputStream()
  { return null; }

  /**
   * OutputStreamWriter取得。
   *
   * @return 取得結果。
   * @see java.io.OutputStreamWriter
   */
  public OutputStreamWriter getOutputStreamWriter()
  { return null; }

  /**
   * DataOutputStream取得。
   *
   * @return 取得結果。
   * @see java.io.DataOutputStream
   */
  public DataOutputStream getDataOutputStream()
  { return null; }

  /**
   * OutStreamに対するファイル処理TextWriter取得。
   * @param hasLinesep false＝TextWriterのキャラクタライザ実装をLineSeparateStringCharacterizer に指定。
   * @param buff 作成に使用するバッファ。
   * @param cbuf 中継バッファ。
   * @return 作成インスタンス。
   */
  public TextWriter getTextWriter(boolean hasLinesep, StringBuffer buff, char[] cbuf)
  { return null; }
}
