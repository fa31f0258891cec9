/*
 * Shows a dialog listing the users that the selected user can still be compared with, and reports
 * the tapped one's registration time to a listener. onCreateView reads the users right away, so
 * setUserList must run before the view is created, or the lateinit property throws. The candidate
 * list is built once per view creation and handed to the private adapter, which draws each entry's
 * name and birth date. A tap calls the listener, if one is set, and then dismisses.
 */
package ua.dalmetix.biorhythms.dialogs

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar
import ua.dalmetix.biorhythms.R
import ua.dalmetix.biorhythms.views.Users

/**
 * Lists the users that can still be added to the selected user's compare list: every other user
 * not already in it. A tap passes that user's regTimeInMillis to OnStart and closes the dialog.
 */
class DialogCompare : DialogFragment() {

    private lateinit var list_compare_users: ListView

    private lateinit var users: Users
    private var listen: OnStart? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Keeps this instance across configuration changes, so the users and listener passed
        // through the setters stay set.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.dialog_compare, container, false)
        list_compare_users = view.findViewById<View>(R.id.list_compare_users) as ListView

        val selected = users.selectedUser
        // Drops the selected user itself and every user whose regTimeInMillis is already in its
        // compare list. For example, with users 1000, 2000 and 3000, and selected user 1000
        // holding [2000], only 3000 remains. An empty result shows an empty list.
        val candidates = users.usersList.filter {
            it.regTimeInMillis != selected.regTimeInMillis && !selected.listID_user_compare.contains(it.regTimeInMillis)
        }
        list_compare_users.adapter = UserAdapter(candidates)
        // position indexes candidates directly. This holds because the adapter is built from that
        // same list and getItemId is only the position.
        list_compare_users.setOnItemClickListener { _, _, position, _ ->
            listen?.start(candidates[position].regTimeInMillis)
            dismiss()
        }
        return view
    }

    fun setUserList(users: Users) {
        this.users = users
    }

    fun setOnStart(onStart: OnStart) {
        this.listen = onStart
    }

    interface OnStart {
        fun start(regTimeID: Long)
    }

    private class UserAdapter(private val users: List<Users.UserModel>) : BaseAdapter() {

        private val formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

        override fun getCount(): Int = users.size

        override fun getItem(position: Int): Users.UserModel = users[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                    ?: LayoutInflater.from(parent.context).inflate(R.layout.dialog_user_list_items, parent, false)
            val user = users[position]
            val birth = Calendar.getInstance()
            // Calendar.set takes zero-based months, so b_month is used as it is stored. Seconds
            // and milliseconds stay from the current time, but the SHORT format below does not
            // show them.
            birth.set(user.b_year, user.b_month, user.b_day, user.b_hours, user.b_minutes)
            (view.findViewById<View>(R.id.nameProfile) as TextView).text = user.name
            (view.findViewById<View>(R.id.date) as TextView).text = formatter.format(birth.time)
            return view
        }
    }
}
