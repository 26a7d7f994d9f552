/*
 * Robolectric tests for the older home page, a fragment that the home-tab route gives instead of
 * starting a screen. home() signs in, routes to RouteUrl.MAIN_TAB_HOME, and places the returned
 * HomeFragment in a bare TabHost activity. It then waits for the case module. Tests tap the module
 * grid, a module item, the banner, and the case module's "换一换" and "分享" controls. texts() reads
 * the case module's summary line for checking.
 */
package com.norlalia.palmfactory.module.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.base.activities.BaseActivity;
import com.norlalia.palmfactory.module.example.activities.ExampleDetailActivity;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.home.activities.CompanyIntroduceActivity;
import com.norlalia.palmfactory.module.home.activities.TeamDetailActivity;
import com.norlalia.palmfactory.route.RouteUrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The older home page, reached by its tab route: module grid, content modules, cases, banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** A tab host of the app's kind (a BaseActivity) holding what a route gives in its container. */
    public static class TabHost extends BaseActivity {
        @Override
        protected int layoutId() {
            // The layout is borrowed for its R.id.ui_container, where home() adds the fragment.
            // initView and initData do nothing, so everything shown comes from the fragment.
            return R.layout.activity_product_list;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    /** Signs in, then shows the home tab's route in a tab host. */
    public static TabHost home() {
        // This is called for the sign-in; the home screen it returns is not used.
        SignIn.home("13800138001", "sales123");
        // A fragment route's navigation() returns the fragment instance. The "searchTip" argument
        // is later expected to be shown as "搜索".
        Object routed = ARouter.getInstance().build(RouteUrl.MAIN_TAB_HOME).withString("searchTip", "搜索").navigation();
        assertTrue(String.valueOf(routed), routed instanceof HomeFragment);
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        // commitNow adds the fragment at once, so its views exist before the wait below starts.
        host.getSupportFragmentManager().beginTransaction().add(R.id.ui_container, (Fragment) routed).commitNow();
        Screens.shows(host, "行业案例");
        return host;
    }

    @Test
    public void showsTheModuleGridAndTheContentModules() {
        TabHost home = home();
        List<String> texts = Host.texts(home);
        assertTrue(texts.containsAll(java.util.Arrays.asList("搜索", "公司介绍", "了解星河", "团队介绍", "公司案例", "公司产品",
                "公司动态", "星河智能华东生产基地投产", "团队风采", "售后技术服务团队", "华东销售团队")));
        // The text right after the "行业案例" heading is the case summary, which starts with the
        // bracketed title of the case shown first.
        assertTrue(texts.get(texts.indexOf("行业案例") + 1).startsWith("[航空结构件高精加工]"));

        Screens.tap(Screens.find(home.getWindow().getDecorView(), "公司产品"));
        // Tapping "公司产品" must start no screen within a short 300 wait.
        assertEquals(null, Host.next(home, 300));
        Screens.tap(Screens.find(home.getWindow().getDecorView(), "公司介绍"));
        Activity company = Host.next(home, 2000);
        assertTrue(String.valueOf(company), company instanceof CompanyIntroduceActivity);
        Screens.shows(company, "公司介绍");
    }

    @Test
    public void aModulesItemAndABannerOpenTheirDetail() {
        TabHost home = home();
        Activity team = Screens.tapRow(home, "售后技术服务团队");
        assertTrue(String.valueOf(team), team instanceof TeamDetailActivity);
        Screens.shows(team, "售后技术服务团队");

        // The banner's first child is its ViewPager, and clicking the pager's first page opens the
        // case it shows.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Activity example = Host.next(home, 2000);
        assertTrue(String.valueOf(example), example instanceof ExampleDetailActivity);
        Screens.shows(example, "某汽车零部件厂自动化产线改造");
    }

    @Test
    public void theCaseModulePagesThroughTheCasesAndSharesTheShownOne() {
        TabHost home = home();
        View next = Screens.find(home.getWindow().getDecorView(), "换一换");
        next.performClick();
        // Each "换一换" shows the next case. The title goes from the aerospace case to the gearbox
        // case, then the auto-parts case, and the third click returns to the aerospace case, a
        // cycle of three.
        assertTrue(Host.until(() -> texts(home).startsWith("[变速箱壳体五轴加工方案]"), 5000));
        next.performClick();
        assertTrue(Host.until(() -> texts(home).startsWith("[某汽车零部件厂自动化产线改造]"), 5000));
        next.performClick();
        assertTrue(Host.until(() -> texts(home).startsWith("[航空结构件高精加工]"), 5000));

        // performClick is called on the found label itself, so the "分享" text view must carry the
        // listener.
        Screens.find(home.getWindow().getDecorView(), "分享").performClick();
        Screens.tapInDialog("朋友圈");
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After sharing, the tab host is still open.
        assertFalse(home.isFinishing());
    }

    /** The case module's summary. */
    private static String texts(Activity home) {
        List<String> texts = Host.texts(home);
        // The summary is the text right after the "行业案例" heading, the same place the first test
        // reads.
        return texts.get(texts.indexOf("行业案例") + 1);
    }
}
