/*
 * Opens a group's detail through the holder and checks member listing, search, both shares and a
 * member leaving. Header counts exclude the viewer's own row. Search filters on the IME search
 * action, and clearing the box restores the list. Shares are observed through kept pictures and
 * closed loading dialogs. Leaving is followed through the settings screen's result back to the
 * holder list.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A card group: its members, searched; shared; left by a member. */
@RunWith(RobolectricTestRunner.class)
public class CardGroupDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void showsMyRowAndTheOtherMembersAndSearchesThem() {
        CardGroupDetailActivity detail = Cards.group(Cards.holder("13800138001", "sales123"), "华东装备采购联盟");
        Cards.shows(detail, "其他成员名片(2)");
        List<String> texts = Host.texts(detail);
        // This relies on texts being in layout order, where the owner badge is the text right
        // after the owner's name.
        assertEquals("群主", texts.get(texts.indexOf("陈立") + 1));
        assertTrue(texts.contains("周敏") && texts.contains("吴浩"));

        EditText search = detail.findViewById(R.id.edtSearch);
        search.setText("吴");
        // The filter runs on the IME search action, not on typing; afterwards the header counts
        // one other member.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Cards.shows(detail, "其他成员名片(1)");
        assertTrue(Host.texts(detail).contains("吴浩"));
        assertFalse(Host.texts(detail).contains("周敏"));
        // Clearing the box brings back the full list without any search action.
        search.setText("");
        Cards.shows(detail, "周敏");
    }

    @Test
    public void sharesTheGroupToMomentsAndToAFriend() {
        CardGroupDetailActivity detail = Cards.group(Cards.holder("13800138001", "sales123"), "华东装备采购联盟");
        Cards.shows(detail, "其他成员名片(2)");
        detail.findViewById(R.id.btnSharePengYouQuan).performClick();
        View poster = Cards.inDialog("发起人：陈立");
        Cards.inDialog("介绍：华东区装备采购负责人交流");
        // The baseline is taken once, so the later "+ 2" means one picture from each share.
        int pictures = Cards.sharePictures();
        assertTrue(Host.until(() -> Cards.sharePictures() == pictures + 1, 5000)); // the poster, loaded and kept
        Cards.inDialog("分享").performClick();
        // Tapping "分享" closes the poster dialog.
        assertFalse(poster.isShown());

        int loadings = Cards.closed("加载中");
        detail.findViewById(R.id.btnShareHaoYou).performClick();
        // the poster fetched, drawn with the group's texts and kept, then the mini-program's parameters
        assertTrue(Host.until(() -> Cards.sharePictures() == pictures + 2 && Cards.closed("加载中") == loadings + 2, 5000));
    }

    @Test
    public void aMemberLeavesTheGroup() {
        CardMainActivity main = Cards.holder("13800138001", "sales123");
        CardGroupDetailActivity detail = Cards.group(main, "宁波港机用户组");
        detail.findViewById(R.id.flSetting).performClick();
        // A member who doesn't own the group gets SettingCardGroupActivity here, not the owner's
        // editable form.
        SettingCardGroupActivity settings = Cards.next(detail, SettingCardGroupActivity.class);
        assertTrue(Host.texts(settings).contains("所有人可邀请,成员联系方式可见"));
        settings.findViewById(R.id.tvQuitGroup).performClick();
        Cards.inDialog("确定").performClick();

        assertTrue(Host.until(settings::isFinishing, 2000));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // The detail finishes only when it is given the settings screen's result.
        Cards.result(detail, settings);
        assertTrue(detail.isFinishing());
        assertTrue(Host.until(() -> !Host.texts(main).toString().contains("宁波港机用户组"), 5000));
    }
}
