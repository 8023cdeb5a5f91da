package com.torsazo.offlinecache.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose layout is the argument "resId"; subclasses look up their views in initViews.
 */
public abstract class BaseFragment extends Fragment {

    /** The activity this fragment is attached to. */
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("resId"), container, false);
        initViews(view);
        return view;
    }

    protected abstract void initViews(View view);
}
