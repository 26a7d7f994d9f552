/*
 * Exercises one form class in two roles, creating a group and editing its settings. Industry and
 * privacy are picked on child screens whose results are handed back by hand. Saved values are
 * checked on the group's detail, on the holder's group list and by reopening the settings. The
 * refusal test shows the title is checked before the industry and that whitespace counts as empty.
 * The last test dissolves a group and passes the finish results back until the holder list drops
 * it.
 */
package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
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

/** A card group created with its industry and privacy, edited, dissolved; what creating needs. */
@RunWith(RobolectricTestRunner.class)
public class AddUpdateCardGroupActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the privacy screen, sets its two switches and goes back. */
    private static void privacy(AddUpdateCardGroupActivity edit, boolean leaderInvites, boolean membersVisible) {
        // Opens the privacy screen from the form; the two switch states set here become the form's
        // privacy label once the result returns.
        edit.findViewById(R.id.tvSelPrivacy).performClick();
        PrivacySettingActivity privacy = Cards.next(edit, PrivacySettingActivity.class);
        ((CompoundButton) privacy.findViewById(R.id.swTeamLeaderInvite)).setChecked(leaderInvites);
        ((CompoundButton) privacy.findViewById(R.id.swMemberVisible)).setChecked(membersVisible);
        privacy.onBackPressed();
        // Robolectric doesn't route a finished activity's result to its caller, so it is delivered
        // here. Without this the form never learns the chosen switches.
        Cards.result(edit, privacy);
    }

    /** The group's settings screen, opened by its owner from the group's detail. */
    private static AddUpdateCardGroupActivity settings(CardGroupDetailActivity detail) {
        // The owner's flSetting opens the same form class that creates groups, now filled with the
        // group's stored values.
        detail.findViewById(R.id.flSetting).performClick();
        return Cards.next(detail, AddUpdateCardGroupActivity.class);
    }

    @Test
    public void createsAGroupWithItsIndustryAndPrivacy() {
        CardMainActivity main = Cards.holder("13900139004", "xuting66");
        main.findViewById(R.id.rbBottomGroup).performClick();
        main.findViewById(R.id.llAddCardGroup).performClick();
        AddUpdateCardGroupActivity add = Cards.next(main, AddUpdateCardGroupActivity.class);
        ((TextView) add.findViewById(R.id.edtTitle)).setText("医械渠道交流组");
        ((TextView) add.findViewById(R.id.edtReason)).setText("医疗器械渠道商交流");
        add.findViewById(R.id.tvSelIndustry).performClick();
        SelCardGroupIndustryActivity industry = Cards.next(add, SelCardGroupIndustryActivity.class);
        Cards.shows(industry, "医疗器械");
        // Tapping the industry row finishes the picker at once, but its result still has to be
        // handed back before the form's label shows it.
        Cards.row(industry, "医疗器械").performClick();
        assertTrue(industry.isFinishing());
        Cards.result(add, industry);
        assertEquals("医疗器械", text(add, R.id.tvSelIndustry));
        // Leader-only invites with contacts hidden gives the label asserted next.
        privacy(add, true, false);
        assertEquals("仅组长可邀请进组,成员联系方式不可见", text(add, R.id.tvSelPrivacy));
        add.findViewById(R.id.btnSave).performClick();

        CardGroupDetailActivity detail = Cards.next(add, CardGroupDetailActivity.class);
        Cards.shows(detail, "医械渠道交流组");
        assertTrue(Host.texts(detail).contains("群主"));
        // The "(1)" suffix is the member count; a new group holds only its creator.
        Cards.shows(main, "医械渠道交流组(1)");
        // Reopening the settings proves industry and privacy were stored with the group, not just
        // shown on the form.
        AddUpdateCardGroupActivity edit = settings(detail);
        assertEquals("医疗器械", text(edit, R.id.tvSelIndustry));
        assertEquals("仅组长可邀请进组,成员联系方式不可见", text(edit, R.id.tvSelPrivacy));
    }

    @Test
    public void aGroupWithoutNameOrIndustryIsRefused() {
        SignIn.home("13900139004", "xuting66");
        AddUpdateCardGroupActivity add = (AddUpdateCardGroupActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), AddUpdateCardGroupActivity.class));
        ((TextView) add.findViewById(R.id.edtTitle)).setText("  ");
        // The title holds two spaces, which is refused like an empty one.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.edtTitle)).setText("医械渠道交流组");
        // With a title set, the next missing field, the industry, is what gets refused.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());
        // No detail screen opened after either refusal.
        assertNull(Host.next(add, 500));
    }

    @Test
    public void editsAGroupsNameAndPrivacy() {
        CardGroupDetailActivity detail = Cards.group(Cards.holder("13900139004", "xuting66"), "南山医疗同行组");
        AddUpdateCardGroupActivity edit = settings(detail);
        assertTrue(Host.texts(edit).contains("设置名片组"));
        // The group starts with everyone able to invite and contacts visible.
        assertEquals("所有人可邀请,成员联系方式可见", text(edit, R.id.tvSelPrivacy));
        ((TextView) edit.findViewById(R.id.edtTitle)).setText("南山医疗器械同行组");
        privacy(edit, true, true);
        edit.findViewById(R.id.btnSave).performClick();

        // Saving an edit finishes the form instead of opening a new screen, so the test waits up
        // to 2 s for that.
        assertTrue(Host.until(edit::isFinishing, 2000));
        Cards.shows(detail, "南山医疗器械同行组");
        // Both switches on reads back as "默认" rather than a descriptive phrase. The label
        // therefore depends on the pair of switches, not on each one alone.
        assertEquals("默认", text(settings(detail), R.id.tvSelPrivacy));
    }

    @Test
    public void dissolvesAGroup() {
        CardMainActivity main = Cards.holder("13900139004", "xuting66");
        CardGroupDetailActivity detail = Cards.group(main, "深圳设备采购组");
        AddUpdateCardGroupActivity edit = settings(detail);
        edit.findViewById(R.id.tvDissolveGroup).performClick();
        // Dissolving takes effect only after the confirm dialog's "确定" is tapped.
        Cards.inDialog("确定").performClick();

        assertTrue(Host.until(edit::isFinishing, 2000));
        // The detail finishes only once it receives the settings screen's result.
        Cards.result(detail, edit);
        assertTrue(detail.isFinishing());
        // Waits for the group's entry with its count to go, then checks no text mentions the group
        // at all. The failure message prints the list's texts.
        assertTrue(Host.until(() -> !Host.texts(main).contains("深圳设备采购组(1)"), 5000));
        assertFalse(Host.texts(main).toString(), Host.texts(main).toString().contains("深圳设备采购组"));
    }
}
