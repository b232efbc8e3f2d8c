/*
 * Turns a JSON push payload into a posted Android notification, or hands it on as silent data.
 * show picks up the application and queues sendNotification on ExecutorUtils, so parsing, bitmap
 * loading and posting happen off the caller's thread. sendNotification parses the payload into a
 * PushNotification and sends content-available payloads to PushHelper's silent handler. Otherwise
 * it makes sure the channel exists and is not blocked, records the campaign, tells PushHelper the
 * notification arrived, and builds it through buildNotification and applyStyle before adding icon
 * and colour. Every failure is logged and ends the attempt without throwing.
 */
package inapp

import ai.solsavia.analyse.core.db.CampaignManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Utils
import ai.solsavia.push.components.PushActionActivity
import ai.solsavia.push.components.PushActionReceiver
import ai.solsavia.sdk.code.R
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import org.json.JSONObject

/**
 * Only the lazy companion instance can create this class, so all callers share one sender.
 */
internal class NotificationSender private constructor() {

    /**
     * Each early return logs through sLogW, and the outer catch turns any thrown error, a
     * malformed payload string included, into a single log line.
     */
    private fun sendNotification(application: Application, emDataString: String?) {
        try {
            if (emDataString.isNullOrEmpty()) {
                sLogW("NotificationManager send Notification failed: EM data is empty.")
                return
            }

            if (!NotificationHelper.areNotificationsEnabled()) {
                sLogW("NotificationManager send Notification failed: Notification permission not granted.")
                return
            }

            val json = JSONObject(emDataString)
            // A payload that parses as JSON but that PushNotification rejects yields null, handled
            // just below.
            val pushNotification = try {
                PushNotification(json)
            } catch (e: Exception) {
                e.printStackTrace()
                logW("PushNotification create error: parse json failed: $json")
                null
            }
            if (pushNotification == null) {
                sLogW("NotificationManager send Notification failed: PushNotification is empty.")
                return
            }

            // background process
            if (pushNotification.contentAvailable) {
                // A content-available payload is never shown: its fields go to PushHelper as a map
                // and the method stops here, before any channel or campaign work.
                val data = Utils.json2Map(json)
                if (data.isNullOrEmpty()) {
                    sLogW("NotificationManager send silent Notification failed: Data is empty.")
                    return
                }

                PushHelper.instance.onSilentNotificationReceived(data)
                return
            }

            // A payload without channel fields lands in the shared default channel.
            val channelId = pushNotification.channelId ?: "SolsaVia"
            val channelName = pushNotification.channelName ?: "General"

            val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val sdkVersion = Build.VERSION.SDK_INT
            // Channels exist only from Android O onward. Recreating an existing channel id keeps
            // the importance and sound already in place, so only the first call sets the values
            // below.
            if (sdkVersion >= Build.VERSION_CODES.O) {
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val mChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                mChannel.enableVibration(true)
                mChannel.setSound(
                    defaultSoundUri,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                notificationManager.createNotificationChannel(mChannel)
            }

            // A missing channel counts as enabled and only IMPORTANCE_NONE, a blocked channel, as
            // disabled; below O the permission check is the whole test.
            var psnEnabled = false
            if (!NotificationHelper.areNotificationsEnabled()) {
                psnEnabled = false
            } else if (sdkVersion >= Build.VERSION_CODES.O) {
                // Oreo and above check channel permission
                val channel = (application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .getNotificationChannel(channelId)
                if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    psnEnabled = false
                } else {
                    psnEnabled = true
                }
            } else {
                // below Oreo just check push permission
                psnEnabled = true
            }

            if (!psnEnabled) {
                sLogW("NotificationManager send Notification failed: Notification Channel permission not granted.")
                return
            }

            // -- push notification
            CampaignManager.getInstance().insert(pushNotification.campaignId, pushNotification.expireTime)

            // The campaign is already recorded by this point, so an empty map here still leaves
            // its insert in place.
            val dataMap = Utils.json2Map(json)
            if (dataMap.isNullOrEmpty()) {
                sLogW("NotificationManager send Notification failed: Bundle is empty.")
                return
            }

            // receive notification
            PushHelper.instance.onNotificationReceived(dataMap)

            // PushHelper has been told of the notification before it is built, so a later failure
            // in building or posting does not undo that callback.
            val notificationBuilder = buildNotification(application, emDataString, channelId, pushNotification)
            // notification style
            applyStyle(pushNotification, notificationBuilder)

            // The large icon is optional: a null bitmap leaves the builder without one.
            val largeBitmap = NotificationHelper.loadBitmap(pushNotification.largeIconUrl)
            if (largeBitmap != null) {
                notificationBuilder.setLargeIcon(largeBitmap)
            }

            // small icon res id
            try {
                // Every path sets a small icon: a null or zero resource id, or any error while
                // reading the manifest info, falls back to the bundled default.
                val smallIconResId = ManifestInfo.instance.smallIconResId
                if (smallIconResId == null || smallIconResId == 0) {
                    // use default
                    notificationBuilder.setSmallIcon(R.mipmap.em_notification_small_icon)
                } else {
                    notificationBuilder.setSmallIcon(smallIconResId)
                }
            } catch (e: Throwable) {
                // use default
                notificationBuilder.setSmallIcon(R.mipmap.em_notification_small_icon)
            }

            // accent color
            try {
                val accentColor = ManifestInfo.instance.accentColor
                // Zero counts as no colour, leaving the system default accent.
                if (accentColor != null && accentColor != 0) {
                    notificationBuilder.setColor(accentColor)
                }
            } catch (e: Throwable) {
            }

            // Posting with an id already on screen replaces that notification instead of adding a
            // second one.
            notificationManager.notify(
                pushNotification.notificationId,
                notificationBuilder.build()
            )

            logD("NotificationManager notify Notification: ${pushNotification.notificationId}")
        } catch (e: Throwable) {
            sLogW("NotificationManager create notification failed: ${e.message}")
        }
    }

    /**
     * Returns a builder with text, sound, tap and dismiss intents but no style and no large or
     * small icon; sendNotification adds those afterwards.
     */
    private fun buildNotification(
        context: Context,
        emDataString: String,
        channelId: String,
        pushNotification: PushNotification
    ): NotificationCompat.Builder {
        val notificationId = pushNotification.notificationId

        // Tapping starts PushActionActivity, which receives the raw payload and the notification
        // id as extras.
        val notifyIntent = Intent(context, PushActionActivity::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.putExtra("payload_data", emDataString)
            this.putExtra("notification_id", notificationId)
        }
        // From API 23 the tap intent is immutable; below that FLAG_MUTABLE is combined with
        // FLAG_UPDATE_CURRENT instead.
        val pendingIntentFlags =
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
                (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            }
        // The request code is the current time truncated to an Int, so intents created at
        // different milliseconds get distinct codes and FLAG_UPDATE_CURRENT does not overwrite the
        // extras of an earlier notification's intent.
        val notifyPendingIntent =
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                notifyIntent,
                pendingIntentFlags,
            )

        // When the user clears the notification, PushActionReceiver gets a broadcast with action
        // em_dismiss_action and the payload.
        val deleteIntent =
            Intent(context, PushActionReceiver::class.java).apply {
                this.putExtra("payload_data", emDataString)
                this.setAction("em_dismiss_action")
            }
        // FLAG_CANCEL_CURRENT drops any matching pending intent before a new one is made; from API
        // 31 FLAG_MUTABLE is added as well.
        val deletePendingIntentFlags =
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ) {
                (PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)
            } else {
                (PendingIntent.FLAG_CANCEL_CURRENT)
            }
        val deletePendingIntent =
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                deleteIntent,
                deletePendingIntentFlags,
            )

        // Get default system notification sound
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // set properties for notification
        val notificationBuilder = NotificationCompat.Builder(context, channelId)

        // Title, message and summary are parsed as HTML, through HtmlCompat on every API level. A
        // null field leaves the builder untouched.
        pushNotification.title?.let { title ->
            var spannedTitle = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            spannedTitle?.let {
                notificationBuilder.setContentTitle(it)
            }
        }

        pushNotification.message?.let { message ->
            val spannedText = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            if (spannedText != null) {
                notificationBuilder.setContentText(spannedText)
                // The same spanned message also serves as the ticker text.
                notificationBuilder.setTicker(spannedText)
            }
        }

        // notifi summary
        pushNotification.summary?.let { summary ->
            var spannedSummary = HtmlCompat.fromHtml(summary, HtmlCompat.FROM_HTML_MODE_LEGACY)
            spannedSummary?.let {
                notificationBuilder.setSubText(spannedSummary)
            }
        }

        // notification auto dismiss
        notificationBuilder.setAutoCancel(true)

        // priority
        notificationBuilder.setPriority(1)

        // Set the sound for the notification
        notificationBuilder.setSound(soundUri)

        // click and dismiss actions
        notificationBuilder.setContentIntent(notifyPendingIntent)
        notificationBuilder.setDeleteIntent(deletePendingIntent)

        return notificationBuilder
    }

    /**
     * A big-picture style is used when bigImageUrl yields a bitmap, and a big-text style
     * otherwise. The two differ in their summary line: the message under a picture, the payload's
     * summary field under text.
     */
    private fun applyStyle(pushNotification: PushNotification, notificationBuilder: NotificationCompat.Builder) {
        val bigBitmap = NotificationHelper.loadBitmap(pushNotification.bigImageUrl)
        val style: NotificationCompat.Style = if (bigBitmap != null) {
            NotificationCompat.BigPictureStyle()
                .bigPicture(bigBitmap)
                .setBigContentTitle(pushNotification.title?.let { NotificationHelper.toSpanned(it) })
                .setSummaryText(pushNotification.message?.let { NotificationHelper.toSpanned(it) })
        } else {
            NotificationCompat.BigTextStyle()
                .setBigContentTitle(pushNotification.title?.let { NotificationHelper.toSpanned(it) })
                .bigText(pushNotification.message?.let { NotificationHelper.toSpanned(it) })
                .setSummaryText(pushNotification.summary?.let { NotificationHelper.toSpanned(it) })
        }
        notificationBuilder.setStyle(style)
    }

    companion object {
        /**
         * Created on first access; SYNCHRONIZED makes concurrent first calls still get one
         * instance.
         */
        val instance: NotificationSender by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NotificationSender() }
    }

    /**
     * Checks only the application context and that the payload is non-empty on the calling thread.
     * All parsing and posting happen later in sendNotification on the executor, so nothing is
     * reported back to the caller.
     */
    fun show(baseNotification: String?) {
        val context = ContextUtils.getApplication()
        if (context == null) {
            sLogW("NotificationManager send Notification failed: Context is null")
            return
        }

        // check parameters is valid or not
        if (baseNotification.isNullOrEmpty()) {
            sLogW("NotificationManager send Notification return: Push payload is empty")
            return
        }

        // add task to send notification
        ExecutorUtils.execute {
            sendNotification(context, baseNotification)
        }
    }
}
