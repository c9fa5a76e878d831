package com.velvomex.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

class LaunchTest : AppTest() {
    private val appPrefs get() = appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    @Test
    fun launchRoutingOpensPrivacyUntilAgreedThenSplash() {
        val start = launch(StartActivity::class.java).get()
        assertEquals(PrivacyActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(start.isFinishing)

        agreePrivacy()
        launch(StartActivity::class.java)
        assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun privacyPromptShowsPolicyOpensLinksAndSwallowsBack() {
        val privacy = launch(PrivacyActivity::class.java).get()
        assertEquals(privacy.getString(R.string.privacy_content), privacy.findViewById<TextView>(R.id.tv_content).text.toString())
        val links = mapOf(
            R.id.tv_user_link to ("https://app.example/user.html" to "暂无法打开协议链接"),
            R.id.tv_privacy_link to ("https://app.example/privacy.html" to "暂无法打开政策链接")
        )
        addBrowser("com.android.browser")
        for ((id, expected) in links) {
            privacy.findViewById<View>(id).performClick()
            val opened = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(expected.first, opened.dataString)
        }
        shadowOf(appContext.packageManager).removeActivity(ComponentName("com.android.browser", "Browser"))
        shadowOf(appContext).checkActivities(true)
        for ((id, expected) in links) {
            privacy.findViewById<View>(id).performClick()
            assertEquals(expected.second, ShadowToast.getTextOfLatestToast())
        }

        privacy.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        privacy.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(privacy.isFinishing)
    }

    @Test
    fun agreeStoresConsentAndOpensSplashWhileRefuseStoresNothing() {
        val refused = launch(PrivacyActivity::class.java).get()
        refused.findViewById<View>(R.id.btn_refuse).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(appPrefs.contains("privacy_agree"))
        assertNull(nextStarted())

        val agreed = launch(PrivacyActivity::class.java).get()
        agreed.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(appPrefs.getBoolean("privacy_agree", false))
        assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(agreed.isFinishing)

        // Once agreed, the prompt itself passes straight on to the splash.
        assertTrue(launch(PrivacyActivity::class.java).get().isFinishing)
        assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun splashCountsDownThenOpensMainOnce() {
        val splash = launch(SplashActivity::class.java).get()
        val skip = splash.findViewById<TextView>(R.id.tv_skip)
        for (label in listOf("跳过 3", "跳过 2", "跳过 1")) {
            assertEquals(label, skip.text.toString())
            assertNull(nextStarted())
            idle(1000)
        }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)

        val skipped = launch(SplashActivity::class.java).get()
        skipped.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        idle(4000)
        assertNull(nextStarted())
    }

    @Test
    fun officialAccountLinkPrefersWeChatThenAnyBrowserElseToast() {
        shadowOf(appContext).checkActivities(true)
        val main = launch(MainActivity::class.java).get()
        val jump = main.findViewById<View>(R.id.btn_jump)

        jump.performClick()
        assertEquals("跳转失败", ShadowToast.getTextOfLatestToast())

        addBrowser("com.android.browser")
        jump.performClick()
        val browser = nextStarted()!!
        assertEquals("https://official-account.example/article", browser.dataString)
        assertNull(browser.`package`)

        addBrowser("com.tencent.mm")
        jump.performClick()
        assertEquals("com.tencent.mm", nextStarted()!!.`package`)
    }

    @Test
    fun usagePingSendsStoredIdAndDeviceOnceAndIgnoresFailure() {
        val requests = StatsCapture.requests
        launch(MainActivity::class.java).destroy()
        waitFor("the ping") { requests.size == 1 }
        val id = appContext.getSharedPreferences("velvomex_stats", Context.MODE_PRIVATE).getString("device_id", null)!!
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        assertEquals(
            "GET https://appstats.example/stat.php?device=$id&brand=${enc(Build.BRAND)}&model=${enc(Build.MODEL)}&android=${enc(Build.VERSION.RELEASE)}",
            requests.single()
        )

        StatsCapture.failing = true
        val main = launch(MainActivity::class.java)
        waitFor("the second ping") { requests.size == 2 }
        assertTrue(requests[1].contains("device=$id&"))
        assertEquals("屏组1/1", main.get().findViewById<TextView>(R.id.tv_screen_info).text.toString())
        assertFalse(main.get().isFinishing)
        StatsCapture.failing = false
    }

    private fun addBrowser(packageName: String) {
        val component = ComponentName(packageName, "Browser")
        shadowOf(appContext.packageManager).run {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
    }
}
