/*
 * Tests the customer form in add and edit modes, plus its input checks, with the account from
 * Customers.WRITER. type and text set and read TextViews by id. pickArea retries opening the area
 * dialog until it shows, then presses a fixed child of its title bar. After a save, the tests
 * check the toast and the list or detail screen, then read the customer back through
 * Retrofits.api() blocking calls to check what the server stored.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.customer.entity.EditClientUserDetailResp;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding a customer by hand from the customer tab, editing one from its detail, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared server once before all tests.
        Host.server();
    }

    private static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Picks the first province, city and district the area list offers. */
    private static void pickArea(Activity form) {
        // The area data may still be loading, so the click is repeated inside the poll until a
        // dialog is showing.
        assertTrue(Host.until(() -> {
            form.findViewById(R.id.tv_customer_area).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 5000));
        // The title bar is the first child of the dialog's content view. The view at index 2 of
        // its first child is clicked to accept the entries the columns start on.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) titleBar.getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void addsACustomerByHand() {
        HomeMainActivity home = Customers.tab(Customers.WRITER);
        home.findViewById(R.id.iv_add).performClick();
        // The add menu is a popup window, and its view_add entry opens the form.
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_add).performClick();
        Activity form = Host.next(home, 5000);
        assertTrue(String.valueOf(form), form instanceof AddCustomerActivity);

        type(form, R.id.et_customer_name, "手动客户");
        type(form, R.id.et_customer_phone, "13655556666");
        form.findViewById(R.id.tv_customer_sex).performClick();
        // tv_box in the sex dialog is the choice that later reads "男" on the form and is stored as
        // sex 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_box).performClick();
        form.findViewById(R.id.tv_customer_birthday).performClick();
        ViewGroup picker = (ViewGroup) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).setValue(1985);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        pickArea(form);
        type(form, R.id.et_follow_input_text, "关注超声设备");
        assertEquals("男", text(form, R.id.tv_customer_sex));
        assertEquals("浙江省杭州市滨江区", text(form, R.id.tv_customer_area));

        // The save button is looked up with a layout id used as a view id.
        form.findViewById(R.layout.include_right_text_button1).performClick();
        assertTrue(Host.until(form::isFinishing, 5000));
        assertEquals("添加成功", Customers.toast());
        Customers.back(home, form);
        Customers.shows(home, "手动客户");
        assertTrue(Host.texts(home).contains("来自手动添加"));

        // The blocking API reads check the stored values, not just the screen: type 2 for a
        // hand-added customer and region 330108 from the picked area.
        CustomerBean added = Retrofits.api().searchClientList("手动客户").blockingFirst().data.getClientList().get(0);
        EditClientUserDetailResp.ClientDetailBean held = Retrofits.api().getEditClientUserDetail(added.id).blockingFirst().data.clientDetail;
        assertEquals(2, added.type);
        assertEquals("13655556666", held.phone);
        assertEquals(1, held.sex);
        assertTrue(held.birthday, held.birthday.startsWith("1985-"));
        assertEquals("330108", held.regionid);
        assertEquals("关注超声设备", held.remark);
    }

    @Test
    public void editsACustomerFromItsDetail() {
        HomeMainActivity home = Customers.signIn(Customers.WRITER);
        Customers.add("待编辑客户");
        Activity detail = Customers.openRow(Customers.tab(home), "待编辑客户");
        Customers.shows(detail, "待编辑客户");
        detail.findViewById(R.id.iv_head_image).performClick();
        Activity form = Host.next(detail, 5000);
        assertTrue(String.valueOf(form), form instanceof AddCustomerActivity);
        // The form fills from the stored customer asynchronously. Waiting for the phone ensures
        // the fill is finished before any field is typed.
        assertTrue(Host.until(() -> "13600000000".equals(text(form, R.id.et_customer_phone)), 5000));
        assertEquals("待编辑客户", text(form, R.id.et_customer_name));

        type(form, R.id.et_customer_name, "已编辑客户");
        type(form, R.id.et_customer_remark_name, "王主任");
        pickArea(form);
        form.findViewById(R.layout.include_right_text_button1).performClick();
        assertTrue(Host.until(form::isFinishing, 5000));
        assertEquals("修改成功", Customers.toast());
        Customers.back(detail, form);
        Customers.shows(detail, "已编辑客户");

        // Reopening the form must show the saved area and remark name, proving both were stored.
        detail.findViewById(R.id.iv_head_image).performClick();
        Activity again = Host.next(detail, 5000);
        assertTrue(Host.until(() -> "浙江省杭州市滨江区".equals(text(again, R.id.tv_customer_area)), 5000));
        assertEquals("王主任", text(again, R.id.et_customer_remark_name));
    }

    @Test
    public void refusesAFormWithoutNameOrPhoneOrWithALongRemark() {
        Customers.signIn(Customers.WRITER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomerActivity.class);
        // Started directly with source 2 and customerType as the string "2", without going through
        // the tab.
        intent.putExtra("source", 2);
        intent.putExtra("customerType", "2");
        Activity form = Host.start(intent);
        form.findViewById(R.layout.include_right_text_button1).performClick();
        assertEquals("请输入姓名", Customers.toast());
        type(form, R.id.et_customer_name, "没填手机");
        form.findViewById(R.layout.include_right_text_button1).performClick();
        assertEquals("请输入手机号", Customers.toast());
        type(form, R.id.et_customer_phone, "13600001111");
        // new char[141] holds 141 '\0' characters, each replaced by '长'. That is one character
        // over the 140 limit named in the toast.
        type(form, R.id.et_follow_input_text, new String(new char[141]).replace('\0', '长'));
        form.findViewById(R.layout.include_right_text_button1).performClick();
        assertEquals("备注不能超过140个字符", Customers.toast());
        assertFalse(form.isFinishing());
        // None of the refused saves reached the server.
        assertTrue(Retrofits.api().searchClientList("没填手机").blockingFirst().data.getClientList().isEmpty());
    }
}
