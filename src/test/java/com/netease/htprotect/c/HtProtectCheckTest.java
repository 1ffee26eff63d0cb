/*
 * Calls a on a new b_2 with a null context and expects 0, with c.calls holding no more entries
 * than before.
 */
package com.netease.htprotect.c;

import static org.junit.Assert.assertEquals;

import com.netease.htprotect.c.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtProtectCheckTest {
    @Test
    public void noContextReturnsZeroAndStartsNothing() {
        // The count is taken first because calls may already hold entries from other tests.
        int before = c.calls.size();
        assertEquals(0, new b_2().a(null));
        assertEquals(before, c.calls.size());
    }
}
