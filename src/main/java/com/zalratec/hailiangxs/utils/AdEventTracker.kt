package com.zalratec.hailiangxs.utils

/**
 * Statistics of ads, books and blocks shown or clicked. There is no statistics server: each event
 * is logged and queued; flush moves the queue to the kept list (readable through events).
 * First number of an event: 1 ad load, 2 show, 3 click (or exposure), 4 book click, 5 shelf join,
 * 6 shelf remove, 9 block exposure, 10 block jump, 11 session length, 12 login.
 */
class AdEventTracker {

    companion object Reporter {

        @JvmField
        val instance = AdEventTracker()

        @JvmStatic
        fun getInstance(): AdEventTracker = instance

        /**
         * Both lists are locked through pending: sent only changes inside synchronized(pending),
         * so events and flush see the two together.
         */
        private val pending = ArrayList<Map<String, Any?>>()
        private val sent = ArrayList<Map<String, Any?>>()

        /** Every event reported so far, oldest first. */
        val events: List<Map<String, Any?>>
            get() = synchronized(pending) { sent + pending }

        private fun add(type: Int, vararg fields: Pair<String, Any?>) {
            // Fields keep their insertion order, with type and time first. A caller field named
            // "type" or "time" replaces those values.
            val event = linkedMapOf<String, Any?>("type" to type, "time" to System.currentTimeMillis())
            event.putAll(fields)
            synchronized(pending) { pending.add(event) }
            LogUtils.debug("event $event")
        }

        /** Ad event by numbers: type, position, sdk, kind, then load results (book, ok…). */
        fun report(type: Int, vararg values: Int) = add(type, "values" to values.toList())

        /** Block event by source (statistics id). */
        fun report(type: Int, source: String, data: String? = null, listId: String = "", typeId: String = "") =
            add(type, "source" to source, "data" to data, "list_id" to listId, "type_id" to typeId)

        fun reportAdEvent(type: Int, position: Int, sdk: Int, kind: Int, status: Int = 0, count: Int = 0) =
            add(type, "position" to position, "sdk" to sdk, "kind" to kind, "status" to status, "count" to count)

        fun reportBookEvent(type: Int, fromSource: String, categoryName: String, bookId: String) =
            add(type, "source" to fromSource, "category" to categoryName, "book_id" to bookId)

        fun reportEvent(type: Int, fromSource: String, data: String = "") =
            add(type, "source" to fromSource, "data" to data)

        fun uploadEvent(type: Int, source: String, bookIds: String = "", typeIds: String = "", typeId: String = "") =
            add(type, "source" to source, "book_id" to bookIds, "type_ids" to typeIds, "type_id" to typeId)

        /**
         * Type 11 is session length, given in seconds.
         */
        fun reportDuration(seconds: Int) = add(11, "seconds" to seconds)

        fun onLoginSuccess() = add(12)

        fun flush() {
            synchronized(pending) {
                // An empty queue moves nothing and logs nothing.
                if (pending.isEmpty()) return
                LogUtils.debug("events flushed: ${pending.size}")
                // Flushed events go after those kept before, so events stays oldest first.
                sent.addAll(pending)
                pending.clear()
            }
        }

        fun flushEvents() = flush()
    }

    /**
     * Instance methods forward to the companion, so callers that go through getInstance() fill the
     * same queue.
     */
    fun report(type: Int, vararg values: Int) = Reporter.report(type, *values)

    /**
     * Records only source and book_id, with no category field, unlike reportBookEvent.
     */
    fun reportBook(type: Int, source: String, bookId: String) =
        Reporter.add(type, "source" to source, "book_id" to bookId)

    fun uploadEvent(type: Int, source: String, bookIds: String = "", typeIds: String = "", typeId: String = "") =
        Reporter.uploadEvent(type, source, bookIds, typeIds, typeId)
}
