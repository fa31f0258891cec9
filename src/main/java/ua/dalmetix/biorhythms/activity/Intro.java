/*
 * Sets up a five-slide intro screen on top of BaseIntroActivity. onCreate turns on immersive mode,
 * sets a page transformer that fades pages by scroll distance, then adds the slides in display
 * order.
 */
package ua.dalmetix.biorhythms.activity;

import android.os.Bundle;
import android.view.View;

import intro.SlideBuilder;

import ua.dalmetix.biorhythms.R;
import ua.dalmetix.biorhythms.views.ContentView;

public final class Intro extends intro.BaseIntroActivity {

    // Page transformer: the page's alpha follows its scroll position, 1 on screen and 0 one page away
    private static final void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Only delegates, so finishing the intro does whatever the base class does.
     */
    @Override
    public void onIntroFinished() {
        super.onIntroFinished();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base setup runs before the pager is fetched or slides are added.
        super.onCreate(savedInstanceState);
        this.setImmersiveMode(true);

        // Alpha is 1 minus the distance in pages, so position 0 gives 1, position 0.5 or -0.5
        // gives 0.5, and position ±1 gives 0.
        this.getPager().setPageTransformer((view, position) -> applyAlpha(view, 1 - Math.abs(position)));
        // The order of the addSlide calls is the order of the pages. The first three pages share
        // the same background and accent colours.
        this.addSlide(new SlideBuilder().backgroundColor(R.color.introBackground).accentColor(R.color.introAccent).title(this.getString(R.string.slide1Title)).description(this.getString(R.string.slide1Description)).image(R.drawable.slide1Image).build());
        this.addSlide(new SlideBuilder().backgroundColor(R.color.introBackground).accentColor(R.color.introAccent).title(this.getString(R.string.slide2Title)).description(this.getString(R.string.slide2Description)).image(R.drawable.slide2Image).build());
        this.addSlide(new SlideBuilder().backgroundColor(R.color.introBackground).accentColor(R.color.introAccent).title(this.getString(R.string.slide3Title)).description(this.getString(R.string.slide3Description)).image(R.drawable.slide3Image).build());
        // The fourth page is a ContentView rather than a built slide.
        this.addSlide(new ContentView());
        // The last page uses a background colour of its own but keeps the shared accent.
        this.addSlide(new SlideBuilder().backgroundColor(R.color.introFinalBackground).accentColor(R.color.introAccent).image(R.drawable.slide5Image).title(this.getString(R.string.slide5Title)).description(this.getString(R.string.slide5Description)).build());
    }
}
