package com.cleversolutions.ads.android;

import android.app.Activity;

import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.OnInitializationListener;
import com.cleversolutions.ads.android.familiesads.CASFamilies;
import com.cleversolutions.internal.AdsSettingsImpl;
import com.cleversolutions.internal.MediationManagerImpl;

/**
 * Entry point of the mediation: its settings and the initialized managers.
 */
public final class CAS {
    /**
     * One settings object, shared by every manager and adapter.
     */
    public static final AdsSettings settings = new AdsSettingsImpl();

    /**
     * Each initialize replaces this. Earlier managers go on working for whoever holds them.
     */
    private static MediationManager manager;

    public static AdsSettings getSettings() {
        return settings;
    }

    /**
     * The manager initialized last, or null before the first.
     */
    public static MediationManager getManager() {
        return manager;
    }

    public static String getSDKVersion() {
        return CASFamilies.SOLUTION_VERSION;
    }

    /**
     * Makes the mediation of the app for the activity, with the ad types of the mask enabled.
     */
    public static MediationManager initialize(Activity activity, String managerID, int adTypes,
                                              boolean demoMode, OnInitializationListener listener) {
        // A null managerID becomes an empty string.
        manager = new MediationManagerImpl(activity, managerID == null ? "" : managerID, adTypes, demoMode);
        // The field is set before the listener is called, so getManager() returns the new manager
        // inside the callback.
        if (listener != null) listener.onInitialization(true, null);
        return manager;
    }
}
