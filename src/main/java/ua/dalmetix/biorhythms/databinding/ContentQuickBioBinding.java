// Stands in for the view-binding class the Android build tool generates from
// res/layout/content_quick_bio.xml.
package ua.dalmetix.biorhythms.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lecho.lib.hellocharts.view.LineChartView;
import ua.dalmetix.biorhythms.R;
import ua.dalmetix.biorhythms.views.CircleProgressBar;

/**
 * Holds the views of the included quick-bio content, each looked up once from a ScrollView root,
 * so callers read fields instead of calling findViewById. The constructor is private, so bind is
 * the only way in; the activity binding calls it with the view found under the include's id.
 */
public final class ContentQuickBioBinding {

    private final ScrollView rootView;

    public final LinearLayout datePanel;

    public final LinearLayout cardContend;

    public final Button btnApply;

    public final DatePicker datePicker;

    public final TextView textDate;

    public final TextView textDescription;

    public final LineChartView lineChartView;

    public final CircleProgressBar progressPhy;

    public final CircleProgressBar progressEmo;

    public final CircleProgressBar progressInnt;

    public final CircleProgressBar progressTotal;

    public final TextView textPhy;

    public final TextView textEmo;

    public final TextView textInnt;

    public final TextView textTotal;

    /**
     * Each lookup searches the whole tree under the root. findViewById returns null for an id that
     * is not in the layout, and no result is checked here, so such a field is simply null.
     */
    private ContentQuickBioBinding(ScrollView rootView) {
        this.rootView = rootView;
        datePanel = rootView.findViewById(R.id.date_panel);
        cardContend = rootView.findViewById(R.id.card_contend);
        btnApply = rootView.findViewById(R.id.btn_apply);
        datePicker = rootView.findViewById(R.id.date_picker);
        textDate = rootView.findViewById(R.id.text_date);
        textDescription = rootView.findViewById(R.id.text_description);
        lineChartView = rootView.findViewById(R.id.line_chart_view);
        progressPhy = rootView.findViewById(R.id.progress_phy);
        progressEmo = rootView.findViewById(R.id.progress_emo);
        progressInnt = rootView.findViewById(R.id.progress_innt);
        progressTotal = rootView.findViewById(R.id.progress_total);
        textPhy = rootView.findViewById(R.id.text_phy);
        textEmo = rootView.findViewById(R.id.text_emo);
        textInnt = rootView.findViewById(R.id.text_innt);
        textTotal = rootView.findViewById(R.id.text_total);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * The cast throws a ClassCastException when the view is not a ScrollView. A null view passes
     * the cast and then throws a NullPointerException at the first findViewById in the
     * constructor.
     */
    public static ContentQuickBioBinding bind(View rootView) {
        return new ContentQuickBioBinding((ScrollView) rootView);
    }
}
