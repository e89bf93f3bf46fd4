/*
 * Starts a su shell, writes each newline-separated command to it followed by exit, and returns the
 * shell's output stream.
 */
package jp.co.bratavia.lib.lang;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runtime支援。
 */
public class RuntimeTool
{
  /**
   * sudo実行で開始。
   * @param cmd 実行コマンド... 改行区切りで複数行の指定が可能です。
   * @return 実行結果Streamをsuコマンドとして返す。
   */
  public static InputStream sudo(String cmd) {
    Process process = null;
    InputStream is = null;
    try {
      process = Runtime.getRuntime().exec("su");
      is = process.getInputStream();
      DataOutputStream dos = new DataOutputStream(process.getOutputStream());
      String[] cmds = cmd.split("\n");
      for (String line : cmds) {
        // For example, "ls\nid" is sent as "ls; ", "id; " and then "exit; ", each on its own line.
        dos.writeBytes(line + "; \n");
      }
      dos.writeBytes("exit; \n");
      dos.flush();
      dos.close();
    }catch(IOException e) {
      is = null;
    }
    // Null when su cannot start or writing fails.
    return is;
  }
}
