package com.velvomex.app.model

import com.velvomex.app.R
import java.io.Serializable

/**
 * 界面数据模型
 */
data class ScreenModel(
    val id: Int = System.currentTimeMillis().toInt(),
    var name: String,
    val buttons: MutableList<AudioButton> = mutableListOf(),
    var bgColorRes: Int? = R.color.white
) : Serializable {
    /**
     * Appends 15 blank buttons, ids 0 to 14, even to a list passed in.
     */
    init {
        for (i in 0 until 15) {
            buttons.add(AudioButton(i, R.color.white, null, null, null))
        }
    }
}
