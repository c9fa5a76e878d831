package com.velvomex.app.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.UUID

/**
 * Keeps picked audio files in the app's private storage, so a button's path stays valid after
 * the picker's permission on the original document is gone.
 */
object AudioStorage {
    private const val AUDIO_DIR = "audio"

    /**
     * Copies the document behind uri into filesDir/audio under a random name with the original
     * extension. Returns the copy's absolute path, or null when the copy fails.
     */
    fun copyToPrivateDir(context: Context, uri: Uri): String? {
        var dest: File? = null
        return try {
            val displayName = context.contentResolver.query(
                uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null
            )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?: uri.lastPathSegment ?: ""
            val extension = displayName.substringAfterLast('.', "")
            val dir = File(context.filesDir, AUDIO_DIR).apply { mkdirs() }
            dest = File(dir, UUID.randomUUID().toString() + if (extension.isEmpty()) "" else ".$extension")
            context.contentResolver.openInputStream(uri)!!.use { input ->
                dest.outputStream().use { output -> input.copyTo(output) }
            }
            dest.absolutePath
        } catch (e: Exception) {
            dest?.delete()
            null
        }
    }
}
