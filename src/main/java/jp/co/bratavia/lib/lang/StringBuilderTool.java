/*
 * Reads a stream into a StringBuilder in the platform default charset, one buffer-sized chunk at a
 * time, then closes the reader and rethrows the first error from reading or closing.
 */
package jp.co.bratavia.lib.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * StringBuilder テクニック支援。
 */
public class StringBuilderTool
{
  public static void read(StringBuilder sb, InputStream is, char[] cbuf)
      throws IOException
  {
    InputStreamReader reader = new InputStreamReader(is);
    IOException e = null;
    int len = cbuf.length;
    int sz;
    try {
      while ((sz = reader.read(cbuf, 0, len)) > 0) {
        sb.append(cbuf, 0, sz);
      }
    }catch(IOException ie) {
      e = ie;
    }
    try { reader.close(); }catch(IOException ie) { if (e == null) e = ie; }
    if (e != null)
      throw e;
  }
}
