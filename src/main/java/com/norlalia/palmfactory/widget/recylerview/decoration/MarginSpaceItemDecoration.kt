package com.norlalia.palmfactory.widget.recylerview.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A divider line [space] px thick below every item but the last, inset [margin] px from the
 * left, e.g. (20, 1) for a 1 px line indented 20 px.
 */
class MarginSpaceItemDecoration(private val margin: Int = 0, private val space: Int = 1) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = Color.parseColor("#FFE9E9E9") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.bottom = space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            c.drawRect((parent.paddingLeft + margin).toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (child.bottom + space).toFloat(), paint)
        }
    }
}
