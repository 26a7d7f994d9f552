/*
 * Drives the home screen under Robolectric against the server Host starts. A sign-in opens
 * HomeMainActivity. Each step then taps a tab through the TabLayout's inner strip, waits for
 * server text to appear, and checks which fragment the support FragmentManager shows. shown finds
 * the visible fragment and tap clicks a tab and polls the screen's texts. Both tests depend on
 * Host.server having run once before the class.
 */
package com.norlalia.palmfactory.nmodule.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.marketing.MarketingFragment;
import com.norlalia.palmfactory.module.mine.fragments.MineLatestFragment1;
import com.norlalia.palmfactory.module.statistics.fragments.InTimeFragment;
import com.norlalia.palmfactory.module.statistics.fragments.StatisticsFragment;
import com.norlalia.palmfactory.nmodule.home.fragment.CustomerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home screen's four tabs, each with what the server holds for the team leader's company. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainActivityTest {

    /**
     * Runs once before any test so that sign-in and each tab's loads have a server to answer them.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The fragment the manager shows, null if none. */
    private static Fragment shown(FragmentManager fm) {
        // Returns the first visible fragment in the manager's list. For nested pages, as on the
        // statistics tab, the caller passes a child manager to reach the inner one.
        for (Fragment f : fm.getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Taps the tab and waits until the screen shows the text. */
    private static void tap(HomeMainActivity home, int tab, String expected) {
        // TabLayout keeps its tab views inside a single child strip, so child 0 is that strip and
        // tab indexes its tabs from 0.
        TabLayout tabs = home.findViewById(R.id.tb_title);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        // The failure message lists every text on screen, so a wrong page shows what it held
        // instead.
        assertTrue(expected + " in " + Host.texts(home), Host.until(() -> Host.texts(home).contains(expected), 5000));
    }

    @Test
    public void opensOnMarketingWithTheServersData() {
        HomeMainActivity home = SignIn.home("13800138001", "sales123");

        // Marketing is the tab shown first. Its content comes from the server, so one entry is
        // awaited before the fragment is checked.
        assertTrue(Host.until(() -> Host.texts(home).contains("五轴数控加工中心产品手册 详情>>>"), 5000));
        assertTrue(shown(home.getSupportFragmentManager()) instanceof MarketingFragment);
        List<String> texts = Host.texts(home);
        assertTrue(texts.contains("星河智能装备有限公司"));
        // A figure is read as the text just before its label in the screen's text order; both
        // totals are expected to be 3.
        assertEquals("3", texts.get(texts.indexOf("客户总数") - 1));
        assertEquals("3", texts.get(texts.indexOf("潜客人数") - 1));
    }

    @Test
    public void switchesAmongItsFourTabs() {
        HomeMainActivity home = SignIn.home("13800138001", "sales123");
        FragmentManager fm = home.getSupportFragmentManager();

        // Tabs go 1, 2, 3 and back to 0. Each waits for server text before the fragment check, so
        // a slow load fails the wait rather than the type check.
        tap(home, 1, "共3位客户");
        assertTrue(shown(fm) instanceof CustomerFragment);
        assertTrue(Host.texts(home).contains("何强"));

        tap(home, 2, "在陈立分享的《五轴数控加工中心产品手册》上停留了86秒");
        assertTrue(shown(fm) instanceof StatisticsFragment);
        // The statistics tab holds its own pages, and the visible one in its child manager must be
        // InTimeFragment.
        assertTrue(shown(shown(fm).getChildFragmentManager()) instanceof InTimeFragment);

        tap(home, 3, "销售总监");
        assertTrue(shown(fm) instanceof MineLatestFragment1);
        assertTrue(Host.texts(home).contains("陈立"));

        // Coming back to tab 0 must show the marketing fragment again.
        tap(home, 0, "星河智能装备有限公司");
        assertTrue(shown(fm) instanceof MarketingFragment);
    }
}
