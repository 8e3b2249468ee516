/*
 * Shows a wallet screen with a header built from cached user info, a coin summary fetched from the
 * server, and two tabbed record lists. configViews fills the name and avatar, creates one
 * RecordFragment per user_type, and wires them to the ViewPager and TabLayout through MyAdapter.
 * initDatas requests the wallet data and writes the three coin texts when the request succeeds.
 * The companion invoke sends a caller to LoginActivity instead when UserManager.isPhone() is
 * false.
 */
package com.zalratec.hailiangxs.page.wallet

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.text.TextUtils
import android.app.Activity
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.WalletResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.activity_wallet.*
import java.util.ArrayList

class WalletActivity : BaseActivity() {


    /**
     * Stays null until configViews assigns it.
     */
    var pagerAdapter: MyAdapter? = null
    /**
     * Indexed by pager position, so its order must match listFragment: position 0 is user_type 1
     * and position 1 is user_type 2.
     */
    private val titles = arrayOf("积分获取", "积分消耗")
    private val listFragment = ArrayList<RecordFragment>()

    override fun getPageName(): String {
        return "我的钱包页面"
    }

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun configViews() {

        title_bar.setOnClickLeftListener {
            finish()
        }

        val info = CachePrefs.getUserInfo()
        // TextUtils.isEmpty treats null as empty, so a missing info or a null or blank nickname
        // shows the guest label.
        mNameTv.text = if (TextUtils.isEmpty(info?.nickname)) "游客" else info?.nickname
        ImageLoader.loadImage(mImg, info?.avatar)

        // one record page per user_type: 1 and 2
        for (i in 1..2) {
            val fragment = RecordFragment()
            val bundle = Bundle()
            bundle.putInt("user_type", i)
            fragment.arguments = bundle
            listFragment.add(fragment)
        }
        pagerAdapter = MyAdapter(supportFragmentManager)
        // With exactly two pages, a limit of 2 keeps both fragments alive, so switching tabs does
        // not rebuild either list.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

    }

    override fun initDatas() {
        BookApi.getInstance().wallet.subscribe(object : ResponseSubscriber<WalletResp>() {
            override fun onSuccess(result: WalletResp?) {
                super.onSuccess(result)
                // The safe calls leave the coin views unchanged when result or result.result is
                // null.
                result?.result?.apply {
                    mNowCoinTv.text = k_coin.toString()
                    mTotalCoinTv.text = "累计获得积分：$total_coin"
                    mTodayCoinTv.text = "今日获得积分：$today_coin"
                }
            }
        })
    }

    /**
     * It is inner so it can read listFragment and titles. getCount comes from listFragment, so
     * titles needs at least that many entries or getPageTitle goes out of bounds.
     */
    inner class MyAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return listFragment[position]
        }

        override fun getCount(): Int {
            return listFragment.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    companion object Factory {
        // opens the wallet, or the login page when the user is not logged in to an account (a guest
        // device login holds a token too, so the check is is_device 0: isPhone)
        operator fun invoke(context: Activity) {
            // The early return means a user who fails this check gets only the login page, never
            // the wallet.
            if (!UserManager.isPhone()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                return
            }
            val intent = Intent(context, WalletActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
