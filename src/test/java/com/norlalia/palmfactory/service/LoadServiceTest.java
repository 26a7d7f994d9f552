/*
 * Signs in, binds LoadService, and downloads a PDF from the server Host starts into the
 * data-centre path. The listener ties the steps together: on completion it calls
 * BrowseTools.openFile from the home activity. The test therefore waits for home's next activity
 * rather than for a callback. It then checks that PDFActivity got the saved path and that the
 * saved bytes match the served resource.
 */
package com.norlalia.palmfactory.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.blankj.utilcode.util.ServiceUtils;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.utils.BrowseTools;
import com.norlalia.palmfactory.utils.FileTools;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** A data file as the data centre and the collections fetch it: LoadService saves it, BrowseTools opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoadServiceTest {

    /**
     * Set once the service connects; the download waits for it.
     */
    private LoadService.LoadBinder binder;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void aSavedPdfOpensInItsViewer() throws Exception {
        HomeMainActivity home = SignIn.home("13800138002", "zhoumin88");
        // The download URL is built on this domain, so it is awaited after sign-in.
        Host.until(() -> !UserManager.Companion.getIns().getQiNiuDomain().isEmpty(), 5000);
        Host.bindable(LoadService.class);
        ServiceUtils.bindService(LoadService.class, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (LoadService.LoadBinder) service;
                binder.setLoadListener(new LoadService.OnLoadListener() {
                    @Override
                    public void onLoadComplete(String id, String name, String savePath) {
                        // Opening from the home activity is what makes the viewer the next
                        // activity Host.next sees from home.
                        BrowseTools.Companion.openFile(home, savePath, name);
                    }

                    @Override
                    public void onLoadFailed(String id, String name) {
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(Host.until(() -> binder != null, 1000));

        // The save path is under the info-centre folder for id 7.
        String savePath = FileTools.Companion.getInfoCentreFilePath("7", "产品目录", "catalogue.pdf");
        binder.startDownLoad("7", "产品目录", UserManager.Companion.getIns().getQiNiuDomain() + "catalogue.pdf", savePath);

        // Waits up to 5000 ms for the activity started from home.
        Activity viewer = Host.next(home, 5000);
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
        assertEquals(savePath, viewer.getIntent().getStringExtra("path"));
        try (InputStream served = getClass().getResourceAsStream("/server/files/catalogue.pdf")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(savePath).toPath()));
        }
    }
}
