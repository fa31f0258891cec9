// Stands in for the view-binding class the Android build tool generates from
// res/layout/activity_quick_bio.xml.
package ua.dalmetix.biorhythms.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import ua.dalmetix.biorhythms.R;

public final class ActivityQuickBioBinding {

    private final LinearLayout rootView;

    public final Button fabBack;

    public final Button btnChangeDate;

    public final Button btnShare;

    public final ContentQuickBioBinding include3;

    private ActivityQuickBioBinding(LinearLayout rootView) {
        this.rootView = rootView;
        fabBack = rootView.findViewById(R.id.fab_back);
        btnChangeDate = rootView.findViewById(R.id.btn_change_date);
        btnShare = rootView.findViewById(R.id.btn_share);
        // The include's id replaces the id of the included layout's root.
        include3 = ContentQuickBioBinding.bind(rootView.findViewById(R.id.include3));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityQuickBioBinding inflate(LayoutInflater inflater) {
        return new ActivityQuickBioBinding((LinearLayout) inflater.inflate(R.layout.activity_quick_bio, null, false));
    }
}
