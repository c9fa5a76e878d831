package com.velvomex.app.model

import com.velvomex.app.R
import java.io.Serializable

/**
 * 单个音频按钮数据模型（内存）
 */
data class AudioButton(
    val id: Int,
    var bgColorRes: Int = R.color.white,
    var audioPath: String? = null,
    var audioName: String? = null,
    var audioDuration: String? = null
) : Serializable
