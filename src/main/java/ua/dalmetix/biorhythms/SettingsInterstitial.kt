/*
 * Interstitial callback that opens settings on the activity, after a 500 ms delay when shown is
 * true and at once otherwise.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import ua.dalmetix.biorhythms.tool.Admob

class SettingsInterstitial(private val activity: BiorhythmsActivity) : Admob.onInterstitialStart {

    override fun launch(shown: Boolean) {
        if (shown)
            Handler().postDelayed(Runnable { activity.openSettings() }, 500)
        else activity.openSettings()
    }
}
