/*
 * Turns Firebase data messages into either system notifications or in-app actions, depending on
 * whether MyApp reports an activity as visible. onMessageReceived fetches the NotificationManager
 * and creates channels first, because the channel helpers and notify dereference that field. With
 * no visible activity, the JSON payload picks the channel, id and badge count, and createAndNotify
 * posts a notification only when a PIN is stored or the user is logged in. With a visible
 * activity, video meeting pushes trigger a synchronization and, on "stop", close the meeting
 * screen, while other messages with text appear in a dialog.
 */
package dk.pridenex.mitforloeb

import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import bridavo.Synchronizer
import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.model.User
import dk.pridenex.model.VideoMeeting
import dk.pridenex.sugarcipherlib.SugarRecord
import org.json.JSONException
import org.json.JSONObject

class NotificationService : FirebaseMessagingService() {
    /**
     * JSON key for the badge count; NotificationMessage declares its own badgeCount property,
     * which shadows this key inside that class.
     */
    private val badgeCount = "badgeCount"

    /**
     * Stays null until onMessageReceived assigns it; the channel helpers and notify use !! and so
     * must only run after that assignment.
     */
    private var notificationManager: NotificationManager? = null

    /**
     * Runs when Firebase issues a new token; the token is stored on the current User and the
     * sentTokenToServer flag is set at once, with no network call made here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        User.getCurrent().gcmToken = token
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs.edit().putBoolean("sentTokenToServer", true).apply()
    }

    /**
     * Channels only exist from API 26; re-creating a channel with an existing id does not
     * duplicate it, so this can run on every message.
     */
    private fun createChannels() {
        // Create channels for notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The video meeting channel is high importance and hides its badge, while the other
            // two use default and minimum importance with badges allowed.
            createChannelWithOutBadge(ChannelInfo.VIDEO_MEETING, NotificationManager.IMPORTANCE_HIGH)
            createChannelWithBadge(ChannelInfo.MAIN_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT)
            createChannelWithBadge(ChannelInfo.SILENT_CHANNEL, NotificationManager.IMPORTANCE_MIN)
        }
    }

    private fun getSmallIcon(): Int {
        return R.mipmap.ic_launcher
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannelWithBadge(channelInfo: ChannelInfo, importence: Int) {
        val notificationChannel = NotificationChannel(channelInfo.id, channelInfo.title, importence)
        notificationChannel.setLightColor(Color.BLUE)
        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannelWithOutBadge(channelInfo: ChannelInfo, importance: Int) {
        val notificationChannel = NotificationChannel(channelInfo.id, channelInfo.title, importance)
        notificationChannel.setLightColor(Color.BLUE)
        notificationChannel.setShowBadge(false) // Set if badge should shown
        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    /**
     * On API 26+ the platform builder is bound to the channel and shows messageCount as the badge
     * number, so a payload badgeCount of 3 sets number 3; below API 26 the compat builder is used
     * with legacyPendingIntent and no number.
     */
    private fun createNotification(title: String?, message: String?, channelInfo: ChannelInfo, messageCount: Int = 0): Notification {
        // Channel-based builder from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Notification.Builder(applicationContext, channelInfo.id)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true)
                    .setNumber(messageCount)
                    .setContentIntent(pendingIntent)
                    .build()
        }

        return NotificationCompat.Builder(this, "q")
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(channelInfo.id)
                .setContentIntent(legacyPendingIntent).build()
    }

    /**
     * Posting with an id that is already showing replaces that notification, so all video meeting
     * pushes share id 1 and all others share id 4.
     */
    private fun notify(id: Int, notification: Notification) {
        notificationManager!!.notify(id, notification)
    }

    /**
     * Used only below API 26; CLEAR_TOP brings an existing MainActivity forward and finishes the
     * activities above it.
     */
    private val legacyPendingIntent: PendingIntent
        get() {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    /**
     * Get instance of pending intent
     */
    private val pendingIntent: PendingIntent
        get() {
            // The synthetic back stack from MainActivity's declared parents makes Back from the
            // opened screen follow the parent chain.
            val intent = Intent(applicationContext, MainActivity::class.java)
            val stackBuilder = TaskStackBuilder.create(applicationContext)
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(intent)
            // Request code 0 with the same Intent yields one PendingIntent shared by all
            // notifications. FLAG_UPDATE_CURRENT keeps it usable for every tap.
            return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    /**
     * Filled in by onMessageReceived; channelInfo and id stay null until their defaults are
     * applied, and createAndNotify dereferences both with !!.
     */
    inner class NotificationMessage {
        var title: String? = null
        var message: String? = null
        var channelInfo: ChannelInfo? = null
        var id: Int? = null
        var badgeCount: Int = 0
    }

    /**
     * Calls init before get() so the manager is ready inside this service; when no PIN is stored
     * and no user is logged in, the message is dropped without a notification.
     */
    private fun createAndNotify(notificationMessage: NotificationMessage) {
        SharedPreferencesManager.init(this)
        if (SharedPreferencesManager.get().appPincode.isNotBlank() || User.getCurrent().isLoggedIn) {
            val title = notificationMessage.title
            val message = notificationMessage.message
            val channelInfo = notificationMessage.channelInfo!!
            val notification = createNotification(title, message, channelInfo, notificationMessage.badgeCount)
            notify(notificationMessage.id!!, notification)
            wakeUpScreen()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationMessage = NotificationMessage()
        notificationMessage.title = remoteMessage.data["title"]
        notificationMessage.message = remoteMessage.data["message"]
        createChannels()
        // Set by activityResumed and cleared by activityPaused.
        val isActivityVisible = MyApp.isActivityVisible
        if (!isActivityVisible) {
            try {
                // A missing payload is treated as an empty JSON object.
                val payload = remoteMessage.data["payload"] ?: "{}"
                val jo = JSONObject(payload)
                // A payload of {"badgeCount":3} gives 3, and a missing key gives 0; a non-integer
                // value throws JSONException, which is caught below, so no notification is posted.
                notificationMessage.badgeCount = if (jo.has(badgeCount)) jo.getInt(badgeCount) else 0
                // Set channel and notification id for the specific push type
                if (jo.has("push_type")) {
                    // The match ignores case, so "videomeeting" selects the video channel; any
                    // other push_type leaves channel and id null, and they fall back to
                    // MAIN_CHANNEL and 4.
                    if (jo.getString("push_type").equals(ChannelInfo.VIDEO_MEETING.pushType!!, ignoreCase = true)) {
                        notificationMessage.channelInfo = ChannelInfo.VIDEO_MEETING
                        notificationMessage.id = 1
                    }
                } else if (notificationMessage.message == null || notificationMessage.message!!.isBlank()) {
                    notificationMessage.channelInfo = ChannelInfo.SILENT_CHANNEL
                }
                if (notificationMessage.channelInfo == null) {
                    notificationMessage.channelInfo = ChannelInfo.MAIN_CHANNEL
                }
                if (notificationMessage.id == null) {
                    notificationMessage.id = 4
                }
                // Any exception from parsing or posting is printed and the message is dropped.
                createAndNotify(notificationMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // Stays false unless push_type is the video meeting type; it decides whether the
            // dialog fallback runs.
            var handled = false
            try {
                //Payload contains push_type and a action part that can specify whether or not to do something in the application (is handled by the interface)
                val payload = remoteMessage.data["payload"]!!
                val jo = JSONObject(payload)
                val push_type = jo.getString("push_type")
                val action = jo.getString("action")
                if (push_type.equals(ChannelInfo.VIDEO_MEETING.pushType!!, ignoreCase = true)) {
                    handled = true
                    try {
                        // When MainActivity.instance is null, the NullPointerException is caught
                        // here and the stop handling below is still attempted.
                        MainActivity.instance!!.runOnUiThread {
                            Synchronizer.getSynchronizer(MainActivity.instance, VideoMeeting::class.java).synchronize()
                        }
                    } catch (ex: NullPointerException) {
                        ex.printStackTrace()
                    }

                    // Only "stop" closes the meeting screen; other actions only synchronize.
                    if (action.equals("stop", ignoreCase = true)) {
                        val fm = MainActivity.instance!!.supportFragmentManager
                        val stackCount = fm.backStackEntryCount
                        if (stackCount > 0) {
                            val backEntry = fm.getBackStackEntryAt(stackCount - 1)
                            val videoMeetingFragmentName = "video_meeting_fragment"
                            // Acts only when the top back stack entry is the video meeting screen,
                            // so a "stop" received elsewhere changes nothing on screen.
                            if (backEntry.name == videoMeetingFragmentName) {
                                MainActivity.instance!!.runOnUiThread {
                                    // The first meeting with status "call" is marked "done" and
                                    // saved before the pop; if none exists, the screen is popped
                                    // anyway.
                                    val videoMeetings = SugarRecord.find(VideoMeeting::class.java, "status = ?", "call")
                                    if (videoMeetings.isNotEmpty()) {
                                        val videoMeeting = videoMeetings[0]
                                        videoMeeting.setStatus("done")
                                        videoMeeting.save()
                                    }
                                    // An IllegalStateException from popBackStackImmediate is
                                    // caught and ignored, and showNavigation is then not called.
                                    try {
                                        fm.popBackStackImmediate()
                                        MainActivity.instance!!.showNavigation()
                                    } catch (e: IllegalStateException) {

                                    }

                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Fallback for visible-activity messages that are not video meetings; a missing or
            // blank message shows nothing.
            if (!handled) {
                if (notificationMessage.message != null && !notificationMessage.message!!.isBlank()) {
                    (MyApp.context as MainActivity).runOnUiThread {
                        val alertDialog = AlertDialog.Builder(MyApp.context)
                        alertDialog.setTitle(notificationMessage.title)
                        alertDialog.setMessage(notificationMessage.message)
                        alertDialog.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                        alertDialog.create()
                        alertDialog.show()
                    }
                }
            }
        }
    }

    /**
     * Acts only when the screen is not interactive. The full lock with ACQUIRE_CAUSES_WAKEUP turns
     * the screen on, and each lock releases itself after its 2000 ms timeout.
     */
    private fun wakeUpScreen() {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

        val isScreenOn = pm.isInteractive
        if (!isScreenOn) {
            var wl = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE, "MH24:SCREENLOCK")
            wl.acquire(2000)

            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24:SCREENLOCK")
            wl.acquire(2000)
        }

    }

    /**
     * id is used as the channel id and title as the visible channel name; pushType is matched
     * against the payload, and only VIDEO_MEETING sets it, which the !! calls in onMessageReceived
     * depend on.
     */
    enum class ChannelInfo @JvmOverloads constructor(val id: String, val title: String, val pushType: String? = null) {
        VIDEO_MEETING("VIDEO_MEETING", "Video møde", "VideoMeeting"),
        MAIN_CHANNEL("MAIN_CHANNEL", "General kanal"),
        SILENT_CHANNEL("SILENT_CHANNEL", "Badge kanal")
    }
}
