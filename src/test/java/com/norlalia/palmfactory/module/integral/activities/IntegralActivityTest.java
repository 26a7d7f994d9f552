/*
 * Drives the points screens of the mine tab against the server that Host.server starts once per
 * class. Each test logs a user in through MineTab.open and taps into IntegralActivity, then judges
 * the screen by the list of texts Host.texts reads from it. points() and gift() chain that
 * navigation so that exchange tests begin on IntegralExchangeActivity with the gift's title
 * already shown, and exchange() clears the toasts before clicking. Balance checks read me() before
 * and after the click, so they do not depend on how many points a user started with.
 */
package com.norlalia.palmfactory.module.integral.activities;

import static com.norlalia.palmfactory.module.mine.MineTab.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.mine.MineTab;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Points (叮叮咚积分) from the mine tab: level and progress, rules, gifts and their exchange, and
 * the points record. Exchanges change a user's points, so they are checked as differences. The
 * screen is a tall phone's, so that the whole gift list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class IntegralActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Logs in and taps the points entry; the instance check puts the screen that actually opened
     * into the failure message, or "null" if none did.
     */
    private static Activity points(String phone, String password, String name) {
        Activity screen = MineTab.tap(MineTab.open(phone, password, name), R.id.llIntegral1);
        assertTrue(String.valueOf(screen), screen instanceof IntegralActivity);
        return screen;
    }

    /** The exchange screen of a gift, from the gift list, once it shows the gift. */
    private static Activity gift(String phone, String password, String name, String title) {
        Activity gifts = MineTab.tap(points(phone, password, name), R.id.llIntegralExchange);
        // The gift list must show the title before the row can be tapped by that text.
        assertTrue(Host.until(() -> Host.texts(gifts).contains(title), 5000));
        MineTab.tap(gifts, title);
        Activity exchange = Host.next(gifts, 2000);
        assertTrue(String.valueOf(exchange), exchange instanceof IntegralExchangeActivity);
        // The exchange screen is also awaited on the title, so callers read its price and button
        // only after its details have arrived.
        assertTrue(Host.until(() -> Host.texts(exchange).contains(title), 5000));
        return exchange;
    }

    private static void exchange(Activity screen, String answer) {
        // Clearing first means a toast left by an earlier exchange on the same screen, as in the
        // daily-limit test, cannot satisfy the wait.
        ShadowToast.reset();
        screen.findViewById(R.id.btnExchange).performClick();
        // The message carries the last toast, so a refusal worded differently shows up in the
        // failure.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Host.until(() -> answer.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void showsMyLevelProgressAndTheRecommendedGifts() {
        Activity screen = points("13800138003", "wuhao2024", "吴浩");
        IndicatorSeekBar progress = screen.findViewById(R.id.seekBar);
        // The seek bar's range is set from the server reply, so its maximum is awaited; the texts
        // checked below agree with it, 120 shown and 880.0 still needed, 120 + 880 = 1000.
        assertTrue(Host.until(() -> progress.getMax() == 1000f, 5000));
        assertEquals(0f, progress.getMin(), 0);
        // Waiting for the first recommended gift makes the snapshot on the next line include the
        // gifts, not only the level.
        assertTrue(Host.until(() -> Host.texts(screen).contains("定制保温杯"), 5000));
        List<String> texts = Host.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("120", "还差880.0积分升级至菜鸟", "蓝牙耳机", "1500积分")));
        // The recommendation leaves out 咖啡券, which the full gift list does show, and 医用口罩礼盒, which
        // neither list shows.
        assertFalse(texts.contains("咖啡券"));
        assertFalse(texts.contains("医用口罩礼盒"));
    }

    @Test
    public void theRulesPageOpensWithMyToken() {
        Activity screen = points("13800138003", "wuhao2024", "吴浩");
        // The rules link is the title bar's right-hand text.
        Activity rules = MineTab.tap(screen, R.id.qmui_right_text);
        assertTrue(String.valueOf(rules), rules instanceof IntegralRulesActivity);
        // The expected address ends with the token UserManager holds after this login, so the
        // rules page must be opened for this user.
        assertEquals("https://web2.shop.example/webview/interule/point_rules.html?token=" + UserManager.Companion.getIns().getToken(),
                shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theGiftListShowsTheCompanysGiftsByPriority() {
        Activity gifts = MineTab.tap(points("13800138003", "wuhao2024", "吴浩"), R.id.llIntegralExchange);
        assertTrue(String.valueOf(gifts), gifts instanceof IntegralGiftActivity);
        assertTrue(Host.until(() -> Host.texts(gifts).contains("咖啡券"), 5000));
        List<String> texts = Host.texts(gifts);
        List<String> titles = Arrays.asList("定制保温杯", "蓝牙耳机", "星河纪念U盘", "咖啡券");
        // retainAll keeps only the known gift titles, in screen order, so the equality checks both
        // which gifts appear and their order; the two titles missing from the expected list must
        // not be shown at all.
        texts.retainAll(Arrays.asList("定制保温杯", "蓝牙耳机", "星河纪念U盘", "咖啡券", "医用口罩礼盒", "定制笔记本"));
        assertEquals(titles, texts);
    }

    @Test
    public void anExchangeTakesTheGiftsPointsFromMe() {
        // The button shows the price of 300, which is subtracted from the balance read just before
        // the click.
        Activity screen = gift("13800138001", "sales123", "陈立", "定制保温杯");
        assertTrue(Host.texts(screen).contains("300积分兑换"));
        double before = me().getUseinte();
        exchange(screen, "兑换成功");
        // Comparing against the balance read before the click keeps the check independent of the
        // user's starting points.
        assertEquals(before - 300, me().getUseinte(), 0);
    }

    @Test
    public void anExchangeBeyondMyPointsIsRefused() {
        // The same cup is offered to a user who holds too few points, so the server answers 积分不足
        // and the balance must not move.
        Activity screen = gift("13800138003", "wuhao2024", "吴浩", "定制保温杯");
        double before = me().getUseinte();
        exchange(screen, "积分不足");
        assertEquals(before, me().getUseinte(), 0);
    }

    @Test
    public void aGiftOutOfStockIsRefused() {
        // Only the refusal toast is asserted here; no balance is compared.
        exchange(gift("13800138003", "wuhao2024", "吴浩", "星河纪念U盘"), "库存不足");
    }

    @Test
    public void aGiftPastItsDailyLimitIsRefused() {
        // The first exchange succeeds, and a second click on the same screen must get the
        // daily-limit message, so both exchanges happen in one test.
        Activity screen = gift("13800138002", "zhoumin88", "周敏", "咖啡券");
        exchange(screen, "兑换成功");
        exchange(screen, "超过礼品当日上限");
    }

    @Test
    public void theRecordShowsThisMonthsPointsByKindAndMyRecords() {
        // The record screen opens from the clGift area of the points screen.
        Activity record = MineTab.tap(points("13800138001", "sales123", "陈立"), R.id.clGift);
        assertTrue(String.valueOf(record), record instanceof IntegralRecordActivity);
        // These are the labels and figures in on-screen order: a total of 15, then each kind with
        // its points, 5 + 10 + 0 = 15. indexOfSubList requires them to be adjacent and in this
        // order.
        List<String> gained = Arrays.asList("15", "总积分", "打卡签到", "5", "分享素材", "10", "介绍客户", "0");
        // Both the monthly figures and a +5 record must be on screen before the +10 record is
        // checked directly.
        assertTrue(Host.texts(record).toString(), Host.until(() -> Collections.indexOfSubList(Host.texts(record), gained) >= 0
                && Host.texts(record).contains("+5"), 5000));
        assertTrue(Host.texts(record).contains("+10"));
    }

    @Test
    public void theRecordFilteredByUseShowsOnlyPointsUsed() {
        Activity record = MineTab.tap(points("13800138001", "sales123", "陈立"), R.id.clGift);
        // Waiting for +5 first proves the unfiltered list had loaded, so its later absence shows
        // the filter took effect.
        assertTrue(Host.until(() -> Host.texts(record).contains("+5"), 5000));
        record.findViewById(R.id.tvSelect).performClick();
        // The filter choices sit in a popup window that Robolectric tracks on the application; the
        // consume item is clicked in that window's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvConsume).performClick();

        assertTrue(Host.texts(record).toString(), Host.until(() -> Host.texts(record).contains("-1500"), 5000));
        assertTrue(Host.texts(record).contains("兑换蓝牙耳机"));
        // The earning seen before filtering has gone, so the list was replaced rather than
        // appended to.
        assertFalse(Host.texts(record).contains("+5"));
    }
}
