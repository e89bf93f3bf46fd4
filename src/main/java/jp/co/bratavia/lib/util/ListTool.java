/*
 * Copies a boxed Integer, Short or Byte list into a primitive array, and all three overloads
 * follow the same steps. If given a buffer, it fills that array from index 0 and returns it. If
 * given null, it allocates one exactly the size of the list.
 */
package jp.co.bratavia.lib.util;

import java.util.List;

public class ListTool {
    /**
     * At most buf.length items are copied, and the rest of a longer buffer keeps its old contents:
     * a 3-item list copied into an int[5] writes slots 0 to 2 only. A null element throws
     * NullPointerException on unboxing.
     */
    public static int[] toArray(final List<Integer> list, int[] buf) {
        int length = list.size();

        if(buf != null) {
            int bufLength = buf.length;
            if(length > bufLength) {
                length = bufLength;
            }
        }
        else {
            buf = new int[length];
        }

        for(int idx = 0; idx < length; idx++) {
            buf[idx] = list.get(idx);
        }

        return(buf);
    }

    public static short[] toArray(final List<Short> list, short[] buf) {
        int length = list.size();

        if(buf != null) {
            int bufLength = buf.length;
            if(length > bufLength) {
                length = bufLength;
            }
        }
        else {
            buf = new short[length];
        }

        for(int idx = 0; idx < length; idx++) {
            buf[idx] = list.get(idx);
        }

        return(buf);
    }

    public static byte[] toArray(final List<Byte> list, byte[] buf) {
        int length = list.size();

        if(buf != null) {
            int bufLength = buf.length;
            if(length > bufLength) {
                length = bufLength;
            }
        }
        else {
            buf = new byte[length];
        }

        for(int idx = 0; idx < length; idx++) {
            buf[idx] = list.get(idx);
        }

        return(buf);
    }
}
