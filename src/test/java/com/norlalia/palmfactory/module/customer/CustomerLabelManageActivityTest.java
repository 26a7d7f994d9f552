/*
 * Manages a customer's labels in two ways. The first test reaches the label screen from a new
 * customer's labels tab. There it picks a library chip, adds a custom label, saves, and checks
 * that the detail screen shows both labels once the result is handed back. The second test starts
 * the screen directly and checks three refusals: an empty label, an existing one, and saving with
 * nothing chosen. The chip helper polls a chip group until the named label appears, because the
 * library loads asynchronously.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a customer's labels from the company's library, adding a custom one, and saving them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLabelManageActivityTest {

    /** The id the screen gives its 保存 button. */
    private static final int SAVE = 12425;

    @BeforeClass
    public static void server() throws Exception {
        // Starts the test server once for the class, before any test signs in.
        Host.server();
    }

    /** The chip showing the label's name in the group, once the library has loaded; null if none. */
    private static View chip(Activity manage, int group, String name) {
        // The group is looked up once, and the same ViewGroup is rescanned on each poll.
        ViewGroup chips = manage.findViewById(group);
        // A one-element array lets the lambda store the match it finds.
        View[] found = {null};
        // The result of until is ignored. If nothing matches within 3000 ms, the null in found[0]
        // is returned.
        Host.until(() -> {
            for (int i = 0; i < chips.getChildCount(); i++) {
                // Each chip holds its name in a tv_label_name child.
                TextView label = chips.getChildAt(i).findViewById(R.id.tv_label_name);
                // The loop does not stop at a match, so with duplicate names the last chip wins.
                if (name.equals(label.getText().toString())) {
                    found[0] = chips.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 3000);
        return found[0];
    }

    /**
     * Opens the custom-label input, types the name and taps add. An empty or known name is
     * reported by toast.
     */
    private static void addCustom(Activity manage, String name) {
        manage.findViewById(R.id.view_add_custom_label).performClick();
        ((TextView) manage.findViewById(R.id.et_custom_label)).setText(name);
        manage.findViewById(R.id.tv_add_input_label).performClick();
    }

    @Test
    public void picksAndAddsLabelsThatTheLabelsTabThenShows() {
        HomeMainActivity home = Customers.signIn(Customers.WRITER);
        Customers.add("标签客户");
        Activity detail = Customers.detail(home, false, "标签客户");
        ((TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(2).select();
        detail.findViewById(R.id.view_label).performClick();
        Activity manage = Host.next(detail, 5000);
        assertTrue(String.valueOf(manage), manage instanceof CustomerLabelManageActivity);

        // Tapping a chip in the library group adds that label to the customer's chosen group, as
        // the later check shows.
        chip(manage, R.id.flex_box_layout_mine, "关注售后").performClick();
        addCustom(manage, "三甲医院");
        assertTrue(chip(manage, R.id.flex_box_layout_user, "三甲医院") != null);
        assertTrue(chip(manage, R.id.flex_box_layout_user, "关注售后") != null);
        // Save is reached through a fixed id rather than a resource id.
        manage.findViewById(SAVE).performClick();
        // Saving is asynchronous. The screen finishes only after the server accepts the labels.
        assertTrue(Host.until(manage::isFinishing, 5000));
        assertEquals("保存成功", Customers.toast());

        // Handing back the result makes the detail screen reload its labels.
        Customers.back(detail, manage);
        Customers.shows(detail, "三甲医院");
        Customers.shows(detail, "关注售后");
    }

    @Test
    public void refusesAnEmptyOrKnownLabelAndSavingNone() {
        Customers.signIn(Customers.WRITER);
        // Customers.add supplies a bean with the server's id for the intent.
        CustomerBean customer = Customers.add("无标签客户");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerLabelManageActivity.class);
        Activity manage = Host.start(intent.putExtra("data", customer));
        // Waiting for a known library label ensures the library has loaded before the refusals are
        // tried.
        assertTrue(chip(manage, R.id.flex_box_layout_like, "重点医院") != null);

        addCustom(manage, "");
        assertEquals("输入内容为空！", Customers.toast());
        addCustom(manage, "重点医院");
        assertEquals("添加的标签已经存在！", Customers.toast());
        manage.findViewById(SAVE).performClick();
        assertEquals("请选择标签！", Customers.toast());
        // None of the three refusals closes the screen.
        assertFalse(manage.isFinishing());
    }
}
