/*
 * Drives two independent audio channels, A and B, each with its own ExoPlayer and its own
 * settings: loop, fade-in, fade-out and volume percent, loaded from and saved to
 * SharedPreferences. getInstance builds one shared instance, whose constructor creates both
 * players, starts a 100 ms progress poll and turns player events into PlayState callbacks. The
 * usual order is setAudioPath, then play or playWithFade; pauseWithFade ramps the volume down
 * before pausing. Fades are self-reposting runnables on a main-looper handler, one slot per
 * channel, which stopFade clears. releaseAll stops polling and fades, releases both players and
 * drops the shared instance.
 */
package com.velvomex.app.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.roundToInt

/**
 * Only getInstance constructs this class, and it passes the application context.
 */
class AudioPlayerManager private constructor(private val context: Context) {

    /**
     * Both players are assigned in init, before the progress poll or any listener can read them.
     */
    private lateinit var exoPlayerA: ExoPlayer
    private lateinit var exoPlayerB: ExoPlayer

    /**
     * setAudioPath records these so replayCompletedAudio can reload the same media after it ends.
     * Each stays null until a path is set for its channel.
     */
    private var lastAudioPathA: String? = null
    private var lastAudioPathB: String? = null

    /**
     * Holds the runnable of the fade now running on each channel, or null. stopFade uses it to
     * remove the pending post.
     */
    private var fadeRunnableA: Runnable? = null
    private var fadeRunnableB: Runnable? = null
    /**
     * These start as an empty string, not null. Nothing in this class uses them for playback; they
     * are only stored and returned.
     */
    private var audioFileNameA: String? = ""
    private var audioFileNameB: String? = ""

    /**
     * Any channel other than CHANNEL_A or CHANNEL_B is ignored without error.
     */
    fun setChannelAudioFileName(channel: Int, fileName: String?) {
        when (channel) {
            CHANNEL_A -> audioFileNameA = fileName
            CHANNEL_B -> audioFileNameB = fileName
        }
    }

    fun getChannelAudioFileName(channel: Int): String? {
        return when (channel) {
            CHANNEL_A -> audioFileNameA
            CHANNEL_B -> audioFileNameB
            else -> null
        }
    }

    companion object {
        const val CHANNEL_A = 0
        const val CHANNEL_B = 1

        /**
         * saveConfigToSP writes under these keys and loadConfigFromSP reads them. Renaming a key
         * means values saved under the old name are no longer read.
         */
        const val SP_NAME = "velvomex_config"

        const val KEY_VIBRATE = "vibrate_enable"

        const val KEY_LOOP_A = "loop_enable_a"
        const val KEY_FADE_IN_A = "fade_in_a"
        const val KEY_FADE_OUT_A = "fade_out_a"
        const val KEY_VOLUME_A = "volume_a"

        const val KEY_LOOP_B = "loop_enable_b"
        const val KEY_FADE_IN_B = "fade_in_b"
        const val KEY_FADE_OUT_B = "fade_out_b"
        const val KEY_VOLUME_B = "volume_b"

        const val DEFAULT_VIBRATE = true
        const val DEFAULT_LOOP = true
        /**
         * Fade durations are in milliseconds. The volume default is a percent, so 100 becomes 1.0f
         * at the player.
         */
        const val DEFAULT_FADE_IN = 2000L
        const val DEFAULT_FADE_OUT = 1000L
        const val DEFAULT_VOLUME = 100

        private var instance: AudioPlayerManager? = null
        /**
         * The application context is stored, so an Activity passed in is not held. After
         * releaseAll clears the instance, the next call builds a new manager with fresh players.
         */
        fun getInstance(context: Context): AudioPlayerManager {
            if (instance == null) {
                instance = AudioPlayerManager(context.applicationContext)
            }
            return instance!!
        }
    }

    /**
     * Callers may set these freely. They live in memory until saveConfigToSP, and reach a player
     * only through applyChannelConfig or reloadConfigAndApplyNow.
     */
    var vibrateEnable = DEFAULT_VIBRATE

    var loopA = DEFAULT_LOOP
    var fadeInA = DEFAULT_FADE_IN
    var fadeOutA = DEFAULT_FADE_OUT
    var volumeA = DEFAULT_VOLUME

    var loopB = DEFAULT_LOOP
    var fadeInB = DEFAULT_FADE_IN
    var fadeOutB = DEFAULT_FADE_OUT
    var volumeB = DEFAULT_VOLUME

    /**
     * Receives state, progress and completion events from both channels. While it is null, the
     * events are dropped.
     */
    var callback: PlayerCallback? = null

    private var configChangeListener: OnConfigChangeListener? = null

    private val progressHandler = Handler(Looper.getMainLooper())

    // 音频进度回调（实时同步）
    private val progressRunnable = object : Runnable {
        override fun run() {
            // A声道进度同步
            val posA = exoPlayerA.currentPosition.toInt()
            val durA = exoPlayerA.duration.coerceAtLeast(0L).toInt()
            if (durA > 0 && exoPlayerA.playbackState != Player.STATE_ENDED) callback?.onProgress(CHANNEL_A, posA, durA)
            // B声道进度同步
            val posB = exoPlayerB.currentPosition.toInt()
            val durB = exoPlayerB.duration.coerceAtLeast(0L).toInt()
            if (durB > 0 && exoPlayerB.playbackState != Player.STATE_ENDED) callback?.onProgress(CHANNEL_B, posB, durB)
            // Polls both channels every 100 ms on the main looper. It runs from construction until
            // releaseAll removes it. An ended channel is skipped, so the reset done at completion
            // stays until the channel plays again. An unknown duration (C.TIME_UNSET, negative)
            // counts as 0, so a channel with no prepared media is skipped too.
            progressHandler.postDelayed(this, 100)
        }
    }

    /**
     * All fade steps are posted here. It runs on the main looper, so fade volume changes happen on
     * the same thread as the player calls.
     */
    private val fadeHandler = Handler(Looper.getMainLooper())

    init {
        exoPlayerA = ExoPlayer.Builder(context).build()
        exoPlayerB = ExoPlayer.Builder(context).build()
        progressHandler.post(progressRunnable)
        // Each listener passes its own channel constant and player, so the events of the two
        // players are never mixed.
        exoPlayerA.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                handlePlayerState(CHANNEL_A, state, exoPlayerA)
            }
            // Pause and resume leave the state READY, so only this event reports them. ENDED is
            // left to onPlaybackStateChanged, so completion is reported once.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (exoPlayerA.playbackState == Player.STATE_READY) handlePlayerState(CHANNEL_A, Player.STATE_READY, exoPlayerA)
            }
        })
        exoPlayerB.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                handlePlayerState(CHANNEL_B, state, exoPlayerB)
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (exoPlayerB.playbackState == Player.STATE_READY) handlePlayerState(CHANNEL_B, Player.STATE_READY, exoPlayerB)
            }
        })
    }

    fun setConfigChangeListener(listener: OnConfigChangeListener?) {
        this.configChangeListener = listener
    }

    interface OnConfigChangeListener {
        fun onConfigChanged()
    }

    interface PlayerCallback {
        fun onStateChanged(channel: Int, state: PlayState)
        fun onProgress(channel: Int, currentMs: Int, totalMs: Int)
        fun onPlayComplete(channel: Int)
    }

    enum class PlayState {
        IDLE, PREPARING, PLAYING, PAUSED, COMPLETED, ERROR
    }

    /**
     * Maps an ExoPlayer state to PlayState and reports it. For READY, isPlaying decides: READY
     * with isPlaying false gives PAUSED. For ENDED, onPlayComplete fires before
     * onStateChanged(COMPLETED). Any unrecognised state value is reported as ERROR.
     */
    private fun handlePlayerState(channel: Int, exoState: Int, player: ExoPlayer) {
        val state = when (exoState) {
            Player.STATE_IDLE -> PlayState.IDLE
            Player.STATE_BUFFERING -> PlayState.PREPARING
            Player.STATE_READY -> if (player.isPlaying) PlayState.PLAYING else PlayState.PAUSED
            Player.STATE_ENDED -> {
                callback?.onPlayComplete(channel)
                PlayState.COMPLETED
            }
            else -> PlayState.ERROR
        }
        callback?.onStateChanged(channel, state)
    }

    /**
     * Re-reads the preferences, which notifies the listener, then pushes volume and repeat mode to
     * both players at once, even mid-play. If a fade is running, its next step overwrites the
     * volume set here.
     */
    fun reloadConfigAndApplyNow() {
        loadConfigFromSP()
        exoPlayerA.volume = getChannelVolumeFloat(CHANNEL_A)
        exoPlayerA.repeatMode = if (getChannelLoop(CHANNEL_A)) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF

        exoPlayerB.volume = getChannelVolumeFloat(CHANNEL_B)
        exoPlayerB.repeatMode = if (getChannelLoop(CHANNEL_B)) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    /**
     * Only replaces the media item. Preparing and starting are left to play or playWithFade. For
     * an unknown channel, nothing is set and no path is recorded.
     */
    fun setAudioPath(channel: Int, path: String) {
        val mediaItem = MediaItem.fromUri(path)
        when (channel) {
            CHANNEL_A -> {
                exoPlayerA.setMediaItem(mediaItem)
                lastAudioPathA = path
            }
            CHANNEL_B -> {
                exoPlayerB.setMediaItem(mediaItem)
                lastAudioPathB = path
            }
        }
    }

    fun getLastAudioPath(channel: Int): String? {
        return when (channel) {
            CHANNEL_A -> lastAudioPathA
            CHANNEL_B -> lastAudioPathB
            else -> null
        }
    }

    /**
     * Returns false if no path was ever set for the channel or the channel is unknown. Otherwise
     * it sets the same item again, which by default restarts from the beginning, and plays it with
     * the configured fade-in.
     */
    fun replayCompletedAudio(channel: Int): Boolean {
        val lastPath = getLastAudioPath(channel) ?: return false
        return getPlayer(channel)?.let { player ->
            val mediaItem = MediaItem.fromUri(lastPath)
            player.setMediaItem(mediaItem)
            playWithFade(channel)
            true
        } ?: false
    }

    /**
     * There is no fade here. Calling applyChannelConfig after starting restores the configured
     * volume and repeat mode, even after a cancelled fade left the volume at 0.
     */
    fun play(channel: Int) {
        getPlayer(channel)?.let { player ->
            // Cancels a fade-out still in progress so its end callback cannot pause this play.
            stopFade(channel)
            player.prepare()
            player.play()
            applyChannelConfig(channel)
        }
    }

    /**
     * Does not stop a running fade, so its steps go on setting the volume while the player is
     * paused.
     */
    fun pause(channel: Int) {
        getPlayer(channel)?.pause()
    }

    /**
     * Cancels any pending fade so a fade-out cannot pause the channel again. The volume stays
     * wherever the cancelled fade left it.
     */
    fun resume(channel: Int) {
        stopFade(channel)
        getPlayer(channel)?.play()
    }

    fun seekTo(channel: Int, positionMs: Long) {
        getPlayer(channel)?.seekTo(positionMs)
    }

    /**
     * Uses the same mapping as handlePlayerState, but reads it on demand and fires no callbacks.
     * An unknown channel reads as IDLE.
     */
    fun getChannelState(channel: Int): PlayState {
        return getPlayer(channel)?.run {
            when (playbackState) {
                Player.STATE_IDLE -> PlayState.IDLE
                Player.STATE_BUFFERING -> PlayState.PREPARING
                Player.STATE_READY -> if (isPlaying) PlayState.PLAYING else PlayState.PAUSED
                Player.STATE_ENDED -> PlayState.COMPLETED
                else -> PlayState.ERROR
            }
        } ?: PlayState.IDLE
    }

    /**
     * The poll is removed first, so no later tick reads a player that is being released.
     */
    fun releaseAll() {
        progressHandler.removeCallbacks(progressRunnable)
        stopFade(CHANNEL_A)
        stopFade(CHANNEL_B)
        fadeHandler.removeCallbacksAndMessages(null)
        exoPlayerA.release()
        exoPlayerB.release()
        instance = null
    }

    fun getCurrentPositionMs(channel: Int): Long {
        return getPlayer(channel)?.currentPosition ?: 0L
    }

    /**
     * Returns the player's raw value, which is negative (C.TIME_UNSET) while the duration is
     * unknown. The progress poll clamps this; this method does not. It returns 0 only for an
     * unknown channel.
     */
    fun getDurationMs(channel: Int): Long {
        return getPlayer(channel)?.duration ?: 0L
    }

    private fun getPlayer(channel: Int): ExoPlayer? {
        return when (channel) {
            CHANNEL_A -> exoPlayerA
            CHANNEL_B -> exoPlayerB
            else -> null
        }
    }

    /**
     * Copies the stored volume and loop settings onto the player. Loop on maps to REPEAT_MODE_ALL.
     */
    private fun applyChannelConfig(channel: Int) {
        getPlayer(channel)?.let { player ->
            player.volume = getChannelVolumeFloat(channel)
            player.repeatMode = if (getChannelLoop(channel)) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        }
    }

    /**
     * The config is applied before starting, so the repeat mode is already right. Any earlier fade
     * is stopped before the new one starts. Example: fadeIn 2000 and volume 80 start at 0, reach
     * about 0.4 after 1000 ms and 0.8 at 2000 ms. A fadeIn of zero or less plays straight away at
     * the configured volume.
     */
    fun playWithFade(channel: Int) {
        val player = getPlayer(channel) ?: return
        applyChannelConfig(channel)
        val fadeIn = getChannelFadeIn(channel)

        player.prepare()
        stopFade(channel)

        if (fadeIn <= 0L) {
            player.play()
            return
        }

        player.volume = 0f
        player.play()
        startVolumeFade(
            channel = channel,
            fromVol = 0f,
            toVol = getChannelVolumeFloat(channel),
            durationMs = fadeIn
        )
    }

    /**
     * The fade starts from the player's current volume, not the configured one. So a fade-in
     * cancelled at 0.3 ramps from 0.3 to 0. A fade-out of zero or less pauses at once and calls
     * onFadeEnd before returning. The volume is left at 0 after the fade; play or playWithFade
     * restore it, but resume does not.
     */
    fun pauseWithFade(channel: Int, onFadeEnd: (() -> Unit)? = null) {
        val player = getPlayer(channel) ?: return
        val fadeOut = getChannelFadeOut(channel)
        stopFade(channel)

        if (fadeOut <= 0L) {
            player.pause()
            onFadeEnd?.invoke()
            return
        }

        startVolumeFade(
            channel = channel,
            fromVol = player.volume,
            toVol = 0f,
            durationMs = fadeOut,
            onFadeEnd = {
                player.pause()
                onFadeEnd?.invoke()
            }
        )
    }

    // 按经过时间线性插值音量，每帧重新投递直到完成
    private fun startVolumeFade(
        channel: Int,
        fromVol: Float,
        toVol: Float,
        durationMs: Long,
        onFadeEnd: (() -> Unit)? = null
    ) {
        // Each step sets fromVol plus (toVol minus fromVol) times the elapsed fraction, measured
        // by the wall clock. Example: 1000 ms from 1.0 to 0.0 at 250 ms elapsed gives a fraction
        // of 0.25 and a volume of 0.75. The fraction is capped at 1, so the last step lands
        // exactly on toVol. For an unknown channel, nothing is posted and onFadeEnd never runs.
        getPlayer(channel)?.let { player ->
            val startTime = System.currentTimeMillis()
            val runnable = object : Runnable {
                override fun run() {
                    val elapsed = System.currentTimeMillis() - startTime
                    val fraction = (elapsed.toFloat() / durationMs).coerceAtMost(1f)
                    val currentVol = fromVol + (toVol - fromVol) * fraction
                    player.volume = currentVol

                    if (fraction < 1f) {
                        fadeHandler.post(this)
                    } else {
                        // The slot is cleared before onFadeEnd runs, so a fade that the callback
                        // starts on this channel stays in the slot and stopFade can cancel it.
                        clearFadeRunnable(channel)
                        onFadeEnd?.invoke()
                    }
                }
            }
            // The runnable is stored before it is posted, so a stopFade called right after the
            // start can still find and cancel it.
            saveFadeRunnable(channel, runnable)
            fadeHandler.post(runnable)
        }
    }

    /**
     * Only cancels pending steps and empties the slot. The volume stays at whatever the last step
     * set.
     */
    private fun stopFade(channel: Int) {
        val runnable = getFadeRunnable(channel)
        runnable?.let { fadeHandler.removeCallbacks(it) }
        clearFadeRunnable(channel)
    }

    private fun saveFadeRunnable(channel: Int, runnable: Runnable?) {
        when (channel) {
            CHANNEL_A -> fadeRunnableA = runnable
            CHANNEL_B -> fadeRunnableB = runnable
        }
    }

    private fun getFadeRunnable(channel: Int): Runnable? {
        return when (channel) {
            CHANNEL_A -> fadeRunnableA
            CHANNEL_B -> fadeRunnableB
            else -> null
        }
    }

    private fun clearFadeRunnable(channel: Int) {
        when (channel) {
            CHANNEL_A -> fadeRunnableA = null
            CHANNEL_B -> fadeRunnableB = null
        }
    }

    /**
     * Missing keys fall back to the defaults. The listener is notified, but the players are not
     * touched.
     */
    fun loadConfigFromSP() {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        vibrateEnable = sp.getBoolean(KEY_VIBRATE, DEFAULT_VIBRATE)

        loopA = sp.getBoolean(KEY_LOOP_A, DEFAULT_LOOP)
        fadeInA = sp.getLong(KEY_FADE_IN_A, DEFAULT_FADE_IN)
        fadeOutA = sp.getLong(KEY_FADE_OUT_A, DEFAULT_FADE_OUT)
        volumeA = sp.getInt(KEY_VOLUME_A, DEFAULT_VOLUME)

        loopB = sp.getBoolean(KEY_LOOP_B, DEFAULT_LOOP)
        fadeInB = sp.getLong(KEY_FADE_IN_B, DEFAULT_FADE_IN)
        fadeOutB = sp.getLong(KEY_FADE_OUT_B, DEFAULT_FADE_OUT)
        volumeB = sp.getInt(KEY_VOLUME_B, DEFAULT_VOLUME)

        configChangeListener?.onConfigChanged()
    }

    /**
     * SharedPreferences.Editor.apply writes asynchronously. The listener is notified as soon as
     * the edit is queued.
     */
    fun saveConfigToSP() {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().apply {
            putBoolean(KEY_VIBRATE, vibrateEnable)

            putBoolean(KEY_LOOP_A, loopA)
            putLong(KEY_FADE_IN_A, fadeInA)
            putLong(KEY_FADE_OUT_A, fadeOutA)
            putInt(KEY_VOLUME_A, volumeA)

            putBoolean(KEY_LOOP_B, loopB)
            putLong(KEY_FADE_IN_B, fadeInB)
            putLong(KEY_FADE_OUT_B, fadeOutB)
            putInt(KEY_VOLUME_B, volumeB)
        }.apply()

        configChangeListener?.onConfigChanged()
    }

    /**
     * Clamps the input to 0..1 and returns the clamped value; for example, 1.4 is stored as 100
     * and 1.0 is returned. For an unknown channel, nothing is stored, but the listener is still
     * notified.
     */
    fun setChannelVolume(channel: Int, volumeFloat: Float): Float {
        val safe = volumeFloat.coerceIn(0f, 1f)
        when (channel) {
            // Stored as an integer percent, rounded. For example, 0.53 is stored as 53. Only
            // the stored value changes here; the player picks it up on the next applyChannelConfig
            // or reloadConfigAndApplyNow.
            CHANNEL_A -> volumeA = (safe * 100).roundToInt()
            CHANNEL_B -> volumeB = (safe * 100).roundToInt()
        }
        configChangeListener?.onConfigChanged()
        return safe
    }

    /**
     * Converts the stored percent to a player volume; for example, 73 becomes 0.73. An unknown
     * channel gets full volume, 1.
     */
    fun getChannelVolumeFloat(channel: Int): Float {
        return when (channel) {
            CHANNEL_A -> volumeA / 100f
            CHANNEL_B -> volumeB / 100f
            else -> 1f
        }
    }

    /**
     * An unknown channel reports looping on, which matches DEFAULT_LOOP.
     */
    fun getChannelLoop(channel: Int): Boolean {
        return when (channel) {
            CHANNEL_A -> loopA
            CHANNEL_B -> loopB
            else -> true
        }
    }

    /**
     * An unknown channel gets the default durations.
     */
    fun getChannelFadeIn(channel: Int): Long {
        return when (channel) {
            CHANNEL_A -> fadeInA
            CHANNEL_B -> fadeInB
            else -> DEFAULT_FADE_IN
        }
    }

    fun getChannelFadeOut(channel: Int): Long {
        return when (channel) {
            CHANNEL_A -> fadeOutA
            CHANNEL_B -> fadeOutB
            else -> DEFAULT_FADE_OUT
        }
    }

    /**
     * Resets the in-memory fields only. Nothing is saved, and the players keep their settings
     * until a save and an apply happen.
     */
    fun resetDefaultConfig() {
        vibrateEnable = DEFAULT_VIBRATE

        loopA = DEFAULT_LOOP
        fadeInA = DEFAULT_FADE_IN
        fadeOutA = DEFAULT_FADE_OUT
        volumeA = DEFAULT_VOLUME

        loopB = DEFAULT_LOOP
        fadeInB = DEFAULT_FADE_IN
        fadeOutB = DEFAULT_FADE_OUT
        volumeB = DEFAULT_VOLUME

        configChangeListener?.onConfigChanged()
    }
}
