/*
 * Compares the biorhythms of two people over a window of LEN_DAY days centred on a chosen date, as
 * a line chart plus four circular progress bars. onCreate reads both users, the window length, the
 * selected index, the centre date and the colours from the intent. It then fills the shared point
 * and axis lists with generationBioData, builds the chart over those same lists in
 * InitialLineData, and pushes the selected day into the bars with updateData. The Line objects
 * wrap the lists themselves, so the lists must be filled before the lines are built. Tapping a day
 * line on the chart moves the selection, and the delete button ends the activity with the compare
 * ID as its result code.
 */
package ua.dalmetix.biorhythms.activity

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_compare.*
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
import ua.dalmetix.biorhythms.BiorhythmsActivity
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.views.Users

/**
 * Handles both floating buttons through onClick and keeps all chart data in the list fields below.
 */
class Compare : AppCompatActivity(), View.OnClickListener {
    companion object {
    }

    private lateinit var lineAvg: Line
    private lateinit var linePhy: Line
    private lateinit var lineInntd: Line
    private lateinit var lineEmo: Line
    /**
     * Half-width of the visible viewport in x units (one unit per day); it stays 0 if the
     * orientation is neither landscape nor portrait.
     */
    private var width_chart = 0f
    private var c_phy:Int=0
    private var c_emo:Int=0
    private var c_innt:Int=0
    private var c_total:Int=0
    /**
     * Number of days in the window, replaced by the LEN_DAY extra; the centre index is LEN_DAY /
     * 2, so 61 gives 30.
     */
    private var LEN_DAY = 61
    /**
     * Index into the point lists of the day shown in the bars; it is updated on every axis-line
     * tap.
     */
    private var currentIndex:Int=30
    private lateinit var user_date:Calendar
    private lateinit var userCompare_date:Calendar
    private lateinit var toDay:Calendar
    /**
     * In each list the element at index i has x = i, so one index addresses the same day in every
     * list.
     */
    private val list_overallValue = ArrayList<PointValue>()
    private val list_phyPoint = ArrayList<PointValue>()
    private val list_InntPoint = ArrayList<PointValue>()
    private val list_emoPoint = ArrayList<PointValue>()
    private val list_dateDay = ArrayList<AxisValue>()
    private val list_dateDayWeek = ArrayList<AxisValue>()
    private val list_datePers = ArrayList<AxisValue>()
    private val list_dateMonth = ArrayList<BackgroundValue>()
    private lateinit var user:Users.UserModel
    private lateinit var userCompare:Users.UserModel

    /**
     * Expects generationBioData to have filled the point lists, because each Line keeps a
     * reference to its list.
     */
    private fun InitialLineData(chartTop: LineChartView) {
        lineAvg = Line(list_overallValue).setColor(c_total).setCubic(true)
        lineAvg.setPointRadius(1)

        linePhy = Line(list_phyPoint).setColor(c_phy).setCubic(true)
        linePhy.setPointRadius(1)

        lineEmo = Line(list_emoPoint).setColor(c_emo).setCubic(true)
        lineEmo.setPointRadius(1)

        lineInntd = Line(list_InntPoint).setColor(c_innt).setCubic(true)
        lineInntd.setPointRadius(1)


        val lines = ArrayList<Line>()
        lines.add(lineAvg)
        lines.add(linePhy)
        lines.add(lineEmo)
        lines.add(lineInntd)

        // Right-hand percentage labels matching the 0..100 y range; the 50% line is drawn thicker.
        // Each call appends five more values, and onCreate calls this only once.
        list_datePers.add(AxisValue(50f).setLabel("50%" ).setStrokeWidth(3))
        list_datePers.add(AxisValue(75f).setLabel("75%"))
        list_datePers.add(AxisValue(100f).setLabel("100%"))
        list_datePers.add(AxisValue(25f).setLabel("25%"))
        list_datePers.add(AxisValue(0f).setLabel("0%" ))
        val data = LineChartData(lines)
        data.setAxisXTop(Axis(list_dateDay).setHasLines(true))
        data.setBackgroundLine(Background(list_dateMonth))
        data.setAxisXBottom(Axis(list_dateDayWeek).setHasLines(false))
        data.setAxisYRight(Axis(list_datePers)
                .setHasLines(true)
                .setMaxLabelChars(5)
                .setHasSeparationLine(false)
        )


        chartTop.setLineChartData(data)

        //set selected listener.
        chartTop.setOnAxisLineTouchListener(object : LineChartOnAxisLineSelect {
            override fun onValueDeselected() {}
            // pointIndex is the day index, so it can be used directly with updateData and stored
            // as currentIndex.
            override fun onAxisLineSelected(lineIndex: Int, pointIndex: Int, axisValue: AxisValue) {
                // Clears any earlier selection so that only the tapped day stays highlighted.
                for (value in list_dateDay) {
                    value.setSelect(false)
                }
                axisValue.setSelect(true)
                updateData(pointIndex)
                currentIndex=pointIndex
            }
        })
        // Turns off automatic viewport fitting so the viewports set in reCalChart are kept.
        chartTop.setViewportCalculationEnabled(false)
        reCalChart()
        chartTop.setZoomEnabled(false)

        chartTop.setDataAnimationListener(object : ChartAnimationListener {
            override fun onAnimationStarted() {}
            // When an animated data change ends, the bars jump to the centre day and the view
            // scrolls back to centre on it.
            override fun onAnimationFinished() {

                updateData(LEN_DAY / 2)

                lineChartView.setCurrentViewportWithAnimation(Viewport(LEN_DAY / 2 - width_chart, 100f, LEN_DAY / 2 + width_chart, 0f))
            }
        })

        chartTop.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL)
        chartTop.setContainerScrollOneDirect(true)
    }

    /*
    Генерация данных
    date - день, на который нужно получить данные
    isAnimation - есть ли анимация
    */
    private fun generationBioData(date: Calendar, isAnimation: Boolean, duration: Long = 300) {
        // Offset from the first day to the centre; for LEN_DAY 61, n is 30, so the window runs
        // from date − 30 to date + 30.
        var n=LEN_DAY/2
        list_dateDay.clear()
        list_dateMonth.clear()
        list_dateDayWeek.clear()
        // A non-animated call rebuilds the point lists from scratch. An animated call only
        // retargets existing points, so it needs the lists to already hold LEN_DAY points from an
        // earlier non-animated call.
        if (!isAnimation) {
            list_overallValue.clear()
            list_emoPoint.clear()
            list_InntPoint.clear()
            list_phyPoint.clear()
            lineChartView.cancelDataAnimation()
        }

        val temp = (date.clone() as Calendar)
        temp.add(Calendar.DATE, -n)
        // Each day is sampled at 12:00, so every point stands for midday of its date.
        temp.set(Calendar.HOUR_OF_DAY, 12)
        temp.set(Calendar.MINUTE,0)
        // Minutes from each birth moment to the first sampled noon; day i adds i * 1440 minutes.
        var minutes_up=BiorhythmsActivity.getMinutes(user_date.timeInMillis, temp.timeInMillis, 0)
        var minutes_dw=BiorhythmsActivity.getMinutes(userCompare_date.timeInMillis, temp.timeInMillis, 0)

        for (i in 0 until LEN_DAY) {

            // (100 + v) / 2 shifts and halves each raw value, e.g. v = 40 gives 70, v = −100 gives
            // 0 and v = 100 gives 100.
            val phy_up=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_up + i * 1440, BiorhythmsActivity.TypeBiorhy.PHY)) / 2
            val intt_up=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_up + i * 1440, BiorhythmsActivity.TypeBiorhy.INTT)) / 2
            val emo_up=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_up + i * 1440, BiorhythmsActivity.TypeBiorhy.EMO)) / 2
            val phy_dw=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_dw + i * 1440, BiorhythmsActivity.TypeBiorhy.PHY)) / 2
            val intt_dw=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_dw + i * 1440, BiorhythmsActivity.TypeBiorhy.INTT)) / 2
            val emo_dw=(100 + BiorhythmsActivity.getBioRirhyMinutes(minutes_dw + i * 1440, BiorhythmsActivity.TypeBiorhy.EMO)) / 2
            // Match score equals 100 minus the absolute gap between the two people: 70 and 40 give
            // 70, and equal values give 100.
            val res_phy= 100 - (Math.max(phy_up, phy_dw) - Math.min(phy_up, phy_dw))
            val res_intt= 100 - (Math.max(intt_up, intt_dw) - Math.min(intt_up, intt_dw))
            val res_emo= 100 - (Math.max(emo_up, emo_dw) - Math.min(emo_up, emo_dw))
            val temp_cross= i.toFloat()
            if (isAnimation) {
                list_phyPoint[i].setTarget(list_phyPoint[i].x,res_phy)
                list_InntPoint[i].setTarget(list_InntPoint[i].x,res_intt)
                list_emoPoint[i].setTarget(list_emoPoint[i].x,res_emo)
                // Overall is the plain mean of the three scores. Every list shares the same x for
                // index i, so taking x from the emo point is equivalent.
                list_overallValue[i].setTarget(list_emoPoint[i].x, (res_phy + res_intt + res_emo) / 3)
            } else {
                list_phyPoint.add(PointValue(temp_cross, res_phy))
                list_InntPoint.add(PointValue(temp_cross, res_intt))
                list_emoPoint.add(PointValue(temp_cross, res_emo))
                list_overallValue.add(PointValue(temp_cross, (res_phy + res_intt + res_emo) / 3))
            }

            // The top axis shows the day of the month, and the centre day starts out selected.
            val value = AxisValue((i.toFloat())).setLabel("" + temp.get(Calendar.DAY_OF_MONTH))
            if (i == n) {
                value.setSelect(true)
            }

            // Tags the day with its noon timestamp and with minutes_up moved back 720 minutes,
            // which is the user's minute count at that day's midnight.
            value.setTags(temp.getTimeInMillis(), minutes_up + i * 1440-((24*60)/2))
            list_dateDay.add(value)

            list_dateDayWeek.add(AxisValue(i.toFloat()).setLabel(temp.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())))

            // A month band closes on the last day of each month or on the last index. Bands
            // alternate between two colours by how many bands already exist, so neighbouring
            // months differ.
            if (temp.getActualMaximum(Calendar.DAY_OF_MONTH) == temp.get(Calendar.DAY_OF_MONTH) || i == LEN_DAY - 1) {
                list_dateMonth.add(BackgroundValue(i.toFloat()).setLabel(temp.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()))
                        .setColor(Color.parseColor(if (list_dateMonth.size % 2 == 0) "#3e3e4b" else "#32323d")))
            }
            // Advances to the next noon for the following index.
            temp.add(Calendar.DATE, 1)

        }

        // Starts the animation only after every point has its target.
        if (isAnimation) {
            lineChartView.startDataAnimation(duration)
        }
    }

    /*
    Обновление данных всех круговых шкал
    day - день, на который нужно получить данные
    */
    private fun updateData(day: Int) {
        // day must lie in 0 until LEN_DAY; the y values are already 0..100 scores, so they go
        // straight to the bars.
        pBar_phy.setProgressWithAnimation(list_phyPoint[day].y)
        pBar_emo.setProgressWithAnimation(list_emoPoint[day].y)
        pBar_intt.setProgressWithAnimation(list_InntPoint[day].y)
        pBar_overall.setProgressWithAnimation(list_overallValue[day].y)
    }

    override fun onClick(v: View?) {
        // Back leaves the RESULT_OK set in onCreate. Delete replaces it with the ID_COMPARE extra
        // as the result code, or −1 if that extra is absent.
        when (v?.id) {
            R.id.fab_back -> {
                onBackPressed()
            }
            R.id.fab_del -> {
                setResult(intent.getIntExtra("ID_COMPARE",-1))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compare)
        // Default result, kept unless the delete button overrides it.
        setResult(RESULT_OK)

        user=intent.getSerializableExtra("ID_USER") as Users.UserModel
        userCompare=intent.getSerializableExtra("ID_USERCOMPARE") as Users.UserModel
        LEN_DAY=intent.getIntExtra("LEN_DAY", 61)
        currentIndex=intent.getIntExtra("currentIndex", 30)
        // b_month is passed straight in, and GregorianCalendar counts months from 0 (0 is
        // January).
        user_date=GregorianCalendar(user.b_year, user.b_month, user.b_day, user.b_hours, user.b_minutes)
        userCompare_date=GregorianCalendar(userCompare.b_year, userCompare.b_month, userCompare.b_day, userCompare.b_hours, userCompare.b_minutes)
        // Centre date of the window, handed to generationBioData.
        toDay=intent.getSerializableExtra("V_DATE") as Calendar

        // Line colours come from the intent, with the app's colour resources as defaults. Each
        // label and bar gets the colour of its matching line.
        c_phy=intent.getIntExtra("C_PHY",ContextCompat.getColor(this, R.color.colorPhy))
        c_emo=intent.getIntExtra("C_EMO",ContextCompat.getColor(this, R.color.colorEmo))
        c_innt=intent.getIntExtra("C_INNT",ContextCompat.getColor(this, R.color.colorInnt))
        c_total=intent.getIntExtra("C_TOTAL",ContextCompat.getColor(this, R.color.colorTotal))
        textView5.setTextColor(c_phy)
        pBar_phy.color=c_phy
        textView3.setTextColor(c_innt)
        pBar_intt.color=c_innt
        textView4.setTextColor(c_emo)
        pBar_emo.color=c_emo
        textView7.setTextColor(c_total)
        pBar_overall.color=c_total

        user_s.setText(user.name)
        user_s_date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(user_date.time))
        user_w.setText(userCompare.name)
        user_w_date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(userCompare_date.time))

        fab_del.setOnClickListener(this)
        fab_back.setOnClickListener(this)

        // Picks the visible half-width from a dimension resource depending on orientation.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width_chart = resources.getDimension(R.dimen.length_chart_side)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width_chart = resources.getDimension(R.dimen.length_chart_bot)
        }
        // The order matters: the lists must be filled before InitialLineData wraps them, and
        // updateData reads them at currentIndex, which must fall inside 0 until LEN_DAY.
        generationBioData(toDay,false)
        InitialLineData(lineChartView)
        updateData(currentIndex)
    }

    fun reCalChart() {
        // The maximum viewport spans every day (x from 0 to LEN_DAY − 1) and y from 100 down to 0.
        // The current one is centred on LEN_DAY / 2 using integer division, so LEN_DAY 61 with
        // width_chart 7 shows x from 23 to 37.
        lineChartView.setMaximumViewport(Viewport(0f, 100f, LEN_DAY.toFloat() - 1, 0f))
        lineChartView.setCurrentViewport(Viewport(LEN_DAY / 2 - width_chart, 100f, LEN_DAY / 2 + width_chart, 0f))
    }
}
