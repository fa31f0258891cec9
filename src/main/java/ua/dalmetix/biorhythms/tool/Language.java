/*
 * Reads the device's primary locale and turns its language code into a fixed index from 0 to 11.
 * English and any unlisted language both give 0. On Android N and later the first entry of the
 * locale list is used; on older versions, the single configuration locale.
 */
package ua.dalmetix.biorhythms.tool;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class Language {

    public static int getCurrentLanguage(Context context) {

        Configuration cfg = context.getResources().getConfiguration();

        String lang;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            lang = getSystemLocale(cfg).getLanguage().toLowerCase();
        else
            lang = getSystemLocaleLegacy(cfg).getLanguage().toLowerCase();

        // This order is the contract with callers: en 0, ru 1, uk 2 and so on up to it 11.
        switch (lang) {
            case "en":
                return 0;
            case "ru":
                return 1;
            case "uk":
                return 2;
            case "ko":
                return 3;
            case "ja":
                return 4;
            case "es":
                return 5;
            case "fr":
                return 6;
            case "de":
                return 7;
            case "pl":
                return 8;
            case "zh":
                return 9;
            case "nl":
                return 10;
            case "it":
                return 11;
            default:
                return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration cfg) {
        // Index 0 is the user's top-priority locale.
        return cfg.getLocales().get(0);
    }

    public static Locale getSystemLocaleLegacy(Configuration cfg) {
        return cfg.locale;
    }
}
