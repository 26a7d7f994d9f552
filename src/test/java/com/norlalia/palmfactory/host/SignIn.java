package com.norlalia.palmfactory.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.login.activities.LoginActivity;
import com.norlalia.palmfactory.module.login.activities.LoginActivity1;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.robolectric.Robolectric;

/** Signing in as a user does, from the launcher's code-login screen. */
public final class SignIn {

    private SignIn() {
    }

    /** The password-login screen, reached from code login by its "密码登录" link. */
    public static Activity passwordScreen() {
        Activity codeLogin = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        codeLogin.findViewById(R.id.cbSwitchLoginMode).performClick();
        Activity login = Host.next(codeLogin, 1000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        return login;
    }

    /** Enters the phone and password on the password-login screen and taps 登录; returns that screen. */
    public static Activity logIn(Activity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.edtPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in with the password and returns the home screen it opens. */
    public static HomeMainActivity home(String phone, String password) {
        Activity home = Host.next(logIn(passwordScreen(), phone, password), 5000);
        assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
        return (HomeMainActivity) home;
    }
}
