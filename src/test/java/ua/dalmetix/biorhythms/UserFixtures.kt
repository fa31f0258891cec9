package ua.dalmetix.biorhythms

import android.content.Context
import android.content.SharedPreferences
import org.robolectric.RuntimeEnvironment
import ua.dalmetix.biorhythms.views.Users
import java.util.Calendar

/** The app's settings file, where Users keeps the users. */
fun appSettings(): SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

/** Today at 12:00, the instant the notification counts to. */
fun noonToday(): Calendar = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }

/** A user born the given minutes before today's noon, registered under regTime. */
fun bornBeforeNoon(name: String, minutes: Int, regTime: Long) = Users.UserModel(name).apply {
    val b = noonToday().apply { add(Calendar.MINUTE, -minutes) }
    b_year = b.get(Calendar.YEAR); b_month = b.get(Calendar.MONTH); b_day = b.get(Calendar.DAY_OF_MONTH)
    b_hours = b.get(Calendar.HOUR_OF_DAY); b_minutes = b.get(Calendar.MINUTE)
    regTimeInMillis = regTime
}

/** Stores the users as the app does. */
fun saveUsers(vararg list: Users.UserModel) {
    val users = Users(appSettings(), 0)
    list.forEach { users.addUser(it) }
    users.saveBaseForce()
}
