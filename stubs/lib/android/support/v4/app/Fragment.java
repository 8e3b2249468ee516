// Stand-in for the support library's android.support.v4.app.Fragment: the framework's android.app.Fragment under the support name
// (arguments, context, activity, view, isAdded, user-visible hint and the lifecycle all come from it).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
    public Fragment() {
    }
}
