package com.velvomex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchRoutingOpensPrivacyUntilAgreedThenSplash() {
        val start = launch(StartActivity::class.java).get()
        assertEquals(PrivacyActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(start.isFinishing)

        agreePrivacy()
        launch(StartActivity::class.java)
        assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
