/*
 * Drives the main biorhythm screen and its dialogs end to end under Robolectric, checking each
 * visible result against values recomputed here. Each test seeds the shared preferences (stored
 * users, the help flag, settings keys), starts BiorhythmsActivity through start, then clicks,
 * touches or picks dates and idles the main looper before asserting. min and bio give a user's
 * rhythm at noon of a chosen day, and close gives two users' closeness. shows checks the three
 * dials and the note text against these values. Saved users are read back through Users.
 */
package ua.dalmetix.biorhythms

import android.app.Activity
import android.app.AlarmManager
import android.app.Fragment
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ua.dalmetix.biorhythms.BiorhythmsActivity.Companion.getBioRirhyMinutes
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy.*
import ua.dalmetix.biorhythms.activity.Compare
import ua.dalmetix.biorhythms.dialogs.InfoBuildsDialog
import ua.dalmetix.biorhythms.tool.BaseUsers
import ua.dalmetix.biorhythms.tool.Rating
import ua.dalmetix.biorhythms.views.CircleProgressBar
import ua.dalmetix.biorhythms.views.Users

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests write settings here before start and read the app's saves back from here, so this must
     * be the same file the activity uses.
     */
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * Months count from 0, as Calendar's do, so 4 is May. The registration times 1000 and 2000 are
     * what the compare lists and current_user_regTime refer to.
     */
    private val a = user("Ann", 1990, 4, 10, 1000)
    private val b = user("Bob", 1985, 8, 3, 2000)
    private val d = Users.UserModel("") // the default user's birth

    /**
     * Sets only the birth date; b_hours and b_minutes keep UserModel's defaults.
     */
    private fun user(n: String, y: Int, m: Int, day: Int, reg: Long) = Users.UserModel(n).apply {
        b_year = y; b_month = m; b_day = day; regTimeInMillis = reg; notification = false
    }

    /**
     * commit writes bio_help to storage before the activity reads it. Users are saved only when
     * some are passed in, so start() with none keeps what an earlier run stored, which the restart
     * checks rely on.
     */
    private fun start(vararg us: Users.UserModel, help: Boolean = false): BiorhythmsActivity {
        prefs.edit().putBoolean("bio_help", help).commit()
        if (us.isNotEmpty()) BaseUsers(prefs).serializableBaseToSave(arrayListOf(*us))
        // setup takes the activity through create, start and resume. The idle afterwards runs the
        // work it posted before the test reads the screen.
        return Robolectric.buildActivity(BiorhythmsActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Throws a NullPointerException when the tag matched no fragment or the fragment has no view
     * yet, so a dialog that never opened fails the test at that point.
     */
    private fun <T : View> Fragment?.v(id: Int): T = this!!.view!!.findViewById(id)
    /**
     * setProgressWithAnimation sets tmp_num to the rounded target at once, so this check does not
     * wait for the 500 ms animation.
     */
    private fun dial(act: Activity, id: Int) = act.v<CircleProgressBar>(id).tmp_num
    private fun stored() = Users(prefs, 0).usersList
    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())
    private fun now() = Calendar.getInstance()

    /**
     * A DialogFragment's show commits asynchronously. Running the pending transactions first makes
     * the tag findable.
     */
    private fun frag(act: Activity, tag: String): Fragment? =
        act.fragmentManager.run { executePendingTransactions(); findFragmentByTag(tag) }

    /** Minutes from the user's birth to noon of the day [days] after [day], as the chart counts them. */
    private fun min(u: Users.UserModel, days: Int = 0, day: Calendar = now()): Int {
        // Moves to 12:00 of the target day while seconds and milliseconds stay from now. For
        // example, days = 3 from a Tuesday gives Friday at noon. The birth below is midnight of
        // the birth date.
        val c = (day.clone() as Calendar).apply { add(Calendar.DATE, days); set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        return BiorhythmsActivity.getMinutes(GregorianCalendar(u.b_year, u.b_month, u.b_day).timeInMillis, c.timeInMillis, 0)
    }

    private fun bio(u: Users.UserModel, t: TypeBiorhy, days: Int = 0, day: Calendar = now()) = getBioRirhyMinutes(min(u, days, day), t)

    /** Closeness of two users' rhythm on a day: 100 less the gap of both values mapped to 0..100. */
    private fun close(u: Users.UserModel, w: Users.UserModel, t: TypeBiorhy, days: Int = 0): Float {
        // Maps -100..100 onto 0..100. For example, values 40 and -20 become 70 and 40, a gap of
        // 30, so the closeness is 70.
        val x = (bio(u, t, days) + 100f) / 2f
        val y = (bio(w, t, days) + 100f) / 2f
        return 100f - (Math.max(x, y) - Math.min(x, y))
    }

    /**
     * Reads a raw resource by its name, so the expected note text comes from the same file the
     * screen's notes are checked against.
     */
    private fun raw(act: Activity, name: String) =
        act.resources.openRawResource(act.resources.getIdentifier(name, "raw", act.packageName)).reader().readText()

    /** The dials and the notes show the user's day. */
    private fun shows(act: Activity, u: Users.UserModel, days: Int = 0, day: Calendar = now()) {
        val note = act.v<TextView>(R.id.t_note).text.toString()
        for ((t, id, n) in listOf(Triple(PHY, R.id.pBar_phy, "phy"), Triple(EMO, R.id.pBar_emo, "emo"), Triple(INTT, R.id.pBar_intt, "intt"))) {
            assertEquals(Math.round(bio(u, t, days, day)), dial(act, id))
            // The state is taken 720 minutes (12 hours) before the noon that min returns, which is
            // midnight of that day.
            val state = BiorhythmsActivity.checkStateOfDayMinute(min(u, days, day) - 720, t)
            // Each of the three types' notes must appear within the combined note text.
            assertTrue(note.contains(raw(act, "bio_${n}_$state")))
        }
    }

    /**
     * The date button shows the main_date label followed by the short date.
     */
    private fun dateText(day: Calendar) = app.getString(R.string.main_date) + DateFormat.getDateInstance(DateFormat.SHORT).format(day.time)

    private fun touch(chart: LineChartView, i: Int) {
        val v = chart.currentViewport
        // Turns chart index i into an x pixel through the visible viewport. For example, a 23..37
        // window on a 1000 px chart puts i = 33 at (33 - 23) / 14 * 1000, about 714 px. Today sits
        // at index 30, since the tests read 33 as three days on.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (i - v.left) / (v.right - v.left) * chart.width, 5f, 0))
        idle()
    }

    /**
     * Passes only if some broadcast asked the Widget provider to update exactly this one widget
     * id.
     */
    private fun widgetUpdated(id: Int) = assertTrue(shadowOf(app).broadcastIntents.any {
        it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE && it.component?.className == Widget::class.java.name &&
            it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.contentEquals(intArrayOf(id))
    })

    /** A widget bound on the home screen, as the user's widget_life_birthID names it. */
    private fun widget() = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget::class.java, R.layout.widget_birthday)

    /**
     * Only checks that some alarm is scheduled, not its time.
     */
    private fun alarmSet() = assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())

    @Test
    fun firstStartShowsChartDialsNotesAndHelp() {
        val act = start(help = true)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        // button2 closes the help and must clear bio_help, so the help does not show on the next
        // start.
        help.findViewById<View>(R.id.button2).performClick()
        assertFalse(help.isShowing)
        assertFalse(prefs.getBoolean("bio_help", true))
        val lines = act.v<LineChartView>(R.id.lineChartView).lineChartData.lines
        // With default settings each of the four lines has 60 points.
        assertEquals(listOf(60, 60, 60, 60), lines.map { it.values.size })
        // lines[1] starts 30 days before today, so its first point is the physical value at day
        // -30.
        assertEquals(bio(d, PHY, -30), lines[1].values[0].y, 0.001f)
        shows(act, d)
        // The overall dial rounds once after averaging the three raw values. It does not average
        // the rounded dials.
        assertEquals(Math.round((bio(d, PHY) + bio(d, EMO) + bio(d, INTT)) / 3f), dial(act, R.id.pBar_overall))
    }

    @Test
    fun touchingTheChartSelectsADay() {
        val act = start()
        // Index 33 is three days after today's index 30.
        touch(act.v(R.id.lineChartView), 33)
        assertEquals(dateText(now().apply { add(Calendar.DATE, 3) }), act.v<Button>(R.id.b_date_on).text)
        shows(act, d, 3)
    }

    /** Dragging the chart sideways brings days before the first window (23..37) into view; a tap there picks one. */
    @Test
    fun draggingTheChartShowsEarlierDaysToPick() {
        val act = start()
        val chart = act.v<LineChartView>(R.id.lineChartView)
        // A drag of one chart width to the right scrolls the window back far enough that index 15
        // comes into view.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to chart.width, MotionEvent.ACTION_UP to chart.width))
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), 5f, 0))
        assertTrue(chart.currentViewport.run { left < 15 && right > 15 })
        // Index 15 is 15 days before today.
        touch(chart, 15)
        assertEquals(dateText(now().apply { add(Calendar.DATE, -15) }), act.v<Button>(R.id.b_date_on).text)
        shows(act, d, -15)
    }

    @Test
    fun datePickerRecentresAndTodayButtonReturns() {
        val act = start()
        act.v<View>(R.id.b_date_on).performClick()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        (dlg.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as DatePicker).updateDate(2020, 0, 15)
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val day = now().apply { set(2020, 0, 15) }
        assertEquals(dateText(day), act.v<Button>(R.id.b_date_on).text)
        // days 0 together with 15 January 2020 checks the picked day itself, at noon.
        shows(act, d, 0, day)
        // The today button must bring both the date button and the dials back to the current day.
        act.v<View>(R.id.b_graph_today).performClick()
        idle()
        assertEquals(dateText(now()), act.v<Button>(R.id.b_date_on).text)
        shows(act, d)
    }

    /**
     * Always enters a birth of 10 May 1990, the same as user a's, so shows(act, a) fits whatever
     * name is given.
     */
    private fun add(act: Activity, name: String, notify: Boolean) {
        act.v<View>(R.id.add_user).performClick()
        val f = frag(act, "DialogAddUser")
        f.v<EditText>(R.id.nameProfile).setText(name)
        f.v<DatePicker>(R.id.dateUser).updateDate(1990, 4, 10)
        f.v<CheckBox>(R.id.on_notifi).isChecked = notify
        f.v<View>(R.id.user_add_done).performClick()
        idle()
    }


    @Test
    fun afterRecentringTheDialsStayOnTheCentreDay() {
        val act = start()
        touch(act.v(R.id.lineChartView), 33)
        act.v<View>(R.id.b_graph_today).performClick()
        idle()
        // Index 33 was touched and then reset with the today button. Saving the settings redraws
        // the screen, and the dials must stay on today rather than return to index 33.
        shadowOf(act).clickMenuItem(R.id.action_settings)
        frag(act, "DialogSetting").v<View>(R.id.setting_ok).performClick()
        idle()
        shows(act, d)
    }

    @Test
    fun addUserSavesItSetsTheAlarmAndDrawsIt() {
        val act = start()
        add(act, "Ann", true)
        // single fails unless exactly one user was stored.
        val u = stored().single()
        assertEquals(listOf("Ann", 1990, 4, 10, true), listOf(u.name, u.b_year, u.b_month, u.b_day, u.notification))
        assertEquals(1, act.v<Spinner>(R.id.list_user).adapter.count)
        alarmSet()
        toast(R.string.add_user_complite)
        shows(act, a)
    }

    @Test
    fun aSecondUserIsStoredAndAddingItUnnotifiedKeepsTheFirstAlarm() {
        val act = start()
        add(act, "Ann", true)
        Thread.sleep(5) // a registration time of its own
        add(act, "Bob", false)
        // Finishing and starting again proves that both users come back from storage and not from
        // the live list.
        act.finish()
        assertEquals(2, start().v<Spinner>(R.id.list_user).adapter.count)
        assertEquals(listOf("Ann", "Bob"), stored().map { it.name })
        alarmSet()
    }

    @Test
    fun choosingAUserInTheSpinnerRecomputes() {
        val act = start(a, b)
        // Position 1 is b, because the spinner follows the order the users were saved in.
        act.v<Spinner>(R.id.list_user).setSelection(1)
        idle()
        shows(act, b)
        // The choice is persisted as b's registration time.
        assertEquals(b.regTimeInMillis, prefs.getLong("current_user_regTime", 0))
    }


    @Test
    fun choosingAUserBringsTheDateBackToToday() {
        val act = start(a, b)
        // Index 36 is six days on, so a date away from today is set before the switch.
        touch(act.v(R.id.lineChartView), 36)
        act.v<Spinner>(R.id.list_user).setSelection(1)
        idle()
        assertEquals(dateText(now()), act.v<Button>(R.id.b_date_on).text)
    }

    @Test
    fun editProfileSavesResetsTheAlarmAndUpdatesTheWidget() {
        // widget returns the new widget's id. Storing it in a's widget_life_birthID is what makes
        // saving a's profile update that widget.
        val w = widget()
        // apply changes the shared a object itself. JUnit builds a new MainScreenTest for each
        // test, so other tests still see a fresh a.
        val act = start(a.apply { widget_life_birthID = w }, b)
        shadowOf(act).clickMenuItem(R.id.edit_profile)
        val f = frag(act, "DialogAddUser")
        assertEquals("Ann", f.v<EditText>(R.id.nameProfile).text.toString())
        f.v<EditText>(R.id.nameProfile).setText("Anna")
        f.v<CheckBox>(R.id.on_notifi).isChecked = true
        f.v<View>(R.id.user_add_done).performClick()
        idle()
        assertEquals(listOf("Anna", "Bob"), stored().map { it.name })
        alarmSet()
        widgetUpdated(w)
        toast(R.string.save_compleate)
    }

    @Test
    fun settingsSaveRecolourRescaleAndUpdateWidgets() {
        // The physical colour starts at black, so reading colorP back shows that the color_tab_phy
        // click changed it.
        prefs.edit().putInt("ID_COLOR_PHY", Color.BLACK).commit()
        val w = widget()
        val act = start(a.apply { widget_life_birthID = w })
        shadowOf(act).clickMenuItem(R.id.action_settings)
        val f = frag(act, "DialogSetting")
        f.v<View>(R.id.color_tab_phy).performClick()
        f.v<CompoundButton>(R.id.s_show_note).isChecked = false
        // radioButton2 is expected to save ID_TRI 1. The right axis then starts at 50% and the
        // physical dial shows (value + 100) / 2, so -40 shows as 30.
        f.v<RadioGroup>(R.id.r_g_range_indicators).check(R.id.radioButton2)
        // Progress 30 is expected to save ID_LEN_DAY 90 and give 90 points per line.
        f.v<SeekBar>(R.id.r_chart_seekBar).progress = 30
        f.v<View>(R.id.setting_ok).performClick()
        idle()
        val p = app.getColor(R.color.colorP)
        assertEquals(listOf(p, false, 1, 90), listOf(prefs.getInt("ID_COLOR_PHY", 0), prefs.getBoolean("ID_SSN", true), prefs.getInt("ID_TRI", 0), prefs.getInt("ID_LEN_DAY", 0)))
        assertEquals(p, act.v<CircleProgressBar>(R.id.pBar_phy).color)
        assertEquals(View.GONE, act.v<View>(R.id.t_note).visibility)
        val data = act.v<LineChartView>(R.id.lineChartView).lineChartData
        assertEquals(90, data.lines[1].values.size)
        assertEquals("50%", data.axisYRight.values[0].label)
        assertEquals(Math.round((bio(a, PHY) + 100f) / 2f), dial(act, R.id.pBar_phy))
        widgetUpdated(w)
    }

    @Test
    fun shareAndLinks() {
        val act = start()
        val s = shadowOf(act)
        s.clickMenuItem(R.id.action_share)
        // createChooser wraps the share intent, so the text sits in the chooser's EXTRA_INTENT.
        val text = s.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val r = listOf(PHY, EMO, INTT).map { Math.round(bio(d, it)) }
        // Each type's label, a colon, its rounded value and a semicolon, then a space, the quoted
        // share title and the date text.
        assertEquals("${app.getString(R.string.tb_phy)}:${r[0]};${app.getString(R.string.tb_emo)}:${r[1]};" +
            "${app.getString(R.string.tb_int)}:${r[2]}; \"${app.getString(R.string.share_title)}\" ${dateText(now())}",
            text.getStringExtra(Intent.EXTRA_TEXT))
        s.clickMenuItem(R.id.action_linkToASMR)
        assertEquals("https://www.youtube.com/channel/" + app.getString(R.string.youtubeChenelID), s.nextStartedActivity.dataString)
        s.clickMenuItem(R.id.action_linkToToB)
        assertEquals("market://details?id=com.example.timeofbirth", s.nextStartedActivity.dataString)
    }

    /**
     * Picks day 1 of year y and zero-based month m in the dialogDatePicker that the given button
     * opens; b_ok then hands that date to the dialog's set listener.
     */
    private fun pick(act: Activity, f: Fragment?, button: Int, y: Int, m: Int) {
        f.v<View>(button).performClick()
        val p = frag(act, "dialogDatePicker")
        p.v<DatePicker>(R.id.datePicker).updateDate(y, m, 1)
        p.v<View>(R.id.b_ok).performClick()
    }

    private fun cards(f: Fragment?) = f.v<RecyclerView>(R.id.list_analysis_cards)

    private fun analyseJanuaryAndFebruary2021(act: Activity): Fragment? {
        act.v<View>(R.id.bAnalysis).performClick()
        val f = frag(act, "dialogAnalysis")
        pick(act, f, R.id.b_startDate, 2021, 0)
        // Months 0 and 1, so the range is January to February 2021 and gives two cards.
        pick(act, f, R.id.b_endDate, 2021, 1)
        f.v<View>(R.id.b_analysis).performClick()
        idle()
        return f
    }

    @Test
    fun analysisOfChosenMonthsWithTheInfoTour() {
        val act = start()
        val f = analyseJanuaryAndFebruary2021(act)
        assertEquals(2, cards(f).adapter!!.itemCount)
        // The first card opens on the info tour. The first setting_ok changes its title from
        // a_info1_title to the year text, and the second closes the analysis dialog.
        val title = cards(f).getChildAt(0).findViewById<TextView>(R.id.textView12)
        assertEquals(app.getString(R.string.a_info1_title), title.text.toString())
        f.v<View>(R.id.setting_ok).performClick()
        idle()
        assertEquals(app.getString(R.string.year), title.text.toString())
        f.v<View>(R.id.setting_ok).performClick()
        assertNull(frag(act, "dialogAnalysis"))
    }

    @Test
    fun compareAddsTheChosenUserToTheList() {
        val act = start(a, b)
        act.v<View>(R.id.b_graph_comp).performClick()
        val list = frag(act, "dialogGraphCompare").v<ListView>(R.id.list_compare_users)
        assertEquals(1, list.adapter.count)
        shadowOf(list).performItemClick(0)
        idle()
        assertEquals(listOf(b.regTimeInMillis), stored()[0].listID_user_compare)
        assertEquals(View.VISIBLE, act.v<View>(R.id.compare_title).visibility)
        assertEquals("Bob", act.v<RecyclerView>(R.id.compare_lists).getChildAt(0).findViewById<TextView>(R.id.name).text)
    }

    @Test
    fun compareScreenFollowsADayBackKeepsDeleteRemoves() {
        // a starts with b in its compare list, so the first compare row is Bob.
        val act = start(a.apply { listID_user_compare.add(b.regTimeInMillis) }, b)
        lateinit var started: Intent
        // Clicks the first compare row, checks request code 1001, keeps the intent for
        // receiveResult, and builds Compare from that same intent.
        fun open(): Compare {
            act.v<RecyclerView>(R.id.compare_lists).getChildAt(0).performClick()
            val s = shadowOf(act).nextStartedActivityForResult
            assertEquals(1001, s.requestCode)
            started = s.intent
            return Robolectric.buildActivity(Compare::class.java, started).setup().get().also { idle() }
        }
        val back = open()
        val f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        assertEquals(listOf("Ann", f.format(GregorianCalendar(1990, 4, 10).time), "Bob", f.format(GregorianCalendar(1985, 8, 3).time)),
            listOf(R.id.user_s, R.id.user_s_date, R.id.user_w, R.id.user_w_date).map { back.v<TextView>(it).text.toString() })
        assertEquals(60, back.v<LineChartView>(R.id.lineChartView).lineChartData.lines[1].values.size)
        // In Compare too, index 32 is two days on, which matches close(a, b, EMO, 2).
        touch(back.v(R.id.lineChartView), 32)
        assertEquals(Math.round(close(a, b, EMO, 2)), dial(back, R.id.pBar_emo))
        back.v<View>(R.id.fab_back).performClick()
        // Activities built separately in Robolectric do not pass results to each other, so the
        // result code is handed back by hand.
        shadowOf(act).receiveResult(started, shadowOf(back).resultCode, null)
        // Back keeps b in the compare list.
        assertEquals(1, stored()[0].listID_user_compare.size)
        val del = open()
        del.v<View>(R.id.fab_del).performClick()
        assertTrue(del.isFinishing)
        // Delete finishes Compare with a result code that makes the main screen drop b. With the
        // list empty, the compare title hides.
        shadowOf(act).receiveResult(started, shadowOf(del).resultCode, null)
        idle()
        assertTrue(stored()[0].listID_user_compare.isEmpty())
        assertEquals(View.GONE, act.v<View>(R.id.compare_title).visibility)
    }


    @Test
    fun compareOpensOnTheTouchedDay() {
        val act = start(a.apply { listID_user_compare.add(b.regTimeInMillis) }, b)
        // Index 33 sets the main chart three days on, and Compare must open on that same day.
        touch(act.v(R.id.lineChartView), 33)
        act.v<RecyclerView>(R.id.compare_lists).getChildAt(0).performClick()
        val c = Robolectric.buildActivity(Compare::class.java, shadowOf(act).nextStartedActivityForResult.intent).setup().get()
        idle()
        assertEquals(Math.round(close(a, b, EMO, 3)), dial(c, R.id.pBar_emo))
    }

    @Test
    fun infoSwapsLabelsForDescriptionsAndBack() {
        val act = start()
        val note = act.v<TextView>(R.id.t_note)
        val text = note.text.toString()
        // The first info click replaces the labels with descriptions and the note with a prompt.
        // The second click restores both.
        act.v<View>(R.id.info_name).performClick()
        idle()
        assertEquals(Html.fromHtml(app.getString(R.string.info_phy_desc), 0).toString(), act.v<TextView>(R.id.textView5).text.toString())
        assertEquals(app.getString(R.string.pick_up_the_day_and_check), note.text.toString())
        act.v<View>(R.id.info_name).performClick()
        idle()
        assertEquals(app.getString(R.string.tb_phy), act.v<TextView>(R.id.textView5).text.toString())
        assertEquals(text, note.text.toString())
        // A day picked while info is open, one with other notes than today, keeps its notes after
        // closing. Within 6 days either side the physical state always changes.
        fun state(k: Int, t: TypeBiorhy) = BiorhythmsActivity.checkStateOfDayMinute(min(d, k) - 720, t)
        // Tries 1, -1, 2, -2 and so on up to 6 and takes the first offset where some type's state
        // differs from today's, so the restored notes must really change.
        val k = (1..6).flatMap { listOf(it, -it) }.first { k -> TypeBiorhy.values().any { state(k, it) != state(0, it) } }
        act.v<View>(R.id.info_name).performClick()
        idle()
        // 30 + k is k days from today on the chart.
        touch(act.v(R.id.lineChartView), 30 + k)
        act.v<View>(R.id.info_name).performClick()
        idle()
        shows(act, d, k)
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the labels' text
    fun afterInfoTheLabelsAreDrawnInPlace() {
        val act = start()
        val labels = listOf(R.id.textView5, R.id.textView4, R.id.textView3, R.id.textView7).map { act.v<TextView>(it) }
        // After two info toggles the labels must be back at their first scroll offsets, not left
        // scrolled.
        val scrolls = labels.map { it.scrollX }
        repeat(2) { act.v<View>(R.id.info_name).performClick(); idle() }
        assertEquals(scrolls, labels.map { it.scrollX })
    }

    @Test
    fun compareClosenessIsHundredLessTheGapOfHalvedValues() {
        // Twin has a's birth date, so every bar in the second row reads 100.
        val twin = user("Twin", 1990, 4, 10, 3000)
        val act = start(a.apply { listID_user_compare.addAll(listOf(b.regTimeInMillis, twin.regTimeInMillis)) }, b, twin)
        for (days in listOf(0, 3)) {
            if (days > 0) touch(act.v(R.id.lineChartView), 30 + days)
            val rows = act.v<RecyclerView>(R.id.compare_lists)
            for ((t, id) in listOf(PHY to R.id.phy, EMO to R.id.emo, INTT to R.id.innt)) {
                // The bars truncate with toInt, so 72.9 shows as 72, while the dials round.
                assertEquals(close(a, b, t, days).toInt(), rows.getChildAt(0).findViewById<ProgressBar>(id).progress)
                assertEquals(100, rows.getChildAt(1).findViewById<ProgressBar>(id).progress)
            }
        }
    }

    @Test
    fun analysisCountsMaxMinNormalAndCriticalDaysOfEachMonth() {
        prefs.edit().putBoolean("ID_INFO_ANALYSIS", true).commit()
        val act = start(a)
        act.v<View>(R.id.bAnalysis).performClick()
        val f = frag(act, "dialogAnalysis")
        // The default range analyses three months, from last month through next month, as the loop
        // below walks them.
        f.v<View>(R.id.b_analysis).performClick()
        idle()
        assertEquals(3, cards(f).adapter!!.itemCount)
        val month = now().apply { set(Calendar.DATE, 1); add(Calendar.MONTH, -1) }
        for (i in 0..2) {
            var (max, minus) = 0 to 0
            var crit = app.getString(R.string.a_critical)
            val len = month.getActualMaximum(Calendar.DATE)
            for (day in 1..len) {
                // Day n of the month is n - 1 days after its first, at noon.
                val m = min(a, day - 1, month)
                val v = listOf(PHY, INTT, EMO).map { getBioRirhyMinutes(m, it) }
                // A day counts as max only when all three values are above 0, and as minus only
                // when all are 0 or below; mixed days go to the third count. So a 31-day month
                // with 5 and 7 reads 5/7/19.
                if (v.all { it > 0 }) max++ else if (v.all { it <= 0 }) minus++
                for (t in listOf(PHY, INTT, EMO)) if (BiorhythmsActivity.checkCriticalDayMinute(m, t)) crit += " $day"
            }
            val card = cards(f).findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals("$max/$minus/${len - max - minus}", card.findViewById<TextView>(R.id.maxDayText).text)
            // Runs of whitespace are collapsed before comparing, so line breaks and spacing in the
            // card do not matter.
            assertEquals(crit, card.findViewById<TextView>(R.id.t_critical).text.toString().replace(Regex("\\s+"), " ").trim())
            month.add(Calendar.MONTH, 1)
        }
    }

    /** A peak beyond +-97 goes to the month of its furthest day, also across a month's end. */
    @Test
    fun analysisPeaksAcrossAMonthsEnd() {
        prefs.edit().putBoolean("ID_INFO_ANALYSIS", true).commit()
        // Physical: furthest out on 31 January 2021, still above 97 on 1 February. Born at 03:00, no
        // two days of a run tie.
        val act = start(user("Cy", 1990, 0, 10, 3000).apply { b_hours = 3 })
        val f = analyseJanuaryAndFebruary2021(act)
        fun days(i: Int, id: Int) = Regex("\\d+").findAll(cards(f).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text)
                .map { it.value.toInt() }.sorted().toList()
        // The days are sorted with duplicates kept, so the two 20s are two separate entries for
        // the 20th on January's min list.
        assertEquals(listOf(listOf(6, 8, 14, 31), listOf(20, 20, 30), listOf(3, 16, 23), listOf(12, 17)),
                listOf(days(0, R.id.max), days(0, R.id.min), days(1, R.id.max), days(1, R.id.min)))
    }

    /** A start set past the end pulls the end to that month's last day: one card, and the tour reads it. */
    @Test
    fun aStartPastTheEndAnalysesThatOneMonth() {
        val act = start()
        act.v<View>(R.id.bAnalysis).performClick()
        val f = frag(act, "dialogAnalysis")
        pick(act, f, R.id.b_startDate, 2040, 1)
        f.v<View>(R.id.b_analysis).performClick()
        idle()
        assertEquals(1, cards(f).adapter!!.itemCount)
        assertEquals(app.getString(R.string.a_info1_title), cards(f).getChildAt(0).findViewById<TextView>(R.id.textView12).text.toString())
    }

    @Test
    fun anEmptyNameShowsAnErrorAndKeepsTheDialog() {
        val act = start()
        act.v<View>(R.id.add_user).performClick()
        val f = frag(act, "DialogAddUser") as android.app.DialogFragment
        // A name of only a space must count as empty.
        f.v<EditText>(R.id.nameProfile).setText(" ")
        f.v<View>(R.id.user_add_done).performClick()
        idle()
        assertEquals(app.getString(R.string.add_user_error_name), f.v<TextInputLayout>(R.id.nameProfile_layout).error)
        assertTrue(f.dialog.isShowing)
        // Nothing is saved: the users key stays absent.
        assertFalse(prefs.contains("users"))
    }

    @Test
    fun deleteRemovesAUserButRefusesTheLastOne() {
        val act = start(a, b)
        repeat(2) {
            // Each pass long-clicks the spinner to open the current user's dialog. The first
            // delete removes Ann, and the second, on Bob as the last user, is refused.
            act.v<View>(R.id.list_user).performLongClick()
            frag(act, "DialogAddUser").v<View>(R.id.user_delete).performClick()
            idle()
            assertEquals(listOf("Bob"), stored().map { it.name })
        }
        toast(R.string.error_remove_user)
        shows(act, b)
    }

    /**
     * The rating view is looked for as a direct child of main, not as a fragment.
     */
    private fun rating(act: Activity) = act.v<ViewGroup>(R.id.main).run { (0 until childCount).map(::getChildAt).firstOrNull { it is Rating } }

    @Test
    fun releaseNotesBelowBuild17AndRatingFromTheFifthStart() {
        // InfoBuilds_key 16 is below 17, so the release notes show on this start. The stored start
        // count sets which later starts show the rating.
        prefs.edit().putInt("InfoBuilds_key", 16).putInt("number_of_starts", 3).commit()
        var act = start()
        val notes = act.supportFragmentManager.findFragmentByTag("InfoBuildsDialog") as InfoBuildsDialog
        notes.view!!.findViewById<View>(R.id.InfoBuilds_ok).performClick()
        idle()
        assertFalse(notes.isAdded)
        assertNull(rating(act))
        act = start()
        assertNull(act.supportFragmentManager.findFragmentByTag("InfoBuildsDialog"))
        rating(act)!!.findViewById<View>(100).performClick() // not now
        assertNull(rating(act))
        act = start()
        rating(act)!!.findViewById<View>(101).performClick() // rate: opens the store
        assertEquals("market://details?id=ua.dalmetix.biorhythms", shadowOf(act).nextStartedActivity.dataString)
        // After rate was chosen, later starts show no rating.
        assertNull(rating(start()))
        assertEquals(6, prefs.getInt("number_of_starts", 0))
    }
}
