package ua.dalmetix.biorhythms.activity;

import android.os.Bundle;
import android.view.View;

import intro.SlideBuilder;

import ua.dalmetix.biorhythms.ColorRes;
import ua.dalmetix.biorhythms.IconRes;
import ua.dalmetix.biorhythms.ImageRes;
import ua.dalmetix.biorhythms.StringRes;
import ua.dalmetix.biorhythms.views.ContentView;

/**
 * Intro screen showing five slides in the order they are added, in immersive mode, with each
 * page's alpha driven by the pager's transformer.
 */
public final class Intro extends intro.BaseIntroActivity {

    // Page transformer: the page's alpha follows its scroll position
    private static final void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    @Override
    public void onIntroFinished() {
        super.onIntroFinished();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setImmersiveMode(true);

        this.getPager().setPageTransformer((view, position) -> applyAlpha(view, position));
        this.addSlide(new SlideBuilder().backgroundColor(ColorRes.introBackground).accentColor(ColorRes.introAccent).title(this.getString(StringRes.slide1Title)).description(this.getString(StringRes.slide1Description)).image(IconRes.slide1Image).build());
        this.addSlide(new SlideBuilder().backgroundColor(ColorRes.introBackground).accentColor(ColorRes.introAccent).title(this.getString(StringRes.slide2Title)).description(this.getString(StringRes.slide2Description)).image(ImageRes.slide2Image).build());
        this.addSlide(new SlideBuilder().backgroundColor(ColorRes.introBackground).accentColor(ColorRes.introAccent).title(this.getString(StringRes.slide3Title)).description(this.getString(StringRes.slide3Description)).image(ImageRes.slide3Image).build());
        // The fourth slide is a custom view, not a built slide, so it takes none of the shared
        // background or accent colors.
        this.addSlide(new ContentView());
        // The last slide uses its own background color, unlike the earlier built slides.
        this.addSlide(new SlideBuilder().backgroundColor(ColorRes.introFinalBackground).accentColor(ColorRes.introAccent).image(ImageRes.slide5Image).title(this.getString(StringRes.slide5Title)).description(this.getString(StringRes.slide5Description)).build());
    }
}
