/*
 * A rating prompt built in code. Init counts app starts in SharedPreferences and returns a new
 * panel from the fifth counted start on; otherwise it returns null. The panel shows a title naming
 * the store and three equal-width buttons, whose view ids 100, 101 and 102 select the reaction in
 * onClick. Every click removes the panel from parent. "Ok" and "never" store RatingOn as false, so
 * Init stops counting and returns null from then on; "ok" also opens the store page for Url_app.
 */
package ua.dalmetix.biorhythms.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import ua.dalmetix.biorhythms.R;

public class Rating extends LinearLayout implements View.OnClickListener {

    /**
     * Indexed by type_market, so valid types are 0 to 2; both the title and the link chosen in
     * onClick depend on it.
     */
    private String[] market_name = {"Google Play", "Samsung Apps", "Amazon Apps"};

    Context context;

    ViewGroup parent;

    // Тип получаемого рынка
    int type_market;

    String Url_app;

    SharedPreferences settings;

    public Rating(ViewGroup parent, Context context,
                  String Url_app, int type_market,
                  SharedPreferences settings) {
        super(context);

        // ScaleRating is a field initialiser, so it already exists before the constructor body
        // runs.
        ScaleRating.setDuration(100);

        this.parent = parent;

        this.context = context;
        this.type_market = type_market;

        this.Url_app = Url_app;

        this.settings = settings;

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        this.setLayoutParams(params);

        this.setBackgroundColor(Color.parseColor("#383844"));
        this.setOrientation(LinearLayout.VERTICAL);

        // Заголовок для рейтинга
        AppCompatTextView title = new AppCompatTextView(context);

        title.setTextAppearance(context, R.style.TextAppearance_AppCompat_Large);

        title.setText(getResources().getString(R.string.titleRaiting) + " " + market_name[this.type_market]);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        TextViewCompat.setTextAppearance(title, android.R.style.TextAppearance_Medium);

        // The density is truncated to an int before multiplying; for scaledDensity 2.625 the
        // multiplier becomes 2, giving 10 px.
        int padding = 5 * (int) this.getResources().getDisplayMetrics().scaledDensity;
        title.setPadding(padding, padding, padding, padding);

        this.addView(title, 0);

        // Секция кнопок из трёх пунктов
        LinearLayout section = new LinearLayout(context);
        section.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.addView(section);

        AppCompatButton button_ok = new AppCompatButton(context);
        AppCompatButton button_nope = new AppCompatButton(context);
        AppCompatButton button_never = new AppCompatButton(context);

        // Weight 1 on every button shares the row width equally among the three.
        LinearLayout.LayoutParams params_buttons = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

        button_ok.setLayoutParams(params_buttons);
        button_nope.setLayoutParams(params_buttons);
        button_never.setLayoutParams(params_buttons);


        button_ok.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorForButtons));
        button_nope.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorForButtons));
        button_never.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorForButtons));

        button_ok.setTextColor(Color.parseColor("#e4e4e6"));
        button_nope.setTextColor(Color.parseColor("#e4e4e6"));
        button_never.setTextColor(Color.parseColor("#e4e4e6"));

        button_ok.setText(getResources().getString(R.string.raiting_ok));
        // onClick switches on these ids: 101 ok, 100 not now, 102 never.
        button_ok.setId(101);

        button_nope.setText(getResources().getString(R.string.raiting_nope));
        button_nope.setId(100);

        button_never.setText(getResources().getString(R.string.raiting_never));
        button_never.setId(102);

        button_ok.setOnClickListener(this);
        button_nope.setOnClickListener(this);
        button_never.setOnClickListener(this);

        section.addView(button_ok);
        section.addView(button_nope);
        section.addView(button_never);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.setElevation(20);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.0f);
        alphaAnimation.setDuration(3000);

        this.startAnimation(alphaAnimation);

    }

    /**
     * Squashes the panel vertically from full height to zero over 100 ms, started on each click.
     */
    ScaleAnimation ScaleRating = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);

    /**
     * @param parent - родительский View (необходим для позиционирования окна)
     * @param Url_app - Урл приложения
     * @param type_market - Тип рынка; 0 - Google Play, 1 - Samsung, 2 - Amazon
     * @param settings - настройки приложения
     */
    public static Rating Init(ViewGroup parent, Context context, String Url_app, int type_market, SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();

        Rating result = null;

        // The count is read back after the commit, so the fifth counted call sees 5 and is the
        // first to build the panel. Counting stops once RatingOn is false.
        if (settings.getBoolean("RatingOn", true)) {

            editor.putInt("number_of_starts", settings.getInt("number_of_starts", 0) + 1);
            editor.commit();

            if (settings.getInt("number_of_starts", 0) > 4 /* Рейтинг показывать после четырёх включений */)
                result = new Rating(parent, context, Url_app, type_market, settings);
        }

        return result;
    }

    // Вызов клик-эвента
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = settings.edit();

        this.startAnimation(ScaleRating);
        parent.removeView(this);

        // "Not now" only writes RatingOnCouts as 1 and keeps RatingOn true, so the panel is built
        // again on the next Init.
        switch (v.getId()) {
            case 100:

                editor.putInt("RatingOnCouts", 1);
                break;

            case 101:

                editor.putBoolean("RatingOn", false);

                // Each store branch commits and returns on its own, so the shared commit below is
                // reached only by ids 100 and 102 and any other id.
                switch (type_market) {

                    // Google Play
                    case 0:
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + Url_app)));

                        editor.commit();
                        return;

                    // Samsung Store
                    case 1:
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("samsungapps://ProductDetail/" + Url_app)));

                        editor.commit();
                        return;

                    // Amazon Store
                    case 2:
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + Url_app)));

                        editor.commit();
                        return;

                    default:
                        editor.commit();
                        return;
                }

            case 102:
                editor.putBoolean("RatingOn", false);
                break;
        }

        editor.commit();
    }
}
