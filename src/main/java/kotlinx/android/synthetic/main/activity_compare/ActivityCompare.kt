// Stands in for the view properties the Kotlin Android Extensions plugin generated from
// res/layout/activity_compare.xml. findViewById is marked nullable in the SDK, hence the !!.
package kotlinx.android.synthetic.main.activity_compare

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import lecho.lib.hellocharts.view.LineChartView
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.views.CircleProgressBar

/**
 * Each getter calls findViewById again on every read and caches nothing. The !! throws a
 * NullPointerException when the activity's current content has no view with that id, for instance
 * before setContentView or under another layout.
 */
val Activity.textView3: TextView get() = findViewById(R.id.textView3)!!
val Activity.textView4: TextView get() = findViewById(R.id.textView4)!!
val Activity.textView5: TextView get() = findViewById(R.id.textView5)!!
val Activity.textView7: TextView get() = findViewById(R.id.textView7)!!
/**
 * The dials get their type from findViewById's generic return, so a view of another class under
 * one of these ids fails with a ClassCastException when the property is read.
 */
val Activity.pBar_phy: CircleProgressBar get() = findViewById(R.id.pBar_phy)!!
val Activity.pBar_emo: CircleProgressBar get() = findViewById(R.id.pBar_emo)!!
val Activity.pBar_intt: CircleProgressBar get() = findViewById(R.id.pBar_intt)!!
val Activity.pBar_overall: CircleProgressBar get() = findViewById(R.id.pBar_overall)!!
val Activity.user_s: TextView get() = findViewById(R.id.user_s)!!
val Activity.user_s_date: TextView get() = findViewById(R.id.user_s_date)!!
val Activity.user_w: TextView get() = findViewById(R.id.user_w)!!
val Activity.user_w_date: TextView get() = findViewById(R.id.user_w_date)!!
val Activity.fab_del: Button get() = findViewById(R.id.fab_del)!!
val Activity.fab_back: Button get() = findViewById(R.id.fab_back)!!
val Activity.lineChartView: LineChartView get() = findViewById(R.id.lineChartView)!!
