/*
 * Robolectric tests for the data centre's search, reached from the top data centre screen's search
 * bar. Host.server() runs once per class before any test, and each test reaches a fresh search
 * screen through search(). A test then submits either a typed word or a tapped hot tag. It checks
 * which rows the result screen shows and leaves out, and what the history keeps. Finally it taps a
 * result to show that a file row opens the PDF viewer and a folder row opens the data centre
 * screen for that folder.
 */
package com.norlalia.palmfactory.module.data.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Searching the data centre by a word or by hot tags, with the search history. */
@RunWith(RobolectricTestRunner.class)
public class InfoCentreSearchTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity search() {
        Activity top = DataScreens.dataCentre();
        top.findViewById(R.id.llSearch).performClick();
        Activity search = Host.next(top, 2000);
        assertTrue(String.valueOf(search), search instanceof InfoCentreSearchActivity);
        // Waiting for the hot tag "五轴加工" means the tags have loaded before a test taps one or
        // reads the history under it.
        Screens.shows(search, "五轴加工");
        return search;
    }

    @Test
    public void aWordFindsWhatIsNamedWithItIsRememberedAndAFoundFileOpens() {
        Activity search = search();
        Activity result = Screens.search(search, "目录");
        assertTrue(String.valueOf(result), result instanceof InfoCentreSearchResultActivity);
        Screens.shows(result, "产品目录.pdf");
        assertFalse(Host.texts(result).contains("报价单.docx"));
        // This name also holds the word "目录", yet it must be absent, so a match on the name alone
        // does not put a file in the results.
        assertFalse(Host.texts(result).contains("NS-U1 产品目录.pdf"));
        List<String> history = Host.texts(search);
        // The search screen is still open beneath the result, and its history must put the word
        // just searched straight after the "最近搜索" heading.
        assertEquals("目录", history.get(history.indexOf("最近搜索") + 1));

        Activity viewer = Screens.tapRow(result, "产品目录.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
    }

    @Test
    public void aHotTagFindsWhatHoldsItAndAFoundFolderOpensByItsRoute() {
        Activity search = search();
        // The tag is tapped to select it, and the search button then submits it. The result is
        // read with Host.next rather than Screens.search, so nothing is typed into the box.
        Screens.tap(Screens.find(search.getWindow().getDecorView(), "五轴加工"));
        search.findViewById(R.id.tvSearch).performClick();
        Activity result = Host.next(search, 2000);
        Screens.shows(result, "XH-V5 五轴加工中心样本.pdf");
        assertTrue(Host.texts(result).contains("产品资料"));
        // The catalogue sits in the same folder as the matching file, but it lacks the tag, so it
        // must not be found.
        assertFalse(Host.texts(result).contains("产品目录.pdf"));

        // The folder row opens InfoCentreActivity itself, and the check for a file inside it shows
        // the folder's contents loaded.
        Activity folder = Screens.tapRow(result, "产品资料");
        assertTrue(String.valueOf(folder), folder instanceof InfoCentreActivity);
        Screens.shows(folder, "产品目录.pdf");
    }
}
