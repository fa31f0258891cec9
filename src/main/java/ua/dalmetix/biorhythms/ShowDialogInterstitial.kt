/*
 * Interstitial callback that shows the given alert dialog, posted 500 ms later when shown is true
 * and shown directly otherwise.
 */
package ua.dalmetix.biorhythms

import android.os.Handler
import android.support.v7.app.AlertDialog
import ua.dalmetix.biorhythms.tool.Admob

class ShowDialogInterstitial(private val dialog: AlertDialog) : Admob.onInterstitialStart {

    override fun launch(shown: Boolean) {
        if (shown)
            Handler().postDelayed({ dialog.show() }, 500)
        else dialog.show()
    }
}
