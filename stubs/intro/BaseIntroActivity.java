// Stand-in for the intro screen library's base activity: shows the added slides one at a time in a
// pager, with a next button that finishes the intro after the last slide.
package intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ua.dalmetix.biorhythms.R;

public class BaseIntroActivity extends AppCompatActivity {

    private final List<Slide> slides = new ArrayList<>();
    private IntroPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        pager = findViewById(R.id.intro_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        findViewById(R.id.intro_next).setOnClickListener(v -> {
            if (pager.getCurrentItem() + 1 < slides.size())
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            else
                onIntroFinished();
        });
    }

    public IntroPager getPager() {
        return pager;
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
    }

    // Hides the status and navigation bars; they come back for a moment on a swipe from the edge
    public void setImmersiveMode(boolean immersive) {
        getWindow().getDecorView().setSystemUiVisibility(immersive
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // Called when next is pressed on the last slide
    public void onIntroFinished() {
        finish();
    }
}
