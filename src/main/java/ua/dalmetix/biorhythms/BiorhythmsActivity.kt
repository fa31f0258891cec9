/*
 * Shows a biorhythm screen that computes physical, emotional and intellectual sine curves from the
 * selected user's birth moment. The curves appear as a scrollable line chart, four circular
 * gauges, per-day notes and a list comparing other users. init runs once: it loads preferences and
 * users, fills the point and axis lists through generationBioData, builds the chart over them in
 * InitialLineData, then pushes the chosen day into the gauges with updateData. Picking a day on
 * the chart, in the date dialog or with the today button changes c_today and currentIndex and
 * re-runs updateData, while switching user or date retargets the existing points and animates
 * them. Dialogs for users, settings, analysis and comparison call back into the activity, which
 * saves through Users and refreshes the chart.
 */
package ua.dalmetix.biorhythms

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.Transition
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import lecho.lib.hellocharts.animation.ChartAnimationListener
import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.listener.LineChartOnAxisLineSelect
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Background
import lecho.lib.hellocharts.model.BackgroundValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView
import ua.dalmetix.biorhythms.adapters.CompareAdapter
import ua.dalmetix.biorhythms.adapters.CompareAdapter.CompareAdapterItem
import ua.dalmetix.biorhythms.adapters.CompareAdapter.TypeColor
import ua.dalmetix.biorhythms.adapters.SpinnerAdapter
import ua.dalmetix.biorhythms.dialogs.DialogAddUser
import ua.dalmetix.biorhythms.dialogs.DialogAnalysis
import ua.dalmetix.biorhythms.dialogs.DialogCompare
import ua.dalmetix.biorhythms.dialogs.DialogSettings
import ua.dalmetix.biorhythms.dialogs.InfoBuildsDialog
import ua.dalmetix.biorhythms.tool.Admob
import ua.dalmetix.biorhythms.tool.Language
import ua.dalmetix.biorhythms.tool.Rating
import ua.dalmetix.biorhythms.tool.StaticMetod
import ua.dalmetix.biorhythms.views.CircleProgressBar
import ua.dalmetix.biorhythms.views.Users

/**
 * Implements View.OnClickListener itself; the header controls registered in init all route to
 * onClick, which dispatches on the view id.
 */
class BiorhythmsActivity : AppCompatActivity(), View.OnClickListener {


    private lateinit var b_date_on: AppCompatButton
    private lateinit var bAnalysis: ImageButton
    private lateinit var b_graph_today: AppCompatImageView
    private lateinit var add_user: Button
    private lateinit var user_list: Spinner
    private lateinit var copyrgh: TextView
    private lateinit var bGraphCompare: AppCompatImageView
    private lateinit var info_name: TextView

    /**
     * Gauges for the selected day; updateData feeds them either the raw -100..100 value or its
     * 0..100 form, depending on the ID_TRI preference.
     */
    private lateinit var pBar_phy: CircleProgressBar
    private lateinit var pBar_emo: CircleProgressBar
    private lateinit var pBar_intt: CircleProgressBar
    private lateinit var pBar_overall: CircleProgressBar

    private lateinit var toolbar: Toolbar
    private lateinit var nsv: NestedScrollView
    private lateinit var t_note: TextView

    private lateinit var lineChartView: LineChartView

    /**
     * Banner ad view; init loads one request into it right after MobileAds is initialized.
     */
    lateinit var mAdView: AdView
    /**
     * The "settings" store opened in init. It is read for LEN_DAY, the ID_TRI scale, line colours
     * and one-shot flags, and is shared with Users and the settings dialog.
     */
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var interstitialAd: InterstitialAd
    internal lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Holds the stored profiles and which one is selected; most of the screen reads birth fields
     * and compare ids from users.selectedUser.
     */
    internal lateinit var users: Users

    /**
     * Per-day points, one per index 0..LEN_DAY-1 with x equal to the index; the average line's y
     * is the mean of the other three curves at the same index.
     */
    private val list_overallValue = ArrayList<PointValue>()
    internal lateinit var lineAvg: Line

    private val list_phyPoint = ArrayList<PointValue>()
    internal lateinit var linePhy: Line

    private val list_InntPoint = ArrayList<PointValue>()
    internal lateinit var lineInntd: Line

    private val list_emoPoint = ArrayList<PointValue>()
    internal lateinit var lineEmo: Line

    /**
     * Top axis labels, one per day. Each carries tags [that day's noon millis as Long, minutes
     * from birth to that day's start as Int], which the touch listener, updateData and
     * refreshCompare read back.
     */
    private val list_dateDay = ArrayList<AxisValue>()
    /**
     * Bottom axis: short weekday names at the same x positions as list_dateDay.
     */
    private val list_dateDayWeek = ArrayList<AxisValue>()
    /**
     * Right axis ticks at 0, 50, 100, -50 and -100, in that order. refreshSetting relabels them by
     * index, so the order created in InitialLineData must stay.
     */
    private val list_datePers = ArrayList<AxisValue>()
    /**
     * Month bands drawn behind the chart; one entry closes each month at its last day, or at the
     * window's last index.
     */
    private val list_dateMonth = ArrayList<BackgroundValue>()

    /**
     * Half-width of the visible window in day units, taken from a dimension resource chosen by
     * orientation; it stays 0 if the orientation is neither landscape nor portrait.
     */
    private var width_chart = 0f
    /**
     * True while the info layout is shown; during that time t_note.tag holds the real note text.
     */
    private var isInfo: Boolean = false
    /**
     * Language id stamped onto each new user in addUser.
     */
    private var langID = 0

    /**
     * Birth moment of the selected user. It is re-set from users.selectedUser whenever the
     * selection or the profile changes, and every minute count starts from it.
     */
    private val c_birth = Calendar.getInstance()
    /**
     * Currently chosen day. showDate and the date dialog replace it with another instance, and the
     * axis listener moves it to the tapped day's noon.
     */
    internal var c_today = Calendar.getInstance()

    /**
     * Number of days on the chart. It is replaced from ID_LEN_DAY in init and after a full
     * settings refresh; the point and axis lists hold exactly this many entries.
     */
    internal var LEN_DAY = 61
    /**
     * Index of the selected day; LEN_DAY / 2 is the day that the window was generated around.
     */
    internal var currentIndex = 30

    /**
     * Builds the four lines and the three axes around the point and axis lists, which must already
     * be filled by generationBioData(..., false). Lines go in the order avg, phy, emo, intt, and
     * the right-axis ticks are created here only once.
     */
    private fun InitialLineData(chartTop: LineChartView) {

        lineAvg = Line(list_overallValue).setColor(ContextCompat.getColor(this, R.color.line_color_overAll)).setCubic(true)
        lineAvg.setPointRadius(1)

        linePhy = Line(list_phyPoint).setColor(ContextCompat.getColor(this, R.color.line_color_phy)).setCubic(true)
        linePhy.setPointRadius(1)

        lineEmo = Line(list_emoPoint).setColor(ContextCompat.getColor(this, R.color.line_color_emo)).setCubic(true)
        lineEmo.setPointRadius(1)

        lineInntd = Line(list_InntPoint).setColor(ContextCompat.getColor(this, R.color.line_color_intt)).setCubic(true)
        lineInntd.setPointRadius(1)

        val list = ArrayList<Line>()
        list.add(lineAvg)
        list.add(linePhy)
        list.add(lineEmo)
        list.add(lineInntd)

        // Tick 0 gets a thicker stroke so that the zero line stands out from the other grid lines.
        list_datePers.add(AxisValue(0f).setLabel("0%").setStrokeWidth(3))
        list_datePers.add(AxisValue(50f).setLabel("50%"))
        list_datePers.add(AxisValue(100f).setLabel("100%"))
        list_datePers.add(AxisValue(-50f).setLabel("-50%"))
        list_datePers.add(AxisValue(-100f).setLabel("-100%"))

        val data = LineChartData(list)
        // The touch listener indexes list_dateDay by pointIndex, so the top axis and the day list
        // must stay aligned one entry per point.
        data.axisXTop = Axis(list_dateDay).setHasLines(true)
        data.backgroundLine = Background(list_dateMonth)
        data.axisXBottom = Axis(list_dateDayWeek).setHasLines(false)
        data.axisYRight = Axis(list_datePers).setHasLines(true).setMaxLabelChars(5).setHasSeparationLine(false)
        chartTop.lineChartData = data

        // Tapping a day clears the previous highlight and selects the tapped label. It then moves
        // c_today to the noon millis stored in tag 0, rewrites the date button and refreshes the
        // gauges, notes and compare list for that index.
        chartTop.setOnAxisLineTouchListener(object : LineChartOnAxisLineSelect {
            override fun onAxisLineSelected(lineIndex: Int, pointIndex: Int, axisValue: AxisValue) {
                for (value in list_dateDay) {
                    value.setSelect(false)
                }
                axisValue.setSelect(true)

                c_today.timeInMillis = (list_dateDay[pointIndex].tags[0] as Long)
                b_date_on.text = getString(R.string.main_date) + DateFormat.getDateInstance(DateFormat.SHORT).format(c_today.time)
                updateData(pointIndex)
                // currentIndex is stored here so that later refreshes, such as refreshSetting and
                // changes to the compare list, reuse the tapped day.
                currentIndex = pointIndex
            }

            override fun onValueDeselected() {

            }
        })


        // Automatic viewport calculation is turned off, so only the viewports set by reCalChart
        // and by the animation listener below apply.
        chartTop.isViewportCalculationEnabled = false
        reCalChart()
        chartTop.isZoomEnabled = false

        // Fires after each startDataAnimation in generationBioData. Data is always regenerated
        // with the chosen date at index LEN_DAY / 2, so selection and window reset to that centre;
        // e.g. LEN_DAY 60 and width_chart 5 give index 30 and a window of x 25..35.
        chartTop.setDataAnimationListener(object : ChartAnimationListener {
            override fun onAnimationStarted() {}

            override fun onAnimationFinished() {
                currentIndex = LEN_DAY / 2
                updateData(LEN_DAY / 2)
                lineChartView.setCurrentViewportWithAnimation(Viewport((LEN_DAY / 2 - width_chart), 100f, (LEN_DAY / 2 + width_chart), -100f))
            }
        })

    }

    /**
     * Opens the new-profile dialog. On success the user gets the current language, is stored and
     * saved, appears in the spinner and gets its alarm if notifications are enabled.
     */
    internal fun addUser() {
        val bundle = Bundle()
        bundle.putString("content_type", "addUser")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        val dialog = DialogAddUser.newInstance(null, object : DialogAddUser.onCreatedUser {
            override fun createdUser(userModel: Users.UserModel) {

                // Read before adding: if users reported the default state, the chart is redrawn
                // for spinner position 0 once the new profile exists.
                val first = users.isDefault
                userModel.num_lang = langID
                users.addUser(userModel)
                users.saveBase()
                (user_list.adapter as SpinnerAdapter).notifyDataSetChanged()
                setNotification(userModel.notification, userModel)
                Toast.makeText(baseContext, R.string.add_user_complite, Toast.LENGTH_SHORT).show()
                if (first) {
                    updateGraf(0)
                }
                // With more than one profile, the spinner is opened so the user can choose among
                // them.
                if (users.sizeUsers > 1) user_list.performClick()
            }
        })
        // Any exception thrown by show is caught and logged, so the screen stays usable.
        try {
            dialog.show(fragmentManager, "DialogAddUser")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Gives the analysis dialog the birth calendar and the four line colours. Each colour is read
     * from preferences with the resource colour as fallback, using the same keys as
     * refreshSetting.
     */
    internal fun dialogAnalysis() {
        val bundle = Bundle()
        bundle.putString("content_type", "Analysis")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        val analysis = DialogAnalysis()
        analysis.d_birth = c_birth
        analysis.allColor = sharedPreferences.getInt("ID_COLOR_AVG", ContextCompat.getColor(this, R.color.line_color_overAll))
        analysis.pColor = sharedPreferences.getInt("ID_COLOR_PHY", ContextCompat.getColor(this, R.color.line_color_phy))
        analysis.iColor = sharedPreferences.getInt("ID_COLOR_INNT", ContextCompat.getColor(this, R.color.line_color_intt))
        analysis.eColor = sharedPreferences.getInt("ID_COLOR_EMO", ContextCompat.getColor(this, R.color.line_color_emo))
        try {
            analysis.show(fragmentManager, "dialogAnalysis")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lets the user pick another profile to compare. The chosen registration time is appended to
     * the selected user's compare list, saved at once, and the compare list is rebuilt for the
     * current day.
     */
    private fun dialogGraphCompare() {
        val compare = DialogCompare()
        compare.setUserList(users)
        compare.setOnStart(object : DialogCompare.OnStart {
            override fun start(regTimeID: Long) {

                users.selectedUser.listID_user_compare.add(regTimeID)
                users.saveBaseForce()

                refreshCompare(currentIndex)
                val bundle = Bundle()
                bundle.putString("content_type", "addCompare")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            }
        })

        compare.show(fragmentManager, "dialogGraphCompare")
    }

    /**
     * Binds every view field; it must run after setContentView and before init, which uses them
     * all.
     */
    private fun findViews() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        nsv = findViewById<View>(R.id.include2) as NestedScrollView

        b_date_on = findViewById<View>(R.id.b_date_on) as AppCompatButton
        b_graph_today = findViewById<View>(R.id.b_graph_today) as AppCompatImageView
        t_note = findViewById<View>(R.id.t_note) as TextView

        pBar_phy = findViewById<View>(R.id.pBar_phy) as CircleProgressBar
        pBar_emo = findViewById<View>(R.id.pBar_emo) as CircleProgressBar
        pBar_intt = findViewById<View>(R.id.pBar_intt) as CircleProgressBar
        pBar_overall = findViewById<View>(R.id.pBar_overall) as CircleProgressBar

        lineChartView = findViewById<View>(R.id.lineChartView) as LineChartView

        add_user = findViewById<View>(R.id.add_user) as Button

        user_list = findViewById<View>(R.id.list_user) as Spinner
        info_name = findViewById<View>(R.id.info_name) as TextView

        mAdView = findViewById<View>(R.id.adView) as AdView
        copyrgh = findViewById<View>(R.id.copyrgh3) as TextView

        bAnalysis = findViewById<View>(R.id.bAnalysis) as ImageButton

        bGraphCompare = findViewById<View>(R.id.b_graph_comp) as AppCompatImageView


    }


    /**
     * Fills LEN_DAY days centred on date. Without animation the point lists are cleared and
     * rebuilt; with animation the existing points only get new targets, so the lists must already
     * hold LEN_DAY entries from an earlier non-animated call. The axis and month lists are always
     * rebuilt.
     */
    private fun generationBioData(date: Calendar, isAnimation: Boolean, flash: Long = 300) {


        // Index of the centre day; with LEN_DAY 61 it is 30, so the window runs from date - 30
        // days to date + 30 days.
        val start = LEN_DAY / 2

        list_dateDay.clear()
        list_dateMonth.clear()
        list_dateDayWeek.clear()
        if (!isAnimation) {
            list_overallValue.clear()
            list_emoPoint.clear()
            list_InntPoint.clear()
            list_phyPoint.clear()
            // Any running data animation is cancelled before the points it targets are replaced.
            lineChartView.cancelDataAnimation()
        }

        // Works on a copy so that the caller's calendar, usually c_today, does not move.
        val newCal = (date.clone() as Calendar)
        newCal.add(Calendar.DATE, -start) //Отрицательное число для отнимания от даты

        // Each day is sampled at noon; the tag written below subtracts 720 minutes to get that
        // day's start.
        newCal.set(Calendar.HOUR_OF_DAY, 12)
        newCal.set(Calendar.MINUTE, 0)


        // Minutes from birth to the first day's noon; passing selectedTime 0 makes getMinutes use
        // the second argument.
        val timeToday = getMinutes(c_birth.timeInMillis, newCal.timeInMillis, 0)


        for (i in 0 until LEN_DAY) {

            // One day is 1440 minutes, so day i sits at timeToday + i * 1440; e.g. timeToday 1000
            // gives 1000, 2440, 3880 and so on.
            val currentMin = i * 1440 + timeToday
            val PHY_PERS = getBioRirhyMinutes(currentMin, TypeBiorhy.PHY)
            val INNT_PERS = getBioRirhyMinutes(currentMin, TypeBiorhy.INTT)
            val EMO_PERS = getBioRirhyMinutes(currentMin, TypeBiorhy.EMO)

            val tmp = i.toFloat()

            if (isAnimation) {
                list_phyPoint[i].setTarget(list_phyPoint[i].x, PHY_PERS)
                list_InntPoint[i].setTarget(list_InntPoint[i].x, INNT_PERS)
                list_emoPoint[i].setTarget(list_emoPoint[i].x, EMO_PERS)
                // The average is (phy + intt + emo) / 3; e.g. 60, -30 and 0 give 10.
                list_overallValue[i].setTarget(list_emoPoint[i].x, (PHY_PERS + INNT_PERS + EMO_PERS) / 3f)

            } else {
                list_phyPoint.add(PointValue(tmp, PHY_PERS))
                list_InntPoint.add(PointValue(tmp, INNT_PERS))
                list_emoPoint.add(PointValue(tmp, EMO_PERS))
                list_overallValue.add(PointValue(tmp, (PHY_PERS + INNT_PERS + EMO_PERS) / 3f))
            }

            val tmp_st = newCal.get(Calendar.DATE)

            val axisValue = AxisValue(tmp).setLabel("" + tmp_st)
            // Only the centre label starts out highlighted; the axis listener moves the highlight
            // later.
            if (i == start) {
                axisValue.setSelect(true)
            }

            // Tag 0 holds the day's noon millis, read by the axis listener and refreshCompare. Tag
            // 1 holds the minutes from birth to the day's start as an Int, read by updateData for
            // the notes.
            axisValue.tags = arrayOf<Any>(newCal.timeInMillis, currentMin - 720/*в начале дня*/)

            list_dateDay.add(axisValue)

            val dayofWeek = AxisValue(tmp).setLabel(newCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()))
            list_dateDayWeek.add(dayofWeek)


            // A band closes on the last day of each month and on the final index, so a partly
            // shown month still gets a label. Colours alternate by the number of bands so far;
            // e.g. a window from 20 March to 19 May gives bands at 31 March, 30 April and the last
            // index.
            if (newCal.getActualMaximum(Calendar.DATE) == newCal.get(Calendar.DATE) || i == LEN_DAY - 1) {
                list_dateMonth.add(BackgroundValue(tmp).setLabel(newCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())).setColor(if (list_dateMonth.size % 2 == 0) Color.parseColor("#3e3e4b") else Color.parseColor("#32323d")))
            }

            newCal.add(Calendar.DATE, 1)
        }
        if (isAnimation) {
            // Moves the points toward their targets over flash milliseconds; the listener set in
            // InitialLineData then recentres the selection and the window.
            lineChartView.startDataAnimation(flash)
        }

    }

    /**
     * One-time setup in a fixed order. Preferences come before Users, users before reading the
     * birth date, and the point lists before InitialLineData. InitialLineData in turn comes before
     * updateData and refreshSetting, which use the lines and axis values it creates.
     */
    private fun init() {

        interstitialAd = Admob.CreateInterstitialAd(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString("content_type", "main")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)

        MobileAds.initialize(this, "Deleted By AllInOne")
        mAdView.loadAd(AdRequest.Builder().build())
        langID = Language.getCurrentLanguage(this)
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)

        // Users reads the stored profiles from the same preferences, which is why it is created
        // after sharedPreferences is assigned.
        users = Users(sharedPreferences, Language.getCurrentLanguage(this))

        // A launch intent carrying INTENT_ID_USER selects that profile by registration time before
        // anything is drawn; the fallback value is 0.
        if (intent.hasExtra("INTENT_ID_USER")) {
            users.setCurrentUserRegTime(intent.getLongExtra("INTENT_ID_USER", 0))
        }


        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width_chart = resources.getDimension(R.dimen.width_chart_landscape)

        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width_chart = resources.getDimension(R.dimen.width_chart_portrait)
        }

        title = null
        setSupportActionBar(toolbar)
        // Calendar.set with year, month, day, hour and minute leaves seconds and milliseconds as
        // the instance already held them.
        c_birth.set(users.selectedUser.b_year, users.selectedUser.b_month, users.selectedUser.b_day,
                users.selectedUser.b_hours, users.selectedUser.b_minutes)

        // The date button starts at today, matching the centre of the first generated window.
        b_date_on.text = getString(R.string.main_date) + DateFormat.getDateInstance(DateFormat.SHORT).format(Calendar.getInstance().time)


        // Reads the window length from preferences, with a default of 60; currentIndex starts at
        // its centre.
        LEN_DAY = sharedPreferences.getInt("ID_LEN_DAY", 60)
        currentIndex = LEN_DAY / 2
        // A non-animated first fill, so that the lists exist before the chart is built over them.
        generationBioData(Calendar.getInstance(), false)
        InitialLineData(lineChartView)

        updateData(currentIndex)

        b_date_on.setOnClickListener(this)
        b_graph_today.setOnClickListener(this)
        bGraphCompare.setOnClickListener(this)


        add_user.setOnClickListener(this)
        info_name.setOnClickListener(this)
        bAnalysis.setOnClickListener(this)
        // Choosing a profile in the spinner goes through updateGraf, which recomputes around today
        // with animation.
        user_list.adapter = SpinnerAdapter(user_list, users.usersList)
        user_list.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateGraf(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }
        }
        user_list.setOnLongClickListener(EditProfileLongClickListener(this))

        //нужно для того чтоб можно было использова контейнер с вложеными компонентами, например с RecyclerView и отключить его сколинг.
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL)
        lineChartView.setContainerScrollOneDirect(true)


        //после смены языка ( если он был сменен) указатель на старый позиций, по этому нужно получить новое значение позиции
        user_list.setSelection(users.getPositionUserFromRegTime(users.selectedUser.regTimeInMillis), true)

        val versionName = "1.234"

        copyrgh.text = String.format("v%s", versionName)
        // The help layout is shown only once, because the flag is cleared right after it is shown;
        // on that first run InfoBuildsDialog.initVer is called instead of showing release notes.
        if (sharedPreferences.getBoolean("bio_help", true)) {
            val builder = AlertDialog.Builder(this, R.style.myDialog)
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.resource_bio_help, null)
            builder.setView(view)
            val helpDialog = builder.create()
            helpDialog.show()
            val close_b = view.findViewById<View>(R.id.button2) as Button
            close_b.setOnClickListener(DismissOnClickListener(helpDialog))
            sharedPreferences.edit().putBoolean("bio_help", false).apply()
            InfoBuildsDialog.initVer(sharedPreferences)

        } else {
            // On later starts InfoBuildsDialog.Show may return a dialog. When it does, a page with
            // the release-notes text, converted from HTML and made scrollable, is added to it.
            val dialog = InfoBuildsDialog.Show(supportFragmentManager, sharedPreferences)
            if (dialog != null) {


                val inflate = layoutInflater.inflate(R.layout.resource_relise_notes, null, false)
                val textView = inflate.findViewById<TextView>(R.id.textView6)
                textView.text = StaticMetod.fromHtml(textView.text.toString())
                textView.movementMethod = ScrollingMovementMethod()
                dialog.addPage(inflate)

            }


        }
        val layout = findViewById<ViewGroup>(R.id.main)
        // Rating.Init may return a view to overlay; it is added to the root constraint layout only
        // when it is non-null.
        val rating = Rating.Init(layout, this, "ua.dalmetix.biorhythms", 0, sharedPreferences)
        if (rating != null) findViewById<ConstraintLayout>(R.id.main).addView(rating)

        // Applies colours, scale labels and note visibility, then refreshes the gauges for
        // currentIndex.
        refreshSetting()
    }

    /**
     * Opens settings. When the dialog reports a full refresh, LEN_DAY is read again and the chart
     * is rebuilt around today without animation, and its viewport is recomputed, because the point
     * count may have changed.
     */
    internal fun openSettings() {
        val dialog = DialogSettings()
        dialog.setSharedPref(sharedPreferences)
        dialog.setListenSettings(object : DialogSettings.onSettings {

            override fun onFinished(isFullRefresh: Boolean) {
                if (isFullRefresh) {
                    LEN_DAY = sharedPreferences.getInt("ID_LEN_DAY", 60)
                    currentIndex = LEN_DAY / 2
                    generationBioData(Calendar.getInstance(), false)
                    reCalChart()
                }
                refreshSetting()

                // Each profile whose widget id is not -1 gets an update broadcast sent to the
                // Widget provider. The widget id also serves as the PendingIntent request code, so
                // each widget gets its own intent.
                for (u in users.usersList) {
                    if (u.widget_life_birthID != -1) {
                        val intent = Intent(this@BiorhythmsActivity, Widget::class.java)
                        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(u.widget_life_birthID))
                        val pendingIntent = PendingIntent.getBroadcast(this@BiorhythmsActivity, u.widget_life_birthID,
                                intent, 0)
                        try {
                            // A cancelled intent is only logged; the remaining widgets are still
                            // processed.
                            pendingIntent.send()
                        } catch (e: PendingIntent.CanceledException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        })
        try {
            dialog.show(fragmentManager, "DialogSetting")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the compare list for day index pos. Each entry scores how close another profile's
     * three curves are to the selected user's on that day: both values are mapped from -100..100
     * to 0..100, and the score is 100 minus the distance between them.
     */
    private fun refreshCompare(pos: Int) {
        // A null compare list is replaced by an empty one, so that the checks below and later add
        // calls work.
        if (users.selectedUser.listID_user_compare == null)
            users.selectedUser.listID_user_compare = ArrayList()

        // With no compared users the section is hidden and nothing else runs.
        if (users.selectedUser.listID_user_compare.isEmpty()) {
            if (findViewById<View>(R.id.compare_title).visibility == View.VISIBLE) {
                findViewById<View>(R.id.compare_title).visibility = View.GONE
                findViewById<View>(R.id.compare_lists).visibility = View.GONE
            }

            return
        } else {
            if (findViewById<View>(R.id.compare_title).visibility == View.GONE) {
                findViewById<View>(R.id.compare_title).visibility = View.VISIBLE
                findViewById<View>(R.id.compare_lists).visibility = View.VISIBLE
            }
        }

        val data = ArrayList<CompareAdapterItem>()

        for (regTime in users.selectedUser.listID_user_compare) {
            val item = CompareAdapterItem()

            // Compared users are looked up by registration time on every call, because the list
            // stores ids and not spinner positions.
            val userModel = users.usersList[users.getPositionUserFromRegTime(regTime)]
            val regUserTime = GregorianCalendar(userModel.b_year, userModel.b_month, userModel.b_day, userModel.b_hours, userModel.b_minutes).timeInMillis
            // Minutes from that user's birth to the noon millis stored in tag 0 of the same day.
            val currentMin = getMinutes(regUserTime, list_dateDay[pos].tags[0] as Long, 0)
            item.name = userModel.name

            //---------------------------------------------------------- phy
            var tmp_phy = getBioRirhyMinutes(currentMin, TypeBiorhy.PHY)
            // Example: the other user's 20 maps to 60 and the selected user's -60 maps to 20; max
            // 60 minus min 20 is 40, so the score is 60. Equal values score 100, and opposite
            // extremes score 0.
            tmp_phy += 100f
            tmp_phy /= 2f

            var tmp_phy1 = list_phyPoint[pos].y
            tmp_phy1 += 100f
            tmp_phy1 /= 2f

            var tmp_phy_rev = Math.max(tmp_phy1, tmp_phy)
            tmp_phy_rev -= Math.min((list_phyPoint[pos].y + 100f) / 2f, tmp_phy)
            tmp_phy_rev = 100f - tmp_phy_rev

            item.phy = tmp_phy_rev

            //---------------------------------------------------------- emo
            var tmp_emo = getBioRirhyMinutes(currentMin, TypeBiorhy.EMO)
            // The emotional curve uses the same mapping and scoring as the physical one above.
            tmp_emo += 100f
            tmp_emo /= 2f

            var tmp_emo1 = list_emoPoint[pos].y
            tmp_emo1 += 100f
            tmp_emo1 /= 2f

            var tmp_emo_rev = Math.max(tmp_emo1, tmp_emo)
            tmp_emo_rev -= Math.min((list_emoPoint[pos].y + 100f) / 2f, tmp_emo)
            tmp_emo_rev = 100f - tmp_emo_rev

            item.emo = tmp_emo_rev

            //---------------------------------------------------------- innt
            var tmp_inn = getBioRirhyMinutes(currentMin, TypeBiorhy.INTT)
            // The intellectual curve uses the same mapping and scoring as well.
            tmp_inn += 100f
            tmp_inn /= 2f

            var tmp_inn1 = list_InntPoint[pos].y
            tmp_inn1 += 100f
            tmp_inn1 /= 2f

            var tmp_inn_rev = Math.max(tmp_inn1, tmp_inn)
            tmp_inn_rev -= Math.min((list_InntPoint[pos].y + 100f) / 2f, tmp_inn)
            tmp_inn_rev = 100f - tmp_inn_rev

            item.innt = tmp_inn_rev

            data.add(item)


        }

        // A new layout manager and a new adapter are set on each call.
        val mLayoutManager = LinearLayoutManager(this)
        (findViewById<View>(R.id.compare_lists) as RecyclerView).layoutManager = mLayoutManager

        val compareAdapter = CompareAdapter(data)
        // Adapter colours are taken from the current line colours, which refreshSetting keeps in
        // step with the preferences.
        compareAdapter.setColor(linePhy.color, TypeColor.phy)
        compareAdapter.setColor(lineEmo.color, TypeColor.emo)
        compareAdapter.setColor(lineInntd.color, TypeColor.innt)
        compareAdapter.setOnSelectedItem(CompareSelectionListener(this))

        (findViewById<View>(R.id.compare_lists) as RecyclerView).adapter = compareAdapter
    }


    /**
     * With isCheck set, schedules the user's repeating alarm at its hour and minute and shows the
     * time zero-padded, so 9 and 5 appear as 09:05. Otherwise it cancels the PendingIntent that
     * MessageNotification.getPedingIntent returns for that user.
     */
    private fun setNotification(isCheck: Boolean, onUser: Users.UserModel) {
        if (isCheck) {
            MessageNotification.setRepeatingAlarm(baseContext, onUser.notification_hours, onUser.notification_minutes, onUser, getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val prefix = getString(R.string.notify_not) + " -> "
            Toast.makeText(baseContext, prefix + (if (onUser.notification_hours < 10) "0" + onUser.notification_hours else onUser.notification_hours) + ":" + (if (onUser.notification_minutes < 10) "0" + onUser.notification_minutes else onUser.notification_minutes), Toast.LENGTH_SHORT).show()
        } else {
            (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(MessageNotification.getPedingIntent(this, onUser, "am"))
        }

    }

    /**
     * Shows day index i in the gauges, the three note texts and the compare list. With ID_TRI
     * equal to 1, values are shifted by (y + 100) / 2, so -50 shows as 25 and 100 stays 100;
     * otherwise the raw -100..100 value is used.
     */
    private fun updateData(i: Int) {

        if (sharedPreferences.getInt("ID_TRI", 0) != 1) {
            pBar_phy.setProgressWithAnimation(list_phyPoint.get(i).y)
            pBar_emo.setProgressWithAnimation(list_emoPoint.get(i).y)
            pBar_intt.setProgressWithAnimation(list_InntPoint.get(i).y)
            pBar_overall.setProgressWithAnimation(list_overallValue.get(i).y)

        } else {
            pBar_phy.setProgressWithAnimation((list_phyPoint.get(i).y + 100f) / 2f)
            pBar_emo.setProgressWithAnimation((list_emoPoint.get(i).y + 100f) / 2f)
            pBar_intt.setProgressWithAnimation((list_InntPoint.get(i).y + 100f) / 2f)
            pBar_overall.setProgressWithAnimation((list_overallValue.get(i).y + 100f) / 2f)
        }

        // Tag 1 holds the minutes from birth to the day's start, so each note describes the state
        // at the start of the selected day.
        val minute = list_dateDay[i].tags[1] as Int
        val str = "\t" + findNote(minute, TypeBiorhy.PHY) + "\n" +
                "\t" + findNote(minute, TypeBiorhy.EMO) + "\n" +
                "\t" + findNote(minute, TypeBiorhy.INTT)
        t_note.text = str
        // While info is open, the tag is updated too, so closing info restores this day's notes.
        if (isInfo) t_note.tag = str

        refreshCompare(i)

    }

    /**
     * Switches to the profile at spinner position pos, resets the birth moment and redraws around
     * today with animation.
     */
    private fun updateGraf(pos: Int) {
        users.setCurrentUserRegTime(users.usersList[pos].regTimeInMillis)
        c_birth.set(users.selectedUser.b_year, users.selectedUser.b_month, users.selectedUser.b_day,
                users.selectedUser.b_hours, users.selectedUser.b_minutes)
        showDate()
    }

    /** Selects the day, today unless one is given: the date button and the chart, recentred on it. */
    private fun showDate(date: Calendar = Calendar.getInstance(), flash: Long = 300) {
        // The passed calendar itself becomes c_today; the default argument supplies a fresh
        // instance.
        c_today = date
        b_date_on.text = getString(R.string.main_date) + DateFormat.getDateInstance(DateFormat.SHORT).format(c_today.time)
        // Animated regeneration only retargets the existing points, so the point lists must
        // already hold LEN_DAY entries.
        generationBioData(c_today, true, flash)
    }

    /**
     * Loads one curve's note from a raw resource named bio_<type>_<state>, where state is 0, 1 or
     * 2 from checkStateOfDayMinute; e.g. an emotional curve crossing zero that day reads
     * bio_emo_1. getIdentifier returns 0 when no such resource exists.
     */
    fun findNote(minute: Int, typeBiorhy: TypeBiorhy): String? {
        val state = checkStateOfDayMinute(minute, typeBiorhy)
        var id = 0
        when (typeBiorhy) {
            BiorhythmsActivity.TypeBiorhy.PHY -> {
                id = resources.getIdentifier("bio_phy_$state", "raw", packageName)
                return StaticMetod.readRawTextFile(this, id)
            }
            BiorhythmsActivity.TypeBiorhy.EMO -> {
                id = resources.getIdentifier("bio_emo_$state", "raw", packageName)
                return StaticMetod.readRawTextFile(this, id)
            }
            BiorhythmsActivity.TypeBiorhy.INTT -> {
                id = resources.getIdentifier("bio_intt_$state", "raw", packageName)
                return StaticMetod.readRawTextFile(this, id)
            }
        }
    }

    /**
     * Handles only request 1001. RESULT_OK leaves the list as it is; any other result code is
     * taken as the index of the compared user to remove, after which the list is saved and
     * rebuilt.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {

            } else {
                users.selectedUser.listID_user_compare.removeAt(resultCode)
                users.saveBaseForce()
                refreshCompare(currentIndex)
            }
        }
    }

    /**
     * Dispatches clicks by view id. Analysis and add-user go through Admob.launchWithInters with a
     * wrapper object, while comparison opens directly.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bAnalysis -> Admob.launchWithInters(DialogAnalysisInterstitial(this))
            R.id.b_graph_comp -> dialogGraphCompare()
            R.id.add_user -> Admob.launchWithInters(AddUserInterstitial(this))
            R.id.b_graph_today -> {
                // The today button reselects today with a shorter 100 ms animation.
                showDate(flash = 100)
            }
            R.id.b_date_on -> {

                val bundle = Bundle()
                bundle.putString("content_type", "change_date")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                // The date dialog holds a DatePicker with its spinners hidden, starting at
                // c_today. OK replaces c_today with a new calendar set to the picked date, keeping
                // the current time of day, and redraws around it.
                val builder = AlertDialog.Builder(this, android.support.design.R.style.Base_Theme_AppCompat_Dialog_Alert)
                val datePicker = DatePicker(application)
                datePicker.init(c_today.get(Calendar.YEAR), c_today.get(Calendar.MONTH), c_today.get(Calendar.DAY_OF_MONTH), null)
                datePicker.spinnersShown = false
                builder.setView(datePicker)
                val dateDialog = builder.create()

                dateDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok)) { _, _ ->
                    c_today = Calendar.getInstance()
                    c_today.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
                    showDate(c_today)
                }
                // The date dialog itself is shown through the interstitial wrapper.
                Admob.launchWithInters(ShowDialogInterstitial(dateDialog))

            }
            R.id.info_name -> {
                val set = ConstraintSet()

                // The two states swap the whole constraint set cloned from one of two layouts.
                // t_note.tag holds the note text while the info hint is shown, and closing
                // restores it from there. A day picked while info is open updates the tag too.
                if (isInfo) {
                    val bundle = Bundle()
                    bundle.putString("content_type", "info_close")
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                    val constraintConnected = LayoutInflater.from(this).inflate(R.layout.activity_biorhythms_connected, null)
                            .findViewById<View>(R.id.myactiv) as ConstraintLayout
                    set.clone(constraintConnected)
                    // Captions go back to single-line centred curve names.
                    isInfo = false
                    (findViewById<View>(R.id.textView5) as TextView).setText(R.string.tb_phy)
                    (findViewById<View>(R.id.textView5) as TextView).setSingleLine(true)
                    (findViewById<View>(R.id.textView5) as TextView).gravity = Gravity.CENTER_HORIZONTAL
                    (findViewById<View>(R.id.textView4) as TextView).setText(R.string.tb_emo)
                    (findViewById<View>(R.id.textView4) as TextView).setSingleLine(true)
                    (findViewById<View>(R.id.textView4) as TextView).gravity = Gravity.CENTER_HORIZONTAL
                    (findViewById<View>(R.id.textView3) as TextView).setText(R.string.tb_int)
                    (findViewById<View>(R.id.textView3) as TextView).setSingleLine(true)
                    (findViewById<View>(R.id.textView3) as TextView).gravity = Gravity.CENTER_HORIZONTAL
                    (findViewById<View>(R.id.textView7) as TextView).setText(R.string.info_avg)
                    (findViewById<View>(R.id.textView7) as TextView).setSingleLine(true)
                    (findViewById<View>(R.id.textView7) as TextView).gravity = Gravity.CENTER_HORIZONTAL
                    t_note.text = t_note.tag as CharSequence
                    t_note.tag = null
                    ViewCompat.setBackground(info_name, null)
                } else {
                    val bundle = Bundle()
                    bundle.putString("content_type", "info_open")
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                    
                    val constraintConnected = LayoutInflater.from(this).inflate(R.layout.activity_biorhythms_connected_info, null) as ConstraintLayout
                    set.clone(constraintConnected)
                    // Captions switch to multi-line HTML descriptions with no gravity.
                    isInfo = true
                    (findViewById<View>(R.id.textView5) as TextView).text = StaticMetod.fromHtml(getString(R.string.info_phy_desc))
                    (findViewById<View>(R.id.textView5) as TextView).setSingleLine(false)
                    (findViewById<View>(R.id.textView5) as TextView).gravity = Gravity.NO_GRAVITY
                    (findViewById<View>(R.id.textView4) as TextView).text = StaticMetod.fromHtml(getString(R.string.info_emo_desc))
                    (findViewById<View>(R.id.textView4) as TextView).setSingleLine(false)
                    (findViewById<View>(R.id.textView4) as TextView).gravity = Gravity.NO_GRAVITY
                    (findViewById<View>(R.id.textView3) as TextView).text = StaticMetod.fromHtml(getString(R.string.info_int_desc))
                    (findViewById<View>(R.id.textView3) as TextView).setSingleLine(false)
                    (findViewById<View>(R.id.textView3) as TextView).gravity = Gravity.NO_GRAVITY
                    (findViewById<View>(R.id.textView7) as TextView).text = StaticMetod.fromHtml(getString(R.string.info_avg_desc))
                    (findViewById<View>(R.id.textView7) as TextView).setSingleLine(false)
                    (findViewById<View>(R.id.textView7) as TextView).gravity = Gravity.NO_GRAVITY
                    (findViewById<View>(R.id.textView2) as TextView).setText(R.string.title_bio_info_grap)
                    t_note.tag = t_note.text
                    t_note.text = StaticMetod.fromHtml(getString(R.string.pick_up_the_day_and_check))
                    ViewCompat.setBackground(info_name, ContextCompat.getDrawable(this, R.drawable.btn_selected_info))
                }
                // Fade and ChangeBounds run together with an overshoot interpolator;
                // beginDelayedTransition must be called before applyTo, or the constraint change
                // would not be animated.
                val transition = TransitionSet()
                val fade = Fade()
                transition.addTransition(fade)
                transition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {

                    }

                    override fun onTransitionEnd(transition: Transition) {
                        // After the transition, layout is requested again on the container and on
                        // the four captions, so they re-measure with their new single-line or
                        // multi-line text.
                        findViewById<ConstraintLayout>(R.id.myactiv).requestLayout()
                        for (id in intArrayOf(R.id.textView5, R.id.textView4, R.id.textView3, R.id.textView7)) findViewById<View>(id).requestLayout()
                    }

                    override fun onTransitionCancel(transition: Transition) {

                    }

                    override fun onTransitionPause(transition: Transition) {

                    }

                    override fun onTransitionResume(transition: Transition) {

                    }
                })
                transition.addTransition(ChangeBounds())
                transition.ordering = TransitionSet.ORDERING_TOGETHER
                transition.interpolator = AnticipateOvershootInterpolator(1f)

                TransitionManager.beginDelayedTransition(findViewById<View>(R.id.myactiv) as ViewGroup, transition)
                set.applyTo(findViewById<View>(R.id.myactiv) as ConstraintLayout)
                // After info closes, the compare section is shown again when the selected user has
                // compared profiles, because the applied set carries the visibilities of the
                // inflated layout.
                if (!isInfo) {
                    if (!users.selectedUser.listID_user_compare.isEmpty()) {
                        findViewById<View>(R.id.compare_title).visibility = View.VISIBLE
                        findViewById<View>(R.id.compare_lists).visibility = View.VISIBLE
                    }
                }
            }
        }

    }


    /**
     * The theme is set before setContentView so the layout inflates with it; views are bound
     * before init uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_biorhythms)
        findViews()
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_biorhythms, menu)
        return true
    }

    /**
     * Edit profile and settings open through interstitial wrappers; share and the two external
     * links log an analytics event first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_profile -> {
                Admob.launchWithInters(EditProfileMenuInterstitial(this)); return true
            }

            R.id.action_settings -> {
                Admob.launchWithInters(SettingsInterstitial(this))
                return true
            }
            R.id.action_share -> {
                val bundle = Bundle()
                bundle.putString("content_type", "share")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

                // The share text pairs each curve label with its gauge's tmp_num, then adds the
                // share title in quotes and the date button text.
                StaticMetod.shareText(this, String.format("%s:%s;%s:%s;%s:%s; \"%s\" %s"
                        , getString(R.string.tb_phy), pBar_phy.tmp_num, getString(R.string.tb_emo)
                        , pBar_emo.tmp_num, getString(R.string.tb_int), pBar_intt.tmp_num, getString(R.string.share_title)
                        , b_date_on.text))
                return true
            }

            R.id.action_linkToASMR -> {
                val bundle = Bundle()
                bundle.putString("content_type", "linkToASMR")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + getString(R.string.youtubeChenelID))))
                return true
            }
            R.id.action_linkToToB -> {
                val bundle = Bundle()
                bundle.putString("content_type", "link_to_tob")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.timeofbirth")))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Edits the selected profile, or opens the add dialog instead while users reports the default
     * state. A null model from the dialog means the profile is deleted.
     */
    fun openEditProfile() {
        if (users.isDefault) {
            addUser()
            return
        }
        // saveSelectedUserToOld runs before the dialog opens, ahead of the isChangeUser and
        // isChangeNotifi checks made when it returns.
        users.saveSelectedUserToOld()
        val dialog = DialogAddUser.newInstance(users.selectedUser, object : DialogAddUser.onCreatedUser {

            override fun createdUser(model:Users.UserModel?) {
                if(model==null){
                    // Deletion: on success the alarm is cancelled, users is saved, the selection
                    // is reset with registration time 0, and the screen is redrawn for whatever
                    // profile users then reports as selected. On failure only an error toast is
                    // shown.
                    if(users.removeUser( users.getPositionUserFromRegTime(users.selectedUser.regTimeInMillis))){
                        setNotification(false, users.selectedUser)
                        users.saveBaseForce()
                        users.setCurrentUserRegTime(0L)

                        (user_list.adapter as SpinnerAdapter).notifyDataSetChanged()
                        c_birth.set(users.selectedUser.b_year, users.selectedUser.b_month, users.selectedUser.b_day,
                                users.selectedUser.b_hours, users.selectedUser.b_minutes)
                        showDate()
                        Toast.makeText(baseContext, R.string.delelte_user_comlite, Toast.LENGTH_SHORT).show()
                        return
                    }else{
                        Toast.makeText(this@BiorhythmsActivity, R.string.error_remove_user, Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // The rest of the update runs only when isChangeUser holds. The alarm is
                // reset only when isChangeNotifi reports a change.
                if (users.isChangeUser(model)) {
                    if (users.isChangeNotifi(model)) {
                        setNotification(model.notification, model)
                    }

                    users.saveBaseForce()

                    (user_list.adapter as SpinnerAdapter).notifyDataSetChanged()
                    c_birth.set(users.selectedUser.b_year, users.selectedUser.b_month, users.selectedUser.b_day,
                            users.selectedUser.b_hours, users.selectedUser.b_minutes)
                    showDate()

                    // A profile tied to a widget sends that widget an update broadcast, so it
                    // shows the edited data.
                    if(model.widget_life_birthID!=-1){
                        val intent = Intent(this@BiorhythmsActivity, Widget::class.java)
                        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(model.widget_life_birthID))
                        val pendingIntent = PendingIntent.getBroadcast(this@BiorhythmsActivity, model.widget_life_birthID,
                                intent, 0)
                        try {
                            pendingIntent.send()

                        } catch (e: PendingIntent.CanceledException) {
                            e.printStackTrace()
                        }

                    }

                    // The compare list is rebuilt because the selected profile's curves have
                    // changed.
                    refreshCompare(currentIndex)
                    Toast.makeText(baseContext, R.string.save_compleate, Toast.LENGTH_SHORT).show()
                }
            }

        })
        try {
            dialog.show(fragmentManager, "DialogAddUser")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the scroll limits to x 0..LEN_DAY-1 and y 100..-100, and shows width_chart days on each
     * side of the centre; e.g. LEN_DAY 60 and width_chart 7 give a maximum of 0..59 and a current
     * window of 23..37.
     */
    fun reCalChart() {
        lineChartView.maximumViewport = Viewport(0f, 100f, (LEN_DAY - 1).toFloat(), -100f)
        lineChartView.currentViewport = Viewport((LEN_DAY / 2 - width_chart), 100f, (LEN_DAY / 2 + width_chart), -100f)
    }

    /**
     * Applies preferences to the chart: right-axis labels, note visibility, and each curve's
     * colour on its line, caption and gauge. With ID_TRI 1 the tick at raw 0 reads 50%, -100 reads
     * 0% and 100 reads 100%, matching the (y + 100) / 2 scale in updateData.
     */
    fun refreshSetting() {
        if (sharedPreferences.getInt("ID_TRI", 0) != 1) {
            list_datePers[0].setLabel("0%")
            list_datePers[1].setLabel("50%")
            list_datePers[2].setLabel("100%")
            list_datePers[3].setLabel("-50%")
            list_datePers[4].setLabel("-100%")

        } else {
            list_datePers[0].setLabel("50%")
            list_datePers[1].setLabel("75%")
            list_datePers[2].setLabel("100%")
            list_datePers[3].setLabel("25%")
            list_datePers[4].setLabel("0%")
        }

        // ID_SSN controls whether the notes text is shown; it is shown by default.
        t_note.visibility = if (sharedPreferences.getBoolean("ID_SSN", true)) View.VISIBLE else View.GONE


        linePhy.setColor(sharedPreferences.getInt("ID_COLOR_PHY", ContextCompat.getColor(this, R.color.line_color_phy)))
        (findViewById<View>(R.id.textView5) as TextView).setTextColor(sharedPreferences.getInt("ID_COLOR_PHY", ContextCompat.getColor(this, R.color.line_color_phy)))
        pBar_phy.setColor(sharedPreferences.getInt("ID_COLOR_PHY", ContextCompat.getColor(this, R.color.line_color_phy)))

        lineInntd.setColor(sharedPreferences.getInt("ID_COLOR_INNT", ContextCompat.getColor(this, R.color.line_color_intt)))
        (findViewById<View>(R.id.textView3) as TextView).setTextColor(sharedPreferences.getInt("ID_COLOR_INNT", ContextCompat.getColor(this, R.color.line_color_intt)))
        pBar_intt.setColor(sharedPreferences.getInt("ID_COLOR_INNT", ContextCompat.getColor(this, R.color.line_color_intt)))

        lineEmo.setColor(sharedPreferences.getInt("ID_COLOR_EMO", ContextCompat.getColor(this, R.color.line_color_emo)))
        (findViewById<View>(R.id.textView4) as TextView).setTextColor(sharedPreferences.getInt("ID_COLOR_EMO", ContextCompat.getColor(this, R.color.line_color_emo)))
        pBar_emo.setColor(sharedPreferences.getInt("ID_COLOR_EMO", ContextCompat.getColor(this, R.color.line_color_emo)))

        lineAvg.setColor(sharedPreferences.getInt("ID_COLOR_AVG", ContextCompat.getColor(this, R.color.line_color_overAll)))
        (findViewById<View>(R.id.textView7) as TextView).setTextColor(sharedPreferences.getInt("ID_COLOR_AVG", ContextCompat.getColor(this, R.color.line_color_overAll)))
        pBar_overall.setColor(sharedPreferences.getInt("ID_COLOR_AVG", ContextCompat.getColor(this, R.color.line_color_overAll)))

        // invalidate redraws with the new colours and labels, and updateData then feeds the gauges
        // again in the chosen scale.
        lineChartView.invalidate()
        updateData(currentIndex)
    }

    /**
     * Below API 16 the call falls back to startActivity, so requestCode and options are dropped
     * and no result comes back.
     */
    fun startActivityForResultCompat(intent: Intent, requestCode: Int, options: Bundle?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, requestCode, options)
        } else {
            startActivity(intent)
        }
    }

    /**
     * The three curves; each maps to a period in the companion object and to a note resource
     * prefix in findNote.
     */
    enum class TypeBiorhy {
        PHY, EMO, INTT
    }

    companion object {

        /**
         * Periods in days: 23 for physical, 28 for emotional and 33 for intellectual.
         */
        private val PHY_DAY = 23
        private val EMO_DAY = 28
        private val INTT_DAY = 33

        /**
         * Value of a curve in -100..100 at a minute offset from birth, computed as 100 * sin(2π *
         * minute / (period * 1440)). Example: PHY at 8280 minutes, a quarter of 23 days, gives
         * 100; at 16560 it gives about 0; a negative minute gives the negated value.
         */
        fun getBioRirhyMinutes(minute: Int, type: TypeBiorhy): Float {

            when (type) {
                BiorhythmsActivity.TypeBiorhy.PHY ->
                    return (Math.sin(minute * (2 * Math.PI) / (PHY_DAY * 1440)) * 100).toFloat()
                BiorhythmsActivity.TypeBiorhy.EMO ->
                    return (Math.sin(minute * (2 * Math.PI) / (EMO_DAY * 1440)) * 100).toFloat()
                BiorhythmsActivity.TypeBiorhy.INTT ->
                    return (Math.sin(minute * (2 * Math.PI) / (INTT_DAY * 1440)) * 100).toFloat()
            }
        }

        /**
         * Whole minutes from birth to a reference time, which is selectedTime when it is positive
         * and now otherwise. Each timestamp is cut to whole minutes before subtracting, so a birth
         * at 10:00:59 and a reference at 10:01:00 count as 1 minute.
         */
        fun getMinutes(birth: Long, now: Long, selectedTime: Long): Int {

            val calendar = Calendar.getInstance()
            if (selectedTime > 0) {
                calendar.timeInMillis = selectedTime
            } else {
                calendar.timeInMillis = now
            }
            val referenceMinutes = calendar.timeInMillis / (1000 * 60)
            calendar.timeInMillis = birth
            val birthMinutes = calendar.timeInMillis / (1000 * 60)
            // The Long difference is narrowed to Int for the callers.
            return (referenceMinutes - birthMinutes).toInt()

        }

        /**
         * True when the curve changes sign between this minute and the same minute one day later.
         * Both comparisons are strict, so a value of exactly 0 at either end does not count as a
         * crossing.
         */
        fun checkCriticalDayMinute(minute: Int, type: TypeBiorhy): Boolean {
            val firstPerc = getBioRirhyMinutes(minute, type)
            val twoiPerc = getBioRirhyMinutes(minute + 1440, type)
            // Example: PHY at day 11 (15840 minutes) gives about 13.6 and day 12 gives about
            // -13.6, so that day counts as a crossing.
            return firstPerc > 0f && twoiPerc < 0f || firstPerc < 0f && twoiPerc > 0f
        }

        /**
         * Classifies a day for the notes: 1 when the curve crosses zero within the following 1440
         * minutes, otherwise 2 when it is positive and 0 when it is zero or negative. findNote
         * puts this number into the resource name.
         */
        fun checkStateOfDayMinute(minute: Int, type: TypeBiorhy): Int {

            if (checkCriticalDayMinute(minute, type)) return 1
            val bioRirhyPers = getBioRirhyMinutes(minute, type)
            return if (bioRirhyPers > 0) 2 else 0
        }
    }


}
