/*
 * Signs in on the mine tab, checks the card's position and company texts, and then taps each entry
 * of this module in turn, checking the type of screen each one opens. MineTab.tap clicks the view
 * and returns the next started activity, so every entry is tapped from the same home. The
 * company-query entry also has its WebView's last loaded URL compared with a fixed address.
 */
package com.norlalia.palmfactory.module.mine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.integral.activities.IntegralActivity;
import com.norlalia.palmfactory.module.mine.MineTab;
import com.norlalia.palmfactory.module.mine.activities.EditPersonalInfoActivity;
import com.norlalia.palmfactory.module.mine.activities.InfoQueryActivity;
import com.norlalia.palmfactory.module.setting.activities.SettingActivity;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The mine tab: my card from the server, and the entries of this module opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineLatestFragment1Test {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void showsMyCardAndEachEntryOpensItsScreen() {
        HomeMainActivity home = MineTab.open("13800138003", "wuhao2024", "吴浩");
        List<String> texts = Host.texts(home);
        // Both texts come from the card the server holds. On failure, the message lists all of
        // home's texts.
        assertTrue(texts.toString(), texts.contains("销售顾问") && texts.contains("星河智能装备有限公司"));

        // Each tap reads only the screen started by that click, so the order of the entries does
        // not matter.
        assertTrue(MineTab.tap(home, R.id.ll_setting_panel) instanceof SettingActivity);
        assertTrue(MineTab.tap(home, R.id.rl_mine_edit_info1) instanceof EditPersonalInfoActivity);
        assertTrue(MineTab.tap(home, R.id.llIntegral1) instanceof IntegralActivity);
        // The business-registration query is an outside page, opened at the URL the tab gives.
        Activity query = MineTab.tap(home, R.id.slCompanyQuery1);
        assertTrue(String.valueOf(query), query instanceof InfoQueryActivity);
        // getLastLoadedUrl is the shadow WebView's record of the URL that was loaded.
        assertEquals("https://web2.app-host.example/api/gongshang/index.html",
                shadowOf((WebView) query.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
