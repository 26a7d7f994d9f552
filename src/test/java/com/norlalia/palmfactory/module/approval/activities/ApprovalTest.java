/*
 * Drives the approval screens end to end against the API server. Each test signs in through the
 * mine tab with approvals(), which signs out whoever was signed in, so switching between applicant
 * and approver is one more call to it. Forms are filled through the real pickers, or by handing a
 * picker's result straight back. Lists are read by finding rows by their text and polling with
 * Host.until, because answers arrive only while the main looper runs. Some records are made
 * directly through Retrofits.api() right after signing in the applicant.
 */
package com.norlalia.palmfactory.module.approval.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.module.approval.bean.ApprovalResultBean;
import com.norlalia.palmfactory.module.approval.fragment.AllApprovalFragment;
import com.norlalia.palmfactory.module.approval.fragment.WaitApprovalFragment;
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter;
import com.norlalia.palmfactory.module.mine.activities.EditPersonalInfoActivity;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Leave requests and expense claims from the mine tab's 审批, and their approvers' decisions. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * Runs once for the class: it starts the server and moves io work onto the subscribing thread,
     * so each call's answer is handled before the test that made it goes on.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The approvals screen, from the signed-in user's mine tab. */
    private static ApprovalMainActivity approvals(String phone, String password, String name) {
        // open waits up to 5 s for the mine tab to show the name. Clicking slApproval1 must start
        // ApprovalMainActivity within 3 s; null or any other activity fails with its description.
        HomeMainActivity home = MineTab.open(phone, password, name);
        home.findViewById(R.id.slApproval1).performClick();
        Activity main = Host.next(home, 3000);
        assertTrue(String.valueOf(main), main instanceof ApprovalMainActivity);
        return (ApprovalMainActivity) main;
    }

    /** The list of the "全部" tab (all) or the "待审批" tab (pending). */
    private static View tab(ApprovalMainActivity main, boolean all) {
        // Both tabs are fragments of the same manager, and the list is looked up anew on each call
        // rather than kept. If neither kind is attached, the test fails with "no tab".
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (all ? page instanceof AllApprovalFragment : page instanceof WaitApprovalFragment) {
                return page.getView().findViewById(R.id.rvContent);
            }
        }
        throw new AssertionError("no tab");
    }

    /** The row of the tab's list showing the text, once it shows. */
    private static View row(ApprovalMainActivity main, boolean all, String text) {
        // Polled because rows bind only after the list's request is answered. find keeps nothing,
        // so the row is looked up again. It returns the RecyclerView's child around the text, so
        // row views such as tvState can be read from it.
        assertTrue(text, Host.until(() -> MineTab.find(tab(main, all), text) != null, 5000));
        return MineTab.find(tab(main, all), text);
    }

    /**
     * tvState holds the row's status text, such as who is deciding or the decision.
     */
    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.tvState)).getText().toString();
    }

    /** Taps the item of the sheet or the action of the dialog shown last. */
    private static void choose(String item) {
        // The 发起 sheet and the confirm prompts are both dialogs, so the latest one's window is
        // searched for the item, waiting up to 5 s.
        MineTab.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The form the approvals screen's 发起 sheet opens for the item ("请假" or "报销"). */
    private static Activity launch(ApprovalMainActivity main, String item) {
        main.findViewById(R.id.btnLaunch).performClick();
        choose(item);
        // Null if no form started within 3 s; callers check its type.
        return Host.next(main, 3000);
    }

    /** Picks the day and half in ApprovalTimeSelActivity, opened by the form's time field. */
    private static void pickTime(Activity leave, int field, LocalDate day, boolean afternoon) {
        // The field starts the picker for a result; returnTo hands that result back to this form.
        leave.findViewById(field).performClick();
        Activity picker = Host.next(leave, 3000);
        assertTrue(String.valueOf(picker), picker instanceof ApprovalTimeSelActivity);
        // tapDay pages the calendar to the day's month before tapping its cell.
        MineTab.tapDay(picker.findViewById(R.id.calendarView), day);
        View wheel = picker.findViewById(R.id.wheelView);
        // The touch point comes from the wheel's size, so the wheel must be laid out first. A
        // touch 1 px from its top picks the morning, 1 px from its bottom the afternoon, and the
        // asserted times and durations rely on this.
        assertTrue(Host.until(() -> wheel.getHeight() > 0, 3000));
        MineTab.touch(wheel, wheel.getWidth() / 2f, afternoon ? wheel.getHeight() - 1 : 1);
        // tvDefine confirms the choice and sets the result that returnTo passes to the form.
        picker.findViewById(R.id.tvDefine).performClick();
        MineTab.returnTo(leave, picker);
    }

    /** Adds the approver from ApprovalUserListActivity, opened by the form's add cell. */
    private static void pickApprover(Activity form, String name) {
        // The last cell of the approver row opens the user list, so the test waits for at least
        // one cell before clicking it.
        RecyclerView users = form.findViewById(R.id.rvUserList);
        assertTrue(Host.until(() -> users.getChildCount() > 0, 3000));
        users.getChildAt(users.getChildCount() - 1).performClick();
        // The list gets a parcelled copy of the intent, so it works on copies of any extras, as on
        // a device, not on the form's own objects.
        Activity list = MineTab.nextCopied(form);
        assertTrue(String.valueOf(list), list instanceof ApprovalUserListActivity);
        MineTab.tap(list.findViewById(R.id.rvContent), name);
        MineTab.returnTo(form, list);
        // The form shows the chosen approver by the name's first character; waiting for that shows
        // the result reached the form.
        MineTab.shows(form, name.substring(0, 1));
    }

    private static void submit(Activity form) {
        // 提交 sits in the top bar and is found by its text, like a row.
        MineTab.tap(form.findViewById(R.id.topBar), "提交");
    }

    private static void type(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    @Test
    public void aLeaveGoesToItsApproverWhoAgreesInTheList() {
        ApprovalMainActivity mine = approvals("13800138003", "wuhao2024", "吴浩");
        Activity leave = launch(mine, "请假");
        assertTrue(String.valueOf(leave), leave instanceof LeaveActivity);
        LocalDate start = LocalDate.now().plusDays(1);
        pickTime(leave, R.id.tvStartTime, start, false);
        // Tomorrow morning through the afternoon of the day after is four half-days counted
        // inclusively, so the duration reads 2.0.
        pickTime(leave, R.id.tvEndTime, start.plusDays(1), true);
        // The start field shows year-month-day without leading zeros, then 上午 for the morning
        // half.
        assertEquals(start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth() + " 上午",
                ((TextView) leave.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("2.0", ((TextView) leave.findViewById(R.id.edtDuration)).getText().toString());
        type(leave, R.id.edtReason, "回老家办理证件");
        pickApprover(leave, "陈立");
        submit(leave);
        // The form closes itself once the server accepts it; until polls for up to 5 s.
        assertTrue(Host.until(leave::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        View mineRow = row(mine, true, "回老家办理证件");
        assertEquals("我提交的请假", ((TextView) mineRow.findViewById(R.id.tvTitle)).getText().toString());
        // The applicant's own row names the approver now deciding and hides its decision buttons
        // (llButton gone).
        assertEquals("陈立审批中", state(mineRow));
        assertEquals(View.GONE, mineRow.findViewById(R.id.llButton).getVisibility());

        // Signing in as the approver replaces the session; the applicant's screen is not used
        // again.
        ApprovalMainActivity approver = approvals("13800138001", "sales123", "陈立");
        assertEquals("吴浩提交的请假", ((TextView) row(approver, true, "回老家办理证件").findViewById(R.id.tvTitle)).getText().toString());
        View pending = row(approver, false, "回老家办理证件");
        // Agreeing asks for confirmation, and 确定 sends the decision.
        pending.findViewById(R.id.btnAgree).performClick();
        choose("确定");
        // Both tabs reload after the decision: the all tab shows the result, and the item leaves
        // the pending tab.
        assertTrue(Host.until(() -> "审批：通过".equals(state(row(approver, true, "回老家办理证件"))), 5000));
        assertTrue(Host.until(() -> MineTab.find(tab(approver, false), "回老家办理证件") == null, 5000));
    }

    @Test
    public void theLeaveFormRefusesWhatIsMissingAsTheCodeDoes() {
        // Each submit is refused with a toast naming the first thing missing, in the form's order:
        // start, end, reason, approver.
        Activity leave = launch(approvals("13800138003", "wuhao2024", "吴浩"), "请假");
        submit(leave);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // The end field will not open its picker before a start is chosen.
        leave.findViewById(R.id.tvEndTime).performClick();
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        LocalDate start = LocalDate.now().plusDays(3);
        pickTime(leave, R.id.tvStartTime, start, true);
        submit(leave);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // With the start in the afternoon, an end in that day's morning is earlier and is refused.
        pickTime(leave, R.id.tvEndTime, start, false);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(leave, R.id.tvEndTime, start, true);
        // Same day, afternoon to afternoon, is one half-day: 0.5.
        assertEquals("0.5", ((TextView) leave.findViewById(R.id.edtDuration)).getText().toString());
        submit(leave);
        assertEquals("请输入请假事由", ShadowToast.getTextOfLatestToast());
        type(leave, R.id.edtReason, "体检");
        submit(leave);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());

        // A duration the server does not take is refused and the form stays.
        pickApprover(leave, "周敏");
        // Overwriting the computed duration with 0 passes the form's own checks. The server
        // refuses it, so the toast reads 提交失败 and the form stays open.
        type(leave, R.id.edtDuration, "0");
        submit(leave);
        assertTrue(Host.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(leave.isFinishing());
    }

    /** Hands the form the day and half the time picker returns for the field. */
    private static void picked(Activity leave, int field, int year, int month, int day, int noon) {
        leave.findViewById(field).performClick();
        // The picker's intent is taken but never started. The result is built here with the extras
        // the form reads: selCalendar, with a 1-based month, and selNoon, 0 for morning and 1 for
        // afternoon.
        Intent asked = shadowOf(leave).getNextStartedActivityForResult().intent;
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        shadowOf(leave).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("selCalendar", calendar).putExtra("selNoon", noon));
    }

    @Test
    public void theDurationCountsDaysAcrossAMonthsEnd() {
        Activity leave = launch(approvals("13800138003", "wuhao2024", "吴浩"), "请假");
        // 30 Nov morning to 1 Dec afternoon is four half-days across the month's end: 2.0.
        picked(leave, R.id.tvStartTime, 2025, 11, 30, 0);
        picked(leave, R.id.tvEndTime, 2025, 12, 1, 1);
        assertEquals("2.0", ((TextView) leave.findViewById(R.id.edtDuration)).getText().toString());

        // Here the end is set first; its field opens because the start from above is still set.
        // Changing the start then recomputes the duration: 31 Jan afternoon to 1 Feb morning is
        // two half-days, 1.0.
        picked(leave, R.id.tvEndTime, 2026, 2, 1, 0);
        picked(leave, R.id.tvStartTime, 2026, 1, 31, 1);
        assertEquals("2026-1-31 下午", ((TextView) leave.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("1.0", ((TextView) leave.findViewById(R.id.edtDuration)).getText().toString());
    }

    @Test
    public void aClaimGoesToItsApprover() {
        ApprovalMainActivity mine = approvals("13800138003", "wuhao2024", "吴浩");
        Activity claim = launch(mine, "报销");
        assertTrue(String.valueOf(claim), claim instanceof ReimburseActivity);
        // The claim form checks amount, reason and approver, in that order.
        submit(claim);
        assertEquals("请输入报销金额", ShadowToast.getTextOfLatestToast());
        type(claim, R.id.edtMoney, "128.5");
        submit(claim);
        assertEquals("请输入报销事由", ShadowToast.getTextOfLatestToast());
        type(claim, R.id.edtReason, "展会布展材料");
        submit(claim);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        pickApprover(claim, "周敏");
        submit(claim);
        assertTrue(Host.until(claim::isFinishing, 5000));

        View row = row(mine, true, "展会布展材料");
        assertEquals("我提交的报销", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The amount is shown as typed, with 元 appended.
        assertEquals("128.5元", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("周敏审批中", state(row));
    }

    /** A claim of the signed-in user's to the approvers in turn, made as the claim form makes it. */
    private static void claim(String reason, String approvers) {
        // The keys are those the claim form sends. spmemberids lists member ids, comma-separated,
        // in the order the approvers decide.
        Map<String, Object> params = new HashMap<>();
        params.put("claimamount", "66");
        params.put("reason", reason);
        params.put("spmemberids", approvers);
        // blockingFirst waits for the answer; any status other than 200 fails the test at once.
        assertEquals(200, Retrofits.api().addClaim(params).blockingFirst().status);
    }

    @Test
    public void eachApproverDecidesInTurnAndARefusalEndsIt() {
        approvals("13800138003", "wuhao2024", "吴浩");
        // The applicant signs in first so the claim is theirs; member 1 decides before member 2.
        claim("样品快递费", "1,2");
        ApprovalMainActivity second = approvals("13800138002", "zhoumin88", "周敏");
        View waiting = row(second, true, "样品快递费");
        // The second approver sees the claim waiting on the first, gets no buttons for it, and
        // does not have it in the pending tab.
        assertEquals("陈立审批中", state(waiting));
        assertEquals(View.GONE, waiting.findViewById(R.id.llButton).getVisibility());
        assertNull(MineTab.find(tab(second, false), "样品快递费"));

        ApprovalMainActivity first = approvals("13800138001", "sales123", "陈立");
        // The first approver decides from the detail screen rather than from the list row.
        row(first, true, "样品快递费").performClick();
        Activity detail = Host.next(first, 3000);
        assertTrue(String.valueOf(detail), detail instanceof ApprovalDetailActivity);
        MineTab.shows(detail, "66元");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llBottomButton).getVisibility());
        detail.findViewById(R.id.btnNegative).performClick();
        choose("确定");
        // After the refusal the bottom buttons hide and the detail reads 已拒绝; the list row then
        // turns to 审批：不通过.
        assertTrue(Host.until(() -> detail.findViewById(R.id.llBottomButton).getVisibility() == View.GONE, 5000));
        MineTab.shows(detail, "已拒绝");
        assertTrue(Host.until(() -> "审批：不通过".equals(state(row(first, true, "样品快递费"))), 5000));
    }

    @Test
    public void thePendingListLoadsTheNextPageWhenPulledUpAtItsEnd() {
        approvals("13800138002", "zhoumin88", "周敏");
        // Ten claims, each to member 1 alone, made under another account.
        for (int i = 1; i <= 10; i++) {
            claim("客户餐费" + i, "1");
        }
        ApprovalMainActivity main = approvals("13800138001", "sales123", "陈立");
        RecyclerView pending = (RecyclerView) tab(main, false);
        // The first load shows ten items; the pull must then add an eleventh from the next page.
        assertTrue(Host.until(() -> pending.getAdapter().getItemCount() == 10, 5000));
        // Scrolling to the last row puts the list at its end, where an upward drag on the refresh
        // layout around it asks for more.
        pending.scrollToPosition(9);
        View pull = (View) pending.getParent();
        // pullUp always returns true, so it can sit in the polled condition and drag again on each
        // poll until the count reaches 11.
        assertTrue(Host.until(() -> MineTab.pullUp(pull) && pending.getAdapter().getItemCount() == 11, 5000));
        // The eleventh item is a record the server already holds, not one of the ten claims.
        assertEquals("家中有事", ((ApprovalResultBean) ((BaseQuickAdapter<?, ?>) pending.getAdapter()).getItem(10)).getReason());
    }

    @Test
    public void theApplicantHasAnApprovedClaimMailedForPrinting() {
        ApprovalMainActivity mine = approvals("13800138003", "wuhao2024", "吴浩");
        // This claim is one the server already holds for the applicant; its detail shows 356.5元.
        row(mine, true, "客户拜访交通费").performClick();
        Activity detail = Host.next(mine, 3000);
        MineTab.shows(detail, "356.5元");
        // The top bar's more icon is polled by id until it exists, and only then clicked.
        assertTrue(Host.until(() -> detail.findViewById(R.id.qmui_right_img_more) != null, 5000));
        detail.findViewById(R.id.qmui_right_img_more).performClick();
        choose("去打印");
        // With an e-mail on the user's card, choosing to print ends in a dialog saying the PDF was
        // mailed.
        assertTrue(Host.until(() -> MineTab.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "PDF已发至您的邮箱，请前往打印") != null, 5000));

        // Without an e-mail on the card the user is sent to fill it in.
        Map<String, Object> email = new HashMap<>();
        // Clearing the e-mail through the API makes the same choice open EditPersonalInfoActivity
        // instead.
        email.put("email", "");
        Retrofits.api().updateMyInfo(email).blockingFirst();
        // finally restores the e-mail even when an assertion fails, so whatever runs later sees
        // the card as it was.
        try {
            detail.findViewById(R.id.qmui_right_img_more).performClick();
            choose("去打印");
            Activity edit = Host.next(detail, 5000);
            assertNotNull(edit);
            assertEquals(EditPersonalInfoActivity.class, edit.getClass());
        } finally {
            email.put("email", "wuhao@xinghe.example");
            Retrofits.api().updateMyInfo(email).blockingFirst();
        }
    }
}
