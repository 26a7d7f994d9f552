/*
 * Covers the two reset flows that end on SettingPassActivity: the two-screen flow reached from the
 * password login's forget link, and the single ForgetPassActivity with both phone and code fields.
 * Both listen for the SMS before asking for the code, enter the code read by sms.code, and hand
 * the screen that opens to setPasswordAndLogIn. That helper sets the new password, follows the
 * return to LoginActivity and logs in with it, proving the server stored the change. The two tests
 * set different passwords, so each passes whichever password the other left behind.
 */
package com.norlalia.palmfactory.module.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.host.Sms;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password is set anew after the SMS code, and then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /** Only these tests change this user's password. */
    private static final String PHONE = "13900139004";

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Sets the password on SettingPassActivity and logs in with it on the login screen it opens. */
    private static void setPasswordAndLogIn(Activity settingPass, String password) {
        // Callers pass Host.next's result without checking it, so this type check also catches a
        // screen that never opened.
        assertTrue(String.valueOf(settingPass), settingPass instanceof SettingPassActivity);
        ((TextView) settingPass.findViewById(R.id.edtPassword)).setText(password);
        settingPass.findViewById(R.id.btnComplete).performClick();
        Activity login = Host.next(settingPass, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);

        // Reaching home with the new password is the proof that the server stored it.
        Activity home = Host.next(SignIn.logIn(login, PHONE, password), 5000);
        assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
    }

    @Test
    public void twoStepsFromTheLoginScreen() throws Exception {
        try (Sms sms = Sms.listen()) {
            Activity login = SignIn.passwordScreen();
            login.findViewById(R.id.tvForget).performClick();
            Activity forget = Host.next(login, 1000);
            assertTrue(String.valueOf(forget), forget instanceof ForgetPassActivity1);
            ((TextView) forget.findViewById(R.id.edtPhone)).setText(PHONE);
            forget.findViewById(R.id.btnGetCode).performClick();
            Activity verify = Host.next(forget, 1000);
            assertTrue(String.valueOf(verify), verify instanceof LoginForgetPwdGetVerfiyActivity);
            // The code screen shows the phone it was opened for, carried over from the forget
            // screen.
            assertEquals(PHONE, ((TextView) verify.findViewById(R.id.tv_phone_no)).getText().toString());

            ((TextView) verify.findViewById(R.id.icv_verify_code)).setText(sms.code(PHONE, 5000));

            // Entering the code opens SettingPassActivity without a button click.
            setPasswordAndLogIn(Host.next(verify, 5000), "xuting77");
        }
    }

    @Test
    public void oneScreenWithPhoneAndCode() throws Exception {
        try (Sms sms = Sms.listen()) {
            Activity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
            ((TextView) forget.findViewById(R.id.edtPhone)).setText(PHONE);
            forget.findViewById(R.id.btnGetCode).performClick();
            ((TextView) forget.findViewById(R.id.edtCode)).setText(sms.code(PHONE, 5000));
            // On this single screen the code is typed after btnGetCode and then submitted with
            // btnNext, unlike the two-step flow.
            forget.findViewById(R.id.btnNext).performClick();

            setPasswordAndLogIn(Host.next(forget, 5000), "xuting88");
        }
    }
}
