package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.StoragePaths
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File

/**
 * The offline speech data (unpacked into StoragePaths.ttsDir): whether it is there, and its one
 * download at a time (DatDownloadFunc on the io thread, DownloadDatSubscriber clears the flag).
 */
object BDSpeakUtil {
    const val TAG = "BDSpeakUtil"

    /**
     * Volatile because the subscriber clears the flag from another thread.
     */
    @Volatile
    private var downloading = false

    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    /**
     * A missing or unlistable folder gives null and counts as no data.
     */
    fun hasOfflineData(): Boolean = File(StoragePaths.ttsDir).list()?.isNotEmpty() == true

    /** Starts the download unless the data is there or a download runs already. */
    @Synchronized
    fun downloadOfflineData() {
        if (downloading || hasOfflineData()) return
        downloading = true
        // observeOn puts the map on the io scheduler. The null item only triggers the download.
        Observable.just<Void?>(null).observeOn(Schedulers.io()).map(DatDownloadFunc.instance).subscribe(DownloadDatSubscriber())
    }
}
