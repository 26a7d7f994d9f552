/*
 * Checks both ways a user ends up logged out: confirming logout in settings, and a session token
 * the server rejects. Each test signs in and opens the mine tab. The first test goes on through
 * settings and the confirmation dialog. The second swaps in an unknown token first, so the mine
 * tab's request returns to login. Both tests assert that UserManager no longer reports a login.
 */
package com.norlalia.palmfactory.module.setting.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.login.activities.LoginActivity;
import com.norlalia.palmfactory.module.login.activities.LoginActivity1;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging out returns to a login screen with the stored user gone. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Taps the home screen's "我的" tab. */
    private static void mineTab(HomeMainActivity home) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0);
        tabs.getChildAt(3).performClick();
    }

    @Test
    public void settingsLogOutAfterConfirming() {
        HomeMainActivity home = SignIn.home("13800138002", "zhoumin88");
        mineTab(home);
        // This waits for the profile name without asserting it, so the settings panel is tapped
        // once the page has loaded.
        Host.until(() -> Host.texts(home).contains("周敏"), 5000);
        home.findViewById(R.id.ll_setting_panel).performClick();
        Activity setting = Host.next(home, 1000);
        assertTrue(String.valueOf(setting), setting instanceof SettingActivity);

        setting.findViewById(R.id.clLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The dialog's confirm button carries the id seting.
        confirm.findViewById(R.id.seting).performClick();

        Activity login = Host.next(setting, 1000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        // The settings screen finishes itself as the login screen opens.
        assertTrue(setting.isFinishing());
        assertFalse(UserManager.Companion.getIns().isLogin());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        HomeMainActivity home = SignIn.home("13800138002", "zhoumin88");
        // A token the server does not know is set after sign-in, so the next request fails its
        // session check.
        UserManager.Companion.getIns().setToken("ended-session");

        // Opening the mine tab sends a request with that token.
        mineTab(home);

        Activity login = Host.next(home, 5000);
        // A rejected session leads to LoginActivity1, not to the LoginActivity that explicit
        // logout opens.
        assertTrue(String.valueOf(login), login instanceof LoginActivity1);
        assertFalse(UserManager.Companion.getIns().isLogin());
    }
}
