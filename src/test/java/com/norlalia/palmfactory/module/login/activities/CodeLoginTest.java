/*
 * Runs the code-login path against the server started by Host.server. codeScreen() enters PHONE on
 * LoginActivity1, asks for a code and waits on LoginGetVerfiyActivity for the toast saying it was
 * sent. Sms.listen() is opened in a try-with-resources block so that sms.code can read the code
 * sent to PHONE and the listener is closed after each test. The tests check where the right and a
 * wrong code lead, and that a user who is already logged in skips the login screen.
 */
package com.norlalia.palmfactory.module.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.host.Sms;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in by SMS code: LoginActivity1 (phone) → LoginGetVerfiyActivity (code) → HomeMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    /**
     * All three tests use this user; the last one logs it in with its password.
     */
    private static final String PHONE = "13800138002";

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Enters the phone on the code-login screen and returns the code screen once it has sent the code. */
    private static Activity codeScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        ((TextView) login.findViewById(R.id.edtPhone)).setText(PHONE);
        login.findViewById(R.id.btnGetCode).performClick();
        Activity verify = Host.next(login, 3000);
        assertTrue(String.valueOf(verify), verify instanceof LoginGetVerfiyActivity);
        // The toast confirms the send, so a caller's sms.code reads a code that was actually
        // requested.
        assertTrue(Host.until(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        return verify;
    }

    @Test
    public void theSentCodeLogsIn() throws Exception {
        // The listener is opened before codeScreen asks for the code, so the message cannot arrive
        // before anyone is listening.
        try (Sms sms = Sms.listen()) {
            Activity verify = codeScreen();
            ((TextView) verify.findViewById(R.id.icv_verify_code)).setText(sms.code(PHONE, 5000));

            // Filling the code view is enough to submit it; no button is clicked.
            Activity home = Host.next(verify, 5000);

            assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
            assertTrue(verify.isFinishing());
            assertTrue(UserManager.Companion.getIns().isLogin());
            assertEquals(PHONE, UserManager.Companion.getIns().getUserInfo().getPhone());
        }
    }

    @Test
    public void aWrongCodeStaysOnTheCodeScreen() throws Exception {
        try (Sms sms = Sms.listen()) {
            Activity verify = codeScreen();
            String sent = sms.code(PHONE, 5000);
            // Changing only the first digit gives a code of the same length that differs from the
            // sent one: a leading 1 becomes 2 and any other leading digit becomes 1, so 4821
            // becomes 1821.
            String wrong = (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1);
            ((TextView) verify.findViewById(R.id.icv_verify_code)).setText(wrong);

            // No next screen, a code screen still open and no session together show that the wrong
            // code was rejected.
            assertNull(Host.next(verify, 2000));
            assertFalse(verify.isFinishing());
            assertFalse(UserManager.Companion.getIns().isLogin());
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLoggedInUserGoesStraightHome() {
        // SignIn.home logs in by password first, so UserManager already holds a session when the
        // login screen starts.
        SignIn.home(PHONE, "zhoumin88");

        Activity login = Robolectric.buildActivity(LoginActivity1.class).setup().get();

        // Only setup() has run, so the screen has to forward to home on its own.
        Activity home = Host.next(login, 1000);
        assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
        assertTrue(login.isFinishing());
    }
}
