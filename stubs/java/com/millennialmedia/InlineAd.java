package com.millennialmedia;

import android.view.ViewGroup;

/**
 * Stand-in for the Millennial Media SDK's InlineAd (an ad service, not rebuilt here). A request never fills: the
 * listener hears that it failed, so the ad container stays hidden.
 */
public class InlineAd {

    private InlineListener listener;

    /** The banner sizes a request may ask for. */
    public enum AdSize {
        BANNER
    }

    /** Why a request got no ad. */
    public static class InlineErrorStatus {
    }

    /** What a request asks for. */
    public static class InlineAdMetadata {
        private AdSize adSize;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }
    }

    /** Hears what becomes of the ad. */
    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    private InlineAd() {
    }

    public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
        return new InlineAd();
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int refreshInterval) {
    }

    public void request(InlineAdMetadata metadata) {
        if (listener != null) {
            listener.onRequestFailed(this, new InlineErrorStatus());
        }
    }
}
