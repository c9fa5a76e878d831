/*
 * Shows a splash screen whose skip label counts down and then opens MainActivity. onCreate
 * inflates the layout, runs the setup steps, starts a countdown posted on a main-thread Handler,
 * and makes the label a skip button. Each way out goes through goMain. The hasJump flag lets
 * goMain navigate only once, and goMain clears the handler's queue so a pending tick cannot fire
 * after navigation; onDestroy clears the queue again.
 */
package com.velvomex.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private lateinit var adContainer: FrameLayout
    internal lateinit var tvSkip: TextView
    /**
     * This is a timeout in milliseconds, which countDownSkip turns into whole seconds: 3000 / 1000
     * = 3.
     */
    private val AD_TIME_OUT = 3000L // 默认3秒超时
    /**
     * Set by the first goMain call, so a skip tap racing the end of the countdown cannot start
     * MainActivity twice.
     */
    private var hasJump = false
    internal val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        adContainer = findViewById(R.id.ad_container)
        tvSkip = findViewById(R.id.tv_skip)

        initAdSdk()
        loadSplashAd()
        countDownSkip()

        // 点击跳过按钮：立即跳主页
        tvSkip.setOnClickListener { goMain() }
    }

    // 自定义广告回调接口
    interface SplashAdListener {
        fun onAdLoadSuccess()
        fun onAdLoadFailed(errorCode: Int, msg: String)
        fun onAdShowComplete()
        fun onAdSkip()
        fun onAdClick()
    }

    // 空实现：初始化广告SDK（占位未接入广告平台）
    private fun initAdSdk() {
    }

    // 空实现：加载并显示启动广告（占位未接入广告平台）
    private fun loadSplashAd() {
    }

    // 广告回调：统一处理所有跳转逻辑，避免重复跳主页
    private val adListener = object : SplashAdListener {
        override fun onAdLoadSuccess() {
            // 空实现：广告加载成功，占位未处理
        }

        override fun onAdLoadFailed(errorCode: Int, msg: String) {
            // 广告加载失败 → 直接跳主页（防白屏）
            goMain()
        }

        override fun onAdShowComplete() {
            // 广告正常展示完成 → 跳主页
            goMain()
        }

        override fun onAdSkip() {
            // 用户手动点击跳过 → 直接跳主页
            goMain()
        }

        override fun onAdClick() {
            // 空实现：用户点击广告，占位未处理
        }
    }

    // 3秒启动页倒计时：超时自动跳主页
    private fun countDownSkip() {
        var time = (AD_TIME_OUT / 1000).toInt()
        tvSkip.text = "跳过 $time"
        val countRunnable = object : Runnable {
            override fun run() {
                // The label starts at 3 and each tick decrements before it checks. After 1 s it
                // shows 2, after 2 s it shows 1, and the third tick reaches 0 and calls goMain
                // about 3 seconds after start.
                time--
                if (time > 0) {
                    tvSkip.text = "跳过 $time"
                    mainHandler.postDelayed(this, 1000)
                } else {
                    // 倒计时结束 → 自动跳主页
                    goMain()
                }
            }
        }
        mainHandler.postDelayed(countRunnable, 1000)
    }

    // 统一跳转主页（防重复跳转）
    internal fun goMain() {
        if (isFinishing || hasJump) return
        hasJump = true
        // 清除所有消息，停止倒计时
        mainHandler.removeCallbacksAndMessages(null)
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        finish() // 销毁启动页，禁止返回
    }

    // Activity销毁时，移除所有消息防泄漏
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null) // 清空所有消息
    }
}
