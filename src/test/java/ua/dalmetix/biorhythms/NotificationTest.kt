package ua.dalmetix.biorhythms

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.dalmetix.biorhythms.views.Users

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)

    private fun texts() = shadowOf(nm).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.sorted()

    /** Boot re-registers the alarm of each user with notifications on; the alarm posts the day and the compares. */
    @Test
    fun dailyAlarmPostsTheDayAndTheCompares() {
        // Count to noon less 720 min is 15840: the physical curve crosses zero the next day; the others are up
        val ann = bornBeforeNoon("Ann", 16560, 1).apply { listID_user_compare.add(2L) }
        saveUsers(ann, bornBeforeNoon("Bob", 16560, 2).apply { notification = false })
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        // Bob shares the birth: 100% is extreme, so he is reported
        assertEquals(listOf("Critical day: Phy. Take care.", "With Bob: 100%."), texts())
        assertEquals("Biorhythms of Ann today", shadowOf(nm).allNotifications
                .first { it.channelId == "DALMETIX_BIO_MYBIO" }.extras.getString(Notification.EXTRA_TITLE))
    }

    /** The day's text by the rhythms' states, and which compared users are notable. */
    @Test
    fun textFollowsTheStatesAndTheNotableCompares() {
        // Counts to noon less 720 min: 4320 (all three up) and 28800 (all three down)
        val ann = bornBeforeNoon("Ann", 5040, 1).apply { listID_user_compare.addAll(listOf(2L, 3L)) }
        val eve = bornBeforeNoon("Eve", 29520, 4)
        // Closeness 100 - |r1 - r2|, r = (sin(2*pi*m/(days*1440))*100 + 100)/2, mean of three:
        // Cid (24 days older) 59.5, physical 93.7 (notable); Dan (12 days older) 47.2, none notable
        saveUsers(ann, bornBeforeNoon("Cid", 5040 + 24 * 1440, 2), bornBeforeNoon("Dan", 5040 + 12 * 1440, 3), eve)
        fun post(user: Users.UserModel): List<String> {
            nm.cancelAll()
            MessageNotification.getPedingIntent(app, user, "am").send()
            shadowOf(Looper.getMainLooper()).idle()
            return texts()
        }
        assertEquals(listOf("Good day: Phy, Emo, Int up.", "With Cid: 59%, Phy 93%."), post(ann))
        assertEquals(listOf("Low day: Phy, Emo, Int down."), post(eve))
    }

    /** After two users' alarms, each user's day notification stays, and each tap and Share carry its own user and text. */
    @Test
    fun eachNotificationKeepsItsOwnUserAndShareText() {
        val ann = bornBeforeNoon("Ann", 5040, 1).apply { listID_user_compare.addAll(listOf(2L, 3L)) }
        val eve = bornBeforeNoon("Eve", 29520, 4).apply { listID_user_compare.add(5L) }
        saveUsers(ann, bornBeforeNoon("Bob", 5040, 2), bornBeforeNoon("Cid", 5040 + 24 * 1440, 3), eve, bornBeforeNoon("Fay", 29520, 5))
        // A new receiver for each alarm, as Android makes
        for (u in listOf(ann, eve)) MessageNotification().onReceive(app, shadowOf(MessageNotification.getPedingIntent(app, u, "am")).savedIntent)
        assertEquals(listOf("1 Good day: Phy, Emo, Int up. (Biorhythms)", "1 With Bob: 100%. (Biorhythms)", "1 With Cid: 59%, Phy 93%. (Biorhythms)", "4 Low day: Phy, Emo, Int down. (Biorhythms)",
                "4 With Fay: 100%. (Biorhythms)"), shadowOf(nm).allNotifications.map {
            val share = shadowOf(it.actions[0].actionIntent).savedIntent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            "${shadowOf(it.contentIntent).savedIntent.getLongExtra("INTENT_ID_USER", 0)} ${share.getStringExtra(Intent.EXTRA_TEXT)}"
        }.sorted())
    }
}
