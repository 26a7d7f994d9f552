/*
 * Robolectric tests for searching company introductions by a typed word or a tapped hot tag, and
 * for the search history. search() opens a fresh search screen from the list's search icon. It
 * signs in and opens the list only on its first call in a test, so later calls return to the same
 * list. One test runs several searches from the result screen's own box and then reopens search to
 * read the history. The other submits a tag and opens a found item's detail.
 */
package com.norlalia.palmfactory.module.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Searching the company's items by text or by hot tags, with the search history. */
@RunWith(RobolectricTestRunner.class)
public class CompanySearchTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * JUnit makes a new instance for each test, so this list is shared only by the search() calls
     * within one test.
     */
    private Activity list;

    private Activity search() {
        if (list == null) {
            list = Screens.fromMine(R.id.ll_company_intros);
        }
        // Each click opens a new search screen on top of the same list.
        list.findViewById(R.id.qmui_right_img_search).performClick();
        Activity search = Host.next(list, 2000);
        assertTrue(String.valueOf(search), search instanceof CompanySearchActivity);
        Screens.shows(search, "五轴加工");
        return search;
    }

    @Test
    public void aWordFindsTheItemsWhoseTitleOrTagsHoldItAndIsRemembered() {
        Activity search = search();
        Activity result = Screens.search(search, "基地");
        assertTrue(String.valueOf(result), result instanceof CompanySearchResultActivity);
        Screens.shows(result, "星河智能华东生产基地投产");
        // Only items whose title or tags hold the word are found.
        assertFalse(Host.texts(result).contains("星河智能荣获省级专精特新企业"));

        ((TextView) result.findViewById(R.id.edtContent)).setText("自动化");
        result.findViewById(R.id.tvSearch).performClick();
        Screens.shows(result, "星河智能装备有限公司简介");
        List<String> texts = Host.texts(result);
        // The result screen searches again from its own box. The text after the title is its tag
        // "自动化产线", which shows that it matched by tag and not by title.
        assertEquals("自动化产线", texts.get(texts.indexOf("星河智能装备有限公司简介") + 1));

        ((TextView) result.findViewById(R.id.edtContent)).setText("医疗");
        result.findViewById(R.id.tvSearch).performClick();
        // A word that nothing holds shows "无搜索结果".
        Screens.shows(result, "无搜索结果");

        List<String> history = Host.texts(search());
        // The reopened search screen lists the newest word first under "最近搜索", and "基地" from the
        // same test is still kept.
        assertEquals("医疗", history.get(history.indexOf("最近搜索") + 1));
        assertTrue(history.contains("基地"));
    }

    @Test
    public void aHotTagFindsTheItemsHoldingItAndOpensOne() {
        Activity search = search();
        Screens.tap(Screens.find(search.getWindow().getDecorView(), "五轴加工"));
        search.findViewById(R.id.tvSearch).performClick();
        Activity result = Host.next(search, 2000);
        Screens.shows(result, "星河智能荣获省级专精特新企业");
        assertTrue(Host.texts(result).contains("星河智能装备有限公司简介"));
        assertFalse(Host.texts(result).contains("星河智能华东生产基地投产"));

        Activity detail = Screens.tapRow(result, "星河智能荣获省级专精特新企业");
        assertTrue(String.valueOf(detail), detail instanceof CompanyDetailActivity);
        // The detail's publish-time line is built from the selItemBean field of the same activity,
        // so the expected text follows whatever the server sent.
        Screens.shows(detail, "发布时间：" + ((CompanyDetailActivity) detail).selItemBean.getPublishtime());
    }
}
