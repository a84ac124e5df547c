/*
 * Packs two ints into a long; masking low stops a negative value sign-extending over high.
 */
package _sg.util;

import android.annotation.SuppressLint;

@SuppressLint("PrivateApi")
public final class Bits {
    public static long pack(int low, int high) {
        return (long) low & 0xffffffffL | (long) high << 32;
    }
}
