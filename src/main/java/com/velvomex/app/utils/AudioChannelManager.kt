package com.velvomex.app.utils

import android.content.Context
import android.media.MediaPlayer
import java.util.Timer
import java.util.TimerTask

class AudioChannelManager(context: Context) {
    val playerA = MediaPlayer()
    val playerB = MediaPlayer()

    // 独立渐变定时器，A/B互不抢占
    private val fadeTimerA = Timer()
    private val fadeTimerB = Timer()
    // The fade task each timer runs now, so a new fade on that player can cancel it.
    private val fadeTasks = HashMap<Timer, TimerTask>()
    // The timers whose last fade was a fade-out, so a play can take over from it.
    private val fadingOut = HashSet<Timer>()

    // ================= 通道A =================
    fun setSourceA(path: String): Boolean {
        return try {
            playerA.reset()
            playerA.setDataSource(path)
            playerA.prepare()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun playA(baseVolume: Float, fadeMs: Long) {
        // Returns early so a running fade-in is not restarted from silence. During a fade-out it
        // goes on, so the fade-in cancels the fade-out before that can pause the player.
        if (playerA.isPlaying && fadeTimerA !in fadingOut) return
        playerA.start()
        startFadeIn(playerA, fadeTimerA, baseVolume, fadeMs)
    }

    /**
     * onFadeFinish runs on the timer's background thread, after the pause.
     */
    fun pauseA(baseVolume: Float, fadeMs: Long, onFadeFinish: (() -> Unit)? = null) {
        startFadeOut(playerA, fadeTimerA, baseVolume, fadeMs) {
            playerA.pause()
            onFadeFinish?.invoke()
        }
    }

    fun setLoopA(enable: Boolean) { playerA.isLooping = enable }

    // 直接设置绝对音量，不做渐变
    fun setDirectVolumeA(volFloat: Float) { playerA.setVolume(volFloat, volFloat) }

    // ================= 通道B（结构和A完全一样）=================
    fun setSourceB(path: String): Boolean {
        return try {
            playerB.reset()
            playerB.setDataSource(path)
            playerB.prepare()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun playB(baseVolume: Float, fadeMs: Long) {
        if (playerB.isPlaying && fadeTimerB !in fadingOut) return
        playerB.start()
        startFadeIn(playerB, fadeTimerB, baseVolume, fadeMs)
    }

    fun pauseB(baseVolume: Float, fadeMs: Long, onFadeFinish: (() -> Unit)? = null) {
        startFadeOut(playerB, fadeTimerB, baseVolume, fadeMs) {
            playerB.pause()
            onFadeFinish?.invoke()
        }
    }

    fun setLoopB(enable: Boolean) { playerB.isLooping = enable }
    fun setDirectVolumeB(volFloat: Float) { playerB.setVolume(volFloat, volFloat) }

    // ================= 独立淡入淡出（仅作用于单个播放器）=================
    private fun startFadeIn(mp: MediaPlayer, timer: Timer, targetVol: Float, duration: Long) {
        // Each tick adds stepDelta every 50 ms. For example, a target of 1.0 over 500 ms gives 10
        // steps of 0.1. A fadeMs under 50 counts as one step, so the first tick jumps straight to
        // the target, even a target of 0.
        // purge only drops tasks already cancelled, so the running fade is cancelled first.
        fadeTasks[timer]?.cancel()
        fadingOut.remove(timer)
        timer.purge()
        var currentVolume = 0.0f
        mp.setVolume(0f, 0f)
        val stepDelta = targetVol / (duration.toFloat() / 50).coerceAtLeast(1f)
        timer.schedule(object : TimerTask() {
            override fun run() {
                currentVolume += stepDelta
                // Clamps to the target so rounding never overshoots it.
                if (currentVolume >= targetVol) {
                    mp.setVolume(targetVol, targetVol)
                    cancel()
                    return
                }
                mp.setVolume(currentVolume, currentVolume)
            }
        }.also { fadeTasks[timer] = it }, 0, 50)
    }

    private fun startFadeOut(mp: MediaPlayer, timer: Timer, startVol: Float, duration: Long, endCallback: () -> Unit) {
        // purge only drops tasks already cancelled, so the running fade is cancelled first.
        fadeTasks[timer]?.cancel()
        fadingOut.add(timer)
        timer.purge()
        var currentVolume = startVol
        // Uses the same 50 ms step as the fade-in, and the same single step under 50 ms, so a
        // start volume of 0 ends on the first tick. The callback fires only once the volume
        // reaches zero.
        val stepDelta = startVol / (duration.toFloat() / 50).coerceAtLeast(1f)
        timer.schedule(object : TimerTask() {
            override fun run() {
                currentVolume -= stepDelta
                if (currentVolume <= 0f) {
                    mp.setVolume(0f, 0f)
                    cancel()
                    endCallback()
                    return
                }
                mp.setVolume(currentVolume, currentVolume)
            }
        }.also { fadeTasks[timer] = it }, 0, 50)
    }

    /**
     * Cancelled timers cannot schedule again, so this manager is unusable after this call.
     */
    fun releaseAll() {
        fadeTimerA.cancel()
        fadeTimerB.cancel()
        try { if (playerA.isPlaying) playerA.stop(); playerA.release() } catch (e: Exception) {}
        try { if (playerB.isPlaying) playerB.stop(); playerB.release() } catch (e: Exception) {}
    }

    companion object {
        /**
         * Clamps to 0 to 100 first, so 40 gives 0.4 and 150 gives 1.0.
         */
        fun volumeIntToFloat(value: Int): Float = (value.coerceIn(0, 100)) / 100f
    }
}
