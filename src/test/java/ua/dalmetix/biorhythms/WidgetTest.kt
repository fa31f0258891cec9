/*
 * Exercises the Widget provider and WidgetConfigureActivity through Robolectric's AppWidgetManager
 * shadow and reads the rendered RemoteViews back by view id. Users are stored in the app settings
 * with saveUsers, and a widget shows the user whose widget_life_birthID equals its id. The
 * repeating refresh is checked through the AlarmManager shadow: scheduled when the provider is
 * enabled or a widget configured, fired by sending its PendingIntent, and gone after disable.
 * Expected percentages and day counts are recomputed from the stored birth date with
 * BiorhythmsActivity's helpers.
 */
package ua.dalmetix.biorhythms

import android.app.Activity
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
import android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.views.Users

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val awm = AppWidgetManager.getInstance(app)
    private val provider = ComponentName(app, Widget::class.java)
    /**
     * A getter, so each read sees the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * Reads the view last applied for that widget id.
     */
    private fun text(id: Int, view: Int) = shadowOf(awm).getViewFor(id).findViewById<TextView>(view).text.toString()
    /**
     * Pulls the signed number inside "(...%)", e.g. "(57.3%)" gives 57.3; a text without it fails
     * the test at the !!.
     */
    private fun percent(text: String) = Regex("""\((-?[\d.]+)%\)""").find(text)!!.groupValues[1].toFloat()
    /**
     * Idling lets the receivers the broadcast reached run before the caller asserts.
     */
    private fun broadcast(intent: Intent) { app.sendBroadcast(intent); shadowOf(Looper.getMainLooper()).idle() }
    private fun resize(id: Int, w: Int, h: Int) =
            awm.updateAppWidgetOptions(id, Bundle().apply { putInt(OPTION_APPWIDGET_MIN_WIDTH, w); putInt(OPTION_APPWIDGET_MIN_HEIGHT, h) })
    /** The user's minutes from birth to now and its physical value, by the app's formula. */
    private fun physicalNow(u: Users.UserModel): Pair<Int, Float> {
        // Months are zero-based on both sides, as b_month comes from Calendar.MONTH.
        val m = BiorhythmsActivity.getMinutes(java.util.GregorianCalendar(u.b_year, u.b_month, u.b_day, u.b_hours, u.b_minutes).timeInMillis, System.currentTimeMillis(), 0)
        return m to BiorhythmsActivity.getBioRirhyMinutes(m, TypeBiorhy.PHY)
    }

    /** The configure screen binds the picked user, renders the widget and schedules the refresh. */
    @Test
    fun configureBindsThePickedUser() {
        saveUsers(bornBeforeNoon("Ann", 10000, 1), bornBeforeNoon("Bob", 20000, 2))
        // Registers the provider with the shadow manager so ids can be bound to it.
        shadowOf(awm).addInstalledProvider(AppWidgetProviderInfo().apply { provider = this@WidgetTest.provider })
        fun configure(id: Int): Activity {
            shadowOf(awm).bindAppWidgetId(id, provider)
            val activity = Robolectric.buildActivity(WidgetConfigureActivity::class.java,
                    Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id)).setup().get()
            // The screen's root is a ListView: row 0 holds the refresh spinner as its second
            // child, and rows from 1 list the stored users in order, so row 1 is Ann.
            val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            ((list.getChildAt(0) as ViewGroup).getChildAt(1) as Spinner).setSelection(1) // every hour
            assertEquals("Ann", list.getChildAt(1).findViewById<TextView>(R.id.nameProfile).text)
            // Clicking a user row binds it to the widget and finishes with a result.
            list.performItemClick(list.getChildAt(1), 1, 0)
            return activity
        }
        val first = configure(7)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertTrue(first.isFinishing)
        assertEquals("Ann", text(7, R.id.name))
        assertEquals(7, Users(appSettings(), 0).usersList[0].widget_life_birthID)
        // Spinner position 1 gives an hourly repeating alarm, and only one alarm exists.
        assertEquals(60 * 60 * 1000L, alarms.single().interval)

        // Ann's widget 7 is live: a second widget can't take her
        val second = configure(8)
        // A second widget for the same user is refused with a toast and a cancelled result, and
        // Ann stays bound to 7.
        assertEquals(app.getString(R.string.titleIsSet), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).resultCode)
        assertEquals(7, Users(appSettings(), 0).usersList[0].widget_life_birthID)
    }

    /** Enable, update, resize, refresh, delete and disable, as the widget host sends them. */
    @Test
    fun providerShowsTheBoundUser() {
        // Set before any render, so every view in this test uses this scale.
        appSettings().edit().putInt("ID_TRI", 1).commit() // 0..100
        val id = shadowOf(awm).createWidget(Widget::class.java, R.layout.widget_birthday)
        assertEquals(60000L, alarms.single().interval) // enabled: the refresh is scheduled
        val ann = bornBeforeNoon("Ann", 10000, 1).apply { widget_life_birthID = id }
        saveUsers(ann)

        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        val (minutes, phy) = physicalNow(ann)
        // The day count is minutes divided by 1440 with the remainder dropped, e.g. 10000 minutes
        // give "+6d".
        assertEquals("Ann (+${minutes / 1440}d)", text(id, R.id.name))
        assertTrue(text(id, R.id.textView19).startsWith(app.getString(R.string.physical)))
        // On this scale the percent is (phy + 100) / 2; the 0.1 tolerance covers the clock moving
        // between the render and physicalNow.
        assertEquals((phy + 100) / 2, percent(text(id, R.id.textView19)), 0.1f)

        // 250 x 120 dp is 3 x 2 cells, the mid layout, whose name drops the day count while the
        // physical percent stays.
        resize(id, 250, 120)
        assertEquals("Ann", text(id, R.id.name))
        assertEquals((phy + 100) / 2, percent(text(id, R.id.textView19)), 0.1f)

        // The rename is only stored; firing the alarm must re-render the widget from storage.
        Users(appSettings(), 0).apply { usersList[0].name = "Anna"; saveBaseForce() }
        alarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Anna", text(id, R.id.name))

        // Deleting the widget unbinds its user by setting the id to -1.
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(EXTRA_APPWIDGET_ID, id))
        assertEquals(-1, Users(appSettings(), 0).usersList[0].widget_life_birthID)
        // Disabling the last widget cancels the refresh alarm.
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
        assertTrue(alarms.isEmpty())
    }

    /** The layout by size: cells = largest k with 70k - 30 < dp; the mid layout needs 3 cells wide, 2 tall. */
    @Test
    fun layoutFollowsTheSize() {
        val id = shadowOf(awm).createWidget(Widget::class.java, R.layout.widget_birthday)
        val ann = bornBeforeNoon("Ann", 10000, 1).apply { widget_life_birthID = id }
        saveUsers(ann)
        // 181 x 111 just passes 3 x 2 cells (the bounds are 180 and 110); 180 wide is 2 cells and
        // 110 tall is 1, so both miss; 251 x 400 is 4 x 6 cells and still counts. The mid flag is
        // checked as the name showing without its day count.
        for ((w, h, mid) in listOf(Triple(181, 111, true), Triple(180, 400, false), Triple(400, 110, false), Triple(251, 400, true))) {
            resize(id, w, h)
            assertEquals("$w x $h", mid, text(id, R.id.name) == "Ann")
        }
        // -100..100 by default
        assertEquals(physicalNow(ann).second, percent(text(id, R.id.textView19)), 0.1f)
    }
}
