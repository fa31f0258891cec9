/*
 * Interstitial callback that opens the analysis dialog on the activity, 500 ms later when shown is
 * true and immediately otherwise.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import ua.dalmetix.biorhythms.tool.Admob

class DialogAnalysisInterstitial(private val activity: BiorhythmsActivity) : Admob.onInterstitialStart {

    override fun launch(shown: Boolean) {
        if (shown)
            Handler().postDelayed(Runnable { activity.dialogAnalysis() }, 500)
        else activity.dialogAnalysis()
    }
}
