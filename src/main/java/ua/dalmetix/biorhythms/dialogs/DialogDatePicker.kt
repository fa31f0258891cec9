package ua.dalmetix.biorhythms.dialogs

import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import ua.dalmetix.biorhythms.R

/**
 * Spinner date picker with a title and an OK button. The OnDateInitListener is called once the
 * views exist, so it can set the date, the title and hide the day field.
 */
class DialogDatePicker : DialogFragment() {

    lateinit var datePicker: DatePicker
    private lateinit var t_title: TextView
    private lateinit var b_ok: Button

    private var initListener: OnDateInitListener? = null
    private var dateSetListener: DatePickerDialog.OnDateSetListener? = null

    var title: String = ""
        set(value) {
            field = value
            if (::t_title.isInitialized) t_title.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Keeps this instance across configuration changes, so the listeners passed through the
        // setters stay set.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.dialog_date_picker, container, false)
        t_title = view.findViewById<View>(R.id.title) as TextView
        datePicker = view.findViewById<View>(R.id.datePicker) as DatePicker
        b_ok = view.findViewById<View>(R.id.b_ok) as Button
        t_title.text = title
        b_ok.setOnClickListener {
            dateSetListener?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
            dismiss()
        }
        initListener?.init()
        return view
    }

    /**
     * Hides the day spinner, so only the month and year can be picked.
     */
    fun invisibleDay() {
        val dayId = Resources.getSystem().getIdentifier("day", "id", "android")
        if (dayId != 0) datePicker.findViewById<View>(dayId)?.visibility = View.GONE
    }

    fun setOnDateInitListener(onDateInitListener: OnDateInitListener) {
        this.initListener = onDateInitListener
    }

    fun setOnDateSetListener(onDateSetListener: DatePickerDialog.OnDateSetListener) {
        this.dateSetListener = onDateSetListener
    }

    interface OnDateInitListener {
        fun init()
    }
}
