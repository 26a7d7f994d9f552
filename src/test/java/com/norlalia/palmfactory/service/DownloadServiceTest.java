/*
 * Binds DownloadService the way screens do and checks one finished and one failed download against
 * the server Host starts. bind signs in, waits for the file domain the URLs are built on, and
 * keeps the binder along with a listener that records each callback as a line in heard. Each test
 * starts a download, waits for its line, then checks the saved file and the notification posted
 * under the id's hash. On success, it also checks that tapping the notification opens the reader.
 */
package com.norlalia.palmfactory.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.blankj.utilcode.util.ServiceUtils;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.tbs.activities.TbsReaderActivity;
import com.norlalia.palmfactory.utils.FileTools;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A download the user watches: DownloadService saves a file, tells its listener and posts its state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** What the caller's listener heard. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by the connection callback; bind waits until it is non-null.
     */
    private DownloadService.DownloadBinder binder;

    /**
     * Started once for the class so that downloads have files to fetch.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signs in (saved files go under the user's folder) and binds the service as the screens do. */
    @Before
    public void bind() {
        SignIn.home("13800138001", "sales123");
        // The URLs below are built on this domain, so sign-in must supply it first.
        Host.until(() -> !UserManager.Companion.getIns().getQiNiuDomain().isEmpty(), 5000);
        Host.bindable(DownloadService.class);
        ServiceUtils.bindService(DownloadService.class, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Cast to the service's own binder to reach setDownloadListener and startDownLoad.
                binder = (DownloadService.DownloadBinder) service;
                binder.setDownloadListener(new DownloadService.OnDownloadListener() {
                    @Override
                    public void onDownloadComplete(String id, String name, String savePath) {
                        // Each callback becomes one exact string, so a test can wait for a
                        // specific line such as "failed 32".
                        heard.add("complete " + id + " " + savePath);
                    }

                    @Override
                    public void onDownloadFailed(String id, String name) {
                        heard.add("failed " + id);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection answers asynchronously, so a test starts only once the binder is set.
        assertTrue(Host.until(() -> binder != null, 1000));
    }

    private static Notification notification(String id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by id.hashCode(); for id "31" that is 51 × 31 + 49 = 1630.
        return shadowOf(manager).getNotification(id.hashCode());
    }

    @Test
    public void aSavedDocumentOpensInTheReaderFromItsNotification() throws Exception {
        String savePath = FileTools.Companion.getMyUploadFilePath("31", "价格表", "price-list.docx");
        // The URL is the domain plus a file the server holds, saved to the upload path for id 31.
        binder.startDownLoad("31", "价格表", UserManager.Companion.getIns().getQiNiuDomain() + "price-list.docx", savePath);

        assertTrue(heard.toString(), Host.until(() -> heard.contains("complete 31 " + savePath), 5000));
        // The saved bytes must equal the resource the server serves.
        try (InputStream served = getClass().getResourceAsStream("/server/files/price-list.docx")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(savePath).toPath()));
        }
        Notification done = notification("31");
        assertEquals("下载完成", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the notification's intent starts an activity. Host.start runs it, and it must be
        // the reader with the saved path.
        done.contentIntent.send();
        Activity reader = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(String.valueOf(reader), reader instanceof TbsReaderActivity);
        assertEquals(savePath, reader.getIntent().getStringExtra("path"));
    }

    @Test
    public void aFileTheServerDoesNotHaveFails() {
        // The server lacks this file, so the failure callback is expected.
        String savePath = FileTools.Companion.getMyUploadFilePath("32", "旧价格表", "price-list-2019.docx");
        binder.startDownLoad("32", "旧价格表", UserManager.Companion.getIns().getQiNiuDomain() + "price-list-2019.docx", savePath);

        assertTrue(heard.toString(), Host.until(() -> heard.contains("failed 32"), 5000));
        assertEquals("下载失败", String.valueOf(notification("32").extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A failed download must leave no file at the save path.
        assertFalse(new File(savePath).exists());
    }
}
