/*
 * Base for the app's support-library fragments. It inflates the subclass layout once and reuses
 * it, and keeps a typed reference to the host activity. When the host activity is created it runs
 * initData and then lazyLoad. setUserVisibleHint can also start lazyLoad once the view exists.
 */
package com.zalratec.hailiangxs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.hailiangxs.utils.LogUtils;

public abstract class BaseFragment extends Fragment {

    public BaseActivity activity;

    /**
     * Set once lazyLoad has run, from either path; this class never clears it.
     */
    protected boolean isLazyLoaded;
    boolean viewCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a BaseActivity, so every host must
        // extend it.
        activity = (BaseActivity)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.debug("======>>>> Fragment onCreate : " + getClass().getSimpleName());
        // rootView outlives onDestroyView, so when the view is recreated the same tree is returned
        // rather than inflated again, and viewInflated stays true.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewInflated = true;
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before lazyLoad. This call to lazyLoad checks neither isLazyLoaded nor
        // visibility, so it runs every time the host activity is created.
        initData();
        lazyLoad();
        isLazyLoaded = true;
    }

    protected void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.debug("======>>>> Fragment onDestroyView : " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public abstract void initData();

    protected View rootView;
    public boolean viewInflated = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs from here only after the view exists and only if it has not run yet; the
        // call in onActivityCreated sets isLazyLoaded too, so it runs once.
        if (isVisibleToUser && rootView != null && !isLazyLoaded) {
            lazyLoad();
            isLazyLoaded = true;
        }
    }

}
