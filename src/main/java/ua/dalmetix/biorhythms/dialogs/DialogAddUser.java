/*
 * Lets the user create or edit one profile: a name, a birth date and time, and a notification time
 * with an on/off flag. An existing profile arrives through the arguments bundle, is read in
 * onCreateView and loaded into the widgets in onViewCreated. Without one, a fresh model is made
 * and the delete button is hidden. Both time pickers write straight into the shared model, while
 * the name, date and notification flag are copied in only when Done passes the name check. The
 * result, or null for a deletion, goes to the registered onCreatedUser listener.
 */
package ua.dalmetix.biorhythms.dialogs;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import ua.dalmetix.biorhythms.R;
import ua.dalmetix.biorhythms.views.Users;

@SuppressWarnings("ConstantConditions")
public class DialogAddUser extends DialogFragment implements View.OnClickListener {

    private AppCompatImageButton user_add_done;
    private TextInputEditText nameProfile;
    private TextInputLayout nameProfile_layout;
    private DatePicker userDatePicker;
    private Button time_picker, support_b_edite_date;
    private CheckBox on_notifi;
    private Users.UserModel userModel = null;
    private AppCompatImageButton user_delete, b_timeAlert;
    /**
     * Set through newInstance and not put in the arguments, so it lasts only as long as this
     * instance does.
     */
    private onCreatedUser mCreatedUser;



    /**
     * Callback for the dialog's outcome: it receives the filled-in model after Done, or null after
     * delete.
     */
    public interface onCreatedUser {
        void createdUser(Users.UserModel user);
    }

    public void setOnCreatedUser(onCreatedUser createdUser) {
        mCreatedUser = createdUser;
    }

    /**
     * Copies the widget values into the model that the time pickers have already updated, then
     * hands it on; onViewCreated makes sure the model exists by then.
     */
    private void createUser(){
        userModel.name = nameProfile.getText().toString();
        userModel.b_day = userDatePicker.getDayOfMonth();
        userModel.b_month = userDatePicker.getMonth();
        userModel.b_year = userDatePicker.getYear();
        userModel.notification = on_notifi.isChecked();
        if (mCreatedUser != null) mCreatedUser.createdUser(userModel);
    }

    /**
     * Pads a value to two digits for the time button: 7 gives "07", 9 gives "09", and 14 stays
     * "14".
     */
    private String getCorrectDate(int i){
        String mTime;
        if (i > 9) {
            mTime = i + "";
        } else {
            mTime = "0" + i;
        }
        return mTime;
    }

    public static DialogAddUser newInstance(Users.UserModel userModel, onCreatedUser createdUser){
        DialogAddUser dialog = new DialogAddUser();
        dialog.setOnCreatedUser(createdUser);
        // With no model, no arguments are set at all, and that is how onCreateView and
        // onViewCreated tell adding apart from editing.
        if (userModel!=null) {
            Bundle arg = new Bundle();
            arg.putSerializable("user", userModel);
            dialog.setArguments(arg);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.b_timeAlert:
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Only the model changes here; no label in this dialog shows the
                        // notification time.
                        if (userModel.notification_hours != hourOfDay || userModel.notification_minutes != minute){
                            userModel.notification_hours = hourOfDay;
                            userModel.notification_minutes = minute;
                        }
                    }
                }, userModel.notification_hours, userModel.notification_minutes,
                        DateFormat.is24HourFormat(getActivity()));
                timePickerDialog.setTitle(R.string.add_user_time_title);
                timePickerDialog.show();
                break;
            case R.id.support_b_edite_date:
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Reinitialising the inline picker keeps it the single holder of the date
                        // that createUser reads; this button is visible only below Jelly Bean (see
                        // onViewCreated).
                        userDatePicker.init(year, month, day, null);
                    }
                }, userDatePicker.getYear(), userDatePicker.getMonth(),userDatePicker.getDayOfMonth());
                datePickerDialog.show();
                break;
            case R.id.time_picker:
                TimePickerDialog timePickerDialog2 = new TimePickerDialog(
                        getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (userModel.b_hours != hourOfDay || userModel.b_minutes != minute) {
                            userModel.b_hours = hourOfDay;
                            userModel.b_minutes = minute;
                            time_picker.setText(getCorrectDate(userModel.b_hours) +
                                    ":" + getCorrectDate(userModel.b_minutes));
                        }
                    }
                }, userModel.b_hours, userModel.b_minutes, DateFormat.is24HourFormat(getActivity()));
                timePickerDialog2.setTitle(R.string.add_user_time_title);
                timePickerDialog2.show();
                break;
            case R.id.user_delete:
                // A null user tells the listener that the profile was deleted; this button is
                // hidden when adding.
                mCreatedUser.createdUser(null);
                dismiss();
                break;
            case R.id.user_add_done:
                nameProfile.clearFocus();
                // Trimming rejects names made only of spaces, such as "   "; the dialog then stays
                // open with the error showing.
                if (nameProfile.getText().toString().trim().isEmpty()) {
                    nameProfile_layout.setError(getString(R.string.add_user_error_name));
                    return;
                } else {
                    createUser();
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AddUserDialog);
        // Retaining the instance across configuration changes keeps the listener and the edited
        // model, which live only in fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            if (getArguments().containsKey("user")) {
                // Read here because onViewCreated runs after this method and needs userModel
                // already set.
                userModel = (Users.UserModel) getArguments().getSerializable("user");
            }
        }

        View v = inflater.inflate(R.layout.dialog_add_user, null);
        user_add_done = v.findViewById(R.id.user_add_done);
        nameProfile = v.findViewById(R.id.nameProfile);
        nameProfile_layout = v.findViewById(R.id.nameProfile_layout);
        time_picker = v.findViewById(R.id.time_picker);
        on_notifi = v.findViewById(R.id.on_notifi);
        userDatePicker = v.findViewById(R.id.dateUser);
        user_delete = v.findViewById(R.id.user_delete);
        b_timeAlert = v.findViewById(R.id.b_timeAlert);
        support_b_edite_date = v.findViewById(R.id.support_b_edite_date);

        user_add_done.setOnClickListener(this);
        user_delete.setOnClickListener(this);
        b_timeAlert.setOnClickListener(this);
        support_b_edite_date.setOnClickListener(this);

        time_picker.setOnClickListener(this);

        nameProfile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears the empty-name error that Done may have set.
                nameProfile_layout.setErrorEnabled(false);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (userModel != null) {
            nameProfile.setText(userModel.name);
            // When editing, the Done button gets a different icon.
            user_add_done.setImageResource(R.drawable.ic_done_edit);
        } else {
            // For a new profile the model takes the name field's current text, and its default
            // date and time then fill the pickers below.
            userModel = new Users.UserModel(nameProfile.getText().toString());
            user_delete.setVisibility(View.GONE);
        }
        userDatePicker.init(userModel.b_year, userModel.b_month,userModel.b_day, null);
        userDatePicker.setSpinnersShown(true);
        userDatePicker.setCalendarViewShown(false);
        on_notifi.setChecked(userModel.notification);
        time_picker.setText(getCorrectDate(userModel.b_hours) +
                ":" + getCorrectDate(userModel.b_minutes));
        // On Jelly Bean and later the inline spinner picker is used directly, so the separate date
        // button is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            support_b_edite_date.setVisibility(View.GONE);
        }
    }

}
