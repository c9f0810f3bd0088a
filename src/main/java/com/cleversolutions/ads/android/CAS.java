package com.cleversolutions.ads.android;

import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.familiesads.CASFamilies;
import com.cleversolutions.internal.AdsSettingsImpl;

/**
 * Entry point of the mediation: its settings and the initialized managers.
 */
public final class CAS {
    public static final AdsSettings settings = new AdsSettingsImpl();

    static MediationManager manager;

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
}
