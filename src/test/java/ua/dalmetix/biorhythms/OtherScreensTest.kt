/*
 * Drives the QuickBio and Intro activities under Robolectric and checks what they show against
 * values recomputed with BiorhythmsActivity's static helpers and the app's raw text resources.
 * Each QuickBio test builds the activity, clicks Apply and idles the main looper before reading
 * any view, and quickBioChart shares that setup with the range length passed as the "LEN_DAY"
 * extra. The expected chart points, dial numbers and description lines are all derived from one
 * minute count taken at today's noon. The Intro test pages with the next button and checks the
 * slide adapter and when the activity finishes.
 */
package ua.dalmetix.biorhythms

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.activity.Intro
import ua.dalmetix.biorhythms.activity.QuickBio
import ua.dalmetix.biorhythms.views.CircleProgressBar
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Looks the raw file up by name at run time, so every name built from a state or score band
     * must exist; getIdentifier returns 0 for an unknown name and opening id 0 throws.
     */
    private fun raw(name: String) =
            app.resources.openRawResource(app.resources.getIdentifier(name, "raw", app.packageName)).reader().readText()

    /** A birth date, Apply: the chart, dials and texts for today; Change date, Share, back. */
    @Test
    fun quickBioShowsTheDayForThePickedBirth() {
        val activity = Robolectric.buildActivity(QuickBio::class.java, Intent(app, QuickBio::class.java)).setup().get()
        fun <T : View> view(id: Int) = activity.findViewById<T>(id)
        view<DatePicker>(R.id.date_picker).updateDate(1990, Calendar.MARCH, 14)
        view<View>(R.id.btn_apply).performClick()
        // Runs whatever Apply posted to the main looper, so the panels, chart and dials are read
        // after it has finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view<View>(R.id.date_panel).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.card_contend).visibility)

        // The chart's middle day (30 of 61) is today at noon; day 0 lies 30 days before
        val start = noonToday().apply { add(Calendar.DATE, -30) }
        // Adding 30 days of minutes to the count at day 0 gives the count at the middle day, which
        // the dials and notes are expected to show.
        val m = BiorhythmsActivity.getMinutes(GregorianCalendar(1990, Calendar.MARCH, 14).timeInMillis, start.timeInMillis, 0) + 30 * 1440
        val types = listOf(TypeBiorhy.PHY to "phy", TypeBiorhy.EMO to "emo", TypeBiorhy.INTT to "intt")
        // Rhythm values run -100..100; (v + 100) / 2 maps them to the 0..100 the chart and dials
        // use, e.g. -40 becomes 30.
        val values = types.map { (BiorhythmsActivity.getBioRirhyMinutes(m, it.first) + 100) / 2 }
        // The physical curve is read from the chart's second line, one point per day.
        val phy = view<LineChartView>(R.id.line_chart_view).lineChartData.lines[1].values
        assertEquals(61, phy.size)
        assertEquals(values[0], phy[30].y, 0.001f)
        assertEquals(Math.round(values[0]), view<CircleProgressBar>(R.id.progress_phy).tmp_num)
        // The total dial is the mean of the three percents, rounded, e.g. 40, 55 and 71 give 55.33
        // and then 55.
        assertEquals(Math.round(values.average().toFloat()), view<CircleProgressBar>(R.id.progress_total).tmp_num)
        // m - 720 is twelve hours before noon, so each rhythm's state is taken at the start of the
        // day; the state number becomes part of the raw file name.
        val notes = types.map { "\t⋗ " + raw("bio_${it.second}_" + BiorhythmsActivity.checkStateOfDayMinute(m - 720, it.first)) }
        // The band is the mean percent cut to an integer and divided by 25, capped at 3: 49.9
        // gives 1, 80 gives 3, and 100 would give 4 but is held to 3.
        val overall = "\t" + raw("bio_overall_" + minOf(values.average().toInt() / 25, 3))
        // The description is the overall line, then one note per rhythm in the order phy, emo,
        // intt, separated by newlines.
        assertEquals(listOf(overall) + notes, view<TextView>(R.id.text_description).text.split("\n"))

        view<View>(R.id.btn_share).performClick()
        // Share starts a chooser, so the send intent itself is inside the started intent's
        // EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", shared.type)
        // The picture's URI must come from the app's file provider authority, not a plain file
        // path.
        assertEquals("ua.dalmetix.biorhythms.fileprovider", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        view<View>(R.id.btn_change_date).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.date_panel).visibility)
        assertEquals(View.GONE, view<View>(R.id.card_contend).visibility)
        view<View>(R.id.fab_back).performClick()
        assertTrue(activity.isFinishing)
    }

    /** QuickBio after Apply: its chart. */
    private fun quickBioChart(days: Int = 61): LineChartView {
        // LEN_DAY sets how many days the chart spans; Apply is clicked with the picker's default
        // date.
        val activity = Robolectric.buildActivity(QuickBio::class.java, Intent(app, QuickBio::class.java).putExtra("LEN_DAY", days)).setup().get()
        activity.findViewById<View>(R.id.btn_apply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.line_chart_view)
    }

    /** QuickBio asks for y 100..-100, which its lines' bounds (0..100) hold to 0..100. */
    @Test
    fun quickBioChartShowsZeroToHundred() {
        val v = quickBioChart().currentViewport
        assertEquals(100f, v.top, 0f)
        assertEquals(0f, v.bottom, 0f)
    }

    /** With a 21-day range, Apply shows the middle day, 10. */
    @Test
    fun quickBioShowsTheMiddleOfAShortRange() {
        val chart = quickBioChart(21)
        // A 21-point range has its middle at index 10, and the physical dial must equal that point
        // rounded.
        assertEquals(Math.round(chart.lineChartData.lines[1].values[10].y), (chart.context as QuickBio).findViewById<CircleProgressBar>(R.id.progress_phy).tmp_num)
    }

    /** The picked day (30 at the start) has a grid line wider than one pixel, in the axis colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun quickBioChartMarksThePickedDay() {
        val chart = quickBioChart()
        val bitmap = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888).also { chart.draw(Canvas(it)) }
        // Maps chart x 30 to a pixel column by its share of the viewport, e.g. left 0, right 60
        // and width 600 give column 300.
        val x = chart.currentViewport.run { ((30 - left) / (right - left) * chart.width).toInt() }
        // Counts pixels in the top axis text colour across five columns centred on that day, so a
        // line of one or two pixels is tolerated off by a column.
        val grey = (x - 2..x + 2).sumOf { c -> (0 until chart.height).count { bitmap.getPixel(c, it) == chart.lineChartData.axisXTop.textColor } }
        assertTrue(grey > chart.height) // more than one full column
    }

    /** Five slides, the fourth the ContentView; next on the last one finishes. */
    @Test
    fun introPagesThroughFiveSlides() {
        val activity = Robolectric.buildActivity(Intro::class.java, Intent(app, Intro::class.java)).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.intro_pager)
        val slides = pager.adapter as FragmentPagerAdapter
        assertEquals(5, slides.count)
        assertEquals(1f, slides.getItem(0).view!!.alpha) // the slide on screen is not faded out
        // Four clicks move from slide 0 to slide 4, idling after each so the pager settles.
        repeat(4) {
            activity.findViewById<View>(R.id.intro_next).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(4, pager.currentItem)
        assertTrue(slides.getItem(3) is ua.dalmetix.biorhythms.views.ContentView)
        assertEquals(app.getString(R.string.slide5Title), slides.getItem(4).view!!.findViewById<TextView>(R.id.intro_title).text)
        assertFalse(activity.isFinishing)
        // Next on the last slide finishes the activity instead of paging.
        activity.findViewById<View>(R.id.intro_next).performClick()
        assertTrue(activity.isFinishing)
    }
}
