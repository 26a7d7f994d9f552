/*
 * Robolectric tests of the saved-cards list, run against the server that Host starts. One test
 * searches by name and then clears the search. The other deletes a card through a confirm dialog.
 * Each test opens the list through Cards.holder with its own phone and password.
 */
package com.norlalia.palmfactory.module.card.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.card.activities.CardMainActivity;
import com.norlalia.palmfactory.module.card.activities.Cards;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My saved cards: searched by name and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CardListFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void searchesMyCardsByNameAndClearsTheSearch() {
        CardMainActivity main = Cards.holder("13800138001", "sales123");
        Cards.shows(main, "王海涛");
        // A row swiped open stays with its card, not with its place in the list.
        ((SwipeRevealLayout) Cards.row(main, "王海涛")).open(false);
        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("钱");
        // Setting the text alone does not search. The search runs when the editor gets the IME
        // search action, which this call sends.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Cards.shows(main, "搜索结果(1)");
        assertTrue(Host.texts(main).contains("钱伟"));
        assertFalse(Host.texts(main).contains("王海涛"));
        // Checks that the open state of 王海涛's row did not carry over to the single result row.
        assertFalse(((SwipeRevealLayout) Cards.row(main, "钱伟")).isOpened());

        // The clear icon drops the search, so the full list with 王海涛 comes back and the result
        // heading goes away.
        main.findViewById(R.id.imgDelete).performClick();
        Cards.shows(main, "王海涛");
        assertFalse(Host.texts(main).contains("搜索结果(1)"));
    }

    @Test
    public void deletesACardAfterConfirming() {
        CardMainActivity main = Cards.holder("13800138002", "zhoumin88");
        Cards.shows(main, "高峰");
        // Delete is pressed on the row's own delete area, and the confirm dialog names that card.
        Cards.row(main, "高峰").findViewById(R.id.flDelete).performClick();
        Cards.inDialog("确认删除高峰的名片？");
        Cards.inDialog("确定").performClick();

        Cards.inDialog("删除成功");
        // The row leaves the list after the success dialog, not at once, so the check polls for up
        // to 5000 ms.
        assertTrue(Host.until(() -> !Host.texts(main).contains("高峰"), 5000));
    }
}
