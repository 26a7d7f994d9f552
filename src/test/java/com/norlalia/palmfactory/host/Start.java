package com.norlalia.palmfactory.host;

import android.app.Activity;

import com.norlalia.palmfactory.module.login.activities.WelcomeActivity;
import com.norlalia.palmfactory.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the program under Robolectric as Android would: the stand-in server on loopback, the App
 * from the manifest, the launcher WelcomeActivity, then what it hands over to. Writes the screen on top (its activity, its
 * visible texts and a screenshot) under app/target/start/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        ApiServer.startOnce();
        Activity top = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (Activity next = Host.next(top, 3000); next != null; next = Host.next(top, 1000)) {
            top = next;
        }
        File dir = new File("target/start");
        String screen = top.getClass().getName() + "\n" + String.join("\n", Host.texts(top)) + "\n";
        dir.mkdirs();
        Files.write(new File(dir, "screen.txt").toPath(), screen.getBytes(StandardCharsets.UTF_8));
        Host.capture(top, new File(dir, "screen.png"));
        System.out.println("On top: " + screen + "Screenshot: " + new File(dir, "screen.png").getAbsolutePath());
    }
}
