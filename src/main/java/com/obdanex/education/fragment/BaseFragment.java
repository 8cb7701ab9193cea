package com.obdanex.education.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager page that loads lazily: lazyLoad runs once the view exists and the page is visible to
 * the user, and again each time the page is shown again.
 */
public abstract class BaseFragment extends Fragment {

    private View view;
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(setContentView(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        onVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisible();
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        super.onDestroyView();
    }

    private void onVisible() {
        if (isPrepared && getUserVisibleHint()) {
            lazyLoad();
        }
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected abstract int setContentView();

    protected abstract void lazyLoad();
}
