package com.zalratec.hailiangxs.utils

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of spacingDp between items of a linear list (horizontal or vertical); includeEdge also
 * puts the gap before the first and after the last item.
 */
class SpacingItemDecoration(private val spacingDp: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // dp to px, truncated: 10 dp at density 2.75 gives 27 px.
        val space = (spacingDp * view.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL
        // Inner sides get half the space each, so two neighbours add up to one gap: 27 / 2 = 13,
        // so the gap is 26 px.
        val before = if (position == 0) (if (includeEdge) space else 0) else space / 2
        val after = if (position == count - 1) (if (includeEdge) space else 0) else space / 2
        if (horizontal) outRect.set(before, 0, after, 0) else outRect.set(0, before, 0, after)
    }
}
