package com.velvomex.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import com.google.gson.Gson
import com.velvomex.app.model.ScreenModel
import com.velvomex.app.utils.AudioPlayerManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.time.Duration

val appContext: Application get() = RuntimeEnvironment.getApplication()

private val launched = mutableListOf<ActivityController<*>>()

/**
 * Runs on Robolectric. Activities still open after a test are destroyed, so the next test gets
 * fresh players from AudioPlayerManager.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** No test reaches the real stats address. */
    @Before
    fun captureStats() {
        StatsCapture.install()
    }

    @After
    fun destroyOpenActivities() {
        launched.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
    }
}

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles the main looper in small real-time steps (ExoPlayer plays on its own thread) until cond holds. */
fun waitFor(what: String, step: () -> Unit = { idle(10); Thread.sleep(5) }, cond: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!cond()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        step()
    }
}

/** Runs the main looper's tasks one at a time until cond holds, so a fade advances in small real-time steps. */
fun stepUntil(what: String, cond: () -> Boolean) = waitFor(what, { shadowOf(Looper.getMainLooper()).runOneTask() }, cond)

val manager: AudioPlayerManager get() = AudioPlayerManager.getInstance(appContext)

/** The ExoPlayer of a channel (0 = A, 1 = B), to read what AudioPlayerManager applied to it. */
fun playerOf(channel: Int) = AudioPlayerManager::class.java.getDeclaredField(if (channel == 0) "exoPlayerA" else "exoPlayerB")
    .apply { isAccessible = true }.get(manager) as ExoPlayer

/** Stores one group whose first buttons hold these files ("tone1", "tone2", …), as MainActivity saves it. */
fun seedButtons(vararg files: File) {
    val screen = ScreenModel(name = "屏组1")
    files.forEachIndexed { i, file ->
        screen.buttons[i].apply { audioPath = file.absolutePath; audioName = "tone${i + 1}"; audioDuration = "00:03" }
    }
    appContext.getSharedPreferences("audio_player_config", Context.MODE_PRIVATE).edit()
        .putString(MainActivity.SCREEN_LIST_KEY, Gson().toJson(listOf(screen))).commit()
}

/** Edits the player settings that AudioPlayerManager and SettingActivity keep. */
fun playerConfig(edit: SharedPreferences.Editor.() -> Unit) =
    appContext.getSharedPreferences(AudioPlayerManager.SP_NAME, Context.MODE_PRIVATE).edit().apply(edit).commit()

fun agreePrivacy() =
    appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("privacy_agree", true).commit()

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { launched += it; idle() }

fun nextStarted(): Intent? = shadowOf(appContext).nextStartedActivity

/** The texts of the visible TextViews (buttons included) below view, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/** Writes ms milliseconds of a 440 Hz tone as 16-bit mono PCM WAV at 8 kHz. */
fun writeWav(file: File, ms: Int = 1000): File {
    val samples = 8000 * ms / 1000
    DataOutputStream(file.outputStream().buffered()).use { out ->
        fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
        fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
        out.writeBytes("RIFF"); le32(36 + samples * 2); out.writeBytes("WAVEfmt ")
        le32(16); le16(1); le16(1); le32(8000); le32(16000); le16(2); le16(16)
        out.writeBytes("data"); le32(samples * 2)
        for (i in 0 until samples) le16((8000 * Math.sin(2 * Math.PI * 440 * i / 8000)).toInt())
    }
    return file
}

/** Stands in for the stats server: records each https request ("GET url") instead of sending it. */
object StatsCapture {
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    @Volatile var failing = false
    private var installed = false

    fun install(): MutableList<String> {
        if (!installed) URL.setURLStreamHandlerFactory { if (it == "https") handler else null }
        installed = true
        requests.clear()
        return requests
    }

    private val handler = object : URLStreamHandler() {
        override fun openConnection(u: URL) = object : HttpURLConnection(u) {
            override fun connect() {
                requests += "$requestMethod $url"
                if (failing) throw IOException("offline")
            }
            override fun getInputStream(): InputStream = connect().let { ByteArrayInputStream(ByteArray(0)) }
            override fun disconnect() {}
            override fun usingProxy() = false
        }
    }
}
