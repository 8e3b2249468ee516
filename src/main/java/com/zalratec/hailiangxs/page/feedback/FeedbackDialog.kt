/*
 * Shows a no-title dialog where the user types feedback and an optional contact, then posts them
 * with the book and chapter ids through BookApi. A TextWatcher greys out and disables the submit
 * view while the content is empty. Submitting starts the request, hides the keyboard and dismisses
 * at once. The result toast and, when hosted by FeedbackListActivity, a reload of its list come
 * later in the response callback.
 */
package com.zalratec.hailiangxs.page.feedback

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Window
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.ToastUtils
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import kotlinx.android.synthetic.main.dialog_feedback.*

class FeedbackDialog(val mActivity: Activity, private val novels_id: Int = 0, private val chapters_id: Int = 0) : Dialog(mActivity) {

    // The window feature has to be requested before setContentView, so the title removal and
    // transparent background come first. Outside touches are ignored, so the dialog closes only
    // through the close button or back.
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_feedback)
        setCanceledOnTouchOutside(false)
        mSubmitView.setOnClickListener {
            submit()
        }
        mCloseBtn.setOnClickListener {
            val mInputMethodManager = (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            // Uses the focused view's window token to close the soft keyboard before dismissing.
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            dismiss()
        }
        // textWatcher is a property set up when the dialog is constructed, so it already exists
        // here even though it is declared below.
        feedback_cotent.addTextChangedListener(textWatcher)
    }


    private fun submit() {
        feedback_cotent.setClickable(false)
        val content = feedback_cotent.text.toString()
        val contact = feedback_phone.text.toString()
        // Guard besides the disabled button: empty content shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("反馈内容不能为空")
            return
        }
        val params = HashMap<String, String>()
        params.put("content", content)
        params.put("contact", contact)
        // Both ids are 0 when the dialog is created without a book or chapter.
        params.put("novels_id", novels_id.toString())
        params.put("chapters_id", chapters_id.toString())
        BookApi.getInstance().feedback(params).subscribe(object : ResponseSubscriber<BaseBean>() {
            override fun onSuccess(bean: BaseBean?) {
                super.onSuccess(bean)
                feedback_cotent.setClickable(true)
                if (AppUtils.isSuccess(bean?.code)) {
                    ToastUtils.showShort("提交成功")
                } else {
                    ToastUtils.showShort(bean?.message)
                }
                // Reloads the list as a first load, so the data is replaced without the refresh
                // animation and page_index ends at 2.
                if (mActivity is FeedbackListActivity) {
                    mActivity.getRecordList(true, true)
                }
            }
        })

        // Runs right after subscribe, without waiting for the response.
        val mInputMethodManager = (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        dismiss()
    }


    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            // Empty text gives a grey background, grey text and no clicks; any text gives a green
            // background, white text and clicks.
            if (TextUtils.isEmpty(sequence)) {
                mSubmitView.setBackgroundResource(R.drawable.shap_grey_status_5)
                mSubmitView.setTextColor(mActivity.resources.getColor(R.color._666666))
                mSubmitView.setClickable(false)
            } else {
                mSubmitView.setBackgroundResource(R.drawable.shap_green_status_5)
                mSubmitView.setTextColor(mActivity.resources.getColor(R.color.white))
                mSubmitView.setClickable(true)
            }
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
