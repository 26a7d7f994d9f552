/*
 * Starts WelcomeActivity without logging anyone in and checks that it opens the code-login screen,
 * LoginActivity1, and finishes itself.
 */
package com.norlalia.palmfactory.module.login.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlalia.palmfactory.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void theLauncherHandsOverToCodeLoginAndFinishes() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Activity next = Host.next(welcome, 3000);

        assertTrue(String.valueOf(next), next instanceof LoginActivity1);
        assertTrue(welcome.isFinishing());
    }
}
