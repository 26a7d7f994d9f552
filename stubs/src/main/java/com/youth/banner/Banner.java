// Stand-in for youth banner (com.youth.banner) 1.4.x: Banner, an auto-playing image pager.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images given to setImages, each drawn by the app's ImageLoader, and moves to
 * the next one every delayTime ms, back to the first after the last. A touch holds the paging
 * until the finger lifts. Below the pages it shows dots or "n/total" as the style asks.
 */
public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mDots;
    private final TextView mNumber;
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mStyle = BannerConfig.CIRCLE_INDICATOR;
    private int mDelayTime = 2000;
    private boolean mPlaying;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mPager.getAdapter().getCount();
            int next = mPager.getCurrentItem() + 1;
            // Wraps from the last page back to the first with a jump rather than a smooth scroll,
            // unlike the library, which pads its adapter with a copy at each end so that the loop
            // keeps scrolling forward.
            mPager.setCurrentItem(next % count, next < count);
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(8);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setPadding(pad, pad, pad, pad);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mNumber = new TextView(context);
        mNumber.setTextColor(Color.WHITE);
        mNumber.setBackgroundColor(0x66000000);
        mNumber.setPadding(pad, pad / 4, pad, pad / 4);
        LayoutParams numberLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        numberLp.setMargins(pad, pad, pad, pad);
        addView(mNumber, numberLp);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages = new ArrayList<>(imageUrls);
        return this;
    }

    /** Titles show only in the title styles, which the app does not use. */
    public Banner setBannerTitles(List<String> titles) {
        // The titles are dropped even if a title style is set, unlike the library, which keeps
        // them and draws them in its title styles.
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the pages and indicator from the settings so far and starts paging. */
    public Banner start() {
        mPager.setAdapter(new ImagesAdapter(mImages));
        mDots.removeAllViews();
        for (int i = 0; i < mImages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mDots.addView(dot, lp);
        }
        mDots.setVisibility(mStyle == BannerConfig.CIRCLE_INDICATOR && mImages.size() > 1 ? VISIBLE : GONE);
        mNumber.setVisibility(mStyle == BannerConfig.NUM_INDICATOR && !mImages.isEmpty() ? VISIBLE : GONE);
        showIndicator(0);
        play(true);
        return this;
    }

    /** Stops paging. */
    public void releaseBanner() {
        play(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mPlaying && action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mNextPage);
        } else if (mPlaying && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(mNextPage);
            postDelayed(mNextPage, mDelayTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void play(boolean play) {
        removeCallbacks(mNextPage);
        mPlaying = play && mImages.size() > 1;
        if (mPlaying) {
            postDelayed(mNextPage, mDelayTime);
        }
    }

    private void showIndicator(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mDots.getChildAt(i).setBackground(dot);
        }
        mNumber.setText((position + 1) + "/" + mImages.size());
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Keeps its own list, so setImages before the next start() leaves the shown pages alone. */
    private class ImagesAdapter extends PagerAdapter {

        private final List<?> mPages;

        ImagesAdapter(List<?> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mPages.get(position), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position handed over is the adapter index, which equals the list
                        // index because this stub adds no end copies; the library has to map its
                        // padded position back to the list index.
                        mListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
