/*
 * Shows a biorhythm chart for a birth date picked in a date panel: a window of dayCount days
 * centred on today, with PHY, EMO, INTT and average curves scaled to 0..100. onCreate reads the
 * theme, day count and curve colours from intent extras and shows only the date panel at first.
 * The apply button in onClick calls updateDate, which runs populateData to rebuild the shared
 * point and axis lists, then setupChart to wrap them in chart lines and axes. showDay reads those
 * same lists by index to set four progress indicators and a text built from raw resources, so
 * populateData must fill them before setupChart or showDay runs. Touching a day on the top axis,
 * or the end of the chart's data animation, calls showDay for that day.
 */
package ua.dalmetix.biorhythms.activity

import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Background
import lecho.lib.hellocharts.model.BackgroundValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator

import android.support.v7.app.AppCompatActivity

import ua.dalmetix.biorhythms.databinding.ActivityQuickBioBinding
import ua.dalmetix.biorhythms.databinding.ContentQuickBioBinding

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.view.LineChartView

import ua.dalmetix.biorhythms.BiorhythmsActivity
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.tool.StaticMetod

class QuickBio: AppCompatActivity(), View.OnClickListener {

    /**
     * Curve colours read from intent extras in onCreate, with resource colours as defaults; they
     * also tint the matching text and progress views.
     */
    private var phyColor: Int = 0
    private var emoColor: Int = 0
    private var inntColor: Int = 0
    private var totalColor: Int = 0

    /**
     * Chart lines built by setupChart over the point lists below; they are kept as fields and also
     * placed in the chart data.
     */
    private  lateinit var lineAvg:            Line
    private  lateinit var linePhy:            Line
    private  lateinit var lineEmo:            Line
    private  lateinit var lineInntd:          Line
    /**
     * Half the number of days the chart shows across its width. It is computed when the data
     * animation finishes and is zero until then.
     */
    private  var         visibleHalfWidth:    Float = 0.0F

    private lateinit var binding: ActivityQuickBioBinding
    private lateinit var scrollBinding: ContentQuickBioBinding

    /**
     * onCreate replaces dayCount with the LEN_DAY extra. With 61 days the middle index dayCount /
     * 2 is 30, which is the default of selectedIndex; after that, selectedIndex holds the day last
     * touched on the top axis.
     */
    private var     dayCount:        Int = 61
    private var     selectedIndex:  Int = 30
    /**
     * Shared by populateData, setupChart and showDay. Element i of each point list, and of
     * dayValues and weekdayValues, belongs to day i of the range, with x equal to i. monthValues
     * holds one entry for each month end or range end.
     */
    private val     avgPoints     = ArrayList<PointValue>()
    private val     phyPoints     = ArrayList<PointValue>()
    private val     inntPoints    = ArrayList<PointValue>()
    private val     emoPoints     = ArrayList<PointValue>()
    private val     dayValues     = ArrayList<AxisValue>()
    private val     weekdayValues = ArrayList<AxisValue>()
    private val     yAxisValues   = ArrayList<AxisValue>()
    private val     monthValues   = ArrayList<BackgroundValue>()

    @SuppressLint("RestrictedApi")
    private fun setupChart(lineChart: LineChartView ){

        // Theme colour for the axis labels, resolved from the chartColor attribute of the current
        // theme.
        val colorPrim:Int  = StaticMetod.resolveAttr(
            this.theme, R.attr.chartColor).data

        // *** lines ***

        var line = Line(avgPoints)
        // Each curve is cubic with points of radius 1 and draws from the list populateData filled,
        // so the lists must already hold dayCount points.
        line.setColor(totalColor).setCubic(true).setPointRadius(1)
        lineAvg = line

        line = Line(phyPoints)
        line.setColor(phyColor).setCubic(true).setPointRadius(1)
        linePhy = line

        line = Line(emoPoints)
        line.setColor(emoColor).setCubic(true).setPointRadius(1)
        lineEmo = line

        line = Line(inntPoints)
        line.setColor(inntColor).setCubic(true).setPointRadius(1)
        lineInntd = line

        // invisible line spanning 0..100
        val zeroPoints     = ArrayList<PointValue>()
        zeroPoints.add(PointValue(0F, 0F))
        zeroPoints.add(PointValue(0F, 100F))
        val lineZero = Line(zeroPoints)
        lineZero.setColor(Color.TRANSPARENT).setCubic(false).setPointRadius(0)

        val lines = ArrayList<Line>()
        lines.add(lineAvg)
        lines.add(linePhy)
        lines.add(lineEmo)
        lines.add(lineInntd)
        lines.add(lineZero)

        // *** Y axis ***
        yAxisValues.clear()
        // Y labels sit at every quarter of the 0..100 scale. The 50% line gets stroke width 3; it
        // marks where a raw curve value of zero lands after populateData's (v + 100) / 2 scaling.
        yAxisValues.add(AxisValue(50.0F).setLabel("50%").setStrokeWidth(3).setLabelColor(colorPrim))
        yAxisValues.add(AxisValue(75.0F).setLabel("75%").setLabelColor(colorPrim))
        yAxisValues.add(AxisValue(100.0F).setLabel("100%").setLabelColor(colorPrim))
        yAxisValues.add(AxisValue(25.0F).setLabel("25%").setLabelColor(colorPrim))
        yAxisValues.add(AxisValue(0F).setLabel("0%").setLabelColor(colorPrim))

        // The top axis shows day numbers with grid lines, the bottom axis the short weekday names,
        // the background the month bands, and the right axis the percent labels.
        val data: LineChartData = LineChartData(lines)
        data.setAxisXTop(Axis(dayValues).setHasLines(true))
        data.getAxisXTop().setTextColor(colorPrim)
        data.setBackgroundLine(Background(monthValues))
        // Month labels take the current text colour of the description view, not the theme
        // attribute.
        data.getBackgroundLine().setTextColor( scrollBinding.textDescription.getCurrentTextColor() )
        data.setAxisXBottom(Axis(weekdayValues).setHasLines(false) )
        data.getAxisXBottom().setTextColor(colorPrim)
        data.setAxisYRight(Axis(yAxisValues).setHasLines(true).setMaxLabelChars(5).setHasSeparationLine(false))
        data.getAxisYRight().setTextColor(colorPrim)
        lineChart.setLineChartData(data)

        lineChart.setOnAxisLineTouchListener( object : lecho.lib.hellocharts.listener.LineChartOnAxisLineSelect            {
            override fun onValueDeselected() {
            }
            override fun onAxisLineSelected(lineIndex: Int, pointIndex: Int, value: AxisValue) {
                // Only one day stays marked: every day value is cleared before the touched one is
                // set. Then that day is shown and its index remembered.
                for (ii: AxisValue in dayValues) { ii.setSelect(false) }
                value.setSelect(true)
                showDay(pointIndex)
                selectedIndex  = pointIndex
            }
        })

        // With automatic viewport calculation off, the viewports set below alone decide the
        // visible range.
        lineChart.setViewportCalculationEnabled(false)

        lineChart.setZoomEnabled(false)
        // The first view covers 30 days around the middle index, x from dayCount / 2 - 15 to
        // dayCount / 2 + 15, and y from 100 down to -100. With 61 days, x runs from 15.5 to 45.5.
        scrollBinding.lineChartView.setCurrentViewport( Viewport( dayCount /2f -15f, 100F, dayCount /2f + 15f, -100F))
        lineChart.setDataAnimationListener( object :            lecho.lib.hellocharts.animation.ChartAnimationListener{
            override fun onAnimationStarted() {
            }
            override fun onAnimationFinished() {
                // When the data animation ends, the middle day is shown and the view narrows to as
                // many days as fit at 40 dp each. Example: a 1080 px wide chart at density 3 gives
                // 1080 / 120 = 9 days, so visibleHalfWidth is 4.5 and, with 61 days, x runs from
                // 25.5 to 34.5.
                showDay(dayCount /2)
                // open chart in selected day
                visibleHalfWidth = scrollBinding.lineChartView.getWidth() / (resources.displayMetrics.density * 40.0F) / 2.0F
                scrollBinding.lineChartView.setCurrentViewportWithAnimation( Viewport(dayCount /2f - visibleHalfWidth, 100F, dayCount /2f + visibleHalfWidth, -100F));
            }
        })
        // Lets the container around the chart scroll vertically.
        lineChart.setContainerScrollEnabled( true, ContainerScrollType.VERTICAL )
        lineChart.setContainerScrollOneDirect(true)
    }

    private fun animateButtonIn() {
        // The back button starts invisible and 200 px left of its place. After 500 ms it fades in
        // and slides back over 1.5 s, slowing towards the end.
        with(binding.fabBack) {
            alpha = 0f
            translationX = -200f

            animate().apply {

                interpolator = DecelerateInterpolator()
                duration = 1500L
                alpha(1f)
                translationX(0f)
                startDelay = 500L
                start()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateDate(){

        // The picker's month is zero-based, like GregorianCalendar's month argument, so it passes
        // through unchanged. The time of day is midnight.
        val date = GregorianCalendar( scrollBinding.datePicker.getYear(),
                                      scrollBinding.datePicker.getMonth(),
                                      scrollBinding.datePicker.getDayOfMonth())

        // The pattern starts with a space, which separates the date from the dateLabel string it
        // is appended to.
        val sdf: DateFormat = SimpleDateFormat(" dd MMM yyyy")
        scrollBinding.textDate.text = getString(R.string.dateLabel) + sdf.format(date.time)

        // The axis days always run from half the days before now. The picked date only enters
        // through the minute offset.
        populateData( Calendar.getInstance(), date, false, 300L)

        // The data animation is started on the chart before setupChart sets the new data and its
        // animation listener. showDay then fills the indicators for the middle day at once.
        scrollBinding.lineChartView.startDataAnimation(250)
        setupChart(scrollBinding.lineChartView)
        showDay(dayCount /2)
    }

    @SuppressLint("DiscouragedApi")
    private fun getOverallText(bioY: Float): String? {
        // The value is truncated, so 74.9 becomes 74 and picks bio_overall_2. Any truncated value
        // outside 0..100 falls to bio_overall_0, the same text as 0..24.
        val biovalue = bioY.toInt()
        return when (biovalue) {
            in 0..24   -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_overall_0", "raw", packageName ))
            in 25..49  -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_overall_1", "raw", packageName ))
            in 50..74  -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_overall_2", "raw", packageName ))
            in 75..100 -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_overall_3", "raw", packageName ))
            else       -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_overall_0", "raw", packageName))
        }
    }

    @SuppressLint("DiscouragedApi")
    private fun getBiorhythmText(dayMinuts: Int, biorhy: TypeBiorhy): String? {
        // The state returned for the minute offset becomes the suffix of a raw resource name, so
        // bio_phy_, bio_emo_ and bio_intt_ files must exist for every state it can return.
        // getIdentifier returns 0 when no resource has that name.
        val biovalue = BiorhythmsActivity.checkStateOfDayMinute(dayMinuts, biorhy)
        return when (biorhy) {
            TypeBiorhy.PHY  -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_phy_" + biovalue, "raw", packageName))
            TypeBiorhy.EMO  -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_emo_" + biovalue, "raw", packageName))
            TypeBiorhy.INTT -> StaticMetod.readRawTextFile(this, resources.getIdentifier("bio_intt_" + biovalue, "raw", packageName))
        }
    }

    /**
     * Fills the point, day, weekday and month lists for dayCount days, the first one dayCount / 2
     * days before dateStart. With update false the lists are rebuilt; with update true the existing
     * points are changed in place and animated over duration.
     */
    private  fun populateData( dateStart: Calendar,
                               birthDate: Calendar,
                               update:          Boolean,
                               duration:        Long ) {
        // half is the index of dateStart itself; day 0 lies half days before it.
        val half = dayCount /2

        // colors for header
        val colorEven:Int  = StaticMetod.resolveAttr(
            this.theme, R.attr.monthColorEven).data
        // Month bands alternate between these two theme colours, and colorPrim colours the day
        // numbers.
        val colorOdd:Int   = StaticMetod.resolveAttr(
            this.theme, R.attr.monthColorOdd).data
        val colorPrim:Int  = StaticMetod.resolveAttr(
            this.theme, R.attr.chartColor).data

        dayValues.clear()
        monthValues.clear()
        weekdayValues.clear()

        // A full rebuild empties the point lists and stops any running data animation. An update
        // keeps the points and sets their targets below, so the lists must already hold dayCount
        // points from an earlier rebuild, or indexing fails.
        if (!update ) {
            avgPoints.clear()
            emoPoints.clear()
            inntPoints.clear()
            phyPoints.clear()
            scrollBinding.lineChartView.cancelDataAnimation()
        }

        // Working on a clone leaves the caller's calendar unchanged. Setting noon means each point
        // is taken at midday of its day.
        val dayStart = dateStart.clone() as Calendar
        dayStart.add(Calendar.DATE, -half)
        dayStart.set(Calendar.HOUR_OF_DAY, 12)
        dayStart.set(Calendar.MINUTE, 0)

        // dayMinuts is the minute offset of day 0's noon from the birth date, as getMinutes gives
        // it; each later day adds 1440 minutes.
        val dayMinuts = BiorhythmsActivity.getMinutes(birthDate.timeInMillis, dayStart.timeInMillis,0)

        for (index in 0 until dayCount) {

            val minutes = dayMinuts + index * (24 * 60)
            // Each curve value v is scaled by (v + 100) / 2, so -100 maps to 0, 0 to 50 and 100 to
            // 100. The average curve is the mean of the three scaled values.
            val phyY = (BiorhythmsActivity.getBioRirhyMinutes(minutes, TypeBiorhy.PHY) +100F )/2F
            val inntY = (BiorhythmsActivity.getBioRirhyMinutes(minutes, TypeBiorhy.INTT) +100F )/2F
            val emoY = (BiorhythmsActivity.getBioRirhyMinutes(minutes, TypeBiorhy.EMO) +100F )/2F
            val month:            BackgroundValue

            if (update) {
                // In update mode x is kept and only y is targeted, so startDataAnimation below
                // moves the points from their old heights.
                phyPoints[index].setTarget(phyPoints[index].getX() , phyY)
                inntPoints[index].setTarget(inntPoints[index].getX(), inntY)
                emoPoints[index].setTarget(emoPoints[index].getX() , emoY)
                avgPoints[index].setTarget(emoPoints[index].getX() , (phyY + emoY + inntY)/3F)
            }
            else {
                phyPoints.add(     PointValue(index.toFloat(), phyY))
                inntPoints.add(    PointValue(index.toFloat(), inntY))
                emoPoints.add(     PointValue(index.toFloat(), emoY))
                avgPoints.add(     PointValue(index.toFloat(), (phyY + emoY + inntY)/3F))
            }

            // Day labels show the day of the month. Both tags are read back later, and showDay
            // casts the second one to Int.
            val value = AxisValue(index.toFloat()).setLabelColor(colorPrim).setLabel(""+ dayStart.get(Calendar.DAY_OF_MONTH) )

            // The day at index half, the middle of the range, starts out marked.
            if (index == half) value.setSelect(true)
            // keep the day's time and its minute offset shifted back by half a day
            value.setTags(dayStart.timeInMillis, minutes-12*60 )

            dayValues.add(value)

            weekdayValues.add( AxisValue(index.toFloat()).setLabel(
                    dayStart.getDisplayName(
                        Calendar.DAY_OF_WEEK,
                        Calendar.SHORT,
                        Locale.getDefault())) )


            // A month band ends on the last day of each month and on the last index, so a range
            // ending mid-month still labels its final month. The first band gets colorEven because
            // monthValues is empty, the second gets colorOdd, and so on.
            if (dayStart.getActualMaximum(Calendar.DAY_OF_MONTH) == dayStart.get(Calendar.DAY_OF_MONTH) || index == dayCount - 1) {
                month = BackgroundValue(index.toFloat()).setLabel(
                    dayStart.getDisplayName(
                        Calendar.MONTH,
                        Calendar.LONG,
                        Locale.getDefault())).setColor( if (monthValues.size % 2 == 0) colorEven else colorOdd)

                monthValues.add(month)
            }
            // Adding one day to the clone moves to the next day at noon, across month and year
            // ends.
            dayStart.add(Calendar.DATE, 1 )
        }

        // Only an update animates here; after a rebuild the caller starts the animation.
        if (update) {
            scrollBinding.lineChartView.startDataAnimation(duration)
        }
    }

    private fun showDay(dayIndex: Int) {

        // dayIndex must lie in 0 until dayCount. Each indicator gets that day's scaled 0..100
        // value.
        scrollBinding.progressPhy.setProgressWithAnimation(phyPoints[dayIndex].getY() )
        scrollBinding.progressEmo.setProgressWithAnimation(emoPoints[dayIndex].getY() )
        scrollBinding.progressInnt.setProgressWithAnimation(inntPoints[dayIndex].getY() )
        scrollBinding.progressTotal.setProgressWithAnimation(avgPoints[dayIndex].getY() )

        // The cast below expects element 1 to be an Int and throws ClassCastException otherwise.
        val dayMinuts = dayValues[dayIndex].getTags()[1] as Int
        // The text starts with the overall part chosen from the average value, followed by one
        // line per curve chosen from the day's minute offset.
        val description: String =
            "\t" + getOverallText(avgPoints[dayIndex].getY())  + "\n" +
            "\t⋗ " + getBiorhythmText(dayMinuts, TypeBiorhy.PHY ) + "\n" +
            "\t⋗ " + getBiorhythmText(dayMinuts, TypeBiorhy.EMO ) + "\n" +
            "\t⋗ " + getBiorhythmText(dayMinuts, TypeBiorhy.INTT )

        scrollBinding.textDescription.text = description
    }

    override fun onClick(view: View)                 {

        // Change date swaps the card and both buttons for the date panel. Apply swaps them back
        // and rebuilds the chart for the picked date.
        when (view.id) {

            binding.btnChangeDate.id -> {
                binding.include3.datePanel.visibility = View.VISIBLE
                binding.include3.cardContend.visibility  = View.GONE
                binding.btnChangeDate.visibility = View.GONE
                binding.btnShare.visibility = View.GONE
            }
            binding.fabBack.id -> {
                onBackPressed()
            }
            binding.btnShare.id -> {
                // Shares the content card under the shareTitle string.
                StaticMetod.shareCard( this, scrollBinding.cardContend, getString(R.string.shareTitle))
            }
            binding.include3.btnApply.id -> {
                binding.include3.datePanel.visibility = View.GONE
                binding.include3.cardContend.visibility  = View.VISIBLE
                binding.btnChangeDate.visibility = View.VISIBLE
                binding.btnShare.visibility = View.VISIBLE
                updateDate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)         {
        super.onCreate(savedInstanceState)
        // The theme comes from the ID_THEME extra and defaults to AppTheme.
        this.setTheme(intent.getIntExtra("ID_THEME", R.style.AppTheme))
        // The result is set to OK up front, and no other result is set here.
        setResult(Activity.RESULT_OK)

        // dayCount must be read before any chart work, because populateData, setupChart and
        // showDay all derive their ranges from it.
        dayCount  = intent.getIntExtra("LEN_DAY", 61)

        // set color for biorhytms
        phyColor     = intent.getIntExtra("C_PHY", android.support.v4.content.ContextCompat.getColor(this, R.color.colorPhy))
        emoColor     = intent.getIntExtra("C_EMO", android.support.v4.content.ContextCompat.getColor(this, R.color.colorEmo))
        inntColor    = intent.getIntExtra("C_INNT", android.support.v4.content.ContextCompat.getColor(this, R.color.colorInnt))
        totalColor   = intent.getIntExtra("C_TOTAL", android.support.v4.content.ContextCompat.getColor(this, R.color.colorTotal))

        // scrollBinding is the included content layout; the same views are also reached as
        // binding.include3.
        binding = ActivityQuickBioBinding.inflate(getLayoutInflater())
        scrollBinding = binding.include3
        setContentView(binding.root)

        // set color for biorhytms indicators
        binding.include3.textPhy.setTextColor(phyColor)
        binding.include3.progressPhy.setColor(phyColor)
        binding.include3.textInnt.setTextColor(inntColor)
        binding.include3.progressInnt.setColor(inntColor)
        binding.include3.textEmo.setTextColor(emoColor)
        binding.include3.progressEmo.setColor(emoColor)
        binding.include3.textTotal.setTextColor(totalColor)
        binding.include3.progressTotal.setColor(totalColor)

        // set click

        binding.btnShare.setOnClickListener(this)
        binding.btnChangeDate.setOnClickListener(this)
        binding.fabBack.setOnClickListener(this)
        binding.include3.btnApply.setOnClickListener(this)

        // Until a date is applied only the date panel is visible: the card and both top buttons
        // stay hidden, since no chart data exists yet.
        binding.include3.cardContend.visibility  = View.GONE
        binding.btnChangeDate.visibility = View.GONE
        binding.btnShare.visibility = View.GONE

        animateButtonIn()
    }



    companion object {
    }
}
