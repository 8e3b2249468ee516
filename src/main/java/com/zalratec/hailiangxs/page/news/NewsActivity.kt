/*
 * Shows a page of three tabs, one per entry in mTabTitles, each backed by a NewsFragment that
 * receives its tab index as the "type" argument. configViews builds listFragment before creating
 * the pager adapter, because the adapter's getItem reads that list. It then links tabLayout to
 * viewPager, and only after that swaps in custom tab views, since setupWithViewPager is what
 * creates the tabs. Callers open the page with NewsActivity(activity) through the Factory
 * companion, which also plays a slide-in animation.
 */
package com.zalratec.hailiangxs.page.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.commonViews.TitleView
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseActivity() {

    // Set in configViews, and lateinit, so reading it before configViews runs throws.
    lateinit var listFragment: ArrayList<Fragment>
    val mTabTitles = arrayOf("通知", "赞", "评论")
    var pagerAdapter: MyAdapter? = null

    companion object Factory {
        /**
         * Needs an Activity rather than any Context, because overridePendingTransition is an
         * Activity method.
         */
        operator fun invoke(context: Activity) {
            val intent = Intent(context, NewsActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news
    }

    override fun configViews() {

        title_bar.setOnClickLeftListener(object : TitleView.OnClickLeftListener {

            override fun onClickLeft() {
                finish()
            }
        })
        listFragment = arrayListOf()
        // Loops over the same indices as getCount, so the list size always matches the tab count.
        for (i in mTabTitles.indices) {
            val newsFragment = NewsFragment()
            val b = Bundle()
            b.putInt("type", i)
            newsFragment.arguments = b
            listFragment.add(newsFragment)
        }
        pagerAdapter = MyAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        for (i in mTabTitles.indices) {
            // getTabAt returns null for an index with no tab, and the safe call then skips that
            // index.
            tabLayout.getTabAt(i)?.customView = pagerAdapter?.getTabView(i)
        }
        tabLayout.setOnTabSelectedListener(TabListener())
    }

    override fun getPageName(): String {
        return "我的消息页面"
    }

    override fun initDatas() {
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Hands back the same prebuilt fragment instance for each position instead of creating a
         * new one.
         */
        override fun getItem(position: Int): Fragment {
            return listFragment.get(position)
        }

        override fun getCount(): Int {
            return mTabTitles.size
        }

        /**
         * Inflates fg_top_style with a null parent and puts the title for this position into its
         * tab_title text.
         */
        fun getTabView(position: Int): View {
            val v =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = v.inflate(R.layout.fg_top_style, null)
            val tv = view.findViewById<View>(R.id.tab_title) as TextView
            tv.text = mTabTitles[position]
            return view
        }

    }

}
