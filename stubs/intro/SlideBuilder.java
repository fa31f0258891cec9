// Stand-in for the intro screen library's slide builder: collects a slide's colours, texts and
// image for Slide to show.
package intro;

import android.os.Bundle;

public class SlideBuilder {

    private final Bundle args = new Bundle();

    public SlideBuilder backgroundColor(int colorRes) {
        args.putInt(Slide.BACKGROUND, colorRes);
        return this;
    }

    public SlideBuilder accentColor(int colorRes) {
        args.putInt(Slide.ACCENT, colorRes);
        return this;
    }

    public SlideBuilder title(String title) {
        args.putString(Slide.TITLE, title);
        return this;
    }

    public SlideBuilder description(String description) {
        args.putString(Slide.DESCRIPTION, description);
        return this;
    }

    public SlideBuilder image(int drawableRes) {
        args.putInt(Slide.IMAGE, drawableRes);
        return this;
    }

    public Slide build() {
        Slide slide = new Slide();
        slide.setArguments(args);
        return slide;
    }
}
