/*
 * Checks the card holder's two pages and the photo path for adding a card. The cards page lists
 * only the user's own cards. The groups page shows each group with its member count and a
 * created-by-me tag, and none of another company's groups. A picked photo, fed back as the
 * picker's result, must end in an upload-failure dialog with no screen opened.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The card holder: my cards on one page, my groups on the other; a photographed card. */
@RunWith(RobolectricTestRunner.class)
public class CardMainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void opensFromTheMinePageWithMyCardsAndGroups() {
        CardMainActivity main = Cards.holder("13800138001", "sales123");
        Cards.shows(main, "王海涛");
        List<String> texts = Host.texts(main);
        assertTrue(texts.contains("华东精密机械有限公司"));
        assertFalse(texts.contains("高峰")); // another user's card

        main.findViewById(R.id.rbBottomGroup).performClick();
        // The groups page's first text is its title, confirming the page switched.
        assertEquals("群组", Host.texts(main).get(0));
        texts = Host.texts(main);
        assertTrue(texts.contains("华东装备采购联盟(3)"));
        // The created-by-me tag is the text right after the group's label.
        assertEquals("我创建的", texts.get(texts.indexOf("华东装备采购联盟(3)") + 1));
        assertFalse(texts.contains("南山医疗同行组(1)")); // a group of the other company
    }

    @Test
    public void aPhotographedCardIsNotRecognisedHereAndNothingOpens() throws Exception {
        CardMainActivity main = Cards.holder("13800138002", "zhoumin88");
        main.findViewById(R.id.flAddCard).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // flAddCard opens the Matisse picker, whose selection comes back as an activity result.
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());

        File photo = File.createTempFile("card", ".png");
        // The result mimics the picker's, a list of selected paths under
        // EXTRA_RESULT_SELECTION_PATH, here holding one empty temporary file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(photo.getPath()))));

        Cards.inDialog("上传失败");
        // Nothing opens within 500 ms of the failure.
        assertNull(Host.next(main, 500));
    }
}
