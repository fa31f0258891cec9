/*
 * Renders home-screen widgets that show three biorhythm percentages (physical, emotional,
 * intellectual) for the user bound to each widget ID, with a tap that opens BiorhythmsActivity for
 * that user. Every rendering path (onUpdate, onAppWidgetOptionsChanged, and the repeating
 * update_all_widgets broadcast in onReceive) first calls loadDate to fill the shared color, type
 * and users fields, then picks a layout from the widget's size with reSizeRemoteViews and builds
 * the views in updateWidget. onEnabled schedules the repeating alarm that sends the update
 * broadcast, and onDisabled cancels it through a matching PendingIntent. onDeleted unbinds users
 * from removed widgets in the stored user base.
 */
package ua.dalmetix.biorhythms

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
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
import android.widget.RemoteViews

import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar

import ua.dalmetix.biorhythms.views.Users

class Widget : AppWidgetProvider() {
    private lateinit var settings: SharedPreferences
    /**
     * Full-strength colors for the physical, intellectual and emotional bars, used by the larger
     * layout.
     */
    private var pColor: Int = 0
    private var iColor: Int = 0
    private var eColor: Int = 0
    /**
     * Faded variants used by the small layout: stored colors at 20% alpha, or the background color
     * resources when nothing is stored.
     */
    private var pColorT: Int = 0
    private var iColorT: Int = 0
    private var eColorT: Int = 0
    /**
     * Display mode from ID_TRI; 1 shifts each value by 100 and halves the printed percent, and any
     * other value draws bars outward from the center.
     */
    private var type: Int = 0
    private lateinit var users: Users

    /**
     * Builds a 200x30 bitmap whose whole area is tinted at 30% alpha, then draws a solid bar prs
     * pixels long. In mode 1 the bar starts at x=0, otherwise at the center x=100, so prs=40
     * covers x 100..140 and a negative prs puts the right edge left of center.
     */
    private fun drawProgress(prs: Float, color: Int, type: Int): Bitmap {
        val canvasW = 200
        val canvasH = 30

        val centerCanvas = if (type == 1) 0f else canvasW / 2f

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = adjustAlpha(color, 0.3f)
            this.style = Paint.Style.FILL
        }
        val paintRes = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.style = Paint.Style.FILL
        }
        val paintBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.style = Paint.Style.FILL
        }
        val bitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPaint(paint)
        canvas.drawRect(centerCanvas, 0f, centerCanvas + prs, canvasH.toFloat(), paintRes)
        return bitmap
    }

    /**
     * Returns the smallest n, minus one, for which 70n-30 reaches size, never less than 1. For
     * example 110 gives 1, 180 gives 2, 250 gives 3, 251 gives 4, and 0 gives 1.
     */
    private fun getCellsForSize(size: Int): Int {
        var n = 2
        while (70 * n - 30 < size)
            n++
        return n - 1
    }

    /**
     * Reads the settings file into the shared fields and builds users; updateWidget and onDeleted
     * depend on users, which stays uninitialized until this runs.
     */
    private fun loadDate(context: Context) {
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        type = settings.getInt("ID_TRI", 0)
        if (settings.contains("ID_COLOR_PHY")) {
            pColor = settings.getInt("ID_COLOR_PHY", ContextCompat.getColor(context, R.color.colorMale))
            pColorT = adjustAlpha(pColor, 0.2f)
        } else {
            pColor = ContextCompat.getColor(context, R.color.colorMale)
            pColorT = ContextCompat.getColor(context, R.color.backgroundMale)
        }
        if (settings.contains("ID_COLOR_INNT")) {
            iColor = settings.getInt("ID_COLOR_INNT", ContextCompat.getColor(context, R.color.colorFemale))
            iColorT = adjustAlpha(iColor, 0.2f)
        } else {
            iColor = ContextCompat.getColor(context, R.color.colorFemale)
            iColorT = ContextCompat.getColor(context, R.color.backgroundFemale)
        }
        if (settings.contains("ID_COLOR_EMO")) {
            eColor = settings.getInt("ID_COLOR_EMO", ContextCompat.getColor(context, R.color.Blue))
            eColorT = adjustAlpha(eColor, 0.2f)
        } else {
            eColor = ContextCompat.getColor(context, R.color.Blue)
            eColorT = ContextCompat.getColor(context, R.color.backgroundBlue)
        }

        // Built from the same settings file, so binding changes saved later through saveBase are
        // read back on the next load.
        users = Users(settings, 0)
    }

    /**
     * Returns the layout id and a scale factor as doubles; callers use only element 0 and convert
     * it back to Int. Width above 250 and height above 110 give the scale-2 variant, width above
     * 180 gives 1.5, and anything smaller, including 0 by 0, gives the small layout.
     */
    private fun reSizeRemoteViews(minWidth: Int, minHeight: Int): DoubleArray {

        val cH = getCellsForSize(minHeight)
        val cW = getCellsForSize(minWidth)
        return when {
            cW > 3 && cH > 1 -> doubleArrayOf(R.layout.widget_birthday_2.toDouble(), 2.0)//Mid Widget
            cW > 2 && cH > 1 -> doubleArrayOf(R.layout.widget_birthday_2.toDouble(), 1.5)//Mid
            else -> doubleArrayOf(R.layout.widget_birthday.toDouble(), 1.0)//MIN
        }
    }

    /**
     * Finds the first user whose widget_life_birthID equals widgetID, computes that user's three
     * values, and pushes the views. If no user matches, the widget is left unchanged.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager,
                             widgetID: Int, layoutId: Int) {
        //Get Date
        val calendar = Calendar.getInstance()
        val re = context.resources

        // Only the first user bound to this widget is shown
        for (value in users.usersList)
            // The return at the end of this branch stops the loop after the first match.
            if (value.widget_life_birthID == widgetID) {
                //Add Click
                val intent = Intent(context, BiorhythmsActivity::class.java)
                intent.putExtra("INTENT_ID_USER", value.regTimeInMillis)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // The request code is the low 32 bits of the registration time. Extras are ignored
                // when PendingIntents are matched, so distinct codes keep one user's intent from
                // replacing another's under FLAG_UPDATE_CURRENT.
                val newId = value.regTimeInMillis.toInt()

                val pIntent = PendingIntent.getActivity(context, newId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                //Create Dates User
                val u_date = GregorianCalendar(value.b_year,
                        value.b_month,
                        value.b_day,
                        value.b_hours,
                        value.b_minutes)

                // The current time is read again here rather than taken from calendar, so the
                // displayed time and the computed values can differ by the time between the two
                // calls.
                val minutes = BiorhythmsActivity.getMinutes(u_date.timeInMillis, Calendar.getInstance().timeInMillis, 0L)
                val pb = BiorhythmsActivity.getBioRirhyMinutes(minutes, BiorhythmsActivity.TypeBiorhy.PHY)
                val eb = BiorhythmsActivity.getBioRirhyMinutes(minutes, BiorhythmsActivity.TypeBiorhy.EMO)
                val ib = BiorhythmsActivity.getBioRirhyMinutes(minutes, BiorhythmsActivity.TypeBiorhy.INTT)


                val rViews = RemoteViews(context.packageName, layoutId)
                when {
                    // The larger layout shows bare percentages with the full-strength colors.
                    layoutId == R.layout.widget_birthday_2 -> {
                        rViews.setTextViewText(R.id.name, value.name)
                        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        rViews.setTextViewText(R.id.date, format.format(calendar.time))
                        if (type != 1) {
                            rViews.setTextViewText(R.id.textView19, String.format("(%.1f%%)", pb))
                            rViews.setTextViewText(R.id.textView29, String.format("(%.1f%%)", eb))
                            rViews.setTextViewText(R.id.textView30, String.format("(%.1f%%)", ib))
                            rViews.setImageViewBitmap(R.id.imageView2, drawProgress(pb, pColor, 0))
                            rViews.setImageViewBitmap(R.id.imageView3, drawProgress(eb, eColor, 0))
                            rViews.setImageViewBitmap(R.id.imageView4, drawProgress(ib, iColor, 0))
                        } else {
                            // Mode 1 prints the value shifted by 100 and halved, so -20 shows as
                            // 40.0%, while its bar is drawn 80 pixels long from the left edge.
                            rViews.setTextViewText(R.id.textView19, String.format("(%.1f%%)", (pb + 100f) / 2f))
                            rViews.setTextViewText(R.id.textView29, String.format("(%.1f%%)", (eb + 100f) / 2f))
                            rViews.setTextViewText(R.id.textView30, String.format("(%.1f%%)", (ib + 100f) / 2f))
                            rViews.setImageViewBitmap(R.id.imageView2, drawProgress((pb + 100f), pColor, 1))
                            rViews.setImageViewBitmap(R.id.imageView3, drawProgress((eb + 100f), eColor, 1))
                            rViews.setImageViewBitmap(R.id.imageView4, drawProgress((ib + 100f), iColor, 1))
                        }
                    }
                    else -> {
                        // Dividing minutes by 60 and then by 24 gives whole days, so 14400 gives
                        // "+10".
                        rViews.setTextViewText(R.id.name, value.name+" (+${minutes / 60 / 24}"+re.getString(R.string.day)+")")
                        val format = DateFormat.getTimeInstance(DateFormat.SHORT)
                        val formatDate = DateFormat.getDateInstance(DateFormat.SHORT)
                        rViews.setTextViewText(R.id.date, format.format(calendar.time) + " " + formatDate.format(calendar.time))
                        if (type != 1) {
                            // The string resource is joined to the format pattern, so a literal
                            // percent sign in that resource would break the format call.
                            rViews.setTextViewText(R.id.textView19, (re.getString(R.string.physical) + " (%.1f%%)").format(pb))
                            rViews.setTextViewText(R.id.textView29, (re.getString(R.string.emotion) + " (%.1f%%)").format(eb))
                            rViews.setTextViewText(R.id.textView30, (re.getString(R.string.intellectual) + " (%.1f%%)").format(ib))
                            // The small layout draws its bars with the faded variants rather than
                            // the full colors.
                            rViews.setImageViewBitmap(R.id.imageView2, drawProgress(pb, pColorT, 0))
                            rViews.setImageViewBitmap(R.id.imageView3, drawProgress(eb, eColorT, 0))
                            rViews.setImageViewBitmap(R.id.imageView4, drawProgress(ib, iColorT, 0))
                        } else {
                            rViews.setTextViewText(R.id.textView19, (re.getString(R.string.physical) + " (%.1f%%)").format((pb + 100f) / 2f))
                            rViews.setTextViewText(R.id.textView29, (re.getString(R.string.emotion) + " (%.1f%%)").format((eb + 100f) / 2f))
                            rViews.setTextViewText(R.id.textView30, (re.getString(R.string.intellectual) + " (%.1f%%)").format((ib + 100f) / 2f))

                            rViews.setImageViewBitmap(R.id.imageView2, drawProgress((pb + 100f), pColorT, 1))
                            rViews.setImageViewBitmap(R.id.imageView3, drawProgress((eb + 100f), eColorT, 1))
                            rViews.setImageViewBitmap(R.id.imageView4, drawProgress((ib + 100f), iColorT, 1))
                        }
                    }
                }
                //Update Click
                rViews.setOnClickPendingIntent(R.id.cardview, pIntent)
                // Pushes the finished views only for this widget ID.
                appWidgetManager.updateAppWidget(widgetID, rViews)

                return
            }
    }

    /**
     * Scales only the alpha channel and keeps RGB unchanged, so an opaque color with factor 0.3
     * gets alpha round(76.5) = 77.
     */
    fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Reloads state because these fields are not filled on this path. The size is read from the
     * manager's stored options for the widget, not from newOptions.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        loadDate(context)
        var minWidthSize = 0
        var minHeightSize = 0
        // Below Jelly Bean both sizes stay 0, which selects the small layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            minWidthSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            minHeightSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }
        updateWidget(context, appWidgetManager, appWidgetId, reSizeRemoteViews(minWidthSize, minHeightSize)[0].toInt())
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * For each removed widget ID, unbinds the first user bound to it by setting -1 and saving the
     * base, so that user is no longer matched in updateWidget.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // The guard skips the settings read for an empty batch; users is uninitialized then, but
        // the loop below does not run.
        if (appWidgetIds.isNotEmpty()) loadDate(context)
        for (widgetId in appWidgetIds) {
            for (value in users.usersList) {
                if (value.widget_life_birthID == widgetId) {
                    value.widget_life_birthID = -1
                    users.saveBase()
                    break
                }

            }
        }

    }


    /**
     * Rebuilds the same component, action and request code 9999 that onEnabled uses, so the lookup
     * matches the scheduled PendingIntent and the alarm can be cancelled.
     */
    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
        val intent = Intent(context, Widget::class.java)
        intent.action = WidgetConfigureActivity.update_all_widgets

        val broadcast = PendingIntent.getBroadcast(context, 9999, intent, 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(broadcast)

        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

        val editor = settings.edit()
        // Clears the stored update interval and widget selection, so a later onEnabled falls back
        // to the 60000 ms default.
        editor.remove(WidgetConfigureActivity.widget_updatetime)
        editor.apply()
        val settingsw = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        settingsw.edit().remove(WidgetConfigureActivity.widget_select).apply()

    }

    /**
     * Sets default colors and starts the repeating update alarm when the first widget is created.
     */
    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        pColor = ContextCompat.getColor(context, R.color.colorMale)
        iColor = ContextCompat.getColor(context, R.color.colorFemale)
        eColor = ContextCompat.getColor(context, R.color.Blue)
        pColorT = ContextCompat.getColor(context, R.color.backgroundMale)
        iColorT = ContextCompat.getColor(context, R.color.backgroundFemale)
        eColorT = ContextCompat.getColor(context, R.color.backgroundBlue)
        val intent = Intent(context, Widget::class.java)
        intent.action = WidgetConfigureActivity.update_all_widgets

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with code 9999 before the alarm
        // is set.
        val broadcast = PendingIntent.getBroadcast(context, 9999, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC alarms fire from the current time at the stored interval, one minute by default, and
        // do not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                settings.getInt(WidgetConfigureActivity.widget_updatetime, 60000).toLong(), broadcast)

    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets the base class pass standard widget broadcasts on to onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent)
        val action = intent.action!!
        // The custom action is compared ignoring case, and on a match every widget of this
        // provider is redrawn.
        if (action.equals(WidgetConfigureActivity.update_all_widgets, true)) {

            val thisWidget = ComponentName(context.packageName, javaClass.name)
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(thisWidget)
            // State is loaded once per broadcast and shared by all widgets in it, and only when
            // there is a widget to draw.
            if (appWidgetIds.isNotEmpty()) loadDate(context)
            for (id in appWidgetIds) {
                var minWidthSize = 0
                var minHeightSize = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    val options = manager.getAppWidgetOptions(id)
                    minWidthSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                    minHeightSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                }

                updateWidget(context, manager, id, reSizeRemoteViews(minWidthSize, minHeightSize)[0].toInt())


            }
        }
    }


    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        if (appWidgetIds.isNotEmpty()) loadDate(context)
        for (i in appWidgetIds) {
            var minWidthSize = 0
            var minHeightSize = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                val options = appWidgetManager.getAppWidgetOptions(i)
                minWidthSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                minHeightSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            }
            updateWidget(context, appWidgetManager, i, reSizeRemoteViews(minWidthSize, minHeightSize)[0].toInt())

        }
    }
}
