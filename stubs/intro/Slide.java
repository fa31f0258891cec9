// Stand-in for the intro screen library's slide: one page of the intro. A slide from SlideBuilder
// shows its background colour, image, title in the accent colour and description; a subclass may
// show a view of its own instead.
package intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.dalmetix.biorhythms.R;

public class Slide extends Fragment {

    static final String BACKGROUND = "background";
    static final String ACCENT = "accent";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String IMAGE = "image";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), args.getInt(BACKGROUND)));
        ((ImageView) view.findViewById(R.id.intro_image)).setImageResource(args.getInt(IMAGE));
        TextView title = view.findViewById(R.id.intro_title);
        title.setText(args.getString(TITLE));
        title.setTextColor(ContextCompat.getColor(getContext(), args.getInt(ACCENT)));
        ((TextView) view.findViewById(R.id.intro_description)).setText(args.getString(DESCRIPTION));
        return view;
    }
}
