package com.velvomex.app

import android.content.ComponentName
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.VibratorManager
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.velvomex.app.utils.AudioChannelManager
import com.velvomex.app.utils.AudioPlayService
import com.velvomex.app.utils.AudioPlayerManager
import com.velvomex.app.utils.AudioPlayerManager.PlayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

class PlaybackTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private val tone1 by lazy { writeWav(File(appContext.filesDir, "tone1.wav"), 3000) }
    private val tone2 by lazy { writeWav(File(appContext.filesDir, "tone2.wav"), 3000) }

    /**
     * Main screen with tone1 and tone2 on the first two buttons and short fades. Loop stays on (its
     * default): Robolectric's audio output takes a track at once, so only a looping one stays PLAYING.
     */
    private fun openMain(config: android.content.SharedPreferences.Editor.() -> Unit = {}) {
        seedButtons(tone1, tone2)
        playerConfig {
            for (key in listOf(AudioPlayerManager.KEY_FADE_IN_A, AudioPlayerManager.KEY_FADE_OUT_A, AudioPlayerManager.KEY_FADE_IN_B, AudioPlayerManager.KEY_FADE_OUT_B)) putLong(key, 100)
            config()
        }
        controller = launch(MainActivity::class.java)
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun state(channel: Int) = manager.getChannelState(channel)
    private fun tap(id: Int) = view<View>(id).performClick()

    @Test
    fun tappingPanelBMakesItTheActiveChannel() {
        openMain()
        tap(R.id.layout_channel_b)
        assertEquals(main.getColor(R.color.light_gray), (view<View>(R.id.layout_channel_b).background as ColorDrawable).color)
        assertEquals(Color.TRANSPARENT, (view<View>(R.id.layout_channel_a).background as ColorDrawable).color)

        tap(R.id.btn1)
        waitFor("B playing") { state(1) == PlayState.PLAYING }
        assertEquals(PlayState.IDLE, state(0))
        assertEquals("B通道：tone1", text(R.id.tv_audio_name_b))
    }

    @Test
    fun tappingAButtonPlaysItAndASecondButtonFollowsTheFadeOutOnTheChannelOfTheTap() {
        openMain()
        tap(R.id.btn1)
        waitFor("A playing") { state(0) == PlayState.PLAYING }
        assertEquals("A通道：tone1", text(R.id.tv_audio_name_a))
        assertEquals("||", text(R.id.btn_play_pause_a))
        assertNotNull(view<View>(R.id.btn1).animation)

        tap(R.id.btn2)
        assertEquals("tone1 fades out first", tone1.absolutePath, manager.getLastAudioPath(0))
        tap(R.id.layout_channel_b)
        waitFor("tone2 on A") { manager.getLastAudioPath(0) == tone2.absolutePath && state(0) == PlayState.PLAYING }
        assertEquals("A通道：tone2", text(R.id.tv_audio_name_a))
        assertEquals("B通道：未加载音频", text(R.id.tv_audio_name_b))
        assertEquals(PlayState.IDLE, state(1))

        tap(R.id.btn3)
        assertEquals("长按选择音频", ShadowToast.getTextOfLatestToast())
        assertEquals(tone2.absolutePath, manager.getLastAudioPath(0))
        assertNull(manager.getLastAudioPath(1))
    }

    @Test
    fun transportPausesSeeksFollowsProgressResetsAtTheEndAndReplays() {
        openMain()
        val seekBar = view<SeekBar>(R.id.seek_bar_a)
        fun format(ms: Int) = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60)
        idle(300)
        assertEquals("no progress while A holds no media", 100, seekBar.max)
        tap(R.id.btn1)
        waitFor("labels following progress") {
            val progress = seekBar.progress
            progress > 0 && seekBar.max == 3000 && state(0) == PlayState.PLAYING &&
                text(R.id.tv_play_time_a) == format(progress) && text(R.id.tv_remain_time_a) == "-" + format(3000 - progress)
        }

        val states = recordStates()
        tap(R.id.btn_play_pause_a)
        assertEquals("▶", text(R.id.btn_play_pause_a))
        waitFor("paused, and reported") { states.lastOrNull() == 0 to PlayState.PAUSED }
        seekBar.progress = 2500
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(2500L, manager.getCurrentPositionMs(0))
        tap(R.id.btn_play_pause_a)
        waitFor("playing again, and reported") { states.last() == 0 to PlayState.PLAYING }
        assertEquals("||", text(R.id.btn_play_pause_a))

        playerConfig { putBoolean(AudioPlayerManager.KEY_LOOP_A, false) }
        manager.reloadConfigAndApplyNow()
        waitFor("the end") { state(0) == PlayState.COMPLETED }
        idle(500)
        assertEquals("the reset holds", 0, seekBar.progress)
        assertEquals("00:00", text(R.id.tv_play_time_a))
        assertEquals("-00:00", text(R.id.tv_remain_time_a))
        assertEquals("▶", text(R.id.btn_play_pause_a))

        states.clear()
        tap(R.id.btn_play_pause_a)
        waitFor("replay") { states.contains(0 to PlayState.PLAYING) }
    }

    /** Records the states that reach the main screen, passing each on to it. */
    private fun recordStates(): MutableList<Pair<Int, PlayState>> {
        val states = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, PlayState>>()
        val ui = manager.callback!!
        manager.callback = object : AudioPlayerManager.PlayerCallback by ui {
            override fun onStateChanged(channel: Int, state: PlayState) {
                states += channel to state
                ui.onStateChanged(channel, state)
            }
        }
        return states
    }

    @Test
    fun tapsVibrateUntilTheSettingIsOff() {
        openMain()
        val vibrator = shadowOf(appContext.getSystemService(VibratorManager::class.java).defaultVibrator)
        for (id in listOf(R.id.layout_channel_b, R.id.btn3)) {
            tap(id)
            assertTrue(vibrator.isVibrating)
            idle(100)
            assertFalse(vibrator.isVibrating)
        }
        playerConfig { putBoolean(AudioPlayerManager.KEY_VIBRATE, false) }
        for (id in listOf(R.id.layout_channel_b, R.id.btn3)) {
            tap(id)
            assertFalse(vibrator.isVibrating)
        }
    }

    @Test
    fun backKeyAsksOnceAndExitReleasesThePlayers() {
        openMain()
        tap(R.id.btn1)
        waitFor("A playing") { state(0) == PlayState.PLAYING }
        val players = manager
        fun back() = main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

        back()
        back()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val cancelled = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(main.isFinishing)
        assertEquals(PlayState.PLAYING, players.getChannelState(0))

        back()
        val exit = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(exit !== cancelled)
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
        assertEquals("released", PlayState.IDLE, players.getChannelState(0))
    }

    @Test
    fun mainScreenRunsTheForegroundServiceThroughARotationUntilItCloses() {
        openMain()
        val started = shadowOf(appContext).nextStartedService
        assertEquals(ComponentName(appContext, AudioPlayService::class.java), started.component)
        val service = Robolectric.buildService(AudioPlayService::class.java, started).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        tap(R.id.btn1)
        waitFor("A playing") { state(0) == PlayState.PLAYING }
        val before = main
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        idle()
        assertTrue(main === before && !before.isDestroyed)
        assertEquals(PlayState.PLAYING, state(0))
        assertNull(shadowOf(appContext).nextStoppedService)

        controller.pause().stop().destroy()
        assertEquals(ComponentName(appContext, AudioPlayService::class.java), shadowOf(appContext).nextStoppedService.component)
    }

    @Test
    fun fadesReachTheConfiguredVolumeAndTheFadeOutEndsPaused() {
        openMain { putInt(AudioPlayerManager.KEY_VOLUME_A, 60); putLong(AudioPlayerManager.KEY_FADE_IN_A, 300) }
        val player = playerOf(0)
        manager.setAudioPath(0, tone1.absolutePath)
        manager.playWithFade(0)
        assertEquals("starts silent", 0f, player.volume)
        waitFor("fade in") { player.volume == 0.6f && state(0) == PlayState.PLAYING }

        var faded = false
        manager.pauseWithFade(0) { faded = true }
        waitFor("fade out") { faded }
        assertEquals(0f, player.volume)
        assertEquals(PlayState.PAUSED, state(0))

        manager.play(0)
        waitFor("playing") { state(0) == PlayState.PLAYING }
        for (start in listOf<(Int) -> Unit>(manager::play, manager::resume)) {
            manager.pauseWithFade(0)
            start(0)
            val fadeOutOver = System.currentTimeMillis() + 300
            waitFor("the fade-out's time") { System.currentTimeMillis() > fadeOutOver }
            assertEquals("a play cancels the fade-out", PlayState.PLAYING, state(0))
            assertEquals(0.6f, player.volume)
        }
    }

    @Test
    fun channelManagerFadesStopTheFadeBeforeAndEndEvenAtZero() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone1.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        val channels = AudioChannelManager(appContext)
        assertTrue(channels.setSourceA(tone1.absolutePath))
        channels.playA(1f, 500)
        Thread.sleep(120)
        var paused = false
        channels.pauseA(1f, 100) { paused = true }
        waitFor("fade out") { paused }
        Thread.sleep(600)
        assertEquals("the fade-in raises no volume after the pause", 0f, shadowOf(channels.playerA).leftVolume)
        assertFalse(channels.playerA.isPlaying)

        channels.playA(0f, 0)
        Thread.sleep(120)
        assertEquals(0f, shadowOf(channels.playerA).leftVolume)
        var ended = false
        channels.pauseA(0f, 0) { ended = true }
        waitFor("a zero pause ends") { ended }
        assertFalse(channels.playerA.isPlaying)
        channels.releaseAll()
    }

    @Test
    fun aFadeOutDuringTheFadeInOfASwitchFallsSteadily() {
        openMain { putLong(AudioPlayerManager.KEY_FADE_IN_A, 2000); putLong(AudioPlayerManager.KEY_FADE_OUT_A, 500) }
        val player = playerOf(0)
        tap(R.id.btn1)
        waitFor("A playing") { state(0) == PlayState.PLAYING }
        tap(R.id.btn2)
        // PLAYING too: a tap while tone2 still buffers would load tone1 at once, with no fade-out.
        stepUntil("tone2 fading in") { manager.getLastAudioPath(0) == tone2.absolutePath && state(0) == PlayState.PLAYING && player.volume >= 0.3f }

        tap(R.id.btn1)
        val volumes = mutableListOf<Float>()
        stepUntil("tone1 again") { (manager.getLastAudioPath(0) == tone1.absolutePath).also { if (!it) volumes += player.volume } }
        assertTrue(volumes.size > 2)
        assertEquals(volumes.sortedDescending(), volumes)
    }
}
