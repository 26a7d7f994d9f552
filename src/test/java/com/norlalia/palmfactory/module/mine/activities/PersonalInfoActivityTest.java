/*
 * Tests the older mine page by routing to it with ARouter and hosting the returned fragment in a
 * bare FragmentActivity after a test user signs in. minePage waits for the user's name to appear.
 * myCard taps the user-info block, checks that PersonalInfoActivity opened and waits for its
 * WeChat id, so each card test starts from a loaded card. The tests cover copying the WeChat id,
 * sharing, the edit and more entries, and the QR-code screen, which is started directly by an
 * Intent.
 */
package com.norlalia.palmfactory.module.mine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.card.activities.Cards;
import com.norlalia.palmfactory.module.mine.MineTab;
import com.norlalia.palmfactory.module.mine.fragments.MineLatestFragment;
import com.norlalia.palmfactory.route.RouteUrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The older mine page, reached by its route /main/tab/mine, opens my card (PersonalInfoActivity)
 * and the titled page MineActivity; my card's QR code opens by its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signs in, then hosts the fragment the route gives, as the app's tab would. */
    private static FragmentActivity minePage() {
        SignIn.home("13800138003", "wuhao2024");
        // For a fragment route, ARouter's navigation() returns the fragment instance instead of
        // starting a screen, which is why the result is checked as MineLatestFragment.
        Object routed = ARouter.getInstance().build(RouteUrl.MAIN_TAB_MINE).navigation();
        assertTrue(String.valueOf(routed), routed instanceof MineLatestFragment);
        // A plain FragmentActivity stands in for the tab host. commitNow adds the fragment at
        // once, so its views exist before the wait for the user's name.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) routed).commitNow();
        assertTrue(Host.until(() -> Host.texts(host).contains("吴浩"), 5000));
        return host;
    }

    private static Activity myCard() {
        Activity card = MineTab.tap(minePage(), R.id.clUserInfo);
        assertTrue(String.valueOf(card), card instanceof PersonalInfoActivity);
        // The WeChat id arriving marks the card as loaded. On failure, the message lists the
        // card's texts.
        assertTrue(Host.texts(card).toString(), Host.until(() -> Host.texts(card).contains("wuhao_xh"), 5000));
        return card;
    }

    @Test
    public void myCardShowsMyDetailsAndCopiesTheWeChatId() {
        Activity card = myCard();
        assertTrue(Host.texts(card).containsAll(Arrays.asList("吴浩", "销售顾问", "星河智能装备有限公司", "13800138003",
                "0571-88861003", "wuhao@xinghe.example", "杭州市滨江区江南大道1000号")));

        card.findViewById(R.id.llWechat).performClick();
        // The copy goes to the system clipboard and is read back from the first item of its
        // primary clip.
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wuhao_xh", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCardSharesAsAMiniProgramWithAPictureOfIt() {
        Activity card = myCard();
        // The counts taken before the tap are the baseline, so each check looks for exactly one
        // new share picture and one more closed loading dialog.
        int pictures = Cards.sharePictures();
        int loadings = Cards.closed("加载中");
        card.findViewById(R.id.tvShare).performClick();
        assertTrue(Host.until(() -> Cards.sharePictures() == pictures + 1, 3000));
        assertTrue(Host.until(() -> Cards.closed("加载中") == loadings + 1, 3000)); // while the mini-program's parameters came
    }

    @Test
    public void myCardOpensTheEditor() {
        assertTrue(MineTab.tap(myCard(), R.id.tvEdit) instanceof EditPersonalInfoActivity);
    }

    @Test
    public void moreOpensTheTitledMinePage() {
        Activity mine = MineTab.tap(minePage(), R.id.slMore);
        assertTrue(String.valueOf(mine), mine instanceof MineActivity);
        assertTrue(Host.texts(mine).contains("我的"));
    }

    @Test
    public void theQrCodeOfMyCardIsShown() {
        SignIn.home("13800138003", "wuhao2024");
        // The QR screen is started directly after sign-in. Its image comes later, so the drawable
        // is waited for instead of read once.
        Activity code = Host.start(new Intent(RuntimeEnvironment.getApplication(), CodeDetailActivity.class));
        assertTrue(Host.texts(code).contains("二维码"));
        ImageView image = code.findViewById(R.id.imgCode);
        assertTrue(Host.until(() -> image.getDrawable() != null, 5000));
    }
}
