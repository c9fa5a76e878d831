package com.velvomex.app

import android.app.Activity
import org.junit.Test

/**
 * Starts the app in Robolectric as a new user would: the manifest's launcher activity, agree on
 * the privacy prompt, wait out the splash; prints each screen it reaches with its visible texts.
 * Run it with `mvn -q test -Dtest=StartApp` (the default test run leaves it out).
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        var intent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
            if (!activity.isFinishing) show(activity)
            when (activity) {
                is PrivacyActivity -> activity.findViewById<android.view.View>(R.id.btn_agree).performClick()
                is SplashActivity -> repeat(3) { idle(1000); if (!activity.isFinishing) show(activity) }
                is MainActivity -> return
            }
            intent = nextStarted()
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach { println("   " + it.replace("\n", " / ")) }
    }
}
