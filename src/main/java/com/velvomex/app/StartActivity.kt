/*
 * Routes each launch by the stored privacy flag, to SplashActivity when PrivacyActivity.hasAgreed
 * is true and otherwise to PrivacyActivity, then finishes itself without showing any layout.
 */
package com.velvomex.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 已在结束中则不再跳转
        if (isFinishing) return

        val nextActivity = if (PrivacyActivity.hasAgreed(this)) {
            Intent(this, SplashActivity::class.java)
        } else {
            Intent(this, PrivacyActivity::class.java)
        }
        startActivity(nextActivity)
        finish()
    }
}
