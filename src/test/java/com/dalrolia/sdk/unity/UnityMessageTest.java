/*
 * Checks UnityMessage's text form, target:method;OnMsg:json;, which gives an empty {} when no
 * params are set. It also checks that putParam writes into the params object passed in rather than
 * into a copy of it.
 */
package com.dalrolia.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityMessageTest {
    @Test
    public void formatsTargetMethodAndParams() throws Exception {
        UnityMessage message = new UnityMessage("Player", "Jump");
        assertEquals("Player:Jump;OnMsg:{};", message.toString());
        assertFalse(message.hasParam("level"));

        JSONObject params = new JSONObject();
        UnityMessage shared = new UnityMessage("Player", "Score", params);
        shared.putParam("level", "3");
        assertTrue(params.has("level"));
        assertEquals("Player:Score;OnMsg:{\"level\":\"3\"};", shared.toString());
    }
}
