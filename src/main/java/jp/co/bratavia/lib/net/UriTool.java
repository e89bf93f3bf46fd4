/*
 * Compares two Uri values while tolerating null: two nulls are equal, exactly one null is never
 * equal, and two non-null values defer to Uri.equals.
 */
package jp.co.bratavia.lib.net;

import android.net.Uri;

/**
 * URI処理をするクラスです
 */
public class UriTool {
    /**
     * 指定のuriたちが等しいかどうかを返します。
     * 双方がnullの場合にもtrueを返します
     * @param uri1
     * @param uri2
     * @return
     */
    public static boolean equals(Uri uri1, Uri uri2) {
        boolean ret = false;

        if (uri1 == null) {
            if (uri2 == null) {
                ret = true;
            }
        }
        else if (uri2 != null) {
            if (uri1.equals(uri2)) {
                ret = true;
            }
        }

        return ret;
    }
}
