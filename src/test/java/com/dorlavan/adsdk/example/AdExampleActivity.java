package com.dorlavan.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlavan.adsdk.BannerAd;
import com.dorlavan.adsdk.InterstitialAd;
import com.dorlavan.adsdk.SplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host of the ad library: a banner at the top, and two buttons that show the preloaded
 * interstitial and splash ads (the splash only in landscape). The library must be pointed at an
 * ad server first (README, "Ad library").
 */
public class AdExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";

    BannerAd banner;
    InterstitialAd interstitial;
    SplashAd splash;
    Button interstitialButton;
    Button splashButton;
    /** What the listeners heard, e.g. "banner success". */
    final List<String> heard = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        banner = new BannerAd(this, APP_KEY);
        banner.setAdListener(new Listener("banner"));
        root.addView(banner);

        interstitial = new InterstitialAd(this, APP_KEY);
        interstitial.setAdListener(new Listener("interstitial"));
        interstitial.loadAd();
        interstitialButton = new Button(this);
        interstitialButton.setText("Interstitial");
        interstitialButton.setOnClickListener(v -> interstitial.showAd());
        root.addView(interstitialButton);

        // A splash ad cached by an earlier run is ready at once; a fresh one is loaded anyway.
        splash = new SplashAd(this, APP_KEY);
        splash.setAdListener(new Listener("splash"));
        splash.loadAd();
        splashButton = new Button(this);
        splashButton.setText("Splash");
        splashButton.setOnClickListener(v -> splash.showAd());
        root.addView(splashButton);

        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        banner.destroy();
        interstitial.destroy();
        splash.destroy();
        super.onDestroy();
    }

    /** Notes each event of one ad kind. */
    class Listener implements BannerAd.BannerAdListener, InterstitialAd.InterstitialAdListener, SplashAd.SplashAdListener {
        private final String kind;

        Listener(String kind) {
            this.kind = kind;
        }

        private void hear(String event) {
            heard.add(kind + " " + event);
        }

        @Override public void onAdvertisementDataDidLoadSuccess() { hear("success"); }
        @Override public void onAdvertisementDataDidLoadFailure() { hear("failure"); }
        @Override public void onAdvertisementViewDidShow() { hear("show"); }
        @Override public void onAdvertisementViewDidClick() { hear("click"); }
        @Override public void onAdvertisementViewWillStartNewIntent() { hear("intent"); }
        @Override public void onAdvertisementViewDidHide() { hear("hide"); }
    }
}
