/*
 * Keeps audio playing with the screen locked or the app in the background by holding a partial
 * wake lock and running as a foreground service with an ongoing, low-priority notification.
 * Callers use the companion's start and stop, and onCreate and onDestroy acquire and release the
 * lock and the notification.
 */
package com.velvomex.app.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.velvomex.app.MainActivity
import com.velvomex.app.R

class AudioPlayService : Service() {
    private lateinit var wakeLock: PowerManager.WakeLock
    private val CHANNEL_ID = "audio_bg_channel"
    private val NOTIFY_ID = 9527

    override fun onCreate() {
        super.onCreate()
        // 防止锁屏/后台暂停
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VelvoMex::AudioWakeLock")
        // Acquired with no timeout, so the lock stays held until onDestroy releases it.
        wakeLock.acquire()

        // The channel is made first because on Android O and later the notification must post to
        // an existing channel, and startForeground must follow startForegroundService soon after.
        createNotificationChannel()
        startForeground(NOTIFY_ID, buildNotify())
    }

    private fun buildNotify(): Notification {
        // Tapping the notification opens MainActivity.
        val intent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("VelvoMex 音频播放中")
            .setContentText("后台/锁屏持续播放")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(intent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel(CHANNEL_ID, "后台音频播放", NotificationManager.IMPORTANCE_LOW)
            chan.description = "保证锁屏、后台时音频不中断"
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(chan)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only while the lock is held.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * Returns null because the service is only started and stopped, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * 启动前台服务
         */
        fun start(context: Context) {
            val intent = Intent(context, AudioPlayService::class.java)
            // On O and later a background start has to go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
        fun stop(context: Context) {
            val intent = Intent(context, AudioPlayService::class.java)
            context.stopService(intent)
        }
    }
}
