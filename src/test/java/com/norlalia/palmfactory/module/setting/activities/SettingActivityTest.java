/*
 * Drives the settings screen reached from the mine tab against the server that Host.server()
 * prepares once for the class. Each test starts from settings(). The password tests then go
 * through the SMS step (codeSent) to the new-password screen (newPasswordScreen), using the code
 * that an open Sms listener captured. The server keeps its state between tests, so the one test
 * that changes the password sets it back in its finally block. The last two tests check the
 * version screen and the confirm-then-call dialog.
 */
package com.norlalia.palmfactory.module.setting.activities;

import static com.norlalia.palmfactory.module.mine.MineTab.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.data.http.response.bean.ResultBean;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.host.Sms;
import com.norlalia.palmfactory.module.login.activities.LoginActivity;
import com.norlalia.palmfactory.module.login.bean.UserInfoBean;
import com.norlalia.palmfactory.module.mine.MineTab;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Settings from the mine tab: changing the password by SMS code, the version, contact us and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The seeded account that every test here signs in with; PASSWORD must be its password on the
     * server when each test starts, which the reset in the first test relies on.
     */
    private static final String PHONE = "13800138003";
    private static final String PASSWORD = "wuhao2024";

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity settings() {
        // Signs in through the mine tab with PHONE, PASSWORD and a display name, then taps the
        // settings panel; the assertion message prints whatever activity came up instead.
        Activity setting = MineTab.tap(MineTab.open(PHONE, PASSWORD, "吴浩"), R.id.ll_setting_panel);
        assertTrue(String.valueOf(setting), setting instanceof SettingActivity);
        return setting;
    }

    /** The first step of changing the password, with the SMS code sent to the account's phone. */
    private static String codeSent(Activity verify, Sms sms) throws InterruptedException {
        // The verify screen must show the number the code goes to; checking it before the click
        // fails early if the screen belongs to another account.
        assertTrue(Host.texts(verify).contains(PHONE));
        verify.findViewById(R.id.btnGetCode).performClick();
        // Blocks up to 5000 ms for the message sent to PHONE, so the listener has to be open
        // before the click, as newPasswordScreen's try ensures.
        String code = sms.code(PHONE, 5000);
        // The toast appears only after the server answers, so Host.until polls for it for up to
        // 5000 ms rather than reading it once.
        assertTrue(Host.until(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        return code;
    }

    /** The second step, reached with the right code. */
    private static Activity newPasswordScreen() throws Exception {
        // try-with-resources closes the listener once the screen is returned, so each call
        // captures only its own code.
        try (Sms sms = Sms.listen()) {
            Activity verify = MineTab.tap(settings(), R.id.clModifyPass);
            // No button is tapped after typing; the test expects the verify screen to move on by
            // itself once the code is entered.
            type(verify, R.id.passwordInput, codeSent(verify, sms));
            Activity next = Host.next(verify, 5000);
            assertTrue(String.valueOf(next), next instanceof ModifySettingPassActivity);
            // The verify screen finishing means going back does not return to the code step.
            assertTrue(verify.isFinishing());
            return next;
        }
    }

    @Test
    public void thePasswordChangesWithTheSmsCodeAndTheUserLogsInAgainWithIt() throws Exception {
        try {
            Activity screen = newPasswordScreen();
            type(screen, R.id.edtPassword, "wuhao2025");
            type(screen, R.id.edtTwoPassword, "wuhao2025");
            screen.findViewById(R.id.btnComplete).performClick();

            Activity login = Host.next(screen, 5000);
            assertTrue(String.valueOf(login), login instanceof LoginActivity);
            assertEquals("修改成功请重新登录", ShadowToast.getTextOfLatestToast());
            // The change ends the session, so the app must go to login; signing in with the new
            // password then proves the server stored it.
            assertFalse(UserManager.Companion.getIns().isLogin());
            SignIn.home(PHONE, "wuhao2025");
        } finally {
            // Other tests sign in with the README's password.
            Map<String, String> login = new HashMap<>();
            login.put("phone", PHONE);
            login.put("password", "wuhao2025");
            // Logs in with the new password through the API; if the change never happened, status
            // is not 200 and nothing is reset.
            ResultBean<UserInfoBean> session = Retrofits.api().login(login).blockingFirst();
            if (session.status == 200) {
                // setNewPassword needs the session, so the token from this login is set before the
                // call.
                UserManager.Companion.getIns().setToken(session.token);
                Retrofits.api().setNewPassword(PASSWORD).blockingFirst();
            }
        }
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        try (Sms sms = Sms.listen()) {
            Activity verify = MineTab.tap(settings(), R.id.clModifyPass);
            String code = codeSent(verify, sms);
            // Types a code sure to differ from the real one: "111111" when the server sent
            // "000000", otherwise "000000".
            type(verify, R.id.passwordInput, code.equals("000000") ? "111111" : "000000");

            assertTrue(Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // No started activity means the screen stayed on the code step.
            assertNull(shadowOf(verify).getNextStartedActivity());
        }
    }

    @Test
    public void aNewPasswordOutOfFormatOrUnconfirmedIsRefused() throws Exception {
        Activity screen = newPasswordScreen();
        // "abc" fails the format check, so the first toast is about format; the second pair is
        // well formed but differs, so the mismatch is refused.
        type(screen, R.id.edtPassword, "abc");
        type(screen, R.id.edtTwoPassword, "abc");
        screen.findViewById(R.id.btnComplete).performClick();

        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        // Still logged in after a refusal shows a refused change leaves the session alone.
        assertTrue(UserManager.Companion.getIns().isLogin());

        type(screen, R.id.edtPassword, "wuhao2025");
        type(screen, R.id.edtTwoPassword, "wuhao2026");
        screen.findViewById(R.id.btnComplete).performClick();

        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.Companion.getIns().isLogin());
    }

    @Test
    public void versionInfoShowsTheAppsVersion() {
        Activity version = MineTab.tap(settings(), R.id.clVersionInfo);
        assertTrue(String.valueOf(version), version instanceof VersionInfoActivity);
        assertTrue(Host.texts(version).contains("V1.6.1"));
    }

    @Test
    public void contactUsCallsTheCompanysNumberOnceConfirmed() {
        // With CALL_PHONE granted, the confirm button can start an ACTION_CALL intent instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity setting = settings();
        setting.findViewById(R.id.clContactUs).performClick();
        // The dialog is shown after the tap is handled, so the test waits for it and its message
        // view before reading the number.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null, 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("0571-88860000", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The dialog's confirm button has the id seting; the call intent it starts carries the
        // shown number as a tel: URI.
        confirm.findViewById(R.id.seting).performClick();

        Intent call = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-88860000", call.getDataString());
    }
}
