/*
 * Builds page 0 of AccessAdapter straight into a bare FrameLayout, with no activity, to check that
 * a week period with the visiting flag false hides the team overview row.
 */
package com.norlalia.palmfactory.module.statistics.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.statistics.bean.StatisticsTeamResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The team page's visit pager. */
@RunWith(RobolectricTestRunner.class)
public class AccessAdapterTest {

    @Test
    public void theTrendStaysHiddenOverAWeekWhenVisitingIsNotShown() {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        // An empty VisitingListBean keeps server data out of the page, so the period and the flag
        // decide the outcome.
        View page = new AccessAdapter("week", false, new StatisticsTeamResultBean.VisitingListBean()).instantiateItem(pager, 0);
        assertEquals(View.GONE, page.findViewById(R.id.llTeamOverview).getVisibility());
    }
}
