/*
 * Lets the reader pick a male or female content preference, stored through CachePrefs as 1 or 0.
 * configViews reads the stored value once into sex and shows either a first-run chooser or a
 * settings view with a title bar. onClick stores the new choice, restyles the two labels and logs
 * an analytics event. On first run every click then opens MainActivity and closes the page;
 * otherwise closing goes through finish, which syncs the value and posts RankChangeEvent when it
 * changed.
 */
package com.zalratec.hailiangxs.page.userPrefs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.activity_user_prefs.*
import org.greenrobot.eventbus.EventBus

class UserPrefsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Loaded from CachePrefs in configViews and never reassigned, so it records whether the page
     * opened on first run and gives finish the old value to compare with the new one.
     */
    var sex=-1

    override fun getPageName(): String {
        return StatLabels.CHOOSE_GENDER
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_prefs
    }

    override fun initDatas() {

    }

    override fun configViews() {
        mBoyLayout.setOnClickListener(this)
        mGirlLayout.setOnClickListener(this)
        mJumpTv.setOnClickListener(this)
        gifGirl.setOnClickListener(this)
        gifBoy.setOnClickListener(this)

        titleView.setOnClickLeftListener(object :TitleView.OnClickLeftListener{
            override fun onClickLeft() {
                this@UserPrefsActivity.finish()
            }
        })
        sex=CachePrefs.getCateSex()
        // -1 means no preference chosen yet: show the first-run chooser
        if(sex==-1){
            mJumpTv.visibility= View.VISIBLE
            gifLayout.visibility=View.VISIBLE
            checkLayout.visibility=View.GONE
            titleView.visibility=View.GONE
            ImageLoader. loadView(mGifImg, R.mipmap.gif_sex, 1)
        }else{
            mJumpTv.visibility= View.GONE
            gifLayout.visibility=View.GONE
            checkLayout.visibility=View.VISIBLE
            titleView.visibility=View.VISIBLE
            // Only 1 highlights the boy label; any other stored value highlights the girl label.
            if(sex==1){
                tvPrefsBoy.setBackgroundResource(R.drawable.shap_select_boy_radius20)
            }else{
                tvPrefsGirl.setBackgroundResource(R.drawable.shap_select_girl_radius20)
            }
        }
    }
    /**
     * Boy views store 1, girl views store 0, and the skip link stores a value chosen by channel;
     * each branch restyles both labels so only one looks selected.
     */
    override fun onClick(v: View?) {
        if(v==mBoyLayout||v==gifBoy){
            CachePrefs.setCateSex(1)
            tvPrefsBoy.setBackgroundResource(R.drawable.shap_select_boy_radius20)
            tvPrefsBoy.setTextColor(resources.getColor(R.color.white))
            tvPrefsGirl.setBackgroundResource(R.drawable.shap_prefs_check_radius20)
            tvPrefsGirl.setTextColor(resources.getColor(R.color._999999))
            XsApp.getInstance().trackEventWithLabel(StatLabels.CHOOSE_GENDER,StatLabels.CHOOSE_MALE)

        }else if(v==mGirlLayout||v==gifGirl){
            CachePrefs.setCateSex(0)
            tvPrefsBoy.setBackgroundResource(R.drawable.shap_prefs_check_radius20)
            tvPrefsBoy.setTextColor(resources.getColor(R.color._999999))
            tvPrefsGirl.setBackgroundResource(R.drawable.shap_select_girl_radius20)
            tvPrefsGirl.setTextColor(resources.getColor(R.color.white))
            // The girl branch splits its event between first-run and later visits, but the boy
            // branch always logs CHOOSE_MALE.
            if(sex==-1){
                XsApp.getInstance().trackEventWithLabel(StatLabels.CHOOSE_GENDER,StatLabels.CHOOSE_FEMALE)
            }else{
                XsApp.getInstance().trackEventWithLabel(StatLabels.USER_PREFS,StatLabels.PREFER_FEMALE)
            }
        }else if(v==mJumpTv){
            CachePrefs.setCateSex(1)
            tvPrefsBoy.setBackgroundResource(R.drawable.shap_select_boy_radius20)
            tvPrefsBoy.setTextColor(resources.getColor(R.color.white))
            tvPrefsGirl.setBackgroundResource(R.drawable.shap_prefs_check_radius20)
            tvPrefsGirl.setTextColor(resources.getColor(R.color._999999))
            // The skip link's final value depends on the app channel: 0 when the channel name
            // contains the checked substring, else 1, overwriting the 1 stored just above.
            if(XsApp.getInstance().channel.contains("meitu")){
                CachePrefs.setCateSex(0)
            }else{
                CachePrefs.setCateSex(1)
            }

            if(sex==-1){
                XsApp.getInstance().trackEventWithLabel(StatLabels.CHOOSE_GENDER,StatLabels.SKIP)
            }else{
                XsApp.getInstance().trackEventWithLabel(StatLabels.USER_PREFS,StatLabels.PREFER_MALE)
            }
        }

        // On first run any click, even on a view no branch matched, opens MainActivity and closes
        // through super.finish, because this class's finish ignores first-run calls.
        if(sex==-1){
            MainActivity.Launcher.launch(this@UserPrefsActivity)
            super.finish()
        }
    }

    /**
     * Does nothing while sex is -1, so the back arrow cannot leave the first-run chooser.
     * Otherwise it pushes the current value to ClickTracker and posts RankChangeEvent only if that
     * value differs from the one read at opening: for example, the page opens with 1, the user
     * taps girl, 0 is stored, and the event is posted.
     */
    override fun finish() {
        if(sex!=-1){
            super.finish()
            ClickTracker.syncSex(CachePrefs.getCateSex())
            if(sex!=CachePrefs.getCateSex()){
                EventBus.getDefault().post(RankChangeEvent())
            }
            overridePendingTransition(R.anim.stay_300,R.anim.out_to_right)
        }
    }

    companion object {
        /**
         * Lets callers write UserPrefsActivity(activity) to open the page with a slide-in; a null
         * activity starts nothing.
         */
        operator fun invoke(context: Activity?){
            val intent=Intent(context,UserPrefsActivity::class.java)
            context?.startActivity(intent)
            context?.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
        }
    }
}
