/*
 * Gates the app behind a consent screen whose agreement is a boolean in a private
 * SharedPreferences file, read by hasAgreed with false as the default. onCreate checks that flag
 * first and, if it is set, forwards straight to SplashActivity and finishes before any layout is
 * inflated. Otherwise it shows the layout and wires up the two links and two buttons. Agreeing
 * stores the flag and forwards the same way, refusing closes the task's activities, and the back
 * key is swallowed so the screen cannot be left without choosing.
 */
package com.velvomex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class PrivacyActivity : AppCompatActivity() {

    companion object {
        private const val SP_NAME = "app_config"
        private const val KEY_PRIVACY_AGREE = "privacy_agree"
        private const val URL_PRIVACY_POLICY = "https://app.example/privacy.html" // 隐私政策链接
        private const val URL_USER_AGREEMENT = "https://app.example/user.html" // 使用条款链接
        /**
         * A fresh install or cleared app data returns false here, so StartActivity sends the user
         * to this screen.
         */
        fun hasAgreed(context: Context): Boolean {
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getBoolean(KEY_PRIVACY_AGREE, false)
        }
    }

    private lateinit var tvPrivacyLink: TextView
    private lateinit var tvUserLink: TextView
    private lateinit var btnAgree: Button
    private lateinit var btnRefuse: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 若已同意，直接跳启动页
        if (hasAgreed(this)) {
            jumpToSplash()
            finish()
            // Returning here skips setContentView and initView, so the lateinit view fields are
            // never assigned on this path.
            return
        }
        setContentView(R.layout.activity_privacy)
        initView()
    }

    // 初始化控件
    private fun initView() {
        tvPrivacyLink = findViewById(R.id.tv_privacy_link)
        tvUserLink = findViewById(R.id.tv_user_link)
        btnAgree = findViewById(R.id.btn_agree)
        btnRefuse = findViewById(R.id.btn_refuse)

        // 用户使用条款
        tvUserLink.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_USER_AGREEMENT))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "暂无法打开协议链接", Toast.LENGTH_SHORT).show()
            }
        }

        // 隐私政策
        tvPrivacyLink.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_PRIVACY_POLICY))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "暂无法打开政策链接", Toast.LENGTH_SHORT).show()
            }
        }

        // 同意按钮：保存同意状态并跳启动页
        btnAgree.setOnClickListener {
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PRIVACY_AGREE, true).apply()
            jumpToSplash()
            finish()
        }

        // 拒绝按钮：退出应用
        btnRefuse.setOnClickListener {
            // The flag stays false, so the next launch shows this screen again.
            finishAffinity()
        }
    }

    // 跳启动页
    private fun jumpToSplash() {
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
    }

    // 禁用返回键（必须同意协议）
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key so the activity is not finished; every other key
        // goes to the default handling.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
