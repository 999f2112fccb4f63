/*
 * Shows a paging carousel of promotion images read from the local promotion table, newest
 * createTime first, keeping only promotions whose status is Working and whose image URL is not
 * null. Each attach to a window reloads that list, rebuilds the pager adapter and the dot row, and
 * starts a runnable that moves one page forward every INTERVAL milliseconds, wrapping back to the
 * first page. Detaching removes the runnable. Each page change recolours the dots so the current
 * page's dot stands out. Dots are drawn only when there are at least two images.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.meta.PromotionStatus;
import com.obrira.kuke.sqlite.PromotionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carousel of the running promotions stored locally (newest first): one image per page, a dot
 * row at the bottom and automatic paging while the view is attached.
 */
public class SlideShowView extends FrameLayout {

    private static final String TAG = "SlideShowView";
    private static final long INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final List<String> imageUrls = new ArrayList<String>();

    /**
     * Reposts itself after every run, so it keeps firing every INTERVAL until onDetachedFromWindow
     * removes it; with zero or one image it only reposts.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                // Wraps to the start, e.g. with 3 images on page 2: (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dotLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so promotions stored since the last showing appear.
        loadImages();
        // Must stay paired with removeCallbacks on detach, or the runnable would go on posting
        // itself after the view leaves the window.
        postDelayed(autoPlay, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private void loadImages() {
        // Attach can happen more than once; without clearing, URLs would be added twice.
        imageUrls.clear();
        try {
            List<Promotion> promotions = new PromotionDao(getContext()).queryForAll("createTime", false);
            for (Promotion promotion : promotions) {
                if (promotion.getStatus() == PromotionStatus.Working && promotion.getImageUrl() != null) {
                    imageUrls.add(promotion.getImageUrl());
                }
            }
        } catch (SQLException e) {
            // The query throws before any URL is added, so the pager is left with no pages and no
            // dots.
            Log.e(TAG, "load promotions", e);
        }
        // ImageAdapter keeps its own copy of the list, so a later clear() cannot change the pages
        // it reports.
        viewPager.setAdapter(new ImageAdapter(imageUrls));
        dotLayout.removeAllViews();
        // The size check in the condition gives a single image no dot; 3 images give 3 dots.
        for (int i = 0; imageUrls.size() > 1 && i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            dotLayout.addView(dot, params);
        }
        // A new adapter starts at page 0; with no dots this does nothing.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page gets opaque white; the others get the same white with half alpha.
            shape.setColor(i == position ? 0xffffffff : 0x80ffffff);
            dotLayout.getChildAt(i).setBackgroundDrawable(shape);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.75: 8 × 2.75 + 0.5 = 22.5, giving 22
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class ImageAdapter extends PagerAdapter {

        private final List<String> urls;

        ImageAdapter(List<String> urls) {
            this.urls = new ArrayList<String>(urls);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image loads asynchronously with the app-wide default display options.
            ImageLoader.getInstance().displayImage(urls.get(position), image, AppContext.defaultDisplayImageOptions);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is enough.
            return view == object;
        }
    }
}
