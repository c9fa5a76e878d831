/*
 * Main screen of a two-channel audio player. It hosts swipeable screen groups in a ViewPager2,
 * sends taps from fragment buttons into channel A or B of the shared AudioPlayerManager, and
 * mirrors that manager's callbacks in per-channel seek bars, time labels and play/pause buttons.
 * activeChannel decides which channel a new tap loads into. channelBlinkButtonMap ties each
 * channel to the fragment button that started it, so that state callbacks can start or stop that
 * button's blinking. The screen-group list is stored as Gson JSON in one preferences file.
 * Background colors are stored per page position in another. onCreate loads the saved list before
 * building the pager, and it binds views before the first UI refresh.
 */
package com.velvomex.app

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvomex.app.adapter.ColorSelectorAdapter
import com.velvomex.app.fragment.ScreenFragment
import com.velvomex.app.model.ScreenModel
import com.velvomex.app.utils.AudioPlayService
import com.velvomex.app.utils.AudioPlayerManager
import com.velvomex.app.utils.AudioPlayerManager.Companion.CHANNEL_A
import com.velvomex.app.utils.AudioPlayerManager.Companion.CHANNEL_B
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * Acts as the manager's PlayerCallback. Each callback checks isActivityAlive, moves to the UI
 * thread, and checks again, because onDestroy can run between the post and the block.
 */
class MainActivity : AppCompatActivity(), AudioPlayerManager.PlayerCallback {
    /**
     * loadConfig replaces this field with a newly deserialized list instead of filling the
     * existing one. Any reference taken before loadConfig runs therefore points at a stale list.
     */
    var screenList = mutableListOf<ScreenModel>()
    private val gson = Gson()

    /**
     * Fades from full alpha to 0.4 over 700 ms and back, repeating forever. It is started on
     * whichever fragment buttons are bound in channelBlinkButtonMap.
     */
    private val breathAnimation: AlphaAnimation by lazy {
        AlphaAnimation(1.0f, 0.4f).apply {
            duration = 700
            repeatMode = AlphaAnimation.REVERSE
            repeatCount = AlphaAnimation.INFINITE
        }
    }

    /**
     * Same timing as breathAnimation but a separate instance. It is started only on the two
     * channel play/pause buttons while their channel is paused.
     */
    private val pauseGreenBreathAnim: AlphaAnimation by lazy {
        AlphaAnimation(1.0f, 0.4f).apply {
            duration = 700
            repeatMode = AlphaAnimation.REVERSE
            repeatCount = AlphaAnimation.INFINITE
        }
    }

    // Button currently blinking for each channel (CHANNEL_A, CHANNEL_B)
    private val channelBlinkButtonMap = mutableMapOf<Int, Button?>()
    /**
     * Either CHANNEL_A or CHANNEL_B. It picks the channel that playAudioFromButton loads into, and the channel
     * that gets the highlighted background.
     */
    private var activeChannel = CHANNEL_A

    /**
     * Bound in initView. Any access before that throws UninitializedPropertyAccessException, so
     * the UI refresh methods must run after initView.
     */
    private lateinit var layoutChannelA: LinearLayout
    private lateinit var tvAudioNameA: TextView
    private lateinit var seekBarA: SeekBar
    private lateinit var tvPlayTimeA: TextView
    private lateinit var btnPlayPauseA: Button
    private lateinit var tvRemainTimeA: TextView

    private lateinit var layoutChannelB: LinearLayout
    private lateinit var tvAudioNameB: TextView
    private lateinit var seekBarB: SeekBar
    private lateinit var tvPlayTimeB: TextView
    private lateinit var btnPlayPauseB: Button
    private lateinit var tvRemainTimeB: TextView

    private lateinit var screenAdapter: FragmentStateAdapter
    private lateinit var viewPager2: ViewPager2
    private lateinit var audioPlayerManager: AudioPlayerManager

    /**
     * Stays null until initVibrator runs. performVibrate and onDestroy reach it through safe
     * calls.
     */
    private var vibrator: Vibrator? = null
    /**
     * Kept so that a second back press while the dialog is showing does not stack another dialog,
     * and so that onDestroy can dismiss it.
     */
    private var exitDialog: AlertDialog? = null

    /**
     * Set to false at the start of onDestroy. Player callbacks check it before and after posting
     * to the UI thread, so they stop touching views once the activity is being torn down.
     */
    private var isActivityAlive = true

    /**
     * Opened on first use. Keys have the form "screen_bg_color_<page index>", so a color belongs
     * to a position, not to a particular group object.
     */
    private val screenBgSp by lazy {
        getSharedPreferences("screen_group_bg", MODE_PRIVATE)
    }
    /**
     * Color of the page currently shown. loadCurrentScreenBgColor refreshes it, and
     * saveCurrentScreenBgColor also writes it here.
     */
    private var currentScreenBgColor = Color.WHITE

    companion object {
        /**
         * Matched in onRequestPermissionsResult so that only this request's denial shows the
         * settings dialog.
         */
        const val REQUEST_CODE_AUDIO_PERMISSION = 1002
        /**
         * Key under which saveScreenData writes, and loadConfig reads, the JSON list in
         * "audio_player_config".
         */
        const val SCREEN_LIST_KEY = "screen_list"
        const val SAVED_AUDIO_PATH_KEY = "saved_audio_path"
        const val BTN_LARGE_SCREEN_SIZE_SP = 18f
        const val BTN_NORMAL_SCREEN_SIZE_SP = 16f
        const val BTN_SMALL_SCREEN_SIZE_SP = 14f
        /**
         * Time text size in sp is screen width in px × 0.05 ÷ scaledDensity, clamped to 16..24.
         * For example, 1080 px at scaledDensity 3 gives 18 sp; 720 px at 2 gives 18 sp; 1440 px at
         * 2 gives 36, clamped to 24.
         */
        const val TIME_TEXT_SIZE_RATIO = 0.05f
        const val TIME_TEXT_MIN_SIZE_SP = 16
        const val TIME_TEXT_MAX_SIZE_SP = 24
        const val BTN_MIN_WIDTH_DP = 80
        const val BTN_PADDING_DP = 12
        /**
         * Vibration length in milliseconds for every haptic tap in performVibrate.
         */
        const val VIBRATE_DURATION = 50L
        /**
         * addNewScreenGroup refuses to add once the list holds this many groups.
         */
        const val MAX_SCREEN_GROUP = 9

        private const val WECHAT_OFFICIAL_ACCOUNT_WEB_URL = "https://official-account.example/article"

        val SUPPORTED_AUDIO_MIME_TYPES = arrayOf(
            "audio/mp3", "audio/mpeg", "audio/wav", "audio/x-wav",
            "audio/flac", "audio/m4a", "audio/aac", "audio/ogg", "audio/amr"
        )
    }

    /**
     * repeatCount == 0 reacts only to the first event of a held Back key. Returning true consumes
     * the key, so the activity closes only through the dialog's exit button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            showExitConfirmDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The exit button releases every player before finish(), so sound stops even though the
     * background service may still be running until onDestroy.
     */
    private fun showExitConfirmDialog() {
        if (exitDialog?.isShowing == true) return
        exitDialog = AlertDialog.Builder(this)
            .setTitle("退出程序")
            .setMessage("确定要关闭holdMC吗？播放器会停止播放。")
            .setPositiveButton("退出") { _, _ ->
                audioPlayerManager.releaseAll()
                finish()
            }
            .setNegativeButton("取消", null)
            .setCancelable(true)
            .create()
        exitDialog?.show()
    }

    /**
     * May arrive off the main thread. The seek bar max is updated only when totalMs > 0, so an
     * unknown duration does not shrink the bar to zero. Example: totalMs 185000 and currentMs
     * 65000 give remain 120000, shown as "-02:00".
     */
    override fun onProgress(channel: Int, currentMs: Int, totalMs: Int) {
        if (!isActivityAlive) return
        runOnUiThread {
            if (!isActivityAlive) return@runOnUiThread
            val remain = totalMs - currentMs
            if (channel == CHANNEL_A) {
                if (totalMs > 0) seekBarA.max = totalMs
                seekBarA.progress = currentMs
                tvPlayTimeA.text = formatTime(currentMs)
                tvRemainTimeA.text = "-${formatTime(remain)}"
            } else if (channel == CHANNEL_B) {
                if (totalMs > 0) seekBarB.max = totalMs
                seekBarB.progress = currentMs
                tvPlayTimeB.text = formatTime(currentMs)
                tvRemainTimeB.text = "-${formatTime(remain)}"
            }
        }
    }

    /**
     * Refreshes both play buttons and both names on every change. Then only the fragment button
     * bound to this channel blinks, for PLAYING and PAUSED, and stops for every other state.
     * clearAnimation before startAnimation restarts the fade from full alpha.
     */
    override fun onStateChanged(channel: Int, state: AudioPlayerManager.PlayState) {
        if (!isActivityAlive) return
        runOnUiThread {
            if (!isActivityAlive) return@runOnUiThread
            Log.d("AudioFadeDebug", "【播放器回调】channel=$channel, state=$state")
            updateChannelPlayButtonUi()
            updateChannelAudioNameUi()
            val targetBtn = channelBlinkButtonMap[channel]
            Log.d("AudioFadeDebug", "【闪烁控制】channel=$channel 绑定按钮=$targetBtn")
            if (targetBtn != null) {
                when (state) {
                    AudioPlayerManager.PlayState.PLAYING,
                    AudioPlayerManager.PlayState.PAUSED -> {
                        targetBtn.clearAnimation()
                        targetBtn.startAnimation(breathAnimation)
                        Log.d("AudioFadeDebug", "【闪烁控制】开始呼吸闪烁")
                    }
                    AudioPlayerManager.PlayState.COMPLETED,
                    AudioPlayerManager.PlayState.IDLE,
                    AudioPlayerManager.PlayState.ERROR,
                    AudioPlayerManager.PlayState.PREPARING -> {
                        targetBtn.clearAnimation()
                        Log.d("AudioFadeDebug", "【闪烁控制】停止闪烁")
                    }
                }
            }
        }
    }

    /**
     * Resets the finished channel's bar and labels to zero. It then stops and unbinds that
     * channel's fragment button, so later state callbacks for the channel leave it still.
     */
    override fun onPlayComplete(channel: Int) {
        if (!isActivityAlive) return
        runOnUiThread {
            if (!isActivityAlive) return@runOnUiThread
            if (channel == CHANNEL_A) {
                seekBarA.progress = 0
                tvPlayTimeA.text = "00:00"
                tvRemainTimeA.text = "-00:00"
            } else if (channel == CHANNEL_B) {
                seekBarB.progress = 0
                tvPlayTimeB.text = "00:00"
                tvRemainTimeB.text = "-00:00"
            }
            updateChannelPlayButtonUi()
            clearButtonHighlightByChannel(channel)
            channelBlinkButtonMap[channel] = null
        }
    }

    /**
     * On Android R and above, reports whether all-files access is granted. Below R it always
     * returns true.
     */
    private fun hasAllFilePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager()
        }
        return true
    }

    /**
     * Opens the all-files access settings page for this package. It does nothing below Android R,
     * where that page does not exist.
     */
    private fun gotoAllFilePermissionSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    // Random id generated once and kept in preferences
    private fun getMyUniqueDeviceId(): String {
        val sp = getSharedPreferences("velvomex_stats", Context.MODE_PRIVATE)
        var uuid = sp.getString("device_id", null)
        // A missing or empty stored value creates a new UUID. apply() writes it asynchronously,
        // and the same id is returned for later calls.
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            sp.edit().putString("device_id", uuid).apply()
        }
        return uuid
    }

    /**
     * Returns exactly three entries, brand, model and OS release string, read from
     * android.os.Build.
     */
    private fun getPhoneDeviceInfo(): Map<String, String> {
        val data = mutableMapOf<String, String>()
        data["brand"] = Build.BRAND
        data["model"] = Build.MODEL
        data["android"] = Build.VERSION.RELEASE
        return data
    }

    // Reports device id and model to the stats endpoint; failures are ignored
    private fun sendAppStatsToServer() {
        // Runs on its own thread because network I/O on the main thread throws
        // NetworkOnMainThreadException. Any exception is caught and dropped, so a failed report
        // never reaches the UI.
        Thread {
            try {
                val id = getMyUniqueDeviceId()
                val info = getPhoneDeviceInfo()
                // Values are URL-encoded because brand and model strings can contain spaces or
                // other reserved characters. The UUID only uses hex digits and hyphens, so it is
                // inserted unencoded.
                val brand = URLEncoder.encode(info["brand"].toString(), "UTF-8")
                val model = URLEncoder.encode(info["model"].toString(), "UTF-8")
                val android = URLEncoder.encode(info["android"].toString(), "UTF-8")
                val url = "https://appstats.example/stat.php?device=$id&brand=$brand&model=$model&android=$android"
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                // Opening the input stream is what sends the GET request. The response body is
                // never read, and the stream is closed at once.
                conn.inputStream.close()
                conn.disconnect()
            } catch (e: Exception) {
            }
        }.start()
    }

    /**
     * Order matters. loadConfig fills screenList before initScreenGroupManager builds the adapter,
     * and initView binds the widgets that the refresh calls after it write to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        isActivityAlive = true
        loadConfig()
        initVibrator()
        audioPlayerManager = AudioPlayerManager.getInstance(this)
        audioPlayerManager.callback = this
        audioPlayerManager.loadConfigFromSP()
        // Keeps playback going in the background while the main screen holds the players.
        AudioPlayService.start(this)
        initView()
        initScreenGroupManager()
        initBottomButtons()
        initTimeTextStyle()
        refreshChannelActivateUi()
        updateChannelPlayButtonUi()
        updateChannelAudioNameUi()
        sendAppStatsToServer()
    }

    private fun initVibrator() {
        // From Android S the default vibrator comes from VibratorManager. Earlier versions get the
        // Vibrator service directly.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
    }

    /**
     * Tapping a channel panel only selects it. It changes where the next fragment tap loads audio
     * and moves the highlight, but does not start or stop playback.
     */
    private fun initView() {
        layoutChannelA = findViewById(R.id.layout_channel_a)
        tvAudioNameA = findViewById(R.id.tv_audio_name_a)
        seekBarA = findViewById(R.id.seek_bar_a)
        tvPlayTimeA = findViewById(R.id.tv_play_time_a)
        btnPlayPauseA = findViewById(R.id.btn_play_pause_a)
        tvRemainTimeA = findViewById(R.id.tv_remain_time_a)

        layoutChannelB = findViewById(R.id.layout_channel_b)
        tvAudioNameB = findViewById(R.id.tv_audio_name_b)
        seekBarB = findViewById(R.id.seek_bar_b)
        tvPlayTimeB = findViewById(R.id.tv_play_time_b)
        btnPlayPauseB = findViewById(R.id.btn_play_pause_b)
        tvRemainTimeB = findViewById(R.id.tv_remain_time_b)

        layoutChannelA.setOnClickListener {
            performVibrate()
            activeChannel = CHANNEL_A
            refreshChannelActivateUi()
            updateChannelPlayButtonUi()
        }

        layoutChannelB.setOnClickListener {
            performVibrate()
            activeChannel = CHANNEL_B
            refreshChannelActivateUi()
            updateChannelPlayButtonUi()
        }

        // PLAYING fades to a pause and at once shows the green, blinking play look, without
        // waiting for the PAUSED callback. COMPLETED replays the finished track. Every other state
        // (IDLE, PAUSED, PREPARING, ERROR) calls playWithFade.
        btnPlayPauseA.setOnClickListener {
            performVibrate()
            val state = audioPlayerManager.getChannelState(CHANNEL_A)
            when (state) {
                AudioPlayerManager.PlayState.PLAYING -> {
                    audioPlayerManager.pauseWithFade(CHANNEL_A)
                    btnPlayPauseA.text = "▶"
                    btnPlayPauseA.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
                    btnPlayPauseA.startAnimation(pauseGreenBreathAnim)
                }
                AudioPlayerManager.PlayState.COMPLETED -> {
                    audioPlayerManager.replayCompletedAudio(CHANNEL_A)
                    updateChannelPlayButtonUi()
                }
                else -> {
                    audioPlayerManager.playWithFade(CHANNEL_A)
                    updateChannelPlayButtonUi()
                }
            }
        }

        // Same state handling as channel A's button, applied to channel B.
        btnPlayPauseB.setOnClickListener {
            performVibrate()
            val state = audioPlayerManager.getChannelState(CHANNEL_B)
            when (state) {
                AudioPlayerManager.PlayState.PLAYING -> {
                    audioPlayerManager.pauseWithFade(CHANNEL_B)
                    btnPlayPauseB.text = "▶"
                    btnPlayPauseB.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
                    btnPlayPauseB.startAnimation(pauseGreenBreathAnim)
                }
                AudioPlayerManager.PlayState.COMPLETED -> {
                    audioPlayerManager.replayCompletedAudio(CHANNEL_B)
                    updateChannelPlayButtonUi()
                }
                else -> {
                    audioPlayerManager.playWithFade(CHANNEL_B)
                    updateChannelPlayButtonUi()
                }
            }
        }

        // Seeks only when the finger lifts, so a drag causes one seek instead of one per step.
        // Progress is in milliseconds because onProgress sets the bar's max to the track length.
        seekBarA.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val pos = seekBar?.progress ?: 0
                audioPlayerManager.seekTo(CHANNEL_A, pos.toLong())
            }
        })

        seekBarB.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val pos = seekBar?.progress ?: 0
                audioPlayerManager.seekTo(CHANNEL_B, pos.toLong())
            }
        })

        // Gives both buttons the look of their current state before the first callback arrives.
        updateChannelPlayButtonUi()
    }

    /**
     * Exactly one channel panel is light gray at a time, and the other is transparent.
     */
    private fun refreshChannelActivateUi() {
        if (activeChannel == CHANNEL_A) {
            layoutChannelA.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray))
            layoutChannelB.setBackgroundColor(Color.TRANSPARENT)
        } else {
            layoutChannelB.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray))
            layoutChannelA.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Each button's animation is cleared first, and only PAUSED restarts the green blink.
     * PREPARING and ERROR keep the previous text and tint but still lose the blink.
     */
    private fun updateChannelPlayButtonUi() {
        val channelAState = audioPlayerManager.getChannelState(CHANNEL_A)
        btnPlayPauseA.clearAnimation()
        when (channelAState) {
            AudioPlayerManager.PlayState.PLAYING -> {
                btnPlayPauseA.text = "||"
                btnPlayPauseA.backgroundTintList = ContextCompat.getColorStateList(this, R.color.pause_btn_red)
            }
            AudioPlayerManager.PlayState.PAUSED -> {
                btnPlayPauseA.text = "▶"
                btnPlayPauseA.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
                btnPlayPauseA.startAnimation(pauseGreenBreathAnim)
            }
            AudioPlayerManager.PlayState.COMPLETED,
            AudioPlayerManager.PlayState.IDLE -> {
                btnPlayPauseA.text = "▶"
                btnPlayPauseA.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
            }
            AudioPlayerManager.PlayState.PREPARING,
            AudioPlayerManager.PlayState.ERROR -> {}
        }

        val channelBState = audioPlayerManager.getChannelState(CHANNEL_B)
        btnPlayPauseB.clearAnimation()
        when (channelBState) {
            AudioPlayerManager.PlayState.PLAYING -> {
                btnPlayPauseB.text = "||"
                btnPlayPauseB.backgroundTintList = ContextCompat.getColorStateList(this, R.color.pause_btn_red)
            }
            AudioPlayerManager.PlayState.PAUSED -> {
                btnPlayPauseB.text = "▶"
                btnPlayPauseB.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
                btnPlayPauseB.startAnimation(pauseGreenBreathAnim)
            }
            AudioPlayerManager.PlayState.COMPLETED,
            AudioPlayerManager.PlayState.IDLE -> {
                btnPlayPauseB.text = "▶"
                btnPlayPauseB.backgroundTintList = ContextCompat.getColorStateList(this, R.color.play_btn_green)
            }
            AudioPlayerManager.PlayState.PREPARING,
            AudioPlayerManager.PlayState.ERROR -> {}
        }
    }

    /**
     * A null or blank name shows the not-loaded label. Otherwise the stored file name follows the
     * channel prefix.
     */
    private fun updateChannelAudioNameUi() {
        val nameA = audioPlayerManager.getChannelAudioFileName(CHANNEL_A)
        val nameB = audioPlayerManager.getChannelAudioFileName(CHANNEL_B)
        Log.d("AudioUI", "读取A通道name=[$nameA]，B通道name=[$nameB]")
        tvAudioNameA.text = if (nameA.isNullOrBlank()) "A通道：未加载音频" else "A通道：$nameA"
        tvAudioNameB.text = if (nameB.isNullOrBlank()) "B通道：未加载音频" else "B通道：$nameB"
    }

    /**
     * Uses the default display's metrics, so size and width limit follow the full screen width,
     * not the panel width.
     */
    private fun initTimeTextStyle() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        val density = dm.scaledDensity
        val textSize = (screenW * TIME_TEXT_SIZE_RATIO / density).coerceIn(
            TIME_TEXT_MIN_SIZE_SP.toFloat(),
            TIME_TEXT_MAX_SIZE_SP.toFloat()
        )

        // Local extension that captures textSize and screenW. maxWidth is 20% of the screen, for
        // example 216 px on a 1080 px screen.
        fun TextView.applyTimeStyle() {
            setTextSize(textSize)
            typeface = Typeface.create(typeface, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
            setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(2))
            isSingleLine = true
            gravity = Gravity.CENTER
            maxWidth = (screenW * 0.2).toInt()
        }
        tvPlayTimeA.applyTimeStyle()
        tvRemainTimeA.applyTimeStyle()
        tvPlayTimeB.applyTimeStyle()
        tvRemainTimeB.applyTimeStyle()

        btnPlayPauseA.minWidth = dpToPx(40)
        btnPlayPauseA.minHeight = dpToPx(40)
        btnPlayPauseA.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4))
        btnPlayPauseB.minWidth = dpToPx(40)
        btnPlayPauseB.minHeight = dpToPx(40)
        btnPlayPauseB.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4))
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 12 dp at density
     * 2.625 is 31.5, which becomes 32 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * setSaveEnabled(false) stops the pager from saving and restoring its own state, so after
     * recreation it starts from screenList and page 0.
     */
    private fun initScreenGroupManager() {
        viewPager2 = findViewById(R.id.view_pager)
        viewPager2.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT)
        viewPager2.setSaveEnabled(false)

        // Guarantees at least one group, and saves it right away so the default exists in
        // preferences.
        if (screenList.isEmpty()) {
            screenList.add(ScreenModel(name = "屏组1", bgColorRes = R.color.white))
            saveScreenData()
        }

        // Each group has its own item id, so the "f" + id tag lookups go through getItemId.
        screenAdapter = ScreenPagerAdapter(this)
        viewPager2.adapter = screenAdapter

        // Applies the first page's stored color before any onPageSelected call.
        loadCurrentScreenBgColor()
        viewPager2.setBackgroundColor(currentScreenBgColor)

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // On each page change, the info text, haptic tap, stored color for the new position,
            // fragment background and channel blinking are all refreshed. The fragment is found by
            // tag and may be absent, hence the safe cast.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateScreenInfoText(position)
                performVibrate()
                loadCurrentScreenBgColor()
                viewPager2.setBackgroundColor(currentScreenBgColor)
                // FragmentStateAdapter tags its fragments as "f" + item id
                val fragmentTag = "f${screenAdapter.getItemId(position)}"
                val fragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? ScreenFragment
                fragment?.setBackgroundColor(currentScreenBgColor)
                restoreScreenBtnAnim()
            }
        })

        // A long press on the page info text is the only way into group management.
        findViewById<TextView>(R.id.tv_screen_info).setOnLongClickListener {
            performVibrate()
            showScreenGroupManagerDialog()
            true
        }
        updateScreenInfoText(viewPager2.currentItem)
    }

    /**
     * Reads the color for the pager's current position, with white as the default when nothing is
     * stored.
     */
    private fun loadCurrentScreenBgColor() {
        val pageIndex = viewPager2.currentItem
        currentScreenBgColor = screenBgSp.getInt("screen_bg_color_$pageIndex", Color.WHITE)
    }

    /**
     * Stores the color under the current position and keeps the cached field in step, so a later
     * loadCurrentScreenBgColor returns the same value.
     */
    private fun saveCurrentScreenBgColor(colorInt: Int) {
        val pageIndex = viewPager2.currentItem
        screenBgSp.edit().putInt("screen_bg_color_$pageIndex", colorInt).apply()
        currentScreenBgColor = colorInt
    }

    /**
     * Re-applies blinking to the bound buttons after a page change: it starts for channels PLAYING
     * or PAUSED and clears otherwise. An unbound channel is skipped through the null-safe calls.
     */
    private fun restoreScreenBtnAnim() {
        val stateA = audioPlayerManager.getChannelState(CHANNEL_A)
        channelBlinkButtonMap[CHANNEL_A]?.clearAnimation()
        when (stateA) {
            AudioPlayerManager.PlayState.PLAYING,
            AudioPlayerManager.PlayState.PAUSED -> {
                channelBlinkButtonMap[CHANNEL_A]?.startAnimation(breathAnimation)
            }
            else -> {}
        }

        val stateB = audioPlayerManager.getChannelState(CHANNEL_B)
        channelBlinkButtonMap[CHANNEL_B]?.clearAnimation()
        when (stateB) {
            AudioPlayerManager.PlayState.PLAYING,
            AudioPlayerManager.PlayState.PAUSED -> {
                channelBlinkButtonMap[CHANNEL_B]?.startAnimation(breathAnimation)
            }
            else -> {}
        }
    }

    /**
     * Both bottom buttons keep their labels to one centered, end-ellipsized line.
     */
    private fun initBottomButtons() {
        val btnJump = findViewById<Button>(R.id.btn_jump)
        btnJump.maxLines = 1
        btnJump.ellipsize = TextUtils.TruncateAt.END
        btnJump.gravity = Gravity.CENTER

        btnJump.setOnClickListener {
            performVibrate()
            try {
                // Prefer opening the link in WeChat, fall back to any browser
                val jumpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(WECHAT_OFFICIAL_ACCOUNT_WEB_URL))
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Limiting the intent to that package and querying it first decides the target. If
                // no activity matches, the package is cleared so any browser can open the URL. The
                // catch shows a toast when no handler exists at all.
                jumpIntent.setPackage("com.tencent.mm")
                val resolveList = packageManager.queryIntentActivities(jumpIntent, 0)
                if (resolveList.isNotEmpty()) {
                    startActivity(jumpIntent)
                } else {
                    jumpIntent.setPackage(null)
                    startActivity(jumpIntent)
                }
            } catch (e: Exception) {
                Toast.makeText(this, "跳转失败", Toast.LENGTH_LONG).show()
            }
        }

        val btnSetting = findViewById<Button>(R.id.btn_setting)
        btnSetting.maxLines = 1
        btnSetting.ellipsize = TextUtils.TruncateAt.END
        btnSetting.gravity = Gravity.CENTER
        // Opens SettingActivity on top of this one. Playback and this activity's state stay as
        // they are.
        btnSetting.setOnClickListener {
            performVibrate()
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Entry point for fragment buttons, which pass a file path, a display name and the tapped
     * button. It always loads into activeChannel at call time, rebinding that channel's blinking
     * to the new button.
     */
    fun playAudioFromButton(audioPath: String, audioName: String?, button: Button?) {
        Log.d("AudioFadeDebug", "===== 点击屏组音频按键开始 =====")
        Log.d("AudioFadeDebug", "待播放路径:$audioPath, name=$audioName, 当前激活通道:$activeChannel")

        // The button that started the channel's previous track stops blinking before the channel
        // is rebound.
        val oldButton = channelBlinkButtonMap[activeChannel]
        Log.d("AudioFadeDebug", "旧按钮引用：$oldButton")
        oldButton?.clearAnimation()
        Log.d("AudioFadeDebug", "已清除旧按钮闪烁动画")

        channelBlinkButtonMap[activeChannel] = button
        Log.d("AudioFadeDebug", "新闪烁按钮存入map，按钮=$button")

        // The name is stored before loading, so the name refresh in onStateChanged already shows
        // the new track.
        audioPlayerManager.setChannelAudioFileName(activeChannel, audioName)
        Log.d("AudioFadeDebug", "存入之后读取校验：${audioPlayerManager.getChannelAudioFileName(activeChannel)}")

        val currentState = audioPlayerManager.getChannelState(activeChannel)
        Log.d("AudioFadeDebug", "通道$activeChannel 当前播放状态 = $currentState")

        // While something is loaded, it fades out first. The new path is set only in the fade-out
        // callback, so the new track starts after the old one is silent. The callback keeps the
        // channel of the tap, even if another panel is selected during the fade-out.
        if (currentState == AudioPlayerManager.PlayState.PLAYING ||
            currentState == AudioPlayerManager.PlayState.PAUSED) {
            Log.d("AudioFadeDebug", "先执行淡出，淡出结束后加载新音频 channel=$activeChannel")
            // The channel is copied here because activeChannel can change during the fade, while
            // the callback must load into the channel that was tapped.
            val channel = activeChannel
            audioPlayerManager.pauseWithFade(channel) {
                audioPlayerManager.setAudioPath(channel, audioPath)
                Log.d("AudioFadeDebug", "设置新音频路径完成，准备playWithFade")
                audioPlayerManager.playWithFade(channel)
                Log.d("AudioFadeDebug", "调用playWithFade完成")
                updateChannelPlayButtonUi()
            }
        } else {
            Log.d("AudioFadeDebug", "当前通道无音频，直接加载播放")
            // Nothing is loaded or audible, so no fade-out is needed and the path is set at once.
            audioPlayerManager.setAudioPath(activeChannel, audioPath)
            Log.d("AudioFadeDebug", "设置新音频路径完成，准备playWithFade")
            audioPlayerManager.playWithFade(activeChannel)
            Log.d("AudioFadeDebug", "调用playWithFade完成")
            updateChannelPlayButtonUi()
        }
        Log.d("AudioFadeDebug", "===== 本次按键处理结束 =====")
    }

    /**
     * Stops only the animation. The binding in channelBlinkButtonMap stays, and onPlayComplete
     * drops it right after.
     */
    private fun clearButtonHighlightByChannel(channel: Int) {
        val targetBtn = channelBlinkButtonMap[channel]
        targetBtn?.clearAnimation()
    }

    /**
     * With a button, pauses the channel that plays it, clears that channel's name and drops the
     * binding, so later state changes leave the button still. Without one, only stops every
     * animation; the map entries stay bound.
     */
    fun stopAudioAndClearHighlight(button: Button? = null) {
        if (button != null) {
            button.clearAnimation()
            channelBlinkButtonMap.filterValues { it === button }.keys.forEach { channel ->
                // Unbound before the pause, so the PAUSED it reports leaves the button still.
                channelBlinkButtonMap[channel] = null
                audioPlayerManager.pause(channel)
                audioPlayerManager.setChannelAudioFileName(channel, null)
            }
            updateChannelPlayButtonUi()
            updateChannelAudioNameUi()
            return
        }
        // Covers both channels. Null entries are skipped.
        channelBlinkButtonMap.values.forEach {
            it?.clearAnimation()
        }
    }

    /**
     * True when the button is bound to either channel, whatever that channel's play state. Buttons
     * are matched by identity, not by equals.
     */
    fun isCurrentPlayingButton(button: Button): Boolean {
        return channelBlinkButtonMap.values.any { it === button }
    }

    /**
     * The order of the options fixes the index mapping in the when below, so reordering the array
     * requires reordering the branches.
     */
    private fun showScreenGroupManagerDialog() {
        val options = arrayOf("新增屏组", "删除当前屏组", "重命名屏组", "设置屏组背景色")
        AlertDialog.Builder(this)
            .setTitle("屏组管理")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> addNewScreenGroup()
                    1 -> deleteCurrentScreenGroup()
                    2 -> renameCurrentScreenGroup()
                    3 -> setScreenGroupBackgroundColor()
                }
            }
            .show()
    }

    /**
     * The new name uses size + 1, so after a deletion two groups can share a name. For example,
     * with 3 groups the new one gets number 4. The current page stays where it is.
     */
    private fun addNewScreenGroup() {
        if (screenList.size >= MAX_SCREEN_GROUP) {
            Toast.makeText(this, "最多支持${MAX_SCREEN_GROUP}个屏组", Toast.LENGTH_SHORT).show()
            return
        }
        val newName = "屏组${screenList.size + 1}"
        screenList.add(ScreenModel(name = newName, bgColorRes = R.color.white))
        screenAdapter.notifyDataSetChanged()
        saveScreenData()
        updateScreenInfoText(viewPager2.currentItem)
        Toast.makeText(this, "新增屏组：$newName", Toast.LENGTH_SHORT).show()
    }

    /**
     * Refuses when only one group is left, so the pager is never empty.
     */
    private fun deleteCurrentScreenGroup() {
        if (screenList.size <= 1) {
            Toast.makeText(this, "至少保留1个屏组", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("是否删除当前屏组？")
            .setPositiveButton("确定") { _, _ ->
                val currentIndex = viewPager2.currentItem
                // Removes the group at the current position. Its saved color is overwritten by the
                // shift below.
                screenList.removeAt(currentIndex)
                // Colors are keyed by page position, so each later group's color moves down one.
                screenBgSp.edit().apply {
                    for (i in currentIndex until screenList.size) {
                        // Each read goes to the stored preferences, not to the pending edit, so it
                        // sees values from before the deletion. Example: 4 groups, delete index 1;
                        // then key1 gets old key2, key2 gets old key3, and key3 is removed.
                        putInt("screen_bg_color_$i", screenBgSp.getInt("screen_bg_color_${i + 1}", Color.WHITE))
                    }
                    remove("screen_bg_color_${screenList.size}")
                }.apply()
                screenAdapter.notifyDataSetChanged()
                saveScreenData()
                // Deleting the last page leaves currentItem past the end, so the pager moves to
                // the new last page without animation.
                if (currentIndex >= screenList.size) {
                    viewPager2.setCurrentItem(screenList.size - 1, false)
                }
                updateScreenInfoText(viewPager2.currentItem)
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * The index is captured when the dialog opens. The rename applies to that group even if the
     * page changes before confirming.
     */
    private fun renameCurrentScreenGroup() {
        val currentIndex = viewPager2.currentItem
        val editText = EditText(this).apply {
            hint = "输入屏组名称"
            setText(screenList[currentIndex].name)
        }
        AlertDialog.Builder(this)
            .setTitle("重命名屏组")
            .setView(editText)
            .setPositiveButton("确定") { _, _ ->
                val newName = editText.text.toString().trim()
                // Input is trimmed, so a name of only spaces counts as empty and is rejected.
                if (newName.isNotEmpty()) {
                    screenList[currentIndex].name = newName
                    screenAdapter.notifyItemChanged(currentIndex)
                    saveScreenData()
                    updateScreenInfoText(currentIndex)
                    Toast.makeText(this, "重命名成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    private fun setScreenGroupBackgroundColor() {
        val colorNames = listOf("红", "橙", "黄", "绿", "青", "蓝", "紫", "白", "黑")
        val colorResIds = listOf(
            R.color.red, R.color.orange, R.color.yellow,
            R.color.green, R.color.cyan, R.color.blue,
            R.color.purple, R.color.white, R.color.black
        )
        // Resources are resolved to color ints so that the palette can be compared with the stored
        // color value.
        val colorValues = colorResIds.map { ContextCompat.getColor(this, it) }
        // Preselect the current color, or white when it is not in the palette
        val defaultPos = colorValues.indexOfFirst { it == currentScreenBgColor }.takeIf { it >= 0 } ?: 7

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_screen_bg_color, null)
        val gridView = dialogView.findViewById<GridView>(R.id.grid_screen_bg_color)
        val adapter = ColorSelectorAdapter(this, colorNames, colorValues, defaultPos)
        gridView.adapter = adapter

        val dialog = AlertDialog.Builder(this)
            .setTitle("选择屏组背景色")
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialog.window?.setLayout(
            android.view.WindowManager.LayoutParams.MATCH_PARENT,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setGravity(Gravity.CENTER)

        // A tap saves the color for the current position, paints the pager and the current
        // fragment, and closes the dialog. Each tap is saved immediately; there is no separate
        // confirm step.
        gridView.setOnItemClickListener { _, _, pos, _ ->
            val selectColorInt = colorValues[pos]
            adapter.updateSelectedPos(pos)
            saveCurrentScreenBgColor(selectColorInt)
            viewPager2.setBackgroundColor(selectColorInt)
            val fragment = supportFragmentManager.findFragmentByTag("f${screenAdapter.getItemId(viewPager2.currentItem)}") as? ScreenFragment
            fragment?.setBackgroundColor(selectColorInt)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * With no stored JSON, screenList stays empty and initScreenGroupManager adds the default
     * group. ScreenListType supplies the generic type Gson needs to build a list of ScreenModel.
     */
    private fun loadConfig() {
        val sp = getSharedPreferences("audio_player_config", Context.MODE_PRIVATE)
        val screenJson = sp.getString(SCREEN_LIST_KEY, "")
        if (!screenJson.isNullOrEmpty()) {
            val type = ScreenListType().type
            screenList = gson.fromJson(screenJson, type)
        }
    }

    /**
     * Always serializes the whole list. It runs after every group change and again in onPause.
     */
    fun saveScreenData() {
        val sp = getSharedPreferences("audio_player_config", Context.MODE_PRIVATE)
        val json = gson.toJson(screenList)
        sp.edit().putString(SCREEN_LIST_KEY, json).apply()
    }

    /**
     * Keeps one path under a fixed key, so each call replaces the previous one.
     */
    fun saveAudioPath(audioPath: String) {
        getSharedPreferences("audio_player_config", Context.MODE_PRIVATE)
            .edit()
            .putString(SAVED_AUDIO_PATH_KEY, audioPath)
            .apply()
    }

    /**
     * The switch is read on every call, so a change made in settings applies without restarting.
     * Haptics are on by default. API O and above use a one-shot effect at default amplitude.
     */
    private fun performVibrate() {
        val sp = getSharedPreferences("velvomex_config", Context.MODE_PRIVATE)
        val isOn = sp.getBoolean("vibrate_enable", true)
        if (!isOn) return
        vibrator?.let {
            if (it.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(VIBRATE_DURATION)
                }
            }
        }
    }

    /**
     * Integer division drops partial seconds, and minutes are not capped. For example, 125000
     * gives "02:05" and 3725000 gives "62:05".
     */
    private fun formatTime(ms: Int): String {
        val s = ms / 1000
        val m = s / 60
        return String.format("%02d:%02d", m, s % 60)
    }

    /**
     * Shows the name at position and the total count, such as "name/3". position must be a valid
     * index into screenList.
     */
    private fun updateScreenInfoText(position: Int) {
        findViewById<TextView>(R.id.tv_screen_info).text =
            "${screenList[position].name}/${screenList.size}"
    }

    /**
     * From Android 13, READ_MEDIA_AUDIO covers audio files. Earlier versions need
     * READ_EXTERNAL_STORAGE.
     */
    fun checkAudioPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
        } else {
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun requestAudioPermission() {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        requestPermissions(permission, REQUEST_CODE_AUDIO_PERMISSION)
    }

    /**
     * The settings dialog appears only when this request's first result is a denial. An empty
     * result, as when the request is interrupted, shows nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_AUDIO_PERMISSION && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                .setTitle("缺少音频权限")
                .setMessage("需要音频权限才能读取本地音频文件")
                .setPositiveButton("前往设置") { _, _ ->
                    val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    i.data = Uri.fromParts("package", packageName, null)
                    startActivity(i)
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Reads the same preference and default as performVibrate, so the two always agree.
     */
    fun isVibrateSwitchOn(): Boolean {
        val sp = getSharedPreferences("velvomex_config", Context.MODE_PRIVATE)
        return sp.getBoolean("vibrate_enable", true)
    }

    /**
     * Saves the group list every time the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        saveScreenData()
    }

    /**
     * Re-reads the current page's color on every return, so changes made elsewhere appear on the
     * pager and the current fragment.
     */
    override fun onResume() {
        super.onResume()
        val pageIndex = viewPager2.currentItem
        loadCurrentScreenBgColor()
        viewPager2.setBackgroundColor(currentScreenBgColor)
        val fragment = supportFragmentManager.findFragmentByTag("f${screenAdapter.getItemId(pageIndex)}") as? ScreenFragment
        fragment?.setBackgroundColor(currentScreenBgColor)
    }

    /**
     * Callbacks are cut off first, so nothing touches views during teardown. The no-argument
     * stopAudioAndClearHighlight only stops blinking. Players are released and the background
     * service is stopped before super.onDestroy.
     */
    override fun onDestroy() {
        isActivityAlive = false
        audioPlayerManager.callback = null
        vibrator?.cancel()
        stopAudioAndClearHighlight()
        exitDialog?.dismiss()
        audioPlayerManager.releaseAll()
        AudioPlayService.stop(this)
        super.onDestroy()
    }
}
