/*
 * Wraps an Android ParcelFileDescriptor as an output accessor. Writes go through an auto-closing
 * stream built on the descriptor, and sync pushes data to storage through the descriptor's
 * FileDescriptor. close runs the base close (flush, sync, stream close) and then closes the
 * descriptor.
 */
package jp.co.bratavia.lib.io.stream;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.SyncFailedException;

/**
 * ParcelFileDescriptor アクセッサー。
 */
public class DocumentOutputStreamAccessor extends OutputStreamAccessor
{
  /**
   * コンストラクタ。
   */
  private DocumentOutputStreamAccessor(ParcelFileDescriptor dscrpt) {
    super(new ParcelFileDescriptor.AutoCloseOutputStream(dscrpt));
    _dscrpt = dscrpt;
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public void sync() throws SyncFailedException
  {
    if (_dscrpt == null)
      return;
    FileDescriptor fdesc = _dscrpt.getFileDescriptor();
    if (fdesc.valid())
      fdesc.sync();
  }

  /**
   * @{inheritDoc}
   */
  @Override
  public IOException close() {
    // The base close calls sync while _dscrpt is still set, so data is synced before the
    // descriptor is closed. A descriptor close failure is returned only when the base close
    // reported none.
    IOException e = super.close();
    try {
      _dscrpt.close();
    }catch(IOException be){
      if (e == null)
        e = be;
    }
    _dscrpt = null;
    return e;
  }

  private ParcelFileDescriptor _dscrpt;

  /**
   * インスタンス取得。
   *
   * @param dscrpt ディスクリプタ。
   * @return インスタンス。
   */
  public static DocumentOutputStreamAccessor create(ParcelFileDescriptor dscrpt) {
    return new DocumentOutputStreamAccessor(dscrpt);
  }
}
