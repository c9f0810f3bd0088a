/*
 * Drives the notification plug-in under Robolectric. A NotificationInfo is packed into the intent
 * an alarm would carry and handed to NotifyShow or NotifyShowService. The test then reads back
 * what the shadow NotificationManager holds. It covers the plain and custom layouts, where a tap
 * leads, the service's foreground path, holding notifications while Notification.isBlockShowNow is
 * set, and the Firebase activity's message forwarding.
 */
package com.lornevan.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.messaging.MessageForwardingService
import com.pelvinix.goodnight.R
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationPluginTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadow of this manager records each post, and every check reads its results
     * from there.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    @After
    fun unblock() {
        // isBlockShowNow is static, so a test that leaves it set would hold back notifications in
        // the next test.
        Notification.isBlockShowNow = false
    }

    private fun info(message: String, style: Int = 0) = NotificationInfo().apply {
        title = "Title"
        this.message = message
        styleId = style
    }

    /** Delivers the info to NotifyShow as an alarm would. */
    private fun deliver(info: NotificationInfo) = NotifyShow().onReceive(context, alarmIntent(info))

    /**
     * The info travels as a Serializable inside a Bundle, under the same key as the outer extra,
     * which is the nesting NotifyShow reads.
     */
    private fun alarmIntent(info: NotificationInfo) = Intent(context, NotifyShow::class.java)
        .putExtra("NotificationInfo", Bundle().apply { putSerializable("NotificationInfo", info) })

    /**
     * Each notification is looked up by message.hashCode(), the id the plug-in posts it under; the
     * result is null if nothing was posted.
     */
    private fun posted(message: String) = shadowOf(manager).getNotification(message.hashCode())

    /**
     * Inflates the custom RemoteViews into a throwaway parent to reach the big text view that
     * every style layout here contains.
     */
    private fun customText(notification: android.app.Notification): TextView =
        notification.contentView.apply(context, FrameLayout(context))
            .findViewById<TextView>(R.id.psv_notify_big_text)!!

    @Test
    fun plainStylePostsTitleTextIconAndUrl() {
        // Only the channel's display name is configurable; its id stays fixed.
        Notification.channelName = "Reminders"
        deliver(info("Good night").apply {
            visibleIcon = 1
            urlContent = "https://example.com/page"
            intentInfo = "bedtime"
        })
        val notification = posted("Good night")
        assertEquals("PSVKidsGames", notification.channelId)
        assertEquals("Reminders", manager.getNotificationChannel("PSVKidsGames").name)
        val extras = notification.extras
        assertEquals("Title", extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
        assertEquals("Good night", extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertNotNull(notification.getLargeIcon())
        assertEquals(R.drawable.ic_notify_small_gamepad, notification.smallIcon.resId)
        // With a URL set, a tap opens it through ACTION_VIEW and still carries intentInfo as the
        // IntentNotifyContent extra.
        val target = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, target.action)
        assertEquals(Uri.parse("https://example.com/page"), target.data)
        assertEquals("bedtime", target.getStringExtra("IntentNotifyContent"))
    }

    @Test
    fun customStylesPickTheirLayoutsColourAndSize() {
        val layouts = mapOf(1 to R.layout.psv_notification_white_style,
            2 to R.layout.psv_notification_hippo_style,
            4 to R.layout.psv_notification_ladybug_style,
            7 to R.layout.psv_notification_black_style)
        for ((style, layout) in layouts) {
            deliver(info("Style $style", style).apply {
                // Hue 120 at full saturation and value is pure green, so the text colour must
                // equal Color.GREEN.
                hsvColor = floatArrayOf(120f, 1f, 1f)
                fontSize = 18f
                // A background name with no matching drawable must not stop the notification from
                // being posted.
                backgroundName = "no_such_background"
            })
            val notification = posted("Style $style")
            assertEquals(layout, notification.contentView.layoutId)
            val text = customText(notification)
            assertEquals("Style $style", text.text.toString())
            assertEquals(Color.GREEN, text.currentTextColor)
            // 18 sp is converted with the test device's density, so the size check holds at any
            // density.
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, context.resources.displayMetrics)
            assertEquals(px, text.textSize, 0.01f)
            val icon = if (style == 2) R.drawable.ic_hippo_style else R.drawable.ic_notify_small_gamepad
            assertEquals(icon, notification.smallIcon.resId)
        }
    }

    @Test
    fun emptyUrlOpensTheLaunchActivity() {
        // With no urlContent, a tap must open NotifyUnityActivity; two posts with different extras
        // confirm that each tap intent keeps its own extra.
        deliver(info("Open app").apply { intentInfo = "level" })
        deliver(info("Open shop").apply { intentInfo = "shop" })
        for ((message, extra) in listOf("Open app" to "level", "Open shop" to "shop")) {
            val tap = shadowOf(posted(message).contentIntent)
            assertTrue(tap.isImmutable)
            assertEquals(NotifyUnityActivity::class.java.name, tap.savedIntent.component!!.className)
            assertEquals(extra, tap.savedIntent.getStringExtra("IntentNotifyContent"))
        }
    }

    @Test
    fun serviceShowsItAsForegroundAndDirectly() {
        val service = Robolectric.buildService(NotifyShowService::class.java).create().get()
        // onHandleIntent pauses 60 s after startForeground: interrupted once the notification is up.
        val worker = Thread { service.onHandleIntent(alarmIntent(info("From service", 1))) }
        worker.start()
        // Polls every 20 ms, for at most 10 s, until a foreground notification is recorded. Then
        // it interrupts the worker to end its pause, and join ensures onHandleIntent has returned
        // before the checks.
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(service).lastForegroundNotification == null && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        worker.interrupt()
        worker.join()
        val foreground = shadowOf(service).lastForegroundNotification
        // The foreground notification uses the fixed id 1, not the message hash.
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(R.layout.psv_notification_white_style, foreground.contentView.layoutId)
        assertEquals("From service", customText(foreground).text.toString())

        // The static entry point posts on the same fixed channel with an immutable tap intent.
        NotifyShowService.showNotification(context, info("Direct"))
        assertEquals("PSVKidsGames", posted("Direct").channelId)
        assertTrue(shadowOf(posted("Direct").contentIntent).isImmutable)

        // A later blocked intent's placeholder leaves the shown notification in place.
        Notification.isBlockShowNow = true
        // The thread sets its own interrupt flag before the call, so the pause ends as soon as it
        // starts and join returns quickly.
        Thread { Thread.currentThread().interrupt(); service.onHandleIntent(alarmIntent(info("Blocked"))) }
            .apply { start(); join() }
        assertEquals(R.layout.psv_notification_white_style, shadowOf(manager).getNotification(1)?.contentView?.layoutId)
    }

    @Test
    fun blockedNotificationIsPostedOnceWhenTheGameStops() {
        Notification.isBlockShowNow = true
        deliver(info("Later"))
        assertNull(posted("Later"))

        // Pausing and then stopping the game activity must clear the flag and post the held
        // notification.
        val activity = Robolectric.buildActivity(NotifyUnityActivity::class.java).setup()
        activity.pause().stop()
        assertTrue(!Notification.isBlockShowNow)
        assertNotNull(posted("Later"))
        manager.cancelAll()
        // After the held notification is posted and cancelled, restoring again must post nothing,
        // so a held notification is released only once.
        Notification.restorePausedNotifications(context, true)
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun firebaseActivityForwardsMessagesAndKeepsShowNewIntents() {
        val controller = Robolectric.buildActivity(FirebaseUnityActivity::class.java).setup()
        val activity = controller.get()
        // The Firebase activity must place a UnityPlayer as the first child of its content view.
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is UnityPlayer)

        // A google.message_id intent must be re-sent to MessageForwardingService as a RECEIVE
        // action with the same extras and data, and it must become the activity's current intent.
        val message = Intent().putExtra("google.message_id", "m1").setData(Uri.parse("app://msg"))
        controller.newIntent(message)
        val forwarded = shadowOf(activity).nextStartedService
        assertEquals(MessageForwardingService::class.java.name, forwarded.component!!.className)
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.action)
        assertEquals("m1", forwarded.getStringExtra("google.message_id"))
        assertEquals(Uri.parse("app://msg"), forwarded.data)
        assertSame(message, activity.intent)

        controller.newIntent(Intent().putExtra("message_id", "m2"))
        assertEquals("m2", shadowOf(activity).nextStartedService.getStringExtra("message_id"))

        // The SHOW_NEW action is not forwarded, but it still replaces the activity's intent.
        val showNew = Intent("com.lornevan.notification.SHOW_NEW").putExtra("message_id", "m3")
        controller.newIntent(showNew)
        assertNull(shadowOf(activity).nextStartedService)
        assertSame(showNew, activity.intent)
    }
}
