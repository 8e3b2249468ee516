/*
 * Shows a message for empty content: the view inflates its layout into itself, keeps the message
 * TextView, and fills it from the no_data_text XML attribute when built from a layout, while
 * setText can change it later.
 */
package com.zalratec.hailiangxs.commonViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.zalratec.hailiangxs.R

class NoDataView :FrameLayout {
    val mNoDataTv: TextView
    constructor(context: Context?) : this(context,null)
    constructor(context: Context?,attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.view_no_data,this,true)
        mNoDataTv = findViewById(R.id.tv_no_data)
        attrs?.let {
            val typedArray = context?.obtainStyledAttributes(it, R.styleable.NoDataView)
            // The text is applied only when it is set.
            if (typedArray != null && typedArray.hasValue(R.styleable.NoDataView_no_data_text)) {
                val content = typedArray.getString(R.styleable.NoDataView_no_data_text)
                setText(content)
            }
            // Recycling returns the typed array to the system and runs whether or not the text
            // attribute was present.
            typedArray?.recycle()
        }
    }

    fun setText(text: String) {
        mNoDataTv.text = text
    }
}
