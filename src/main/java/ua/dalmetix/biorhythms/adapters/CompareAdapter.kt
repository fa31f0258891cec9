/*
 * Shows CompareAdapterItem entries as rows, each with a name and three progress bars that animate
 * from their current progress to the item's values. Bar tints come from the colors array, indexed
 * by TypeColor ordinal, and are applied only when a holder is created. So setColor must run before
 * rows are first created for the tint to reach them. Tapping a row reports its adapter position to
 * the listener set through setOnSelectedItem. The first row hides its separator, and every other
 * row shows it.
 */
package ua.dalmetix.biorhythms.adapters

import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import ua.dalmetix.biorhythms.R

class CompareAdapter(private var items: ArrayList<CompareAdapterItem>) : RecyclerView.Adapter<CompareAdapter.ViewHolder>() {

    /**
     * One colour per TypeColor, indexed by ordinal; each entry stays 0 until setColor replaces it.
     */
    private val colors = arrayOf(0, 0, 0)
    private var onSelectedItem: OnSelectedItem? = null

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val phy: ProgressBar = v.findViewById(R.id.phy)
        val emo: ProgressBar = v.findViewById(R.id.emo)
        val innt: ProgressBar = v.findViewById(R.id.innt)
        /**
         * The row's click target is the direct parent of the innt bar, so the layout must keep
         * that bar inside a ConstraintLayout or this cast throws.
         */
        val main: ConstraintLayout = innt.parent as ConstraintLayout
        val sep: View = v.findViewById(R.id.separator)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompareAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comparision, parent, false)
        val viewHolder = ViewHolder(view)
        // SRC_IN keeps the drawable's shape and replaces its colour with the tint.
        viewHolder.phy.progressDrawable.setColorFilter(this.colors[TypeColor.phy.ordinal], PorterDuff.Mode.SRC_IN)
        viewHolder.emo.progressDrawable.setColorFilter(this.colors[TypeColor.emo.ordinal], PorterDuff.Mode.SRC_IN)
        viewHolder.innt.progressDrawable.setColorFilter(this.colors[TypeColor.innt.ordinal], PorterDuff.Mode.SRC_IN)
        return viewHolder
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 0 && holder != null)
            if (holder.sep != null)
                holder.sep.visibility = View.GONE
        // recycled holders may still have the separator hidden
        if (position != 0 && holder != null)
            holder.sep.visibility = View.VISIBLE
        if (holder != null) {
            if (holder.name != null)
                holder.name.text = items[position].name
        }
        if (holder != null) {
            if (holder.phy != null)
                holder.phy.setProgressWithAnimation(items[position].phy)
        }
        if (holder != null) {
            if (holder.emo != null)
                holder.emo.setProgressWithAnimation(items[position].emo)
        }
        if (holder != null) {
            if (holder.innt != null)
                holder.innt.setProgressWithAnimation(items[position].innt)
        }
        if (holder != null) {
            if (holder.main != null)
                // Each bind installs a new listener, replacing the previous item's, and it reports
                // the position received by this bind.
                holder.main.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Taps that come before a listener is registered are ignored.
                        if (onSelectedItem != null)
                            onSelectedItem!!.selectedItem(position)
                    }
                })
        }
    }

    /**
     * Rows that already exist keep their old tint; only holders created later pick up the new
     * colour.
     */
    fun setColor(color: Int, type: TypeColor) {
        this.colors[type.ordinal]=color
    }

    class CompareAdapterItem {
        var name = ""
        /**
         * Values are floats but are truncated when shown, so 42.9 animates to 42.
         */
        var phy = 0f
        var emo = 0f
        var innt = 0f
    }

    interface OnSelectedItem {
        fun selectedItem(itemID: Int)
    }

    fun setOnSelectedItem(onSelectedItem: OnSelectedItem) {
        this.onSelectedItem = onSelectedItem
    }

    enum class TypeColor {
        phy, emo, innt
    }
}

/**
 * Animates the bar's "progress" property from its current value over 500 ms, slowing near the end.
 * Calling this on a null receiver throws at the !! check.
 */
fun ProgressBar?.setProgressWithAnimation(progress: Float) {
    ObjectAnimator.ofInt(this, "progress", this!!.progress, progress.toInt()).apply {
        duration = 500
        interpolator = DecelerateInterpolator()
        start()
    }
}
