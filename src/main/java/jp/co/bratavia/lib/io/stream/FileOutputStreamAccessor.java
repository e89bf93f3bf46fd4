/*
 * Output accessor over a FileOutputStream that also keeps its FileDescriptor, so that sync can
 * force written data to storage.
 */
package jp.co.bratavia.lib.io.stream;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.SyncFailedException;

/**
 * FileOutputStream アクセッサー。
 */
public class FileOutputStreamAccessor extends OutputStreamAccessor
{
  /**
   * コンストラクタ。
   */
  private FileOutputStreamAccessor(FileOutputStream stream, FileDescriptor fdesc) {
    super(stream);
    _fdesc = fdesc;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public void sync() throws SyncFailedException
  {
    if (_fdesc == null)
      return;
    FileDescriptor fdesc = _fdesc;
    // The field is cleared before syncing, so only the first call syncs. Later calls, including
    // the one made by close, return at once, even if the first one threw.
    _fdesc = null;
    if (fdesc.valid())
      fdesc.sync();
  }

  private FileDescriptor _fdesc;

  /**
   * インスタンス取得。
   *
   * @param stream    ストリーム。
   * @param fd 　　　 ファイルディスクリプター。
   * @return インスタンス。
   */
  public static FileOutputStreamAccessor create(
      FileOutputStream stream, FileDescriptor fd) {
    return new FileOutputStreamAccessor(stream, fd);
  }
}
