/*
 * Builds relative tracking-pixel request paths of the form "<name>.gif?key=value&..." from a
 * per-event set of parameters. Each nested builder keeps its own list of already-encoded
 * "key=value" strings. Its setters append to that list through the shared add or addIfNotNull
 * helpers and return the builder, so calls can be chained. get() then joins the list with "&"
 * behind a fixed gif file name. Keys come out in the order the setters were called, a key can be
 * appended twice, and setters taking a @Nullable argument silently skip null values.
 */
package com.garrobex.mobile.sdk.player.metrics.pixel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Holds the static helpers that every nested pixel builder shares. Encoding lives in add, so each
 * builder produces query pairs in the same format, and a change to the encoding rules affects
 * every pixel at once.
 */
public final class TrackingPixelsGenerator {

    static void addIfNotNull(ArrayList<String> params, @Nullable String name, @Nullable String value) {
        if (name != null && value != null) {
            add(params, name, value);
        }
    }

    /**
     * Appends one URL-encoded "name=value" entry to the list owned by the calling builder. Callers
     * are expected to pass non-null strings, as the annotations state; nullable input goes through
     * addIfNotNull instead.
     */
    static void add(ArrayList<String> params, @NonNull String name, @NonNull String value) {
        // URLEncoder.encode declares the checked UnsupportedEncodingException. The Java platform
        // is required to support UTF-8, so the catch exists to satisfy the signature. If it ever
        // did fire, the pair would be dropped without any error reaching the caller.
        try {
            // Name and value are encoded separately, and the "=" is added afterwards, so reserved
            // characters inside a value cannot split the pair or start a new one. For example,
            // value "a b&c=d" becomes "a+b%26c%3Dd": the space turns into "+" (form encoding, not
            // %20), and "&" and "=" are escaped.
            params.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Concatenates the string form of each token, placing the delimiter between neighbours but not
     * before the first or after the last. For example, join("&", ["app_id=x", "cb=7"]) yields
     * "app_id=x&cb=7". An empty iterable yields "". Every builder's get() uses this with "&".
     */
    @NonNull
    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        // Tracks whether a token has been written yet, so the delimiter goes in front of every
        // token except the first and no trailing delimiter has to be trimmed afterwards.
        boolean firstTime = true;
        // The parameter is a raw Iterable, so the elements arrive as Object and any element type
        // is accepted; the builders only ever pass their ArrayList<String>.
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            // StringBuilder.append(Object) writes String.valueOf(token), so a null element shows
            // up as the text "null". The builders never insert null, because add only stores
            // concatenated strings.
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * Collects parameters for the "video-3sec.gif" pixel. pid, bcid, vid, cb and app_id are
     * encoded unconditionally; every other setter, including r, skips null. "Required" here only
     * means the setter accepts no null: get() does not check that any setter was called, so a
     * missing call simply leaves that key out.
     */
    public static final class Video3SecPixel {

        /**
         * Per-instance list of encoded "key=value" entries in call order. Setters only append and
         * get() only reads, so reusing one instance after get() keeps adding to the same query,
         * and a later get() includes the earlier pairs too.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public Video3SecPixel bid(@Nullable String bid) {
            // A null bid leaves the key out entirely instead of emitting an empty "bid=".
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public Video3SecPixel pid(@NonNull String pid) {
            // Encoded unconditionally through add; passing null here goes against the @NonNull
            // contract that add relies on.
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public Video3SecPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public Video3SecPixel vid(@NonNull String vid) {
            // Unlike most ad-related builders further down, vid is unconditional in this class.
            add(params, "vid", vid);
            return this;
        }

        @NonNull
        public Video3SecPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public Video3SecPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public Video3SecPixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        /**
         * r is optional in this builder: a null value is skipped. Most other builders encode r
         * unconditionally.
         */
        @NonNull
        public Video3SecPixel r(@Nullable String r) {
            addIfNotNull(params, "r", r);
            return this;
        }

        @NonNull
        public Video3SecPixel vpt(@Nullable String vpt) {
            addIfNotNull(params, "vpt", vpt);
            return this;
        }

        @NonNull
        public Video3SecPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public Video3SecPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public Video3SecPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public Video3SecPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        /**
         * The Java method name drops the dot, but the key written to the query is
         * "m.fwsitesection". URLEncoder leaves "." unescaped, so it reaches the URL as written.
         */
        @NonNull
        public Video3SecPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Returns only a relative path and query, with no scheme or host. With no setters called,
         * the result is "video-3sec.gif?" with an empty query. Example: pid("p 1").cb("7") gives
         * "video-3sec.gif?pid=p+1&cb=7".
         */
        public String get() {
            return "video-3sec.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-engine-flow.gif" pixel. app_id, bcid, pid, v, at, ap, r and
     * cb are encoded unconditionally, and the remaining setters skip null. The keys appear in
     * whatever order the caller invokes the setters, not in declaration order.
     */
    public static final class AdEngineFlowPixel {

        /**
         * Owned exclusively by this builder instance, and appended to by every setter below.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdEngineFlowPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel v(@NonNull String v) {
            add(params, "v", v);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * vid is optional for this pixel, unlike in the video playback builders, where it is
         * encoded unconditionally.
         */
        @NonNull
        public AdEngineFlowPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel w(@Nullable String w) {
            addIfNotNull(params, "w", w);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel h(@Nullable String h) {
            addIfNotNull(params, "h", h);
            return this;
        }

        /**
         * ap is encoded unconditionally here, as it is in AdViewabilityPixel.
         */
        @NonNull
        public AdEngineFlowPixel ap(@NonNull String ap) {
            add(params, "ap", ap);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel stg(@Nullable String stg) {
            addIfNotNull(params, "stg", stg);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel rcid(@Nullable String rcid) {
            addIfNotNull(params, "rcid", rcid);
            return this;
        }

        /**
         * r is encoded unconditionally in this builder, so the query contains "r=" even when the
         * value is the empty string.
         */
        @NonNull
        public AdEngineFlowPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel aen(@Nullable String aen) {
            addIfNotNull(params, "aen", aen);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdEngineFlowPixel aid(@Nullable String aid) {
            addIfNotNull(params, "aid", aid);
            return this;
        }

        /**
         * Written as key "m.fwsitesection", the same dotted key every builder in this file uses
         * for this setter.
         */
        @NonNull
        public AdEngineFlowPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Joins the accumulated pairs behind "ad-engine-flow.gif?". Calling a setter twice before
         * this produces a repeated key such as "bid=a&bid=b", not a replacement.
         */
        public String get() {
            return "ad-engine-flow.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-engine-response.gif" pixel. It has the same required set as
     * AdEngineFlowPixel, except that ar takes the place of ap: app_id, bcid, pid, v, at, ar, r and
     * cb are encoded unconditionally, and the rest skip null.
     */
    public static final class AdEngineResponsePixel {

        /**
         * Per-instance, append-only list of encoded pairs that get() reads.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdEngineResponsePixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel v(@NonNull String v) {
            add(params, "v", v);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        /**
         * ar is encoded unconditionally and exists only on this builder.
         */
        @NonNull
        public AdEngineResponsePixel ar(@NonNull String ar) {
            add(params, "ar", ar);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * aert is skipped when null; a non-null value is URL-encoded like any other, so its text
         * is sent as given.
         */
        @NonNull
        public AdEngineResponsePixel aert(@Nullable String aert) {
            addIfNotNull(params, "aert", aert);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel to(@Nullable String to) {
            addIfNotNull(params, "to", to);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel ft(@Nullable String ft) {
            addIfNotNull(params, "ft", ft);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel rcid(@Nullable String rcid) {
            addIfNotNull(params, "rcid", rcid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel aen(@Nullable String aen) {
            addIfNotNull(params, "aen", aen);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdEngineResponsePixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-engine-response.gif?". An empty list still yields the
         * trailing "?".
         */
        public String get() {
            return "ad-engine-response.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-engine-request.gif" pixel. app_id, bcid, pid, v, at, r and
     * cb are encoded unconditionally; bid, vid, pt, pv, ps, sid, txid, rid, rcid, aen, vvuid and
     * the dotted site-section key are skipped when null.
     */
    public static final class AdEngineRequestPixel {

        /**
         * Per-instance, append-only list of encoded pairs in call order.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdEngineRequestPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel v(@NonNull String v) {
            add(params, "v", v);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel rcid(@Nullable String rcid) {
            addIfNotNull(params, "rcid", rcid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel aen(@Nullable String aen) {
            addIfNotNull(params, "aen", aen);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdEngineRequestPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-engine-request.gif?".
         */
        public String get() {
            return "ad-engine-request.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-view-time.gif" pixel. Only app_id, bcid, pid, r and cb are
     * encoded unconditionally; every other key, including vid, is omitted when its value is null.
     */
    public static final class AdViewTimePixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdViewTimePixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdViewTimePixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdViewTimePixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdViewTimePixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdViewTimePixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public AdViewTimePixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        /**
         * s and t are passed through as strings, so any number formatting is up to the caller
         * before the value reaches URLEncoder.
         */
        @NonNull
        public AdViewTimePixel s(@Nullable String s) {
            addIfNotNull(params, "s", s);
            return this;
        }

        @NonNull
        public AdViewTimePixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdViewTimePixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdViewTimePixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdViewTimePixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdViewTimePixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdViewTimePixel adid(@Nullable String adid) {
            addIfNotNull(params, "adid", adid);
            return this;
        }

        @NonNull
        public AdViewTimePixel t(@Nullable String t) {
            addIfNotNull(params, "t", t);
            return this;
        }

        @NonNull
        public AdViewTimePixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdViewTimePixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        /**
         * al is skipped when null and appears only on this builder.
         */
        @NonNull
        public AdViewTimePixel al(@Nullable String al) {
            addIfNotNull(params, "al", al);
            return this;
        }

        @NonNull
        public AdViewTimePixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-view-time.gif?".
         */
        public String get() {
            return "ad-view-time.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-issue.gif" pixel. app_id, bcid, pid, v, at, r and cb are
     * encoded unconditionally, and the other setters skip null. Its setters largely mirror
     * AdEngineFlowPixel, adding dt and lacking w, h and ap.
     */
    public static final class AdIssuePixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdIssuePixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdIssuePixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdIssuePixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdIssuePixel v(@NonNull String v) {
            add(params, "v", v);
            return this;
        }

        @NonNull
        public AdIssuePixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        @NonNull
        public AdIssuePixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdIssuePixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        /**
         * dt is optional here; DisplaysPixel also treats it as optional.
         */
        @NonNull
        public AdIssuePixel dt(@Nullable String dt) {
            addIfNotNull(params, "dt", dt);
            return this;
        }

        @NonNull
        public AdIssuePixel stg(@Nullable String stg) {
            addIfNotNull(params, "stg", stg);
            return this;
        }

        @NonNull
        public AdIssuePixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdIssuePixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdIssuePixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public AdIssuePixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdIssuePixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdIssuePixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdIssuePixel rcid(@Nullable String rcid) {
            addIfNotNull(params, "rcid", rcid);
            return this;
        }

        @NonNull
        public AdIssuePixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdIssuePixel aen(@Nullable String aen) {
            addIfNotNull(params, "aen", aen);
            return this;
        }

        @NonNull
        public AdIssuePixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdIssuePixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdIssuePixel aid(@Nullable String aid) {
            addIfNotNull(params, "aid", aid);
            return this;
        }

        @NonNull
        public AdIssuePixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-issue.gif?".
         */
        public String get() {
            return "ad-issue.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for a pixel whose path is "ad-request.gif", the same file name
     * AdRequestPixel uses, so the two differ only in which keys they can carry. Here only app_id,
     * pid and cb are unconditional; bcid and r are optional, as they are in AdStartPixel.
     */
    public static final class AdServerRequestPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdServerRequestPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        /**
         * bcid is nullable in this builder and skipped when null, unlike the unconditional bcid in
         * most other builders.
         */
        @NonNull
        public AdServerRequestPixel bcid(@Nullable String bcid) {
            addIfNotNull(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        /**
         * r is skipped when null here, so the query may lack "r" altogether.
         */
        @NonNull
        public AdServerRequestPixel r(@Nullable String r) {
            addIfNotNull(params, "r", r);
            return this;
        }

        /**
         * uuid is a separate key from vvuid; both are optional and appended independently.
         */
        @NonNull
        public AdServerRequestPixel uuid(@Nullable String uuid) {
            addIfNotNull(params, "uuid", uuid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdServerRequestPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdServerRequestPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-request.gif?", the same prefix AdRequestPixel.get()
         * returns.
         */
        public String get() {
            return "ad-request.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-request.gif" pixel, with app_id, bcid, pid, at, r and cb
     * encoded unconditionally and the rest skipped when null. It shares its gif name with
     * AdServerRequestPixel.
     */
    public static final class AdRequestPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdRequestPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdRequestPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdRequestPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdRequestPixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        @NonNull
        public AdRequestPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdRequestPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        /**
         * asn is skipped when null and exists only on this builder.
         */
        @NonNull
        public AdRequestPixel asn(@Nullable String asn) {
            addIfNotNull(params, "asn", asn);
            return this;
        }

        @NonNull
        public AdRequestPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdRequestPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public AdRequestPixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public AdRequestPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdRequestPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdRequestPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdRequestPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdRequestPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdRequestPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-request.gif?".
         */
        public String get() {
            return "ad-request.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "slot-opp.gif" pixel. app_id, bcid, pid, at, slot, r and cb are
     * encoded unconditionally; the others, including s and w, skip null.
     */
    public static final class SlotOppPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public SlotOppPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public SlotOppPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public SlotOppPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public SlotOppPixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        @NonNull
        public SlotOppPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public SlotOppPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        /**
         * slot is encoded unconditionally and exists only on this builder.
         */
        @NonNull
        public SlotOppPixel slot(@NonNull String slot) {
            add(params, "slot", slot);
            return this;
        }

        @NonNull
        public SlotOppPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public SlotOppPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public SlotOppPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        @NonNull
        public SlotOppPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public SlotOppPixel txid(@Nullable String txid) {
            addIfNotNull(params, "txid", txid);
            return this;
        }

        @NonNull
        public SlotOppPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public SlotOppPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public SlotOppPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public SlotOppPixel s(@Nullable String s) {
            addIfNotNull(params, "s", s);
            return this;
        }

        @NonNull
        public SlotOppPixel w(@Nullable String w) {
            addIfNotNull(params, "w", w);
            return this;
        }

        @NonNull
        public SlotOppPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "slot-opp.gif?".
         */
        public String get() {
            return "slot-opp.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "video-stats.gif" pixel. app_id, bcid, pid, r and cb are encoded
     * unconditionally; nv, t, ac and the remaining keys are skipped when null. There is no vid
     * setter in this builder.
     */
    public static final class VideoStatsPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public VideoStatsPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public VideoStatsPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public VideoStatsPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public VideoStatsPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * nv and ac are skipped when null and appear only on this builder.
         */
        @NonNull
        public VideoStatsPixel nv(@Nullable String nv) {
            addIfNotNull(params, "nv", nv);
            return this;
        }

        @NonNull
        public VideoStatsPixel t(@Nullable String t) {
            addIfNotNull(params, "t", t);
            return this;
        }

        @NonNull
        public VideoStatsPixel ac(@Nullable String ac) {
            addIfNotNull(params, "ac", ac);
            return this;
        }

        @NonNull
        public VideoStatsPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public VideoStatsPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public VideoStatsPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public VideoStatsPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public VideoStatsPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public VideoStatsPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public VideoStatsPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "video-stats.gif?".
         */
        public String get() {
            return "video-stats.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "video-time.gif" pixel. app_id, bcid, pid, vid, r and cb are
     * encoded unconditionally; vpt, t, pct, ts, seq and the others skip null.
     */
    public static final class VideoTimePixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public VideoTimePixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public VideoTimePixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public VideoTimePixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public VideoTimePixel vid(@NonNull String vid) {
            add(params, "vid", vid);
            return this;
        }

        @NonNull
        public VideoTimePixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public VideoTimePixel vpt(@Nullable String vpt) {
            addIfNotNull(params, "vpt", vpt);
            return this;
        }

        @NonNull
        public VideoTimePixel t(@Nullable String t) {
            addIfNotNull(params, "t", t);
            return this;
        }

        /**
         * pct is passed through as a string and skipped when null, so any rounding or formatting
         * has to happen before this call.
         */
        @NonNull
        public VideoTimePixel pct(@Nullable String pct) {
            addIfNotNull(params, "pct", pct);
            return this;
        }

        @NonNull
        public VideoTimePixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public VideoTimePixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public VideoTimePixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public VideoTimePixel ts(@Nullable String ts) {
            addIfNotNull(params, "ts", ts);
            return this;
        }

        @NonNull
        public VideoTimePixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public VideoTimePixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        @NonNull
        public VideoTimePixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public VideoTimePixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public VideoTimePixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "video-time.gif?".
         */
        public String get() {
            return "video-time.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "video-quartile.gif" pixel. app_id, bcid, pid, vid, q, r and cb
     * are encoded unconditionally, and the rest skip null. Note the singular "quartile" in the
     * file name despite the class name.
     */
    public static final class VideoQuartilesPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public VideoQuartilesPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel vid(@NonNull String vid) {
            add(params, "vid", vid);
            return this;
        }

        /**
         * q is encoded unconditionally; this builder is the only one with the key.
         */
        @NonNull
        public VideoQuartilesPixel q(@NonNull String q) {
            add(params, "q", q);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel vpt(@Nullable String vpt) {
            addIfNotNull(params, "vpt", vpt);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel ts(@Nullable String ts) {
            addIfNotNull(params, "ts", ts);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public VideoQuartilesPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "video-quartile.gif?".
         */
        public String get() {
            return "video-quartile.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "video-decile.gif" pixel. It has the same shape as
     * VideoQuartilesPixel, with d in place of q: app_id, bcid, pid, vid, d, r and cb are
     * unconditional, and the rest skip null.
     */
    public static final class VideoDecilesPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public VideoDecilesPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public VideoDecilesPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public VideoDecilesPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public VideoDecilesPixel vid(@NonNull String vid) {
            add(params, "vid", vid);
            return this;
        }

        /**
         * d is encoded unconditionally; this builder is the only one with the key.
         */
        @NonNull
        public VideoDecilesPixel d(@NonNull String d) {
            add(params, "d", d);
            return this;
        }

        @NonNull
        public VideoDecilesPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public VideoDecilesPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public VideoDecilesPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public VideoDecilesPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public VideoDecilesPixel vpt(@Nullable String vpt) {
            addIfNotNull(params, "vpt", vpt);
            return this;
        }

        @NonNull
        public VideoDecilesPixel ts(@Nullable String ts) {
            addIfNotNull(params, "ts", ts);
            return this;
        }

        @NonNull
        public VideoDecilesPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public VideoDecilesPixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        @NonNull
        public VideoDecilesPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public VideoDecilesPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public VideoDecilesPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "video-decile.gif?", singular like the quartile pixel.
         */
        public String get() {
            return "video-decile.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "video-play.gif" pixel. app_id, bcid, pid, vid, r and cb are
     * encoded unconditionally; vpt, w, h, ts, seq and the rest skip null.
     */
    public static final class VideoPlayPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public VideoPlayPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public VideoPlayPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public VideoPlayPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public VideoPlayPixel vid(@NonNull String vid) {
            add(params, "vid", vid);
            return this;
        }

        @NonNull
        public VideoPlayPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public VideoPlayPixel vpt(@Nullable String vpt) {
            addIfNotNull(params, "vpt", vpt);
            return this;
        }

        /**
         * w and h are independent optional keys: passing only one of them yields a query with just
         * that one.
         */
        @NonNull
        public VideoPlayPixel w(@Nullable String w) {
            addIfNotNull(params, "w", w);
            return this;
        }

        @NonNull
        public VideoPlayPixel h(@Nullable String h) {
            addIfNotNull(params, "h", h);
            return this;
        }

        @NonNull
        public VideoPlayPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public VideoPlayPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public VideoPlayPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public VideoPlayPixel ts(@Nullable String ts) {
            addIfNotNull(params, "ts", ts);
            return this;
        }

        @NonNull
        public VideoPlayPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public VideoPlayPixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        @NonNull
        public VideoPlayPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public VideoPlayPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public VideoPlayPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs. For example, app_id("x").pid("p 1").cb("7") gives
         * "video-play.gif?app_id=x&pid=p+1&cb=7".
         */
        public String get() {
            return "video-play.gif?" + join("&", params);
        }
    }


    /**
     * Collects parameters for the "context-started.gif" pixel. app_id, bcid, pid, r and cb are
     * encoded unconditionally; vid, seq and the other setters skip null.
     */
    public static final class ContextStartedPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public ContextStartedPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public ContextStartedPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public ContextStartedPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public ContextStartedPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * vid is optional here, so a null value leaves the key out.
         */
        @NonNull
        public ContextStartedPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public ContextStartedPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public ContextStartedPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public ContextStartedPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public ContextStartedPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public ContextStartedPixel seq(@Nullable String seq) {
            addIfNotNull(params, "seq", seq);
            return this;
        }

        @NonNull
        public ContextStartedPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public ContextStartedPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public ContextStartedPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "context-started.gif?".
         */
        public String get() {
            return "context-started.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "ad-start.gif" pixel. It offers the same setters as
     * AdServerRequestPixel, with the same nullability: only app_id, pid and cb are unconditional,
     * while bcid, r, uuid and the rest skip null.
     */
    public static final class AdStartPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdStartPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        /**
         * bcid is optional in this builder and skipped when null.
         */
        @NonNull
        public AdStartPixel bcid(@Nullable String bcid) {
            addIfNotNull(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdStartPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdStartPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdStartPixel rid(@Nullable String rid) {
            addIfNotNull(params, "rid", rid);
            return this;
        }

        @NonNull
        public AdStartPixel ps(@Nullable String ps) {
            addIfNotNull(params, "ps", ps);
            return this;
        }

        /**
         * r is optional in this builder and skipped when null.
         */
        @NonNull
        public AdStartPixel r(@Nullable String r) {
            addIfNotNull(params, "r", r);
            return this;
        }

        @NonNull
        public AdStartPixel uuid(@Nullable String uuid) {
            addIfNotNull(params, "uuid", uuid);
            return this;
        }

        @NonNull
        public AdStartPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdStartPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdStartPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "ad-start.gif?".
         */
        public String get() {
            return "ad-start.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "display.gif" pixel (singular, unlike the class name). app_id,
     * bcid, pid, r and cb are encoded unconditionally; dt, w, h and the others skip null.
     */
    public static final class DisplaysPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public DisplaysPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public DisplaysPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public DisplaysPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public DisplaysPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public DisplaysPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public DisplaysPixel dt(@Nullable String dt) {
            addIfNotNull(params, "dt", dt);
            return this;
        }

        @NonNull
        public DisplaysPixel w(@Nullable String w) {
            addIfNotNull(params, "w", w);
            return this;
        }

        @NonNull
        public DisplaysPixel h(@Nullable String h) {
            addIfNotNull(params, "h", h);
            return this;
        }

        @NonNull
        public DisplaysPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public DisplaysPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public DisplaysPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public DisplaysPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public DisplaysPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public DisplaysPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "display.gif?".
         */
        public String get() {
            return "display.gif?" + join("&", params);
        }
    }

    /**
     * Collects parameters for the "impression.gif" pixel, the builder with the fewest setters.
     * app_id, bcid, pid, r and cb are encoded unconditionally, and bid, pt, sid and the dotted
     * site-section key skip null. It has no vvuid or pv setter.
     */
    public static final class ImpressionsPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public ImpressionsPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public ImpressionsPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public ImpressionsPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public ImpressionsPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public ImpressionsPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public ImpressionsPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public ImpressionsPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public ImpressionsPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public ImpressionsPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "impression.gif?".
         */
        public String get() {
            return "impression.gif?" + join("&", params);
        }
    }


    /**
     * Collects parameters for the "mrc-ad-view.gif" pixel, whose file name does not follow the
     * class name. app_id, bcid, pid, v, ap, at, vstd, r and cb are encoded unconditionally; vid,
     * bid, pt, pv, sid, vvuid and the dotted site-section key skip null.
     */
    public static final class AdViewabilityPixel {

        /**
         * Per-instance, append-only list of encoded pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        @NonNull
        public AdViewabilityPixel app_id(@NonNull String app_id) {
            add(params, "app_id", app_id);
            return this;
        }

        @NonNull
        public AdViewabilityPixel bcid(@NonNull String bcid) {
            add(params, "bcid", bcid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel pid(@NonNull String pid) {
            add(params, "pid", pid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel v(@NonNull String v) {
            add(params, "v", v);
            return this;
        }

        @NonNull
        public AdViewabilityPixel ap(@NonNull String ap) {
            add(params, "ap", ap);
            return this;
        }

        @NonNull
        public AdViewabilityPixel at(@NonNull String at) {
            add(params, "at", at);
            return this;
        }

        /**
         * vstd is encoded unconditionally and exists only on this builder.
         */
        @NonNull
        public AdViewabilityPixel vstd(@NonNull String vstd) {
            add(params, "vstd", vstd);
            return this;
        }

        @NonNull
        public AdViewabilityPixel vid(@Nullable String vid) {
            addIfNotNull(params, "vid", vid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel bid(@Nullable String bid) {
            addIfNotNull(params, "bid", bid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel pt(@Nullable String pt) {
            addIfNotNull(params, "pt", pt);
            return this;
        }

        @NonNull
        public AdViewabilityPixel pv(@Nullable String pv) {
            addIfNotNull(params, "pv", pv);
            return this;
        }

        @NonNull
        public AdViewabilityPixel sid(@Nullable String sid) {
            addIfNotNull(params, "sid", sid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel r(@NonNull String r) {
            add(params, "r", r);
            return this;
        }

        @NonNull
        public AdViewabilityPixel vvuid(@Nullable String vvuid) {
            addIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        @NonNull
        public AdViewabilityPixel cb(@NonNull String cb) {
            add(params, "cb", cb);
            return this;
        }

        @NonNull
        public AdViewabilityPixel mfwsitesection(@Nullable String mfwsitesection) {
            addIfNotNull(params, "m.fwsitesection", mfwsitesection);
            return this;
        }

        /**
         * Prefixes the joined pairs with "mrc-ad-view.gif?". As with every builder here, it does
         * not check that the unconditional setters were called, so a missing call just leaves that
         * key out.
         */
        public String get() {
            return "mrc-ad-view.gif?" + join("&", params);
        }
    }
}
