// Stand-in for FlycoTabLayout (com.flyco.tablayout): SlidingTabLayout, tabs bound to a ViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * One tab per page of the pager, titled with the page title, in a strip that scrolls sideways
 * when the tabs are wider than the view. Tapping a tab shows its page; turning a page selects its
 * tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final CommonTabLayout mTabs;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabs = new CommonTabLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
                if (mListener != null) {
                    mListener.onTabSelect(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // A pager without an adapter just gives no tabs here; FlycoTabLayout's SlidingTabLayout
        // throws IllegalStateException when the pager or its adapter is null.
        PagerAdapter adapter = viewPager.getAdapter();
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final CharSequence title = adapter.getPageTitle(i);
            tabs.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return title == null ? "" : title.toString();
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        mTabs.setTabData(tabs);
        setCurrentTab(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mTabs.getCurrentTab();
    }

    /** Selects the tab, scrolls it into the middle of the strip and shows its page. */
    public void setCurrentTab(int currentTab) {
        mTabs.setCurrentTab(currentTab);
        View tab = mTabs.getChildAt(currentTab);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (mViewPager != null && mViewPager.getCurrentItem() != currentTab) {
            mViewPager.setCurrentItem(currentTab);
        }
    }
}
