package ua.dalmetix.biorhythms.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import intro.Slide;

import ua.dalmetix.biorhythms.R;

/**
 * Intro slide with a plain layout of its own instead of a built slide's colours and image.
 */
public class ContentView extends Slide {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_content_view, container, false);
    }
}
