/*
 * Starts two screens directly with explicit intents. The first test adds a potential customer as
 * the writer and opens the earlier detail screen with the customer and type 2. It sets the
 * customer as a customer, checks the server's record, then opens the edit form from the avatar.
 * The second test checks only the fragment the shell hosts.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;
import com.norlalia.palmfactory.nmodule.home.fragment.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The earlier detail screen and the detail shell, which nothing starts: reached by their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivity1Test {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the test server once for the class, before any test signs in.
        Host.server();
    }

    @Test
    public void showsAPotentialCustomerSetsItAsCustomerAndEditsIt() {
        // The writer signs in because this test creates and changes data.
        Customers.signIn(Customers.WRITER);
        CustomerBean customer = Customers.add("早期详情客户");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity1.class);
        // customerType 2 matches the type field that Customers.add sends for a potential customer.
        Activity detail = Host.start(intent.putExtra("data", customer).putExtra("customerType", 2));
        Customers.shows(detail, "早期详情客户");
        Customers.shows(detail, "手动添加");

        TextView setType = detail.findViewById(R.id.tv_set_customer_type);
        assertEquals("置为客户", setType.getText().toString());
        setType.performClick();
        // This screen hides the button by making it INVISIBLE once the change succeeds.
        assertTrue(Host.until(() -> setType.getVisibility() == View.INVISIBLE, 5000));
        // Asks the server directly, so the check does not rely on the screen. The first search hit
        // must now have type 1.
        assertEquals(1, Retrofits.api().searchClientList("早期详情客户").blockingFirst().data.getClientList().get(0).type);

        // Tapping the avatar opens the customer form for editing.
        detail.findViewById(R.id.iv_head_image).performClick();
        Activity form = Host.next(detail, 5000);
        assertTrue(String.valueOf(form), form instanceof AddCustomerActivity);
        // The form loads the record asynchronously, so the test polls until it shows the phone
        // that Customers.add stored.
        assertTrue(Host.until(() -> "13600000000".equals(((TextView) form.findViewById(R.id.et_customer_phone)).getText().toString()), 5000));
    }

    @Test
    public void theShellShowsItsFragment() {
        Activity shell = Host.start(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class));
        // The shell puts a HomeFragment into its ui_container.
        assertTrue(((CustomerDetailActivity) shell).getSupportFragmentManager().findFragmentById(R.id.ui_container) instanceof HomeFragment);
    }
}
