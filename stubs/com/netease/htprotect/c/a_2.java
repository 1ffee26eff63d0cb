/*
 * Stand-in for NetEase HTProtect's interface com.netease.htprotect.c.a_2, which b_2 implements.
 */
package com.netease.htprotect.c;

import android.content.Context;

public interface a_2 {
    int a(Context context);

    void b(Context context);
}
