/*
 * Handles a tap on a comparison entry. It logs an analytics view event, then packs the selected
 * user, the partner user, the day range, the date and the line colours into an intent. It then
 * opens the comparison screen with a shared-title transition from inside the interstitial
 * callback.
 */
package ua.dalmetix.biorhythms

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.Serializable

import ua.dalmetix.biorhythms.activity.Compare
import ua.dalmetix.biorhythms.adapters.CompareAdapter
import ua.dalmetix.biorhythms.tool.Admob

class CompareSelectionListener(private val activity: BiorhythmsActivity) : CompareAdapter.OnSelectedItem {
    override fun selectedItem(itemID: Int) {

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SelectedCompareAct")
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)

        // The title view is paired with the transition name "compare_title" so it animates as a
        // shared element into the new screen.
        val pairs = Pair.create(activity.findViewById(R.id.tvTitle) as View, "compare_title")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs).toBundle()

        val myIntent = Intent(activity, Compare::class.java)
        myIntent.putExtra("ID_COMPARE", itemID)
        myIntent.putExtra("ID_USER", activity.users.selectedUser as Serializable)
        // The partner is found in two steps: the entry at itemID in the selected user's compare
        // list is read as a registration time, then mapped to a position in usersList; this throws
        // if selectedUser is null.
        myIntent.putExtra("ID_USERCOMPARE", activity.users.usersList.get(activity.users.getPositionUserFromRegTime(activity.users.selectedUser!!.listID_user_compare[itemID].toLong())))
        myIntent.putExtra("LEN_DAY", activity.LEN_DAY)
        // Starts at the middle day, e.g. LEN_DAY 31 gives index 15 by integer division.
        myIntent.putExtra("currentIndex", activity.LEN_DAY / 2)
        myIntent.putExtra("V_DATE", activity.c_today as Serializable)
        myIntent.putExtra("C_PHY", activity.linePhy.color)
        myIntent.putExtra("C_EMO", activity.lineEmo.color)
        myIntent.putExtra("C_INNT", activity.lineInntd.color)
        myIntent.putExtra("C_TOTAL", activity.lineAvg.color)

        // Opening waits 500 ms when shown is true and otherwise starts at once; the result returns
        // under request code 1001.
        Admob.launchWithInters(object : Admob.onInterstitialStart {
            override fun launch(shown: Boolean) {
                if (shown)
                    Handler().postDelayed(Runnable { activity.startActivityForResultCompat(myIntent, 1001, options) }, 500)
                else activity.startActivityForResultCompat(myIntent, 1001, options)
            }
        })
    }
}
