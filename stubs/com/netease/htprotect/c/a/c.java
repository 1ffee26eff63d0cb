/*
 * Stand-in for NetEase HTProtect's com.netease.htprotect.c.a.c, which cannot be had here: the call
 * does no protection and only records what it was given, in calls.
 */
package com.netease.htprotect.c.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    private c() {
    }

    public static void a(Context context, String id, Object config, Object callback) {
        calls.add(new Object[]{context, id, config, callback});
    }
}
