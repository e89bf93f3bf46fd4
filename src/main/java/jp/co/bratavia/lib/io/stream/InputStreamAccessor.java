/*
 * Holds one InputStream and lazily creates, at most once each, a character reader and a
 * DataInputStream over it, returning the cached instance on later calls. close shuts the wrappers
 * and then the stream, reports the first failure and clears every field, so each getter returns
 * null afterward.
 */
package jp.co.bratavia.lib.io.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * InputStream アクセッサー。
 */
public class InputStreamAccessor extends StreamAccessor
{
  /**
   * コンストラクタ。
   */
  protected InputStreamAccessor(InputStream stream)
  { _stream = stream; }

  /**
   * @{inheritDoc}
   */
  @Override
  public InputStream getInputStream() { return _stream; }

  /**
   * @{inheritDoc}
   */
  @Override
  public InputStreamReader getInputStreamReader(String charset)
  {
    if (_stream == null)
      return null;
    // The charset is used only on the first successful call; after that the cached reader is
    // returned even when a different charset is requested.
    if (_reader == null) {
      try {
        _reader = new InputStreamReader(_stream, charset);
      }catch(UnsupportedEncodingException e) {
        // An unknown charset name gives null and caches no reader, so a later call with a valid
        // name can still succeed.
        return null;
      }
    }
    return _reader;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public DataInputStream getDataInputStream()
  {
    if (_stream == null)
      return null;
    if (_dataStream == null)
      _dataStream = new DataInputStream(_stream);
    return _dataStream;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public IOException close()
  {
    IOException e = null;
    if(_stream == null)
      return e;
    // The wrappers are closed before the stream, and each wrapper's close also closes the
    // underlying stream.
    if (_dataStream != null) {
      try{
        _dataStream.close();
      }catch(IOException ce) {
        e = updateIOException(e, ce);
      }
      _dataStream = null;
    }
    final InputStreamReader reader = _reader;
    if(reader != null) {
      try { reader.close(); }catch(IOException ce) { e = updateIOException(e, ce); }
      _reader = null;
    }
    try { _stream.close(); }catch(IOException ce) { if (e == null) e = updateIOException(e, ce); }
    _stream = null;
    return e;
  }

  /**
   * Keeps orig unless it is null, so the first failure wins. For example, if both the data stream
   * and the reader fail to close, the data stream's error is returned.
   */
  private IOException updateIOException(IOException orig, IOException upd)
  { return (orig == null ? upd : orig); }

  /** ストリーム。 */
  private InputStream _stream;
  /** コンバーター。 */
  private InputStreamReader _reader;
  /** データ入力ストリーム。 */
  private DataInputStream _dataStream;

  /**
   * インスタンス取得。
   *
   * @param stream ストリーム。
   * @return インスタンス。
   */
  public static InputStreamAccessor create(InputStream stream)
  { return new InputStreamAccessor(stream); }
}
