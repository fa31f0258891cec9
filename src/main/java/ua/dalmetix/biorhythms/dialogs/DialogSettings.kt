/*
 * Shows a full-screen settings dialog for four chart colors, a show-note switch, a range-indicator
 * choice and the number of days the chart spans. The caller must pass a SharedPreferences through
 * setSharedPref before the view is created, because onViewCreated reads it straight away. Sliders
 * and tab taps recolor each title and its card live. The title's text color is the value saved
 * later. Tapping OK writes every setting with apply, tells the optional listener whether the
 * day-span bar moved, and dismisses the dialog.
 */
package ua.dalmetix.biorhythms.dialogs

import android.app.DialogFragment
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.CardView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.tool.ColorSlider

class DialogSettings : DialogFragment(), View.OnClickListener {

    private lateinit var c_title_phy: TextView
    private lateinit var c_title_innt: TextView
    private lateinit var c_title_emo: TextView
    private lateinit var c_title_avg: TextView
    private lateinit var color_tab_phy: CardView
    private lateinit var color_tab_innt: CardView
    private lateinit var color_tab_emo: CardView
    private lateinit var color_tab_avg: CardView
    private lateinit var c_title_slide_phy: ColorSlider
    private lateinit var c_title_slide_innt: ColorSlider
    private lateinit var c_title_slide_emo: ColorSlider
    private lateinit var c_title_slide_avg: ColorSlider
    private lateinit var setting_ok: AppCompatImageButton
    private lateinit var r_g_range_indicators: RadioGroup
    private lateinit var s_show_note: SwitchCompat
    private lateinit var r_chart_title: TextView
    private lateinit var r_chart_seekBar: SeekBar

    /**
     * Set only through setSharedPref; if onViewCreated or the OK click runs before that, lateinit
     * access throws.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var cxt: Context
    /**
     * Stays null unless setListenSettings is called, in which case OK saves silently.
     */
    private var listen: onSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
        // A retained instance keeps the caller-set sharedPreferences and listen fields across
        // configuration changes, so they need not be passed again.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.dialog_settings, null)
        c_title_phy = view.findViewById(R.id.c_title_phy)
        c_title_innt = view.findViewById(R.id.c_title_innt)
        c_title_emo = view.findViewById(R.id.c_title_emo)
        c_title_avg = view.findViewById(R.id.c_title_avg)
        color_tab_phy = view.findViewById(R.id.color_tab_phy)
        color_tab_innt = view.findViewById(R.id.color_tab_innt)
        color_tab_emo = view.findViewById(R.id.color_tab_emo)
        color_tab_avg = view.findViewById(R.id.color_tab_avg)
        c_title_slide_phy = view.findViewById(R.id.c_title_slide_phy)
        c_title_slide_innt = view.findViewById(R.id.c_title_slide_innt)
        c_title_slide_emo = view.findViewById(R.id.c_title_slide_emo)
        c_title_slide_avg = view.findViewById(R.id.c_title_slide_avg)
        setting_ok = view.findViewById(R.id.setting_ok)
        r_g_range_indicators = view.findViewById(R.id.r_g_range_indicators)
        s_show_note = view.findViewById(R.id.s_show_note)
        r_chart_title = view.findViewById(R.id.r_chart_title)
        r_chart_seekBar = view.findViewById(R.id.r_chart_seekBar)
        cxt = inflater.context // get context
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val text = getString(R.string.settings_dialog_range_day_on_chart)
        // Smallest day span; the seek bar's progress is an offset from it. For example, a stored
        // 90 becomes progress 30, and the title reads 90.
        val len_range = 60

        //get setup
        //init seekBar
        r_chart_title.text = String.format(text, sharedPreferences.getInt("ID_LEN_DAY", len_range))
        // The tag starts false and means the span is untouched. Setting progress on the next line
        // happens before the change listener is attached, so loading the stored value never flips
        // it.
        r_chart_seekBar.tag = false
        r_chart_seekBar.progress = sharedPreferences.getInt("ID_LEN_DAY", len_range) - len_range

        // Each color key falls back to its resource color when absent. The title and its card read
        // the same key, so they start out matching.
        c_title_phy.setTextColor(sharedPreferences.getInt("ID_COLOR_PHY", resources.getColor(R.color.colorP)))
        c_title_innt.setTextColor(sharedPreferences.getInt("ID_COLOR_INNT", resources.getColor(R.color.colorI)))
        c_title_emo.setTextColor(sharedPreferences.getInt("ID_COLOR_EMO", resources.getColor(R.color.colorE)))
        c_title_avg.setTextColor(sharedPreferences.getInt("ID_COLOR_AVG", resources.getColor(R.color.colorA)))

        color_tab_phy.setCardBackgroundColor(sharedPreferences.getInt("ID_COLOR_PHY", resources.getColor(R.color.colorP)))
        color_tab_innt.setCardBackgroundColor(sharedPreferences.getInt("ID_COLOR_INNT", resources.getColor(R.color.colorI)))
        color_tab_emo.setCardBackgroundColor(sharedPreferences.getInt("ID_COLOR_EMO", resources.getColor(R.color.colorE)))
        color_tab_avg.setCardBackgroundColor(sharedPreferences.getInt("ID_COLOR_AVG", resources.getColor(R.color.colorA)))

        s_show_note.isChecked = sharedPreferences.getBoolean("ID_SSN", true)

        // ID_TRI holds the checked button's position in the group. Any value other than 1 selects
        // the first button.
        when (sharedPreferences.getInt("ID_TRI", 0)) {
            0 -> r_g_range_indicators.check(R.id.radioButton1)
            1 -> r_g_range_indicators.check(R.id.radioButton2)
            else -> r_g_range_indicators.check(R.id.radioButton1)
        }

        //set listeners
        color_tab_phy.setOnClickListener(this)
        color_tab_innt.setOnClickListener(this)
        color_tab_emo.setOnClickListener(this)
        color_tab_avg.setOnClickListener(this)
        // All four color tabs and the OK button share onClick, which dispatches by view id.
        setting_ok.setOnClickListener(this)

        //init colorSlider
        c_title_slide_phy.initColorPicker(object : ColorSlider.OnColorChangedListener {
            // The slider's starting color is read from the title color loaded above, so these
            // calls must stay after the color-loading lines.
            override fun colorChanged(color: Int) {
                c_title_phy.setTextColor(color)
                color_tab_phy.setCardBackgroundColor(color)
            }
        }, c_title_phy.currentTextColor)
        c_title_slide_innt.initColorPicker(object : ColorSlider.OnColorChangedListener {
            override fun colorChanged(color: Int) {
                c_title_innt.setTextColor(color)
                color_tab_innt.setCardBackgroundColor(color)
            }
        }, c_title_innt.currentTextColor)
        c_title_slide_emo.initColorPicker(object : ColorSlider.OnColorChangedListener {
            override fun colorChanged(color: Int) {
                c_title_emo.setTextColor(color)
                color_tab_emo.setCardBackgroundColor(color)
            }
        }, c_title_emo.currentTextColor)
        c_title_slide_avg.initColorPicker(object : ColorSlider.OnColorChangedListener {
            override fun colorChanged(color: Int) {
                c_title_avg.setTextColor(color)
                color_tab_avg.setCardBackgroundColor(color)
            }
        }, c_title_avg.currentTextColor)

        //listener seekBar
        r_chart_seekBar.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    // Fires for every progress change, including user drags. Progress 40 shows 100
                    // days. It also marks the tag true, so moving the bar and returning to the old
                    // value still counts as changed.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        r_chart_title.text = String.format(getString(R.string.settings_dialog_range_day_on_chart), progress + len_range)
                        r_chart_seekBar.tag = true
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                }
        )

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        // Ids other than the five handled below are ignored.
        when (v!!.id) {
            R.id.color_tab_phy -> {
                // Tapping a tab resets that color to its resource default and moves the slider to
                // match. Nothing is stored until OK.
                c_title_phy.setTextColor(resources.getColor(R.color.colorP))
                color_tab_phy.setCardBackgroundColor(resources.getColor(R.color.colorP))
                c_title_slide_phy.navigateSlidertoSelColor(resources.getColor(R.color.colorP))
            }
            R.id.color_tab_innt -> {
                c_title_innt.setTextColor(resources.getColor(R.color.colorI))
                color_tab_innt.setCardBackgroundColor(resources.getColor(R.color.colorI))
                c_title_slide_innt.navigateSlidertoSelColor(resources.getColor(R.color.colorI))
            }
            R.id.color_tab_emo -> {
                c_title_emo.setTextColor(resources.getColor(R.color.colorE))
                color_tab_emo.setCardBackgroundColor(resources.getColor(R.color.colorE))
                c_title_slide_emo.navigateSlidertoSelColor(resources.getColor(R.color.colorE))
            }
            R.id.color_tab_avg -> {
                c_title_avg.setTextColor(resources.getColor(R.color.colorA))
                color_tab_avg.setCardBackgroundColor(resources.getColor(R.color.colorA))
                c_title_slide_avg.navigateSlidertoSelColor(resources.getColor(R.color.colorA))
            }
            R.id.setting_ok -> {
                val editor = sharedPreferences.edit()
                // Colors are read back from the titles' text color, since both the sliders and the
                // tab resets write there.
                editor.putInt("ID_COLOR_PHY", c_title_phy.currentTextColor)
                editor.putInt("ID_COLOR_INNT", c_title_innt.currentTextColor)
                editor.putInt("ID_COLOR_EMO", c_title_emo.currentTextColor)
                editor.putInt("ID_COLOR_AVG", c_title_avg.currentTextColor)
                editor.putBoolean("ID_SSN", s_show_note.isChecked)
                // Stores the checked button's index among the group's children. Restoring maps 0
                // and 1 to radioButton1 and radioButton2, so the layout's child order must keep
                // that pairing.
                editor.putInt("ID_TRI", r_g_range_indicators.indexOfChild(this.view!!.findViewById(r_g_range_indicators.checkedRadioButtonId)))
                // Adds back the same 60-day offset used by len_range in onViewCreated.
                editor.putInt("ID_LEN_DAY", r_chart_seekBar.progress + 60)
                // apply commits in the background, so the listener called next can already read
                // the new values from this SharedPreferences instance.
                editor.apply()
                // Passes true only if the day-span bar moved during this dialog session.
                listen?.onFinished(r_chart_seekBar.tag as Boolean)
                dismiss()
            }

        }
    }

    /**
     * Optional. Receives one onFinished call each time OK is tapped.
     */
    fun setListenSettings(onSettings: onSettings) {
        this.listen = onSettings
    }

    /**
     * Must be called before the dialog's view is created, since both loading and saving use this
     * instance.
     */
    fun setSharedPref(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
    }

    /**
     * onFinished's flag tells the receiver whether the chart's day span was changed, as opposed to
     * only colors or toggles.
     */
    interface onSettings {
        fun onFinished(isFullRefresh: Boolean)
    }

    companion object

}
