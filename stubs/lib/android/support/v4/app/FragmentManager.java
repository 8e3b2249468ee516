// Stand-in for the support library's android.support.v4.app.FragmentManager: hands the work on to the activity's framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }
}
