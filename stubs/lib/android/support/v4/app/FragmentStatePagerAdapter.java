// Stand-in for the support library's android.support.v4.app.FragmentStatePagerAdapter: each page is a Fragment from getItem, added
// through the activity's framework FragmentManager while its page is kept and removed when the pager drops the page; the fragment's
// view is put into the pager when the manager creates it and taken out when the manager destroys it.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages get no saved fragment state here, unlike the support library's class, which keeps each
 * removed page's Fragment.SavedState and offers saveState and restoreState.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private final Map<android.app.Fragment, ViewGroup> mContainers = new HashMap<>();
    private android.app.FragmentTransaction mTransaction;
    private Fragment mPrimary;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
        fm.mManager.registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(android.app.FragmentManager fm, android.app.Fragment f, View v, Bundle savedInstanceState) {
                attachView(f);
            }

            @Override
            public void onFragmentViewDestroyed(android.app.FragmentManager fm, android.app.Fragment f) {
                ViewGroup container = mContainers.get(f);
                View v = f.getView();
                if (container != null && v != null && v.getParent() == container) container.removeView(v);
            }
        }, false);
    }

    public abstract Fragment getItem(int position);

    private android.app.FragmentTransaction transaction() {
        if (mTransaction == null) mTransaction = mManager.mManager.beginTransaction();
        return mTransaction;
    }

    private void attachView(android.app.Fragment f) {
        ViewGroup container = mContainers.get(f);
        View v = f.getView();
        if (container != null && v != null && v.getParent() == null) container.addView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = mFragments.get(position);
        if (f != null) return f;
        f = getItem(position);
        mFragments.put(position, f);
        mContainers.put(f, container);
        f.setMenuVisibility(false);
        f.setUserVisibleHint(false);
        // The fragment is added without a container id, unlike the support library, which adds it
        // into the container's id and throws when that id is missing; here attachView puts the
        // view into the pager instead.
        if (!f.isAdded()) transaction().add(f, null);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (mFragments.get(position) == f) mFragments.remove(position);
        View v = f.getView();
        if (v != null && v.getParent() == container) container.removeView(v);
        mContainers.remove(f);
        if (mPrimary == f) mPrimary = null;
        transaction().remove(f);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (f == mPrimary) return;
        if (mPrimary != null) {
            mPrimary.setMenuVisibility(false);
            mPrimary.setUserVisibleHint(false);
        }
        if (f != null) {
            f.setMenuVisibility(true);
            f.setUserVisibleHint(true);
        }
        mPrimary = f;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            android.app.FragmentTransaction t = mTransaction;
            mTransaction = null;
            if (!mManager.mManager.isDestroyed()) t.commitNowAllowingStateLoss();
        }
        for (android.app.Fragment f : mContainers.keySet()) attachView(f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
