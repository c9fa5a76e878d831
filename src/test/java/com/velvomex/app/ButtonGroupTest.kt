package com.velvomex.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.media3.common.Player
import com.google.gson.Gson
import com.velvomex.app.model.ScreenModel
import com.velvomex.app.utils.AudioPlayerManager
import com.velvomex.app.utils.AudioPlayerManager.PlayState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Serves files from cacheDir as the system's document picker would: content://picked/<mime>/<name>. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = uri.pathSegments[0]
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

class ButtonGroupTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private val tone1 by lazy { writeWav(File(appContext.filesDir, "tone1.wav"), 3000) }

    private fun openMain() {
        controller = launch(MainActivity::class.java)
    }

    private fun restartMain() {
        controller.pause().stop().destroy()
        openMain()
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    private fun confirm() = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle() }
    private fun savedScreens(): List<ScreenModel> = Gson().fromJson(
        appContext.getSharedPreferences("audio_player_config", Context.MODE_PRIVATE).getString(MainActivity.SCREEN_LIST_KEY, null),
        ScreenListType().type
    )

    private fun menu(id: Int, item: Int) {
        view<View>(id).performLongClick()
        shadowOf(latestDialog()).clickOnItem(item)
        idle()
    }

    /** A file the picker hands back: its bytes in cacheDir (none when absent), its name and type. */
    private fun picked(name: String, mime: String = "audio/mpeg", bytes: File? = tone1): Uri {
        bytes?.copyTo(File(appContext.cacheDir, name), overwrite = true)
        return Uri.parse("content://picked/" + Uri.encode(mime) + "/" + Uri.encode(name))
    }

    /** Long-press btn1, "加载本地音频", and answer the picker with uri. */
    private fun pick(uri: Uri) {
        menu(R.id.btn1, 0)
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    private fun tint(id: Int) =
        (GradientDrawable::class.java.getDeclaredField("mBlendModeColorFilter").apply { isAccessible = true }
            .get(view<View>(id).background) as BlendModeColorFilter).color

    private fun colourBlocks(): List<Int> {
        val grid = latestDialog().findViewById<GridView>(R.id.grid_color)
        return (0 until grid.childCount).map {
            shadowOf(grid.getChildAt(it).findViewById<View>(R.id.view_color_block).background as GradientDrawable).strokeWidth
        }
    }

    private fun chooseColour(position: Int) {
        menu(R.id.btn1, 1)
        val grid = latestDialog().findViewById<GridView>(R.id.grid_color)
        grid.performItemClick(grid.getChildAt(position), position, position.toLong())
        idle()
    }

    @Test
    fun loadLocalAudioAsksPermissionThenCopiesThePickedFile() {
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        openMain()
        menu(R.id.btn1, 0)
        assertEquals("没有音频读取权限，请授予权限", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_AUDIO), shadowOf(main).lastRequestedPermission.requestedPermissions)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivityForResult.intent.action)

        shadowOf(appContext).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val uri = picked("Morning_Call.mp3")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(appContext, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        menu(R.id.btn1, 0)
        val request = shadowOf(main).nextStartedActivityForResult
        val document = request.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.action)
        assertEquals("audio/*", document.type)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()

        assertEquals("Morning_...\n00:03", text(R.id.btn1))
        val saved = savedScreens()[0].buttons[0]
        val copy = File(saved.audioPath!!)
        assertTrue(copy.path.startsWith(appContext.filesDir.path) && copy.name.endsWith(".mp3"))
        assertArrayEquals(tone1.readBytes(), copy.readBytes())
        assertEquals("Morning_...", saved.audioName)
        assertEquals("00:03", saved.audioDuration)

        view<View>(R.id.btn1).performClick()
        waitFor("the copy playing") { manager.getChannelState(0) == PlayState.PLAYING }
        assertEquals(copy.path, manager.getLastAudioPath(0))

        for ((uri2, toast) in listOf(
            picked("notes.txt", "text/plain") to "不支持的音频格式",
            picked("gone.mp3", bytes = null) to "音频保存失败，请检查存储权限"
        )) {
            pick(uri2)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(copy.path, savedScreens()[0].buttons[0].audioPath)
            assertEquals(1, File(appContext.filesDir, "audio").list()!!.size)
        }
    }

    @Test
    fun pickedFileIsCheckedByExtensionThenMimeAndNamedByItsFirstEightCharacters() {
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        shadowOf(appContext).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        openMain()
        val accepted = mapOf("a.b.MP3" to "a.b.MP3", "beep.mp3" to "beep.mp3", "longtrack" to "longtrac...")
        for ((name, shown) in accepted) {
            pick(picked(name, mime = if ('.' in name) "text/plain" else "audio/x-wav"))
            assertEquals(shown + "\n00:00", text(R.id.btn1))
        }
        for ((name, mime) in listOf("song." to "text/plain", ".mp3" to "application/octet-stream", "clip.mid" to "audio/mpeg")) {
            pick(picked(name, mime))
            assertEquals("不支持的音频格式", ShadowToast.getTextOfLatestToast())
        }
        assertEquals("longtrac...\n00:00", text(R.id.btn1))
    }

    @Test
    fun buttonColourIsChosenFromTheGridAppliedAndSaved() {
        openMain()
        menu(R.id.btn1, 1)
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0, 2, 0).map { it > 0 }, colourBlocks().map { it > 0 })
        latestDialog().dismiss()

        chooseColour(0)
        assertEquals(main.getColor(R.color.red), tint(R.id.btn1))
        assertEquals(R.color.red, savedScreens()[0].buttons[0].bgColorRes)
        menu(R.id.btn1, 1)
        assertEquals(listOf(true, false, false, false, false, false, false, false, false), colourBlocks().map { it > 0 })
    }

    @Test
    fun everyPaletteColourIsStoredAsItsOwnResource() {
        openMain()
        val resources = listOf(R.color.red, R.color.orange, R.color.yellow, R.color.green, R.color.cyan, R.color.blue, R.color.purple, R.color.white, R.color.gray)
        resources.forEachIndexed { position, colour ->
            chooseColour(position)
            assertEquals(colour, savedScreens()[0].buttons[0].bgColorRes)
            assertEquals(main.getColor(colour), tint(R.id.btn1))
        }
    }

    @Test
    fun clearingAButtonAsksThenEmptiesItAndStopsItsChannelOnly() {
        seedButtons(tone1, tone1)
        openMain()
        chooseColour(2)
        view<View>(R.id.btn1).performClick()
        view<View>(R.id.layout_channel_b).performClick()
        view<View>(R.id.btn2).performClick()
        waitFor("A and B playing") { manager.getChannelState(0) == PlayState.PLAYING && manager.getChannelState(1) == PlayState.PLAYING }
        assertTrue(view<View>(R.id.btn1).animation != null)

        menu(R.id.btn1, 2)
        assertEquals("确定要删除此按键的音频吗？\n删除后无法恢复！", shadowOf(latestDialog()).message.toString())
        confirm()
        assertEquals("+", text(R.id.btn1))
        assertEquals(main.getColor(R.color.white), tint(R.id.btn1))
        assertNull(view<View>(R.id.btn1).animation)
        assertEquals(PlayState.PAUSED, manager.getChannelState(0))
        assertEquals(listOf("A通道：未加载音频", "B通道：tone2"), listOf(text(R.id.tv_audio_name_a), text(R.id.tv_audio_name_b)))
        assertEquals(PlayState.PLAYING, manager.getChannelState(1))
        assertTrue(view<View>(R.id.btn2).animation != null)
        manager.seekTo(0, 1000)
        waitFor("A ready after the seek") { manager.getChannelState(0) == PlayState.PAUSED }
        assertNull(view<View>(R.id.btn1).animation)
        val saved = savedScreens()[0].buttons[0]
        assertEquals(listOf("", "", "", R.color.white), listOf(saved.audioPath, saved.audioName, saved.audioDuration, saved.bgColorRes))
    }

    /** The background of the page shown: FragmentStateAdapter resumes only that page's fragment. */
    private fun shownPageColour() = (main.supportFragmentManager.fragments.single { it.isResumed }.view!!.background as ColorDrawable).color

    @Test
    fun screenGroupsAreAddedDeletedRenamedAndColouredPerPage() {
        openMain()
        chooseColour(0)
        menu(R.id.tv_screen_info, 0)
        assertEquals("屏组1/2", text(R.id.tv_screen_info))
        assertEquals("屏组2", main.screenList[1].name)
        val copy = main.screenList[1].copy(name = "副本")
        assertEquals("copy() shares the buttons and adds none", (0 until 15).toList(), copy.buttons.map { it.id })
        repeat(7) { menu(R.id.tv_screen_info, 0) }
        menu(R.id.tv_screen_info, 0)
        assertEquals("最多支持9个屏组", ShadowToast.getTextOfLatestToast())
        assertEquals(9, savedScreens().size)

        menu(R.id.tv_screen_info, 1)
        assertEquals("是否删除当前屏组？", shadowOf(latestDialog()).message.toString())
        confirm()
        assertEquals(listOf("屏组2", "屏组3"), savedScreens().map { it.name }.take(2))
        assertEquals("屏组2/8", text(R.id.tv_screen_info))
        assertEquals("屏组2's own button", main.getColor(R.color.white), tint(R.id.btn1))
        chooseColour(3)
        assertEquals(R.color.green, savedScreens()[0].buttons[0].bgColorRes)

        fun rename(name: String) {
            menu(R.id.tv_screen_info, 2)
            (shadowOf(latestDialog()).view as EditText).setText(name)
            confirm()
        }
        rename("  开场  ")
        assertEquals("开场/8", text(R.id.tv_screen_info))
        rename("   ")
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("开场", savedScreens()[0].name)

        view<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        idle()
        assertEquals("屏组3/8", text(R.id.tv_screen_info))
        menu(R.id.tv_screen_info, 3)
        val grid = latestDialog().findViewById<GridView>(R.id.grid_screen_bg_color)
        grid.performItemClick(grid.getChildAt(5), 5, 5)
        assertEquals(main.getColor(R.color.blue), shownPageColour())
        restartMain()
        val pager = view<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        assertEquals(main.getColor(R.color.white), (pager.background as ColorDrawable).color)
        pager.setCurrentItem(1, false)
        idle()
        assertEquals(main.getColor(R.color.blue), (pager.background as ColorDrawable).color)

        repeat(7) { menu(R.id.tv_screen_info, 1); confirm() }
        menu(R.id.tv_screen_info, 1)
        assertEquals("至少保留1个屏组", ShadowToast.getTextOfLatestToast())
        assertEquals(1, savedScreens().size)
    }

    @Test
    fun groupsButtonsAndColoursSurviveARestart() {
        seedButtons(tone1)
        openMain()
        chooseColour(3)
        menu(R.id.tv_screen_info, 0)
        restartMain()
        assertEquals("屏组1/2", text(R.id.tv_screen_info))
        assertEquals("tone1\n00:03", text(R.id.btn1))
        assertEquals(main.getColor(R.color.green), tint(R.id.btn1))
        view<View>(R.id.btn1).performClick()
        waitFor("restored audio playing") { manager.getChannelState(0) == PlayState.PLAYING }
        assertEquals(tone1.path, manager.getLastAudioPath(0))
    }

    @Test
    fun settingsShowStoreAndApplyEachValue() {
        playerConfig { putInt(AudioPlayerManager.KEY_VOLUME_A, 70); putLong(AudioPlayerManager.KEY_FADE_OUT_B, 1500) }
        openMain()
        view<View>(R.id.btn_setting).performClick()
        val settings = launch(SettingActivity::class.java, nextStarted()).get()
        fun <T : View> setting(id: Int): T = settings.findViewById(id)
        assertEquals(70, setting<SeekBar>(R.id.seek_volume_a).progress)
        assertEquals("音量：70%", setting<TextView>(R.id.tv_volume_a).text.toString())
        assertEquals("淡出：1500ms", setting<TextView>(R.id.tv_fade_out_b).text.toString())
        assertTrue(setting<Switch>(R.id.switch_loop_b).isChecked)

        setting<SeekBar>(R.id.seek_volume_a).progress = 53
        setting<SeekBar>(R.id.seek_fade_in_b).progress = 300
        setting<Switch>(R.id.switch_loop_b).performClick()
        setting<Switch>(R.id.switch_vibrate).performClick()
        assertEquals("音量：53%", setting<TextView>(R.id.tv_volume_a).text.toString())
        assertEquals("淡入：300ms", setting<TextView>(R.id.tv_fade_in_b).text.toString())
        val stored = appContext.getSharedPreferences(AudioPlayerManager.SP_NAME, Context.MODE_PRIVATE)
        assertEquals(53, stored.getInt(AudioPlayerManager.KEY_VOLUME_A, 0))
        assertEquals(300L, stored.getLong(AudioPlayerManager.KEY_FADE_IN_B, 0))
        assertFalse(stored.getBoolean(AudioPlayerManager.KEY_LOOP_B, true))
        assertEquals(0.53f, playerOf(0).volume)
        assertEquals(Player.REPEAT_MODE_OFF, playerOf(1).repeatMode)
        assertFalse(main.isVibrateSwitchOn())

        setting<View>(R.id.btn_back_setting).performClick()
        assertTrue(settings.isFinishing)
        assertEquals(53, launch(SettingActivity::class.java).get().findViewById<SeekBar>(R.id.seek_volume_a).progress)
    }
}
