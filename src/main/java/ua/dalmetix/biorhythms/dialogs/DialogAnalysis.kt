/*
 * A dialog that splits a chosen range of whole months into per-month biorhythm summaries and shows
 * them as cards in a list. init seeds the range and wires the views, and each click on b_analysis
 * rebuilds itemsData through analysis(). The adapter holds that same list, so it only needs a
 * notifyDataSetChanged afterwards. showInfo and closeInfo run two-stage constraint transitions
 * over the header and the first card, and b_info.tag records whether the info view is open. The
 * back key and the buttons read that tag to choose between closing the info view and dismissing
 * the dialog.
 */
package ua.dalmetix.biorhythms.dialogs

import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.Transition
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.text.format.DateFormat.format
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.getInstance

import ua.dalmetix.biorhythms.BiorhythmsActivity
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.adapters.AnalysisAdapter
import ua.dalmetix.biorhythms.adapters.AnalysisAdapter.ItemData
import ua.dalmetix.biorhythms.tool.StaticMetod

/**
 * Before the view is created, the host must set pColor, iColor and eColor, because init builds the
 * card gradient from them. It must also set d_birth before the first analysis.
 */
class DialogAnalysis : DialogFragment(), View.OnClickListener {
    private lateinit var list_analysis_cards: RecyclerView
    private lateinit var add_viewswichera: ConstraintLayout
    private lateinit var b_analysis: AppCompatButton
    private lateinit var b_startDate: AppCompatButton
    private lateinit var b_endDate: AppCompatButton
    private lateinit var setting_ok: AppCompatImageButton
    private lateinit var b_info: ImageView
    private lateinit var infoForeground: View
    private lateinit var nScrollView: NestedScrollView
    /**
     * The first card's critical, max and min texts as they were when showInfo opened the info
     * view. closeInfo puts them back, so it relies on showInfo having run first.
     */
    private lateinit var i_crit: CharSequence
    private lateinit var i_max: CharSequence
    private lateinit var i_min: CharSequence

    private lateinit var analysisAdapter: AnalysisAdapter
    /**
     * This is the same list object handed to AnalysisAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private val itemsData = ArrayList<ItemData>()

    /**
     * Both ends are kept on whole months: startDate on day 1 and endDate on its month's last day,
     * by init and by both date pickers.
     */
    internal var startDate = Calendar.getInstance()
    internal var endDate = Calendar.getInstance()
    var iColor: Int = 0
    var pColor: Int = 0
    var eColor: Int = 0
    var allColor: Int = 0
    lateinit var d_birth: Calendar

    /**
     * Must run after onCreateView has bound every lateinit view, since it touches them all.
     */
    private fun init() {
        // clear() zeroes the time fields, so only the hour and minute set below remain. For
        // example, any day in May gives a start of April 1 at 12:00 and an end of June 30 at
        // 23:59.
        startDate.clear()
        startDate.set(getInstance().get(Calendar.YEAR), getInstance().get(MONTH), getInstance().get(DATE))
        startDate.add(Calendar.MONTH, -1)
        startDate.set(Calendar.DAY_OF_MONTH, 1)
        startDate.set(Calendar.HOUR_OF_DAY, 12)
        startDate.set(Calendar.MINUTE, 0)

        endDate.clear()
        endDate.set(getInstance().get(Calendar.YEAR), getInstance().get(MONTH), getInstance().get(DATE))
        endDate.add(Calendar.MONTH, 1)
        endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE))
        endDate.set(Calendar.HOUR_OF_DAY, 23)
        endDate.set(Calendar.MINUTE, 59)

        // Back is handled on key-up only and then consumed. It closes the info view if it is open,
        // and otherwise dismisses the dialog.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null) {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (b_info.tag == true) {
                        closeInfo()
                    } else {
                        dismiss()
                    }
                    return@OnKeyListener true
                }
            }
            false
        })

        // The list does not scroll by itself, so all scrolling goes through the outer
        // NestedScrollView.
        nScrollView.stopNestedScroll()
        list_analysis_cards.isNestedScrollingEnabled = false

        b_startDate.text = format("MMMM yyyy", startDate.time)
        b_endDate.text = format("MMMM yyyy", endDate.time)


        list_analysis_cards.layoutManager = LinearLayoutManager(list_analysis_cards.context)
        // The gradient runs left to right through the physical, intellectual and emotional colours
        // and is handed to every card.
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(pColor, iColor, eColor))
        analysisAdapter = AnalysisAdapter(itemsData, gradientDrawable)
        list_analysis_cards.adapter = analysisAdapter

        b_analysis.setOnClickListener(this)
        b_startDate.setOnClickListener(this)
        b_endDate.setOnClickListener(this)
        setting_ok.setOnClickListener(this)
        b_info.setOnClickListener(this)
        infoForeground.setOnClickListener(this)
    }

    /**
     * Appends one ItemData per month, from startDate's month up to and including endDate's month.
     * For a start of April 1 at 12:00 and an end of June 30 at 23:59 it builds April, May and
     * June. After June's loop, start is July 1 at 12:00, which is not before the end, so the loop
     * stops.
     */
    private fun analysis() {
        var criticalPeopleDays_temp: String
        var maxBiorhyDays_temp: String
        var minBiorhyDays_temp: String
        var peakPhy: Float
        var peakPhyDay: Int
        var peakIntt: Float
        var peakInttDay: Int
        var peakEmo: Float
        var peakEmoDay: Int

        // A clone is used because start is advanced one day per loop pass, and startDate itself
        // must not move.
        var start = startDate.clone() as Calendar
        val end = endDate
        while (start.before(end)) {
            val thisMonth = start.getActualMaximum(Calendar.DAY_OF_MONTH)
            var itemData = ItemData()
            // Every day of the month is measured in minutes from this base, which is taken at the
            // month's first day.
            val birth = BiorhythmsActivity.getMinutes(d_birth.timeInMillis, start.timeInMillis, 0L)
            // A rhythm's value on a day counted from this month's first, or 0 when it is within
            // +-97. A peak running across the month's edge belongs to the side further out.
            val farOut = { day: Int, type: TypeBiorhy -> BiorhythmsActivity.getBioRirhyMinutes(birth + day * 1440, type).let { if (Math.abs(it) > 97) it else 0f } }
            itemData.data = DateFormat.format("MMMM yyyy", start.time).toString()
            // Each text starts with its label string. Coloured day numbers are appended to it and
            // the result is parsed as HTML at the end.
            criticalPeopleDays_temp = resources.getString(R.string.a_critical)
            maxBiorhyDays_temp = resources.getString(R.string.aMaxPeakDay)
            minBiorhyDays_temp = resources.getString(R.string.aMinPeakDay)
            // A peak's day joins the max or the min list by its sign.
            fun reportPeak(peakDay: Int, peak: Float, type: TypeBiorhy) {
                if (peak > 0) maxBiorhyDays_temp += getSpannerString(peakDay, type) + " " else
                    minBiorhyDays_temp += getSpannerString(peakDay, type) + " "
            }
            // A run going on from the previous month's last day starts from that day's value and
            // day 0, so it is reported here only if it goes further out in this month.
            peakPhy = farOut(-1, TypeBiorhy.PHY)
            peakPhyDay = 0
            peakIntt = farOut(-1, TypeBiorhy.INTT)
            peakInttDay = 0
            peakEmo = farOut(-1, TypeBiorhy.EMO)
            peakEmoDay = 0

            // start must sit on day 1 here, so day index 0 matches calendar day 1.
            // start.get(DAY_OF_MONTH) is therefore always day + 1 and never 0 inside the month.
            for (day in 0 until thisMonth) {
                // minutes since birth at the current day (1440 minutes per day)
                val minute = birth + day * 1440
                val phy = BiorhythmsActivity.getBioRirhyMinutes(minute, TypeBiorhy.PHY)
                val intt = BiorhythmsActivity.getBioRirhyMinutes(minute, TypeBiorhy.INTT)
                val emo = BiorhythmsActivity.getBioRirhyMinutes(minute, TypeBiorhy.EMO)
                // A day counts as a max day only if all three rhythms are above 0. It counts as a
                // min day only if all three are at or below 0, since 0 counts as minus. Mixed days
                // fall into neither count.
                var plus_count = if (phy > 0) 1 else 0
                var min_count = if (phy > 0) 0 else 1
                if (intt > 0) plus_count += 1 else min_count += 1
                if (emo > 0) plus_count += 1 else min_count += 1
                if (plus_count > 2) {
                    itemData.maxDayText = itemData.maxDayText + 1
                } else if (min_count > 2) {
                    itemData.minDayText = itemData.minDayText + 1
                }
                // On a day critical for several rhythms, its number is appended once per rhythm,
                // in the order PHY, INTT, EMO, each in that rhythm's colour.
                if (BiorhythmsActivity.checkCriticalDayMinute(minute, TypeBiorhy.PHY)) criticalPeopleDays_temp += " " + getSpannerString(start.get(Calendar.DAY_OF_MONTH), TypeBiorhy.PHY)
                if (BiorhythmsActivity.checkCriticalDayMinute(minute, TypeBiorhy.INTT)) criticalPeopleDays_temp += " " + getSpannerString(start.get(Calendar.DAY_OF_MONTH), TypeBiorhy.INTT)
                if (BiorhythmsActivity.checkCriticalDayMinute(minute, TypeBiorhy.EMO)) criticalPeopleDays_temp += " " + getSpannerString(start.get(Calendar.DAY_OF_MONTH), TypeBiorhy.EMO)

                // keep the extreme value while a rhythm stays beyond +-97, record its day once it comes back
                if (phy > 97) {
                    if (phy > peakPhy) {
                        peakPhy = phy
                        peakPhyDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (phy < -97) {
                    if (phy < peakPhy) {
                        peakPhy = phy
                        peakPhyDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (peakPhy != 0f) {
                    if (peakPhyDay > 0) reportPeak(peakPhyDay, peakPhy, TypeBiorhy.PHY)
                    peakPhy = 0f
                    peakPhyDay = 0
                }
                if (intt > 97) {
                    if (intt > peakIntt) {
                        peakIntt = intt
                        peakInttDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (intt < -97) {
                    if (intt < peakIntt) {
                        peakIntt = intt
                        peakInttDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (peakIntt != 0f) {
                    if (peakInttDay > 0) reportPeak(peakInttDay, peakIntt, TypeBiorhy.INTT)
                    peakIntt = 0f
                    peakInttDay = 0
                }
                if (emo > 97) {
                    if (emo > peakEmo) {
                        peakEmo = emo
                        peakEmoDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (emo < -97) {
                    if (emo < peakEmo) {
                        peakEmo = emo
                        peakEmoDay = start.get(Calendar.DAY_OF_MONTH)
                    }
                } else if (peakEmo != 0f) {
                    if (peakEmoDay > 0) reportPeak(peakEmoDay, peakEmo, TypeBiorhy.EMO)
                    peakEmo = 0f
                    peakEmoDay = 0
                }

                // Moves start to the next day. After the last day it sits on the next month's
                // first day, ready for the next pass of the while loop.
                start.add(Calendar.DATE, 1)
            }
            // A peak still running at the month's end is reported here, unless the next day goes
            // further out.
            if (peakPhyDay > 0 && Math.abs(farOut(thisMonth, TypeBiorhy.PHY)) <= Math.abs(peakPhy)) reportPeak(peakPhyDay, peakPhy, TypeBiorhy.PHY)
            if (peakInttDay > 0 && Math.abs(farOut(thisMonth, TypeBiorhy.INTT)) <= Math.abs(peakIntt)) reportPeak(peakInttDay, peakIntt, TypeBiorhy.INTT)
            if (peakEmoDay > 0 && Math.abs(farOut(thisMonth, TypeBiorhy.EMO)) <= Math.abs(peakEmo)) reportPeak(peakEmoDay, peakEmo, TypeBiorhy.EMO)
            // Example: a month of 30 days with 6 max days and 5 min days has 19 normal days.
            itemData.normalDayText = thisMonth - (itemData.maxDayText + itemData.minDayText)
            // fromHtml turns the font tags into coloured spans for the card.
            itemData.critDays = StaticMetod.fromHtml(criticalPeopleDays_temp)
            itemData.maxPeak = StaticMetod.fromHtml(maxBiorhyDays_temp)
            itemData.minPeak = StaticMetod.fromHtml(minBiorhyDays_temp)
            itemsData.add(itemData)
        }
    }

    /**
     * Wraps a day number in a font tag carrying the rhythm's colour int. PHY, INTT and EMO each
     * map to their own colour field.
     */
    private fun getSpannerString(day: Int, type: TypeBiorhy) = when (type) {
        TypeBiorhy.PHY -> "<font color=\"$pColor\">$day</font>"
        TypeBiorhy.INTT -> "<font color=\"$iColor\">$day</font>"
        TypeBiorhy.EMO -> "<font color=\"$eColor\">$day</font>"
    }

    /**
     * Expects the list to have at least one laid-out card, because it reads child 0. Stage one
     * morphs the header to the analysis_card_info1 constraints. When that ends, the card texts
     * become explanations and the card morphs to analysis_card_info2.
     */
    private fun showInfo() {
        val card = list_analysis_cards.getChildAt(0)
        // A touch listener that returns true swallows every touch, so the scroll view cannot move
        // while the info view is open.
        nScrollView.setOnTouchListener { v, event -> true }
        // Saved before onTransitionEnd overwrites these texts, so closeInfo can put them back.
        i_crit = card.findViewById<TextView>(R.id.t_critical).text
        i_max = card.findViewById<TextView>(R.id.max).text
        i_min = card.findViewById<TextView>(R.id.min).text

        val constraintSet= ConstraintSet()
        val transition = TransitionSet().
                addTransition(Fade()).
                addTransition(ChangeBounds()).
                setOrdering(TransitionSet.ORDERING_TOGETHER).
                setInterpolator(AnticipateOvershootInterpolator(1f))
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                card.findViewById<TextView>(R.id.textView12).text = getText(R.string.a_info1_title)
                card.findViewById<TextView>(R.id.t_critical).text = getString(R.string.a_critical) + getString(R.string.a_info1_crit)
                card.findViewById<TextView>(R.id.max).text = getString(R.string.a_info1_maxmin, getString(R.string.a_alldays), getString(R.string.aMaxPeakDay))
                card.findViewById<TextView>(R.id.min).text = getString(R.string.a_info1_maxmin, getString(R.string.a_normaldays), getString(R.string.aMinPeakDay))


                val constrSet= ConstraintSet()
                constrSet.clone(LayoutInflater.from(activity).inflate(R.layout.analysis_card_info2, null) as ConstraintLayout)
                val transitionTwo = TransitionSet().
                        addTransition(Fade()).
                        addTransition(ChangeBounds()).
                        setOrdering(TransitionSet.ORDERING_TOGETHER).
                        setInterpolator(AnticipateOvershootInterpolator(1f))
                TransitionManager.beginDelayedTransition(card.findViewById(R.id.constLayout), transitionTwo)
                constrSet.applyTo(card.findViewById(R.id.constLayout))

                // Dims the next visible cards after the first one, at most two. With an itemCount
                // of 2 only child 1 is dimmed; with 5, children 1 and 2 are.
                if (analysisAdapter.itemCount > 1) {
                    for (i in 1..if (analysisAdapter.itemCount <= 2) analysisAdapter.itemCount - 1 else 2)
                        list_analysis_cards.getChildAt(i).animate().alpha(0.2f).setDuration(250).start()
                }
            }

            override fun onTransitionResume(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionStart(transition: Transition) {}
        })
        // beginDelayedTransition must come before applyTo, so the constraint change is animated
        // instead of applied instantly.
        constraintSet.clone(LayoutInflater.from(activity).inflate(R.layout.analysis_card_info1, null) as ConstraintLayout)
        TransitionManager.beginDelayedTransition(add_viewswichera, transition)
        constraintSet.applyTo(add_viewswichera)
        // The back key, setting_ok and b_info all read this tag to tell whether the info view is
        // open.
        b_info.tag = true
    }

    /**
     * Reverses showInfo in the opposite order. It first restores the texts and the card's
     * analysis_card constraints, then, once that transition ends, the header's constraints from
     * analysis_main_top.
     */
    private fun closeInfo() {
        b_info.tag = false
        nScrollView.setOnTouchListener(null)
        val cardthis = list_analysis_cards.getChildAt(0)
        cardthis.findViewById<TextView>(R.id.textView12).text = getText(R.string.year)
        cardthis.findViewById<TextView>(R.id.t_critical).text = i_crit
        cardthis.findViewById<TextView>(R.id.max).text = i_max
        cardthis.findViewById<TextView>(R.id.min).text = i_min

        val constraintSet= ConstraintSet()
        var transition = TransitionSet().
                addTransition(Fade()).
                addTransition(ChangeBounds()).
                setOrdering(TransitionSet.ORDERING_TOGETHER).
                setInterpolator(AnticipateOvershootInterpolator(1f))
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                val topConstraintSet = ConstraintSet()
                val topLayout = LayoutInflater.from(activity).inflate(R.layout.analysis_main_top, null)
                topConstraintSet.clone(topLayout.findViewById<View>(R.id.add_viewswichera) as ConstraintLayout)

                val topTransition = TransitionSet().
                        addTransition(Fade()).
                        addTransition(ChangeBounds()).
                        setOrdering(TransitionSet.ORDERING_TOGETHER).
                        setInterpolator(AnticipateOvershootInterpolator(1f))
                TransitionManager.beginDelayedTransition(add_viewswichera, topTransition)
                topConstraintSet.applyTo(add_viewswichera)
                b_info.visibility = View.VISIBLE
            }

            override fun onTransitionResume(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionStart(transition: Transition) {}
        })
        constraintSet.clone(LayoutInflater.from(activity).inflate(R.layout.analysis_card, null).findViewById<View>(R.id.constLayout) as ConstraintLayout)
        TransitionManager.beginDelayedTransition(cardthis.findViewById(R.id.constLayout), transition)
        constraintSet.applyTo(cardthis.findViewById(R.id.constLayout))

        // Restores full opacity on the same children that showInfo dimmed, with the same bound.
        if (analysisAdapter.itemCount > 1)
            for (i in 1..if (analysisAdapter.itemCount <= 2) analysisAdapter.itemCount - 1 else 2)
                list_analysis_cards.getChildAt(i).animate().alpha(1f).setDuration(250).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Clear)
        // The retained instance keeps itemsData, the date range and the colours across
        // configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.analysis_main_top, null)
        list_analysis_cards = rootView.findViewById(R.id.list_analysis_cards)
        add_viewswichera = rootView.findViewById(R.id.add_viewswichera)
        b_analysis = rootView.findViewById(R.id.b_analysis)
        b_startDate = rootView.findViewById(R.id.b_startDate)
        b_endDate = rootView.findViewById(R.id.b_endDate)
        setting_ok = rootView.findViewById(R.id.setting_ok)
        b_info = rootView.findViewById(R.id.b_info)
        nScrollView = rootView.findViewById(R.id.nScrollView)
        infoForeground = rootView.findViewById(R.id.infoForeground)
        init()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each analysis rebuilds the list from scratch. The layout animation is set before
            // notifying and then scheduled, so the new cards slide in.
            R.id.b_analysis -> {
                if (b_info.visibility != View.VISIBLE) b_info.visibility = View.VISIBLE
                itemsData.clear()
                analysis()
                list_analysis_cards.layoutAnimation = AnimationUtils.loadLayoutAnimation(activity, R.anim.layoutanimation_slide_to_bottom_fast)
                analysisAdapter.notifyDataSetChanged()
                list_analysis_cards.scheduleLayoutAnimation()
                // The info view opens by itself only on the first analysis ever, and the flag is
                // stored at once. The 1200 ms delay is there so the first card exists when
                // showInfo reads it.
                if (!(activity as BiorhythmsActivity).sharedPreferences.getBoolean("ID_INFO_ANALYSIS", false)) {
                    b_analysis.postDelayed(object : Runnable {
                        override fun run() {
                            showInfo()
                        }
                    }, 1200)
                    (activity as BiorhythmsActivity).sharedPreferences.edit().putBoolean("ID_INFO_ANALYSIS", true).apply()
                }
            }
            R.id.b_startDate -> {
                val datePicker = DialogDatePicker()
                datePicker.setOnDateInitListener(object : DialogDatePicker.OnDateInitListener {
                    override fun init() {
                        // The picker opens on the 1st of startDate's month with the day field
                        // hidden, so only a month is chosen.
                        datePicker.datePicker.init(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1, null)
                        datePicker.invisibleDay()
                        datePicker.title = datePicker.getString(R.string.dlg_analysis_i_tRangeStart)
                    }
                })
                datePicker.setOnDateSetListener(object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        startDate.set(Calendar.YEAR, year)
                        startDate.set(Calendar.MONTH, month)
                        startDate.set(Calendar.DAY_OF_MONTH, 1)
                        b_startDate.text = format("MMMM yyyy", startDate.time)
                        // If the start moves past the end, the end is pulled to the last day of
                        // the start's month, so the range is never reversed.
                        if (startDate.compareTo(endDate) > 0) {
                            // Example: the end is in March and the start is set to May, so the end
                            // becomes May's last day. Its hour and minute stay as they were.
                            endDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1)
                            endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE))
                            b_endDate.text = format("MMMM yyyy", endDate.time)
                        }
                    }
                })
                datePicker.show(fragmentManager, "dialogDatePicker")
            }
            R.id.b_endDate -> {
                val datePicker = DialogDatePicker()
                datePicker.setOnDateInitListener(object : DialogDatePicker.OnDateInitListener {
                    override fun init() {
                        // Months before the start cannot be picked. The picker opens on the last
                        // day of endDate's month.
                        datePicker.datePicker.minDate = startDate.timeInMillis
                        datePicker.datePicker.init(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.getActualMaximum(Calendar.DAY_OF_MONTH), null)
                        datePicker.invisibleDay()
                        datePicker.title = datePicker.getString(R.string.dlg_analysis_i_tRangeEnd)
                    }
                })
                datePicker.setOnDateSetListener(object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        // Setting day 1 first keeps the month change from rolling over. Without
                        // it, an end on January 31 moved to February would become a date in March,
                        // before the last day is taken.
                        endDate.set(Calendar.DAY_OF_MONTH, 1)
                        endDate.set(Calendar.YEAR, year)
                        endDate.set(Calendar.MONTH, month)
                        endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE))
                        b_endDate.text = format("MMMM yyyy", endDate.time)
                    }
                })
                datePicker.show(fragmentManager, "dialogDatePicker")
            }
            // The close button leaves the info view if it is open, and otherwise dismisses the
            // dialog, the same as the back key.
            R.id.setting_ok -> if (b_info.tag != true) dismiss() else closeInfo()
            R.id.b_info -> if (b_info.tag != true) showInfo() else closeInfo()
            // Closes the info view without checking the tag, so it needs the texts that showInfo
            // saved.
            R.id.infoForeground -> closeInfo()
        }
    }
}
