/*
 * Shows a non-cancellable, paged info dialog, gated by an integer stored in SharedPreferences.
 * Callers add page views with addPage before the dialog builds its view. onCreateView then moves
 * those pages into a ViewFlipper. A single button steps through the pages, changes its icon on the
 * last one and dismisses the dialog from there.
 */
package ua.dalmetix.biorhythms.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import ua.dalmetix.biorhythms.R;

public class InfoBuildsDialog extends DialogFragment implements View.OnClickListener {

    public static InfoBuildsDialog Show(FragmentManager fm, SharedPreferences sp) {
        // A missing key reads as 17, which fails the check, so the dialog appears only when a
        // value below 17 was stored; for example, 16 shows it and writes 18, after which later
        // calls return null.
        int version = sp.getInt("InfoBuilds_key", 17);
        if(version < 17){
            InfoBuildsDialog diobuild;
            SharedPreferences.Editor ED = sp.edit();
            ED.putInt("InfoBuilds_key", 18);
            ED.apply();

            Bundle arg = new Bundle();
            diobuild = new InfoBuildsDialog();
            diobuild.setArguments(arg);
            diobuild.show(fm, "InfoBuildsDialog");
            return diobuild;
        }
        return null;
    }

    /**
     * Marks the info as seen without showing anything, so Show returns null afterwards.
     */
    public static void initVer(SharedPreferences sp){
        SharedPreferences.Editor ED = sp.edit();
        ED.putInt("InfoBuilds_key", 18);
        ED.apply();
    }

    private AppCompatImageButton infobuilds_ok;
    /**
     * Pages must be added before onCreateView runs, because later additions never reach the
     * flipper.
     */
    private ArrayList<View> listPage = new ArrayList<>();

    private ViewFlipper add_viewswicher;


    private void initSupportCardViewCorner(View v){
        CardView dialogContainer = v.findViewById(R.id.cardView_add_viewswicher);
        dialogContainer.setPreventCornerOverlap(false);
    }

    public void addPage(View v){
        listPage.add(v);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.InfoBuilds_ok){
            // With three pages, presses move from child 0 to 1 and then from 1 to 2, where the
            // icon turns to done; a press on 2 dismisses the dialog.
            if(add_viewswicher.getDisplayedChild() < add_viewswicher.getChildCount()-1){
                add_viewswicher.showNext();
                if(add_viewswicher.getDisplayedChild() == add_viewswicher.getChildCount()-1){
                    infobuilds_ok.setImageResource(R.drawable.ic_done_last);
                }
                return;
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AddUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_info_builds, null);

        infobuilds_ok = v.findViewById(R.id.InfoBuilds_ok);

        infobuilds_ok.setOnClickListener(this);

        add_viewswicher = v.findViewById(R.id.add_viewswicher);
        for (View view : listPage){
            add_viewswicher.addView(view);
        }

        // A single page is already the last one, so the done icon is set up front.
        if(add_viewswicher.getDisplayedChild() == add_viewswicher.getChildCount()-1){
            infobuilds_ok.setImageResource(R.drawable.ic_done_last);
        }



        // With cancelling off, the button is the only way to close the dialog, and only after
        // every page has been shown.
        setCancelable(false);

        // Before Lollipop, CardView pads its content to keep it off the rounded corners; turning
        // overlap prevention off removes that padding.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            initSupportCardViewCorner(v);
        }

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
