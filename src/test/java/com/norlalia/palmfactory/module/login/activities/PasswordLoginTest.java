/*
 * Logs in by password through SignIn.passwordScreen and SignIn.logIn against the server that
 * Host.server starts, and judges the result by the screen that follows and by UserManager's state.
 * The wrong password differs from the right one only in its last digit, so the refusal is caused
 * by the password and not by the phone.
 */
package com.norlalia.palmfactory.module.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in by password: LoginActivity1's "密码登录" link → LoginActivity → HomeMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void theRightPasswordLogsIn() {
        Activity login = SignIn.logIn(SignIn.passwordScreen(), "13800138003", "wuhao2024");

        Activity home = Host.next(login, 5000);

        assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
        assertTrue(login.isFinishing());
        // The stored user name shows the session belongs to the phone that was entered.
        assertEquals("吴浩", UserManager.Companion.getIns().getUserInfo().getUsername());
    }

    @Test
    public void aWrongPasswordStays() {
        Activity login = SignIn.logIn(SignIn.passwordScreen(), "13800138003", "wuhao2023");

        // Each check covers a different sign of refusal: no new screen, the login screen still
        // open, no session, and the server's message.
        assertNull(Host.next(login, 2000));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.Companion.getIns().isLogin());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
