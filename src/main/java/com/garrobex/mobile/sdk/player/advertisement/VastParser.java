/*
 * Walks a VAST XML document once with a pull parser and keeps values only after the first Ad start
 * tag. It stops at the first closing Ad tag, so later Ads are never read. The media file and its
 * attributes, the click-through, the wrapper tag URI and the tracking pixels go into local
 * variables, and addPixel groups the pixel urls by key. At the end, a VASTAdTagURI selects VrmAd's
 * wrapper constructor; without one, the inline constructor is used.
 */
package com.garrobex.mobile.sdk.player.advertisement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import com.garrobex.mobile.sdk.player.advertisement.vrm.VrmAd;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the first Ad of a VAST document: an InLine ad gives its media file, click-through and
 * pixels; a Wrapper gives its VASTAdTagURI and pixels.
 */
public final class VastParser {

    /**
     * No instances; parse is static.
     */
    private VastParser() {
    }

    /**
     * Returns null when the document holds no Ad.
     */
    @Nullable
    public static VrmAd parse(@NonNull String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        String adId = null;
        String adVideoUrl = null;
        String targetUrl = null;
        String vastAdTagURI = null;
        boolean scalable = false;
        boolean maintainAspectRatio = false;
        // Keyed as VrmAd.Pixels reads them: "Impression", "Error", "ClickTracking" and each
        // Tracking event name.
        HashMap<String, List<String>> pixels = new HashMap<>();

        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                break;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if ("Ad".equals(name)) {
                String id = parser.getAttributeValue(null, "id");
                // An Ad without an id attribute still counts, because the empty string marks that
                // an Ad has begun; adId stays null only before any Ad.
                adId = id != null ? id : "";
            } else if (adId == null) {
                // Elements before the first Ad, such as the VAST root, are skipped.
                continue;
            } else if ("MediaFile".equals(name)) {
                // The first media file is the one played.
                if (adVideoUrl == null) {
                    // The attributes must be read before nextText, which moves the parser on to
                    // the element's end tag; a missing attribute parses as false.
                    scalable = Boolean.parseBoolean(parser.getAttributeValue(null, "scalable"));
                    maintainAspectRatio = Boolean.parseBoolean(parser.getAttributeValue(null, "maintainAspectRatio"));
                    adVideoUrl = parser.nextText().trim();
                }
            } else if ("ClickThrough".equals(name)) {
                // A later ClickThrough replaces an earlier one.
                targetUrl = parser.nextText().trim();
            } else if ("VASTAdTagURI".equals(name)) {
                vastAdTagURI = parser.nextText().trim();
            } else if ("Impression".equals(name) || "Error".equals(name) || "ClickTracking".equals(name)) {
                addPixel(pixels, name, parser.nextText());
            } else if ("Tracking".equals(name)) {
                // A Tracking element without an event attribute gives a null key, which addPixel
                // drops.
                addPixel(pixels, parser.getAttributeValue(null, "event"), parser.nextText());
            }
        }

        if (adId == null) {
            return null;
        }
        // A wrapper is chosen even when the same Ad also carried a media file.
        if (vastAdTagURI != null) {
            return new VrmAd(vastAdTagURI, new VrmAd.Pixels(pixels), scalable, maintainAspectRatio, adId);
        }
        return new VrmAd(adVideoUrl, targetUrl, new VrmAd.Pixels(pixels), scalable, maintainAspectRatio, adId);
    }

    private static void addPixel(@NonNull HashMap<String, List<String>> pixels, @Nullable String key, @NonNull String url) {
        url = url.trim();
        // Urls that are blank after trimming add nothing; duplicate urls are kept, in document
        // order.
        if (key == null || url.isEmpty()) {
            return;
        }
        List<String> urls = pixels.get(key);
        if (urls == null) {
            urls = new ArrayList<>();
            pixels.put(key, urls);
        }
        urls.add(url);
    }
}
