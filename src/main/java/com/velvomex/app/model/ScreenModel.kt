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
     * Fills the list up to 15 blank buttons, ids 0 to 14, so a list passed in (as copy() does)
     * that already holds them is left as it is.
     */
    init {
        for (i in buttons.size until 15) {
            buttons.add(AudioButton(i, R.color.white, null, null, null))
        }
    }
}
