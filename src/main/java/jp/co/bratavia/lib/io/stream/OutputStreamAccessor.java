/*
 * Base for output accessors. It holds one OutputStream and lazily creates and caches a character
 * writer, a DataOutputStream and a TextWriter over it. flush pushes each existing wrapper and then
 * the stream. close flushes, calls sync so subclasses can reach storage, closes the wrappers and
 * the stream, returns the first failure, and clears the stream so later getters return null.
 */
package jp.co.bratavia.lib.io.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;

import jp.co.bratavia.lib.io.TextWriter;

/**
 * OutputStream アクセッサー。
 */
public abstract class OutputStreamAccessor extends StreamAccessor
{
  /**
   * コンストラクタ。
   */
  protected OutputStreamAccessor(OutputStream stream)
  {
    _stream = stream;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public OutputStream getOutputStream()
  { return _stream; }

  /**
   * @{inheritDoc}
   */
  @Override
  public OutputStreamWriter getOutputStreamWriter()
  {
    // A character writer is refused once a data stream exists. The reverse order is not checked,
    // so a data stream can still be obtained after a writer was made.
    if (_stream == null || _dataStream != null)
      return null;
    if (_writer == null)
      _writer = new OutputStreamWriter(_stream);
    return _writer;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public DataOutputStream getDataOutputStream()
  {
    if (_stream == null)
      return null;
    if (_dataStream == null)
      _dataStream = new DataOutputStream(_stream);
    return _dataStream;
  }

  @Override
  public TextWriter getTextWriter(
      boolean hasLinesep, StringBuffer buff, char[] cbuf)
  {
    // The flag and buffers matter only on the first call; later calls return the cached TextWriter
    // and ignore new arguments.
    if(_stream == null)
      return null;
    if(_textWriter == null)
      _textWriter = new TextWriter(_stream, hasLinesep, buff, cbuf);
    return _textWriter;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public IOException close()
  {
    // A second close returns null at once, because the first close cleared the stream.
    if(_stream == null)
      return null;
    IOException cause = null;
    // Flushing first moves buffered wrapper output into the stream before the subclass syncs.
    // Errors are kept rather than thrown, so the remaining resources still get closed.
    try{ flush(); }catch(IOException fe) { cause = fe; }
    try{ sync(); }catch(SyncFailedException fe) { if(cause == null) cause = fe; }
    if (_textWriter != null) {
      // Called without a catch, so it adds nothing to the returned exception.
      _textWriter.close();
      _textWriter = null;
    }
    if(_writer != null) {
      try{ _writer.close(); }catch(IOException we) { if(cause == null) cause = we; }
      _writer = null;
    }
    if(_dataStream != null) {
      try{ _dataStream.close(); }catch(IOException de) { if(cause == null) cause = de; }
      _dataStream = null;
    }
    try{ _stream.close(); }catch(IOException se) { if(cause == null) cause = se; }
    _stream = null;
    return cause;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public final void flush() throws IOException {
    if(_textWriter != null)
      _textWriter.flush();
    if(_dataStream != null)
      _dataStream.flush();
    if(_writer != null)
      _writer.flush();
    // Needs the stream to be set, so this is valid only before close; close itself calls flush
    // only while the stream is set.
    _stream.flush();
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public void sync() throws SyncFailedException {}

  /** コンバーター。 */
  private OutputStreamWriter _writer;
  /** データ出力ストリーム。 */
  private DataOutputStream _dataStream;
  /** ストリーム。 */
  private OutputStream _stream;
  private TextWriter _textWriter;
}
