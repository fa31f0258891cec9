/*
 * Keeps one shared interstitial ad for the process. CreateInterstitialAd builds it once and starts
 * loading it. launchWithInters shows it if a load has finished, then reports through
 * onInterstitialStart whether it was shown. After the ad is closed the callback runs and a new
 * load starts, so a later call can show an ad again. CreateInterstitialAd must run before
 * launchWithInters, which reads the shared field directly.
 */
package ua.dalmetix.biorhythms.tool;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Admob {

    /**
     * Callback for whatever should run after the ad step; shown is true when an ad was displayed
     * and then closed, false when none was ready.
     */
    public interface onInterstitialStart {
        void launch(boolean shown);
    }

    private static InterstitialAd mInterstitialAd;


    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static InterstitialAd CreateInterstitialAd(Context context) {
        if (mInterstitialAd != null)
            return mInterstitialAd;

        mInterstitialAd = new InterstitialAd(context);

        mInterstitialAd.setAdUnitId("Deleted By AllInOne");

        // Создание запроса на показ интерстишёла
        getAdRequest(Admob.mInterstitialAd);

        return mInterstitialAd;
    }

    public static void getAdRequest(InterstitialAd mInterstitialAd) {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If no ad is loaded, the callback runs at once with false; otherwise it runs only when the
     * user closes the ad.
     */
    public static void launchWithInters(final onInterstitialStart listen) {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Запрос на события после показ интерстишёла
                    listen.launch(true);

                    // Создание запроса на показ интерстишёла
                    getAdRequest(mInterstitialAd);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

            mInterstitialAd.show();
        }
        else
            listen.launch(false);
    }

}
