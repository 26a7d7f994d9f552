/*
 * Exercises the company-products flow, from the mine page's product list into categories, product
 * detail pages, sharing, collecting, downloading and search. products() and detail(name) are
 * chained helpers: each opens one screen deeper and waits for a known name, so every test starts
 * from a loaded screen. Services are bound before every test, because the detail page starts
 * GlobalDownloadService. That service is then run by hand with the recorded intent. Downloads are
 * judged by saved(), which compares the saved file byte for byte with the server fixture of the
 * same name.
 */
package com.norlalia.palmfactory.module.product.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.mine.fragments.ProductListActivity;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;
import com.norlalia.palmfactory.service.GlobalDownloadService;
import com.norlalia.palmfactory.service.bean.FileBean;
import com.norlalia.palmfactory.utils.FileTools;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Company products: the product page, a category's products, a product's pages, share, collect, download all, a file opened, search. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Before
    public void services() {
        // Binding runs before each test, so any screen that talks to the app's services finds them
        // connected.
        Screens.bindServices();
    }

    private static Activity products() {
        // The product list is opened from the mine page's company-products entry and is ready once
        // a known product row shows.
        Activity list = Screens.fromMine(R.id.ll_company_produject);
        assertTrue(String.valueOf(list), list instanceof ProductListActivity);
        Screens.shows(list, "XH-R10 搬运机器人");
        return list;
    }

    private static Activity detail(String name) {
        Activity detail = Screens.tapRow(products(), name);
        assertTrue(String.valueOf(detail), detail instanceof ProductDetailMainActivity);
        Screens.shows(detail, name);
        return detail;
    }

    @Test
    public void theProductPageShowsThePushedProductsAndCategories() {
        Activity list = products();
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("公司产品", "搜索", "数控机床", "高精高效", "XH-V5 五轴加工中心")));
        // Only products pushed to the page appear, so a product that exists but is not pushed must
        // be missing.
        assertFalse(Host.texts(list).contains("NS-U1 便携超声"));
        // Two categories are expected, and the adapter count is checked so that rows scrolled out
        // of view still count.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvProductClassify)).getAdapter().getItemCount());
    }

    @Test
    public void aCategoryListsItsSubCategoriesAndTheirProducts() {
        Activity list = products();
        RecyclerView categories = list.findViewById(R.id.rvProductClassify);
        // The first category row is tapped directly, because category rows are found by position
        // here rather than by their text.
        categories.getChildAt(0).performClick();
        Activity category = Host.next(list, 2000);
        assertTrue(String.valueOf(category), category instanceof ProductClassifyDetailActivity);
        Screens.shows(category, "XH-V7 五轴加工中心");
        assertTrue(Host.texts(category).containsAll(java.util.Arrays.asList("数控机床", "五轴加工中心", "立式加工中心", "XH-V5 五轴加工中心", "¥1280000")));

        // Picking the second sub-category swaps the product list, so a product from the first
        // sub-category must disappear.
        Screens.tap(Screens.find(category.getWindow().getDecorView(), "立式加工中心"));
        Screens.shows(category, "XH-V850 立式加工中心");
        assertFalse(Host.texts(category).contains("XH-V5 五轴加工中心"));

        // The advertisement image opens a product detail page, here for the five-axis product.
        category.findViewById(R.id.imgAd).performClick();
        Activity advertised = Host.next(category, 2000);
        assertTrue(String.valueOf(advertised), advertised instanceof ProductDetailMainActivity);
        Screens.shows(advertised, "XH-V5 五轴加工中心");
    }

    /** Whether the file saved at the path holds what the server's file store holds under the name. */
    private static boolean saved(String path, String served) {
        // The expected bytes come from the test resources under /server/files, which hold the same
        // files the test server serves.
        try (InputStream in = ProductTest.class.getResourceAsStream("/server/files/" + served)) {
            File file = new File(path);
            // A file not yet on disk gives false, so a caller polling with Host.until simply keeps
            // waiting.
            return file.exists() && Arrays.equals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aProductShowsItsPagesAndDownloadsItsFilesAndVideos() {
        Activity detail = detail("XH-V5 五轴加工中心");
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("产品概览", "相关视频", "五轴联动", "¥1280000",
                "重复定位精度0.005mm。", "XH-V5 产品样本.pdf", "XH-V5 加工演示")));

        // Opening the detail page queues a start of GlobalDownloadService; Robolectric only
        // records that start, so the intent is read back here.
        Intent cache = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GlobalDownloadService.class.getName(), cache.getComponent().getClassName());
        ArrayList<FileBean> files = (ArrayList<FileBean>) cache.getSerializableExtra("files");
        // Two entries are expected: the product's sample PDF and its video.
        assertEquals(2, files.size());
        // The expected save paths are built with the same FileTools helper the app uses, from the
        // product name, the served name and the display name.
        String file = FileTools.Companion.getProductFilePath("XH-V5 五轴加工中心", "catalogue.pdf", "XH-V5 产品样本.pdf");
        String video = FileTools.Companion.getProductFilePath("XH-V5 五轴加工中心", "api/files", "XH-V5 演示.mp4");
        assertEquals(Arrays.asList(file, video), Arrays.asList(files.get(0).savePath, files.get(1).savePath));
        // Robolectric does not run started services by itself, so the service is created and given
        // the recorded intent here to do the downloads.
        Robolectric.buildService(GlobalDownloadService.class, cache).create().startCommand(0, 1);
        // Both files are polled for up to 5000, because the downloads finish in the background.
        assertTrue(Host.until(() -> saved(file, "catalogue.pdf") && saved(video, "intro.mp4"), 5000));
    }

    @Test
    public void aFileOfTheProductOpensInItsViewer() {
        Activity detail = detail("XH-V5 五轴加工中心");
        // The related-files tab has to be shown first, or the PDF row cannot be tapped.
        Screens.tap(Screens.find(detail.getWindow().getDecorView(), "相关文件"));
        Activity viewer = Screens.tapRow(detail, "XH-V5 产品样本.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
        // The viewer receives the local path as the "path" extra, and that file must already hold
        // the served bytes.
        String path = viewer.getIntent().getStringExtra("path");
        assertEquals(FileTools.Companion.getProductFilePath("XH-V5 五轴加工中心", "catalogue.pdf", "XH-V5 产品样本.pdf"), path);
        assertTrue(saved(path, "catalogue.pdf"));
    }

    @Test
    public void aProductIsSharedAndCollectedUnlessItMayNotBeShared() {
        Activity detail = detail("XH-R10 搬运机器人");
        detail.findViewById(R.id.flMore).performClick();
        // Sharing to a chat friend is reported back to the server, which answers with the success
        // toast.
        Screens.tapInDialog("微信好友");
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        detail.findViewById(R.id.flMore).performClick();
        Screens.tapInDialog("收藏");
        // Collecting needs a folder chosen before "完成"; the success dialog confirms the save.
        Screens.tapInDialog("重点客户资料");
        Screens.tapInDialog("完成");
        Screens.dialogShows("收藏成功");

        // Product id 4 is opened through its route rather than the list, because its sharing is
        // turned off.
        Activity sample = Screens.route(detail, "/product/products/detail", "4");
        Screens.shows(sample, "XH-V7 五轴加工中心");
        sample.findViewById(R.id.flMore).performClick();
        Screens.tapInDialog("微信好友");
        // The refusal toast appears at once, so it is checked without polling.
        assertEquals("该内容暂不支持分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductOfAnotherCompanyIsNotFound() {
        // Id 5 belongs to another company, so the detail route shows the not-found message instead
        // of a product.
        Screens.shows(Screens.route("/product/products/detail", "5"), "内容不存在或已被删除");
    }

    @Test
    public void searchesTheProductsAndOpensOne() {
        Activity list = products();
        list.findViewById(R.id.llSearch).performClick();
        Activity search = Host.next(list, 2000);
        assertTrue(String.valueOf(search), search instanceof ProductSearchActivity);
        // Screens.search enters the word and submits it, and the result screen opens as a separate
        // activity.
        Activity result = Screens.search(search, "五轴");
        assertTrue(String.valueOf(result), result instanceof ProductSearchResultActivity);
        Screens.shows(result, "XH-V7 五轴加工中心");
        assertTrue(Host.texts(result).contains("XH-V5 五轴加工中心"));
        // Only names containing the word are listed, so the carrying robot is absent.
        assertFalse(Host.texts(result).contains("XH-R10 搬运机器人"));

        Activity detail = Screens.tapRow(result, "XH-V5 五轴加工中心");
        assertTrue(String.valueOf(detail), detail instanceof ProductDetailMainActivity);
        Screens.shows(detail, "XH-V5 产品样本.pdf");
    }
}
