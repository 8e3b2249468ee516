/*
 * Tab selection listener used by NewsActivity. On select and unselect it looks up the tab_title
 * TextView in the tab's custom view, if the tab has one.
 */
package com.zalratec.hailiangxs.page.news

import android.support.design.widget.TabLayout
import android.widget.TextView

import com.zalratec.hailiangxs.R

class TabListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.customView?.apply {
            findViewById<TextView>(R.id.tab_title)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.apply {
            findViewById<TextView>(R.id.tab_title)
        }
      }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
