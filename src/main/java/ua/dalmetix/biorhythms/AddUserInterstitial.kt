/*
 * Interstitial callback that runs the activity's add-user step, 500 ms later when shown is true
 * and right away otherwise.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import ua.dalmetix.biorhythms.tool.Admob

class AddUserInterstitial(private val activity: BiorhythmsActivity) : Admob.onInterstitialStart {

    override fun launch(shown: Boolean) {
        if (shown)
            Handler().postDelayed(Runnable { activity.addUser() }, 500)
        else activity.addUser()
    }
}
