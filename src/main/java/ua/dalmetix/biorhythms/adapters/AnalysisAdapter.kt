/*
 * Binds a list of ItemData records to rows inflated from item_biorhythm_analysis, one row per
 * entry. Each holder looks up its text views and card once, and onBindViewHolder copies the
 * entry's strings, spans and counts into them. The GradientDrawable given to the constructor
 * becomes the background of every row's count text.
 */
package ua.dalmetix.biorhythms.adapters

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ua.dalmetix.biorhythms.R

class AnalysisAdapter(private var items: ArrayList<ItemData>, private var background: GradientDrawable) : RecyclerView.Adapter<AnalysisAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val maxDayCard: CardView = v.findViewById(R.id.maxDayCard)
        val maxDayText: TextView = v.findViewById(R.id.maxDayText)
        val t_critical: TextView = v.findViewById(R.id.t_critical)
        val max: TextView = v.findViewById(R.id.max)
        val min: TextView = v.findViewById(R.id.min)
        val date: TextView = v.findViewById(R.id.date)

        init {
            // Applied only below API 21; on newer versions the card keeps its default setting.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                maxDayCard.preventCornerOverlap = true
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnalysisAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_biorhythm_analysis, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AnalysisAdapter.ViewHolder, position: Int) {
        // Every row gets the one drawable instance passed to the constructor.
        ViewCompat.setBackground(holder.maxDayText,background)
        holder.date.text = items.get(position).data
        // Joins the three counts with slashes in max/min/normal order, so 5, 3 and 22 show as
        // "5/3/22".
        holder.maxDayText.text = String.format("%d/%d/%d",items.get(position).maxDayText,items.get(position).minDayText,items.get(position).normalDayText)
        holder.t_critical.text = items.get(position).critDays
        holder.max.text = items.get(position).maxPeak
        holder.min.text = items.get(position).minPeak
    }

    /**
     * Mutable record for one row. An item left unfilled shows "test" as its date, "0/0/0" as its
     * counts and empty spans elsewhere.
     */
    class ItemData{
        var data:String = "test"
        var maxPeak:Spanned = SpannableString("")
        var minPeak:Spanned= SpannableString("")
        var maxDayText:Int = 0
        var minDayText:Int = 0
        var normalDayText:Int = 0
        var critDays:Spanned = SpannableString("")
    }

}
