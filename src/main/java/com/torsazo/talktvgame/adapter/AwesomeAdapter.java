/*
 * Hands a ViewPager the views of a list the caller built: a page's view is added to the container
 * when the pager asks for it and taken off when the page is dropped, and the view itself is the
 * page's key.
 */
package com.torsazo.talktvgame.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views (guide pages, team pages, news pictures).
 */
public class AwesomeAdapter extends PagerAdapter {

    /**
     * Not copied: the adapter pages over the caller's own list.
     */
    private ArrayList<View> views;

    public AwesomeAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key is its view, so a match is identity with what instantiateItem returned.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing it here lets the same view be added again later, since a view can have only one
        // parent.
        container.removeView((View) object);
    }
}
