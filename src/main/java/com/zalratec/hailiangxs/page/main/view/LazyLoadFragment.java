/*
 * Base for pager pages that build their view from a layout id and load data only when shown.
 * onCreateView inflates once and reuses that root later; onActivityCreated runs initView a single
 * time, plus a first lazyLoad if the page counts as visible; setUserVisibleHint runs lazyLoad on
 * each change from hidden to visible once the view is set up.
 */
package com.zalratec.hailiangxs.page.main.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager page base: inflates setContentView(), runs initView once the view exists, and runs
 * lazyLoad whenever the page becomes the visible one (and once at start when it already is).
 */
public abstract class LazyLoadFragment extends Fragment {

    private View rootView;
    private boolean viewInited;
    /**
     * Starts true, so a page that never receives a hint still loads in onActivityCreated; a first
     * hint of false holds that load back.
     */
    private boolean visibleToUser = true;

    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(setContentView(), container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!viewInited) {
            viewInited = true;
            initView();
            if (visibleToUser) {
                lazyLoad();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change from hidden to visible counts, so repeated true hints load once; before
        // the view is set up the flag is only stored and onActivityCreated does the load.
        boolean becameVisible = isVisibleToUser && !visibleToUser;
        visibleToUser = isVisibleToUser;
        if (becameVisible && viewInited) {
            lazyLoad();
        }
    }
}
