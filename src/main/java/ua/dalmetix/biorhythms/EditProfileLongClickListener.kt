/*
 * Long-press listener that opens profile editing through the interstitial callback, waiting 500 ms
 * first when shown is true.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import android.view.View
import ua.dalmetix.biorhythms.tool.Admob

class EditProfileLongClickListener(private val activity: BiorhythmsActivity) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        Admob.launchWithInters(object : Admob.onInterstitialStart {
            override fun launch(shown: Boolean) {
                if (shown)
                    Handler().postDelayed(Runnable { activity.openEditProfile() }, 500)
                else activity.openEditProfile()
            }
        })
        // Returning false leaves the long click unconsumed, so other handlers can still react.
        return false
    }
}
