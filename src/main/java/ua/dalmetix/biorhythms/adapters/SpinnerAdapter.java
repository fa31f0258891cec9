/*
 * Binds a list of user profiles to a Spinner, drawing each row from one layout with the user's
 * name and, when a birth year is set, the formatted birth date and time. The closed spinner view
 * and each drop-down row share one builder. That builder reuses recycled rows through a holder
 * kept in the row's tag. Drop-down rows compare their position with the spinner's current
 * selection to decide which one to highlight.
 */
package ua.dalmetix.biorhythms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import ua.dalmetix.biorhythms.R;
import ua.dalmetix.biorhythms.views.Users;

public class SpinnerAdapter extends BaseAdapter{

    private ArrayList<Users.UserModel> users;
    private Context context;
    private Spinner appCompatSpinner;

    /**
     * The spinner is kept so drop-down rows can read its selected position, and its context is
     * used to inflate rows.
     */
    public SpinnerAdapter(Spinner appCompatSpinner, ArrayList<Users.UserModel> users){
        this.context = appCompatSpinner.getContext();
        this.appCompatSpinner = appCompatSpinner;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    /**
     * Holds one row's views once they are found and is stored as the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    private class DropDownViewHolder{
        View main;
        TextView text;
        TextView subText;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent, boolean dropdown) {
        DropDownViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_user_item, parent, false);
            holder = new DropDownViewHolder();

            holder.text = convertView.findViewById(R.id.textView17);
            holder.subText = convertView.findViewById(R.id.textView15);
            holder.main = convertView;

            convertView.setTag(holder);
        } else {
            holder = (DropDownViewHolder)convertView.getTag();
        }
        Users.UserModel model = users.get(position);

        holder.text.setText(model.name);

        // A birth year of zero means no birth date was entered, so the second line is hidden
        // rather than left as an empty gap.
        if (model.b_year == 0){
            holder.subText.setText("");
            holder.subText.setVisibility(View.GONE);
        } else {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            // The month goes in unchanged because DialogAddUser stores it from
            // DatePicker.getMonth, which is zero-based just like GregorianCalendar's month field.
            GregorianCalendar calendar = new GregorianCalendar(model.b_year, model.b_month ,model.b_day,model.b_hours, model.b_minutes);
            holder.subText.setText(df.format(calendar.getTime()));
            // a recycled row may have had the date hidden
            holder.subText.setVisibility(View.VISIBLE);
        }

        // Only rows in the open drop-down can get the highlight; the closed spinner view always
        // gets a transparent background.
        if (position == appCompatSpinner .getSelectedItemPosition() && dropdown){
                holder.main.setBackgroundColor(Color.parseColor("#20ffffff"));
        } else {
                // a recycled row may have been the highlighted one
                holder.main.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }




}
