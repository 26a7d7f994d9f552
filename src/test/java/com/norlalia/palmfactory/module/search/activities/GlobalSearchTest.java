/*
 * Drives the home page's global search, from the home screen into GlobalSearchActivity and its
 * result screen. search() opens the home page, taps its search bar and waits for a hot tag. The
 * tests then either submit a word, tap that tag, or open a file result. Results are checked as the
 * ordered texts of the screen: what each opens is asserted either as an activity or, for a data
 * folder, only as the recorded start intent. Services are bound before each test so that file
 * results can download.
 */
package com.norlalia.palmfactory.module.search.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.example.activities.ExampleDetailActivity;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.home.activities.CompanyDetailActivity;
import com.norlalia.palmfactory.module.home.fragments.HomeFragmentTest;
import com.norlalia.palmfactory.module.product.activities.ProductDetailMainActivity;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;
import com.norlalia.palmfactory.utils.FileTools;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The home page's search (on a screen tall enough for every row found) over products, cases, company and team items and the data centre, whose files it downloads and opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GlobalSearchTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Before
    public void services() {
        Screens.bindServices();
    }

    /**
     * search() keeps the home activity here as well as using it to open the search screen.
     */
    private Activity home;

    private Activity search() {
        home = HomeFragmentTest.home();
        home.findViewById(R.id.llSearch).performClick();
        Activity search = Host.next(home, 2000);
        assertTrue(String.valueOf(search), search instanceof GlobalSearchActivity);
        // The hot tag must be shown before the test goes on, because one test taps it.
        Screens.shows(search, "汽车零部件");
        return search;
    }

    @Test
    public void aWordFindsEveryKindOfContentAndOpensAProductOrADataFolder() {
        Activity search = search();
        Activity result = Screens.search(search, "五轴");
        assertTrue(String.valueOf(result), result instanceof GlobalSearchResultActivity);
        Screens.shows(result, "XH-V5 五轴加工中心");
        List<String> texts = Host.texts(result);
        assertTrue(texts.containsAll(Arrays.asList("产品资料", "XH-V5 五轴加工中心样本.pdf", "变速箱壳体五轴加工方案",
                "航空结构件高精加工", "星河智能荣获省级专精特新企业", "售后技术服务团队")));
        // Texts come in screen order, so the price being the next text shows it sits in the same
        // row as the product name.
        assertEquals("¥1280000", texts.get(texts.indexOf("XH-V5 五轴加工中心") + 1));
        // A team item without the word must not be found.
        assertFalse(texts.contains("华东销售团队"));

        Activity product = Screens.tapRow(result, "XH-V5 五轴加工中心");
        assertTrue(String.valueOf(product), product instanceof ProductDetailMainActivity);
        Screens.shows(product, "XH-V5 产品样本.pdf");

        // Data-folder results are opened by their text, and the started intent is read instead of
        // running the activity.
        Screens.tap(Screens.find(result.getWindow().getDecorView(), "产品资料"));
        Intent folder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.norlalia.palmfactory.module.data.activities.InfoCentreActivity", folder.getComponent().getClassName());
        // The folder is passed by its id and its title as string extras.
        assertEquals("1", folder.getStringExtra("id"));
        assertEquals("产品资料", folder.getStringExtra("title"));
    }

    @Test
    public void aTagFindsTheContentHoldingItAndOpensCasesAndCompanyItems() {
        Activity search = search();
        // Tapping a tag fills the query, and the separate search button then submits it.
        Screens.tap(Screens.find(search.getWindow().getDecorView(), "汽车零部件"));
        search.findViewById(R.id.tvSearch).performClick();
        Activity result = Host.next(search, 2000);
        Screens.shows(result, "星河智能华东生产基地投产");
        List<String> texts = Host.texts(result);
        assertTrue(texts.containsAll(Arrays.asList("某汽车零部件厂自动化产线改造", "变速箱壳体五轴加工方案", "XH-V850 立式加工中心", "华东销售团队")));
        // Content that does not hold the tag, even when it matches other words, is left out.
        assertFalse(texts.contains("航空结构件高精加工"));

        Activity example = Screens.tapRow(result, "变速箱壳体五轴加工方案");
        assertTrue(String.valueOf(example), example instanceof ExampleDetailActivity);
        Screens.shows(example, "变速箱壳体五轴加工方案");
        // The result screen stays underneath the case detail, so a company item can still be
        // tapped on it.
        Activity company = Screens.tapRow(result, "星河智能华东生产基地投产");
        assertTrue(String.valueOf(company), company instanceof CompanyDetailActivity);
        Screens.shows(company, "星河智能华东生产基地投产");
    }

    @Test
    public void aFileFoundIsDownloadedAndOpensInItsViewer() {
        Activity search = search();
        Activity viewer = Screens.tapRow(Screens.search(search, "目录"), "产品目录.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
        // The file is saved under the data-centre path built from the folder id, the display name
        // and the served name.
        assertEquals(FileTools.Companion.getInfoCentreFilePath("4", "产品目录.pdf", "catalogue.pdf"), viewer.getIntent().getStringExtra("path"));
    }
}
