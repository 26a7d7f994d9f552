/*
 * Opens the first test user's card from the holder list and checks its detail screen's actions
 * through Robolectric's shadows. Dialing, e-mail and the maps app show up as started intents. The
 * llWechat copy shows up on the clipboard, and saving to contacts as the content resolver's
 * recorded operations. Sharing is seen only through its side effects: one more kept picture and
 * one more closed loading dialog. A card owned by another user is opened by id to check that it is
 * refused.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** One saved card: call, e-mail, copy the WeChat id, save to contacts, navigate, share. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The first user's card of 王海涛, opened from the card list. */
    private static CardDetailActivity open() {
        CardMainActivity main = Cards.holder("13800138001", "sales123");
        Cards.shows(main, "王海涛");
        Cards.row(main, "王海涛").findViewById(R.id.llLayout).performClick();
        CardDetailActivity detail = Cards.next(main, CardDetailActivity.class);
        Cards.shows(detail, "王海涛的名片");
        return detail;
    }

    @Test
    public void showsTheCardAndActsOnItsContacts() {
        CardDetailActivity detail = open();
        List<String> texts = Host.texts(detail);
        // The texts list is the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.contains("华东精密机械有限公司") && texts.contains("wanght@huadong.example"));

        // Phone permissions are granted before the tap, and the assertions expect a dial intent
        // carrying the card's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        detail.findViewById(R.id.tvPhone).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next action's intent.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600001201", dial.getDataString());

        detail.findViewById(R.id.tvEmail).performClick();
        assertEquals("mailto:wanght@huadong.example", shadowOf(detail).getNextStartedActivity().getDataString());

        // Tapping the llWechat row puts the id into the first item of the primary clip.
        detail.findViewById(R.id.llWechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wanght_hd", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.tvInsertAddressBook).performClick();
        // The contact insert is recorded later than the tap, so the test waits up to 2 s for any
        // operation under the contacts authority.
        assertTrue(Host.until(() -> !shadowOf(detail.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty(), 2000));
        List<ContentProviderOperation> contact = shadowOf(detail.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The name is expected in the batch's second operation, index 1.
        assertTrue(contact.get(1).toString(), contact.get(1).toString().contains("王海涛"));
    }

    @Test
    public void navigatesToTheAddressThroughTheMapsApp() {
        CardDetailActivity detail = open();
        detail.findViewById(R.id.tvCardAddress).performClick();
        MapNavigationActivity map = Cards.next(detail, MapNavigationActivity.class);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once this package counts as installed, the chooser opened by qmui_right_text is expected
        // to offer it.
        shadowOf(map.getPackageManager()).installPackage(amap);

        map.findViewById(R.id.qmui_right_text).performClick();
        Cards.inDialog("高德地图").performClick();
        Intent navigate = shadowOf(map).getNextStartedActivity();
        // The intent is bound to that package, and its URI carries the card's coordinates, its
        // address and fixed source and dev parameters.
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        assertEquals("androidamap://navi?sourceApplication=amap&lat=30.259&lon=120.13&keywords=杭州市西湖区文三路90号&dev=0",
                navigate.getDataString());
    }

    @Test
    public void sharesAsAMiniProgramWithAPictureOfTheCard() {
        CardDetailActivity detail = open();
        // Both counters are read before the tap, so the waits compare against a baseline that
        // earlier tests may already have raised.
        int pictures = Cards.sharePictures();
        int loadings = Cards.closed("加载中");
        detail.findViewById(R.id.btnSend).performClick();
        assertTrue(Host.until(() -> Cards.sharePictures() == pictures + 1, 3000));
        assertTrue(Host.until(() -> Cards.closed("加载中") == loadings + 1, 3000)); // while the mini-program's parameters came
    }

    @Test
    public void anotherUsersCardIsRefused() {
        SignIn.home("13800138002", "zhoumin88");
        // The second user opens card cid "1" directly and gets "数据错误" instead of its content.
        Activity detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class).putExtra("cid", "1"));
        Cards.shows(detail, "数据错误");
        assertFalse(Host.texts(detail).contains("王海涛"));
    }
}
