package com.norlalia.palmfactory.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.product.fragments.ProductFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ARouter, started by App, finds the generated route groups and autowired injectors. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /** The routed fragment loads from the server: start it before Retrofits is first built, as Retrofits keeps its URL. */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void aTabRouteGivesItsFragmentWithTheArgumentInjected() {
        Object routed = ARouter.getInstance().build(RouteUrl.MAIN_TAB_PRODUCT)
                .withString("searchTip", "搜索产品").navigation();
        assertTrue(String.valueOf(routed), routed instanceof ProductFragment);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, (Fragment) routed).commitNow();

        assertEquals("搜索产品", ((ProductFragment) routed).searchTip);
    }
}
