package com.torsazo.talktvgame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The offline cache's BaseFragment (layout from "resId", mActivity, initViews) plus needLoadData.
 * The view is inflated once and kept while the main screen detaches and re-attaches the fragment,
 * so a page keeps what it shows; needLoadData is set when the view is first made and the page
 * clears it when it starts its load.
 */
public abstract class BaseFragment extends com.torsazo.offlinecache.fragment.BaseFragment {

    protected boolean needLoadData;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            needLoadData = true;
        } else {
            // A view can have only one parent: it is taken off the old container first.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }
}
