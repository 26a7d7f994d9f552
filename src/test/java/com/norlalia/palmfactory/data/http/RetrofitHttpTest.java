package com.norlalia.palmfactory.data.http;

import static org.junit.Assert.assertFalse;

import com.norlalia.palmfactory.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The client's calls as they go out. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The HTTP cache keeps each GET's URL on disk, so a password must go in a request's body. */
    @Test
    public void newPasswordsStayOutOfTheHttpCache() throws Exception {
        ApiService api = new RetrofitHttp().getService();
        api.resetPassword("13900139004", "xuting99").blockingFirst();
        api.setNewPassword("xuting99").blockingFirst();
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "httpCache").listFiles();
        for (File file : files == null ? new File[0] : files) {
            assertFalse(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("xuting99"));
        }
    }
}
