/*
 * Lets the user bind a newly placed home-screen widget to one saved user and choose how often all
 * widgets refresh. onCreate reads the widget id from the launching intent, presets a cancelled
 * result, and builds a list whose header row holds the refresh-interval spinner and whose other
 * rows come from Users through UsersListAdapter. Tapping a user in onItemClick stores the widget
 * id on that user, writes the chosen interval to the "settings" preferences, draws the widget once
 * with three biorhythm percentages and bars, and returns the id as OK. It then sets a repeating
 * alarm that broadcasts update_all_widgets to Widget at that interval.
 */
package ua.dalmetix.biorhythms

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import ua.dalmetix.biorhythms.views.Users

class WidgetConfigureActivity : Activity(), AdapterView.OnItemClickListener {
    /**
     * The same Intent carries EXTRA_APPWIDGET_ID for both the cancelled and the OK result, so the
     * host gets the id back either way.
     */
    private val resultValue = Intent()
    /**
     * Stays 0 when the intent has no extras, which equals AppWidgetManager.INVALID_APPWIDGET_ID,
     * so such a launch also takes the finish branch in onCreate.
     */
    private var mAppWidgetId: Int = 0

    private lateinit var selectedUpdate: Spinner
    private lateinit var settings: SharedPreferences
    private lateinit var users: Users


    /**
     * widget_updatetime holds the refresh interval in milliseconds, widget_select holds the
     * spinner index, and update_all_widgets is the broadcast action sent to Widget.
     */
    companion object {
        val widget_updatetime = "widget_bio_updatetime"
        val widget_select = "widget_bio_updatetime_selected"
        val update_all_widgets = "update_all_widgets"
    }

    /**
     * Fills a 200x30 bitmap with the colour at 30% of its alpha, then draws a solid bar starting
     * at the centre x=100 and extending prs pixels, so prs 25 gives a bar from 100 to 125.
     */
    private fun drawProgress(prs: Float, color: Int): Bitmap {
        val StartX = 200 / 2f
        val EndX = StartX + prs

        val paintBack = Paint(Paint.ANTI_ALIAS_FLAG)
        paintBack.color = adjustAlpha(color, 0.3f)
        paintBack.style = Paint.Style.FILL
        val paintStart = Paint(Paint.ANTI_ALIAS_FLAG)
        paintStart.color = color
        paintStart.style = Paint.Style.FILL
        val paintEnd = Paint(Paint.ANTI_ALIAS_FLAG)
        paintEnd.color = color
        paintEnd.style = Paint.Style.FILL
        val bitmap = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888)//use ARGB_8888 for better quality
        val canvas = Canvas(bitmap)
        canvas.drawPaint(paintBack)
        canvas.drawRect(StartX, 0f, EndX, 30f, paintStart)
        return bitmap
    }
    /**
     * Only the alpha channel is scaled, with rounding: alpha 255 and factor 0.3 gives 76.5,
     * rounded to 77.
     */
    fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }


    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // The theme is set before any content view is created, so the screen shows as a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            setTheme(android.R.style.Theme_Dialog)
        else setTheme(android.R.style.Theme_Holo_Dialog)

        setTitle(R.string.select_user_widget_message)
        // Mode 0 is MODE_PRIVATE, and Users is built from this same preferences object further
        // down.
        settings = getSharedPreferences("settings", 0)
        val extras = intent.extras
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
        // Presetting RESULT_CANCELED means backing out without picking a user makes the host drop
        // the new widget.
        setResult(RESULT_CANCELED, resultValue)

        var ctx = this

        val linLayout = LinearLayout(ctx)

        // задаем параметры расположения
        val lParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (40 * resources.displayMetrics.density).toInt())
        linLayout.layoutParams = lParams
        linLayout.gravity = Gravity.CENTER
        linLayout.setPadding(10, 0, 10, 10)

        val textView = TextView(ctx)
        textView.setText(R.string.update_sub)
        linLayout.addView(textView)

        selectedUpdate = Spinner(ctx)
        val adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.timeUpArray))
        selectedUpdate.adapter = adapter
        // With nothing saved the spinner starts at index 2, which onItemClick maps to a one-minute
        // interval.
        selectedUpdate.setSelection(settings.getInt(widget_select, 2))
        linLayout.addView(selectedUpdate)

        val listView = ListView(ctx)
        // The header is added before the adapter, so it takes position 0 and every user row is
        // shifted down by one.
        listView.addHeaderView(linLayout)
        listView.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        users = Users(settings, 0)
        val arrayUsers = users.usersList
        val adapterUsers = UsersListAdapter(ctx, arrayUsers)
        listView.adapter = adapterUsers
        listView.setOnItemClickListener(this)
        listView.setBackgroundColor(Color.parseColor("#503c4e5b"))
        setContentView(listView)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the header row, not a user
        if (position < 1) return
        // Subtracting one undoes the header offset, so row 1 is the first entry of usersList.
        val selectedUser = users.usersList[position-1]

        // -1 marks a user with no widget; if the id stored on the user still belongs to a live
        // widget, the screen closes with the cancelled result still set, so the new widget is not
        // added.
        if (selectedUser.widget_life_birthID != -1) {
            if (AppWidgetManager.getInstance(this).getAppWidgetInfo(selectedUser.widget_life_birthID) != null) {
                Toast.makeText(baseContext, R.string.titleIsSet, Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }

        val intentBio: Intent = Intent(this, BiorhythmsActivity::class.java)
        intentBio.putExtra("INTENT_ID_USER", selectedUser.regTimeInMillis)
        // The request code is taken from the user's regTimeInMillis, so each user gets a separate
        // PendingIntent carrying their own INTENT_ID_USER extra.
        val pendingIntent = PendingIntent.getActivity(this,
                selectedUser.regTimeInMillis.toInt(), intentBio, 0)

        // The widget id is set before saveBase so it is persisted with the user.
        selectedUser.widget_life_birthID = mAppWidgetId
        users.saveBase()
        val edit = settings.edit()
        // Index 0 stores 86,400,000 ms (a day), 1 stores 3,600,000 (an hour), 2 stores 60,000 (a
        // minute) and 3 stores 1000 (a second); any other index writes nothing and leaves the
        // earlier values.
        when(selectedUpdate.selectedItemPosition){
            0 ->{ edit.putInt(widget_updatetime, 24*60*60*1000)
                edit.putInt(widget_select, 0)}
            1 ->{ edit.putInt(widget_updatetime, 60*60*1000)
                edit.putInt(widget_select, 1)}
            2 ->{ edit.putInt(widget_updatetime, 1*60*1000)
                edit.putInt(widget_select, 2)}
            3 ->{ edit.putInt(widget_updatetime, 1000)
                edit.putInt(widget_select, 3)}
        }
        // commit writes synchronously, so the alarm set below reads the interval chosen here.
        edit.commit()

        val calendar = Calendar.getInstance()

        // GregorianCalendar months are zero-based; the adapter adds one to b_month for display, so
        // the stored month is zero-based too.
        val birthDate = GregorianCalendar(selectedUser.b_year, selectedUser.b_month, selectedUser.b_day, selectedUser.b_hours, selectedUser.b_minutes)


        // The minutes between birth and now are the single input for all three cycle values, which
        // serve both as displayed percentages and as bar lengths in pixels.
        val minut = BiorhythmsActivity.getMinutes(birthDate.timeInMillis, Calendar.getInstance().timeInMillis, 0)


        val phyRirhyMinutes = BiorhythmsActivity.getBioRirhyMinutes(minut, BiorhythmsActivity.TypeBiorhy.PHY)
        val emoRirhyMinutes = BiorhythmsActivity.getBioRirhyMinutes(minut, BiorhythmsActivity.TypeBiorhy.EMO)
        val intRirhyMinutes = BiorhythmsActivity.getBioRirhyMinutes(minut, BiorhythmsActivity.TypeBiorhy.INTT)


        val context = this@WidgetConfigureActivity
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        views.setTextViewText(R.id.name,
                selectedUser.name)


        val formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        views.setTextViewText(R.id.date,
                formatter.format(calendar.time))

        // "%.1f%%" uses the default locale, so 42.5 shows as "(42.5%)" or with a comma separator.
        views.setTextViewText(R.id.textView19,
                String.format("(%.1f%%)", phyRirhyMinutes))
        views.setTextViewText(R.id.textView29,
                String.format("(%.1f%%)", emoRirhyMinutes))
        views.setTextViewText(R.id.textView30,
                String.format("(%.1f%%)", intRirhyMinutes))
        views.setImageViewBitmap(R.id.imageView2, drawProgress(phyRirhyMinutes, ContextCompat.getColor(this, R.color.phy)))
        views.setImageViewBitmap(R.id.imageView3, drawProgress(emoRirhyMinutes, ContextCompat.getColor(this, R.color.emo)))
        views.setImageViewBitmap(R.id.imageView4, drawProgress(intRirhyMinutes, ContextCompat.getColor(this, R.color.line_color_intt)))
        // When user clicks on widget, open the user's biorhythms
        views.setOnClickPendingIntent(R.id.cardview, pendingIntent)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(mAppWidgetId, views)

        // Make sure we pass back the original appWidgetId
        setResult(Activity.RESULT_OK, resultValue)
        // finish only schedules the activity to close, so the alarm setup below still runs.
        finish()

        // Refresh all widgets
        val intentWid = Intent(context, Widget::class.java)
        intentWid.action = update_all_widgets

        // Schedule repeating widget updates via a broadcast
        val pendingIntentWid = PendingIntent.getBroadcast(context, 9999,
                intentWid, PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The first refresh fires one second from now; RTC does not wake a sleeping device.
        val updateTime = (System.currentTimeMillis() + 1000)
        mgr.setRepeating(
                AlarmManager.RTC, updateTime,
                settings.getInt(widget_updatetime, 1*60*1000).toLong(),
                pendingIntentWid)

    }

    inner class UsersListAdapter(private val context: Context,
                                 private val users: ArrayList<Users.UserModel>)
        : BaseAdapter() {


        override fun getCount(): Int {
            return users.size
        }

        override fun getItem(position: Int): Users.UserModel {
            return users[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A recycled row is reused when given; otherwise a new row is inflated without a parent.
         */
        override fun getView(childPosition: Int, convertViewt: View?, parent: ViewGroup): View {


            val convertView = convertViewt
                    ?: LayoutInflater.from(context).inflate(R.layout.dialog_user_list_items, null)
            val nameProfile = convertView.findViewById(R.id.nameProfile) as TextView
            val dateProfile = convertView.findViewById(R.id.date) as TextView

            nameProfile.text = users[childPosition].name
            // Shown as day.month.year with the month shifted by one, so b_day 5, b_month 0, b_year
            // 1990 reads "5.1.1990".
            dateProfile.text = "${users[childPosition].b_day}" +
                    ".${(users[childPosition].b_month+1)}" +
                    ".${users[childPosition].b_year}"

            return convertView

        }
    }

}
