/*
 * Drives the add-card form through the real card-holder screens. One test fills every field and
 * lets the main looper run so the typed address is geocoded. It then saves and follows the new
 * card to its detail and map screens. The other test shows the name is checked before the phone,
 * and that a blank phone counts as missing.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A card added by hand, its address geocoded; the fields the form requires. */
@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {

    /**
     * Runs once before any test in the class, and every sign-in and screen below relies on it.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static void type(AddCardActivity add, int id, String text) {
        ((TextView) add.findViewById(id)).setText(text);
    }

    @Test
    public void aCardFilledByHandIsSavedGeocodedAndListed() {
        CardMainActivity main = Cards.holder("13800138003", "wuhao2024");
        main.findViewById(R.id.llAddCardCarmen).performClick();
        AddCardActivity add = Cards.next(main, AddCardActivity.class);
        type(add, R.id.edtUserName, "孔令辉");
        type(add, R.id.edtPhone, "13600001299");
        type(add, R.id.edtCompany, "温州鼎盛阀门有限公司");
        type(add, R.id.edtPosition, "采购主管");
        type(add, R.id.edtAddress, "杭州市滨江区江南大道88号");
        shadowOf(Looper.getMainLooper()).idle(); // the address's coordinates arrive
        // Saving comes after the idle because the lat and lng asserted below are the geocoded
        // ones.
        add.findViewById(R.id.btnSave).performClick();

        CardDetailActivity detail = Cards.next(add, CardDetailActivity.class);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Cards.shows(detail, "孔令辉的名片");
        assertTrue(Host.texts(detail).contains("温州鼎盛阀门有限公司"));
        detail.findViewById(R.id.tvAddress).performClick();
        MapNavigationActivity map = Cards.next(detail, MapNavigationActivity.class);
        // getDoubleExtra falls back to 0 when the extra is absent, so a missing coordinate fails
        // this match instead of throwing. The 1e-9 delta makes the match effectively exact.
        assertEquals(30.208, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.212, map.getIntent().getDoubleExtra("lng", 0), 1e-9);

        // The holder list that started the flow now lists the new card, without being reopened.
        Cards.shows(main, "孔令辉");
    }

    @Test
    public void aCardWithoutNameOrPhoneIsRefused() {
        SignIn.home("13800138003", "wuhao2024");
        AddCardActivity add = (AddCardActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        type(add, R.id.edtPhone, "13600001298");
        type(add, R.id.edtCompany, "温州鼎盛阀门有限公司");
        type(add, R.id.edtPosition, "采购主管");
        // Only the name is empty here, with phone, company and position filled, so the name check
        // alone refuses this save.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        type(add, R.id.edtUserName, "孔令辉");
        // A single space is refused like an empty phone, so surrounding blanks don't count as
        // input.
        type(add, R.id.edtPhone, " ");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入手机", ShadowToast.getTextOfLatestToast());
        // Neither refused save opened a screen within 1500 ms.
        assertNull(Host.next(add, 1500));
    }
}
