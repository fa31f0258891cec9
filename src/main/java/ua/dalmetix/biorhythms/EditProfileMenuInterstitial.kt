/*
 * Interstitial callback that opens profile editing on the activity, 500 ms later when shown is
 * true and immediately otherwise.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import ua.dalmetix.biorhythms.tool.Admob

class EditProfileMenuInterstitial(private val activity: BiorhythmsActivity) : Admob.onInterstitialStart {

    override fun launch(shown: Boolean) {
        if (shown)
            Handler().postDelayed(Runnable { activity.openEditProfile() }, 500)
        else activity.openEditProfile()
    }
}
