package com.velvomex.app

import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velvomex.app.fragment.ScreenFragment

// 定义ViewPager2适配器
class ScreenPagerAdapter(activity: MainActivity) : FragmentStateAdapter(activity) {
    /**
     * Both the count and each fragment read activity.screenList, so the two stay in step only
     * while that list is unchanged.
     */
    override fun getItemCount(): Int = activity.screenList.size

    override fun createFragment(position: Int): ScreenFragment {
        return ScreenFragment.newInstance(activity.screenList[position])
    }

    private val activity = activity
}
