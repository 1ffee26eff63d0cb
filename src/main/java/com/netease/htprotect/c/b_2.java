/*
 * Implements a_2 by building a 12-character string through a repeating-key XOR and passing it to
 * c.a with the given context.
 */
package com.netease.htprotect.c;

import android.content.Context;

import com.netease.htprotect.c.a.c;

public final class b_2 implements a_2 {
    /**
     * Each character of src is XORed with the key character at the same index modulo the key
     * length, so the key repeats as needed.
     */
    private static String a(String src, String pwd) {
        char[] pwdArray = pwd.toCharArray();
        StringBuffer outBuf = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            outBuf.append((char) (src.charAt(i) ^ pwdArray[i % pwdArray.length]));
        }
        return outBuf.toString();
    }

    @Override
    public final int a(Context context) {
        // A null context returns 0 without calling c.a. Otherwise the method returns 1.
        if (context == null) {
            return 0;
        }
        char[] keyChars = "".toCharArray();
        StringBuffer decoded = new StringBuffer();
        for (int i = 0; i < 12; i++) {
            decoded.append((char) ("".charAt(i) ^ keyChars[i % keyChars.length]));
        }
        c.a(context, decoded.toString(), null, null);
        return 1;
    }

    @Override
    public final void b(Context context) {

        char[] keyChars = "".toCharArray();
        StringBuffer decoded = new StringBuffer();
        for (int i = 0; i < 12; i++) {
            decoded.append((char) ("".charAt(i) ^ keyChars[i % keyChars.length]));
        }
        c.a(context, decoded.toString(), null, null);
    }
}
