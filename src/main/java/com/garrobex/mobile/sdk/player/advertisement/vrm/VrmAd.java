/*
 * Describes one resolved VAST ad, plus tracking pixel URLs grouped by event. The ad is either
 * inline, with a media file and a click target, or a wrapper that points at another VAST tag.
 * merge() combines a wrapper with the ad its tag resolved to: it keeps the pixels of both and
 * takes the media or next tag from the newer one. Pixels copies a name-to-URLs map into arrays, so
 * an event with no entry gives an empty array rather than null.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VrmAd {

    @NonNull
    public final Pixels pixels;

    @Nullable
    public final String adVideoUrl;

    @Nullable
    public final String targetUrl;

    @Nullable
    public final String vastAdTagURI;

    public final boolean scalable;
    public final boolean maintainAspectRatio;

    @NonNull
    public final String adId;

    /**
     * Starts as an empty source; VrmAdServices replaces it with the task's source when the first
     * ad of a chain arrives.
     */
    @NonNull
    private VrmSource vrmSource = new VrmSource();

    /**
     * Wrapper form: adVideoUrl and targetUrl stay null and vastAdTagURI names the next VAST
     * document.
     */
    public VrmAd(@Nullable String vastAdTagURI, @NonNull Pixels pixels, boolean scalable, boolean maintainAspectRatio, @NonNull String adId) {
        this.pixels = pixels;
        this.adVideoUrl = null;
        this.targetUrl = null;
        this.vastAdTagURI = vastAdTagURI;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.adId = adId;
    }

    /**
     * Inline form: carries the playable media and click target, and vastAdTagURI is null.
     */
    public VrmAd(@Nullable String adVideoUrl, @Nullable String targetUrl, @NonNull Pixels pixels, boolean scalable, boolean maintainAspectRatio, @NonNull String adId) {
        this.pixels = pixels;
        this.adVideoUrl = adVideoUrl;
        this.targetUrl = targetUrl;
        this.vastAdTagURI = null;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.adId = adId;
    }

    @NonNull
    public VrmSource getVrmSource() {
        return vrmSource;
    }

    public void setVrmSource(@NonNull VrmSource vrmSource) {
        this.vrmSource = vrmSource;
    }

    /**
     * Builds a new ad and leaves both inputs unchanged; a null argument returns this as is.
     */
    @NonNull
    public VrmAd merge(@Nullable VrmAd vrmAd) {
        if (vrmAd == null) {
            return this;
        }
        VrmAd result;

        // This ad's pixels come first, then those of vrmAd, so impressions [a] and [b] give [a,
        // b]; duplicates are kept.
        Pixels pixels = new Pixels(this.pixels, vrmAd.pixels);

        // A non-null video URL means vrmAd is inline, so its media and target win. Otherwise vrmAd
        // is another wrapper, and its tag URI is carried forward for the next hop.
        if (vrmAd.adVideoUrl != null) {
            // scalable and maintainAspectRatio come from this ad, while adId comes from vrmAd.
            result = new VrmAd(vrmAd.adVideoUrl, vrmAd.targetUrl, pixels, scalable, maintainAspectRatio, vrmAd.adId);
        } else {
            result = new VrmAd(vrmAd.vastAdTagURI, pixels, scalable, maintainAspectRatio, vrmAd.adId);
        }

        // Keeps the source of the first ad in the chain, since a freshly fetched ad holds only the
        // default source.
        result.setVrmSource(vrmSource);

        return result;
    }

    public static class Pixels {
        @NonNull public final String[] impression;
        @NonNull public final String[] error;
        @NonNull public final String[] clickTracking;
        @NonNull
        public final String[] creativeView;
        @NonNull public final String[] start;
        @NonNull public final String[] firstQuartile;
        @NonNull public final String[] midpoint;
        @NonNull public final String[] thirdQuartile;
        @NonNull public final String[] complete;
        @NonNull public final String[] pause;
        @NonNull public final String[] resume;

        /**
         * Keys are case-sensitive and must match the names used here exactly; for example, a key
         * "impression" in lower case would be ignored.
         */
        public Pixels(@NonNull HashMap<String, List<String>> pixels) {
            // One zero-length array serves both as the type hint for toArray and as the value for
            // every missing key.
            String[] empty = new String[0];

            impression = pixels.containsKey("Impression") ? pixels.get("Impression")
                    .toArray(empty) : empty;
            error = pixels.containsKey("Error") ? pixels.get("Error")
                    .toArray(empty) : empty;
            clickTracking = pixels.containsKey("ClickTracking") ? pixels.get("ClickTracking").
                    toArray(empty) : empty;
            creativeView = pixels.containsKey("creativeView") ? pixels.get("creativeView")
                    .toArray(empty) : empty;
            start = pixels.containsKey("start") ? pixels.get("start")
                    .toArray(empty) : empty;
            firstQuartile = pixels.containsKey("firstQuartile") ? pixels.get("firstQuartile")
                    .toArray(empty) : empty;
            midpoint = pixels.containsKey("midpoint") ? pixels.get("midpoint")
                    .toArray(empty) : empty;
            thirdQuartile = pixels.containsKey("thirdQuartile") ? pixels.get("thirdQuartile")
                    .toArray(empty) : empty;
            complete = pixels.containsKey("complete") ? pixels.get("complete")
                    .toArray(empty) : empty;
            pause = pixels.containsKey("pause") ? pixels.get("pause")
                    .toArray(empty) : empty;
            resume = pixels.containsKey("resume") ? pixels.get("resume")
                    .toArray(empty) : empty;
        }

        /**
         * Only merge() uses this, joining two pixel sets field by field.
         */
        private Pixels(@NonNull Pixels a, @NonNull Pixels b) {
            impression = concat(a.impression, b.impression);
            error = concat(a.error, b.error);
            clickTracking = concat(a.clickTracking, b.clickTracking);
            creativeView = concat(a.creativeView, b.creativeView);
            start = concat(a.start, b.start);
            firstQuartile = concat(a.firstQuartile, b.firstQuartile);
            midpoint = concat(a.midpoint, b.midpoint);
            thirdQuartile = concat(a.thirdQuartile, b.thirdQuartile);
            complete = concat(a.complete, b.complete);
            pause = concat(a.pause, b.pause);
            resume = concat(a.resume, b.resume);
        }

        @NonNull
        private String[] concat(@NonNull String[] first, @NonNull String[] second) {
            // copyOf pads with nulls up to the combined length, and arraycopy then fills that
            // tail; lengths 2 and 3 give a 5-element array.
            String[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }
    }
}
