/*
 * Edits a nickname or signature in a text field and returns it to the activity that opened it. The
 * caller passes a type and the current text; type 11 selects nickname mode with an 11-character
 * limit, and any other type selects signature mode with a limit of 50. A TextWatcher keeps a
 * remaining-count label up to date and trims input past the limit. The title bar's right action
 * sends the text back with setResult, using type as the result code.
 */
package com.zalratec.hailiangxs.page.userinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_up_date_user_info.*

class UpDateUserInfoActivity : BaseActivity() {
    private var type=0
    private var temp: CharSequence? = null
    private var editStart = 0
    private var editEnd = 0
    // Character limit for the field; stays 11 unless configViews switches to signature mode.
    private var charMaxNum=11
    override fun getLayoutId(): Int {
        return R.layout.activity_up_date_user_info
    }

    override fun getPageName(): String {
        return "修改个人信息页"
    }

    override fun configViews() {
        type=intent.getIntExtra("type",0)
        updateContentEt.setText(intent.getStringExtra("content"))
        updateContentEt.setSelection(updateContentEt.text.length)

        // The counter shows remaining characters, so a 4-character nickname gives 7/11.
        if(type==11){
            contentLengthNum.text="${11-updateContentEt.text.length}/11"
            mTitleView.contentView.text="修改昵称"
        }else{
            mTitleView.contentView.text="修改签名"
            charMaxNum=50
            contentLengthNum.text="${50-updateContentEt.text.length}/50"
        }

        mTitleView.setOnClickLeftListener(object:TitleView.OnClickLeftListener{
            override fun onClickLeft() {
                clearKeyB()
                finish()
            }
        })

        mTitleView.setOnClickRightListener(object :TitleView.OnClickRightListener{
            override fun onClickRight() {
                val content=updateContentEt.text.toString()
                // Whitespace-only input is rejected, but accepted text is returned untrimmed.
                if(content.trim()==""){
                    ToastUtils.show("输入内容为空")
                    return
                }
                clearKeyB()
                val intent=Intent()
                intent.putExtra("content",updateContentEt.text.toString())
                // type serves as both request code (see invoke) and result code, so the caller can
                // tell nickname results from signature results by either one.
                setResult(type,intent)
                finish()
            }
        })
       updateContentEt.addTextChangedListener( object:
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                temp = s
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val num = "${charMaxNum-s.length}/${charMaxNum}"
                val string = SpannableString(num)
                // Colors only the remaining-count part, since the last three characters are the
                // slash and the two-digit limit; for 43/50 the span covers 43.
                string.setSpan(
                    ForegroundColorSpan(Color.parseColor("#fd5858")),
                    0,
                    string.length - 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                contentLengthNum.text = string
            }

            override fun afterTextChanged(s: Editable) {
                editStart = updateContentEt.selectionStart
                editEnd = updateContentEt.selectionEnd
                // When the watched text passes the limit, this removes from one before the cursor
                // to the selection end and rewrites the field. setText fires this watcher again,
                // and the cursor is put back at its earlier start.
                if (temp!!.length > charMaxNum) {
                    ToastUtils.show("你输入的字数已经超过了限制！")
                    s.delete(editStart - 1, editEnd)
                    val tempSelection = editStart
                    updateContentEt.setText(s)
                    updateContentEt.setSelection(tempSelection)
                }
            }

        })
    }

    // Clears focus and hides the soft keyboard; skipped when the window has no decor view yet.
    private fun clearKeyB() {
        updateContentEt.clearFocus()
        val view: View? = window.peekDecorView()
        if (view != null) {
            val inputmanger: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }

    }
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300,R.anim.out_to_right)
    }
    override fun initDatas() {

    }
    companion object {
       /**
        * A null activity is ignored; otherwise the page opens for result with type as the request
        * code.
        */
       fun invoke(context: Activity?,type:Int,content:String){
           if(context==null){
               return
           }
           val intent=Intent(context,UpDateUserInfoActivity::class.java)
           intent.putExtra("type",type)
           intent.putExtra("content",content)
           context.startActivityForResult(intent,type)
           context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
       }
    }
}
