package com.yahoo.data.bcookieprovider.util;

import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the B-cookie provider.
 */
public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A B-cookie source of 0 is what the disk cache stores as an empty line. */
    public static boolean isEmpty(int i) {
        return i == 0;
    }

    /** Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex digits. */
    public static String toSHA1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A cookie is accepted unless it has expired. No domain is required, so one built from a bare
     * name and value passes.
     */
    public static boolean checkCookieDomainAndExpiry(HttpCookie cookie) {
        return cookie != null && !cookie.hasExpired();
    }

    /** Returns null for an empty value, so an empty cookie never counts as set. */
    public static HttpCookie generateHTTPCookieObject(String name, String value, long maxAgeSeconds) {
        if (isEmpty(value)) {
            return null;
        }
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setMaxAge(maxAgeSeconds);
        return cookie;
    }

    /** Same name and value; two nulls are the same. */
    public static boolean isCookieSame(HttpCookie a, HttpCookie b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getName().equals(b.getName()) && a.getValue().equals(b.getValue());
    }
}
