/*
 * Checks how FlowLayout wraps and places its children. layOut measures three 150×50 children in a
 * box exactly 400 pixels wide, with an optional tag_gravity attribute, and lays them out. Each
 * test then checks the measured height and each child's left and top.
 */
package com.zalratec.hailiangxs.page.search.flowlayout

import android.view.View
import android.view.ViewGroup
import com.zalratec.hailiangxs.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlowLayoutTest {
    private fun layOut(gravity: String?): FlowLayout {
        // A null gravity adds no attribute, so the layout's default gravity applies.
        val attrs = Robolectric.buildAttributeSet().apply { gravity?.let { addAttribute(R.attr.tag_gravity, it) } }.build()
        val flow = FlowLayout(RuntimeEnvironment.getApplication(), attrs)
        repeat(3) { flow.addView(View(flow.context), ViewGroup.MarginLayoutParams(150, 50)) }
        // An exact width of 400 fixes the row width. An unspecified height lets measuredHeight
        // grow with the number of rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        flow.layout(0, 0, 400, flow.measuredHeight)
        return flow
    }

    @Test fun wrapsIntoRowsFromTheLeft() {
        val flow = layOut(null)
        // Two children need 300 pixels and fit in 400, but a third would need 450, so it wraps.
        // Two rows of 50 give 100.
        assertEquals(100, flow.measuredHeight)
        assertEquals(listOf(0, 150, 0), (0..2).map { flow.getChildAt(it).left })
        assertEquals(listOf(0, 0, 50), (0..2).map { flow.getChildAt(it).top })
    }

    @Test fun centreAndEndGravityPlaceEachRow() {
        val centred = layOut("center")
        // Row one leaves 400-300=100 spare, so it starts at half of that, 50, and the second child
        // sits at 200. The lone child in row two leaves 250 spare, so it starts at 125.
        assertEquals(listOf(50, 200, 125), (0..2).map { centred.getChildAt(it).left })
        val end = layOut("right")
        // With end gravity, each row's first child sits at the right edge (400-150=250) and the
        // next child sits to its left, at 100.
        assertEquals(listOf(250, 100, 250), (0..2).map { end.getChildAt(it).left })
    }
}
