/*
 * Opens a customer's detail screen from the customer tab's list and exercises its header, its tabs
 * and its two action buttons. The reader only reads data. The writer adds follow-ups and
 * customers, so those tests sign in as the writer. Screens a detail starts are caught with
 * Host.next. When they finish, their result is handed back with Customers.back, so the detail
 * screen can refresh.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.customer.entity.ClientUserDetailBean;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A customer's detail: header, visits, follow-ups, AI analysis, call and set as customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivity2Test {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the test server once for the class, before any test signs in.
        Host.server();
    }

    /**
     * Selects a tab by position. Index 1 shows follow-ups, 2 labels and 3 the AI analysis.
     */
    private static void selectTab(Activity detail, int index) {
        ((TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(index).select();
    }

    @Test
    public void showsTheHeaderAndTheVisitsByDate() {
        // true opens the customers list rather than the potential customers the tab shows first.
        Activity detail = Customers.detail(Customers.signIn(Customers.READER), true, "孙丽华");
        Customers.shows(detail, "老客户介绍");
        // A visit is shown with the viewed document and how long the customer stayed on it.
        Customers.shows(detail, "查看你的 《五轴数控加工中心产品手册》 停留了86秒");
        assertEquals("打电话", ((TextView) detail.findViewById(R.id.tv_btn_operation)).getText().toString());
    }

    @Test
    public void addsAFollowUpThatTheFollowUpTabThenShows() {
        // The writer's customer is used here because the test adds a follow-up to it.
        Activity detail = Customers.detail(Customers.signIn(Customers.WRITER), true, "郑雨");
        selectTab(detail, 1);
        Customers.shows(detail, "院办主任询问超声诊断仪的试用安排。");
        detail.findViewById(R.id.ll_flow_add_follow).performClick();
        Activity follow = Host.next(detail, 5000);
        assertTrue(String.valueOf(follow), follow instanceof AddCustomerFollowActivity);
        // The follow-up screen receives the customer and shows its name.
        Customers.shows(follow, "郑雨");

        ((TextView) follow.findViewById(R.id.et_follow_input_text)).setText("电话回访，确认下月试用。");
        // Save is found by a layout resource id used as a view id, as in the remark editor.
        follow.findViewById(R.layout.include_right_text_button).performClick();
        // Saving is asynchronous. The screen finishes only after the add succeeds, which is when
        // the toast is read.
        assertTrue(Host.until(follow::isFinishing, 5000));
        assertEquals("添加成功", Customers.toast());
        // Without handing back the result, the detail screen would not reload its follow-ups.
        Customers.back(detail, follow);
        Customers.shows(detail, "电话回访，确认下月试用。");
        // The new follow-up is listed with the name of the user who signed in.
        Customers.shows(detail, "许婷");
    }

    @Test
    public void anEmptyFollowUpIsRefused() {
        Customers.signIn(Customers.WRITER);
        // Only id and username are set, which is enough to start the screen with an empty input.
        ClientUserDetailBean customer = new ClientUserDetailBean();
        customer.id = "7";
        customer.username = "郑雨";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomerFollowActivity.class);
        Activity follow = Host.start(intent.putExtra("data", customer));
        follow.findViewById(R.layout.include_right_text_button).performClick();
        // The refusal is reported by toast, and the screen must stay open afterwards.
        assertTrue(Host.until(() -> "请输入跟进内容".equals(Customers.toast()), 5000));
        assertFalse(follow.isFinishing());
    }

    @Test
    public void theAiTabShowsTheLastSevenOrFifteenDays() {
        Activity detail = Customers.detail(Customers.signIn(Customers.READER), true, "孙丽华");
        selectTab(detail, 3);
        ListView actions = detail.findViewById(R.id.list_view_statistic);
        // The statistics list fills asynchronously with the one document this customer viewed.
        assertTrue(Host.until(() -> actions.getAdapter().getCount() == 1, 5000));
        Customers.shows(detail, "五轴数控加工中心产品手册");
        Customers.shows(detail, "1次");
        LineChart chart = detail.findViewById(R.id.line_chart);
        // The default range is seven days, one point per day. Index 6 is the last day, and its y
        // of 1 matches the single "1次" view.
        assertEquals(7, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
        assertEquals(1f, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().get(6).getY(), 0f);

        // The time filter opens a popup window. Its 15-day option is reached through the shadow
        // application's latest popup.
        detail.findViewById(R.id.view_time_filter).performClick();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_15_day).performClick();
        // The chart reloads with one point per day, so 15 points means the new range was applied.
        assertTrue(Host.until(() -> ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size() == 15, 5000));
        Customers.shows(detail, "近15天");
    }

    @Test
    public void callsTheCustomer() {
        // The permissions are granted before the tap. The tap must then start ACTION_CALL with the
        // customer's number.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        Activity detail = Customers.detail(Customers.signIn(Customers.READER), true, "孙丽华");
        detail.findViewById(R.id.tv_btn_operation).performClick();
        Intent call = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700001102", call.getDataString());
    }

    @Test
    public void setsAPotentialCustomerAsCustomer() {
        HomeMainActivity home = Customers.signIn(Customers.WRITER);
        Customers.add("转为客户");
        // false stays on the potential customers list, where the newly added customer appears.
        Activity detail = Customers.detail(home, false, "转为客户");
        TextView setType = detail.findViewById(R.id.tv_set_customer_type);
        assertEquals("置为客户", setType.getText().toString());
        setType.performClick();
        // On this screen the button goes GONE after the change, unlike the earlier detail screen.
        assertTrue(Host.until(() -> setType.getVisibility() == View.GONE, 5000));
        assertEquals(1, Retrofits.api().searchClientList("转为客户").blockingFirst().data.getClientList().get(0).type);
    }
}
