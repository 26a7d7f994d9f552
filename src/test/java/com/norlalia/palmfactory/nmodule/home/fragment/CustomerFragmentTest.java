/*
 * Exercises the home screen's customer tab against the server Host starts, using the Customers
 * helpers to sign in, open the tab, find rows and add customers. The tests cover four paths:
 * switching between potential customers and customers and opening a row's detail, filtering by
 * source through a popup grid, loading the next page with a pull-up on the list's parent, and
 * adding a customer after a card photo. READER and WRITER are separate sign-ins; the tests that
 * add customers use WRITER.
 */
package com.norlalia.palmfactory.nmodule.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.customer.AddCustomerActivity;
import com.norlalia.palmfactory.module.customer.CustomerDetailActivity2;
import com.norlalia.palmfactory.module.customer.Customers;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The customer tab: its two lists, the source filter, paging, and a new customer from a card photo. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFragmentTest {

    /**
     * Started once before any test, so every sign-in and list load here reaches it.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Robolectric records the popups the application shows. The latest is the filter or the add
     * menu, whichever was opened last.
     */
    private static PopupWindow popup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void switchesBetweenPotentialCustomersAndCustomersAndOpensOne() {
        // The tab opens on potential customers. A row for one name is awaited, and a name found
        // only among customers must be absent.
        HomeMainActivity home = Customers.tab(Customers.READER);
        ListView list = home.findViewById(R.id.lv_customer);
        assertTrue(Host.until(() -> Customers.rowOf(list, "何强") >= 0, 5000));
        assertTrue(Customers.rowOf(list, "刘建国") < 0);

        // Clicking switches to customers, after which the two names swap presence and a source
        // label shows.
        home.findViewById(R.id.tv_customer).performClick();
        assertTrue(Host.until(() -> Customers.rowOf(list, "刘建国") >= 0, 5000));
        assertTrue(Customers.rowOf(list, "何强") < 0);
        assertTrue(Host.texts(home).contains("来自老客户介绍"));

        // Opening the row must lead to CustomerDetailActivity2 showing that customer's name and
        // one more detail text.
        Activity detail = Customers.openRow(home, "刘建国");
        assertTrue(String.valueOf(detail), detail instanceof CustomerDetailActivity2);
        Customers.shows(detail, "刘建国");
        assertTrue(Host.texts(detail).contains("展会"));
    }

    @Test
    public void filtersBySource() {
        HomeMainActivity home = Customers.tab(Customers.READER);
        ListView list = home.findViewById(R.id.lv_customer);
        // Waiting for a row the filter will remove proves the unfiltered list has loaded. Its
        // later disappearance is then caused by the filter.
        assertTrue(Host.until(() -> Customers.rowOf(list, "马文静") >= 0, 5000));
        // The filter offers the sources once getClientSourceList has answered.
        assertTrue(Host.until(() -> {
            // The click is repeated on each poll until a popup is showing.
            home.findViewById(R.id.view_filter).performClick();
            return popup() != null && popup().isShowing();
        }, 5000));
        GridView sources = popup().getContentView().findViewById(R.id.gv_source);
        // Each grid cell is inflated through the adapter to read its label. The cell whose label
        // matches is clicked by position; if no label matches, nothing is selected.
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            if ("小程序分享".equals(((TextView) sources.getAdapter().getView(i, null, sources).findViewById(R.id.tv_filter_name)).getText().toString())) {
                sources.performItemClick(null, i, i);
            }
        }
        // Confirming applies the selection and reloads the list.
        popup().getContentView().findViewById(R.id.tv_ok).performClick();

        assertTrue(Host.until(() -> Customers.rowOf(list, "马文静") < 0, 5000));
        // Exactly two rows must remain after filtering, both named below.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Customers.rowOf(list, "黄晓东") >= 0 && Customers.rowOf(list, "何强") >= 0);
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() {
        // WRITER signs in first so that the six customers exist before the tab loads.
        HomeMainActivity home = Customers.signIn(Customers.WRITER);
        String[] names = new String[6];
        for (int i = 0; i < names.length; i++) {
            names[i] = "分页客户" + i;
            // The first load is expected to stop at five rows, so at least one of the six added
            // customers needs the next page.
            Customers.add(names[i]);
        }
        Customers.tab(home);
        ListView list = home.findViewById(R.id.lv_customer);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 5, 5000));

        // Scrolled to its end, the list is dragged further up.
        list.setSelection(list.getCount() - 1);
        // Waits until the list can scroll no further down, so the drag below acts on its end.
        assertTrue(Host.until(() -> !list.canScrollVertically(1), 1000));
        // The list's parent receives the touch events, so the drag is seen by the container around
        // the list.
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 300, move to 200 and up at 200 make a 100-pixel upward drag at x 100, all with
        // one timestamp.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
        assertTrue(Host.until(() -> list.getAdapter().getCount() > 5, 5000));
        // All six added names must be in the grown list, whichever page they came on.
        for (String name : names) {
            assertTrue(name, Customers.rowOf(list, name) >= 0);
        }
    }

    /**
     * The photo goes back to the home screen, which hands it to the tab; card recognition is not
     * available here, so the form is filled by hand and the new customer is listed.
     */
    @Test
    public void aCardPhotoOpensTheFormToFillByHand() throws Exception {
        // Camera and storage permissions are granted before the scan starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device the camera's folder lies under external storage, which the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        HomeMainActivity home = Customers.tab(Customers.WRITER);
        // Add opens a popup, its scan item opens a dialog, and the dialog's button starts the
        // camera.
        home.findViewById(R.id.iv_add).performClick();
        popup().getContentView().findViewById(R.id.view_scan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baidu_code).performClick();
        // No camera runs. The test takes the started intent and answers it itself.
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where the FileProvider's "external" root points.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path starts with /external/, which is cut off to find the place under external
        // storage. For example, /external/a.jpg becomes a.jpg there, and a few bytes are written
        // as the photo.
        Files.write(new File(Environment.getExternalStorageDirectory(), photo.getPath().substring("/external/".length())).toPath(),
                new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        // The result goes to the home activity, as it would after a real shot.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Activity form = Host.next(home, 5000);
        assertTrue(String.valueOf(form), form instanceof AddCustomerActivity);
        // Recognition then fails, so a dialog with the upload-failure text is expected before any
        // typing.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null
                && Customers.dialogTexts().contains("上传失败"), 5000));

        ((TextView) form.findViewById(R.id.et_customer_name)).setText("名片客户");
        ((TextView) form.findViewById(R.id.et_customer_phone)).setText("13612345678");
        form.findViewById(R.layout.include_right_text_button1).performClick();
        // Saving with a name and phone must finish the form.
        assertTrue(Host.until(form::isFinishing, 5000));
        // Back on the home screen, the new customer must be listed with the card-scan source.
        Customers.back(home, form);
        Customers.shows(home, "名片客户");
        assertTrue(Host.texts(home).contains("来自名片扫描"));
    }
}
