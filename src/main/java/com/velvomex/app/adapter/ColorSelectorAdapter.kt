/*
 * Renders a list of colour values as square blocks for an AdapterView and outlines the block at
 * selectedPos. getView reuses or inflates the block layout, sizes it to 80 dp, tints its
 * GradientDrawable background and puts a black 2 dp stroke only on the selected position.
 * updateSelectedPos stores a new position and calls notifyDataSetChanged, so every visible block
 * is redrawn with the outline moved.
 */
package com.velvomex.app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.velvomex.app.R

/**
 * 颜色选择器适配器（自定义BaseAdapter）
 * 功能：渲染颜色块、选中态样式、尺寸适配
 */
class ColorSelectorAdapter(
    private val context: Context,
    private val colorNames: List<String>,
    private val colorValues: List<Int>,
    private var selectedPos: Int = 0
) : BaseAdapter() {

    override fun getCount() = colorValues.size

    override fun getItem(pos: Int) = colorValues[pos]

    override fun getItemId(pos: Int) = pos.toLong()

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            // 加载颜色块布局
            view = LayoutInflater.from(context).inflate(R.layout.item_color_block, parent, false)
        }

        // 1. 尺寸适配：80x80dp
        val params = view.layoutParams
        params.width = dpToPx(context, 80)
        params.height = dpToPx(context, 80)
        view.layoutParams = params

        // 2. 渲染颜色块
        val colorBlock = view.findViewById<View>(R.id.view_color_block)
        // The background of item_color_block must be a GradientDrawable, or this cast throws.
        // mutate() gives each block its own state, so colour and outline are not shared.
        val drawable = colorBlock.background.mutate() as GradientDrawable
        drawable.setColor(colorValues[pos]) // 设置颜色

        // 3. 选中态样式：黑色描边
        if (pos == selectedPos) {
            drawable.setStroke(dpToPx(context, 2), Color.BLACK)
        } else {
            // A zero-width stroke removes the outline from a recycled view that last showed the
            // selected block.
            drawable.setStroke(0, 0)
        }

        return view
    }

    // 工具方法：dp转px
    private fun dpToPx(context: Context, dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // toInt truncates the result. At density 2.0 a block is 160 px; at density 1.5 it is 120
        // px and the 2 dp stroke is 3 px.
        return (dp * scale).toInt()
    }

    // 更新选中位置
    fun updateSelectedPos(pos: Int) {
        selectedPos = pos
        notifyDataSetChanged() // 刷新样式
    }
}
