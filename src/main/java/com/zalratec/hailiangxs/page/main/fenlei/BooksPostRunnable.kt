/*
 * Hands a page of category books that was just shown to ScrollListenerUtils.uploadMultiLog,
 * together with the view's rvZone, allMap and statisticsId. FenLeiView posts it through a Handler,
 * so it runs after the new list has been put into the adapter.
 */
package com.zalratec.hailiangxs.page.main.fenlei

import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import kotlinx.android.synthetic.main.act_cate_tab.*

internal class BooksPostRunnable(private val list: List<MultiBooksEntity>,private val view:FenLeiView,private val isCache:Boolean,private val resp: BookTypeResp?) : Runnable {

    override fun run() {
        val instance = ScrollListenerUtils.getInstance()
        instance.uploadMultiLog(view.rvZone, list,view.allMap,view.statisticsId)
    }

}
