package com.dalrolia.sdk;

import static com.dalrolia.sdk.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayRoutes;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = start("game-login");
    }

    @Test
    public void idLoginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() {
        GatewayRoutes.Account account = GatewayRoutes.store.register("idplayer1", "secret123", "id1@mail.example");
        Player player = new Player();
        GosuSdkCore.getInstance().showLogin(player);
        tap(shown(LoginDialog2.class), 3);
        LoginDialog login = shown(LoginDialog.class);
        type(login, "idplayer1", "");
        tap(login, 5);
        assertEquals("Password incorrect, please try again.", alert());
        type(login, "idplayer1", "wrong");
        tap(login, 5);
        assertEquals("ID or password incorrect, please try again. (error_code: )-1", alert());
        type(login, "nobody99", "secret123");
        tap(login, 5);
        assertEquals("ID or password incorrect, please try again. (error_code: )-2", alert());
        type(login, "idplayer1", "secret123");
        tap(login, 5);
        assertTrue(text(shown(UserInfoDialog.class)).contains("Welcome, idplayer1"));
        welcome(player);
        assertEquals(account.userId, player.userId);
        assertEquals("idplayer1", player.userName);
        assertEquals(GosuSDKUtils.getAccessToken(activity), player.token);
        assertEquals(account, GatewayRoutes.store.byToken(player.token));
        assertEquals("idplayer1", GosuSDKUtils.getUserName(activity));
        assertFalse(GosuSDKUtils.getGuestFlag(activity));
    }
}
