/*
 * Opens a member's card from a group's detail and checks three cases. Saving it to the viewer's
 * own holder goes through a confirm dialog. Its contacts and bottom bar are hidden when the owner
 * hasn't made members' contacts visible. The owner removing the member finishes the card and drops
 * the name from the group list.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group member's card: saved to my holder, kept private by the owner, removed by the owner. */
@RunWith(RobolectricTestRunner.class)
public class CardGroupMemberDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The member's card, opened from their row in the group's detail. */
    private static CardGroupMemberDetailActivity member(CardGroupDetailActivity group, String name) {
        Cards.shows(group, name);
        Cards.row(group, name).performClick();
        CardGroupMemberDetailActivity member = Cards.next(group, CardGroupMemberDetailActivity.class);
        Cards.shows(member, name + "的名片");
        return member;
    }

    @Test
    public void savesAMembersCardToMyHolder() {
        CardMainActivity main = Cards.holder("13800138003", "wuhao2024");
        CardGroupMemberDetailActivity member = member(Cards.group(main, "华东装备采购联盟"), "周敏");
        assertTrue(Host.texts(member).contains("zhoumin@xinghe.example"));
        TextView save = member.findViewById(R.id.btnSend);
        // The button offers saving only while the card isn't yet in the viewer's holder; after
        // saving it turns into a share button.
        assertEquals("保存至名片夹", save.getText().toString());
        save.performClick();
        Cards.inDialog("确定").performClick();

        Cards.inDialog("保存成功");
        assertEquals("分享名片", save.getText().toString());
        // The holder list shows the saved card together with its company.
        Cards.shows(main, "周敏");
        assertTrue(Host.texts(main).contains("星河智能装备有限公司"));
    }

    @Test
    public void contactsTheOwnerKeepsPrivateAreHidden() {
        CardGroupDetailActivity group = Cards.group(Cards.holder("13800138001", "sales123"), "浙江客户联络组");
        CardGroupMemberDetailActivity member = member(group, "吴浩");
        Cards.shows(member, "群主尚未开启群员可见");
        assertTrue(Host.texts(member).contains("请联系群主获取"));
        // The member's phone number is withheld, and only the placeholder text shows.
        assertFalse(Host.texts(member).contains("13800138003"));
        // GONE removes the bottom bar from the layout entirely rather than merely hiding it.
        assertEquals(View.GONE, member.findViewById(R.id.llBottomBar).getVisibility());
    }

    @Test
    public void theOwnerRemovesAMember() {
        CardGroupDetailActivity group = Cards.group(Cards.holder("13800138003", "wuhao2024"), "宁波港机用户组");
        CardGroupMemberDetailActivity member = member(group, "周敏");
        // For the owner, tvQuitGroup on a member's card removes that member from the group.
        member.findViewById(R.id.tvQuitGroup).performClick();
        Cards.inDialog("确定").performClick();

        assertTrue(Host.until(member::isFinishing, 2000));
        assertTrue(Host.until(() -> !Host.texts(group).contains("周敏"), 5000));
    }
}
