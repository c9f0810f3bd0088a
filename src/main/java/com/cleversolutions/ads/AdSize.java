/*
 * Holds a banner size in dp with an adaptive flag and the screen orientation it was measured in.
 * Fixed sizes are the constants; the fill-width factories all go through fill, which picks the
 * height from the width and records the current orientation. Pixel sizes are converted with the
 * display density.
 */
package com.cleversolutions.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Banner size in dp. An adaptive size is valid only in the orientation it was made for.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, false, 0);
    public static final AdSize LEADERBOARD = new AdSize(728, 90, false, 0);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, false, 0);
    public static final AdSize Default = BANNER;

    private final int width;
    private final int height;
    private final boolean adaptive;
    private final int orientation;

    /**
     * Private, so every instance is a constant with orientation 0 or is made by fill.
     */
    private AdSize(int width, int height, boolean adaptive, int orientation) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
        this.orientation = orientation;
    }

    public static AdSize getDefault() {
        return Default;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public int widthPixels(Context context) {
        return toPixels(context, width);
    }

    public int heightPixels(Context context) {
        return toPixels(context, height);
    }

    /**
     * A fixed size passes in any orientation; an adaptive one only in the orientation stored when
     * it was made.
     */
    public boolean isValidOrientation(int orientation) {
        return !adaptive || this.orientation == orientation;
    }

    /**
     * Fills the screen width, 90 dp high from 728 dp of width, else 50 dp.
     */
    public static AdSize getSmartBanner(Context context) {
        return fill(context, screenWidthDp(context), false);
    }

    public static AdSize getAdaptiveBannerInScreen(Context context) {
        return fill(context, screenWidthDp(context), true);
    }

    /**
     * Fills the view's width; before the view is laid out, the screen's.
     */
    public static AdSize getAdaptiveBannerInContainer(View container) {
        Context context = container.getContext();
        // getWidth is in pixels; a view not yet laid out reports 0, which gives widthDp 0 and the
        // screen fallback.
        int widthDp = (int) (container.getWidth() / context.getResources().getDisplayMetrics().density);
        return fill(context, widthDp > 0 ? widthDp : screenWidthDp(context), true);
    }

    /**
     * Example: 800 dp wide gives 800x90, 411 dp gives 411x50.
     */
    private static AdSize fill(Context context, int widthDp, boolean adaptive) {
        return new AdSize(widthDp, widthDp >= 728 ? 90 : 50, adaptive,
                context.getResources().getConfiguration().orientation);
    }

    private static int screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    private static int toPixels(Context context, int dp) {
        // Rounds to nearest: 50 dp at density 2.625 is 131.25, plus 0.5 is 131.75, cut to 131.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean equals(Object other) {
        // Orientation is left out, so adaptive sizes of equal width and height match across
        // orientations; hashCode leaves it out as well.
        if (!(other instanceof AdSize)) return false;
        AdSize size = (AdSize) other;
        return width == size.width && height == size.height && adaptive == size.adaptive;
    }

    @Override
    public int hashCode() {
        // BANNER gives (320*31+50)*31+0 = 309070.
        return (width * 31 + height) * 31 + (adaptive ? 1 : 0);
    }
}
