package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.host.Sms;
import com.norlalia.palmfactory.module.login.activities.LoginActivity1;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the customer screens' tests share. They read the first company's customers (陈立 signs
 * in) and add and change only the second company's (许婷), whose counts no other test checks.
 * 许婷 signs in with an SMS code, as another test changes her password.
 */
public final class Customers {

    public static final String[] READER = {"13800138001", "sales123"};
    public static final String[] WRITER = {"13900139004"};

    private Customers() {
    }

    /** Signs in with the password or, for a phone alone, with the code the server sends it. */
    public static HomeMainActivity signIn(String[] user) {
        if (user.length > 1) {
            return SignIn.home(user[0], user[1]);
        }
        try (Sms sms = Sms.listen()) {
            Activity login = Robolectric.buildActivity(LoginActivity1.class).setup().get();
            ((TextView) login.findViewById(R.id.edtPhone)).setText(user[0]);
            login.findViewById(R.id.btnGetCode).performClick();
            Activity verify = Host.next(login, 5000);
            ((TextView) verify.findViewById(R.id.icv_verify_code)).setText(sms.code(user[0], 5000));
            Activity home = Host.next(verify, 5000);
            assertTrue(String.valueOf(home), home instanceof HomeMainActivity);
            return (HomeMainActivity) home;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in and opens the customer tab, which lists potential customers first. */
    public static HomeMainActivity tab(String[] user) {
        return tab(signIn(user));
    }

    public static HomeMainActivity tab(HomeMainActivity home) {
        TabLayout tabs = home.findViewById(R.id.tb_title);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Host.until(() -> home.findViewById(R.id.lv_customer) != null, 5000));
        return home;
    }

    /** Opens the customer tab's customers (or potential customers) and the named one's detail. */
    public static Activity detail(HomeMainActivity home, boolean customers, String name) {
        tab(home);
        if (customers) {
            home.findViewById(R.id.tv_customer).performClick();
        }
        Activity detail = openRow(home, name);
        assertTrue(String.valueOf(detail), detail instanceof CustomerDetailActivity2);
        shows(detail, name);
        return detail;
    }

    /** Taps the list row of the named customer once the list shows it; returns the screen it opens. */
    public static Activity openRow(Activity home, String name) {
        ListView list = home.findViewById(R.id.lv_customer);
        int[] row = {-1};
        assertTrue(name, Host.until(() -> (row[0] = rowOf(list, name)) >= 0, 5000));
        list.performItemClick(null, row[0], row[0]);
        return Host.next(home, 5000);
    }

    /** The position of the named customer in the list, -1 if it is not there. */
    public static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CustomerBean) list.getAdapter().getItem(i)).username)) {
                return i;
            }
        }
        return -1;
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    public static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the screen shows the text. */
    public static void shows(Activity activity, String text) {
        assertTrue(text + " in " + Host.texts(activity), Host.until(() -> Host.texts(activity).contains(text), 5000));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Adds a potential customer of the signed-in user through the app's client, as test data. */
    public static CustomerBean add(String name) {
        Map<String, String> form = new HashMap<>();
        form.put("username", name);
        form.put("phone", "13600000000");
        form.put("type", "2");
        form.put("source", "2");
        Retrofits.api().addClientUser(form).blockingFirst();
        return Retrofits.api().searchClientList(name).blockingFirst().data.getClientList().get(0);
    }
}
