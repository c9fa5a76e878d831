package com.velvomex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

val appContext: Context get() = RuntimeEnvironment.getApplication()

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles the main looper in small real-time steps (ExoPlayer plays on its own thread) until cond holds. */
fun waitFor(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        idle(10)
        Thread.sleep(5)
    }
}

fun agreePrivacy() =
    appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("privacy_agree", true).commit()

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { idle() }

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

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
