// Stand-in for the support library's android.support.v4.app.FragmentManager: hands the work on to the activity's framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = mManager.findFragmentByTag(tag);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment f = mManager.findFragmentById(id);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public boolean isDestroyed() {
        return mManager.isDestroyed();
    }
}
