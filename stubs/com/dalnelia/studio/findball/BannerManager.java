package com.dalnelia.studio.findball;

import android.content.Context;

/**
 * Stand-in for the ad service (a banner in the bottom-left corner and a full-screen ad): it keeps
 * the state that the game sets and reads, and shows no ad.
 */
public class BannerManager {

    public int banner_width, banner_height;
    public boolean banner_on_screen;
    public boolean full_screen_loaded;

    public BannerManager(Context context) {
        // a standard 320x50 dp banner
        float density = context.getResources().getDisplayMetrics().density;
        banner_width = (int) (320 * density);
        banner_height = (int) (50 * density);
    }

    public void showBanner() {
        banner_on_screen = true;
    }

    public void hideBanner() {
        banner_on_screen = false;
    }

    public void loadFullScreen() {
        full_screen_loaded = true;
    }

    // A loaded full-screen ad is used up by showing it.
    public void showFullScreen() {
        full_screen_loaded = false;
    }
}
