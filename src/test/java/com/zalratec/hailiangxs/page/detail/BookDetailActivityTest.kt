/*
 * Drives BookDetailActivity and MoreCommentActivity against the StubServer. setUp clears the
 * stored token, so each test starts as a guest. Tests that need a user log in by phone through raw
 * POSTs, and some seed comments or replies with post before opening a screen. open starts the
 * detail through its companion, builds the started activity and waits until the list has filled.
 * Rows are then found by their visible text: texts flattens every TextView under a view, and row
 * and shows search only the list's currently attached children. Server-side effects are checked
 * through server.shelfOf.
 */
package com.zalratec.hailiangxs.page.detail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.moreComment.MoreCommentActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Book detail and its comments, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BookDetailActivityTest {
    private lateinit var server: StubServer

    @Before fun setUp() {
        server = TestSupport.server()
        // An empty token makes every test begin as a guest until login() stores a real one.
        CachePrefs.setUserToken("")
    }

    // ---- helpers: server calls as another client would make them, and finding rows by their text

    private fun post(path: String, token: String, vararg kv: String): String {
        // kv alternates keys and values, so ("tel", "1", "type", "1") becomes tel=1&type=1. An odd
        // count runs past the end of the array.
        val form = FormBody.Builder().apply { for (i in kv.indices step 2) add(kv[i], kv[i + 1]) }.build()
        val req = Request.Builder().url(System.getProperty("xs.server.url") + path).header("token", token).post(form).build()
        // A fresh client per call; the raw body string is returned unparsed.
        return OkHttpClient().newCall(req).execute().body()!!.string()
    }

    /** Phone login of a new user; the app then holds its token. */
    private fun login(tel: String): String {
        // Requesting a code first gives the server a code for this number, which codeFor then
        // reads back for the login.
        post("/api/user/code", "", "tel", tel, "type", "1")
        val body = post("/api/user/login", "", "account", tel, "verify_code", server.codeFor(tel))
        // The token is cut out of the raw JSON with a regex, and the !! fails the test if the body
        // has no token.
        val token = Regex("\"token\":\"([^\"]+)\"").find(body)!!.groupValues[1]
        CachePrefs.setUserToken(token)
        return token
    }

    /**
     * Depth-first, so texts come out in view order. EditTexts count as TextViews, and any other
     * leaf view contributes nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only children the RecyclerView has attached are seen, so rows scrolled out of the layout are
     * not searched.
     */
    private fun rows(a: Activity, id: Int = R.id.mDetailRv) = a.findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Needs an exact text match and throws NoSuchElementException when no attached row has it.
     */
    private fun row(a: Activity, text: String, id: Int = R.id.mDetailRv) = rows(a, id).first { text in texts(it) }
    /**
     * Unlike row, this matches any substring of any text in the row.
     */
    private fun shows(a: Activity, text: String, id: Int = R.id.mDetailRv) = rows(a, id).any { r -> texts(r).any { it.contains(text) } }

    /** Opens the detail the way the store, shelf and search do: through the companion. */
    private fun open(bookId: Int): BookDetailActivity {
        BookDetailActivity.start(RuntimeEnvironment.getApplication(), bookId, "test")
        // The intent is taken from the application's shadow, so the test builds the same intent
        // the companion produced.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val act = Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()
        // The list must pass 10 rows, the comment section must show either its heading or the
        // empty prompt, and the title must be set before the test goes on.
        TestSupport.waitUntil(what = "detail lists") {
            rows(act).size > 10 && (shows(act, "书友说") || shows(act, "抢沙发")) && act.findViewById<TextView>(R.id.mDetailNameTv).text.isNotEmpty()
        }
        // Lets answers that arrive after the wait condition holds still be applied.
        TestSupport.settle(300)
        return act
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // ---- tests

    @Test fun headerListsShelfAndRead() {
        val token = login("13800000001")
        val act = open(1)
        assertEquals("青石剑歌", act.findViewById<TextView>(R.id.mDetailNameTv).text.toString())
        assertEquals("南山客", act.findViewById<TextView>(R.id.mDetailAuthorTv).text.toString())
        for (t in listOf("猜你喜欢", "最热书评", "书友说", "大家都在看")) assertTrue(t, shows(act, t))
        assertTrue(shows(act, "石剑的设定很有意思"))
        act.findViewById<View>(R.id.mAddShelfTv).performClick()
        // The label changes only after the server answers, and server.shelfOf then confirms the
        // join for this token.
        TestSupport.waitUntil(what = "shelf") { act.findViewById<TextView>(R.id.mAddShelfTv).text == "已加入书架" }
        assertEquals(listOf(1), server.shelfOf(token))
        act.findViewById<View>(R.id.mReadTv).performClick()
        assertEquals(ReadActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // The fourth child (index 3) of the title view must be GONE.
        assertEquals(View.GONE, act.findViewById<ViewGroup>(R.id.mDetailTitleView).getChildAt(3).visibility) // no share icon
    }

    @Test fun changeAdvancesThePageAndOpensRecommendedBooks() {
        val act = open(3)
        val title = row(act, "大家都在看")
        val index = rows(act).indexOf(title)
        // The three rows after the heading are recorded so the wait below can see them change.
        val before = rows(act).subList(index + 1, index + 4).map { texts(it) }
        title.findViewById<View>(R.id.vChangeData).performClick()
        // The heading row is looked up once; its index stays the same while only the following
        // rows rebind.
        TestSupport.waitUntil(what = "new page") { rows(act).subList(index + 1, index + 4).map { texts(it) } != before }
        // After one change, the adapter's page counter must read 3.
        assertEquals(3, (act.findViewById<RecyclerView>(R.id.mDetailRv).adapter as DetailAdapter).page)
        // Whatever dialog was shown last must be closed again once the new page is in.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        // The row right after the heading is the first recommended book.
        val similar = rows(act)[rows(act).indexOf(row(act, "猜你喜欢")) + 1]
        similar.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, next.component!!.className)
        // The default 3 makes a missing extra fail the assertion as well.
        assertNotEquals(3, next.getIntExtra(BookDetailActivity.BOOK_ID, 3))
    }

    @Test fun guessYouLikeStartsWithTheBooksOfTheSameCategory() {
        login("13800000007")
        val act = open(4)
        val first = rows(act)[rows(act).indexOf(row(act, "猜你喜欢")) + 1]
        assertTrue(texts(first).contains("夜班出租车")) // the other book of 都市
    }

    @Test fun commentHeadingsShowBesideTheirWriteLink() {
        val act = open(3)
        for (t in listOf("最热书评", "书友说")) {
            val title = row(act, t)
            // A width above zero for both views shows that each was laid out with room beside the
            // other.
            assertTrue(t, title.findViewById<View>(R.id.mCommentTitleNameTv).width > 0 && title.findViewById<View>(R.id.mWriteCommentTv).width > 0)
        }
    }

    @Test fun commentTimesAreReadableDates() {
        val act = open(3)
        val time = row(act, "很温暖的城市故事，老周是个好人。").findViewById<TextView>(R.id.mCommentTimeTv).text.toString()
        // The time must read as four-digit year, month, day, then hours and minutes.
        assertTrue(time, time.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
    }

    @Test fun likeRaisesTheCountOnce() {
        login("13800000002")
        val act = open(5)
        val comment = row(act, "十七秒的信号，细节满分。")
        val count = comment.findViewById<TextView>(R.id.mCommentUpCountTv)
        // The starting count comes from the server data, so the test compares against it rather
        // than a fixed number.
        val start = count.text.toString().toInt()
        comment.findViewById<View>(R.id.vPraseRect).performClick()
        // The row is found again on every poll because the list may rebind after the count
        // changes.
        TestSupport.waitUntil(what = "like") { row(act, "十七秒的信号，细节满分。").findViewById<TextView>(R.id.mCommentUpCountTv).text == "${start + 1}" }
        // The second click after the settle must leave the count at one above its start.
        row(act, "十七秒的信号，细节满分。").findViewById<View>(R.id.vPraseRect).performClick()
        TestSupport.settle(500)
        assertEquals("${start + 1}", row(act, "十七秒的信号，细节满分。").findViewById<TextView>(R.id.mCommentUpCountTv).text)
    }

    @Test fun guestReplyGoesToLoginAndUserReplyShowsUnderTheComment() {
        val act = open(7)
        // As a guest, the click shows a toast and starts LoginActivity instead of opening a reply
        // dialog.
        row(act, "结尾反转了，原来是姑母的故事！").performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        // Logging in only stores the token; the same open activity must pick it up on the next
        // click.
        login("13800000003")
        row(act, "结尾反转了，原来是姑母的故事！").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mReplyEt).setText("同感")
        dialog.findViewById<View>(R.id.mReplySubmitTv).performClick()
        TestSupport.waitUntil(what = "reply") { shows(act, "书友0003：同感") }
        // A successful reply must also close the reply dialog.
        assertTrue(!dialog.isShowing)
    }

    @Test fun writtenCommentShowsAmongTheNewest() {
        login("13800000004")
        val act = open(6)
        // Book 6 starts with no comments, so only the empty prompt row is shown.
        assertTrue(!shows(act, "书友说"))
        row(act, "还没有书评，快来抢沙发吧").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mCommentEt).setText("修表的手艺写得真细")
        dialog.findViewById<View>(R.id.mCommentSubmitTv).performClick()
        TestSupport.waitUntil(what = "new comment") { shows(act, "修表的手艺写得真细") && shows(act, "书友说") }
    }

    @Test fun repliesBeyondThreeFoldAndUnfold() {
        val token = login("13800000005")
        // Five replies to comment 6 of book 9 are seeded before the detail opens.
        repeat(5) { post("/api/comment/reply", token, "book_id", "9", "comment_id", "6", "be_user_id", "0", "content", "回复$it") }
        val act = open(9)
        val replies = { row(act, "读完想去买一束花。").findViewById<RecyclerView>(R.id.mSubCommentsRv) }
        // Folded: the first three replies plus the toggle row at index 3.
        assertEquals(4, replies().childCount)
        assertEquals("展开剩余回复", (replies().getChildAt(3) as TextView).text.toString())
        replies().getChildAt(3).performClick(); idle()
        // Unfolded: all five replies plus the toggle row, now at index 5.
        assertEquals(6, replies().childCount)
        assertEquals("折叠回复", (replies().getChildAt(5) as TextView).text.toString())
        // Clicking the toggle again folds the list back to four children.
        replies().getChildAt(5).performClick(); idle()
        assertEquals(4, replies().childCount)
    }

    @Test fun moreCommentsPageByTheLastIdToTheEnd() {
        val token = login("13800000006")
        // Seeds twelve comments, numbered 0 to 11 in their text, before the detail page opens.
        repeat(12) { post("/api/comment/add", token, "book_id", "10", "content", "第${it}条", "star", "4") }
        val detail = open(10)
        row(detail, "查看更多书评 >").performClick()
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(MoreCommentActivity::class.java.name, intent.component!!.className)
        val act = Robolectric.buildActivity(MoreCommentActivity::class.java, intent).setup().get()
        val rv = R.id.mMoreCommentRv
        // The first page holds the newest comment but does not reach the oldest one.
        TestSupport.waitUntil(what = "first page") { shows(act, "第11条", rv) }
        assertTrue(!shows(act, "第0条", rv))
        // Touches go to this layout directly, not to the RecyclerView, so the layout's own pull
        // handling runs.
        val layout = act.findViewById<com.zalratec.hailiangxs.commonViews.RefreshLoadLayout>(R.id.mMoreCommentContainer)
        /** A drag at the list's end (up: more) or its top (down: refresh). */
        val pull = { up: Boolean ->
            act.findViewById<RecyclerView>(rv).scrollToPosition(if (up) rows(act, rv).size - 1 else 0); idle()
            val t = android.os.SystemClock.uptimeMillis()
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100f, if (up) 600f else 100f, 0))
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100f, if (up) 100f else 600f, 0))
        }
        // Advancing the looper clock 700 ms lets the layout finish its load or refresh state
        // before the next pull.
        val stop = { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700)) }
        pull(true)
        // A pull at the list's end loads the next page, which reaches the oldest comment.
        TestSupport.waitUntil(what = "second page") { shows(act, "第0条", rv) }
        stop()
        pull(true)
        // With nothing left on the server, a further pull must end in this toast text.
        TestSupport.waitUntil(what = "end toast") { ShadowToast.getTextOfLatestToast() == "\u5df2\u7ecf\u5230\u5e95\u90e8\u4e86~" }
        stop()
        // The new comment exists only on the server until the pull below refreshes the list.
        post("/api/comment/add", token, "book_id", "10", "content", "刷新后可见", "star", "5")
        pull(false)
        // A refresh reloads the first page, so the newest comment appears and the oldest is no
        // longer in the list.
        TestSupport.waitUntil(what = "refresh") { shows(act, "刷新后可见", rv) && !shows(act, "第0条", rv) }
    }

    @Test fun emptyFirstPageOfMoreCommentsNeitherFailsNorToasts() {
        // Book 12 has no seeded comments, and the intent is built directly instead of through the
        // detail page.
        val intent = Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity::class.java).putExtra(MoreCommentActivity.BOOK_ID, 12)
        val act = Robolectric.buildActivity(MoreCommentActivity::class.java, intent).setup().get()
        TestSupport.settle(800)
        // The escaped text must still appear in the list when the first page comes back empty.
        assertTrue(shows(act, "\u6700\u65b0\u4e66\u8bc4", R.id.mMoreCommentRv))
        // No toast at all may have been shown for the empty page.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
