/*
 * Searches by name from the customer tab's search icon, signed in as the reader, whose company's
 * data the tests only read. Typing a fragment fills a RecyclerView of matches. Tapping one opens
 * the customer's detail. A name nobody has shows the empty view with no items.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching the company's customers and potential customers by name from the customer tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchCustomerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Signs in, opens the customer tab and taps search. The screen that opens must be the search
     * screen.
     */
    private static Activity search() {
        HomeMainActivity home = Customers.tab(Customers.READER);
        home.findViewById(R.id.iv_search).performClick();
        Activity search = Host.next(home, 5000);
        assertTrue(String.valueOf(search), search instanceof SearchCustomerActivity);
        return search;
    }

    @Test
    public void findsCustomersByNameAndOpensOne() {
        Activity search = search();
        ((TextView) search.findViewById(R.id.ed_input_content)).setText("丽");
        RecyclerView results = search.findViewById(R.id.tv_search_listview);
        // Results arrive asynchronously. The fragment "丽" must match exactly one of the company's
        // customers.
        assertTrue(Host.until(() -> results.getChildCount() == 1, 5000));
        Customers.shows(search, "孙丽华");
        // Each result carries its kind, here "客户" for a customer rather than a potential one.
        assertTrue(Host.texts(search).contains("客户"));

        results.getChildAt(0).performClick();
        Activity detail = Host.next(search, 5000);
        assertTrue(String.valueOf(detail), detail instanceof CustomerDetailActivity2);
        Customers.shows(detail, "孙丽华");
    }

    @Test
    public void aNameNobodyHasShowsTheEmptyView() {
        Activity search = search();
        ((TextView) search.findViewById(R.id.ed_input_content)).setText("无此客户");
        View empty = search.findViewById(R.id.view_search_result_empty);
        assertTrue(Host.until(() -> empty.getVisibility() == View.VISIBLE, 5000));
        // The empty view is backed by an adapter with no items, not by hidden rows.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.tv_search_listview)).getAdapter().getItemCount());
    }
}
