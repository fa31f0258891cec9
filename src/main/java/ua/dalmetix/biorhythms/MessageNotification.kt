/*
 * Posts daily biorhythm notifications when alarm broadcasts arrive, and re-arms those alarms. Each
 * user with notifications on gets a daily repeating alarm. Its broadcast intent carries that
 * user's birth date, name, registration time and list of users to compare with. With no action
 * extra, onReceive re-arms every enabled alarm. For action 0 it makes sure the channels exist,
 * posts the user's own summary, then posts one compatibility notification per qualifying compared
 * user. NOTIFICATION_TAG is shared state: registration times are appended to it before posts, and
 * it supplies the tag, the id and the pending-intent request codes.
 */
package ua.dalmetix.biorhythms

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

import ua.dalmetix.biorhythms.views.Users

class MessageNotification : BroadcastReceiver() {


    /**
     * This is a var because onReceive appends the user's registration time and notifyCompare
     * appends each compared user's. The own-biorhythm notification is posted before the compares,
     * so it uses the user's tag.
     */
    private var NOTIFICATION_TAG = "NewMessage"

    /**
     * Rebuilds each enabled user's alarm from the stored settings; onReceive runs it when the
     * intent has no action extra. Users whose notification flag is off get no alarm here, but this
     * code does not cancel one already registered for them.
     */
    private fun autoStart(context: Context) {
        val users = Users(context.getSharedPreferences("settings", Context.MODE_PRIVATE), 0)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (user in users.usersList) {
            if (user.notification) {
                setRepeatingAlarm(context, user.notification_hours, user.notification_minutes, user, am)
            }
        }
    }

    /**
     * API 21 and above get the ic_bio_et drawable as small icon; older versions get the ic_bio
     * mipmap.
     */
    private fun getNotificationIcon(): Int {
        val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        return if (useWhiteIcon) R.drawable.ic_bio_et else R.mipmap.ic_bio
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private fun notify(context: Context, notification: Notification) {
        val nm = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tag and id are fixed per user for the own-biorhythm notification, so each day's post
        // replaces that user's previous one.
        nm.notify(NOTIFICATION_TAG, NOTIFICATION_TAG.hashCode(), notification)
    }

    /**
     * Builds the user's own summary for noon today. Each of the three rhythms is classed as
     * negative, critical or positive, and one message names the rhythms in the chosen class.
     * Returns without posting when no class is chosen.
     */
    fun notify(context: Context, receive_intent: Intent, bdate: Calendar) {
        val rs = context.resources

        val datefrom = Calendar.getInstance()
        // Seconds and milliseconds keep their current values; notifyCompare uses the same noon
        // reference.
        datefrom.set(Calendar.HOUR_OF_DAY, 12)
        datefrom.set(Calendar.MINUTE, 0)

        var count = BiorhythmsActivity.getMinutes(bdate.getTimeInMillis(), datefrom.getTimeInMillis(), 0)
        // Moves the minute count back 720 minutes, half a day, before the states are checked;
        // notifyCompare applies no such shift.
        count -= 12 * 60

        var countDayNegative = 0
        var countDayCritical = 0
        var countDayPositive = 0
        // Day states: 0 - negative, 1 - critical, 2 - positive
        var countDay : (state: Int) -> Unit = {
            st ->
            when (st) {
                1 -> countDayCritical++
                2 -> countDayPositive++
                0 -> countDayNegative++
            }
        }

        // Each call classes one rhythm at that minute; countDay counts 0, 1 and 2 as the comment
        // above says, and any other value lands in no counter.
        var st_int = BiorhythmsActivity.checkStateOfDayMinute(count, BiorhythmsActivity.TypeBiorhy.INTT)
        var st_emo = BiorhythmsActivity.checkStateOfDayMinute(count, BiorhythmsActivity.TypeBiorhy.EMO)
        var st_phy = BiorhythmsActivity.checkStateOfDayMinute(count, BiorhythmsActivity.TypeBiorhy.PHY)

        var BioInt = rs.getString(R.string.BioInt)
        var BioEmo = rs.getString(R.string.BioEmo)
        var BioPhy = rs.getString(R.string.BioPhy)

        // Joins the names of the rhythms in state st, in the fixed order BioPhy, BioEmo, BioInt,
        // separated by commas; e.g. phy 2, emo 0, int 2 with st 2 gives BioPhy, BioInt.
        var fun_getString: (st: Int) -> String = {
            st ->
            var out = ""
            if (st_phy == st) {
                out += BioPhy
            }
            if (st_emo == st) {
                if (out.isNotEmpty()) out += ", "
                out += BioEmo
            }
            if (st_int == st) {
                if (out.isNotEmpty()) out += ", "
                out += BioInt
            }

            out
        }

        countDay(st_int)
        countDay(st_emo)
        countDay(st_phy)

        var contextText = ""
        // A single critical rhythm is enough for the critical text, while positive or negative
        // needs two of the three. Example: int 2, emo 0, phy 1 gives the critical text naming only
        // BioPhy.
        if (countDayCritical > 0)
            contextText = rs.getString(R.string.notifi_info_crit, fun_getString(1))
        else if (countDayPositive > 1)
            contextText = rs.getString(R.string.notifi_info_pos, fun_getString(2))
        else if (countDayNegative > 1)
            contextText = rs.getString(R.string.notifi_info_neg, fun_getString(0))

        // With three states each in 0..2 and none critical, at least two must be positive or
        // negative, so this return happens only when a state falls outside 0..2.
        if (contextText.isEmpty()) return

        val bm = BitmapFactory.decodeResource(rs, R.mipmap.ic_bio)

        val title = rs.getString(R.string.Current_biorhythms, receive_intent.getStringExtra("name"))

        // The content and share intents use the notification's id as request code, so each
        // notification keeps its own extras.
        val b = NotificationCompat.Builder(context, NOTIFICATION_MYBIO)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(contextText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(bm)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_TAG.hashCode(),
                        Intent(context, BiorhythmsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTENT_ID_USER", receive_intent.getLongExtra("regTime", 0)),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(contextText)
                        .setBigContentTitle(title))
                .addAction(R.drawable.ic_share, rs.getString(R.string.Share),
                        PendingIntent.getActivity(
                                context,
                                NOTIFICATION_TAG.hashCode(),
                                Intent.createChooser(Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, contextText + " (" + rs.getString(R.string.app_name) + ")"), null),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)

        // The built notification is handed to the private overload, which posts it under the tag
        // onReceive set.
        val n = b.build()
        notify(context, n)
    }

    /**
     * Posts one compatibility notification per registration time in the intent's compare list,
     * measuring how close each person's rhythms are to the receiving user's today at noon.
     */
    fun notifyCompare(context: Context, receive_intent: Intent, bdate: GregorianCalendar) {
        if (!receive_intent.hasExtra("listID_user_compare"))
            return
        // A missing extra, an extra that is not an ArrayList, or an empty list ends the call
        // without posting.
        val listID = receive_intent.getSerializableExtra("listID_user_compare") as? ArrayList<Long>
                ?: return
        if (listID.isEmpty()) return

        val rs = context.resources

        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 12)
        today.set(Calendar.MINUTE, 0)

        val r_today = BiorhythmsActivity.getMinutes(bdate.getTimeInMillis(), today.timeInMillis, 0)

        // Adds 100 and halves, so a value in -100..100 maps to 0..100. These three belong to the
        // receiving user and stay fixed through the loop.
        val r_phy = (BiorhythmsActivity.getBioRirhyMinutes(r_today, BiorhythmsActivity.TypeBiorhy.PHY) + 100) / 2f
        val r_emo = (BiorhythmsActivity.getBioRirhyMinutes(r_today, BiorhythmsActivity.TypeBiorhy.EMO) + 100) / 2f
        val r_int = (BiorhythmsActivity.getBioRirhyMinutes(r_today, BiorhythmsActivity.TypeBiorhy.INTT) + 100) / 2f

        val users = Users(context.getSharedPreferences("settings", Context.MODE_PRIVATE), 0)

        val title = rs.getString(R.string.notification_compare_title, receive_intent.getStringExtra("name"))

        for (regTime in listID) {

            // Finds each compared user in the stored list by registration time.
            val compareUser = users.usersList[users.getPositionUserFromRegTime(regTime)]

            // Built with the same field order as the birth date in onReceive.
            val brbdate = GregorianCalendar(compareUser.b_year, compareUser.b_month, compareUser.b_day, compareUser.b_hours, compareUser.b_minutes)

            val countminutesb = BiorhythmsActivity.getMinutes(brbdate.timeInMillis, today.timeInMillis, 0)

            val b_phy = (BiorhythmsActivity.getBioRirhyMinutes(countminutesb, BiorhythmsActivity.TypeBiorhy.PHY) + 100) / 2f
            val b_int = (BiorhythmsActivity.getBioRirhyMinutes(countminutesb, BiorhythmsActivity.TypeBiorhy.INTT) + 100) / 2f
            val b_emo = (BiorhythmsActivity.getBioRirhyMinutes(countminutesb, BiorhythmsActivity.TypeBiorhy.EMO) + 100) / 2f

            // Closeness is 100 minus the absolute gap; e.g. r_phy 80 and b_phy 30 give phy 50, and
            // equal values give 100.
            val phy = 100 - (maxOf(r_phy, b_phy) - minOf(r_phy, b_phy))
            val int = 100 - (maxOf(r_int, b_int) - minOf(r_int, b_int))
            val emo = 100 - (maxOf(r_emo, b_emo) - minOf(r_emo, b_emo))

            // Plain mean of the three closeness values; e.g. phy 95, int 60, emo 40 give 65.
            val compatibility = (phy + int + emo) / 3f

            // Lists the rhythms whose closeness is notably low or high
            val diffText: () -> String = {
                var out = ""
                if (phy in 2.0f..10.0f || phy in 90.0f..98.0f)
                    out = ", " + rs.getString(R.string.BioPhy) + " " + phy.toInt() + "%"
                if (int in 2.0f..10.0f || int in 90.0f..98.0f)
                    out += ", " + rs.getString(R.string.BioInt) + " " + int.toInt() + "%"
                if (emo in 2.0f..10.0f || emo in 90.0f..98.0f)
                    out += ", " + rs.getString(R.string.BioEmo) + " " + emo.toInt() + "%"
                out
            }

            var contextText = rs.getString(R.string.notification_compare_text2, compareUser.name, compatibility.toInt())
            // Outside 20..85 the post always goes out, with or without a diff list. Inside that
            // band a user is skipped unless some rhythm lies in 2..10 or 90..98. With the example
            // mean 65 and phy 95, the text gains a BioPhy 95% entry and is posted.
            if (compatibility < 20 || compatibility > 85){
                contextText += diffText()+"."
            }else{
                if (diffText()=="")
                    continue
                contextText += diffText() +"."
            }

            // The tag keeps every registration time appended so far: the user's from onReceive,
            // then each compared user's in loop order. So each post in this call gets a distinct
            // tag, whose hash becomes its id and request code.
            NOTIFICATION_TAG += compareUser.regTimeInMillis
            val b = NotificationCompat.Builder(context, MessageNotification.NOTIFICATION_COMPARE)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(contextText)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLargeIcon(BitmapFactory.decodeResource(rs, R.mipmap.ic_bio))
                    .setContentIntent(PendingIntent.getActivity(context,
                            NOTIFICATION_TAG.hashCode(),
                            Intent(context, BiorhythmsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTENT_ID_USER", receive_intent.getLongExtra("regTime", 0)),
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(NotificationCompat.BigTextStyle()
                            .bigText(contextText)
                            .setBigContentTitle(title))
                    .addAction(R.drawable.ic_share, rs.getString(R.string.Share),
                            PendingIntent.getActivity(
                                    context,
                                    NOTIFICATION_TAG.hashCode(),
                                    Intent.createChooser(Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, contextText + " (" + rs.getString(R.string.app_name) + ")"), null),
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)

            val n = b.build()
            notify(context, n)
        }
    }

    /**
     * Dispatches on the int action extra; values other than -1 and 0 do nothing.
     */
    override fun onReceive(context: Context, receive_intent: Intent) {
        when (receive_intent.getIntExtra("action", -1)) {
            // No action: started after boot, reschedule alarms
            -1 -> autoStart(context)
            // Alarm for a user
            0 -> {
                // On API 26 and above a channel must exist before posting, so this runs first.
                createNotificationChannel(context)

                // Missing birth extras fall back to these defaults; Calendar months are
                // zero-based.
                val birthDate = GregorianCalendar(
                        receive_intent.getIntExtra("b_year", 1990),
                        receive_intent.getIntExtra("b_month", Calendar.DECEMBER),
                        receive_intent.getIntExtra("b_day", 27),
                        receive_intent.getIntExtra("b_hours", 0),
                        receive_intent.getIntExtra("b_minutes", 0)
                )

                // Appended before notify so the own post carries this user's registration time;
                // notifyCompare continues from this value.
                NOTIFICATION_TAG += receive_intent.getLongExtra("regTime", 0)
                notify(context, receive_intent, birthDate)

                // Runs even when notify returned without posting.
                notifyCompare(context, receive_intent, birthDate)
            }
        }
    }

    companion object {

        /**
         * Channel ids given to the builders; createNotificationChannel registers channels under
         * these same strings.
         */
        private var NOTIFICATION_COMPARE = "DALMETIX_BIO_COMPARE"

        private var NOTIFICATION_MYBIO: String = "DALMETIX_BIO_MYBIO"

        private fun createNotificationChannel(context: Context) {
            // Notification channels exist only on API 26+
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Returns if any channel exists, so both channels are created together only on the
            // first call that finds none.
            if (notificationManager.notificationChannels.isNotEmpty()) return


            var name = context.getString(R.string.CHANEL_MYBIO)
            var description = context.getString(R.string.app_name)
            var importance = NotificationManager.IMPORTANCE_DEFAULT
            var channel = NotificationChannel(NOTIFICATION_MYBIO, name, importance)
            channel.description = description
            notificationManager.createNotificationChannel(channel)

            name = context.getString(R.string.CHANEL_COMPARE)
            description = context.getString(R.string.CHANEL_COMPARE)

            channel = NotificationChannel(NOTIFICATION_COMPARE, name, importance)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * Builds the broadcast that onReceive handles as action 0, carrying every extra that
         * notify and notifyCompare read. The intent action is the registration time as text, so
         * users' intents differ even when request codes match. The request code is that Long
         * truncated to its low 32 bits. FLAG_CANCEL_CURRENT replaces any earlier pending intent
         * for the user, so fresh extras such as an edited compare list are used.
         */
        fun getPedingIntent(context: Context, user: Users.UserModel, extra: String): PendingIntent {
            val i = Intent(context, MessageNotification::class.java)
            i.action = user.regTimeInMillis.toString()
            i.putExtra("action2", extra)
            i.putExtra("action", 0)
            val uniqueID = user.regTimeInMillis.toInt()
            i.putExtra("uniqueLocalID", uniqueID)
            i.putExtra("regTime", user.regTimeInMillis)
            i.putExtra("name", user.name)
            i.putExtra("b_hours", user.b_hours)
            i.putExtra("b_minutes", user.b_minutes)
            i.putExtra("b_day", user.b_day)
            i.putExtra("b_month", user.b_month)
            i.putExtra("b_year", user.b_year)

            // notifyCompare reads this back with a safe cast to ArrayList and ignores anything
            // else.
            i.putExtra("listID_user_compare", user.listID_user_compare as Serializable)

            return PendingIntent.getBroadcast(context, uniqueID, i, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * Registers the user's daily alarm. AlarmManager replaces an alarm whose intent matches
         * this one, so calling again for the same user reschedules it instead of adding another.
         */
        fun setRepeatingAlarm(context: Context, hour: Int, minute: Int, user: Users.UserModel, am: AlarmManager) {

            val alarmIntent = getPedingIntent(context, user, "am")

            // Start today at the given time
            val calendar = Calendar.getInstance()
            // If this time has already passed today, the trigger lies in the past and AlarmManager
            // fires at once; RTC alarms do not wake a sleeping device.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)

            // Repeat once a day
            am.setRepeating(
                    AlarmManager.RTC,
                    calendar.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    alarmIntent)
        }
    }


}
