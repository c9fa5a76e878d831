package com.velvomex.app

import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velvomex.app.fragment.ScreenFragment
import com.velvomex.app.model.ScreenModel
import java.util.IdentityHashMap

// 定义ViewPager2适配器
class ScreenPagerAdapter(private val activity: MainActivity) : FragmentStateAdapter(activity) {
    /**
     * Both the count and each fragment read activity.screenList. Each group keeps its own item id,
     * so after the list changes every page shows the group now at its position.
     */
    override fun getItemCount(): Int = activity.screenList.size

    override fun createFragment(position: Int): ScreenFragment {
        return ScreenFragment.newInstance(activity.screenList[position])
    }

    // Handed out in order of first use and never reused. FragmentStateAdapter tags a page "f" + id.
    private val itemIds = IdentityHashMap<ScreenModel, Long>()

    override fun getItemId(position: Int): Long = itemIds.getOrPut(activity.screenList[position]) { itemIds.size.toLong() }

    override fun containsItem(itemId: Long): Boolean = activity.screenList.any { itemIds[it] == itemId }
}
