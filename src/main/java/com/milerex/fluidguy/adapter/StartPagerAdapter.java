/*
 * Supplies a ViewPager with one text page per string resource in PAGES. A page is inflated when
 * the pager asks for it and removed when the pager drops it.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.milerex.fluidguy.R;

/**
 * The three introduction pages of the start screen.
 */
public class StartPagerAdapter extends PagerAdapter {

    /**
     * getCount reads this array's length, so each resource added here adds a page in that
     * position.
     */
    private static final int[] PAGES = {R.string.start_page_1, R.string.start_page_2, R.string.start_page_3};
    private final Context context;

    public StartPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.item_start_page, container, false);
        page.setText(PAGES[position]);
        container.addView(page);
        // The page view also serves as its key object, which is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
