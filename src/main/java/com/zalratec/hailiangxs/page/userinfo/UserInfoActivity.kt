/*
 * Shows and edits the signed-in user's profile: nickname, id, birthday, sex and avatar. Data loads
 * once through getUserInfo when initDatas runs. Edits to nickname, birthday and sex change only
 * the on-screen rows until Save calls updateUserInfo, which sends them together and closes the
 * page on success. The avatar takes a separate path: the bottom menu checks camera or storage
 * permission, ImagePicker returns a file in onActivityResult, the file is uploaded, and the
 * returned file path is then written back through updateUserInfo. The text shown in each row is
 * the shared state that Save reads back.
 */
package com.zalratec.hailiangxs.page.userinfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import com.baidu.tts.tools.FileTools
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.commonViews.BottomDialog
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.settings.SettingsItemView
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.ImagePicker
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_userinfo.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Acts as its own click listener for the rows and for the avatar bottom menu, so onClick
 * dispatches by view identity and onBottomMenuItemClick by view id.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener, BottomDialog.OnBottomMenuItemClickListener {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the two values must stay distinct.
     */
    val REQUEST_PERMISSION_GALLERY = 1
    val REQUEST_PERMISSION_CAMERA = 2
    /**
     * Path of the last image ImagePicker returned; it is read only inside the same callback that
     * sets it.
     */
    private var pathUrl: String? = null
    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // The response is ignored unless result is present and the code counts as success, so on
        // failure the rows keep their layout defaults.
        BookApi.getInstance().userInfo.subscribe(object : ResponseSubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp) {
                if (t.result != null && AppUtils.instance.isSuccess(t.code)) {
                    t.result?.apply {
                        mNameTv.setDesc(nickname ?: "未设置")
                        mIDTv.setDesc(uid.toString())
                        mBirthdayTv.setDesc(birthday ?: "未设置")

                        //0 女 1 男
                        when (sex) {
                            0 -> mSexTv.setDesc("女")
                            1 -> mSexTv.setDesc("男")
                            else -> mSexTv.setDesc("未设置")
                        }
                        ImageLoader.loadAvatar(mImg, avatar)
                    }
                }
            }
        })


    }

    /**
     * An empty avatarUrl means the Save button path, where the form rows are checked, sent, and
     * the page closes on success. A non-empty one sends only the avatar field and leaves the page
     * open.
     */
    private fun updateUserInfo(avatarUrl: String = "") {
        val map = HashMap<String, String>()
        if (TextUtils.isEmpty(avatarUrl)) {
            // An empty nickname stops the save before any request is made; the placeholder "未设置"
            // is not empty, so it passes this check.
            if (TextUtils.isEmpty(mNameTv.getDesc())) {
                com.blankj.utilcode.util.ToastUtils.showShort("昵称不能为空")
                return
            }
            // The placeholder shown for a missing nickname is never sent as the nickname.
            if ("未设置" != mNameTv.getDesc())
                map.put("nickname", mNameTv.getDesc())
            if ("未设置" != mBirthdayTv.getDesc())
                map.put("birthday", mBirthdayTv.getDesc())
            // Sex goes out as "0" for 女 and "1" for 男; the placeholder matches neither, so no sex
            // key is sent.
            when (mSexTv.getDesc()) {
                "女" -> map.put("sex", "0")
                "男" -> map.put("sex", "1")
            }
        } else {
            map.put("avatar", avatarUrl)
        }

        // Nothing runs when result is null, not even the error toast, because every branch sits
        // inside the apply block.
        BookApi.getInstance().updateUserInfo(map).subscribe(object : ResponseSubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp) {
                t.result?.apply {
                    if (AppUtils.instance.isSuccess(t.code)) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            com.blankj.utilcode.util.ToastUtils.showShort("修改成功")
                            // finish only schedules the activity to close, so the save and tracker
                            // call below still run in this callback.
                            finish()
                        } else {
                            com.blankj.utilcode.util.ToastUtils.showShort("头像上传成功")
                            ImageLoader.loadAvatar(mImg, avatar)
                        }
                        // Inside apply, this is the returned result, so the stored user info is
                        // replaced by what the server sent back.
                        UserManager.saveUserInfo(this)
                        ClickTracker.onUserInfoChanged()
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort(t.message)
                    }
                }

            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result goes through ImagePicker first, including the nickname editor's;
        // the request code check below handles that case separately.
        ImagePicker.getInstance().handleResult(this, requestCode, resultCode, data, object : ImagePicker.ResultCallback {
            override fun onError(error: String?) {
                ImagePicker.getInstance().showError(this@UserInfoActivity,error)
            }

            override fun onFailure(error: String?) {
                ImagePicker.getInstance().showError(this@UserInfoActivity,error)
            }

            override fun onSuccess(path: String?) {
                pathUrl = path
                val file = File(pathUrl)
                // A missing file ends here, with no upload and no message.
                if (file.exists()) {
                    if (!TextUtils.isEmpty(pathUrl) && FileTools.isFileExist(pathUrl))
                        // The local file is shown at once as a preview, before the upload
                        // finishes.
                        ImageLoader.loadAvatar(mImg, pathUrl)

                    // 上传头像
                    BookApi.getUploadInstance().updateUserImg(file)
                            .subscribe(object : ResponseSubscriber<UserInfoResp>() {
                                override fun onSuccess(t: UserInfoResp?) {
                                    if (AppUtils.instance.isSuccess(t?.code)) {
                                        // The upload and the profile change are two requests: the
                                        // upload returns a filepath, and that path is then saved
                                        // as the avatar field. With no filepath, the second
                                        // request is not made.
                                        t?.result?.filepath?.apply {
                                            updateUserInfo(this)
                                        }
                                    } else {
                                        com.blankj.utilcode.util.ToastUtils.showShort(t?.message)
                                    }
                                }

                                override fun onFail(msg: String?) {
                                    ToastUtils.show("头像上传失败")
                                }

                                override fun onFinish(s: Boolean, t: UserInfoResp?, e: Throwable?) {
                                    hideLoading()
                                }
                            })
                }
            }

        })
        //修改昵称
        if (requestCode == 11 && resultCode == 11) {
            // The editor opened from onClick with request code 11 must also finish with result
            // code 11 and put the new text under "content"; the row changes only locally until
            // Save.
            mNameTv.setDesc(data?.getStringExtra("content"))
        }
    }



    override fun configViews() {
        mBirthdayTv.setOnClickListener(this)
        mSexTv.setOnClickListener(this)
        mNameTv.setOnClickListener(this)
        mSaveBtn.setOnClickListener(this)
        mHeadLayout.setOnClickListener(this)
        // Back only finishes the page, so row edits not yet saved are dropped.
        title_bar.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
    }

    override fun initDatas() {
        getUserInfo()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

    override fun getPageName(): String {
        return "个人资料页面"
    }

    override fun onClick(v: View?) {
        when (v) {
            mNameTv -> {
                // Opens the editor with the current text, which may be the placeholder "未设置"; its
                // answer comes back in onActivityResult.
                UpDateUserInfoActivity.invoke(this, 11, mNameTv.getDesc())
            }

            mBirthdayTv -> {
                showBrithday()
            }

            mSexTv -> {
                showSex()
            }

            mSaveBtn -> {
                updateUserInfo()
            }

            mHeadLayout -> {
                // The three ids given here are the only ones onBottomMenuItemClick handles.
                val popup = BottomDialog(this, R.layout.dialog_bottom_layout, intArrayOf(R.id.tv_open_phone, R.id.tv_open_gallery, R.id.tv_cancel))
                popup.setOnBottomMenuItemClickListener(this)
                popup.show()
            }
        }
    }

    override fun onBottomMenuItemClick(popup: BottomDialog?, v: View?) {
        when (v?.id) {
            R.id.tv_open_phone -> {
                checkCameraPermission()
            }
            R.id.tv_open_gallery -> {
                checkGalleryPermission()
            }
            R.id.tv_cancel -> {
                popup?.dismiss()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun showBrithday() {
        KeyboardUtils.hideSoftInput(this)
        val selectedDate = Calendar.getInstance()
        // A birthday is parsed only if the row text holds a dash, so the placeholder falls back to
        // the default date. For "1999-03-07" the picker starts at year 1999, month 2 and day 7,
        // since Calendar months count from 0.
        if (mBirthdayTv.getDesc().indexOf("-") != -1) {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.parse(mBirthdayTv.getDesc())
            selectedDate.set(SimpleDateFormat("yyyy").format(date).toInt(),
                    SimpleDateFormat("MM").format(date).toInt() - 1,
                    SimpleDateFormat("dd").format(date).toInt())

        } else {
            // Month 11 is December, so the default start date is 2005-12-31.
            selectedDate.set(2005, 11, 31)
        }
        val startDate = Calendar.getInstance()
        startDate.set(1970, 0, 1)
        // The range ends at the current moment, so no future date can be picked.
        val endDate = Calendar.getInstance()

        val timePickerView = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val dataStr = getTime(date)
                // The chosen date is stored as yyyy-MM-dd, the same form the parser above reads
                // back and updateUserInfo sends.
                mBirthdayTv.setDesc(dataStr)
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY).setSubmitColor(resources.getColor(R.color.colorPrimary)).setCancelColor(resources.getColor(R.color.colorPrimary)).setSubCalSize(15).setContentSize(20).setTitleSize(20).setTitleText("请选择时间").setOutSideCancelable(true).isCyclic(true).setTitleColor(Color.BLACK).setTextColorCenter(Color.BLACK).setDate(selectedDate).setRangDate(startDate, endDate)
                .isDialog(false).build()
        timePickerView.show()
    }

    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    protected fun checkCameraPermission() {

        // Only CAMERA is checked here, but READ_EXTERNAL_STORAGE is requested along with it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_CAMERA)
        } else {
            ImagePicker.getInstance().openCamera(this)
        }
    }


    protected fun checkGalleryPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_GALLERY)
        } else {
            ImagePicker.getInstance().openGallery(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Only the first entry, which belongs to CAMERA, decides whether the camera opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.getInstance().openCamera(this)
            } else {
                ToastUtils.show("打开相机权限授予失败")
            }
        } else if (requestCode == REQUEST_PERMISSION_GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.getInstance().openGallery(this)
            } else {
                ToastUtils.show("手机sd卡权限授予失败")
            }
        }
    }

    private fun showSex() {
        KeyboardUtils.hideSoftInput(this)
        val list = ArrayList<String>()
        list.clear()
        list.add("男")
        list.add("女")
        val pickerView = OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // options1 indexes list, so 0 gives 男 and 1 gives 女, the same strings that
                // updateUserInfo maps to "1" and "0".
                val tx = list[options1]
                mSexTv.setDesc(tx)
            }
        }).setTitleText("请选择性别").setSubmitColor(resources.getColor(R.color.colorPrimary)).setCancelColor(resources.getColor(R.color.colorPrimary)).setSubCalSize(15).setContentTextSize(20).setTitleColor(Color.BLACK).build()
        pickerView.setPicker(list)
        pickerView.show()
    }

    companion object Factory {
        /**
         * A plain function on the named companion, so callers write
         * UserInfoActivity.invoke(activity) or Factory.invoke(activity).
         */
        fun invoke(context: Activity) {
            // Without a login the user goes to LoginActivity instead, and this page is not opened
            // after login. A guest (device login, which holds a token too) counts as not logged in.
            if (!UserManager.isPhone()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                // Called right after startActivity so the slide-in animation applies to that
                // transition; the login screen opens with the same animation as this page.
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                return
            }
            context.startActivity(Intent(context, UserInfoActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

}
