package ua.dalmetix.biorhythms.adapters

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

/**
 * Animates from the current progress to the target, truncated to Int (42.9 becomes 42). A null
 * receiver throws.
 */
fun ProgressBar?.setProgressWithAnimation(progress: Float) {
    ObjectAnimator.ofInt(this, "progress", this!!.progress, progress.toInt()).apply {
        duration = 500
        interpolator = DecelerateInterpolator()
        start()
    }
}
