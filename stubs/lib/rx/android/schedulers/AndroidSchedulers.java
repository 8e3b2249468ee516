// Stand-in for RxAndroid 1's AndroidSchedulers: a Scheduler that runs work on the main Looper.
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static Scheduler mainThread;

    private AndroidSchedulers() {
    }

    public static synchronized Scheduler mainThread() {
        if (mainThread == null) {
            mainThread = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
        }
        return mainThread;
    }
}
