package com.cleversolutions.ads;

import com.cleversolutions.ads.mediation.MediationInfo;
import com.cleversolutions.basement.CASEvent;

import java.util.List;

/**
 * The mediation of one initialized app: loads and shows each enabled ad type through its networks.
 */
public interface MediationManager {
    String getManagerID();

    AdSize getBannerSize();

    void setBannerSize(AdSize size);

    /**
     * The mask of enabled ad types, a bit `1 << AdType.ordinal` each.
     */
    int getEnabledAdTypes();

    /**
     * Changes one type's bit in the enabled mask.
     */
    void setEnabled(AdType type, boolean enabled);

    boolean isEnabled(AdType type);

    boolean isAdReady(AdType type);

    void loadInterstitial();

    void loadRewardedVideo();

    /**
     * The callback gets the events of this one show.
     */
    void show(AdType type, AdCallback callback);

    void hideBanner();

    String getLastActiveMediation(AdType type);

    /**
     * The networks of the type in waterfall order.
     */
    List<MediationInfo> getMediationOrder(AdType type);

    /**
     * One entry per entry of the order, in the same order; null where no agent could be made.
     */
    List<AdStatusHandler> getMediationStatus(AdType type);

    LastPageAdContent getLastPageAdContent();

    void setLastPageAdContent(LastPageAdContent content);

    /**
     * Being CASEvents, a listener may remove itself while being called.
     */
    CASEvent<AdLoadCallback> getOnAdLoadEvent();

    CASEvent<AdStatusListener> getOnStatusChanged();
}
