/*
 * Shows one screen of fifteen sound buttons backed by a serialized ScreenModel, whose buttons list
 * is indexed in step with allButtons. A tap vibrates and asks the hosting MainActivity to play
 * that button's stored audio; a long press opens a menu to load a local audio file, recolor the
 * button, or clear its audio. Loading goes out through a document chooser and comes back in
 * onActivityResult, which copies the file through AudioStorage, reads a short name and a duration,
 * writes them into the model and calls saveScreenData. screenModel is lateinit and is filled from
 * the arguments in onCreate, so it has to be set before the view is built; the host activity is
 * cast to MainActivity throughout.
 */
package com.velvomex.app.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velvomex.app.MainActivity
import com.velvomex.app.R
import com.velvomex.app.adapter.ColorSelectorAdapter
import com.velvomex.app.databinding.DialogColorSelectorBinding
import com.velvomex.app.model.AudioButton
import com.velvomex.app.model.ScreenModel
import com.velvomex.app.utils.AudioStorage
import java.util.Locale

class ScreenFragment : Fragment() {
    companion object {
        // 屏幕数据的参数键
        private const val ARG_SCREEN = "arg_screen"

        // 工厂方法：接收屏幕数据
        fun newInstance(screen: ScreenModel): ScreenFragment {
            // The model travels as a Serializable in the arguments Bundle, and onCreate reads it
            // back under ARG_SCREEN, so the fragment gets the same screen whenever it is created
            // from these arguments.
            val fragment = ScreenFragment()
            val args = Bundle()
            args.putSerializable(ARG_SCREEN, screen)
            fragment.arguments = args
            return fragment
        }
    }

    // 按钮集合
    lateinit var allButtons: List<AppCompatButton> // 15个按钮
    // 屏幕数据
    private lateinit var screenModel: ScreenModel
    // 颜色值和名称
    private lateinit var colorValues: List<Int>
    /**
     * Names line up by position with colorValues built in onCreate: both hold nine entries, so a
     * grid position picks the matching name and color, and position 7 is white, the fallback used
     * by showColorSelectorDialog.
     */
    private val colorNames = listOf("红", "橙", "黄", "绿", "青", "蓝", "紫", "白", "灰")
    // 音频选择相关常量
    private val REQUEST_CODE_PICK_AUDIO = 1001
    /**
     * Holds the button that started an audio pick across the chooser round trip, since the result
     * arrives later in onActivityResult; -1 means none, and it is reset to -1 once a result for
     * that index fails or succeeds.
     */
    private var currentAudioButtonIndex = -1
    // 震动器
    private var vibrator: Vibrator? = null
    /**
     * Read as milliseconds by both vibrate branches in performVibrate.
     */
    private val VIBRATE_DURATION = 50L // 震动时长50ms
    // 支持的音频格式
    private val SUPPORTED_AUDIO_EXTENSIONS = setOf(
        "mp3", "wav", "flac", "m4a", "aac", "ogg", "amr", "opus", "alac"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从参数获取屏幕数据
        arguments?.let { args ->
            @Suppress("DEPRECATION")
            args.getSerializable(ARG_SCREEN)?.let { screenModel = it as ScreenModel }
        }
        // Colors are resolved to ARGB ints once here so the selector can compare a button's
        // current color against them; the order must match colorNames and the cases in
        // getColorResIdByValue.
        colorValues = listOf(
            ContextCompat.getColor(requireContext(), R.color.red),
            ContextCompat.getColor(requireContext(), R.color.orange),
            ContextCompat.getColor(requireContext(), R.color.yellow),
            ContextCompat.getColor(requireContext(), R.color.green),
            ContextCompat.getColor(requireContext(), R.color.cyan),
            ContextCompat.getColor(requireContext(), R.color.blue),
            ContextCompat.getColor(requireContext(), R.color.purple),
            ContextCompat.getColor(requireContext(), R.color.white),
            ContextCompat.getColor(requireContext(), R.color.gray)
        )
        // 初始化震动器（兼容所有版本）
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and above the vibrator comes from VibratorManager; older releases fetch
            // VIBRATOR_SERVICE directly.
            val vibratorManager =
                requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    /**
     * The order btn1 to btn15 maps to screenModel.buttons index 0 to 14, so the model needs at
     * least fifteen entries or initAllButtons fails with an index error.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // 加载布局（15个按钮）
        val view = inflater.inflate(R.layout.fragment_screen, container, false)
        // 绑定15个按钮控件
        allButtons = listOf(
            view.findViewById(R.id.btn1), view.findViewById(R.id.btn2),
            view.findViewById(R.id.btn3), view.findViewById(R.id.btn4),
            view.findViewById(R.id.btn5), view.findViewById(R.id.btn6),
            view.findViewById(R.id.btn7), view.findViewById(R.id.btn8),
            view.findViewById(R.id.btn9), view.findViewById(R.id.btn10),
            view.findViewById(R.id.btn11), view.findViewById(R.id.btn12),
            view.findViewById(R.id.btn13), view.findViewById(R.id.btn14),
            view.findViewById(R.id.btn15)
        )
        // 初始化按钮样式+交互
        initAllButtons()
        // 按下根布局时震动，不影响其他触摸逻辑
        view.setOnTouchListener { _, event ->
            // 仅在Fragment附着时才震动
            if (isAdded && activity != null && event.action == MotionEvent.ACTION_DOWN) {
                // Touches that a button handles do not reach this root listener, so this covers
                // presses on the empty background; buttons vibrate through their own click and
                // long-press handlers.
                performVibrate()
            }
            // 不干扰其他触摸处理
            false
        }
        return view
    }

    // 设置Fragment根布局背景色
    fun setBackgroundColor(color: Int) {
        // view is null before onCreateView and after the view is destroyed, so both null-checked
        // calls do nothing then.
        view?.setBackgroundColor(color)
        // 强制重绘
        view?.invalidate()
    }

    // 用当前的screenModel初始化所有按钮
    private fun initAllButtons() {
        // The index is both the list position and the screenModel.buttons index captured by every
        // listener below, so listeners read the model's current entry when they fire rather than a
        // value copied at setup.
        allButtons.forEachIndexed { index, btn ->
            btn.let { button ->
                // 基础样式初始化
                button.isAllCaps = false
                button.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                // Typeface.create derives a bold variant from the button's existing typeface
                // instead of replacing its family.
                button.typeface = Typeface.create(button.typeface, Typeface.BOLD)
                // Three lines leave room for the two-line name and duration text set by
                // updateButtonText; anything longer is cut with an ellipsis.
                button.maxLines = 3
                button.ellipsize = TextUtils.TruncateAt.END
                button.gravity = android.view.Gravity.CENTER
                // 强制应用按钮当前背景色
                restoreButtonBackground(index, button)
                // 恢复按钮文字（显示音频名）
                updateButtonText(index, button)

                // 绑定核心按钮交互（播放/长按/触摸）
                button.setOnClickListener {
                    if (isAdded && activity != null) {
                        performVibrate() // 单击按钮正常震动
                        // Read at click time so audio picked or deleted after setup is played
                        // without rebinding the listener.
                        val audioButton = screenModel.buttons[index]
                        val currentAudioPath = audioButton.audioPath

                        // Null and "" both mean no audio; the delete option stores "".
                        if (currentAudioPath.isNullOrEmpty()) {
                            if (isAdded) {
                                android.widget.Toast.makeText(
                                    context,
                                    "长按选择音频",
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            (activity as MainActivity).playAudioFromButton(
                                currentAudioPath,
                                audioButton.audioName,
                                button
                            )
                        }
                    }
                }

                // On press the button gets a fresh mutated copy of the shared background tinted
                // light gray; on release or cancel restoreButtonBackground puts the model color
                // back. Returning false leaves the event unconsumed so click and long-click still
                // fire.
                button.setOnTouchListener { v, event ->
                    // 防崩溃：Fragment未附着时不响应触摸
                    if (!isAdded) return@setOnTouchListener false

                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val drawable =
                                ContextCompat.getDrawable(requireContext(), R.drawable.btn_background)
                                    ?.mutate()
                            drawable?.setTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.light_gray
                                )
                            )
                            v.background = drawable
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            restoreButtonBackground(index, button)
                        }
                    }
                    false
                }

                // Returning true consumes the long press, so no click, and therefore no playback,
                // follows it.
                button.setOnLongClickListener {
                    if (isAdded && activity != null) {
                        performVibrate() // 长按时触发震动
                        showLongPressOptionDialog(index, button)
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    // 核心背景恢复方法：确保始终应用按钮自身的背景色
    fun restoreButtonBackground(index: Int, button: AppCompatButton) {
        // 防崩溃：未附着时直接返回
        if (!isAdded) return
        // 优先用按钮自身背景色，无则用默认白色
        val bgColorRes = if (screenModel.buttons[index].bgColorRes != 0) {
            // A bgColorRes of 0 means no color was chosen and falls back to white; for example a
            // stored R.color.blue tints the button blue.
            screenModel.buttons[index].bgColorRes
        } else {
            R.color.white
        }
        // 应用背景色+复用drawable资源
        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.btn_background)?.mutate()
        // mutate gives this button its own drawable state, so the tint does not spread to other
        // buttons sharing the same resource.
        drawable?.setTint(ContextCompat.getColor(requireContext(), bgColorRes))
        button.background = drawable
    }

    // 独立震动方法
    private fun performVibrate() {
        // All four checks run on each call, so the MainActivity switch takes effect on the next
        // touch without any refresh.
        if (isAdded && activity != null && (activity as MainActivity).isVibrateSwitchOn() && vibrator?.hasVibrator() == true) {
            // API 26 and above use a one-shot VibrationEffect at default amplitude; older releases
            // take the duration alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect =
                    VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE)
                vibrator?.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(VIBRATE_DURATION)
            }
        }
    }

    /**
     * The which value 0 to 2 follows the order of the options array, so reordering the labels
     * changes what each entry does.
     */
    private fun showLongPressOptionDialog(buttonIndex: Int, button: AppCompatButton) {
        if (!isAdded) return
        val options = arrayOf("加载本地音频", "修改按键颜色", "删除按键音频")
        AlertDialog.Builder(requireContext())
            .setTitle("按键操作")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        // The index is kept in a field because the chosen file arrives later in
                        // onActivityResult, not in this closure.
                        currentAudioButtonIndex = buttonIndex
                        pickAudioFile()
                    }

                    1 -> {
                        // The stored resource is resolved to an int so the selector can find its
                        // grid position; 0 is treated as white, as in restoreButtonBackground.
                        val currentColor =
                            if (screenModel.buttons[buttonIndex].bgColorRes != 0) {
                                ContextCompat.getColor(
                                    requireContext(),
                                    screenModel.buttons[buttonIndex].bgColorRes
                                )
                            } else {
                                ContextCompat.getColor(requireContext(), R.color.white)
                            }
                        // The callback tints the button at once, then maps the color int back to a
                        // resource id because the model stores resource ids; picking the blue
                        // value stores R.color.blue.
                        showColorSelectorDialog(requireContext(), currentColor) { selectedColor ->
                            val drawable =
                                ContextCompat.getDrawable(requireContext(), R.drawable.btn_background)
                                    ?.mutate()
                            drawable?.setTint(selectedColor)
                            button.background = drawable
                            // 颜色转成资源ID，直接存屏幕数据
                            val colorResId = getColorResIdByValue(selectedColor)
                            screenModel.buttons[buttonIndex].bgColorRes = colorResId
                            // 保存数据到本地
                            val activity = activity as MainActivity
                            activity.saveScreenData()
                        }
                    }

                    // Deleting asks for confirmation, clears path, name and duration to "" and
                    // resets the color to white, then redraws both background and text before
                    // saving.
                    2 -> {
                        AlertDialog.Builder(requireContext())
                            .setTitle("确认删除")
                            .setMessage("确定要删除此按键的音频吗？\n删除后无法恢复！")
                            .setPositiveButton("确定删除") { _, _ ->
                                val activity = activity as MainActivity
                                screenModel.buttons[buttonIndex].audioPath = ""
                                screenModel.buttons[buttonIndex].audioName = ""
                                screenModel.buttons[buttonIndex].audioDuration = ""
                                // 恢复按钮背景为默认色
                                screenModel.buttons[buttonIndex].bgColorRes = R.color.white
                                restoreButtonBackground(buttonIndex, button)

                                updateButtonText(buttonIndex, button)
                                // 仅当当前按钮在播放时停止播放并取消高亮
                                if (activity.isCurrentPlayingButton(button)) {
                                    activity.stopAudioAndClearHighlight(button)
                                }
                                // 保存数据到本地
                                activity.saveScreenData()
                                android.widget.Toast.makeText(
                                    context,
                                    "已删除音频，恢复默认",
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
            .show()
    }

    /**
     * Without audio permission it shows a toast, requests permission and returns, so the user has
     * to choose the load option again after granting.
     */
    private fun pickAudioFile() {
        val activity = requireActivity() as MainActivity
        if (!activity.checkAudioPermission()) {
            android.widget.Toast.makeText(
                context,
                "没有音频读取权限，请授予权限",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            activity.requestAudioPermission()
            return
        }

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
            putExtra(Intent.EXTRA_MIME_TYPES, MainActivity.SUPPORTED_AUDIO_MIME_TYPES)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        // The request code brings the result back to this fragment's onActivityResult.
        startActivityForResult(
            Intent.createChooser(intent, "选择音频文件"),
            REQUEST_CODE_PICK_AUDIO
        )
    }

    /**
     * Flow: reject foreign or cancelled results, check the extension, copy the file, read name and
     * duration, store them on the model, refresh the button text, save through MainActivity, then
     * reset the pending index.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 非选择音频的回调直接返回
        if (!isAdded || requestCode != REQUEST_CODE_PICK_AUDIO || resultCode != Activity.RESULT_OK || data == null) return
        // URI为空
        val uri = data.data ?: return
        // 无当前按钮索引
        if (currentAudioButtonIndex == -1) return

        // 获取文件后缀
        val extension = getFileExtensionFromUri(uri).lowercase()
        // For example "Song.MP3" becomes "mp3" and is accepted, while a file with no extension
        // whose MIME type is not in the fallback map yields "" and is rejected.
        if (extension.isBlank() || !SUPPORTED_AUDIO_EXTENSIONS.contains(extension)) {
            if (isAdded) android.widget.Toast.makeText(
                context,
                "不支持的音频格式",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            currentAudioButtonIndex = -1
            return
        }

        val context = requireContext()
        // 复制文件
        val destPath = AudioStorage.copyToPrivateDir(context, uri)
        if (destPath == null) {
            if (isAdded) android.widget.Toast.makeText(
                context,
                "音频保存失败，请检查存储权限",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            currentAudioButtonIndex = -1
            return
        }

        // 解析音频信息
        val audioInfo = parseAudioInfo(uri)
        val audioName = audioInfo.first
        val audioDuration = audioInfo.second
        // 保存音频信息到屏幕数据
        screenModel.buttons[currentAudioButtonIndex].audioPath = destPath
        screenModel.buttons[currentAudioButtonIndex].audioName = audioName
        screenModel.buttons[currentAudioButtonIndex].audioDuration = audioDuration
        // 更新按钮文字
        updateButtonText(currentAudioButtonIndex, allButtons[currentAudioButtonIndex])

        // 选择音频后保存数据到本地
        val activity = activity as MainActivity
        activity.saveScreenData()

        // 提示保存成功
        android.widget.Toast.makeText(context, "音频已永久保存", android.widget.Toast.LENGTH_SHORT)
            .show()
        currentAudioButtonIndex = -1
    }

    // 从文件名取后缀，取不到时按MIME类型推断
    private fun getFileExtensionFromUri(uri: Uri): String {
        // The display name is queried first; the extension needs a dot that is neither first nor
        // last, so "a.b.flac" gives "flac" while ".mp3" and "song." give "".
        var fileName = ""
        var cursor: android.database.Cursor? = null
        val ext = try {
            cursor = requireContext().contentResolver.query(
                uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null
            )
            cursor?.moveToFirst()
            // The moveToFirst result is not checked; if getString then throws, the catch below
            // turns the result into "".
            fileName = cursor?.getString(0) ?: ""
            val dotIndex = fileName.lastIndexOf(".")
            if (fileName.isNotBlank() && dotIndex > 0 && dotIndex < fileName.length - 1) {
                fileName.substring(dotIndex + 1).lowercase()
            } else {
                ""
            }
        } catch (e: Exception) {
            // Falls through, so the cursor is still closed and the MIME type is still tried.
            ""
        }
        // The second try closes the cursor and maps the MIME type only when no extension was
        // found; any error here returns what the name gave. Opus MIME maps to "ogg", so "opus" and
        // "alac" are only reached through a file name.
        return try {
            cursor?.close()
            if (ext.isBlank()) {
                val mimeType = requireContext().contentResolver.getType(uri) ?: ""
                when (mimeType.lowercase()) {
                    "audio/mpeg" -> "mp3"
                    "audio/wav" -> "wav"
                    "audio/x-wav" -> "wav"
                    "audio/flac" -> "flac"
                    "audio/mp4a-latm" -> "m4a"
                    "audio/m4a" -> "m4a"
                    "audio/aac" -> "aac"
                    "audio/ogg", "audio/opus" -> "ogg"
                    else -> ""
                }
            } else {
                ext
            }
        } catch (e: Exception) {
            ext
        }
    }

    // 解析音频信息
    private fun parseAudioInfo(uri: Uri): Pair<String, String> {
        // 解析文件名
        var name = "未知音频"
        // The shown name keeps the first eight characters, extension included, plus "...";
        // "Rainstorm.mp3" becomes "Rainstor...", while "a.mp3" stays whole.
        var cursor: android.database.Cursor? = null
        try {
            cursor = requireContext().contentResolver.query(
                uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null
            )
            cursor?.moveToFirst()
            val originalFileName = cursor?.getString(0) ?: name
            name = if (originalFileName.length > 8) {
                originalFileName.substring(0, 8) + "..."
            } else {
                originalFileName
            }
        } catch (e: Exception) {
            // 解析失败用默认名称
        } finally {
            cursor?.close()
        }

        // 解析时长
        var durationStr = "00:00"
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(requireContext(), uri)
            // A missing duration becomes 0, which formats as "00:00".
            val durationMs =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    ?: 0L
            // Minutes are not capped at 59: 185000 ms gives 3 and 5, shown as "03:05", and 3725000
            // ms shows as "62:05".
            durationStr =
                String.format(Locale.getDefault(), "%02d:%02d", durationMs / 60000, (durationMs % 60000) / 1000)
        } catch (e: Exception) {
            // 解析失败用默认时长
        } finally {
            // release runs on every path so the retriever is freed even when the source cannot be
            // read.
            retriever.release()
        }
        return Pair(name, durationStr)
    }

    // 更新按钮显示文字
    private fun updateButtonText(buttonIndex: Int, button: AppCompatButton) {
        val audioButton = screenModel.buttons[buttonIndex]
        android.util.Log.d(
            "BtnUI",
            "更新按钮$buttonIndex  name=${audioButton.audioName} dur=${audioButton.audioDuration} path=${audioButton.audioPath}"
        )
        // An empty path shows "+" as the prompt to long-press; otherwise name and duration sit on
        // two lines.
        button.text = if (audioButton.audioPath.isNullOrEmpty()) {
            "+"
        } else {
            "${audioButton.audioName}\n${audioButton.audioDuration}"
        }
    }

    // 颜色值转资源ID，未匹配时返回灰色
    private fun getColorResIdByValue(colorValue: Int): Int {
        // Each case compares against the resolved int and the first match wins; unmatched values
        // map to gray. The selector only passes entries of colorValues, which come from these same
        // nine resources.
        return when (colorValue) {
            ContextCompat.getColor(requireContext(), R.color.red) -> R.color.red
            ContextCompat.getColor(requireContext(), R.color.orange) -> R.color.orange
            ContextCompat.getColor(requireContext(), R.color.yellow) -> R.color.yellow
            ContextCompat.getColor(requireContext(), R.color.green) -> R.color.green
            ContextCompat.getColor(requireContext(), R.color.cyan) -> R.color.cyan
            ContextCompat.getColor(requireContext(), R.color.blue) -> R.color.blue
            ContextCompat.getColor(requireContext(), R.color.purple) -> R.color.purple
            ContextCompat.getColor(requireContext(), R.color.white) -> R.color.white
            ContextCompat.getColor(requireContext(), R.color.gray) -> R.color.gray
            else -> R.color.gray
        }
    }

    // 通用颜色选择器
    private fun showColorSelectorDialog(
        context: Context, currentSelectedColor: Int, onColorSelected: (Int) -> Unit
    ) {
        // ViewBinding加载弹窗布局
        val binding = DialogColorSelectorBinding.inflate(LayoutInflater.from(context))
        // The dialog is created before the item listener is set so the listener can dismiss it.
        val dialog = AlertDialog.Builder(context).setView(binding.root).create()
        // 计算当前选中索引（未匹配时默认白色）
        var selectedPos = colorValues.indexOfFirst { it == currentSelectedColor }
        // An unmatched current color marks position 7, white in colorValues, as selected.
        if (selectedPos == -1) selectedPos = 7
        // 初始化颜色适配器
        val adapter = ColorSelectorAdapter(context, colorNames, colorValues, selectedPos)
        binding.gridColor.adapter = adapter
        // 点击选颜色
        binding.gridColor.setOnItemClickListener { _, _, position, _ ->
            val selectedColor = colorValues[position]
            // The callback runs before the dialog closes, so the button is tinted and the model
            // saved while the picked position is still known.
            onColorSelected(selectedColor)
            adapter.updateSelectedPos(position) // 更新选中
            dialog.dismiss()
            android.widget.Toast.makeText(
                context, "已选择：${colorNames[position]}", android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        // 显示弹窗
        dialog.show()
    }

    // 取消震动
    override fun onDestroy() {
        super.onDestroy()
        // Cancels any vibration still running when the fragment is destroyed.
        vibrator?.cancel()
    }
}
